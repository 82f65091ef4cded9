/*
 * Turns the makeup configurations held in a map of builders, keyed by beauty mode, into one
 * UILookParameters, lets the live engine adjust it for a given distance, and writes the adjusted
 * intensities back into the same builders. applyLook runs three steps in order.
 * collectLookParameters reads the first configuration of each mode that is present.
 * getLookParameters calls the engine and picks either its output or the input. applyLookParameters
 * then changes the builders' color data in place. The two walks read and write the same fields
 * mode by mode, so a mode added to one needs the matching read or write in the other.
 */
package com.pf.makeupcam.camera;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.core.BaseVenusLive;
import com.torletro.youcammakeup.jniproxy.UIIntVector;
import com.torletro.youcammakeup.jniproxy.UILookParameters;
import com.pf.common.utility.Log;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.YMKPrimitiveData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stateless apart from the log tag; every method works only on the arguments it is given.
 */
public final class LiveLookApplyHelper {
    private static final String TAG = "LiveLookApplyHelper";

    /**
     * distance is passed unchanged to the engine call. Collecting runs before the engine and
     * applying after it, so the builders end up holding either the engine's values or the values
     * they already had.
     */
    public static void applyLook(BaseVenusLive venus, Map<BeautyMode, ApplyEffectCtrl.ConfigurationBuilder> builders, int distance) {

        applyLookParameters(builders, getLookParameters(venus, collectLookParameters(builders), distance));
    }

    /**
     * Picks the selected color of each item, highlight first and then contour, so the list holds 0
     * to 2 entries. An item is skipped when it is null or when its index is negative or past the
     * end of its color list; for example, index 2 with three colors is taken but index 3 is not.
     * Both collectLookParameters and applyLookParameters call this, so their positions line up.
     */
    public static List<YMKPrimitiveData.ColorData> getLookPrimitives(final HighlightContour hc) {
        HighlightContour.ItemConfig highlight = hc.getHighlight();
        HighlightContour.ItemConfig contour = hc.getContour();
        List<YMKPrimitiveData.ColorData> colors = new ArrayList<>(2);
        if (highlight != null && highlight.getIndex() >= 0 && highlight.getColors().size() > highlight.getIndex()) {
            colors.add(highlight.getColors().get(highlight.getIndex()));
        }
        if (contour != null && contour.getIndex() >= 0 && contour.getColors().size() > contour.getIndex()) {
            colors.add(contour.getColors().get(contour.getIndex()));
        }
        return colors;
    }

    /**
     * Returns a freshly built output object on a zero return code, and otherwise the very same
     * input object. The input is dumped to the log before the engine call.
     */
    static public UILookParameters getLookParameters(BaseVenusLive venus, UILookParameters input, int distance) {
        Log.debug(TAG, "GetLookParameters input params: ");
        input.dump();
        final UILookParameters out = new UILookParameters();
        int ret = venus.getLiveLookParameters(input, distance, out);
        // The adjustment runs only on a zero return code. Otherwise the input is returned, so the
        // builders keep their own values.
        fillDefaultParameters(ret, input, out);
        return ret == 0 ? out : input;
    }

    /**
     * On a zero code, this copies each of five before/after values from the input back into the
     * output wherever the input holds exactly -1.0f, so the engine's value for that field is
     * discarded. For example, an input lipstick-after of -1.0f with an engine value of 0.4 gives
     * -1.0f in the output. Other fields, and any nonzero code, leave the output untouched.
     */
    public static void fillDefaultParameters(int ret, UILookParameters input, UILookParameters out) {
        if (ret == 0) {
            Log.debug(TAG, "GetLookParameters output params: ");
            out.dump();

            if (input.getValueAfterEyeshadow() == -1.0f) {
                out.setValueAfterEyeshadow(input.getValueAfterEyeshadow());
            }
            if (input.getValueAfterLipstick() == -1.0f) {
                out.setValueAfterLipstick(input.getValueAfterLipstick());
            }
            if (input.getValueBeforeBlush() == -1.0f) {
                out.setValueBeforeBlush(input.getValueBeforeBlush());
            }
            if (input.getValueBeforeSkinToner() == -1.0f) {
                out.setValueBeforeSkinToner(input.getValueBeforeSkinToner());
            }
            if (input.getValueAfterSkinToner() == -1.0f) {
                out.setValueAfterSkinToner(input.getValueAfterSkinToner());
            }
        }
    }

