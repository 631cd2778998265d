/*
 * Builds and draws the world-generation settings screen opened from world creation: category tabs
 * across the top, a scrollable column of sliders, value boxes and choice buttons, a zoomable map
 * preview beside it, and a footer of actions with a notice above it. Every init first computes a
 * Layout from the screen size, and the tab, setting, preview and footer builders all read it, so
 * computeLayout must run before them. Each config change goes through updateConfig, which stores
 * the draft on the parent screen and requests a new preview. setConfig also rebuilds all widgets
 * so that selected and disabled states refresh. Scrolling moves only the widgets recorded in the
 * scrolled list, and rendering applies the same scroll offset to icons, captions and hint lines.
 */
package com.daldazo.betterworldgen.client;

import com.daldazo.betterworldgen.BuiltInPreset;
import com.daldazo.betterworldgen.GenerationConfig;
import com.daldazo.betterworldgen.WorldgenSetting;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.worldselection.CreateWorldScreen;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.RandomSource;

/** Sliders for the independent terrain controls. */
public final class WorldGenerationSettingsScreen extends BaseScreen {
    private static final int MARGIN = 8;
    private static final int COLUMN_GAP = 12;
    private static final int PANEL_PADDING = 4;
    private static final int ROW_HEIGHT = 20;
    /**
     * Row pitch is chosen per pass between these bounds in initSettings; with the 20-pixel
     * ROW_HEIGHT this leaves a gap of 2 to 5 pixels between rows.
     */
    private static final int MIN_ROW_SPACING = 22;
    private static final int MAX_ROW_SPACING = 25;
    private static final int ICON_BOX = 20;
    private static final int VALUE_BOX_WIDTH = 44;
    private static final int SCROLLBAR_WIDTH = 4;
    private static final int MIN_LIST_WIDTH = 160;
    private static final int MAX_LIST_WIDTH = 380;
    private static final int MIN_PREVIEW_SIZE = 48;
    private static final int MAX_PREVIEW_SIZE = 288;
    private static final int ZOOM_ROW = 24;
    /**
     * computeLayout centres the body on the larger of this height and the preview panel's height,
     * splitting any surplus evenly above and below.
     */
    private static final int BODY_DESIGN_HEIGHT = 230;
    private static final int CHOICE_CAPTION = 11;
    private static final int TAB_SPACING = 2;
    private static final int TAB_GROUP_GAP = 6;
    private static final int ICON_TAB_WIDTH = 26;
    /**
     * Must match the number of footerButton calls in initFooter, because each button's width is
     * derived by dividing the footer row by this count.
     */
    private static final int FOOTER_BUTTONS = 5;
    private static final int FOOTER_SPACING = 3;
    private static final int MAX_FOOTER_BUTTON_WIDTH = 110;

    private static final int WHITE = 0xFFFFFFFF;
    private static final int GRAY = 0xFFA0A0A0;
    private static final int DESIGNER_COLOR = 0xFF5B9BE6;
    private static final int ADVANCED_COLOR = 0xFF8A8A8A;
    private static final int CHANGED_COLOR = 0xFFFFD25A;
    private static final int PANEL_COLOR = 0x66000000;

    /**
     * One slider setting. Its slider and its typed value box edit the same setting, and
     * onSliderChanged and onValueTyped keep them in step.
     */
    private record Row(WorldgenSetting setting, WorldgenSlider slider, EditBox box) { }

    /**
     * baseY is the widget's unscrolled y and rowY is the top of its row. Visibility is judged by
     * rowY, so a value box drawn one pixel lower than its slider is hidden together with it.
     */
    private record Placed(AbstractWidget widget, int baseY, int rowY) { }

    /**
     * Icon square at the left of a setting row. dimmed marks settings disabled because a designed
     * config replaces them, and it also suppresses the changed-value highlight.
     */
    private record IconSlot(WorldgenSetting setting, int x, int rowY, boolean dimmed) { }

    /** Icon drawn over a widget. */
    private record Decoration(AbstractWidget widget, int[] icon, int offsetX) { }

    /** Screen areas for one pass. */
    private record Layout(boolean roomy,
                          int tabY,
                          int bodyTop,
                          int bodyBottom,
                          int listX,
                          int listWidth,
                          int mapX,
                          int mapY,
                          int mapSize,
                          boolean previewCaption,
                          int footerY,
                          int noticeY,
                          int noticeLines) { }

    private final CreateWorldScreen parent;
    private final WorldPreview preview = new WorldPreview();
    private final List<Row> rows = new ArrayList<>();
    /**
     * Every widget that moves with the list. It is cleared on each init and refilled through
     * place().
     */
    private final List<Placed> scrolled = new ArrayList<>();
    private final List<IconSlot> iconSlots = new ArrayList<>();
    /**
     * Icons painted over buttons each frame, using the x offset computed when each button was
     * created.
     */
    private final List<Decoration> decorations = new ArrayList<>();
    /**
     * Choice buttons that hold the current value; renderContents draws an underline bar beneath
     * each of them.
     */
    private final List<AbstractWidget> selectedSegments = new ArrayList<>();

    private WorldgenSetting.Category category = WorldgenSetting.Category.LAYOUT;
    private Layout layout;
    /**
     * Left and right pixel extents of the designer tab group, the advanced tab group and the
     * selected tab, used to draw the coloured strip under the tabs.
     */
    private int[] designerTabs = new int[2];
    private int[] advancedTabs = new int[2];
    private int[] selectedTab = new int[2];

    // Current layout pass.
    private List<FormattedCharSequence> hintLines = List.of();
    private int hintY;
    /**
     * Only the last choice setting in the list is kept here, because each choice row overwrites
     * this field while the rows are built.
     */
    private WorldgenSetting captionSetting;
    private int captionY;
    private int rowSpacing = MIN_ROW_SPACING;
    private int rowsWidth;
    /**
     * Total height of the list content. It is compared with the body height to decide whether the
     * list scrolls and how large the scrollbar thumb is.
     */
    private int contentHeight;
    /**
     * Pixels the list is scrolled up, kept within 0..maxScroll().
     */
    private int scroll;

