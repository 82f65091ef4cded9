/*
 * Holds one snapshot of an edited photo's state, together with the builder that creates it. The
 * Builder gathers every field and supplies defaults for orientation, type, modes and face indexes.
 * The constructor copies those fields, takes a fresh state id from a counter shared by the whole
 * process, copies the face lists, fills in the timestamp when none was given, and wraps the makeup
 * settings in a new LookState. toBuilder carries a state's photo, paths, faces and alignment into
 * a new builder, so the next state starts from them. Only the face lists and indexes,
 * historyIndex, the session file name, the face rectangle and the look state's contents can change
 * after construction.
 */
package com.torletro.youcammakeup.kernelctrl.status;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.MakeupMode;
import com.torletro.youcammakeup.jniproxy.UIFaceAlignmentData;
import com.torletro.youcammakeup.jniproxy.UIFaceRect;
import com.torletro.youcammakeup.jniproxy.UIImageOrientation;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.BeautifierSetting;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupLookSettings;

import face.FaceData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * One state of an edited image in its session history: the image's size and orientation, the
 * faces found on it, and the makeup that made it (lookState). States are kept by SessionManager;
 * the pixels of a state are kept next to it by SessionState.
 */
public class ImageStateInfo {
    /**
     * Shared by all instances and incremented atomically, so states built on different threads get
     * distinct ids starting at 1; the count starts again whenever the class is loaded again.
     */
    private static final AtomicInteger NEXT_STATE_ID = new AtomicInteger(1);

    /**
     * What produced the state. A state of a type that overrides the session replaces the current
     * state of the same type instead of adding a history step.
     */
    public enum Type {
        /**
         * GLOBAL is the builder's default type.
         */
        GLOBAL(false),
        LOCAL(false),
        FINE_TUNE(false),
        CAMERA(true),
        SWITCH_FACE(true);

        public final boolean shouldOverrideSession;

        Type(boolean shouldOverrideSession) {
            this.shouldOverrideSession = shouldOverrideSession;
        }
    }

    /**
     * The makeup of the state: the look settings, the engine settings they were rendered with,
     * and the face points the engine used.
     */
    public static class LookState {
        /**
         * These fields are not final, so the makeup of an existing state can be swapped through
         * the setters below.
         */
        private MakeupLookSettings lookSettings;
        private BeautifierSetting beautifierSetting;
        /**
         * Stored untyped; getFaceData casts to whatever type the caller asks for, so a wrong type
         * fails as a ClassCastException at the caller's assignment, not here.
         */
        private Object faceData;

        public LookState(@Nullable MakeupLookSettings lookSettings, @Nullable BeautifierSetting beautifierSetting) {
            this.lookSettings = lookSettings;
            this.beautifierSetting = beautifierSetting;
        }

        /**
         * getLookSettings, getSetting, getSettings and getMakeupState all return the same field.
         */
        public MakeupLookSettings getLookSettings() {
            return lookSettings;
        }

        public MakeupLookSettings getSetting() {
            return lookSettings;
        }

        public MakeupLookSettings getSettings() {
            return lookSettings;
        }

        public MakeupLookSettings getMakeupState() {
            return lookSettings;
        }

        public void setLookSettings(MakeupLookSettings lookSettings) {
            this.lookSettings = lookSettings;
        }

        /**
         * getBeautifierSettings and getBeautifierSetting return the same field.
         */
        public BeautifierSetting getBeautifierSettings() {
            return beautifierSetting;
        }

        public BeautifierSetting getBeautifierSetting() {
            return beautifierSetting;
        }

        public void setBeautifierSetting(BeautifierSetting beautifierSetting) {
            this.beautifierSetting = beautifierSetting;
        }

        @SuppressWarnings("unchecked")
        public <T> T getFaceData() {
            return (T) faceData;
        }

        public void setFaceData(Object faceData) {
            this.faceData = faceData;
        }

        /**
         * Ids of the face paint patterns in the settings, in order.
         */
        @NonNull
        public List<String> getPatternIds() {
            // With no settings, the result is an immutable empty list, so callers must not add to
            // it.
            return lookSettings == null ? Collections.<String>emptyList() : lookSettings.getFacePaintPatternIds();
        }
    }

