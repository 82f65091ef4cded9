/*
 * Builds YMKPrimitiveData.ColorData from three stored strings (colour hex, intensity text and
 * extra JSON) and checks each getter. It then checks TemplateConsts.PrimitiveDefaults.fillValues
 * and the round trip of the extra through JSON text. The second test gives unreadable text for all
 * three strings and checks that each getter falls back to its unset or default value.
 */
package com.pf.ymk.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pf.ymk.template.TemplateConsts;
import com.torletro.youcammakeup.jniproxy.UIPeltaRelMode;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A colour as the palettes store it (colour text, intensity text, extra JSON) is read the way the
 * panels and template exporters rely on, an unset intensity is filled with the mode's default,
 * and the extras survive being written back.
 */
@RunWith(RobolectricTestRunner.class)
public class YMKPrimitiveDataTest {

    @Test
    public void storedColourIsReadFilledAndWrittenBack() {
        // The empty intensity text is read as unset (-1), and the extra JSON carries its values as
        // strings.
        YMKPrimitiveData.ColorData color = new YMKPrimitiveData.ColorData("c1", "ff8800", "",
                "{\"is_shimmer\":\"true\",\"shimmer_intensity\":\"40\",\"engine_color\":\"10, 20\",\"hair_dye_mode\":\"salon\"}");

        // "ff8800" gains a full alpha byte, giving 0xFFFF8800, while getColorHex returns only the
        // upper-cased RGB part.
        assertEquals(0xFFFF8800, color.getColor());
        assertEquals("FF8800", color.getColorHex());
        assertEquals(-1, color.getIntensity());
        assertTrue(color.isShimmer());
        assertEquals(40, color.getShimmer());
        assertEquals(UIPeltaRelMode.HAIR_DYE_SALON_MODE, color.getPeltaRelMode());
        // The two engine colours fill the first two slots, and the other six of the eight stay -1.
        assertArrayEquals(new int[]{10, 20, -1, -1, -1, -1, -1, -1}, color.getEngineColors());

        // The default here is 50.
        List<YMKPrimitiveData.ColorData> colors = TemplateConsts.PrimitiveDefaults.fillValues(
                Arrays.asList(color, new YMKPrimitiveData.ColorData(0xFF000000, 70)), Collections.singletonList(-1), 50);
        // The first colour was unset at -1 and now reads 50.
        assertEquals(50, colors.get(0).getIntensity());
        // The second was built at 70, yet it also reads 50 after fillValues.
        assertEquals(50, colors.get(1).getIntensity());

        // The extra is written to text, parsed again, and keeps its flags and its exact text form.
        YMKPrimitiveData.ColorData.Extra back = YMKPrimitiveData.ColorData.Extra.parse(color.getExtra().toString());
        assertTrue(back.toJson().optBoolean("is_shimmer"));
        assertEquals("salon", back.toJson().optString("hair_dye_mode"));
        assertEquals(color.getExtra().toString(), back.toString());
    }

    @Test
    public void malformedStoredValuesFallBackToUnset() {
        // "zz" is not hex, "abc" is not a number, and "{not json" is not JSON, so every getter
        // below meets a failed parse.
        YMKPrimitiveData.ColorData color = new YMKPrimitiveData.ColorData("c2", "zz", "abc", "{not json");

        assertEquals(YMKPrimitiveData.DEFAULT_COLOR, color.getColor());
        assertEquals(-1, color.getIntensity());
        assertFalse(color.isShimmer());
        assertEquals(-1, color.getShimmerIntensity());
        // An unreadable extra gives the generic hair dye mode, against the salon mode read in the
        // first test.
        assertEquals(UIPeltaRelMode.HAIR_DYE_GENERIC_MODE, color.getPeltaRelMode());
    }
}
