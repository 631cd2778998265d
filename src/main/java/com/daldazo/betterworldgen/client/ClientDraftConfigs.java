/*
 * Keeps one draft GenerationConfig per world-creation screen, with every access locked on the
 * shared map.
 */
package com.daldazo.betterworldgen.client;

import com.daldazo.betterworldgen.GenerationConfig;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.gui.screens.worldselection.CreateWorldScreen;

public final class ClientDraftConfigs {
    /**
     * Weak keys let an entry drop once its screen is no longer referenced elsewhere.
     */
    private static final Map<CreateWorldScreen, GenerationConfig> DRAFTS = new WeakHashMap<>();

    private ClientDraftConfigs() {
    }

    public static GenerationConfig get(CreateWorldScreen screen) {
        synchronized (DRAFTS) {
            // The first lookup seeds the draft from the default preset, or vanilla if none loads;
            // later lookups return the stored draft.
            return DRAFTS.computeIfAbsent(screen, ignored -> PresetRepository.loadDefault()
                    .map(PresetRepository.NamedPreset::config)
                    .orElse(GenerationConfig.VANILLA));
        }
    }

    public static void set(CreateWorldScreen screen, GenerationConfig config) {
        synchronized (DRAFTS) {
            DRAFTS.put(screen, config);
        }
    }
}
