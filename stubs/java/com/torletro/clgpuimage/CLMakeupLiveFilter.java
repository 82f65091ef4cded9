package com.torletro.clgpuimage;

import android.graphics.Bitmap;
import android.graphics.PointF;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the live makeup GL filter of the CLGPUImage renderer library (not served). There is
 * no GL here: the filter draws nothing and the camera frame goes out unchanged. It keeps what the
 * app hands it (enabled features, per-face switches, the last intermediate data of each feature),
 * so the app's own state can be read back.
 */
public class CLMakeupLiveFilter {

    public enum MakeupLiveFeatures {
        SMOOTH, FOUNDATION, BLUSH, LIPSTICK, EYESHADOW, EYELINER, EYELASH, EYEBROW, EYEBROW_WARP,
        EYECONTACTS, FACEART, FACEART_LAYER2, FACE_CONTOUR, FACE_DISTORTION, HAIR_DYE, TEETH_WHITEN,
        STICKER, COLOR
    }

    public final Set<MakeupLiveFeatures> enabledFeatures = EnumSet.noneOf(MakeupLiveFeatures.class);
    // feature -> faces switched off (index -1 stands for all faces)
    public final Map<MakeupLiveFeatures, Set<Integer>> disabledFaces = new HashMap<>();
    // the last value handed over per setter name, for reading back
    public final Map<String, Object> lastValues = new HashMap<>();
    public MetadataClass metadata;
    public List<Object3DData> earringModels = new ArrayList<>();
    public List<Object> filters = new ArrayList<>();
    public List<Object> extraFilters = new ArrayList<>();
    public int frameWidth;
    public int frameHeight;
    public int rotation;

    /**
     * The filters drawn after the makeup, in order (an effect filter, the background).
     */
    public synchronized void setFilters(List<?> filters) {
        this.filters = new ArrayList<>(filters);
    }

    public synchronized void setExtraFilters(List<?> filters) {
        extraFilters = new ArrayList<>(filters);
    }

    /** The demo mode's filter settings; the stand-in only keeps them. */
    public Object demoConfig;

    public synchronized void setDemoConfig(Object demoConfig) {
        this.demoConfig = demoConfig;
    }

    public synchronized void setFrameSize(int width, int height) {
        frameWidth = width;
        frameHeight = height;
    }

    public synchronized void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public synchronized void setFeatureEnabled(MakeupLiveFeatures feature, boolean enabled) {
        if (enabled) {
            enabledFeatures.add(feature);
        } else {
            enabledFeatures.remove(feature);
        }
    }

    public void enableFeature(MakeupLiveFeatures feature, boolean enabled) {
        setFeatureEnabled(feature, enabled);
    }

    public synchronized boolean isFeatureEnabled(MakeupLiveFeatures feature) {
        return enabledFeatures.contains(feature);
    }

    public synchronized void setFaceFeatureEnabled(MakeupLiveFeatures feature, int faceIndex, boolean enabled) {
        Set<Integer> faces = disabledFaces.get(feature);
        if (faces == null) {
            faces = new java.util.HashSet<>();
            disabledFaces.put(feature, faces);
        }
        if (enabled) {
            faces.remove(faceIndex);
            faces.remove(-1);
        } else {
            faces.add(faceIndex);
        }
    }

    public synchronized void applyMetadata(MetadataClass metadata) {
        this.metadata = metadata;
    }

    public synchronized void record(String name, Object value) {
        lastValues.put(name, value);
    }

    /** The demo's overall filter strength (LiveDemoConfigHelper); kept only. */
    public void setStrength(int strength) {
        record("strength", strength);
    }

    public void setFoundationColor(int[] rgb) {
        record("foundationColor", rgb);
    }

    public void setFoundationCoverage(float coverage) {
        record("foundationCoverage", coverage);
    }

    public void setFoundationIntensity(int intensity) {
        record("foundationIntensity", intensity);
    }

    public void setFaceArtTemplate(LiveFaceArtTemplate template) {
        record("faceArtTemplate", template);
    }

    public void setFaceArtLayer2Template(LiveFaceArtTemplate template) {
        record("faceArtLayer2Template", template);
    }

    public void setFaceContourIntermediate(int intensity, int highlightWidth, int highlightHeight, int highlightX, int highlightY,
                                           int reserved, Bitmap highlightMask, Bitmap highlightAlpha, int contourWidth,
                                           int contourHeight, int contourX, int contourY, Bitmap contourMask) {
        record("faceContourIntensity", intensity);
    }

    public void setTeethWhitenIntensity(float intensity, int faceIndex) {
        record("teethWhitenIntensity", intensity);
    }

    public void addObject3D(String name, List<LiveObject3DModel> models, Map<String, Bitmap> textures,
                            List<LiveObject3DModel> occluders, int quality, int depth,
                            Map<String, CLMakeupLive3DFilter.Live3DHDRTextureData> hdrTextures) {
        record("object3D:" + name, models);
    }

    public void removeObject3D(String name) {
        record("object3D:" + name, null);
    }

    public void setPeltaRelTexture(Bitmap texture) {
        record("peltaRelTexture", texture);
    }

    public synchronized void setEarringModels(List<Object3DData> models) {
        earringModels = new ArrayList<>(models);
    }

    public void setEyebrow3DTemplate(LiveEyebrow3DTemplate template) {
        record("eyebrow3DTemplate", template);
    }

    public void setEyebrowColor(int color) {
        record("eyebrowColor", color);
    }

    public void setBlushIntensity(float intensity, int faceIndex) {
        record("blushIntensity", intensity);
    }

    public void setBlushColor(int color, int faceIndex) {
        record("blushColor", color);
    }