    /**
     * Last span passed to preview.fit. Starting at -1 means the first positive span always
     * triggers a fit.
     */
    private double fittedSpan = -1;
    private GenerationConfig config;
    private BuiltInPreset selectedPreset = BuiltInPreset.VANILLA;
    private PresetRepository.NamedPreset defaultPreset;
    /**
     * 72 by 72 cells, matching the cell count that renderPreview and mapFills use to index the
     * colour array.
     */
    private final GuiTexture mapTexture = new GuiTexture("preview", WorldPreview.SIZE, WorldPreview.SIZE);
    /**
     * The colour array last copied into mapTexture. It is compared by reference, so the texture is
     * rewritten only when the preview hands over a new array.
     */
    private int[] mapColors;

    /**
     * Cache keys for the footer notice text. init resets noticeConfig to null, which forces the
     * text to be split again at the new width.
     */
    private GenerationConfig noticeConfig;
    private PresetRepository.NamedPreset noticePreset;
    private List<FormattedCharSequence> noticeLines = List.of();
    private boolean noticeHighlighted;

    /**
     * NaN compares unequal to every value, so the first rendered frame always builds the caption.
     */
    private double captionValue = Double.NaN;
    private Component caption;
    /**
     * Cache keys for the scale label under the map; starting at -1 forces the label to be built on
     * the first frame.
     */
    private int scaleSpan = -1;
    private int scaleWidth = -1;
    private Component scaleText;

    public WorldGenerationSettingsScreen(CreateWorldScreen parent) {
        super(Component.translatable("betterworldgen.title"));
        this.parent = parent;
        // Reads the draft stored for this parent; updateConfig and onClose write it back under the
        // same key.
        this.config = ClientDraftConfigs.get(parent);
    }

    @Override
    protected void init() {
        // init runs again on each resize and rebuild, so all per-pass lists are emptied first;
        // otherwise widgets, icons and rows would be doubled.
        rows.clear();
        scrolled.clear();
        iconSlots.clear();
        decorations.clear();
        selectedSegments.clear();
        // Forces the notice to be split again, since the screen width may have changed.
        noticeConfig = null;
        // The layout must exist before the builders below, because they all read it.
        layout = computeLayout();

        initTabs();
        initSettings();
        initPreviewControls();
        initFooter();

        // A resize can shrink the content or enlarge the body, so the kept offset is clamped into
        // the new range before the widgets are moved.
        scroll = Math.max(0, Math.min(maxScroll(), scroll));
        applyScroll();

        // Only an init with no preview result yet starts a request; later rebuilds keep the
        // current image.
        if (preview.colors() == null) {
            requestPreview();
        }
    }

    @Override
    public void added() {
        super.added();
        // Loaded when the screen is added rather than in init, so resizes do not reload it. A
        // missing default leaves the field null, which notice() treats as having no default
        // preset.
        defaultPreset = PresetRepository.loadDefault().orElse(null);
    }

    @Override
    public void removed() {
        super.removed();
        // Frees the map texture and clears mapColors, so that any later render copies the colours
        // into the texture again.
        mapTexture.close();
        mapColors = null;
        IconAtlas.INSTANCE.release();
    }

    private Layout computeLayout() {
        // Screens at least 300 pixels tall get more space above the tabs, which leaves room for
        // the group labels drawn in renderContents.
        boolean roomy = this.height >= 300;
        int tabY = roomy ? 30 : 17;
        // Tabs are 18 pixels high with a strip under them; the body starts after a further gap of
        // 8 or 5 pixels.
        int bodyTop = tabY + 23 + (roomy ? 8 : 5);
        int footerY = this.height - MARGIN - ROW_HEIGHT;
        int inner = this.width - MARGIN * 2;

        // Notice lines are counted before the body is sized, because the notice sits between the
        // body and the footer and takes 10 pixels per line.
        int noticeLines = noticeLineCount(inner);
        int noticeY = footerY - 3 - noticeLines * 10;
        int bodyBottom = noticeY - 3 - PANEL_PADDING;
        int bodyHeight = bodyBottom - bodyTop;

        // Map size is limited by both the body height and the screen width.
        int mapSize = Math.min(bodyHeight - ZOOM_ROW, MAX_PREVIEW_SIZE);
        // The width limit leaves MIN_LIST_WIDTH plus the gap and scrollbar for the list, and it
        // caps the map at half the inner width. For example, a 427x240 screen with one notice line
        // has a body height of 147: min(123, 288) gives 123, and the width limits of 235 and 205
        // leave it at 123.
        mapSize = Math.min(mapSize, Math.min(inner - COLUMN_GAP - MIN_LIST_WIDTH - SCROLLBAR_WIDTH, inner / 2));
        // The minimum is applied last, so on very small screens the map can overflow the body
        // rather than shrink below 48 pixels.
        mapSize = Math.max(MIN_PREVIEW_SIZE, mapSize);

        // The preview caption is shown only when at least 12 pixels remain above the map and its
        // zoom row; in the 427x240 example 147 - 24 - 123 = 0, so there is none.
        boolean caption = bodyHeight - ZOOM_ROW - mapSize >= 12;
        int panelHeight = (caption ? CHOICE_CAPTION : 0) + 2 + mapSize + ZOOM_ROW;
        // When the body is taller than both the panel and BODY_DESIGN_HEIGHT, half of the surplus
        // is trimmed from each end. In the example the body is shorter than 230, so the offset is
        // 0.
        int offset = Math.max(0, (bodyHeight - Math.max(panelHeight, BODY_DESIGN_HEIGHT)) / 2);
        bodyTop += offset;
        bodyBottom -= offset;

        int panelWidth = mapSize + 4;
        // The list takes the width the map leaves, clamped to 160..380; in the example 411 - 12 -
        // 127 = 272. When the 160 floor applies, the two columns can be wider than the inner
        // width, so listX is floored at MARGIN.
        int listWidth = Math.max(MIN_LIST_WIDTH, Math.min(MAX_LIST_WIDTH, inner - COLUMN_GAP - panelWidth));
        int total = listWidth + COLUMN_GAP + panelWidth;
        int listX = Math.max(MARGIN, (this.width - total) / 2);
        // The +2 leaves room for the 2-pixel frame that renderPreview draws around the map.
        int mapX = listX + listWidth + COLUMN_GAP + 2;
        int mapY = bodyTop + 2 + (caption ? CHOICE_CAPTION : 0);

        return new Layout(roomy, tabY, bodyTop, bodyBottom, listX, listWidth,
                mapX, mapY, mapSize, caption, footerY, noticeY, noticeLines);
    }

