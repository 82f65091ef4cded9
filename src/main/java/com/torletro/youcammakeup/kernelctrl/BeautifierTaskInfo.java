/*
 * Carries one beautifier task in two parts. The first is a fixed set of request flags and
 * identifiers copied from a TaskInfoBuilder. The second is four volatile outcome fields (setting,
 * makeup state, result buffer, applied flag) that the code running the task sets later through the
 * setters. A builder comes from builder(), or from asBuilder() to derive a similar task, and
 * build() snapshots the builder's fields, so later builder calls leave tasks already built as they
 * were. Many builder methods and getters are aliases for the same field, so one flag can be turned
 * on or read under several names.
 */
package com.torletro.youcammakeup.kernelctrl;

import android.graphics.Bitmap;

import androidx.annotation.Nullable;

import com.torletro.youcammakeup.kernelctrl.dataeditcenter.BeautifierSetting;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupLookSettings;
import com.torletro.youcammakeup.kernelctrl.status.SessionManager;
import com.torletro.youcammakeup.kernelctrl.viewengine.ImageBufferWrapper;

import java.util.Collections;
import java.util.List;

/**
 * One render request to the beautifier and, once it ran, its outcome: what the task must do
 * (apply the makeup, refresh the view, keep a history step, hand back the result pixels...) and
 * what it produced (the settings it rendered, whether anything was applied, the result buffer).
 * Made with builder(); the flags have several names because the panels grew their own.
 */
public class BeautifierTaskInfo {
    /**
     * NONE means no result pixels are wanted, and needsResultBuffer then returns false. VENUS and
     * ACCESSORY name the kind of result buffer wanted; the no-argument withResultBuffer() picks
     * VENUS.
     */
    public enum ResultBufferType {
        NONE, VENUS, ACCESSORY
    }

    /**
     * Every request field is final and set only by the two constructors, so a built task's
     * requests never change. The changing outcome is kept apart in the volatile fields below.
     */
    private final boolean applyMakeup;
    private final boolean updateView;
    private final boolean forceRefresh;
    private final boolean glEffect;
    private final boolean saveHistory;
    private final boolean saving;
    private final boolean fullQuality;
    private final boolean export;
    private final boolean skipped;
    private final boolean keepAccessoryCache;
    private final boolean useSessionBuffer;
    private final boolean updateWig;
    private final boolean projectAlignmentBack;
    private final boolean reset;
    private final boolean premium;
    private final boolean reshape;
    private final boolean keepError;
    private final boolean fromPanel;
    private final boolean logTryout;
    private final ResultBufferType resultBufferType;
    private final String lookGuid;
    private final String skuGuid;
    private final String sessionGuid;
    private final int faceIndex;
    private final SessionManager.RemoveType removeType;
    /**
     * Is taken by reference from the builder or from the copied task, not duplicated, so changes
     * to the list's contents show in every task that holds it. The builder's default is
     * Collections.emptyList(), which throws UnsupportedOperationException on add.
     */
    private final List<String> targets;
    private final Object options;

    /**
     * These four fields are volatile, so a value written by the thread running the task is visible
     * to a thread reading it without a lock. Nothing ties them together, so a reader may see a new
     * setting with an old result buffer.
     */
    private volatile BeautifierSetting setting;
    private volatile MakeupLookSettings makeupState;
    private volatile ImageBufferWrapper resultBuffer;
    private volatile boolean applied;

    /**
     * Copies each builder field once. Later builder calls do not reach this task, except through
     * the shared targets list or options object.
     */
    public BeautifierTaskInfo(TaskInfoBuilder builder) {
        applyMakeup = builder.applyMakeup;
        updateView = builder.updateView;
        forceRefresh = builder.forceRefresh;
        glEffect = builder.glEffect;
        saveHistory = builder.saveHistory;
        saving = builder.saving;
        fullQuality = builder.fullQuality;
        export = builder.export;
        skipped = builder.skipped;
        keepAccessoryCache = builder.keepAccessoryCache;
        useSessionBuffer = builder.useSessionBuffer;
        updateWig = builder.updateWig;
        projectAlignmentBack = builder.projectAlignmentBack;
        reset = builder.reset;
        premium = builder.premium;
        reshape = builder.reshape;
        keepError = builder.keepError;
        fromPanel = builder.fromPanel;
        logTryout = builder.logTryout;
        resultBufferType = builder.resultBufferType;
        lookGuid = builder.lookGuid;
        skuGuid = builder.skuGuid;
        sessionGuid = builder.sessionGuid;
        faceIndex = builder.faceIndex;
        removeType = builder.removeType;
        targets = builder.targets;
        options = builder.options;
    }

