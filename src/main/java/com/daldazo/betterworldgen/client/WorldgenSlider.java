/*
 * A slider for one worldgen setting that reads its position from the current config and, when
 * moved, writes a new config through the consumer. The slider keeps the 0 to 1 position, and
 * normalize and denormalize convert between that position and the setting's value.
 */
package com.daldazo.betterworldgen.client;

import com.daldazo.betterworldgen.GenerationConfig;
import com.daldazo.betterworldgen.WorldgenSetting;

import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.network.chat.Component;

final class WorldgenSlider extends AbstractSliderButton {
    private final WorldgenSetting setting;
    private final Supplier<GenerationConfig> configSupplier;
    private final Consumer<GenerationConfig> configConsumer;

    WorldgenSlider(
            int x,
            int y,
            int width,
            WorldgenSetting setting,
            Supplier<GenerationConfig> configSupplier,
            Consumer<GenerationConfig> configConsumer
    ) {
        super(x, y, width, 20, Component.empty(), setting.normalize(configSupplier.get().get(setting)));
        this.setting = setting;
        this.configSupplier = configSupplier;
        this.configConsumer = configConsumer;
        setTooltip(Tooltip.create(Component.translatable(setting.translationKey() + ".tooltip")));
        updateMessage();
    }

    /**
     * Call this after the config changes elsewhere, so the knob and label follow it.
     */
    void syncFromConfig() {
        value = setting.normalize(configSupplier.get().get(setting));
        updateMessage();
    }

    @Override
    protected void updateMessage() {
        // Guards against a call made before the constructor has assigned setting.
        if (setting == null) {
            return;
        }

        double current = setting.denormalize(this.value);
        // Shows the vanilla label when the value equals vanilla, except for designer settings.
        Component value = setting.isVanilla(current) && !setting.isDesigner()
                ? Component.translatable("betterworldgen.value.vanilla")
                : Component.literal(setting.formatDisplay(current));
        Component name = Component.translatable(setting.translationKey());
        Component full = name.copy().append(": ").append(value);
        // When the full label would not fit within the width less 8, only the setting's name is
        // shown.
        setMessage(Minecraft.getInstance().font.width(full) > getWidth() - 8 ? name : full);
    }

    @Override
    protected void applyValue() {
        // The config is read afresh from the supplier, so changes to other settings since
        // construction are kept.
        configConsumer.accept(configSupplier.get().with(setting, setting.denormalize(value)));
    }
}