    private void initTabs() {
        WorldgenSetting.Category[] categories = WorldgenSetting.Category.values();
        int count = categories.length;
        // Reserves one larger gap where the designer and advanced groups meet, plus count - 2
        // small gaps between the remaining neighbours.
        int available = this.width - MARGIN * 2 - TAB_GROUP_GAP - TAB_SPACING * (count - 2);

        Component[] labels = new Component[count];
        int[] natural = new int[count];
        int sum = 0;
        for (int i = 0; i < count; i++) {
            labels[i] = Component.translatable(categories[i].translationKey());
            natural[i] = labelledWidth(labels[i]);
            sum += natural[i];
        }

        int[] widths = new int[count];
        boolean[] labelled = new boolean[count];
        // When every labelled tab fits, each tab gets the same extra padding, capped at 30 pixels.
        if (sum <= available) {
            int extra = Math.min(30, (available - sum) / count);
            for (int i = 0; i < count; i++) {
                widths[i] = natural[i] + extra;
                labelled[i] = true;
            }
        } else {
            // Selected tab keeps its text; the others become glyph-only.
            int selected = this.category.ordinal();
            for (int i = 0; i < count; i++) {
                widths[i] = ICON_TAB_WIDTH;
            }
            // Room left for the selected tab after every other tab takes the icon width. If even
            // that is too narrow, the selected tab stays icon-only as well.
            int room = available - ICON_TAB_WIDTH * (count - 1);
            if (room >= natural[selected]) {
                widths[selected] = natural[selected];
                labelled[selected] = true;
            }
        }

        // The real total is recomputed from the chosen widths so the tab row is centred exactly.
        int total = TAB_GROUP_GAP + TAB_SPACING * (count - 2);
        for (int width : widths) {
            total += width;
        }
        int x = (this.width - total) / 2;
        int y = layout.tabY();
        // Extents start inverted (MAX_VALUE, 0) so that the first tab of each group sets them
        // through min and max.
        designerTabs = new int[]{Integer.MAX_VALUE, 0};
        advancedTabs = new int[]{Integer.MAX_VALUE, 0};

        for (int i = 0; i < count; i++) {
            WorldgenSetting.Category value = categories[i];
            if (i > 0) {
                // The larger gap goes between adjacent tabs whose designer flags differ.
                x += value.isDesigner() != categories[i - 1].isDesigner() ? TAB_GROUP_GAP : TAB_SPACING;
            }
            Component tooltip = value.isDesigner()
                    ? labels[i]
                    : Component.translatable("betterworldgen.advanced").append(": ").append(labels[i]);
            Button tab = iconButton(x, y, widths[i], WorldgenIcons.category(value),
                    labelled[i] ? labels[i] : null,
                    ignored -> {
                        // Switching category resets the scroll, because the old offset belongs to
                        // a different list.
                        this.category = value;
                        this.scroll = 0;
                        this.rebuildWidgets();
                    },
                    tooltip);
            // The current category's tab is disabled, which is how it appears selected.
            tab.active = value != this.category;
            addRenderableWidget(tab);

            int[] group = value.isDesigner() ? designerTabs : advancedTabs;
            group[0] = Math.min(group[0], x);
            group[1] = Math.max(group[1], x + widths[i]);
            if (value == this.category) {
                selectedTab = new int[]{x, x + widths[i]};
            }
            x += widths[i];
        }
    }

    private void initSettings() {
        Layout l = layout;
        List<WorldgenSetting> settings = visibleSettings();
        // A reroll row is added only to the layout category of a designed config. The classic hint
        // is shown only in designer categories while the config is not designed.
        boolean reroll = category == WorldgenSetting.Category.LAYOUT && config.isDesigned();
        boolean hint = category.isDesigner() && !config.isDesigned();
        int bodyHeight = l.bodyBottom() - l.bodyTop();

        hintLines = hint
                ? font.split(Component.translatable("betterworldgen.classic_hint"), l.listWidth() - 8)
                : List.of();
        // The hint takes 6 pixels of padding plus 10 per wrapped line.
        int hintHeight = hint ? 6 + hintLines.size() * 10 : 0;
        int rowCount = settings.size() + (reroll ? 1 : 0);
        int captions = 0;
        for (WorldgenSetting setting : settings) {
            if (setting.format() == WorldgenSetting.Format.CHOICE) {
                captions += CHOICE_CAPTION;
            }
        }
        int extra = hintHeight + captions;

        // Spread rows over the body height, clamped between minimum and maximum spacing.
        int fitting = rowCount <= 0 ? MIN_ROW_SPACING : (bodyHeight - extra + 2) / rowCount;
        rowSpacing = Math.max(MIN_ROW_SPACING, Math.min(MAX_ROW_SPACING, fitting));
        // The gap after the last row is dropped: in the example 5 * 25 - 5 + 0 = 120. The max(0,
        // …) keeps an empty category at just its extras.
        contentHeight = Math.max(0, rowCount * rowSpacing - (rowSpacing - ROW_HEIGHT)) + extra;

        boolean scrolls = contentHeight > bodyHeight;
        // When the list scrolls, rows are narrowed so that the scrollbar, drawn at the right edge
        // of the list, does not cover them.
        rowsWidth = l.listWidth() - (scrolls ? SCROLLBAR_WIDTH + 2 : 0);

        // Controls start 3 pixels after the icon square. The value box takes the last
        // VALUE_BOX_WIDTH pixels, and the slider fills the rest less a 3-pixel gap.
        int controlX = l.listX() + ICON_BOX + 3;
        int right = l.listX() + rowsWidth;
        int valueX = right - VALUE_BOX_WIDTH;
        int sliderWidth = valueX - 3 - controlX;

        int y = l.bodyTop();
        captionSetting = null;
        for (WorldgenSetting setting : settings) {
            // Settings that a designed config replaces are still listed, but disabled and with a
            // dimmed icon.
            boolean replaced = config.isDesigned() && setting.isReplacedByDesigner();

            if (setting.format() == WorldgenSetting.Format.CHOICE) {
                // A choice setting gets a caption line and a row of buttons that spans both the
                // slider and value-box columns, instead of a slider.
                captionSetting = setting;
                captionY = y;
                y += CHOICE_CAPTION;
                iconSlots.add(new IconSlot(setting, l.listX(), y, replaced));
                addChoiceSegments(setting, controlX, y, right - controlX);
                y += rowSpacing;
                continue;
            }

            iconSlots.add(new IconSlot(setting, l.listX(), y, replaced));

            WorldgenSlider slider = new WorldgenSlider(controlX, y, sliderWidth, setting, () -> config, this::onSliderChanged);
            EditBox box = new EditBox(font, valueX + 1, y + 1, 42, 18, Component.translatable(setting.translationKey()));
            // Six characters cap what can be typed; onValueTyped decides whether the text is valid
            // using parseEditable.
            box.setMaxLength(6);
            box.setValue(setting.formatEditable(config.get(setting)));
            box.setTooltip(Tooltip.create(Component.translatable(
                    setting.format() == WorldgenSetting.Format.PERCENT
                            ? "betterworldgen.value_box.percent"
                            : "betterworldgen.value_box.bias",
                    setting.formatEditable(setting.min()),
                    setting.formatEditable(setting.max()))));
            if (replaced) {
                slider.active = false;
                box.setEditable(false);
                slider.setTooltip(Tooltip.create(Component.translatable("betterworldgen.advanced.replaced")));
            }

            Row row = new Row(setting, slider, box);
            // The responder is set after setValue, so filling in the initial text does not reach
            // onValueTyped.
            box.setResponder(text -> onValueTyped(row, text));
            rows.add(row);
            place(slider, y, y);
            // The box sits 1 pixel below its row. Passing the row's y as rowY ties its visibility
            // to the slider's.
            place(box, y + 1, y);
            y += rowSpacing;
        }

        if (reroll) {
            Component label = Component.translatable("betterworldgen.reroll");
            // The reroll label is dropped to icon-only when it does not fit the row width.
            Button button = iconButton(l.listX(), y, rowsWidth,
                    WorldgenIcons.action(WorldgenIcons.Action.RANDOMIZE),
                    fits(rowsWidth, label) ? label : null,
                    ignored -> rerollLayout(),
                    Component.translatable("betterworldgen.reroll.tooltip"));
            place(button, y, y);
            y += rowSpacing;
        }
        // Subtracting the spacing gap turns the next row's y back into the last row's bottom edge,
        // and the hint starts 6 pixels below that, in unscrolled coordinates.
        hintY = y - (rowSpacing - ROW_HEIGHT) + 6;
    }