    /**
     * A copy of other's requests and of its current setting, makeup state, result buffer and
     * applied flag; the copy's later changes do not reach other.
     */
    public BeautifierTaskInfo(BeautifierTaskInfo other) {
        // Copies every field, outcome included. setting, makeupState, resultBuffer, targets and
        // options are object references, so the two tasks point at the same objects. Only
        // reassigning a field through a setter stays local to one task.
        applyMakeup = other.applyMakeup;
        updateView = other.updateView;
        forceRefresh = other.forceRefresh;
        glEffect = other.glEffect;
        saveHistory = other.saveHistory;
        saving = other.saving;
        fullQuality = other.fullQuality;
        export = other.export;
        skipped = other.skipped;
        keepAccessoryCache = other.keepAccessoryCache;
        useSessionBuffer = other.useSessionBuffer;
        updateWig = other.updateWig;
        projectAlignmentBack = other.projectAlignmentBack;
        reset = other.reset;
        premium = other.premium;
        reshape = other.reshape;
        keepError = other.keepError;
        fromPanel = other.fromPanel;
        logTryout = other.logTryout;
        resultBufferType = other.resultBufferType;
        lookGuid = other.lookGuid;
        skuGuid = other.skuGuid;
        sessionGuid = other.sessionGuid;
        faceIndex = other.faceIndex;
        removeType = other.removeType;
        targets = other.targets;
        options = other.options;
        setting = other.setting;
        makeupState = other.makeupState;
        resultBuffer = other.resultBuffer;
        applied = other.applied;
    }


    public static TaskInfoBuilder builder() {
        return new TaskInfoBuilder();
    }

    /**
     * A builder with this task's requests, to make a similar task.
     */
    public TaskInfoBuilder asBuilder() {
        // Copies only the request fields. setting, makeupState, resultBuffer and applied are left
        // out, so a task built from this builder starts with none of them set.
        final TaskInfoBuilder b = new TaskInfoBuilder();
        b.applyMakeup = applyMakeup;
        b.updateView = updateView;
        b.forceRefresh = forceRefresh;
        b.glEffect = glEffect;
        b.saveHistory = saveHistory;
        b.saving = saving;
        b.fullQuality = fullQuality;
        b.export = export;
        b.skipped = skipped;
        b.keepAccessoryCache = keepAccessoryCache;
        b.useSessionBuffer = useSessionBuffer;
        b.updateWig = updateWig;
        b.projectAlignmentBack = projectAlignmentBack;
        b.reset = reset;
        b.premium = premium;
        b.reshape = reshape;
        b.keepError = keepError;
        b.fromPanel = fromPanel;
        b.logTryout = logTryout;
        b.resultBufferType = resultBufferType;
        b.lookGuid = lookGuid;
        b.skuGuid = skuGuid;
        b.sessionGuid = sessionGuid;
        b.faceIndex = faceIndex;
        b.removeType = removeType;
        b.targets = targets;
        b.options = options;
        return b;
    }

    public boolean appliesMakeup() {
        return applyMakeup;
    }

    public boolean updatesViewEngine() {
        return updateView;
    }

    public boolean isForceRefresh() {
        return forceRefresh;
    }

    public boolean needsGlEffect() {
        return glEffect;
    }

    public boolean shouldSaveHistory() {
        return saveHistory;
    }

    public boolean isSaving() {
        return saving;
    }

    public boolean isFullQuality() {
        return fullQuality;
    }

    public boolean isExport() {
        return export;
    }

    public boolean isSkipped() {
        return skipped;
    }

    public boolean keepAccessoryCache() {
        return keepAccessoryCache;
    }

    public boolean useSessionBuffer() {
        return useSessionBuffer;
    }

    public boolean shouldUpdateWig() {
        return updateWig;
    }

    public boolean shouldProjectAlignmentBack() {
        return projectAlignmentBack;
    }

    public boolean needsReset() {
        return reset;
    }

    public boolean isPremium() {
        return premium;
    }

