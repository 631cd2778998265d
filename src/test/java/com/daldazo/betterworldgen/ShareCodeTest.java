package com.daldazo.betterworldgen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Base64;
import java.util.Optional;

import org.junit.jupiter.api.Test;

class ShareCodeTest {
    /** Frames a payload the way ShareCode documents it: bytes, then the checksum, in URL-safe Base64. */
    private static String code(String prefix, int... bytes) {
        byte[] framed = new byte[bytes.length + 1];
        int sum = 0x5A;
        for (int i = 0; i < bytes.length; i++) {
            framed[i] = (byte) bytes[i];
            sum = (sum * 31 + (bytes[i] & 0xFF)) & 0xFF;
        }
        framed[bytes.length] = (byte) sum;
        return prefix + Base64.getUrlEncoder().withoutPadding().encodeToString(framed);
    }

    @Test
    void encodesNonVanillaSettingsAsCodeAndZigzagHundredths() {
        // Vanilla has an empty body: only the checksum seed 0x5A, which is "Wg" in Base64.
        assertEquals("BWG2.Wg", ShareCode.encode(GenerationConfig.VANILLA));
        // continent_size is code 1; 1.25 is 125, zigzag 250, VarInt 0xFA 0x01.
        assertEquals(code("BWG2.", 0x01, 0xFA, 0x01),
                ShareCode.encode(GenerationConfig.VANILLA.with(WorldgenSetting.CONTINENT_SIZE, 1.25)));
    }

    @Test
    void roundTripsDesignedAndPlainConfigs() {
        GenerationConfig designed = BuiltInPreset.PANGAEA.config();
        assertEquals(Optional.of(designed), ShareCode.decode(ShareCode.encode(designed)));

        GenerationConfig plain = GenerationConfig.VANILLA
                .with(WorldgenSetting.TEMPERATURE, -0.85)
                .with(WorldgenSetting.RIVER_WIDTH, 2.2);
        assertEquals(Optional.of(plain), ShareCode.decode(ShareCode.encode(plain)));
        // Designer values are left out while no world shape is selected.
        assertEquals(Optional.of(plain),
                ShareCode.decode(ShareCode.encode(plain.with(WorldgenSetting.ISLANDS, 2.0))));
    }

    @Test
    void readsFixedWidthVersionOneCodes() {
        // temperature (7) at -0.5 = 0xFFCE, ocean_amount (0) at 1.5 = 0x0096; the prefix is case-insensitive.
        String v1 = code("bwg1.", 0x07, 0xFF, 0xCE, 0x00, 0x00, 0x96);
        assertEquals(Optional.of(GenerationConfig.VANILLA
                        .with(WorldgenSetting.TEMPERATURE, -0.5)
                        .with(WorldgenSetting.OCEAN_AMOUNT, 1.5)),
                ShareCode.decode("  " + v1 + "\n"));
    }

    @Test
    void skipsUnknownSettingCodes() {
        GenerationConfig expected = GenerationConfig.VANILLA.with(WorldgenSetting.TEMPERATURE, -0.5);
        // Code 40 is unused; -0.5 is -50, zigzag 99.
        assertEquals(Optional.of(expected), ShareCode.decode(code("BWG2.", 40, 0xC8, 0x01, 0x07, 0x63)));
        assertEquals(Optional.of(expected), ShareCode.decode(code("BWG1.", 200, 0x00, 0x64, 0x07, 0xFF, 0xCE)));
    }

    @Test
    void rejectsBadCodes() {
        String valid = ShareCode.encode(BuiltInPreset.ALPINE.config());
        byte[] framed = Base64.getUrlDecoder().decode(valid.substring(5));
        framed[framed.length - 1]++;
        String badChecksum = "BWG2." + Base64.getUrlEncoder().withoutPadding().encodeToString(framed);

        for (String bad : new String[] {badChecksum, "BWG2.", "BWG2.*?", "BWG3.Wg", "alpine",
                code("BWG2.", 0x07, 0x80), // VarInt cut short
                code("BWG1.", 0x07, 0xFF)}) { // not whole three-byte entries
            assertTrue(ShareCode.decode(bad).isEmpty(), bad);
        }
        assertTrue(ShareCode.decode(null).isEmpty());
    }
}