    /** Adds choice buttons for every integer value. */
    private void addChoiceSegments(WorldgenSetting setting, int x, int y, int width) {
        // Each integer from min to max gets one button. For example, min 0 and max 2 with width
        // 200 gives three buttons of (200 - 4) / 3 = 65 pixels, and the last widens to 66 to take
        // the rounding remainder.
        int first = (int) setting.min();
        int count = (int) setting.max() - first + 1;
        int each = (width - TAB_SPACING * (count - 1)) / count;
        // The style is chosen once for the whole row: icon plus text when every name fits, text
        // only when the names fit without the icon, and otherwise icon only.
        boolean iconsAndText = true;
        boolean textOnly = true;
        for (int i = 0; i < count; i++) {
            Component name = Component.translatable(setting.choiceKey(first + i));
            iconsAndText &= fits(each, name);
            textOnly &= font.width(name) + 8 <= each;
        }

        // The config value is rounded to decide which button is current.
        int current = (int) Math.round(config.get(setting));
        for (int i = 0; i < count; i++) {
            int value = first + i;
            Component name = Component.translatable(setting.choiceKey(value));
            Component tooltip = Component.translatable(setting.translationKey())
                    .append(": ").append(name).append("\n")
                    .append(Component.translatable(setting.translationKey() + ".tooltip"));
            int bx = x + i * (each + TAB_SPACING);
            int bw = i == count - 1 ? x + width - bx : each;

            // Each press writes its own value through setConfig, whose rebuild moves the disabled
            // state and the underline to the new choice.
            Button.OnPress press = ignored -> setConfig(config.with(setting, value));
            Button button = !iconsAndText && textOnly
                    ? Button.builder(name, press).bounds(bx, y, bw, ROW_HEIGHT)
                            .tooltip(Tooltip.create(tooltip)).build()
                    : iconButton(bx, y, bw, WorldgenIcons.shape(value),
                            iconsAndText ? name : null, press, tooltip);
            button.active = value != current;
            if (value == current) {
                selectedSegments.add(button);
            }
            place(button, y, y);
        }
    }

    private void place(AbstractWidget widget, int baseY, int rowY) {
        // Registers the widget for scroll positioning as well as for rendering.
        scrolled.add(new Placed(widget, baseY, rowY));
        addRenderableWidget(widget);
    }

    private int maxScroll() {
        // How far the content exceeds the body, or 0 when it fits. At 0 the scrollbar is hidden
        // and wheel input over the list falls through.
        return Math.max(0, contentHeight - (layout.bodyBottom() - layout.bodyTop()));
    }

    private void applyScroll() {
        // Widgets are positioned from their base y rather than moved step by step, so repeated
        // calls with the same scroll give the same result.
        for (Placed placed : scrolled) {
            placed.widget().setY(placed.baseY() - scroll);
            placed.widget().visible = rowVisible(placed.rowY());
        }
    }