    public boolean isReshape() {
        return reshape;
    }

    public boolean shouldKeepError() {
        return keepError;
    }

    public boolean isFromPanel() {
        return fromPanel;
    }

    public boolean shouldLogTryout() {
        return logTryout;
    }

    /**
     * Is true for VENUS and ACCESSORY. With the builder default NONE it is false.
     */
    public boolean needsResultBuffer() {
        return resultBufferType != ResultBufferType.NONE;
    }

    public ResultBufferType getResultBufferType() {
        return resultBufferType;
    }

    /**
     * getLookId and getLookGuid read the same field, so both return the guid passed to lookGuid or
     * setLookId.
     */
    public String getLookId() {
        return lookGuid;
    }

    public String getLookGuid() {
        return lookGuid;
    }

    public String getSkuGuid() {
        return skuGuid;
    }

    public String getSessionGuid() {
        return sessionGuid;
    }

    /**
     * Is -1 when setFaceIndex was never called, the builder's default.
     */
    public int getFaceIndex() {
        return faceIndex;
    }

    public SessionManager.RemoveType getRemoveType() {
        return removeType;
    }

    public List<String> getTargets() {
        return targets;
    }

    /**
     * Uses an unchecked cast, so the type is chosen at the call site. A mismatch, such as
     * assigning an Integer option to a String, throws ClassCastException at the caller's
     * assignment, not inside this method.
     */
    @SuppressWarnings("unchecked")
    public <T> T getOptions() {
        return (T) options;
    }

    public BeautifierSetting getSetting() {
        return setting;
    }

    public void setSetting(BeautifierSetting setting) {
        this.setting = setting;
    }

    /**
     * The makeup settings the task rendered (set when it ran).
     */
    public MakeupLookSettings getMakeupState() {
        return makeupState;
    }

    /** The task's makeup state carries an eyebrow setting. */
    public boolean hasEyebrowFlag() {
        // Is false both when no makeup state was set and when the state holds no eyebrow setting.
        return makeupState != null && makeupState.getEyebrowSetting() != null;
    }

    public void setMakeupState(MakeupLookSettings makeupState) {
        this.makeupState = makeupState;
    }

    /**
     * getResultBuffer, getBuffer and getImageBuffer all return this one volatile field.
     */
    @Nullable
    public ImageBufferWrapper getResultBuffer() {
        return resultBuffer;
    }

    @Nullable
    public ImageBufferWrapper getBuffer() {
        return resultBuffer;
    }

    @Nullable
    public ImageBufferWrapper getImageBuffer() {
        return resultBuffer;
    }

    public void setResultBuffer(ImageBufferWrapper resultBuffer) {
        this.resultBuffer = resultBuffer;
    }

    /**
     * The result as a bitmap, or null without a result buffer.
     */
    @Nullable
    public Bitmap getBitmap() {
        // Reads the volatile field once into a local. The null check and toBitmap then act on the
        // same buffer, even if another thread calls setResultBuffer in between.
        final ImageBufferWrapper buffer = resultBuffer;
        return buffer == null ? null : buffer.toBitmap();
    }

    public boolean isApplied() {
        return applied;
    }

    public void setApplied(boolean applied) {
        this.applied = applied;
    }

    /**
     * Reads the same flag as isApplied; nothing else is consulted to decide success.
     */
    public boolean isSuccessful() {
        return applied;
    }

    /** The task rendered some makeup: its makeup state is not the plain default one. */
    public boolean isModified() {
        // Is false while makeupState is null, so a task whose state was never set counts as
        // unmodified.
        return makeupState != null && !makeupState.isDefault();
    }

    /**
     * The requests of a task, named the ways the panels ask for them.
     */
    public static class TaskInfoBuilder {
        /**
         * These fields are package-private so that the task's constructor and asBuilder can read
         * and write them directly. Each builder method changes fields and returns this for
         * chaining. build() checks no combination of them.
         */
        boolean applyMakeup;
        boolean updateView;
        boolean forceRefresh;
        boolean glEffect;
        boolean saveHistory;
        boolean saving;
        boolean fullQuality;
        boolean export;
        boolean skipped;
        boolean keepAccessoryCache;
        boolean useSessionBuffer;
        boolean updateWig;
        boolean projectAlignmentBack;
        boolean reset;
        boolean premium;
        boolean reshape;
        boolean keepError;
        boolean fromPanel;
        boolean logTryout;
        /**
         * Defaults are: every flag false, no result buffer, face index -1, removeType NONE, an
         * empty targets list, and null guids and options.
         */
        ResultBufferType resultBufferType = ResultBufferType.NONE;
        String lookGuid;
        String skuGuid;
        String sessionGuid;
        int faceIndex = -1;
        SessionManager.RemoveType removeType = SessionManager.RemoveType.NONE;
        List<String> targets = Collections.emptyList();
        Object options;