    /**
     * Fills one parameter object from the first configuration of each mode found in the map;
     * absent modes leave their fields at the defaults of a new UILookParameters. A null map yields
     * that empty default object.
     */
    static public UILookParameters collectLookParameters(Map<BeautyMode, ApplyEffectCtrl.ConfigurationBuilder> builders) {
        UILookParameters params = new UILookParameters();
        if (builders == null) {
            return params;
        }
        {
            // eyebrow
            ApplyEffectCtrl.ConfigurationBuilder b_eyebrow = builders.get(BeautyMode.EYE_BROW);

            // Only the first color's intensity is sent, and eyebrow is skipped when its color list
            // is empty.
            if ((b_eyebrow != null) && (!b_eyebrow.getConfiguration(0).colors.isEmpty())) {
                params.setEyebrowIntensity(b_eyebrow.getConfiguration(0).colors.get(0).getIntensity());

            }
        }
        {
            ApplyEffectCtrl.ConfigurationBuilder b_lens = builders.get(BeautyMode.EYE_CONTACT);
            if (b_lens != null) {
                final List<YMKPrimitiveData.ColorData> colors = b_lens.getConfiguration(0).colors;
                // With no colors, the mode's default intensity from LiveSettings is sent,
                // truncated to int, so the engine still gets a value whenever a lens builder is
                // present.
                params.setAlmeZaIntensity((colors != null && !colors.isEmpty()) ? colors.get(0).getIntensity() : (int) LiveSettings.defaultIntensity(BeautyMode.EYE_CONTACT));
            }
        }

        {

            ApplyEffectCtrl.ConfigurationBuilder b_eyeshadow = builders.get(BeautyMode.EYE_SHADOW);
            if (b_eyeshadow != null && b_eyeshadow.getConfiguration(0).colors != null) {
                final List<YMKPrimitiveData.ColorData> colorData = b_eyeshadow.getConfiguration(0).colors;
                UIIntVector uIEyeshadowColors = new UIIntVector();
                UIIntVector uIEyeshadowAlphas = new UIIntVector();

                // Intensities and alphas are pushed in list order, one pair per non-null color, so
                // both vectors share positions.
                for (int i = 0; i < colorData.size(); i++) {
                    YMKPrimitiveData.ColorData color = colorData.get(i);

                    if (color != null) {
                        uIEyeshadowColors.add(color.getIntensity());
                        uIEyeshadowAlphas.add(color.getAlpha());
                    }
                }

                // The count is the list size, so three shades give 3; applyLookParameters uses the
                // returned count to index back into this same list.
                params.setEyeshadowCount(colorData.size());
                params.setEyeshadowIntensities(uIEyeshadowColors);
                params.setEyeshadowAlphas(uIEyeshadowAlphas);
            }
        }
        {

            ApplyEffectCtrl.ConfigurationBuilder b_eyeLines = builders.get(BeautyMode.EYE_LINES);
            if (b_eyeLines != null) {
                // Eyeliner, eyelash, lipstick, skin toner and blush each carry only their first
                // color's intensity, in both directions.
                params.setEyelinerIntensity(b_eyeLines.getConfiguration(0).colors.get(0).getIntensity());

            }
        }
        {

            ApplyEffectCtrl.ConfigurationBuilder b_eyeLashes = builders.get(BeautyMode.EYE_LASHES);
            if (b_eyeLashes != null) {
                params.setEyelashIntensity(b_eyeLashes.getConfiguration(0).colors.get(0).getIntensity());

            }
        }

        {
            // Lipstick
            ApplyEffectCtrl.ConfigurationBuilder b_Lipstick = builders.get(BeautyMode.LIP_STICK);
            if (b_Lipstick != null) {
                params.setLipstickIntensity(b_Lipstick.getConfiguration(0).colors.get(0).getIntensity());
            }
        }
        //hair
        {
            ApplyEffectCtrl.ConfigurationBuilder b_Hair_Dye = builders.get(BeautyMode.HAIR_DYE);
            if (b_Hair_Dye != null) {
                Object tag = b_Hair_Dye.getConfiguration(0).payload;
                // A PeltaRel payload takes priority. Its first color's strength is used instead of
                // the configuration's own color intensity.
                if (tag instanceof PeltaRel) {
                    PeltaRel peltaRel = (PeltaRel) tag;
                    if (!peltaRel.getColors().isEmpty()) {
                        params.setPeltaRelIntensity(peltaRel.getColors().get(0).getStrength());
                    }
                } else if (!b_Hair_Dye.getConfiguration(0).colors.isEmpty()) {
                    params.setPeltaRelIntensity(b_Hair_Dye.getConfiguration(0).colors.get(0).getIntensity());
                }
            }
        }
        {
            ApplyEffectCtrl.ConfigurationBuilder b_skinToner = builders.get(BeautyMode.SKIN_TONER);
            if (b_skinToner != null) {
                params.setSkinTonerIntensity(b_skinToner.getConfiguration(0).colors.get(0).getIntensity());
            }
        }

        //blush
        {
            ApplyEffectCtrl.ConfigurationBuilder b_Bulsh = builders.get(BeautyMode.BLUSH);
            if (b_Bulsh != null) {
                params.setBlushIntensity(b_Bulsh.getConfiguration(0).colors.get(0).getIntensity());
            }

        }


        {
            ApplyEffectCtrl.ConfigurationBuilder b_ContourHighlight = builders.get(BeautyMode.FACE_CONTOUR);

            // Contour intensities go in getLookPrimitives order, highlight before contour, so the
            // write-back can match them by position.
            if (b_ContourHighlight != null && b_ContourHighlight.getConfiguration(0).payload instanceof HighlightContour) {
                HighlightContour hc = (HighlightContour) b_ContourHighlight.getConfiguration(0).payload;
                if (hc.getContour() != null || hc.getHighlight() != null) {
                    List<YMKPrimitiveData.ColorData> colorData = getLookPrimitives(hc);
                    UIIntVector uiIntVectorColor = new UIIntVector();
                    for (int i = 0; i < colorData.size(); i++) {
                        YMKPrimitiveData.ColorData color = colorData.get(i);
                        if (color != null) {
                            uiIntVectorColor.add(color.getIntensity());
                        }
                    }
                    params.setFaceContourCount(colorData.size());
                    params.setFaceContourIntensities(uiIntVectorColor);
                }
            }
        }
        return params;
    }


