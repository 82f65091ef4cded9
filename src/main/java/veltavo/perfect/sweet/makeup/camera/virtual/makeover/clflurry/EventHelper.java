/*
 * Holds static state for events to read: the current camera type and the applied look's id, name,
 * category, source, source id and collection guid. It also picks which tryout event class to
 * build. Setters write the public static fields, and resetToOriginal writes every look field
 * except the collection guid to the default original look.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import app.beauty.settings.LiveBaseFragment;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.VideoConsultationUtility;

import com.pf.ymk.model.YMKFeatures;

public final class EventHelper {
    public enum CamType {
        MAKEUP("makeup"),
        SKINCARE("skincare"),
        HAIRCAM("haircam"),
        AI_TRANSFER_UPLOAD("ai_transfer_upload"),
        AI_TRANSFER_TAKE_PHOTO("ai_transfer_take_photo"),
        PHOTO_MAKEUP("photo_makeup"),
        SHADE_FINDER_CAM("shadefinder_cam");

        /**
         * Returns the lowercase string given to each constant, e.g. SHADE_FINDER_CAM gives
         * "shadefinder_cam". A null argument throws NullPointerException.
         */
        public static String getName(CamType camType) {
            return camType.name;
        }

        private final String name;

        CamType(String name) {
            this.name = name;
        }
    }

    public enum LookSource {
        MAKEUP_CAM,
        EDIT
    }

    /**
     * The fields are public, so direct writes skip the setters' handling, e.g. assigning lookName
     * directly keeps "default_original_looks" instead of turning it into "original".
     */
    public static CamType camType = CamType.MAKEUP;
    public static String lookId = "", lookName = "", lookCategory = "";
    public static LookSource lookSource = LookSource.EDIT;
    /**
     * Null by default; resetToOriginal sets it back to null.
     */
    public static @Nullable String sourceId;
    /** The premium collection of the applied look ("" for none). */
    public static String collectionGuid = "";

    // Inside a 1-to-1 consultation the meeting-specific event is used instead
    public static YMKTryoutEvent createTryoutEvent(YMKFeatures.EventFeature eventFeature, YMKTryoutEvent.Page page,
                                                   LiveBaseFragment.PanelButtonDelegate delegate, YMK1To1TryoutEvent.Operation operation){
        // In a meeting, the page argument is ignored. Otherwise the delegate and operation are
        // ignored.
        if (VideoConsultationUtility.isInMeeting()){
            return new YMK1To1TryoutEvent(eventFeature, delegate, operation);
        } else {
            return new YMKTryoutEvent(eventFeature,page);
        }
    }

    public static void resetToOriginal(boolean isEditor) {
        // The marker name passes through setLookName and is stored as "original". The id keeps the
        // raw marker, so isDefaultLook returns true afterward. collectionGuid is left as it was.
        setLookName("default_original_looks");
        setLookCategory("Original");
        setLookSource(isEditor ? LookSource.EDIT : LookSource.MAKEUP_CAM);
        setLookId("default_original_looks");
        setSourceId(null);
    }

    public static void setLookName(String name) {
        // Null, empty and the marker all become "original", e.g. setLookName("") stores
        // "original".
        if (TextUtils.isEmpty(name) || "default_original_looks".equals(name)) {
            name = "original";
        }
        lookName = name;
    }

    public static String getCamTypeName() {
        return CamType.getName(camType);
    }

    public static CamType getCamType(){
        return camType;
    }

    public static String getLookId() {
        return lookId;
    }

    public static String getLookName() {
        return lookName;
    }

    public static String getLookCategory() {
        return lookCategory;
    }

    public static LookSource getLookSource() {
        return lookSource;
    }

    @Nullable
    public static String getSourceId() {
        return sourceId;
    }

    public static boolean isDefaultLook() {
        // A null or empty id also counts as the default look.
        return TextUtils.isEmpty(lookId) || "default_original_looks".equals(lookId);
    }

    public static void setCamType(CamType type) {
        camType = type;
    }

    public static void setLookId(String id) {
        lookId = id;
    }

    /**
     * Same as setLookId; the guid is stored as the look id.
     */
    public static void setLookGuid(String id) {
        setLookId(id);
    }

    public static void setLookCategory(String category) {
        lookCategory = category;
    }

    public static void setLookSource(LookSource source) {
        lookSource = source;
    }

    public static void setSourceId(@Nullable String id) {
        sourceId = id;
    }

    public static void setCollectionGuid(@Nullable String guid) {
        // Null is stored as "", so right after this call getCollectionGuid returns "" rather than
        // null.
        collectionGuid = guid == null ? "" : guid;
    }

    public static String getCollectionGuid() {
        return collectionGuid;
    }
}