    public void setBlushMask(byte[] mask, int faceIndex) {
        record("blushMask", mask);
    }

    public void setEyelinerModelIntermediateAndColor(boolean leftEye, byte[] model, int color, int faceIndex) {
        record("eyelinerColor", color);
    }

    public void setEyelashModelIntermediateAndColor(boolean leftEye, byte[] model, int color, int faceIndex) {
        record("eyelashColor", color);
    }

    public void setEyeshadowIntermediate(boolean leftEye, int[] model, byte[] areaA, byte[] areaB, int width, int height,
                                         int levels, int faceIndex) {
        record("eyeshadowSize", width + "x" + height);
    }

    public void setAlmeZaIntermediate(int[] model, int width, int height, int intensity, int faceIndex) {
        record("almeZaIntensity", intensity);
    }

    public static class LiveFrameInformation {
        public PointF[] feature_points = new PointF[0];
    }

    public static class LiveDynamicRangeMetadata {
    }

    /**
     * References to the per-face metadata arrays of every feature, handed over each frame.
     */
    public static class MetadataClass {
        public Object[] eye_contact_metadata;
        public Object[] eye_sparkle_metadata;
        public Object[][] eye_makeup_metadata;
        public Object[] lipstick_data;
        public Object[] lipliner_data;
        public Object[] blush_3d_data;
        public Object[] smooth_data;
        public Object[] eyebrow_3d_data;
        public Object[] eyebrow_warp_3d_data;
        public LiveFrameInformation[] frame_information;
        public Object[] foundation_data;
        public Object[] face_reshape_data;
        public Object[] face_distortion_data;
        public Object[] object3d_warp_data;
        public Object[] object3d_data;
        public Object[] earring_data;
        public Object[] faceart_data;
        public LiveDynamicRangeMetadata[] dynamic_range;
        public CLStickerLiveFilter.StickerData[] sticker_data;
        public Object[] hair_dye_data;
        public Object[] face_contour_metadata;
        public Object[] teeth_whiten_metadata;
        public Object[] cube_eyewear_metadata;
        public int detected_face_length;
        public boolean[] is_face_detected_array;
    }

    public static class LiveFaceArtTemplate {
        public Bitmap faceart_template;
        public int texture_width;
        public int texture_height;
    }

    public static class LiveEyebrow3DTemplate {
        public ByteBuffer eyebrow3d_template;
        public int texture_width;
        public int texture_height;
    }

    public static class LiveObject3DMaterialData {
        public String texture_image = "";
    }

    public static class LiveObject3DModel {
        public LiveObject3DMaterialData ambient_data = new LiveObject3DMaterialData();
        public LiveObject3DMaterialData diffuse_data = new LiveObject3DMaterialData();
        public LiveObject3DMaterialData specular_data = new LiveObject3DMaterialData();
        public LiveObject3DMaterialData normal_map_data = new LiveObject3DMaterialData();
        public LiveObject3DMaterialData environment_data = new LiveObject3DMaterialData();
        public LiveObject3DMaterialData orm_data = new LiveObject3DMaterialData();
    }

    public static class Object3DData {
        public List<LiveObject3DModel> models;
        public Map<String, Bitmap> textures;
        public Map<String, CLMakeupLive3DFilter.Live3DHDRTextureData> hdrTextures;
    }

    // Before/after comparison: the split line position (0..1) and its offset, kept for reading back.
    public boolean compareEnabled;
    public float compareOffset;
    public float compareSeparatorPosition = 0.5f;

    public void setCompareEnabled(boolean enabled) {
        compareEnabled = enabled;
    }

    public void setCompareOffset(float offset) {
        compareOffset = offset;
    }

    public void setCompareSeparatorPosition(float position) {
        compareSeparatorPosition = position;
    }
    /** The colour effect (filter look) of the preview: on or off with its mode. */
    public synchronized void setColorEffect(boolean enabled, IBeautyFilter2.EffectMode mode, android.content.res.AssetManager assets) {
        setFeatureEnabled(MakeupLiveFeatures.COLOR, enabled);
        record("setColorEffect", mode);
    }

    public synchronized void setColorEffectIntensity(boolean enabled, IBeautyFilter2.EffectMode mode, android.content.res.AssetManager assets, int intensity) {
        record("setColorEffectIntensity", intensity);
    }

    // Fun sticker and face distortion input: kept for the frame, nothing is drawn here.

    public java.nio.ByteBuffer stickerImage;
    public int stickerWidth;
    public int stickerHeight;
    public int stickerId;
    public int stickerLayer;
    public byte[] faceDistortionData;
    public int faceDistortionCount;
    public boolean[] faceDistortionStates;

    public void setStickerImage(java.nio.ByteBuffer image, int width, int height, int id) {
        setLayeredStickerImage(image, width, height, id, 0);
    }

    public void setLayeredStickerImage(java.nio.ByteBuffer image, int width, int height, int id, int layer) {
        stickerImage = image;
        stickerWidth = width;
        stickerHeight = height;
        stickerId = id;
        stickerLayer = layer;
    }

    public void setFaceDistortionData(byte[] data, int count) {
        faceDistortionData = data;
        faceDistortionCount = count;
    }

    public void setFaceDistortionStates(boolean[] states) {
        faceDistortionStates = states;
    }

    public boolean sceneStickerEnabled;

    public synchronized void setSceneStickerEnabled(boolean enabled) {
        sceneStickerEnabled = enabled;
    }

    /** Drops the sticker picture last handed in. */
    public synchronized void resetStickers() {
        stickerImage = null;
        stickerWidth = stickerHeight = 0;
    }
}
