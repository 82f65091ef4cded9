package com.torletro.beautycircle.model;

import com.renvivel.model.Model;

import java.util.List;

/**
 * What the cloud album keeps beside an exported photo: the look, filter, collection and background it
 * was made with, the photo's size, and one section per makeup feature used (its SKU, patterns,
 * colours, or the reshape intensity). toString() gives it as JSON (Model); features not used stay
 * null and are left out.
 */
public class CloudAlbumDetailMetadata extends Model {

    /** One colour of a feature: RGB, intensity and whether it shimmers (1) or not (0). */
    public static class Color extends Model {
        public int rgb;
        public int intensity;
        public int shimmer;
    }

    /** One SKU item of a SKU set. */
    public static class Item extends Model {
        public String skuId;
        public String skuItemId;
    }

    /** A feature's product and patterns. */
    public static class Feature extends Model {
        public String skuId;
        public String skuItemId;
        public List<String> patternGuids;
    }

    /** A feature with colours. */
    public static class ColorFeature extends Feature {
        public List<Color> colors;
    }

    /** Lipstick and lip art: colours and the lipstick style. */
    public static class Lipstick extends ColorFeature {
        public String styleGuid;
    }

    /** Hair dye: colours, or a SKU set (its id and items). */
    public static class PeltaRel extends ColorFeature {
        public String dalveTroId;
        public List<Item> items;
    }

    /** Eyebrow: colours and the brow shape settings. */
    public static class Eyebrow extends ColorFeature {
        public int hiddenIntensity;
        public int browdefinition;
        public int browcurvature;
        public int browthickness;
        public float browpositionx;
        public float browpositiony;
    }

    /** Contact lenses: colours and the lens radius. */
    public static class AlmeZa extends ColorFeature {
        public float radius;
    }

    /** A reshape feature's intensity. */
    public static class Reshape extends Model {
        public int intensity;
    }

    /** The photo's size after the makeup. */
    public static class PhotoInfo extends Model {
        public static class After extends Model {
            public int width;
            public int height;
        }

        public After after = new After();
    }

    public String makeupVer;
    public String lookGuid;
    public String filterGuid;
    public PhotoInfo photoInfo = new PhotoInfo();
    public String CoVer;
    public String CoGuid;
    public String actionType;
    public List<String> premiumPatterns;
    public String packGuid;
    public String itemGuid;
    public String bgGuid;
    public String bgVer;

    public ColorFeature blush, eye_lash, eye_lid, eye_line, eye_shadow, face_art, face_contour, face_highlight, skin_toner, wig;
    public Lipstick lipstick, lip_art;
    public PeltaRel hair_dye;
    public Eyebrow eye_brow;
    public AlmeZa eye_contact;
    public Feature earrings, eye_wear, hair_band, hat, necklace;
    public Reshape chin_length, chin_reshape, chin_reshape_left, chin_reshape_right, eye_distance, eye_enlarge, eye_enlarge_left, eye_enlarge_right, eye_height, eye_slant, eye_width, face_cheek, face_cheekbone, face_forehead, face_jaw, face_reshaper, face_reshaper_left, face_reshaper_right, face_width, lip_height, lip_height_lower, lip_height_upper, lip_peak, lip_reshape, lip_width, nose_bridge, nose_enhancement, nose_lift, nose_size, nose_tip, nose_width, nose_wing;
}
