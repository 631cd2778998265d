/*
 * Lists saved world generation presets five per page. It lets the player save the parent screen's
 * current config under a name, load a preset back into the parent, mark or clear the default
 * preset for new worlds, delete presets, and copy or paste share codes through the clipboard.
 * Every init rereads the preset file, so each action that changes the file calls rebuildWidgets to
 * rebuild the buttons from disk. Results and error messages go into status, which is drawn near
 * the bottom. Loading a preset or pasting a valid code hands the config to the parent and shows
 * the parent screen.
 */
package com.daldazo.betterworldgen.client;

import com.daldazo.betterworldgen.GenerationConfig;
import com.daldazo.betterworldgen.ShareCode;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;

final class PresetLibraryScreen extends BaseScreen {
    private static final int PAGE_SIZE = 5;

    private final WorldGenerationSettingsScreen parent;

    private EditBox nameBox;

    /**
     * Snapshot from disk taken in init; each row button captures its own entry from it.
     */
    private List<Map.Entry<String, GenerationConfig>> presets = List.of();

    private Optional<String> defaultPresetName = Optional.empty();

    /**
     * Zero-based; it survives rebuildWidgets but starts at 0 on a new screen.
     */
    private int page;

    private Component status = Component.empty();

    PresetLibraryScreen(final WorldGenerationSettingsScreen parent) {
        super(Component.translatable("betterworldgen.saved_presets"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        // Reloaded on every init, including each rebuildWidgets call, so the list and default
        // always match the file after a save, delete or default change.
        this.presets = new ArrayList<>(PresetRepository.load().entrySet());
        this.defaultPresetName = PresetRepository.loadDefaultName();
        final int center = this.width / 2;
        // Content is at most 430 wide with 15 px margins; e.g. a screen width of 300 gives 270,
        // starting at 150 - 135 = 15.
        final int contentWidth = Math.min(430, this.width - 30);
        final int contentStart = center - contentWidth / 2;
        final int saveWidth = 75;
        final int gap = 5;
        this.nameBox = new EditBox(
                this.font,
                contentStart,
                42,
                contentWidth - saveWidth - gap,
                20,
                Component.translatable("betterworldgen.preset_name"));
        // Matches the 1-32 character limit that PresetRepository.save enforces after trimming. A
        // blank or whitespace-only name still reaches save, where it is rejected with an error
        // status.
        this.nameBox.setMaxLength(32);
        this.nameBox.setHint(Component.translatable("betterworldgen.preset_name"));
        this.addRenderableWidget(this.nameBox);
        this.addRenderableWidget(Button.builder(
                        Component.translatable("betterworldgen.save"),
                        ignored -> this.save())
                .bounds(contentStart + contentWidth - saveWidth, 42, saveWidth, 20)
                .build());
        final int first = this.page * PAGE_SIZE;
        final int defaultWidth = 100;
        final int deleteWidth = 70;
        // The preset button, default toggle and delete button share the row with two 5 px gaps; at
        // 430 wide the preset button gets 430 - 100 - 70 - 10 = 250.
        final int presetWidth = contentWidth - defaultWidth - deleteWidth - gap * 2;
        // Shows indices first to first + 4 that exist; e.g. page 2 of 12 presets shows only
        // indices 10 and 11.
        for (int row = 0; row < PAGE_SIZE && first + row < this.presets.size(); row++) {
            final Map.Entry<String, GenerationConfig> entry = this.presets.get(first + row);
            final int y = 80 + row * 25;
            this.addRenderableWidget(Button.builder(
                            Component.literal(entry.getKey()),
                            ignored -> {
                                this.parent.setConfig(entry.getValue());
                                show(this.parent);
                            })
                    .bounds(contentStart, y, presetWidth, 20)
                    .build());
            // isDefault is fixed when the row is built and passed to toggleDefault, so the button
            // clears the default if this row held it and sets it otherwise.
            final boolean isDefault = this.defaultPresetName.filter(entry.getKey()::equals)
                    .isPresent();
            this.addRenderableWidget(Button.builder(
                            isDefault
                                    ? Component.translatable("betterworldgen.clear_default")
                                    : Component.translatable("betterworldgen.set_default"),
                            ignored -> this.toggleDefault(entry.getKey(), isDefault))
                    .bounds(contentStart + presetWidth + gap, y, defaultWidth, 20)
                    .build());
            this.addRenderableWidget(Button.builder(
                            Component.translatable("betterworldgen.delete"),
                            ignored -> this.delete(entry.getKey()))
                    .bounds(contentStart + presetWidth + defaultWidth + gap * 2, y, deleteWidth, 20)
                    .build());
        }
        // Integer division: 11 presets give 10 / 5 = 2, so pages 0-2. With no presets, -1 / 5
        // truncates to 0 and max keeps the result at 0.
        final int maxPage = Math.max(0, (this.presets.size() - 1) / PAGE_SIZE);
        final Button previous = Button.builder(
                        Component.literal("<"),
                        ignored -> {
                            this.page--;
                            this.rebuildWidgets();
                        })
                .bounds(contentStart, this.height - 50, 30, 20)
                .build();
        // The arrows change page without a range check, so disabling them at the ends is what
        // keeps page within 0..maxPage.
        previous.active = this.page > 0;
        this.addRenderableWidget(previous);
        final Button next = Button.builder(
                        Component.literal(">"),
                        ignored -> {
                            this.page++;
                            this.rebuildWidgets();
                        })
                .bounds(contentStart + 35, this.height - 50, 30, 20)
                .build();
        next.active = this.page < maxPage;
        this.addRenderableWidget(next);
        final int codeWidth = 90;
        this.addRenderableWidget(Button.builder(
                        Component.translatable("betterworldgen.copy_code"),
                        ignored -> this.copyCode())
                .bounds(contentStart + contentWidth - codeWidth * 2 - gap, this.height - 50, codeWidth, 20)
                .tooltip(Tooltip.create(Component.translatable("betterworldgen.copy_code.tooltip")))
                .build());
        this.addRenderableWidget(Button.builder(
                        Component.translatable("betterworldgen.paste_code"),
                        ignored -> this.pasteCode())
                .bounds(contentStart + contentWidth - codeWidth, this.height - 50, codeWidth, 20)
                .tooltip(Tooltip.create(Component.translatable("betterworldgen.paste_code.tooltip")))
                .build());
        this.addRenderableWidget(Button.builder(CommonComponents.GUI_BACK, ignored -> this.onClose())
                .bounds(center - 75, this.height - 27, 150, 20)
                .build());
    }

    private void save() {
        try {
            // The repository trims and validates the name, rereads the file and overwrites any
            // preset with the same name. On an IOException its message becomes the red status and
            // the widgets are not rebuilt.
            PresetRepository.save(this.nameBox.getValue(), this.parent.getConfig());
            this.status = Component.translatable("betterworldgen.saved");
            // Rebuilding rereads the file so the new preset appears; the current page is kept.
            this.rebuildWidgets();
        } catch (final IOException exception) {
            this.status = Component.literal(exception.getMessage()).withColor(0xFF7070);
        }
    }

    private void copyCode() {
        this.minecraft.keyboardHandler.setClipboard(
                ShareCode.encode(this.parent.getConfig()));
        this.status = Component.translatable("betterworldgen.code_copied");
    }

    private void pasteCode() {
        final String clipboard = this.minecraft.keyboardHandler.getClipboard();
        final Optional<GenerationConfig> config = ShareCode.decode(clipboard);
        // An empty result means the clipboard text could not be decoded as a share code; the
        // screen stays open and shows a red status.
        if (config.isEmpty()) {
            this.status = Component.translatable("betterworldgen.code_invalid").withColor(0xFF7070);
            return;
        }
        this.parent.setConfig(config.get());
        show(this.parent);
    }

    private void delete(final String name) {
        try {
            // Checked before the delete, because the repository also drops the default name when
            // it deletes that preset.
            final boolean wasDefault = this.defaultPresetName.filter(name::equals)
                    .isPresent();
            PresetRepository.delete(name);
            this.status = Component.translatable(
                    wasDefault
                            ? "betterworldgen.deleted_default"
                            : "betterworldgen.deleted");
            // Returning to the first page keeps page from exceeding the new maxPage after the list
            // shrinks.
            this.page = 0;
            this.rebuildWidgets();
        } catch (final IOException exception) {
            this.status = Component.literal(exception.getMessage()).withColor(0xFF7070);
        }
    }

    private void toggleDefault(final String name, final boolean isDefault) {
        try {
            if (isDefault) {
                PresetRepository.clearDefault();
                this.status = Component.translatable("betterworldgen.default_cleared");
            } else {
                PresetRepository.setDefault(name);
                this.status = Component.translatable("betterworldgen.default_set", name);
            }
            this.rebuildWidgets();
        } catch (final IOException exception) {
            this.status = Component.literal(exception.getMessage()).withColor(0xFF7070);
        }
    }

    @Override
    public void onClose() {
        show(this.parent);
    }

    @Override
    protected void renderContents(final BaseScreen.Canvas canvas) {
        canvas.centeredText(this.title, this.width / 2, 15, 0xFFFFFFFF);
        // Falls back to the vanilla label when no default is stored.
        final Component defaultValue = this.defaultPresetName.<Component>map(Component::literal)
                .orElseGet(() -> Component.translatable("betterworldgen.value.vanilla"));
        canvas.centeredText(
                Component.translatable(
                        "betterworldgen.default_for_new_worlds",
                        defaultValue),
                this.width / 2,
                66,
                0xFFA0A0A0);
        // Drawn just above the bottom row of buttons, which sits at height - 50.
        canvas.centeredText(this.status, this.width / 2, this.height - 62, 0xFFA0A0A0);
    }
}
