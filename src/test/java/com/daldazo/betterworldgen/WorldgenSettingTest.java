/*
 * Checks how a WorldgenSetting turns text typed into a settings box into a value and back.
 * Coastline takes whole percents, temperature takes a signed bias, world size snaps to its step,
 * and rejected text gives NaN. Every setting's min, vanilla and max must survive formatEditable
 * followed by parseEditable, and the display form adds units where the editable form has none.
 */
package com.daldazo.betterworldgen;

import static com.daldazo.betterworldgen.WorldgenSetting.COASTLINE;
import static com.daldazo.betterworldgen.WorldgenSetting.CONTINENT_COUNT;
import static com.daldazo.betterworldgen.WorldgenSetting.TEMPERATURE;
import static com.daldazo.betterworldgen.WorldgenSetting.WORLD_SHAPE;
import static com.daldazo.betterworldgen.WorldgenSetting.WORLD_SIZE;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class WorldgenSettingTest {
    @Test
    void parseEditableReadsPercentBiasAndStepValues() {
        // Percent text is divided by 100, so "50" gives 0.5 and "200" gives 2.0.
        assertEquals(0.5, COASTLINE.parseEditable("50"));
        // Percent sign dropped, comma read as a point, then rounded to hundredths: 0.125 -> 0.13.
        assertEquals(0.13, COASTLINE.parseEditable(" 12,5% "));
        assertEquals(2.0, COASTLINE.parseEditable("200"));
        assertEquals(0.5, TEMPERATURE.parseEditable("+0.50"));
        assertEquals(-2.0, TEMPERATURE.parseEditable("-2"));
        // Steps of 512 snap: 8000 / 512 = 15.625 -> 16 * 512.
        assertEquals(8192.0, WORLD_SIZE.parseEditable("8000"));
    }

    @Test
    void parseEditableRejectsEmptyInvalidAndOutOfRange() {
        // Rejected text gives NaN: blank text, a word, or a value out of range, such as 250% for
        // coastline, -2.5 for temperature and 100 for world size.
        assertEquals(Double.NaN, COASTLINE.parseEditable("  "));
        assertEquals(Double.NaN, COASTLINE.parseEditable("lots"));
        assertEquals(Double.NaN, COASTLINE.parseEditable("250"));
        assertEquals(Double.NaN, TEMPERATURE.parseEditable("-2.5"));
        assertEquals(Double.NaN, WORLD_SIZE.parseEditable("100"));
    }

    @Test
    void editableTextIsPlainAndReadsBack() {
        assertEquals("50", COASTLINE.formatEditable(0.5));
        // Shown in whole percents, so 1.234 becomes 123.4 and is written as 123.
        assertEquals("123", COASTLINE.formatEditable(1.234));
        assertEquals("+0.50", TEMPERATURE.formatEditable(0.5));
        assertEquals("-0.85", TEMPERATURE.formatEditable(-0.85));
        assertEquals("8192", WORLD_SIZE.formatEditable(8192));
        assertEquals("2", WORLD_SHAPE.formatEditable(2));
        // This round trip for each setting at its min, vanilla and max proves that the text form
        // loses nothing at those points.
        for (WorldgenSetting setting : WorldgenSetting.all()) {
            for (double value : new double[] {setting.min(), setting.vanilla(), setting.max()}) {
                assertEquals(value, setting.parseEditable(setting.formatEditable(value)), setting.id());
            }
        }
    }

    @Test
    void displayTextCarriesUnits() {
        assertEquals("50%", COASTLINE.formatDisplay(0.5));
        assertEquals("+0.50", TEMPERATURE.formatDisplay(0.5));
        // Only the display form adds units: world size gets " blocks", while counts and the shape
        // stay bare numbers.
        assertEquals("8192 blocks", WORLD_SIZE.formatDisplay(8192));
        assertEquals("3", CONTINENT_COUNT.formatDisplay(3));
        assertEquals("2", WORLD_SHAPE.formatDisplay(2));
    }
}