    /**
     * Holds the face rectangle; the constructor sets it from the builder's rect, and setFaceRect
     * can change it later.
     */
    public static class FaceState {
        private UIFaceRect faceRect;

        public UIFaceRect getFaceRect() {
            return faceRect;
        }

        public void setFaceRect(UIFaceRect faceRect) {
            this.faceRect = faceRect;
        }
    }

    /**
     * Taken from the shared counter at construction, so toBuilder().build() gives a new id even
     * when every other field matches.
     */
    public final int stateId = NEXT_STATE_ID.getAndIncrement();
    public final long imageId;
    public final long width;
    public final long height;
    public final UIImageOrientation orientation;
    public final Type type;
    public final BeautyMode beautyMode;
    public final MakeupMode makeupMode;
    public final String itemGuid;
    public final int groupId;
    public final String sourcePath;
    public final String oriPath;
    public final String largePhotoPath;
    public final String cachePath;
    public final long bufferId;
    public final String bufferPath;
    public final boolean reset;
    public final UIFaceAlignmentData faceAlignment;
    public final Object extraInfo;
    public final Object options;
    public final Object effectSet;
    public final Object maskInfo;
    public final Object cropInfo;
    public final Object roiInfo;
    public final Object featurePoints;
    public final Object photoInfo;
    /** The photo's metadata (photoInfo), carried from state to state. */
    public final Object metadata;
    /** The premium items the state's edits would put in the cart; a new base photo starts empty. */
    public final app.response.CartSummary cartSummary;
    /** The state's pixels were edited (not only its makeup settings). */
    public final boolean edited;
    public final Object effectParams;
    /**
     * In milliseconds since the epoch; a builder value of 0 means the time of construction.
     */
    public final long timestamp;
    /**
     * Not carried over by toBuilder, so a derived state starts at 0 unless historyIndex is set.
     */
    public int historyIndex;
    /**
     * Both indexes default to -1; setFaceList sets them to the same value, while toBuilder and the
     * builder treat them separately.
     */
    public int selectedFaceIndex;
    public int faceIndex;
    /**
     * Always a non-null ArrayList of this state's own, because the constructor and setFaceList
     * copy their input and turn null into an empty list; the getters return it directly, so
     * callers can change it.
     */
    public List<FaceData> faceList;
    /**
     * Non-null like faceList; updateFaces fills it only while it is empty.
     */
    public List<FaceData> originalFaces;
    /**
     * Starts empty for every state; the builder has no field for it and toBuilder does not carry
     * it.
     */
    public final List<Object> history = new ArrayList<>();
    /**
     * Built in the constructor from the builder's lookSettings and beautifierSetting; the
     * reference is final, but its contents can change through LookState's setters.
     */
    private final LookState lookState;
    private final FaceState faceState = new FaceState();
    /** Where the session dumped this state's pixels, relative to the global session folder ("" until dumped). */
    private String sessionFileName = "";

    public String getSessionFileName() {
        return sessionFileName;
    }

    /**
     * toBuilder does not copy the file name, so a derived state starts without one.
     */
    public void setSessionFileName(String sessionFileName) {
        this.sessionFileName = sessionFileName;
    }

