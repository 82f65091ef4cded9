/*
 * Describes one makeup item as a tree of plain records that Gson fills from JSON: top-level
 * identity and mode strings, lists of mask, palette and mode entries, and two flags. Each class
 * builds its instance through a private no-argument constructor that sets every String to "", and
 * each List field starts as an empty immutable list. As a result, a key missing from the JSON
 * leaves a non-null default rather than null. Gson then writes the final fields by reflection over
 * those defaults. EMPTY is the all-default instance.
 */
package app.look.meta;

import com.pf.common.gson.Gsonlizable;

import java.util.Collections;
import java.util.List;

@Gsonlizable
public class MakeupConfig {

    /**
     * Shared all-default instance: every String is "", both flags are false and every list is
     * empty. Those lists come from Collections.emptyList(), so calling add on them throws
     * UnsupportedOperationException.
     */
    public static final MakeupConfig EMPTY = new MakeupConfig();

    /**
     * One colour entry of a palette; inner_text and the two attr_ fields are kept as raw strings,
     * so any numeric use needs parsing by the reader.
     */
    @Gsonlizable
    public static class PaletteColor {
        public final String attr_color_intensities;
        public final String attr_radius;
        public final String inner_text;

        /**
         * Private, so nothing here constructs it directly; Gson calls this constructor
         * reflectively, then writes the JSON values over these "" defaults.
         */
        private PaletteColor() {
            attr_color_intensities = "";
            attr_radius = "";
            inner_text = "";
        }
    }

    /**
     * Carries every attribute a mask layer may have, each as a raw String, plus the color list.
     * Keys absent from a layer's JSON leave their fields at "", so check for "" before parsing a
     * value.
     */
    @Gsonlizable
    public static class MaskLayer {
        public final String attr_src;
        public final String attr_imagesrc;
        public final String attr_shapesrc;
        public final String attr_eyebottom;
        public final String attr_eyeleft;
        public final String attr_eyeright;
        public final String attr_eyetop;
        public final String attr_eyeshadowside;
        public final String attr_blend_mode;
        public final String attr_intensity;
        public final String attr_side;
        public final String attr_position;
        public final String attr_defaultcolorguid;
        public final String attr_modelanchorlefteye;
        public final String attr_modelanchorleftface;
        public final String attr_modelanchorrighteye;
        public final String attr_modelanchorrightface;
        public final String attr_wigshadowstrength;
        public final String attr_basicbrowhead;
        public final String attr_basicbrowtail;
        public final String attr_basicbrowtop;
        public final String attr_basiceyehead;
        public final String attr_basiceyetail;
        public final String attr_basiceyetop;
        public final String attr_browhead;
        public final String attr_browtail;
        public final String attr_browtop;
        public final String attr_modelanchorleft;
        public final String attr_modelanchorright;
        public final String attr_eyewearwidth;
        public final String attr_modelanchorlefttop;
        public final String attr_modelanchorleftbottom;
        public final String attr_modelanchorrighttop;
        public final String attr_modelanchorrightbottom;
        public final String attr_defaultcolor;
        public final String attr_secondsrc;
        public final String attr_thumbnail;
        /**
         * A method-call initializer is not a compile-time constant, so a list Gson writes here is
         * what readers see; with no key it stays the immutable empty list.
         */
        public final List<String> color = Collections.emptyList();
        public final String attr_hair_warping_strength;
        public final String attr_obb_path;
        public final String attr_occluder_path;
        public final String attr_left_obb_path;
        public final String attr_right_obb_path;
        public final String attr_browpositionx;
        public final String attr_browpositiony;
        public final String attr_browthickness;
        public final String attr_browcurvature;
        public final String attr_browdefinition;
        public final String attr_shapesrc3d;
        public final String attr_browhead3d;
        public final String attr_browtop3d;
        public final String attr_browtail3d;
        public final String attr_basicbrowhead3d;
        public final String attr_basicbrowtop3d;
        public final String attr_basicbrowtail3d;
        public final String attr_basiceyehead3d;
        public final String attr_basiceyetop3d;
        public final String attr_basiceyetail3d;
        public final String attr_oversizedratio;
        public final String attr_upperhead3d;
        public final String attr_uppermiddle3d;
        public final String attr_uppertail3d;
        public final String attr_lowerhead3d;
        public final String attr_lowermiddle3d;
        public final String attr_lowertail3d;
        public final String attr_feathersrc3d;
        public final String attr_browgoldenratio;
        public final String attr_browmatchthickness;
        public final String attr_browheadlocation;
        public final String attr_browtaillocation;