        public BeautifierTaskInfo build() {
            return new BeautifierTaskInfo(this);
        }

        /**
         * Each call to copy() or build() makes a new task from the builder's current fields, so
         * one builder can produce several tasks, each with the settings in force when it was
         * built.
         */
        public BeautifierTaskInfo copy() {
            return build();
        }

        /**
         * What an edit from a panel needs: apply the makeup, show it and keep it as a history step.
         */
        public TaskInfoBuilder withDefaults() {
            // Turns on exactly three flags and leaves the others as they were. For example, a
            // prior forceRefresh() still holds after this call.
            applyMakeup = true;
            updateView = true;
            saveHistory = true;
            return this;
        }

        public TaskInfoBuilder useDefaults() { return withDefaults(); }

        /**
         * All the aliases below set applyMakeup only. withEffect also sets glEffect, and
         * enableReshape also sets reshape.
         */
        public TaskInfoBuilder withMakeup() { applyMakeup = true; return this; }
        public TaskInfoBuilder applyMakeup() { return withMakeup(); }
        public TaskInfoBuilder setApplyMode() { return withMakeup(); }
        public TaskInfoBuilder applyMode() { return withMakeup(); }
        public TaskInfoBuilder withLook() { return withMakeup(); }
        public TaskInfoBuilder withEffect() { applyMakeup = true; glEffect = true; return this; }
        public TaskInfoBuilder withEyes() { return withMakeup(); }
        public TaskInfoBuilder withLips() { return withMakeup(); }
        public TaskInfoBuilder withFace() { return withMakeup(); }
        public TaskInfoBuilder withSmooth() { return withMakeup(); }
        public TaskInfoBuilder forLipArt() { return withMakeup(); }
        public TaskInfoBuilder enableRendering() { return withMakeup(); }
        public TaskInfoBuilder withMask() { return withMakeup(); }
        public TaskInfoBuilder withMasks() { return withMakeup(); }
        public TaskInfoBuilder enableReshape() { reshape = true; applyMakeup = true; return this; }

        /**
         * Every alias in this group sets updateView and nothing else.
         */
        public TaskInfoBuilder withViewUpdate() { updateView = true; return this; }
        public TaskInfoBuilder withPreview() { return withViewUpdate(); }
        public TaskInfoBuilder refreshPreview() { return withViewUpdate(); }
        public TaskInfoBuilder withPreviewUpdate() { return withViewUpdate(); }
        public TaskInfoBuilder withImageUpdate() { return withViewUpdate(); }
        public TaskInfoBuilder forDisplay() { return withViewUpdate(); }
        public TaskInfoBuilder updateThumbnail() { return withViewUpdate(); }

        /**
         * Also turns on updateView, so a forced refresh is always shown. fromTemplate(true) below
         * sets forceRefresh alone and leaves updateView as it was.
         */
        public TaskInfoBuilder forceRefresh() { forceRefresh = true; updateView = true; return this; }
        public TaskInfoBuilder withFullRefresh() { return forceRefresh(); }
        public TaskInfoBuilder withReload() { return forceRefresh(); }

        public TaskInfoBuilder withGlEffect() { glEffect = true; return this; }

        /**
         * Each alias here, including withStateUpdate and markChanged, sets saveHistory only.
         */
        public TaskInfoBuilder withHistory() { saveHistory = true; return this; }
        public TaskInfoBuilder history() { return withHistory(); }
        public TaskInfoBuilder saveHistory() { return withHistory(); }
        public TaskInfoBuilder saveToHistory() { return withHistory(); }
        public TaskInfoBuilder withHistoryUpdate() { return withHistory(); }
        public TaskInfoBuilder withStateUpdate() { return withHistory(); }
        public TaskInfoBuilder markChanged() { return withHistory(); }
        /** The makeup is applied (rendered) by the task. */
        public TaskInfoBuilder forApply() { return withMakeup(); }
        /** The result is kept as a history step. */
        public TaskInfoBuilder forSave() { return withHistory(); }
        /**
         * markFinal is one more alias that sets saveHistory.
         */
        public TaskInfoBuilder markFinal() { return withHistory(); }
        /** Only the view shows the result (a preview while the user drags). */
        public TaskInfoBuilder markPreview() { return withViewUpdate(); }

