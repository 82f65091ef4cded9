package com.pf.ymk.model;

import static org.junit.Assert.assertEquals;

import com.pf.ymk.template.TemplateConsts;

import org.junit.Test;

/**
 * The type strings modes travel under: a panel puts its mode's SKU type in the camera intent
 * ("SkuType") and the camera reads it back with valueOfDeepLinkType; templates name modes by tag.
 * Both must bring back the same mode, and the lipstick/lip art pair must stay apart.
 */
public class BeautyModeTest {

    @Test
    public void skuTypeInIntentAndTemplateTagBringBackTheSameMode() {
        for (BeautyMode mode : BeautyMode.getSkuFeatures()) {
            if (mode == BeautyMode.FACE_ART_LAYER_2) {
                continue; // shares FACE_ART's SKU type; the camera opens the first layer
            }
            assertEquals(mode, BeautyMode.valueOfDeepLinkType(mode.getFeatureType().toString()));
            assertEquals(mode, BeautyMode.valueOfSkuType(mode.getFeatureType().toString()));
            assertEquals(mode, TemplateConsts.modeFromTagName(mode.getDeepLinkType()));
        }
        assertEquals(BeautyMode.LIP_ART, BeautyMode.valueOfDeepLinkType("lip_art"));
        assertEquals(MakeupMode.MOUTH, MakeupMode.fromType("lipstick"));
        assertEquals(ItemSubType.MASCARA, ItemSubType.fromName(BeautyMode.EYE_LASHES, "Mascara_black_01"));
        assertEquals(ItemSubType.NONE, ItemSubType.fromName(BeautyMode.BLUSH, "mascara"));
        assertEquals(BeautyMode.UNDEFINED, BeautyMode.valueOfDeepLinkType(null));
    }
}