        /**
         * Sets each String field to "", so an attribute missing from the JSON reads as "" rather
         * than null.
         */
        private MaskLayer() {
            attr_src = "";
            attr_imagesrc = "";
            attr_shapesrc = "";
            attr_eyebottom = "";
            attr_eyeleft = "";
            attr_eyeright = "";
            attr_eyetop = "";
            attr_eyeshadowside = "";
            attr_blend_mode = "";
            attr_intensity = "";
            attr_side = "";
            attr_position = "";
            attr_defaultcolorguid = "";
            attr_modelanchorlefteye = "";
            attr_modelanchorleftface = "";
            attr_modelanchorrighteye = "";
            attr_modelanchorrightface = "";
            attr_wigshadowstrength = "";
            attr_basicbrowhead = "";
            attr_basicbrowtail = "";
            attr_basicbrowtop = "";
            attr_basiceyehead = "";
            attr_basiceyetail = "";
            attr_basiceyetop = "";
            attr_browhead = "";
            attr_browtail = "";
            attr_browtop = "";
            attr_modelanchorleft = "";
            attr_modelanchorright = "";
            attr_eyewearwidth = "";
            attr_modelanchorlefttop = "";
            attr_modelanchorleftbottom = "";
            attr_modelanchorrighttop = "";
            attr_modelanchorrightbottom = "";
            attr_defaultcolor = "";
            attr_secondsrc = "";
            attr_thumbnail = "";
            attr_hair_warping_strength = "";
            attr_obb_path = "";
            attr_occluder_path = "";
            attr_left_obb_path = "";
            attr_right_obb_path = "";
            attr_browpositionx = "";
            attr_browpositiony = "";
            attr_browthickness = "";
            attr_browcurvature = "";
            attr_browdefinition = "";
            attr_shapesrc3d = "";
            attr_browhead3d = "";
            attr_browtop3d = "";
            attr_browtail3d = "";
            attr_basicbrowhead3d = "";
            attr_basicbrowtop3d = "";
            attr_basicbrowtail3d = "";
            attr_basiceyehead3d = "";
            attr_basiceyetop3d = "";
            attr_basiceyetail3d = "";
            attr_oversizedratio = "";
            attr_upperhead3d = "";
            attr_uppermiddle3d = "";
            attr_uppertail3d = "";
            attr_lowerhead3d = "";
            attr_lowermiddle3d = "";
            attr_lowertail3d = "";
            attr_feathersrc3d = "";
            attr_browgoldenratio = "";
            attr_browmatchthickness = "";
            attr_browheadlocation = "";
            attr_browtaillocation = "";
        }
    }

    /**
     * One lipstick_profile entry; attr_type stays "" when the key is absent.
     */
    @Gsonlizable
    public static class LipstickProfile {
        public final String attr_type;

        private LipstickProfile() {
            attr_type = "";
        }
    }

    @Gsonlizable
    public static class Palette {
        /**
         * Gson fills palette_guid with PaletteColor objects in JSON order; without the key it
         * stays the immutable empty list.
         */
        public final List<PaletteColor> palette_guid = Collections.emptyList();

        private Palette() {}
    }

    /**
     * ColoredMask, TattooMask and PatternMask have the same shape, a mask list of MaskLayer.
     * Because they are separate types, each top-level list keeps its own Java element type.
     */
    @Gsonlizable
    public static class ColoredMask {
        public final List<MaskLayer> mask = Collections.emptyList();

        private ColoredMask() {}
    }

    @Gsonlizable
    public static class TattooMask {
        public final List<MaskLayer> mask = Collections.emptyList();

        private TattooMask() {}
    }

    @Gsonlizable
    public static class PatternMask {
        public final List<MaskLayer> mask = Collections.emptyList();

        private PatternMask() {}
    }

    /**
     * EyebrowMode and EyebrowMode3d have identical shapes, a single attr_type defaulting to "".
     * They are read into the eyebrow_mode and eyebrow_mode_3d lists respectively.
     */
    @Gsonlizable
    public static class EyebrowMode {
        public final String attr_type;

        private EyebrowMode() {
            attr_type = "";
        }
    }

    @Gsonlizable
    public static class EyebrowMode3d {
        public final String attr_type;

        private EyebrowMode3d() {
            attr_type = "";
        }
    }

    /**
     * Identity and display strings of the item, read from their JSON keys; like every String here
     * they start as "".
     */
    public final String attr_guid;
    public final String attr_thumbnail;
    public final String attr_sku_guid;
    public final String attr_supported_mode;
    public final String attr_texture_supported_mode;
    /**
     * Localized names as LookLocalizedNames entries, in JSON order; an immutable empty list when
     * the key is missing.
     */
    public final List<LookLocalizedNames> name = Collections.emptyList();
    /**
     * The mask lists hold wrapper objects, each with its own mask list, so reaching a layer takes
     * two levels, e.g. pattern_mask.get(0).mask.get(0). Both lists can be empty, so check their
     * sizes first.
     */
    public final List<PatternMask> pattern_mask = Collections.emptyList();
    public final List<TattooMask> tattoo_mask = Collections.emptyList();
    public final List<ColoredMask> colored_mask = Collections.emptyList();
    public final List<EyebrowMode> eyebrow_mode = Collections.emptyList();
    public final List<EyebrowMode3d> eyebrow_mode_3d = Collections.emptyList();
    public final List<LipstickProfile> lipstick_profile = Collections.emptyList();
    public final String attr_wig_model_mode;
    public final String attr_wig_coloring_mode;
    public final String attr_hidden_in_room;
    public final String attr_face_art_layer2;
    /**
     * Three levels from config to a colour: palettes, then palette_guid, then each PaletteColor's
     * fields.
     */
    public final List<Palette> palettes = Collections.emptyList();
    /**
     * The enlarge values are strings like the attr_ fields, defaulting to ""; parse them only
     * after checking for that default.
     */
    public final String width_enlarge;
    public final String upper_enlarge;
    public final String lower_enlarge;
    /**
     * Primitive flags stay false when their key is missing, because Gson writes only the fields
     * whose keys appear in the JSON.
     */
    public final boolean is_premium;
    public final boolean is_nft;

    // Strings and flags are assigned here rather than as constant initializers,
    // so values written by Gson are not replaced by inlined constants.
    private MakeupConfig() {
        attr_guid = "";
        attr_thumbnail = "";
        attr_sku_guid = "";
        attr_supported_mode = "";
        attr_texture_supported_mode = "";
        attr_wig_model_mode = "";
        attr_wig_coloring_mode = "";
        attr_hidden_in_room = "";
        attr_face_art_layer2 = "";
        width_enlarge = "";
        upper_enlarge = "";
        lower_enlarge = "";
        is_premium = false;
        is_nft = false;
    }
}