        /**
         * The main editor's look apply: makeup, view and history.
         */
        public TaskInfoBuilder withGlobal() { return withDefaults(); }

        public TaskInfoBuilder enableSaving() { saving = true; return this; }
        public TaskInfoBuilder enableFullQuality() { fullQuality = true; return this; }
        public TaskInfoBuilder withFullImage() { return enableFullQuality(); }
        /**
         * Sets useSessionBuffer to false and applyMakeup to true, so the call order decides the
         * result. useSessionBuffer(true) followed by this call ends false; the reverse order ends
         * true.
         */
        public TaskInfoBuilder withSampleImage() { useSessionBuffer = false; applyMakeup = true; return this; }
        public TaskInfoBuilder withExport() { export = true; return this; }

        /**
         * The no-argument form picks VENUS. The one-argument form stores the type as given, so
         * withResultBuffer(NONE) drops an earlier request.
         */
        public TaskInfoBuilder withResultBuffer() { resultBufferType = ResultBufferType.VENUS; return this; }
        public TaskInfoBuilder withResultBuffer(ResultBufferType type) { resultBufferType = type; return this; }

        /**
         * The render runs but the task reports without touching the image (a snapshot that is not
         * kept).
         */
        public TaskInfoBuilder skipSnapshot(boolean skip) { skipped = skip; return this; }
        public TaskInfoBuilder skipSnapshot() { return skipSnapshot(true); }

        /**
         * These setters store the boolean as given, so passing false turns a flag off again. The
         * no-argument flag methods can only turn flags on.
         */
        public TaskInfoBuilder keepAccessoryCache(boolean keep) { keepAccessoryCache = keep; return this; }
        public TaskInfoBuilder useSessionBuffer(boolean use) { useSessionBuffer = use; return this; }
        public TaskInfoBuilder updateWig(boolean update) { updateWig = update; return this; }
        public TaskInfoBuilder projectAlignmentBack(boolean project) { projectAlignmentBack = project; return this; }
        public TaskInfoBuilder keepError(boolean keep) { keepError = keep; return this; }
        /**
         * Can only set reset; no builder method clears it.
         */
        public TaskInfoBuilder markReset() { reset = true; return this; }

        public TaskInfoBuilder withPremium() { premium = true; return this; }

        public TaskInfoBuilder lookGuid(String guid) { lookGuid = guid; return this; }
        public TaskInfoBuilder setLookId(String guid) { return lookGuid(guid); }
        /**
         * Only true changes anything. fromTemplate(false) leaves an earlier forceRefresh as it was
         * instead of clearing it.
         */
        public TaskInfoBuilder fromTemplate(boolean newLook) { if (newLook) { forceRefresh = true; } return this; }
        public TaskInfoBuilder setSkuGuid(String guid) { skuGuid = guid; return this; }
        public TaskInfoBuilder setSessionGuid(String guid) { sessionGuid = guid; return this; }
        /**
         * Stores any int with no range check, so a negative value other than -1 is kept as well.
         */
        public TaskInfoBuilder setFaceIndex(int index) { faceIndex = index; return this; }
        public TaskInfoBuilder removeType(SessionManager.RemoveType type) { removeType = type; return this; }
        /**
         * Stores the reference as given. Passing null replaces the empty default, and getTargets
         * then returns null.
         */
        public TaskInfoBuilder targets(List<String> targets) { this.targets = targets; return this; }
        public TaskInfoBuilder options(Object options) { this.options = options; return this; }

        /**
         * The task comes from an edit panel (not from a look or a restore).
         */
        public TaskInfoBuilder setFromPanel() { fromPanel = true; return this; }

        /**
         * The panel logs a try-out event for the task.
         */
        public TaskInfoBuilder logTryoutEvent() { logTryout = true; return this; }
    }

}
