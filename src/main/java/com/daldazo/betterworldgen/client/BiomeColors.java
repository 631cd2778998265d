/*
 * Maps a biome id to an RGB color for the schematic map by testing keyword substrings of the id's
 * path in a fixed order, so the first matching rule wins. Results are memoized in two concurrent
 * maps, one for underwater columns and one for dry ones, because the same id can give different
 * colors depending on that flag.
 */
package com.daldazo.betterworldgen.client;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Representative flat map colors per biome, for the schematic biome view. Colors are picked by
 * keywords in the biome name, so coverage is approximate.
 */
final class BiomeColors {
    private static final ConcurrentHashMap<String, Integer> DRY = new ConcurrentHashMap<>();
    private static final ConcurrentHashMap<String, Integer> UNDERWATER = new ConcurrentHashMap<>();

    private BiomeColors() {
    }

    /** RGB map color for a biome id; heuristic keyword buckets, cached per id and depth class. */
    static int of(String name, boolean underwater) {
        // computeIfAbsent runs match at most once per id in each map, and ConcurrentHashMap lets
        // several threads call this at the same time.
        return (underwater ? UNDERWATER : DRY).computeIfAbsent(name, key -> match(key, underwater));
    }

    private static int match(String name, boolean underwater) {
        // Drops the namespace, so "minecraft:deep_ocean" becomes "deep_ocean"; without a colon
        // indexOf gives -1 and the whole name is kept.
        String n = name.substring(name.indexOf(':') + 1);

        // Water first — custom oceans must not fall through to the dry buckets.
        if (n.contains("ocean")) {
            // Frozen is tested before deep, so deep_frozen_ocean takes the frozen color.
            if (n.contains("frozen")) {
                return 0x6F8FCF;
            }
            if (n.contains("warm")) {
                return 0x2E86C1;
            }
            return n.contains("deep") ? 0x1F3F8F : 0x2C5BB8;
        }
        if (n.contains("river")) {
            return n.contains("frozen") ? 0x9FB8E0 : 0x3C7FD9;
        }
        // Any other underwater column shows as shallow water.
        if (underwater) {
            // Same value as the non-deep ocean branch above.
            return 0x2C5BB8;
        }

        // Order matters from here on: snowy_beach precedes beach, stony_shore precedes the generic
        // stony rule, and birch and dark_forest precede forest, so each specific name is caught
        // before a shorter keyword it also contains.
        if (n.contains("snowy_beach")) {
            return 0xE8E4D0;
        }
        if (n.contains("beach")) {
            return 0xE3D59A;
        }
        if (n.contains("stony_shore")) {
            return 0x8A8A86;
        }
        if (n.contains("mushroom")) {
            return 0x9A6FA8;
        }
        if (n.contains("badlands")) {
            return 0xC4683A;
        }
        if (n.contains("desert")) {
            return 0xDCCB7E;
        }
        if (n.contains("savanna")) {
            return 0xA9A456;
        }
        if (n.contains("jungle")) {
            return 0x2E8B2E;
        }
        if (n.contains("mangrove")) {
            return 0x4E6B32;
        }
        if (n.contains("swamp")) {
            return 0x4F6A43;
        }
        if (n.contains("cherry")) {
            return 0xE7A9C4;
        }
        if (n.contains("peaks") || n.contains("ice") || n.contains("frozen")) {
            return 0xEDF2F5;
        }
        if (n.contains("snowy") || n.contains("grove")) {
            return 0xD7E3E3;
        }
        if (n.contains("slopes")) {
            return 0xC9D4D6;
        }
        if (n.contains("stony") || n.contains("gravelly")) {
            return 0x8C8C88;
        }
        if (n.contains("windswept")) {
            return 0x6D8A64;
        }
        if (n.contains("dark_forest") || n.contains("pale")) {
            return 0x2F5A28;
        }
        if (n.contains("taiga")) {
            return 0x3F6E58;
        }
        if (n.contains("birch")) {
            return 0x6AA35C;
        }
        if (n.contains("forest")) {
            return 0x3F8A3A;
        }
        if (n.contains("meadow")) {
            return 0x86B85C;
        }
        if (n.contains("plains")) {
            return 0x7DB356;
        }

        // Fallback for unmatched land biomes.
        return 0x6E9E52;
    }
}