    /**
     * Fields the builder never set keep Java defaults (null, 0, false), except those the builder
     * gives defaults of its own.
     */
    public ImageStateInfo(Builder builder) {
        imageId = builder.imageId;
        width = builder.width;
        height = builder.height;
        orientation = builder.orientation;
        type = builder.type;
        beautyMode = builder.beautyMode;
        makeupMode = builder.makeupMode;
        itemGuid = builder.itemGuid;
        groupId = builder.groupId;
        sourcePath = builder.sourcePath;
        oriPath = builder.oriPath;
        largePhotoPath = builder.largePhotoPath;
        cachePath = builder.cachePath;
        bufferId = builder.bufferId;
        bufferPath = builder.bufferPath;
        reset = builder.reset;
        faceAlignment = builder.faceAlignment;
        extraInfo = builder.extraInfo;
        options = builder.options;
        // When no effectSet was given, the look settings stand in, so a state built with
        // lookSettings alone still reports them as its effect set.
        effectSet = builder.effectSet != null ? builder.effectSet : builder.lookSettings;
        maskInfo = builder.maskInfo;
        cropInfo = builder.cropInfo;
        roiInfo = builder.roiInfo;
        featurePoints = builder.featurePoints;
        photoInfo = builder.photoInfo;
        // metadata and photoInfo point to the same object; setMetadata and setPhotoInfo write the
        // same builder field, and the later call wins.
        metadata = builder.photoInfo;
        cartSummary = builder.cartSummary;
        edited = builder.edited;
        effectParams = builder.effectParams;
        // Example: with no timestamp call, or timestamp(0), the state gets the build time;
        // timestamp(1000) keeps 1000.
        timestamp = builder.timestamp != 0 ? builder.timestamp : System.currentTimeMillis();
        historyIndex = builder.historyIndex;
        selectedFaceIndex = builder.selectedFaceIndex;
        faceIndex = builder.faceIndex;
        // Copying keeps later changes to the caller's list out of this state; the FaceData
        // elements themselves are still shared.
        faceList = builder.faceList != null ? new ArrayList<>(builder.faceList) : new ArrayList<FaceData>();
        originalFaces = builder.originalFaces != null ? new ArrayList<>(builder.originalFaces) : new ArrayList<FaceData>();
        // A new LookState for each state means setLookSettings on one state does not touch
        // another; the settings object it wraps is shared, though.
        lookState = new LookState(builder.lookSettings, builder.beautifierSetting);
        faceState.setFaceRect(builder.faceRect);
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * A builder holding everything of this state except the makeup, to make the next state from.
     */
    public Builder toBuilder() {
        // Also left out are the buffer id and path, the reset and edited flags, the cart summary,
        // mask, ROI, feature points, options, extra info, effect params, timestamp and
        // historyIndex, so a derived state gets a fresh timestamp at build. The face lists are
        // passed by reference, but build copies them, so the two states end up with separate
        // lists.
        return builder().imageId(imageId).width(width).height(height).orientation(orientation).type(type)
                .beautyMode(beautyMode).makeupMode(makeupMode).itemGuid(itemGuid).groupId(groupId)
                .sourcePath(sourcePath).oriPath(oriPath).largePhotoPath(largePhotoPath).cachePath(cachePath)
                .faceList(faceList).originalFaces(originalFaces).selectedFaceIndex(selectedFaceIndex).faceIndex(faceIndex)
                .alignment(faceAlignment).rect(faceState.getFaceRect()).cropInfo(cropInfo).setPhotoInfo(photoInfo);
    }

    /**
     * All five accessors return the same LookState instance.
     */
    public LookState getLookState() {
        return lookState;
    }

    public LookState getEditState() {
        return lookState;
    }

    public LookState getMakeupInfo() {
        return lookState;
    }

    public LookState getStateData() {
        return lookState;
    }

    public LookState getEditInfo() {
        return lookState;
    }

    /**
     * Reads through lookState, so it reflects any later setLookSettings on that look state.
     */
    public MakeupLookSettings getLookSettings() {
        return lookState.getLookSettings();
    }

    public BeautifierSetting getBeautifierSettings() {
        return lookState.getBeautifierSettings();
    }

    public FaceState getFaceState() {
        return faceState;
    }

    public UIFaceRect getFaceRect() {
        return faceState.getFaceRect();
    }

    /**
     * getFaceAlignment, getAdjustInfo and getFaceAlignData return the alignment.
     */
    public UIFaceAlignmentData getFaceAlignment() {
        return faceAlignment;
    }

    public UIFaceAlignmentData getAdjustInfo() {
        return faceAlignment;
    }

    /**
     * Unlike the three accessors around it, this one returns the feature points, not the
     * alignment.
     */
    public <T> T getDetectInfo() {
        return getFeaturePoints();
    }

    public UIFaceAlignmentData getFaceAlignData() {
        return faceAlignment;
    }

    /**
     * Both accessors return the internal list, not a copy.
     */
    public List<FaceData> getFaceList() {
        return faceList;
    }

    public List<FaceData> getFaces() {
        return faceList;
    }

    public int getFaceIndex() {
        return faceIndex;
    }

    /**
     * index is the selected face, -1 for none.
     */
    public void setFaceList(List<FaceData> faces, int index) {
        // Copies the list as the constructor does and gives both indexes the same value, so
        // setFaceList(faces, 2) makes selectedFaceIndex and faceIndex both 2; the index is not
        // checked against the list size.
        faceList = faces != null ? new ArrayList<>(faces) : new ArrayList<FaceData>();
        selectedFaceIndex = index;
        faceIndex = index;
    }

    /**
     * The faces as first detected are kept the first time faces are set.
     */
    public void updateFaces(List<FaceData> faces) {
        // Example: a first call with three faces stores a copy of them, and a later call with five
        // is ignored because the list is no longer empty; a null or empty input leaves the list
        // empty, so a later call can still fill it.
        if (originalFaces.isEmpty() && faces != null) {
            originalFaces = new ArrayList<>(faces);
        }
    }

    public String getSourcePath() {
        return sourcePath;
    }

    public String getOriPath() {
        return oriPath;
    }

    /**
     * The file name under the large photo folder, or null when the state has no large photo.
     */
    public String getLargePhotoName() {
        // Only the last path segment is kept, so "/a/b/photo.jpg" gives "photo.jpg".
        return largePhotoPath == null ? null : new java.io.File(largePhotoPath).getName();
    }

    /**
     * Returns the internal list, so changes made by the caller show up in the state.
     */
    public List<Object> getHistory() {
        return history;
    }

    /**
     * These getters cast to the type the caller expects without any check, so a mismatch fails at
     * the caller's assignment.
     */
    @SuppressWarnings("unchecked")
    public <T> T getExtraInfo() {
        return (T) extraInfo;
    }

    @SuppressWarnings("unchecked")
    public <T> T getFeaturePoints() {
        return (T) featurePoints;
    }

    @SuppressWarnings("unchecked")
    public <T> T getMaskInfo() {
        return (T) maskInfo;
    }

    @SuppressWarnings("unchecked")
    public <T> T getMaskData() {
        return (T) maskInfo;
    }

    @SuppressWarnings("unchecked")
    public <T> T getEffectParams() {
        return (T) effectParams;
    }

    @SuppressWarnings("unchecked")
    public <T> T getPhotoInfo() {
        return (T) photoInfo;
    }

    @SuppressWarnings("unchecked")
    public <T> T getOptions() {
        return (T) options;
    }

    /**
     * True while the state has makeup settings that are not a look of the store, i.e. edits made
     * by hand on top of (or without) a look.
     */
    public boolean hasPendingEdit() {
        final MakeupLookSettings settings = lookState.getLookSettings();
        // Null settings count as having no pending edit.
        return settings != null && settings.isModified();
    }

    public boolean getEyebrowFlag() {
        final MakeupLookSettings settings = lookState.getLookSettings();
        // True only when settings exist and they carry an eyebrow setting.
        return settings != null && settings.getEyebrowSetting() != null;
    }

    /**
     * Reset states (the photo back to the original) are always kept as their own history step.
     */
    public boolean shouldOverrideSession() {
        // Depends only on the reset flag, not on type.shouldOverrideSession: a state built with
        // markReset returns false, and every other state returns true.
        return !reset;
    }

    public boolean needsReset() {
        return reset;
    }

    @NonNull
    @Override
    public String toString() {
        // Prints look=null when there are no settings, and the look's guid otherwise.
        return "ImageStateInfo{id=" + imageId + ", state=" + stateId + ", " + width + "x" + height + ", type=" + type
                + ", mode=" + beautyMode + ", look=" + (lookState.getLookSettings() == null ? null : lookState.getLookSettings().getLookGuid()) + "}";
    }

    /**
     * Takes both the plain names (imageId(x)) and the setter names (setImageId(x)).
     */
    public static class Builder {
        /**
         * Stays -1 until imageId or setImageId is called.
         */
        long imageId = -1;
        long width;
        long height;
        /**
         * The defaults are no rotation, the GLOBAL type and UNDEFINED modes.
         */
        UIImageOrientation orientation = UIImageOrientation.ImageRotate0;
        Type type = Type.GLOBAL;
        BeautyMode beautyMode = BeautyMode.UNDEFINED;
        MakeupMode makeupMode = MakeupMode.UNDEFINED;
        String itemGuid;
        int groupId;
        String sourcePath;
        String oriPath;
        String largePhotoPath;
        String cachePath;
        long bufferId;
        String bufferPath;
        /**
         * reset and edited can only be switched on, through markReset and markEdited; nothing on
         * the builder switches them back off.
         */
        boolean reset;
        app.response.CartSummary cartSummary;
        boolean edited;
        UIFaceAlignmentData faceAlignment;
        UIFaceRect faceRect;
        Object extraInfo;
        Object options;
        Object effectSet;
        Object maskInfo;
        Object cropInfo;
        Object roiInfo;
        Object featurePoints;
        Object photoInfo;
        Object effectParams;
        long timestamp;
        int historyIndex;
        /**
         * -1 means no face is selected, the same rule setFaceList uses.
         */
        int selectedFaceIndex = -1;
        int faceIndex = -1;
        List<FaceData> faceList;
        List<FaceData> originalFaces;
        /**
         * Written both by lookSettings and by effectSet when it is given a MakeupLookSettings;
         * whichever call comes last wins.
         */
        MakeupLookSettings lookSettings;
        BeautifierSetting beautifierSetting;

        /**
         * Each call makes a new state with its own id, copying the face lists again, so one
         * builder can produce several states.
         */
        public ImageStateInfo build() {
            return new ImageStateInfo(this);
        }

        public Builder imageId(long imageId) { this.imageId = imageId; return this; }
        public Builder setImageId(long imageId) { return imageId(imageId); }
        public Builder width(long width) { this.width = width; return this; }
        public Builder setWidth(long width) { return width(width); }
        public Builder height(long height) { this.height = height; return this; }
        public Builder setHeight(long height) { return height(height); }
        public Builder orientation(UIImageOrientation orientation) { this.orientation = orientation; return this; }
        public Builder setOrientation(UIImageOrientation orientation) { return orientation(orientation); }
        public Builder type(Type type) { this.type = type; return this; }
        public Builder setType(Type type) { return type(type); }
        public Builder beautyMode(BeautyMode beautyMode) { this.beautyMode = beautyMode; return this; }
        public Builder makeupMode(MakeupMode makeupMode) { this.makeupMode = makeupMode; return this; }
        public Builder itemGuid(String itemGuid) { this.itemGuid = itemGuid; return this; }
        public Builder groupId(int groupId) { this.groupId = groupId; return this; }
        public Builder sourcePath(String sourcePath) { this.sourcePath = sourcePath; return this; }
        public Builder oriPath(String oriPath) { this.oriPath = oriPath; return this; }
        public Builder setOriginalPath(String oriPath) { return oriPath(oriPath); }
        /**
         * setPath writes sourcePath, not oriPath.
         */
        public Builder setPath(String sourcePath) { return sourcePath(sourcePath); }
        public Builder largePhotoPath(String largePhotoPath) { this.largePhotoPath = largePhotoPath; return this; }
        public Builder cachePath(String cachePath) { this.cachePath = cachePath; return this; }
        public Builder setCachePath(String cachePath) { return cachePath(cachePath); }
        public Builder bufferId(long bufferId) { this.bufferId = bufferId; return this; }
        public Builder setBufferId(long bufferId) { return bufferId(bufferId); }
        public Builder bufferPath(String bufferPath) { this.bufferPath = bufferPath; return this; }
        public Builder setBufferPath(String bufferPath) { return bufferPath(bufferPath); }
        public Builder markReset() { this.reset = true; return this; }
        public Builder markEdited() { this.edited = true; return this; }
        public Builder setCartSummary(app.response.CartSummary cartSummary) { this.cartSummary = cartSummary; return this; }
        /**
         * Writes photoInfo, which the built state exposes both as photoInfo and as metadata.
         */
        public Builder setMetadata(Object metadata) { return setPhotoInfo(metadata); }
        public Builder alignment(UIFaceAlignmentData faceAlignment) { this.faceAlignment = faceAlignment; return this; }
        public Builder faceAlignment(UIFaceAlignmentData faceAlignment) { return alignment(faceAlignment); }
        public Builder setFaceAlignData(UIFaceAlignmentData faceAlignment) { return alignment(faceAlignment); }
        /** The face points as adjusted by hand (the alignment). */
        public Builder adjustInfo(UIFaceAlignmentData faceAlignment) { return alignment(faceAlignment); }
        /** The face points as detected. */
        public Builder detectInfo(Object featurePoints) { return featurePoints(featurePoints); }
        public Builder rect(UIFaceRect faceRect) { this.faceRect = faceRect; return this; }
        public Builder faceRect(UIFaceRect faceRect) { return rect(faceRect); }
        public Builder extraInfo(Object extraInfo) { this.extraInfo = extraInfo; return this; }
        public Builder setExtraInfo(Object extraInfo) { return extraInfo(extraInfo); }
        public Builder options(Object options) { this.options = options; return this; }
        /** A state's effect set is its look settings (the makeup the edit history reads). */
        public Builder effectSet(Object effectSet) {
            this.effectSet = effectSet;
            // Any other type is stored only as the effect set; effectSet(null) clears the effect
            // set but keeps the current lookSettings.
            if (effectSet instanceof MakeupLookSettings) {
                this.lookSettings = (MakeupLookSettings) effectSet;
            }
            return this;
        }
        public Builder setEffect(Object effectSet) { return effectSet(effectSet); }
        public Builder maskInfo(Object maskInfo) { this.maskInfo = maskInfo; return this; }
        public Builder setMaskInfo(Object maskInfo) { return maskInfo(maskInfo); }
        public Builder setMaskData(Object maskInfo) { return maskInfo(maskInfo); }
        public Builder setMask(Object maskInfo) { return maskInfo(maskInfo); }
        public Builder cropInfo(Object cropInfo) { this.cropInfo = cropInfo; return this; }
        /**
         * roiInfo has no plain-named setter, so this is the only way to set it, and toBuilder does
         * not carry it over.
         */
        public Builder setRoiInfo(Object roiInfo) { this.roiInfo = roiInfo; return this; }
        public Builder featurePoints(Object featurePoints) { this.featurePoints = featurePoints; return this; }
        public Builder setFeaturePoints(Object featurePoints) { return featurePoints(featurePoints); }
        public Builder setPhotoInfo(Object photoInfo) { this.photoInfo = photoInfo; return this; }
        public Builder setEffectParams(Object effectParams) { this.effectParams = effectParams; return this; }
        public Builder timestamp(long timestamp) { this.timestamp = timestamp; return this; }
        public Builder historyIndex(int historyIndex) { this.historyIndex = historyIndex; return this; }
        public Builder selectedFaceIndex(int index) { this.selectedFaceIndex = index; return this; }
        public Builder faceIndex(int index) { this.faceIndex = index; return this; }
        public Builder setFaceIndex(int index) { return faceIndex(index); }
        /**
         * The list is held as given and copied only at build, so changes made to it before build
         * are picked up.
         */
        public Builder faceList(List<FaceData> faces) { this.faceList = faces; return this; }
        public Builder faces(List<FaceData> faces) { return faceList(faces); }
        public Builder setFaces(List<FaceData> faces) { return faceList(faces); }
        public Builder setFaceList(List<FaceData> faces) { return faceList(faces); }
        public Builder originalFaces(List<FaceData> faces) { this.originalFaces = faces; return this; }
        public Builder setOriginalFaces(List<FaceData> faces) { return originalFaces(faces); }
        public Builder lookSettings(MakeupLookSettings settings) { this.lookSettings = settings; return this; }
        public Builder beautifierSetting(BeautifierSetting setting) { this.beautifierSetting = setting; return this; }
        public Builder beautifierSettings(BeautifierSetting setting) { return beautifierSetting(setting); }
    }
}