    private boolean rowVisible(int rowY) {
        int y = rowY - scroll;
        // A row is shown only when it lies entirely inside the body; partly clipped rows are
        // hidden rather than drawn over the tabs or the notice.
        return y >= layout.bodyTop() && y + ROW_HEIGHT <= layout.bodyBottom();
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        Layout l = layout;
        // Before the first init there is no layout, so the event is passed on.
        if (l == null || scrollY == 0) {
            return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
        }
        boolean overMap = mouseX >= l.mapX() && mouseX < l.mapX() + l.mapSize()
                && mouseY >= l.mapY() && mouseY < l.mapY() + l.mapSize();
        if (overMap) {
            // Wheel up zooms in (direction -1) and wheel down zooms out. The event is consumed
            // over the map even at a zoom limit, so it never scrolls the list.
            if (scrollY > 0 ? preview.canZoomIn() : preview.canZoomOut()) {
                zoomPreview(scrollY > 0 ? -1 : 1);
            }
            return true;
        }
        boolean overList = mouseX >= l.listX() - PANEL_PADDING
                && mouseX < l.listX() + l.listWidth() + PANEL_PADDING
                && mouseY >= l.bodyTop() && mouseY < l.bodyBottom();
        if (overList && maxScroll() > 0) {
            // One wheel notch moves one row: scrollY 1 with 25-pixel spacing lowers scroll by 25,
            // clamped to 0..maxScroll.
            scroll = Math.max(0, Math.min(maxScroll(), scroll - (int) Math.round(scrollY * rowSpacing)));
            applyScroll();
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    private void initPreviewControls() {
        Layout l = layout;
        // The zoom buttons sit 4 pixels below the map, aligned with the outer edges of its 2-pixel
        // frame. Their active state is read only here, so zoomPreview rebuilds the widgets to
        // refresh it.
        int below = l.mapY() + l.mapSize() + 4;
        Button zoomOut = Button.builder(Component.literal("-"), ignored -> zoomPreview(1))
                .bounds(l.mapX() - 2, below, 20, ROW_HEIGHT)
                .tooltip(Tooltip.create(Component.translatable("betterworldgen.preview.zoom_out")))
                .build();
        zoomOut.active = preview.canZoomOut();
        addRenderableWidget(zoomOut);

        Button zoomIn = Button.builder(Component.literal("+"), ignored -> zoomPreview(-1))
                .bounds(l.mapX() + l.mapSize() + 2 - 20, below, 20, ROW_HEIGHT)
                .tooltip(Tooltip.create(Component.translatable("betterworldgen.preview.zoom_in")))
                .build();
        zoomIn.active = preview.canZoomIn();
        addRenderableWidget(zoomIn);
    }

    private void initFooter() {
        int inner = this.width - MARGIN * 2;
        // On a 427-pixel screen: (411 - 12) / 5 = 79 pixels each, x = (427 - 395 - 12) / 2 = 10,
        // and step 82. The reserved COLUMN_GAP of 12 equals the four 3-pixel gaps, so the row is
        // centred exactly.
        int each = Math.min(MAX_FOOTER_BUTTON_WIDTH, (inner - COLUMN_GAP) / FOOTER_BUTTONS);
        int x = (this.width - each * FOOTER_BUTTONS - COLUMN_GAP) / 2;
        int y = layout.footerY();
        int step = each + FOOTER_SPACING;
        Component presetName = Component.translatable(selectedPreset.translationKey());

        footerButton(x, y, each, WorldgenIcons.Action.DONE,
                CommonComponents.GUI_DONE, null, null, ignored -> onClose());
        footerButton(x + step, y, each, WorldgenIcons.Action.RESET,
                Component.translatable("betterworldgen.reset"), null, null,
                ignored -> setConfig(GenerationConfig.VANILLA));
        footerButton(x + step * 2, y, each, WorldgenIcons.Action.RANDOMIZE,
                Component.translatable("betterworldgen.randomize"), null, null, ignored -> randomize());
        footerButton(x + step * 3, y, each, WorldgenIcons.Action.PRESETS,
                Component.translatable("betterworldgen.saved_presets"), null, null,
                ignored -> BaseScreen.show(new PresetLibraryScreen(this)));
        footerButton(x + step * 4, y, each, WorldgenIcons.Action.BUILT_IN,
                Component.translatable("betterworldgen.built_in").append(": ").append(presetName), presetName,
                Component.translatable("betterworldgen.built_in.tooltip"),
                ignored -> {
                    // Cycles through the built-in presets in declaration order, wrapping from the
                    // last back to the first, and applies the new preset's config.
                    BuiltInPreset[] presets = BuiltInPreset.values();
                    selectedPreset = presets[(selectedPreset.ordinal() + 1) % presets.length];
                    setConfig(selectedPreset.config());
                });
    }

    /** Adds button using shortest label that fits. */
    private void footerButton(int x, int y, int width, WorldgenIcons.Action icon,
            Component full, Component shorter, Component description, Button.OnPress onPress) {
        // Tries the full label, then the shorter one, then icon only. Whenever the full label is
        // not shown, it moves into the tooltip ahead of any description.
        Component label = fits(width, full) ? full
                : (shorter != null && fits(width, shorter) ? shorter : null);
        Component tooltip = description;
        if (label != full) {
            tooltip = description == null ? full : full.copy().append("\n").append(description);
        }
        addRenderableWidget(iconButton(x, y, width, WorldgenIcons.action(icon), label, onPress, tooltip));
    }

    /** Width needed for icon and label. */
    private int labelledWidth(Component label) {
        // Text width plus the icon box minus 4, plus 14 pixels of padding. Tabs, choice buttons
        // and footer buttons all use this measure to decide whether a label fits.
        return font.width(label) + ICON_BOX - 4 + TAB_SPACING * 7;
    }

    private boolean fits(int width, Component label) {
        return labelledWidth(label) <= width;
    }

    /** Creates a button with an icon drawn over it and an optional tooltip. */
    private Button iconButton(int x, int y, int width, int[] icon, Component label,
            Button.OnPress onPress, Component tooltip) {
        Component message;
        int offset;
        if (label == null) {
            message = Component.empty();
            // With no label, the 16-pixel icon is centred in the button.
            offset = (width - WorldgenIcons.SIZE) / 2;
        } else {
            // Leading spaces reserve room for the icon in front of the label.
            int spaceWidth = Math.max(1, font.width(" "));
            // Enough spaces to cover ICON_BOX - 1 pixels, rounded up. max(1, …) prevents division
            // by zero if the font reports no width for a space.
            int spaces = (ICON_BOX - 1 + spaceWidth - 1) / spaceWidth;
            message = Component.literal(" ".repeat(spaces)).append(label);
            int textX = width / 2 - font.width(message) / 2;
            // Buttons centre their message, so the icon goes at the centred text start plus half
            // the slack inside the reserved spaces, less one. If a space is 4 pixels wide, 5
            // spaces reserve 20 pixels and the icon sits 1 pixel in.
            offset = textX + (spaces * spaceWidth - WorldgenIcons.SIZE) / 2 - 1;
        }
        Button.Builder builder = Button.builder(message, onPress).bounds(x, y, width, ROW_HEIGHT);
        if (tooltip != null) {
            builder.tooltip(Tooltip.create(tooltip));
        }
        Button button = builder.build();
        // The icon is drawn in renderContents from the button's live position, so it moves with
        // scrolling.
        decorations.add(new Decoration(button, icon, offset));
        return button;
    }

    private List<WorldgenSetting> visibleSettings() {
        List<WorldgenSetting> visible = new ArrayList<>();
        int shape = config.worldShape();
        for (WorldgenSetting setting : category.settings()) {
            // The layout seed never gets a control, because rerollLayout changes it. Designer
            // settings other than the world shape stay hidden until the config is designed.
            if (setting == WorldgenSetting.LAYOUT_SEED
                    || setting.isDesigner() && !config.isDesigned() && setting != WorldgenSetting.WORLD_SHAPE) {
                continue;
            }
            // The endless shape hides world size and continent count; every
            // other shape hides the ocean gap instead.
            boolean endless = shape == WorldgenSetting.SHAPE_ENDLESS;
            if (endless && (setting == WorldgenSetting.WORLD_SIZE || setting == WorldgenSetting.CONTINENT_COUNT)
                    || !endless && setting == WorldgenSetting.OCEAN_GAP) {
                continue;
            }
            visible.add(setting);
        }
        return visible;
    }

    private void rerollLayout() {
        double current = config.get(WorldgenSetting.LAYOUT_SEED);
        double next = current;
        RandomSource random = RandomSource.create();
        // Draws from 0 to the seed maximum and repeats until the value differs from the current
        // one, so each press changes the layout.
        while (next == current) {
            next = random.nextInt((int) WorldgenSetting.LAYOUT_SEED.max() + 1);
        }
        setConfig(config.with(WorldgenSetting.LAYOUT_SEED, next));
    }

    public static void open(CreateWorldScreen parent) {
        // Opens a fresh instance that picks up the stored draft for this parent.
        BaseScreen.show(new WorldGenerationSettingsScreen(parent));
    }

    float previewProgress() {
        // Reports 1 when the preview is unavailable, 0 before any colours exist, and otherwise the
        // preview's own progress.
        if (preview.unavailable()) {
            return 1;
        }
        return preview.colors() == null ? 0 : preview.progress();
    }

    void selectCategory(WorldgenSetting.Category category) {
        // Same effect as pressing a category tab.
        this.category = category;
        this.scroll = 0;
        this.rebuildWidgets();
    }

    public GenerationConfig getConfig() {
        return config;
    }

    public CreateWorldScreen parent() {
        return parent;
    }

    public void setConfig(GenerationConfig config) {
        // Used for whole-value changes such as presets, reset and choice buttons. Slider and text
        // edits call updateConfig directly, because a rebuild would replace the widget being
        // dragged or typed in.
        updateConfig(config);
        this.rebuildWidgets();
    }

    private void onSliderChanged(GenerationConfig config) {
        updateConfig(config);
        // Updates the text of every unfocused value box whose text differs, so the box being typed
        // in is never overwritten mid-edit.
        for (Row row : rows) {
            String text = row.setting().formatEditable(config.get(row.setting()));
            if (!row.box().isFocused() && !text.equals(row.box().getValue())) {
                row.box().setValue(text);
                // onValueTyped skips unfocused boxes, so the red tint of earlier invalid text is
                // cleared here.
                row.box().setTextColor(0xE0E0E0);
            }
        }
    }

    private void onValueTyped(Row row, String text) {
        // Ignores changes that do not come from typing, such as setValue from onSliderChanged,
        // which only touches unfocused boxes.
        if (!row.box().isFocused()) {
            return;
        }
        double value = row.setting().parseEditable(text);
        boolean valid = !Double.isNaN(value);
        // Invalid text is tinted red and kept in the box without changing the config.
        row.box().setTextColor(valid ? 0xE0E0E0 : 0xFF6060);
        // Only a real change updates the config and moves the slider, so retyping the same value
        // does not restart the preview.
        if (valid && value != config.get(row.setting())) {
            updateConfig(config.with(row.setting(), value));
            row.slider().syncFromConfig();
        }
    }

    private void updateConfig(GenerationConfig config) {
        // The single path for every config change: store the value, save the draft for the parent,
        // and restart the preview.
        this.config = config;
        ClientDraftConfigs.set(parent, config);
        requestPreview();
    }

    private void requestPreview() {
        double span = designSpan();
        // Refits only when the designed span changes, so a manual zoom survives edits that leave
        // the span alone. Undesigned configs return -1 and never refit.
        if (span > 0 && span != fittedSpan) {
            fittedSpan = span;
            preview.fit(span);
        }
        // The preview uses the world seed from the parent's world-creation settings together with
        // the current config.
        preview.request(parent.getUiState().getSettings(), parent.getUiState().getSettings().options().seed(), config);
    }

    /** Time spent on latest request. */
    long lastPreviewMillis() {
        // Integer division truncates to whole milliseconds.
        return preview.lastDurationNanos() / 1_000_000L;
    }

    /** Time spent on latest coarse pass. */
    long lastCoarsePreviewMillis() {
        return preview.lastCoarseNanos() / 1_000_000L;
    }

    /** Changes zoom and refreshes preview. */
    void zoomPreview(int direction) {
        preview.zoom(direction);
        requestPreview();
        // Rebuilds so that the zoom buttons' active states match the new limits.
        rebuildWidgets();
    }

    /** Preview span that fits the designed world, or -1 when the world is not designed. */
    private double designSpan() {
        if (!config.isDesigned()) {
            return -1;
        }
        if (config.worldShape() == WorldgenSetting.SHAPE_ENDLESS) {
            // For the endless shape, a continent radius of 1000 and an ocean gap of 400 give
            // 2.5 * (2000 + 400) = 6000. Other shapes add 15% to the world size, so 4000 gives 4600.
            return 2.5 * (2 * config.get(WorldgenSetting.CONTINENT_RADIUS) + config.get(WorldgenSetting.OCEAN_GAP));
        }
        return config.get(WorldgenSetting.WORLD_SIZE) * 1.15;
    }

    private void randomize() {
        RandomSource random = RandomSource.create();
        boolean designed = config.isDesigned();
        // Designed configs keep their shape and reroll only designer settings, while undesigned
        // configs reroll only the others. Every setting that is not rerolled returns to its
        // vanilla value.
        GenerationConfig randomized = designed
                ? GenerationConfig.VANILLA.with(WorldgenSetting.WORLD_SHAPE, config.worldShape())
                : GenerationConfig.VANILLA;
        for (WorldgenSetting setting : WorldgenSetting.all()) {
            if (setting != WorldgenSetting.WORLD_SHAPE && setting.isDesigner() == designed) {
                // Values come from 0.08 to 0.92 of each setting's normalized range, which keeps
                // them away from both ends.
                double normalized = 0.08 + random.nextDouble() * 0.84;
                randomized = randomized.with(setting, setting.denormalize(normalized));
            }
        }
        setConfig(randomized);
    }

    @Override
    public void onClose() {
        // Cancels pending preview work and writes the draft back before returning to the parent
        // screen.
        preview.cancel();
        ClientDraftConfigs.set(parent, config);
        BaseScreen.show(parent);
    }

    private Component notice() {
        // A matching default preset comes first, then an overridden default, then the vanilla or
        // custom notice.
        if (defaultPreset != null && defaultPreset.config().sameValues(config)) {
            return Component.translatable("betterworldgen.default_preset_notice", defaultPreset.name());
        }
        if (defaultPreset != null) {
            return Component.translatable("betterworldgen.default_preset_overridden_notice", defaultPreset.name());
        }
        return Component.translatable(config.isVanilla()
                ? "betterworldgen.vanilla_notice" : "betterworldgen.custom_notice");
    }

    private int noticeLineCount(int width) {
        // Takes the longest of the current notice and both generic notices, clamped to 1..2 lines,
        // so the layout does not jump when the config switches between vanilla and custom.
        int lines = font.split(notice(), width).size();
        lines = Math.max(lines, font.split(Component.translatable("betterworldgen.vanilla_notice"), width).size());
        lines = Math.max(lines, font.split(Component.translatable("betterworldgen.custom_notice"), width).size());
        return Math.max(1, Math.min(2, lines));
    }

    @Override
    protected void renderBackdrop(Canvas canvas) {
        Layout l = layout;
        if (l == null) {
            return;
        }
        // The list panel stops where the content ends when the list is shorter than the body; the
        // map panel runs from the body top down through the zoom row.
        int listBottom = Math.min(l.bodyBottom(), l.bodyTop() + contentHeight);
        canvas.fill(l.listX() - PANEL_PADDING, l.bodyTop() - PANEL_PADDING,
                l.listX() + l.listWidth() + PANEL_PADDING, listBottom + PANEL_PADDING, PANEL_COLOR);
        int panelBottom = l.mapY() + l.mapSize() + ZOOM_ROW + PANEL_PADDING;
        canvas.fill(l.mapX() - 2 - PANEL_PADDING, l.bodyTop() - PANEL_PADDING,
                l.mapX() + l.mapSize() + 2 + PANEL_PADDING, panelBottom, PANEL_COLOR);
    }

    @Override
    protected void renderContents(Canvas canvas) {
        Layout l = layout;
        IconAtlas.INSTANCE.nextFrame();
        canvas.centeredText(this.title, this.width / 2, 6, WHITE);

        // The strip sits 3 pixels below the 18-pixel tabs. The group colours are drawn first, then
        // the selected tab's span is drawn over them in white.
        int strip = l.tabY() + 18 + 3;
        // Group labels above the tabs appear only on roomy screens, which are the only ones with
        // space for them.
        if (l.roomy()) {
            canvas.centeredText(Component.translatable("betterworldgen.designer"),
                    (designerTabs[0] + designerTabs[1]) / 2, l.tabY() - 11, 0xFFA0C8FF);
            canvas.centeredText(Component.translatable("betterworldgen.advanced"),
                    (advancedTabs[0] + advancedTabs[1]) / 2, l.tabY() - 11, GRAY);
        }
        canvas.fill(designerTabs[0], strip, designerTabs[1], strip + 2, DESIGNER_COLOR);
        canvas.fill(advancedTabs[0], strip, advancedTabs[1], strip + 2, ADVANCED_COLOR);
        canvas.fill(selectedTab[0], strip, selectedTab[1], strip + 2, WHITE);

        // Icons and selected-choice bars.
        for (Decoration decoration : decorations) {
            AbstractWidget widget = decoration.widget();
            // Widgets hidden by scrolling skip their icon.
            if (widget.visible) {
                canvas.icon(decoration.icon(), widget.getX() + decoration.offsetX(), widget.getY() + 2, 1, false);
            }
        }
        for (AbstractWidget segment : selectedSegments) {
            if (segment.visible) {
                // A 1-pixel underline near the bottom of each selected choice button.
                canvas.fill(segment.getX() + 2, segment.getY() + ROW_HEIGHT - 3,
                        segment.getX() + segment.getWidth() - 2, segment.getY() + ROW_HEIGHT - 2, CHANGED_COLOR);
            }
        }

        for (IconSlot slot : iconSlots) {
            if (!rowVisible(slot.rowY())) {
                continue;
            }
            int bx = slot.x();
            int by = slot.rowY() - scroll;
            double value = config.get(slot.setting());
            // The icon frame is highlighted when the value differs from vanilla, unless the row is
            // dimmed.
            boolean changed = !slot.setting().isVanilla(value) && !slot.dimmed();
            canvas.fill(bx, by, bx + ICON_BOX, by + ROW_HEIGHT, changed ? CHANGED_COLOR : 0xFF505050);
            canvas.fill(bx + 1, by + 1, bx + ICON_BOX - 1, by + ROW_HEIGHT - 1, 0xFF000000);
            canvas.icon(WorldgenIcons.setting(slot.setting(), value), bx + 2, by + 2, 1, slot.dimmed());
        }

        // Named choice value.
        if (captionSetting != null) {
            int y = captionY - scroll;
            // The caption is shown only when its own line starts inside the body and the button
            // row beneath it is fully visible.
            if (y >= l.bodyTop() && rowVisible(captionY + CHOICE_CAPTION)) {
                double value = config.get(captionSetting);
                // The caption text is rebuilt only when the value changes.
                if (caption == null || value != captionValue) {
                    captionValue = value;
                    caption = Component.translatable(captionSetting.translationKey()).append(": ")
                            .append(Component.translatable(captionSetting.choiceKey(value)));
                }
                canvas.text(caption, l.listX() + 1, y + 1, WHITE);
            }
        }

        for (int i = 0; i < hintLines.size(); i++) {
            int y = hintY + i * 10 - scroll;
            // Each hint line is clipped to the body on its own, since the hint scrolls with the
            // rows.
            if (y >= l.bodyTop() && y + 9 <= l.bodyBottom()) {
                canvas.centeredText(hintLines.get(i), l.listX() + l.listWidth() / 2, y, GRAY);
            }
        }

        renderScrollbar(canvas);
        renderPreview(canvas);

        // Footer notice.
        if (noticeConfig != config || noticePreset != defaultPreset) {
            noticeConfig = config;
            noticePreset = defaultPreset;
            noticeLines = font.split(notice(), this.width - MARGIN * 2);
            // Highlighted when the matching default preset is active or the config differs from
            // vanilla.
            noticeHighlighted = defaultPreset != null && defaultPreset.config().sameValues(config) || !config.isVanilla();
        }
        // Never draws more lines than computeLayout reserved.
        for (int i = 0; i < Math.min(l.noticeLines(), noticeLines.size()); i++) {
            canvas.centeredText(noticeLines.get(i), this.width / 2, l.noticeY() + 1 + i * 10,
                    noticeHighlighted ? 0xFF80E080 : GRAY);
        }
    }

    /** Run-length fill fallback for when the map texture can't be drawn. */
    private void mapFills(Canvas canvas, int[] colors, int left, int top, int size) {
        int cells = WorldPreview.SIZE;
        // Maps the 72 cells onto size pixels with integer scaling. Rows that round to zero height
        // are skipped, and runs of equal colour become one fill. For size 123, cell 5 spans from
        // 5*123/72 = 8 to 6*123/72 = 10.
        for (int z = 0; z < cells; z++) {
            int y0 = top + z * size / cells;
            int y1 = top + (z + 1) * size / cells;
            if (y1 == y0) {
                continue;
            }
            int x = 0;
            while (x < cells) {
                int color = colors[z * cells + x];
                int end = x + 1;
                while (end < cells && colors[z * cells + end] == color) {
                    end++;
                }
                canvas.fill(left + x * size / cells, y0, left + end * size / cells, y1, color);
                x = end;
            }
        }
    }

    private void renderScrollbar(Canvas canvas) {
        int max = maxScroll();
        if (max <= 0) {
            return;
        }
        Layout l = layout;
        int x = l.listX() + l.listWidth() - SCROLLBAR_WIDTH;
        int top = l.bodyTop();
        int height = l.bodyBottom() - top;
        // The thumb height is proportional to the visible fraction, with a minimum of 12; a
        // 147-pixel body and 200 pixels of content give 147*147/200 = 108.
        int thumb = Math.max(12, height * height / contentHeight);
        // The thumb moves linearly from top to bottom as scroll goes from 0 to max.
        int thumbY = top + (height - thumb) * scroll / max;
        canvas.fill(x, top, x + SCROLLBAR_WIDTH, top + height, 0x40FFFFFF);
        canvas.fill(x, thumbY, x + SCROLLBAR_WIDTH, thumbY + thumb, 0xFFB0B0B0);
    }

    private void renderPreview(Canvas canvas) {
        preview.tick();

        Layout l = layout;
        int left = l.mapX();
        int top = l.mapY();
        int size = l.mapSize();
        int cells = WorldPreview.SIZE;
        if (l.previewCaption()) {
            canvas.centeredText(Component.translatable("betterworldgen.preview"), left + size / 2, top - 11, WHITE);
        }
        canvas.fill(left - 2, top - 2, left + size + 2, top + size + 2, 0xFF606060);
        canvas.fill(left, top, left + size, top + size, 0xFF202020);

        int[] colors = preview.colors();
        if (preview.unavailable()) {
            List<FormattedCharSequence> lines = font.split(
                    Component.translatable("betterworldgen.preview.unavailable"), size - 6);
            for (int i = 0; i < lines.size(); i++) {
                canvas.centeredText(lines.get(i), left + size / 2,
                        top + size / 2 - lines.size() * 5 + i * 10, GRAY);
            }
        } else if (colors != null) {
            // Copies the colours only when a new array arrives; the array is row-major with 72
            // cells per row.
            if (colors != mapColors) {
                for (int i = 0; i < colors.length; i++) {
                    mapTexture.set(i % cells, i / cells, colors[i]);
                }
                mapColors = colors;
            }
            // When the texture cannot be drawn, the same colours are drawn as batched rectangle
            // fills.
            if (!canvas.texture(mapTexture, left, top, left + size, top + size, 0, 0, cells, cells)) {
                canvas.batch(() -> mapFills(canvas, colors, left, top, size));
            }

            int center = size / 2;
            if (config.isDesigned() && config.worldShape() != WorldgenSetting.SHAPE_ENDLESS) {
                // Screen pixels per block is size/72 pixels per cell divided by blocks per cell.
                // The world-size square is outlined only when it fits inside the map.
                double pixelsPerBlock = (double) size / cells / preview.blocksPerPixel();
                int half = (int) Math.round(config.get(WorldgenSetting.WORLD_SIZE) / 2.0 * pixelsPerBlock);
                if (half < center) {
                    int x0 = left + center - half;
                    int x1 = left + center + half;
                    int z0 = top + center - half;
                    int z1 = top + center + half;
                    canvas.fill(x0, z0, x1, z0 + 1, 0x80FFFFFF);
                    canvas.fill(x0, z1 - 1, x1, z1, 0x80FFFFFF);
                    canvas.fill(x0, z0, x0 + 1, z1, 0x80FFFFFF);
                    canvas.fill(x1 - 1, z0, x1, z1, 0x80FFFFFF);
                }
            }
            // The centre marker grows from 2 to 4 pixels on maps at least 120 wide.
            int marker = size >= 120 ? 2 : 1;
            canvas.fill(left + center - marker, top + center - marker,
                    left + center + marker, top + center + marker, 0xFFFF3030);
        }

        // Ground scale.
        int span = preview.blocksPerPixel() * cells;
        if (span != scaleSpan || size != scaleWidth) {
            scaleSpan = span;
            scaleWidth = size;
            scaleText = Component.translatable("betterworldgen.preview.scale", span, span);
            // Falls back to a bare N×N when the translated label is wider than the map width plus
            // 4, less 44 pixels.
            if (font.width(scaleText) > size + 4 - 44) {
                scaleText = Component.literal(span + "×" + span);
            }
        }
        canvas.centeredText(scaleText, left + size / 2, top + size + 10, 0xFF909090);
    }
}