    /**
     * Writes engine values back by position into the builders' color objects, mirroring
     * collectLookParameters mode for mode. Nothing is returned; the map's configurations are
     * changed in place.
     */
    public static void applyLookParameters(Map<BeautyMode, ApplyEffectCtrl.ConfigurationBuilder> builders, UILookParameters params) {
        {
            // Eyebrow
            ApplyEffectCtrl.ConfigurationBuilder b_eyebrow = builders.get(BeautyMode.EYE_BROW);
            if ((b_eyebrow != null) && (!b_eyebrow.getConfiguration(0).colors.isEmpty())) {
                b_eyebrow.getConfiguration(0).colors.get(0).setIntensity(params.getEyebrowIntensity());
            }
        }

        {
            ApplyEffectCtrl.ConfigurationBuilder b_lens = builders.get(BeautyMode.EYE_CONTACT);
            if (b_lens != null) {
                final List<YMKPrimitiveData.ColorData> colors = b_lens.getConfiguration(0).colors;
                if (colors != null && !colors.isEmpty()) {
                    colors.get(0).setIntensity(params.getAlmeZaIntensity());
                }
            }
        }

        {

            ApplyEffectCtrl.ConfigurationBuilder b_eyeshadow = builders.get(BeautyMode.EYE_SHADOW);
            if (b_eyeshadow != null && b_eyeshadow.getConfiguration(0).colors != null) {
                final int count = params.getEyeshadowCount();
                final List<YMKPrimitiveData.ColorData> colorData = b_eyeshadow.getConfiguration(0).colors;
                // When the color list is shorter than the returned count, the whole eyeshadow
                // write is skipped and every shade keeps its prior values; for example, a count of
                // 3 with two colors writes nothing.
                if (colorData.size() >= count) {
                    UIIntVector uIEyeshadowColors = new UIIntVector();
                    UIIntVector uIEyeshadowAlphas = new UIIntVector();

                    // These getters fill the supplied vectors, which are then read by index in the
                    // loop below.
                    params.getEyeshadowIntensities(uIEyeshadowColors);
                    params.getEyeshadowAlphas(uIEyeshadowAlphas);

                    for (int i = 0; i < count; i++) {
                        YMKPrimitiveData.ColorData color = colorData.get(i);

                        if (color != null) {
                            color.setIntensity(uIEyeshadowColors.get(i));
                            color.setAlpha(uIEyeshadowAlphas.get(i));
                        }
                    }

                    // An ItemSettings payload also gets the i-th intensity on each setting's
                    // selected color, so it follows the shades written above.
                    Object payload = b_eyeshadow.getConfiguration(0).payload;
                    if (payload instanceof ItemSettings) {
                        List<ItemSettings.ItemSetting> itemSettings = ((ItemSettings) payload).getSettings();

                        for (int i = 0; i < itemSettings.size(); i++) {
                            ItemSettings.ItemSetting setting = itemSettings.get(i);
                            YMKPrimitiveData.ColorData colorPrim = setting.getColors().get(setting.getIndex());
                            int c = uIEyeshadowColors.get(i);

                            colorPrim.setIntensity(c);
                        }
                    }
                }
            }
        }

        {
            ApplyEffectCtrl.ConfigurationBuilder b_eyeLines = builders.get(BeautyMode.EYE_LINES);
            if (b_eyeLines != null) {
                b_eyeLines.getConfiguration(0).colors.get(0).setIntensity(params.getEyelinerIntensity());
            }
        }

        {
            ApplyEffectCtrl.ConfigurationBuilder b_eyeLashes = builders.get(BeautyMode.EYE_LASHES);
            if (b_eyeLashes != null) {
                b_eyeLashes.getConfiguration(0).colors.get(0).setIntensity(params.getEyelashIntensity());
            }
        }

        {
            // Lipstick
            ApplyEffectCtrl.ConfigurationBuilder b_Lipstick = builders.get(BeautyMode.LIP_STICK);
            if (b_Lipstick != null) {
                b_Lipstick.getConfiguration(0).colors.get(0).setIntensity(params.getLipstickIntensity());
            }
        }

        {
            ApplyEffectCtrl.ConfigurationBuilder b_Hair_Dye = builders.get(BeautyMode.HAIR_DYE);
            if (b_Hair_Dye != null) {
                Object tag = b_Hair_Dye.getConfiguration(0).payload;
                if (tag instanceof PeltaRel) {
                    PeltaRel peltaRel = (PeltaRel) tag;
                    if (!peltaRel.getColors().isEmpty()) {
                        // The strength field is assigned directly, matching the strength read
                        // during collection.
                        peltaRel.getColors().get(0).strength = params.getPeltaRelIntensity();
                    }
                } else if (!b_Hair_Dye.getConfiguration(0).colors.isEmpty()) {
                    b_Hair_Dye.getConfiguration(0).colors.get(0).setIntensity(params.getPeltaRelIntensity());
                }
            }
        }

        {
            ApplyEffectCtrl.ConfigurationBuilder b_skinToner = builders.get(BeautyMode.SKIN_TONER);
            if (b_skinToner != null) {
                b_skinToner.getConfiguration(0).colors.get(0).setIntensity(params.getSkinTonerIntensity());
            }
        }

        {
            ApplyEffectCtrl.ConfigurationBuilder b_Bulsh = builders.get(BeautyMode.BLUSH);
            if (b_Bulsh != null) {
                b_Bulsh.getConfiguration(0).colors.get(0).setIntensity(params.getBlushIntensity());
            }
        }

        {

            ApplyEffectCtrl.ConfigurationBuilder b_ContourHighlight = builders.get(BeautyMode.FACE_CONTOUR);

            if (b_ContourHighlight != null && b_ContourHighlight.getConfiguration(0).payload instanceof HighlightContour) {
                HighlightContour hc = (HighlightContour) b_ContourHighlight.getConfiguration(0).payload;
                if (hc.getContour() != null || hc.getHighlight() != null) {
                    final int count = params.getFaceContourCount();
                    List<YMKPrimitiveData.ColorData> colorData = getLookPrimitives(hc);
                    // The same length guard as eyeshadow applies: a count above the 0 to 2
                    // available primitives skips the write.
                    if (colorData.size() >= count) {
                        UIIntVector uiIntVectorColor = new UIIntVector();
                        params.getFaceContourIntensities(uiIntVectorColor);
                        for (int i = 0; i < count; i++) {
                            YMKPrimitiveData.ColorData color = colorData.get(i);
                            if (color != null) {
                                // Setting intensity here changes the color objects that
                                // getLookPrimitives fetched from the HighlightContour items.
                                color.setIntensity(uiIntVectorColor.get(i));
                            }
                        }
                    }
                }
            }
        }
    }
}
