/*
 * Keeps one shared Stylist holding a makeup editing session's state and runs its style tasks
 * through a single-thread executor. submit wraps run, which copies the task's settings into
 * currentSetting and attaches them to the task info. run then registers a BeautifierManager
 * listener and hands the info to BeautifierEditCenter. The executor thread waits on that result,
 * so the next task starts only after the previous one completes. Futures in flight sit in pending
 * so cancelPendingTasks, prepare and release can cancel them. The many setters fill plain fields
 * that getSetting, getWigSetting and the accessory factories read back into fresh settings
 * objects.
 */
package com.torletro.youcammakeup.kernelctrl;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListeningExecutorService;
import com.google.common.util.concurrent.MoreExecutors;
import com.google.common.util.concurrent.SettableFuture;
import com.pf.common.utility.Log;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.YMKPrimitiveData;
import com.torletro.youcammakeup.jniproxy.UIFaceRect;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.BeautifierEditCenter;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupLookSettings;
import com.torletro.youcammakeup.kernelctrl.viewengine.ImageBufferWrapper;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;

import app.ids.DisposableListener;
import app.util.HangupListeners;
import face.FaceData;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.Globals;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.youcam.sku.SkuMetadata;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.face.EyebrowDataSync;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuUnit2;

/**
 * Turns makeup settings into beautifier work. The panels tell it what they are editing (the beauty
 * mode, the chosen palette, pattern, colours and intensities, the face, the accessories) and hand it
 * style tasks: a task's settings become the current settings, its task info is run by the beautifier
 * (BeautifierEditCenter, then BeautifierManager and the photo engine) and the returned future
 * completes with that info once the beautifier reports it finished. Tasks run one at a time, in the
 * order they were given.
 */
public class Stylist {
    /**
     * Also given to the thread factory that names the executor's single worker thread.
     */
    private static final String TAG = "Stylist";
    /**
     * Fallback intensity: getSetting uses it when no intensities were set, and getWigSetting uses
     * it when no wig setting exists yet.
     */
    public static final int DEFAULT_INTENSITY = 50;

    /**
     * Created eagerly at class load, so the executor and every instance field exist before the
     * first getInstance call.
     */
    private static final Stylist INSTANCE = new Stylist();

    /**
     * The static fields are volatile so a write from the UI thread is seen by the executor thread,
     * but there is no lock, so read-then-write sequences on them are not atomic.
     */
    private static volatile BeautyMode currentMode = BeautyMode.UNDEFINED;
    private static volatile boolean globalMode;
    private static volatile boolean needsReload;
    @Nullable
    private static volatile MakeupLookSettings editData;

    public static Stylist getInstance() {
        return INSTANCE;
    }

    /**
     * Returns the same object as getInstance.
     */
    public static Stylist instance() {
        return INSTANCE;
    }

    // ---- the beauty mode being edited ----

    public static BeautyMode getCurrentMode() {
        return currentMode;
    }

    public static void setCurrentMode(BeautyMode mode) {
        // A null mode is stored as UNDEFINED, and this is the only assignment, so getCurrentMode
        // never returns null.
        currentMode = mode == null ? BeautyMode.UNDEFINED : mode;
    }

    public static void setBeautyMode(BeautyMode mode) {
        // setBeautyMode, setCurrentBeautyMode and selectBeautyMode all end in setCurrentMode and
        // behave identically.
        setCurrentMode(mode);
    }

    public static void setCurrentBeautyMode(BeautyMode mode) {
        setCurrentMode(mode);
    }

    public static void selectBeautyMode(BeautyMode mode) {
        setCurrentMode(mode);
    }

    /**
     * A feature panel opened: its mode becomes current and starts from clean pending state.
     */
    public static void onFeatureOpened(BeautyMode mode) {
        // The mode is switched first, then queued tasks are cancelled; a task already waiting on
        // the beautifier is not interrupted and still completes.
        setCurrentMode(mode);
        INSTANCE.clearPending();
    }

    public static void initFeature(BeautyMode mode) {
        onFeatureOpened(mode);
    }

    public static void setGlobalMode(Boolean global) {
        // Boolean.TRUE.equals maps both null and false to false, so a null argument turns global
        // mode off.
        globalMode = Boolean.TRUE.equals(global);
    }

    public static boolean isGlobalMode() {
        return globalMode;
    }

    public static void setNeedsReload(Boolean reload) {
        // Same null handling as setGlobalMode: null clears the flag.
        needsReload = Boolean.TRUE.equals(reload);
    }

    public static boolean needsReload() {
        return needsReload;
    }

    /**
     * The settings of the editing session; the next task starts from a copy of them.
     */
    public static void setEditData(@Nullable MakeupLookSettings data) {
        // Two separate objects are built from data, one kept as editData and one made the current
        // setting. A null argument clears editData but leaves currentSetting untouched.
        editData = data == null ? null : new MakeupLookSettings(data);
        if (data != null) {
            INSTANCE.currentSetting = new MakeupLookSettings(data);
        }
    }

    @Nullable
    public static MakeupLookSettings getEditData() {
        return editData;
    }

    /**
     * Ends an editing session: pending tasks are dropped and every piece of state is cleared.
     */
    public static void release() {
        // Cancelling first keeps queued tasks from starting after the reset and overwriting
        // currentSetting; a task already inside run is not interrupted and may still write it.
        INSTANCE.cancelPendingTasks();
        INSTANCE.reset();
        INSTANCE.resetStyle();
        INSTANCE.clearSession();
        // needsReload, the face fields, the masks and the accessory maps are not touched by
        // release.
        editData = null;
        globalMode = false;
        setCurrentMode(BeautyMode.UNDEFINED);
    }

    /**
     * Forgets the face: masks, shapes, regions and the face caches.
     */
    public static void clearAll() {
        // Only the face-derived fields and faceModel are cleared; currentSetting, pending tasks
        // and the panel choice stay as they are.
        INSTANCE.clearHair();
        INSTANCE.clearEyes();
        INSTANCE.clearLips();
        INSTANCE.clearSkin();
        INSTANCE.clearFace();
        INSTANCE.clearFaceCache();
    }

    public static void clearWigThumbCacheFile() {
        // Removes the wig_thumb directory and everything under it inside the cache directory that
        // Globals reports; a missing directory is a no-op.
        deleteTree(new File(Globals.getInstance().getCacheDir(), "wig_thumb"));
    }

    /**
     * The effect id both earrings of one SKU share.
     */
    public static String toEffectId(String sku) {
        // Null or empty SKU gives "" rather than "earring_", so callers get the same empty id for
        // every missing SKU; "A1" gives "earring_A1".
        return TextUtils.isEmpty(sku) ? "" : "earring_" + sku;
    }

    /**
     * The face of a photo, cropped square around the face rect (the whole picture without a rect).
     */
    public static Bitmap createFaceThumbnail(Bitmap source, FaceData face) {
        // A missing face or a missing rect both fall back to copying the whole source bitmap.
        final UIFaceRect rect = face == null ? null : face.getFaceRect();
        final Rect bounds = rect == null ? null : new Rect(rect.getLeft(), rect.getTop(), rect.getRight(), rect.getBottom());
        // Rect.isEmpty is true when left >= right or top >= bottom, so a degenerate rect also
        // falls back to the whole picture.
        if (bounds == null || bounds.isEmpty()) {
            return Bitmap.createBitmap(source);
        }
        // Side of the square is the longer rect side, centred on the rect. Example: rect
        // (100,50)-(300,200) gives size 200, centre (200,125), left 100, top 25.
        int size = Math.max(bounds.width(), bounds.height());
        int cx = bounds.centerX();
        int cy = bounds.centerY();
        // Only the top-left corner is clamped to 0 and the size is cut at the right and bottom
        // edges, so crops near an edge come out non-square. On a 250x400 source the example above
        // yields 150x200.
        int left = Math.max(0, cx - size / 2);
        int top = Math.max(0, cy - size / 2);
        int width = Math.min(size, source.getWidth() - left);
        int height = Math.min(size, source.getHeight() - top);
        // When the clamped corner lies past the right or bottom edge the width or height is zero
        // or negative, and createBitmap would throw, so the whole picture is returned instead.
        if (width <= 0 || height <= 0) {
            return Bitmap.createBitmap(source);
        }
        return Bitmap.createBitmap(source, left, top, width, height);
    }

    /**
     * The bitmap with the current settings drawn on it. The photo engine is a stand-in that hands
     * the pixels back unchanged, so this is a copy (mutable when asked).
     */
    public static Bitmap stylize(Bitmap bitmap, boolean mutable, boolean withLook) {
        // Bitmap.copy returns null when the conversion or allocation fails; then the input itself
        // is returned, which is neither a copy nor necessarily mutable.
        Bitmap out = bitmap.copy(Bitmap.Config.ARGB_8888, mutable);
        return out == null ? bitmap : out;
    }

    /**
     * Depth-first: children are deleted before their directory because File.delete fails on a
     * non-empty directory.
     */
    private static void deleteTree(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        // listFiles returns null for a plain file or on an I/O error; both cases skip straight to
        // deleting the entry itself.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        // A failed delete is only logged, and the walk goes on with the remaining entries.
        if (!file.delete()) {
            Log.warn(TAG, "cannot delete " + file);
        }
    }

    // ---- features: one handle a beautifier feature, passed along with a task ----

    public static class BeautifierFeature {
        /**
         * Shared placeholder that StyleTask substitutes when no feature was given, so getFeature
         * never returns null.
         */
        public static final BeautifierFeature NULL = new BeautifierFeature("null", BeautyMode.UNDEFINED);

        public final String name;
        public final BeautyMode beautyMode;

        public BeautifierFeature(String name, BeautyMode beautyMode) {
            this.name = name;
            this.beautyMode = beautyMode;
        }

        public String getName() {
            return name;
        }

        public BeautyMode getBeautyMode() {
            return beautyMode;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    /**
     * A feature drawn as an accessory layer.
     */
    public static class Feature extends BeautifierFeature {
        /**
         * Adds no members; the subtype only marks the accessory handles below.
         */
        public Feature(String name, BeautyMode beautyMode) {
            super(name, beautyMode);
        }
    }

    /**
     * One handle per beautifier feature, created once with the singleton; each pairs a fixed name
     * string with a BeautyMode.
     */
    public final BeautifierFeature eyeBrowFeature = new BeautifierFeature("eye_brow", BeautyMode.EYE_BROW_SHAPE);
    public final BeautifierFeature concealerFeature = new BeautifierFeature("concealer", BeautyMode.CONCEALER);
    public final BeautifierFeature darkCircleRemovalFeature = new BeautifierFeature("dark_circle_removal", BeautyMode.DARK_CIRCLE_REMOVAL);
    public final BeautifierFeature eyeBagRemovalFeature = new BeautifierFeature("eye_bag_removal", BeautyMode.EYE_BAG_REMOVAL);
    public final BeautifierFeature unevenSkintoneFeature = new BeautifierFeature("uneven_skintone", BeautyMode.UNEVEN_SKINTONE);
    public final BeautifierFeature rednessRemovalFeature = new BeautifierFeature("redness_removal", BeautyMode.REDNESS_REMOVAL);
    public final BeautifierFeature shineRemovalFeature = new BeautifierFeature("shine_removal", BeautyMode.SHINE_REMOVAL);
    public final BeautifierFeature poreFeature = new BeautifierFeature("pore", BeautyMode.PORE_REMOVAL);
    public final BeautifierFeature teethWhitenerFeature = new BeautifierFeature("teeth_whitener", BeautyMode.TEETH_WHITENER);
    public final BeautifierFeature blemishRemovalFeature = new BeautifierFeature("blemish_removal", BeautyMode.BLEMISH_REMOVAL);
    public final BeautifierFeature skinSmootherFeature = new BeautifierFeature("skin_smoother", BeautyMode.SKIN_SMOOTHER);
    public final BeautifierFeature smileFeature = new BeautifierFeature("smile", BeautyMode.SMILE);
    public final BeautifierFeature eyeSparkleFeature = new BeautifierFeature("eye_sparkle", BeautyMode.EYE_SPARKLE);
    public final BeautifierFeature lipPlumperFeature = new BeautifierFeature("lip_plumper", BeautyMode.LIP_PLUMPER);
    public final BeautifierFeature mouthSizeFeature = new BeautifierFeature("mouth_size", BeautyMode.LIP_SIZE);
    public final BeautifierFeature mouthWidthFeature = new BeautifierFeature("mouth_width", BeautyMode.LIP_WIDTH);
    public final BeautifierFeature mouthHeightFeature = new BeautifierFeature("mouth_height", BeautyMode.LIP_HEIGHT);
    public final BeautifierFeature mouthHeightUpperFeature = new BeautifierFeature("mouth_height_upper", BeautyMode.LIP_HEIGHT_UPPER);
    public final BeautifierFeature mouthHeightLowerFeature = new BeautifierFeature("mouth_height_lower", BeautyMode.LIP_HEIGHT_LOWER);
    public final BeautifierFeature mouthPeakFeature = new BeautifierFeature("mouth_peak", BeautyMode.LIP_PEAK);
    public final BeautifierFeature lipWrinkleFeature = new BeautifierFeature("lip_wrinkle", BeautyMode.LIP_WRINKLE);
    public final BeautifierFeature eyeEnlargerFeature = new BeautifierFeature("eye_enlarger", BeautyMode.EYE_SIZE);
    public final BeautifierFeature eyeEnlargerLeftFeature = new BeautifierFeature("eye_enlarger_left", BeautyMode.EYE_SIZE_LEFT);
    public final BeautifierFeature eyeEnlargerRightFeature = new BeautifierFeature("eye_enlarger_right", BeautyMode.EYE_SIZE_RIGHT);
    public final BeautifierFeature eyeHeightFeature = new BeautifierFeature("eye_height", BeautyMode.EYE_HEIGHT);
    public final BeautifierFeature eyeWidthFeature = new BeautifierFeature("eye_width", BeautyMode.EYE_WIDTH);
    public final BeautifierFeature eyeDistanceFeature = new BeautifierFeature("eye_distance", BeautyMode.EYE_DISTANCE);
    public final BeautifierFeature eyeSlantFeature = new BeautifierFeature("eye_slant", BeautyMode.EYE_SLANT);
    public final BeautifierFeature faceReshaperFeature = new BeautifierFeature("face_reshaper", BeautyMode.FACE_RESHAPE);
    public final BeautifierFeature faceReshaperLeftFeature = new BeautifierFeature("face_reshaper_left", BeautyMode.FACE_RESHAPE_LEFT);
    public final BeautifierFeature faceReshaperRightFeature = new BeautifierFeature("face_reshaper_right", BeautyMode.FACE_RESHAPE_RIGHT);
    public final BeautifierFeature chinReshapeFeature = new BeautifierFeature("chin_reshape", BeautyMode.CHIN_RESHAPE);
    public final BeautifierFeature chinReshapeLeftFeature = new BeautifierFeature("chin_reshape_left", BeautyMode.CHIN_RESHAPE_LEFT);
    public final BeautifierFeature chinReshapeRightFeature = new BeautifierFeature("chin_reshape_right", BeautyMode.CHIN_RESHAPE_RIGHT);
    public final BeautifierFeature chinLengtFeature = new BeautifierFeature("chin_length", BeautyMode.CHIN_LENGTH);
    public final BeautifierFeature faceWidthFeature = new BeautifierFeature("face_width", BeautyMode.FACE_WIDTH);
    public final BeautifierFeature appleCheekFeature = new BeautifierFeature("apple_cheek", BeautyMode.APPLE_CHEEK);
    public final BeautifierFeature faceCheekboneFeature = new BeautifierFeature("face_cheekbone", BeautyMode.FACE_CHEEKBONE);
    public final BeautifierFeature faceJawFeature = new BeautifierFeature("face_jaw", BeautyMode.FACE_JAW);
    public final BeautifierFeature faceForeheadFeature = new BeautifierFeature("face_forehead", BeautyMode.FACE_FOREHEAD);
    public final BeautifierFeature contourNoseFeature = new BeautifierFeature("contour_nose", BeautyMode.CONTOUR_NOSE);
    public final BeautifierFeature noseSizeFeature = new BeautifierFeature("nose_size", BeautyMode.NOSE_SIZE);
    public final BeautifierFeature noseLengthFeature = new BeautifierFeature("nose_length", BeautyMode.NOSE_LENGTH);
    public final BeautifierFeature noseBridgeFeature = new BeautifierFeature("nose_bridge", BeautyMode.NOSE_BRIDGE);
    public final BeautifierFeature noseTipFeature = new BeautifierFeature("nose_tip", BeautyMode.NOSE_TIP);
    public final BeautifierFeature noseWingFeature = new BeautifierFeature("nose_wing", BeautyMode.NOSE_WING);
    public final BeautifierFeature noseWidthFeature = new BeautifierFeature("nose_width", BeautyMode.NOSE_WIDTH);
    public final BeautifierFeature allWrinkleFeature = new BeautifierFeature("all_wrinkle", BeautyMode.WRINKLE_REMOVAL);
    public final BeautifierFeature foreheadLinesFeature = new BeautifierFeature("forehead_lines", BeautyMode.FOREHEAD_LINES);
    public final BeautifierFeature eyeWrinklesFeature = new BeautifierFeature("eye_wrinkles", BeautyMode.EYE_WRINKLES);
    public final BeautifierFeature nasolabialFoldsFeature = new BeautifierFeature("nasolabial_folds", BeautyMode.NASOLABIAL_FOLDS);
    public final BeautifierFeature eyewearFeature = new BeautifierFeature("eyewear", BeautyMode.EYE_WEAR);
    /**
     * The accessory handles use Feature; their names match the keys used in accessoryTransforms
     * and accessoryFlags ("necklace", "headband", "hat").
     */
    public final Feature necklaceFeature = new Feature("necklace", BeautyMode.NECKLACE);
    /**
     * Named velleZo in code but carries the name "headband" and mode HAIR_BAND, which matches the
     * "headband" keys used for its flags and transform.
     */
    public final Feature velleZoFeature = new Feature("headband", BeautyMode.HAIR_BAND);
    public final Feature earringsFeature = new Feature("earrings", BeautyMode.EARRINGS);
    public final Feature hatFeature = new Feature("hat", BeautyMode.HAT);

    // ---- style tasks ----

    /**
     * One piece of work: the settings to render and the task info that says what the beautifier
     * does with them, plus how the caller wants it shown and told.
     */
    public static class StyleTask {
        /**
         * Held by reference; run copies settings before using them, so the caller's object is not
         * made current.
         */
        public final MakeupLookSettings settings;
        public final BeautifierTaskInfo taskInfo;
        public final BeautifierFeature feature;
        public final boolean showBusy;
        public final int busyText;
        public final boolean apply;
        public final boolean forceApply;
        public final boolean autoApply;
        public final boolean blocking;
        public final boolean notify;
        public final boolean commit;
        public final boolean fromSeekBar;
        public final boolean useDetector;
        public final boolean save;
        @Nullable public final String style;
        @Nullable public final MakeupLookSettings baseSetting;
        @Nullable public final TaskParams params;
        @Nullable public final Object faceModel;
        @Nullable public final FutureCallback<BeautifierTaskInfo> callback;
        @Nullable public final Runnable postTask;

        protected StyleTask(StyleTaskBuilder b) {
            // Null builder values are replaced here, so settings, taskInfo and feature are never
            // null on a built task.
            settings = b.settings == null ? new MakeupLookSettings() : b.settings;
            // Without a task info, a default one is built from
            // BeautifierTaskInfo.builder().withDefaults().
            taskInfo = b.taskInfo == null ? BeautifierTaskInfo.builder().withDefaults().build() : b.taskInfo;
            feature = b.feature == null ? BeautifierFeature.NULL : b.feature;
            showBusy = b.showBusy;
            busyText = b.busyText;
            apply = b.apply;
            forceApply = b.forceApply;
            autoApply = b.autoApply;
            blocking = b.blocking;
            notify = b.notify;
            commit = b.commit;
            fromSeekBar = b.fromSeekBar;
            useDetector = b.useDetector;
            save = b.save;
            // run reads only style, faceModel and forceApply of these fields, and submit reads
            // callback and postTask.
            style = b.style;
            baseSetting = b.baseSetting;
            params = b.params;
            faceModel = b.faceModel;
            callback = b.callback;
            postTask = b.postTask;
        }

        public MakeupLookSettings getSettings() {
            return settings;
        }

        public BeautifierTaskInfo getTaskInfo() {
            return taskInfo;
        }

        public BeautifierFeature getFeature() {
            return feature;
        }

        public boolean isShowBusy() {
            return showBusy;
        }

        public int getBusyText() {
            return busyText;
        }

        public static class StyleTaskBuilder {
            /**
             * Final and set only in the constructor; every other builder field is mutable through
             * the chained setters.
             */
            final MakeupLookSettings settings;
            final BeautifierTaskInfo taskInfo;
            BeautifierFeature feature;
            boolean showBusy;
            int busyText;
            boolean apply;
            boolean forceApply;
            boolean autoApply;
            boolean blocking;
            /**
             * notify, commit and save start true; every other flag starts false and every
             * reference starts null.
             */
            boolean notify = true;
            boolean commit = true;
            boolean fromSeekBar;
            boolean useDetector;
            boolean save = true;
            String style;
            MakeupLookSettings baseSetting;
            TaskParams params;
            Object faceModel;
            FutureCallback<BeautifierTaskInfo> callback;
            Runnable postTask;

            public StyleTaskBuilder(MakeupLookSettings settings, BeautifierTaskInfo taskInfo) {
                this.settings = settings;
                this.taskInfo = taskInfo;
            }

            /**
             * The aliases below write the same few fields, so when two aliases are called the last
             * value wins.
             */
            public StyleTaskBuilder feature(BeautifierFeature feature) { this.feature = feature; return this; }
            public StyleTaskBuilder setFeature(BeautifierFeature feature) { return feature(feature); }
            public StyleTaskBuilder showBusyIndicator(boolean show) { showBusy = show; return this; }
            public StyleTaskBuilder setShowBusyIndicator(boolean show) { return showBusyIndicator(show); }
            public StyleTaskBuilder setBusyIndicator(boolean show) { return showBusyIndicator(show); }
            public StyleTaskBuilder setShowBusy(boolean show) { return showBusyIndicator(show); }
            /**
             * busyText holds an int resource id; 0 is the default when none is given.
             */
            public StyleTaskBuilder busyText(int textResId) { busyText = textResId; return this; }
            public StyleTaskBuilder setBusyText(int textResId) { return busyText(textResId); }
            public StyleTaskBuilder setBusyIndicatorText(int textResId) { return busyText(textResId); }
            public StyleTaskBuilder setMessage(int textResId) { return busyText(textResId); }
            public StyleTaskBuilder setBusyMessage(int textResId) { return busyText(textResId); }
            public StyleTaskBuilder withTitle(int textResId) { return busyText(textResId); }
            public StyleTaskBuilder setBusyTextRes(int textResId) { return busyText(textResId); }
            public StyleTaskBuilder withApply(boolean apply) { this.apply = apply; return this; }
            public StyleTaskBuilder setForceApply(boolean force) { forceApply = force; return this; }
            public StyleTaskBuilder setForceUpdate(boolean force) { return setForceApply(force); }
            public StyleTaskBuilder setFromSeekBar(boolean fromSeekBar) { this.fromSeekBar = fromSeekBar; return this; }
            public StyleTaskBuilder setUseDetector(boolean useDetector) { this.useDetector = useDetector; return this; }
            public StyleTaskBuilder withSave(boolean save) { this.save = save; return this; }
            public StyleTaskBuilder setAutoApply(boolean auto) { autoApply = auto; return this; }
            public StyleTaskBuilder setBlocking(boolean blocking) { this.blocking = blocking; return this; }
            public StyleTaskBuilder setNotify(boolean notify) { this.notify = notify; return this; }
            public StyleTaskBuilder setCommit(boolean commit) { this.commit = commit; return this; }
            public StyleTaskBuilder withStyle(String style) { this.style = style; return this; }
            public StyleTaskBuilder withSetting(MakeupLookSettings setting) { baseSetting = setting; return this; }
            public StyleTaskBuilder setParams(TaskParams params) { this.params = params; return this; }
            public StyleTaskBuilder setFaceModel(Object faceModel) { this.faceModel = faceModel; return this; }
            public StyleTaskBuilder setPostTask(Runnable postTask) { this.postTask = postTask; return this; }
            public StyleTaskBuilder setCallback(FutureCallback<BeautifierTaskInfo> callback) { this.callback = callback; return this; }
            public StyleTaskBuilder withCallback(FutureCallback<BeautifierTaskInfo> callback) { return setCallback(callback); }
            public StyleTaskBuilder setHandler(FutureCallback<BeautifierTaskInfo> callback) { return setCallback(callback); }
            public StyleTaskBuilder setListener(FutureCallback<BeautifierTaskInfo> callback) { return setCallback(callback); }

            /**
             * Each build copies the builder's current field values into a new task, so later
             * setter calls do not change tasks already built, though object fields such as
             * settings stay shared by reference.
             */
            public StyleTask build() {
                return new StyleTask(this);
            }
        }

        /**
         * Builds a plain StyleTask; the subclasses below override build to return their own type.
         */
        public static class Builder extends StyleTaskBuilder {
            public Builder(MakeupLookSettings settings, BeautifierTaskInfo taskInfo) {
                super(settings, taskInfo);
            }
        }
    }

    /**
     * A style task that applies a whole look.
     */
    public static class Style extends StyleTask {
        /**
         * Package-private constructor, so outside the package a Style is obtained through its
         * Builder.
         */
        Style(StyleTaskBuilder b) {
            super(b);
        }

        public static class Builder extends StyleTaskBuilder {
            public Builder(MakeupLookSettings settings, BeautifierTaskInfo taskInfo) {
                super(settings, taskInfo);
            }

            /**
             * Covariant return lets callers receive a Style without casting.
             */
            @Override
            public Style build() {
                return new Style(this);
            }
        }
    }

    /**
     * Same shape as Style; only the runtime type differs.
     */
    public static class LookStyle extends Style {
        LookStyle(StyleTaskBuilder b) {
            super(b);
        }

        public static class Builder extends StyleTaskBuilder {
            public Builder(MakeupLookSettings settings, BeautifierTaskInfo taskInfo) {
                super(settings, taskInfo);
            }

            @Override
            public LookStyle build() {
                return new LookStyle(this);
            }
        }
    }

    /**
     * Built like the other task types, through its Builder.
     */
    public static class TaskRequest extends StyleTask {
        TaskRequest(StyleTaskBuilder b) {
            super(b);
        }

        public static class Builder extends StyleTaskBuilder {
            public Builder(MakeupLookSettings settings, BeautifierTaskInfo taskInfo) {
                super(settings, taskInfo);
            }

            @Override
            public TaskRequest build() {
                return new TaskRequest(this);
            }
        }
    }

    /**
     * Another StyleTask subtype with its own builder.
     */
    public static class ApplyParams extends StyleTask {
        ApplyParams(StyleTaskBuilder b) {
            super(b);
        }

        public static class Builder extends StyleTaskBuilder {
            public Builder(MakeupLookSettings settings, BeautifierTaskInfo taskInfo) {
                super(settings, taskInfo);
            }

            @Override
            public ApplyParams build() {
                return new ApplyParams(this);
            }
        }
    }

    /**
     * What a full update redraws beyond the makeup: the whole image and the masks.
     */
    public static final class TaskParams {
        public final boolean fullRefresh;
        public final boolean masks;

        /**
         * currentTaskParams below is built with both flags true.
         */
        public TaskParams(boolean fullRefresh, boolean masks) {
            this.fullRefresh = fullRefresh;
            this.masks = masks;
        }
    }

    public enum MotionName {
        NONE, EYE_BLINK, MOUTH_OPEN, HEAD_TURN, SMILE
    }

    /**
     * How far the wig editing went: whether its anchor points are on screen.
     */
    public static final class WigStatus {
        private final boolean overlay;
        private final int warpIndex;

        /**
         * Built only by getWigStatus, as a snapshot of wigOverlay and warpIndex at that moment.
         */
        WigStatus(boolean overlay, int warpIndex) {
            this.overlay = overlay;
            this.warpIndex = warpIndex;
        }

        public boolean showCirclePoints() {
            // Both conditions are needed: overlay on with warpIndex 0 gives false, and warpIndex 2
            // with overlay off also gives false.
            return overlay && warpIndex > 0;
        }
    }

    /**
     * The step of the wig warp the user is on (0 before any warp).
     */
    public static final class WarpState {
        private final int index;

        /**
         * A snapshot: later changes to warpIndex do not update an existing WarpState.
         */
        WarpState(int index) {
            this.index = index;
        }

        public int getIndex() {
            return index;
        }
    }

    /**
     * Which SKUs the beautifier may draw: any SKU with an id that was not switched off.
     */
    public static final class SkuStateManager {
        /**
         * Synchronized so enable and disable calls from different threads do not corrupt the set.
         * A guid that was never disabled counts as ready by default.
         */
        private final Set<String> disabled = Collections.synchronizedSet(new HashSet<String>());

        public boolean isSkuReady(String guid) {
            // Null or empty guids are never ready, whatever was enabled.
            if (TextUtils.isEmpty(guid) || disabled.contains(guid)) {
                return false;
            }
            return true;
        }

        public void setSkuEnabled(String guid, boolean enabled) {
            if (enabled) {
                disabled.remove(guid);
            } else {
                disabled.add(guid);
            }
        }
    }

    /**
     * Two independent managers: disabling a guid in one leaves it ready in the other.
     */
    public final SkuStateManager skuManager = new SkuStateManager();
    public final SkuStateManager genericSkuManager = new SkuStateManager();

    /** Logs the failures of tasks whose caller has nothing else to do with them. */
    public final FutureCallback<BeautifierTaskInfo> defaultCallback = new FutureCallback<BeautifierTaskInfo>() {
        @Override
        public void onSuccess(BeautifierTaskInfo result) {
            Log.verbose(TAG, "task done");
        }

        @Override
        public void onFailure(@NonNull Throwable t) {
            // A cancelled task also arrives here, with a CancellationException.
            Log.errorThrowable(TAG, "task failed", t);
        }
    };
    /**
     * These names all refer to the same defaultCallback object.
     */
    public final FutureCallback<BeautifierTaskInfo> defaultHandler = defaultCallback;
    public final FutureCallback<BeautifierTaskInfo> defaultApplyStyleHandler = defaultCallback;
    public final FutureCallback<BeautifierTaskInfo> beautifyCallback = defaultCallback;
    public final FutureCallback<BeautifierTaskInfo> eyeShadowCallback = defaultCallback;
    public final FutureCallback<BeautifierTaskInfo> taskListener = defaultCallback;
    /** Run after a full-quality task: the preview caches are stale then. */
    public final Runnable postTask = new Runnable() {
        @Override
        public void run() {
            clearPreviewCache();
        }
    };
    /**
     * One shared instance with fullRefresh and masks both true; it has no setters.
     */
    public final TaskParams currentTaskParams = new TaskParams(true, true);
    /**
     * Written by run on the executor thread and read elsewhere, hence volatile.
     */
    @Nullable
    public volatile Object faceModel;
    @Nullable
    public volatile String currentStyle;
    /**
     * Replaced wholesale by run, setEditContext, applyLookSettings and resetStyle, while setters
     * such as setPeltaRelSetting and resetMode change the current object in place.
     */
    public volatile MakeupLookSettings currentSetting = new MakeupLookSettings();

    /**
     * One worker thread means task bodies start strictly in submission order and never overlap.
     */
    private final ListeningExecutorService executor = MoreExecutors.listeningDecorator(
            Executors.newSingleThreadExecutor(app.threading.ThreadFactories.named(TAG)));
    /**
     * Guarded by synchronizing on the list itself, both here and in the listener submit registers.
     */
    private final List<ListenableFuture<BeautifierTaskInfo>> pending = new ArrayList<>();

    // ---- what the panels are editing ----

    private SkuUnit2.PaletteItem palette;
    /**
     * Unlike the volatile fields above, these panel fields have no lock or volatile marking.
     */
    private SkuUnit2.PatternItem pattern;
    private SkuUnit2.SkuItem<?> skuItem;
    /**
     * May hold any objects, but only YMKPrimitiveData.ColorData entries reach getSetting and
     * getWigSetting; the rest are dropped by colorData.
     */
    private final List<Object> colors = new ArrayList<>();
    private final List<Integer> intensities = new ArrayList<>();
    private final List<Integer> peltaRelIntensities = new ArrayList<>();
    /**
     * A mode with no entry counts as enabled in isModeEnabled.
     */
    private final Map<BeautyMode, Boolean> modeEnabled = new EnumMap<>(BeautyMode.class);
    private final Set<BeautyMode> changedModes = EnumSet.noneOf(BeautyMode.class);
    /**
     * Keyed by pattern name and guarded by its own monitor in getMask, setMask and
     * initModelCacheMap.
     */
    private final Map<String, YMKPrimitiveData.Mask> masks = new HashMap<>();
    /**
     * Handed out live by getKaiPatterns, so callers change this set directly.
     */
    private final Set<String> kaiPatterns = new HashSet<>();
    private boolean featureEnabled = true;
    private boolean previewEnabled = true;
    private boolean busy;
    private boolean dirty;
    private boolean needsRender;
    private boolean flag;
    /**
     * Built from the current time in milliseconds; two sessions started in the same millisecond
     * get the same name.
     */
    private String sessionName = newSessionName();
    @Nullable private Object previewTarget;

    // face
    @Nullable private UIFaceRect faceRect;
    @Nullable private Object faceAngles;
    @Nullable private Object landmarks;
    @Nullable private Object contour;
    @Nullable private Object faceData;
    @Nullable private Object hairMask;
    @Nullable private Object faceShape;
    @Nullable private Object eyeRegion;
    @Nullable private Object lipRegion;
    private float colorAngle;
    private float maskScale;
    private float rotation;
    private boolean flipped;

    // wig
    private MakeupLookSettings.WigSetting wigSetting;
    private final List<Object> wigColors = new ArrayList<>();
    private final List<Integer> wigIntensities = new ArrayList<>();
    /**
     * styleSkuId is the key into styleWarp and overrides the style id in getWigSetting.
     */
    private String styleSkuId;
    private String styleSkuKey;
    private final Map<String, Boolean> styleWarp = new HashMap<>();
    private boolean overlayMode;
    private boolean wigOverlay;
    private int warpIndex;

    // accessories
    private final MakeupLookSettings.EarringSetting defaultEarringSetting = new MakeupLookSettings.EarringSetting(null, "", null, null, false, false, true, true);
    private final MakeupLookSettings.HatSetting defaultHatSetting = new MakeupLookSettings.HatSetting(null, "", null, false);
    private final MakeupLookSettings.NecklaceSetting defaultNecklaceSetting = new MakeupLookSettings.NecklaceSetting(null, "", null, false);
    private final MakeupLookSettings.VelleZoSetting defaultVelleZoSetting = new MakeupLookSettings.VelleZoSetting(null, "", null, false);
    /**
     * Keys are strings such as "hat", "earring:left" or "hat:recipe:" plus a guid; the setters at
     * the end of the class build them.
     */
    private final Map<String, Object> accessoryTransforms = new HashMap<>();
    private final Map<String, Boolean> accessoryFlags = new HashMap<>();
    private final Set<String> earringSkus = new HashSet<>();
    private boolean accessoryDrawingEnabled = true;

    /**
     * Private so INSTANCE stays the only Stylist.
     */
    private Stylist() {
    }

    private static String newSessionName() {
        // Prefix plus the current time in milliseconds; initSession calls it again to start a new
        // name.
        return "stylist_" + System.currentTimeMillis();
    }

    // ---- running tasks ----

    /**
     * Runs the task: its settings become the current ones, the beautifier renders them and the
     * future completes with the task info once the beautifier reports it finished. A task given
     * a callback or a post task gets them called after that.
     */
    public ListenableFuture<BeautifierTaskInfo> submit(final StyleTask task) {
        // submitAsync runs the lambda on the single executor thread and makes the returned future
        // follow whichever future the lambda returns.
        final ListenableFuture<BeautifierTaskInfo> future = Futures.submitAsync(() -> {
            final ListenableFuture<BeautifierTaskInfo> result = run(task);
            // Hold the executor thread until the beautifier finishes, so the next task waits its turn.
            try {
                // Failures and cancellation are swallowed here only because the outer future
                // mirrors result's outcome. An interrupt while waiting instead ends the lambda
                // with InterruptedException, which fails the outer future.
                result.get();
            } catch (ExecutionException | CancellationException ignored) {
                // the outcome is passed on through the returned future
            }
            return result;
        }, executor);
        // Added after submission. If the task already finished, the listener below runs at once on
        // addListener and removes it again, so pending never keeps a done future.
        synchronized (pending) {
            pending.add(future);
        }
        future.addListener(() -> {
            synchronized (pending) {
                pending.remove(future);
            }
        }, MoreExecutors.directExecutor());
        // A cancelled task reaches the callback's onFailure with a CancellationException.
        if (task.callback != null) {
            Futures.addCallback(future, task.callback, MoreExecutors.directExecutor());
        }
        if (task.postTask != null) {
            future.addListener(task.postTask, MoreExecutors.directExecutor());
        }
        return future;
    }

    private ListenableFuture<BeautifierTaskInfo> run(StyleTask task) {
        // The task's settings object is copied, so later edits through currentSetting do not
        // change the caller's settings.
        final MakeupLookSettings settings = new MakeupLookSettings(task.settings);
        final BeautifierTaskInfo info = task.taskInfo;
        // A null style or faceModel keeps the previous value instead of clearing it.
        if (task.style != null) {
            currentStyle = task.style;
        }
        if (task.faceModel != null) {
            faceModel = task.faceModel;
        }
        // currentSetting is replaced even when the feature check below skips the render.
        currentSetting = settings;
        info.setMakeupState(settings);
        // With the feature off and no forceApply, the info is marked not applied and completes at
        // once, without reaching the beautifier.
        if (!featureEnabled && !task.forceApply) {
            info.setApplied(false);
            return Futures.immediateFuture(info);
        }
        final SettableFuture<BeautifierTaskInfo> done = SettableFuture.create();
        final BeautifierManager manager = BeautifierManager.getInstance();
        // Registered before submitTask, so a finish reported during submitTask is not missed.
        manager.addListener(new BeautifierManager.BeautifierListener() {
            @Override
            public void onTaskFinished(BeautifierTaskInfo finished) {
                // Identity check: the manager reports every task, and only this info completes
                // this future.
                if (finished != info) {
                    return;
                }
                manager.removeListener(this);
                done.set(finished);
            }
        });
        // done is also passed to the edit center, which may complete it itself; SettableFuture.set
        // returns false for a second completion, so whichever comes first wins.
        BeautifierEditCenter.getInstance().submitTask(info, done);
        return done;
    }

    public ListenableFuture<BeautifierTaskInfo> applyStyle(StyleTask task) {
        // applyStyle, applyStyleTask, applyLook, startTask and apply all delegate to submit with
        // no further steps.
        return submit(task);
    }

    public ListenableFuture<BeautifierTaskInfo> applyStyleTask(StyleTask task) {
        return submit(task);
    }

    public ListenableFuture<BeautifierTaskInfo> applyLook(StyleTask task) {
        return submit(task);
    }

    public ListenableFuture<BeautifierTaskInfo> startTask(StyleTask task) {
        return submit(task);
    }

    public ListenableFuture<BeautifierTaskInfo> apply(StyleTask task) {
        return submit(task);
    }

    public void cancelPendingTasks() {
        // Copies and clears the list under the lock, then cancels outside it, so callbacks and
        // post tasks triggered by cancellation run outside the critical section.
        final List<ListenableFuture<BeautifierTaskInfo>> copy;
        synchronized (pending) {
            copy = new ArrayList<>(pending);
            pending.clear();
        }
        for (ListenableFuture<BeautifierTaskInfo> f : copy) {
            // cancel(false) does not interrupt the executor thread; a task already waiting on the
            // beautifier keeps that thread until the render finishes, so the next queued task
            // still waits.
            f.cancel(false);
        }
    }

    public void cancelPending() {
        // cancelPending, clearPending and clearTasks are aliases of cancelPendingTasks.
        cancelPendingTasks();
    }

    public void clearPending() {
        cancelPendingTasks();
    }

    public void clearTasks() {
        cancelPendingTasks();
    }

    public boolean hasPending() {
        // True while any submitted task has not yet completed or been cancelled.
        synchronized (pending) {
            return !pending.isEmpty();
        }
    }

    // ---- rendered pictures ----

    /**
     * The current photo with the current settings, as a bitmap (null when there is no photo).
     */
    public ListenableFuture<Bitmap> captureBitmap() {
        // Goes through submit like any task: it waits behind queued tasks and, on running, makes a
        // copy of the settings read now current.
        return renderBitmap(false, currentSetting);
    }

    public ListenableFuture<Bitmap> renderBitmap(final boolean fullQuality, final MakeupLookSettings settings) {
        final BeautifierTaskInfo.TaskInfoBuilder builder = BeautifierTaskInfo.builder().withMakeup().withResultBuffer();
        if (fullQuality) {
            builder.enableFullQuality();
        }
        // The built task has no callback or post task, so neither defaultCallback nor postTask
        // runs for it.
        return Futures.transform(submit(new StyleTask.StyleTaskBuilder(settings, builder.build()).build()),
                info -> {
                    // A null info or a missing result buffer gives a null bitmap rather than a
                    // failure.
                    ImageBufferWrapper buffer = info == null ? null : info.getResultBuffer();
                    return buffer == null ? null : buffer.toBitmap();
                }, MoreExecutors.directExecutor());
    }

    /**
     * The rendered result, delivered only while the host is alive.
     */
    public ListenableFuture<Bitmap> captureResultBitmap(DisposableListener host, HangupListeners.ActivityHandle alive, boolean fullQuality) {
        // The liveness check happens when rendering completes, not when the request is made.
        return whileAlive(renderBitmap(fullQuality, currentSetting), alive);
    }

    /**
     * The thumbnail of the current look: the rendered photo cut square in the middle.
     */
    public ListenableFuture<Bitmap> getMyLookThumbnail(Activity activity, HangupListeners.ActivityHandle alive) {
        return whileAlive(Futures.transform(captureBitmap(), bitmap -> {
            if (bitmap == null) {
                return null;
            }
            int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
            // Centre crop to the shorter side. Example: 1080x1920 gives size 1080 at x 0, y
            // (1920-1080)/2 = 420.
            return Bitmap.createBitmap(bitmap, (bitmap.getWidth() - size) / 2, (bitmap.getHeight() - size) / 2, size, size);
        }, MoreExecutors.directExecutor()), alive);
    }

    private static <V> ListenableFuture<V> whileAlive(ListenableFuture<V> future, HangupListeners.ActivityHandle alive) {
        // A null handle always delivers. When the host is gone the value is dropped and a
        // cancelled future is returned, so callbacks see a CancellationException.
        return Futures.transformAsync(future, v -> alive == null || alive.isAlive()
                ? Futures.immediateFuture(v) : Futures.<V>immediateCancelledFuture(), MoreExecutors.directExecutor());
    }

    // ---- settings the panels read back ----

    public BeautifierEditCenter getDataEditCenter() {
        return BeautifierEditCenter.getInstance();
    }

    public MakeupLookSettings getEffectSet() {
        // Returns a new object built from currentSetting each time, not currentSetting itself.
        return new MakeupLookSettings(currentSetting);
    }

    /**
     * The setting of the current mode as the panel shows it: the chosen pattern and palette, the
     * colours and the intensity.
     */
    @SuppressWarnings("unchecked")
    public MakeupLookSettings.BaseSetting getSetting() {
        final MakeupLookSettings.BaseSetting setting = new MakeupLookSettings.BaseSetting();
        // Built fresh from the panel fields, not from currentSetting, so changes made by tasks do
        // not show here.
        setting.setBeautyMode(currentMode);
        // A null pattern or palette leaves that guid unset on the new setting.
        if (pattern != null) {
            setting.setPatternGuid(pattern.getGuid());
        }
        if (palette != null) {
            setting.setPaletteGuid(palette.getGuid());
        }
        setting.setColors(colorData(colors));
        setting.setIntensities(intensities);
        // The first intensity is the single value. Example: [70, 30] gives 70, and an empty list
        // gives 50.
        setting.setIntensity(intensities.isEmpty() ? DEFAULT_INTENSITY : intensities.get(0));
        return setting;
    }

    private static List<YMKPrimitiveData.ColorData> colorData(List<Object> colors) {
        // Keeps the order of the ColorData entries and silently skips entries of any other type.
        final List<YMKPrimitiveData.ColorData> list = new ArrayList<>();
        for (Object c : colors) {
            if (c instanceof YMKPrimitiveData.ColorData) {
                list.add((YMKPrimitiveData.ColorData) c);
            }
        }
        return list;
    }

    public MakeupLookSettings.BaseSetting getBaseSetting() {
        return getSetting();
    }

    public int getDefaultIntensity() {
        return DEFAULT_INTENSITY;
    }

    public Set<String> getKaiPatterns() {
        return kaiPatterns;
    }

    public EyebrowDataSync.DefaultLookEyebrowStore getLookEyebrowStore() {
        return EyebrowDataSync.DefaultLookEyebrowStore.INSTANCE;
    }

    public EyebrowDataSync.ActiveEyebrowStore getActiveEyebrowStore() {
        return EyebrowDataSync.ActiveEyebrowStore.INSTANCE;
    }

    public String getSessionName() {
        return sessionName;
    }

    @Nullable
    public YMKPrimitiveData.Mask getMask(String patternName) {
        // Same lock as setMask and initModelCacheMap, so lookups never see the map mid-clear.
        synchronized (masks) {
            return masks.get(patternName);
        }
    }

    public void setMask(String patternName, YMKPrimitiveData.Mask mask) {
        synchronized (masks) {
            masks.put(patternName, mask);
        }
    }

    // ---- what the panel edits ----

    public void setPalette(SkuUnit2.PaletteItem palette) {
        this.palette = palette;
    }

    public void setPaletteItem(SkuUnit2.PaletteItem palette) {
        setPalette(palette);
    }

    public void setPattern(SkuUnit2.PatternItem pattern) {
        this.pattern = pattern;
    }

    public void setPatternItem(SkuUnit2.PatternItem pattern) {
        setPattern(pattern);
    }

    public void setSkuItem(SkuUnit2.SkuItem<?> item) {
        skuItem = item;
        // A PatternItem passed here also becomes the current pattern; any other item leaves
        // pattern unchanged.
        if (item instanceof SkuUnit2.PatternItem) {
            pattern = (SkuUnit2.PatternItem) item;
        }
    }

    public void setColors(List<?> list) {
        // The field list is refilled from the argument, so later changes to the caller's list do
        // not reach it; null simply clears it.
        colors.clear();
        if (list != null) {
            colors.addAll(list);
        }
    }

    public void setIntensities(List<Integer> list) {
        intensities.clear();
        if (list != null) {
            intensities.addAll(list);
        }
    }

    public void setIntensity(int intensity) {
        // setIntensity(80) leaves intensities as [80], dropping any earlier values.
        setIntensities(Collections.singletonList(intensity));
    }

    public void setPeltaRelSetting(MakeupLookSettings.PeltaRelSetting setting) {
        // Writes into the current settings object in place; the next run replaces that object with
        // a copy of the task's settings.
        currentSetting.setPeltaRelSetting(setting);
    }

    public void setPeltaRelIntensities(List<Integer> list) {
        peltaRelIntensities.clear();
        if (list != null) {
            peltaRelIntensities.addAll(list);
        }
    }

    public void setModeEnabled(BeautyMode mode, boolean enabled) {
        modeEnabled.put(mode, enabled);
    }

    public void setBeautyModeEnabled(BeautyMode mode, boolean enabled) {
        setModeEnabled(mode, enabled);
    }

    public boolean isModeEnabled(BeautyMode mode) {
        Boolean enabled = modeEnabled.get(mode);
        // No entry means enabled. A mode never set, or one cleared by resetMode with enable true,
        // reads as enabled.
        return enabled == null || enabled;
    }

    public void setModeChanged(BeautyMode mode, boolean changed) {
        if (changed) {
            changedModes.add(mode);
        } else {
            changedModes.remove(mode);
        }
    }

    /**
     * The mode's setting goes back to none; it is switched back on when asked.
     */
    public void resetMode(BeautyMode mode, boolean enable) {
        // The mode's setting is removed in place on currentSetting. With enable false, an earlier
        // disabled flag stays as it was rather than being set to false.
        currentSetting.setSetting(mode, null);
        changedModes.remove(mode);
        if (enable) {
            modeEnabled.remove(mode);
        }
    }

    public void setFeatureEnabled(boolean enabled) {
        // Read by run: while false, tasks without forceApply complete at once and unapplied.
        featureEnabled = enabled;
    }

    public void setPreviewEnabled(boolean enabled) {
        previewEnabled = enabled;
    }

    public boolean isPreviewEnabled() {
        return previewEnabled;
    }

    public void setBusy(boolean busy) {
        this.busy = busy;
    }

    public boolean isBusy() {
        return busy;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    public boolean isDirty() {
        return dirty;
    }

    public void setNeedsRender(boolean needsRender) {
        this.needsRender = needsRender;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    public void setPreviewTarget(@Nullable Object target) {
        previewTarget = target;
    }

    /**
     * The settings a panel session starts from, for the given face.
     */
    public void setEditContext(MakeupLookSettings settings, int faceIndex) {
        // Replaces currentSetting with a new object. The wig setting is kept by reference, and
        // getWigSetting copies it before handing it out.
        currentSetting = new MakeupLookSettings(settings);
        if (settings != null && settings.getWigSetting() != null) {
            wigSetting = settings.getWigSetting();
        }
    }

    public void initSession(MakeupLookSettings settings, int faceIndex) {
        setEditContext(settings, faceIndex);
        // Each session start also gets a fresh session name, after the context is set.
        sessionName = newSessionName();
    }

    public void init() {
        // Clears only the panel choice; currentSetting and pending tasks are not touched.
        reset();
    }

    public void initPipeline() {
        // Turns rendering and preview back on after setFeatureEnabled(false) or
        // setPreviewEnabled(false).
        featureEnabled = true;
        previewEnabled = true;
    }

    public void initModels() {
        initModelCacheMap();
    }

    public void loadModels() {
        initModelCacheMap();
    }

    public void initModelCacheMap() {
        // initModels, loadModels and clearEngineCache all arrive here and only empty the mask map.
        synchronized (masks) {
            masks.clear();
        }
    }

    public void warmUp() {
        busy = false;
    }

    public void prepare() {
        // Queued tasks are dropped before the redraw is marked, so the redraw starts from an empty
        // queue.
        cancelPendingTasks();
        needsRender = true;
    }

    public void prepareLooks() {
        prepare();
        // prepareLooks also forgets the current style so the next look sets it afresh.
        currentStyle = null;
    }

    public void commitChanges() {
        // Marks the edit as saved: the dirty flag drops and no mode counts as changed.
        dirty = false;
        changedModes.clear();
    }

    // ---- resets ----

    /**
     * The panel choice goes back to none: palette, pattern, colours and intensities.
     */
    public void reset() {
        // Leaves modeEnabled, changedModes, currentSetting and the wig fields alone; resetSettings
        // also clears the two mode collections.
        palette = null;
        pattern = null;
        skuItem = null;
        colors.clear();
        intensities.clear();
        peltaRelIntensities.clear();
        dirty = false;
    }

    public void resetSettings() {
        reset();
        modeEnabled.clear();
        changedModes.clear();
    }

    public void resetColors() {
        colors.clear();
    }

    public void resetStyle() {
        currentStyle = null;
        // currentSetting becomes a new empty settings object rather than being cleared in place.
        currentSetting = new MakeupLookSettings();
    }

    public void resetLooks() {
        // Only the look guid and style go; per-mode settings inside currentSetting stay.
        currentSetting.setLookGuid(null);
        currentStyle = null;
    }

    public void resetEffects() {
        // clearEffects arrives here too.
        currentSetting.setSetting(BeautyMode.COLOR_EFFECT, null);
    }

    public void clearEffects() {
        resetEffects();
    }

    public void resetFaceArt() {
        currentSetting.setSetting(BeautyMode.FACE_ART, null);
    }

    public void resetFaces() {
        // hairMask, faceShape and the eye and lip regions survive this; clearFace also drops
        // faceShape.
        faceRect = null;
        faceAngles = null;
        landmarks = null;
        contour = null;
        faceData = null;
    }

    public void resetAccessories() {
        // Clears transforms, flags and earring SKUs but keeps accessoryDrawingEnabled and the
        // accessory settings in currentSetting.
        accessoryTransforms.clear();
        accessoryFlags.clear();
        earringSkus.clear();
    }

    public void clearAccessories() {
        resetAccessories();
        // Also drops the settings of the five accessory modes, eyewear included, from
        // currentSetting in place.
        for (BeautyMode mode : new BeautyMode[]{BeautyMode.EARRINGS, BeautyMode.HAT, BeautyMode.NECKLACE, BeautyMode.HAIR_BAND, BeautyMode.EYE_WEAR}) {
            currentSetting.setSetting(mode, null);
        }
    }

    public void clearSession() {
        // Resets only the wig overlay and warp progress; styleSkuId, styleSkuKey and the wig
        // colours and intensities stay.
        wigOverlay = false;
        warpIndex = 0;
        overlayMode = false;
        styleWarp.clear();
    }

    public void clearCache() {
        // Each step touches different state: the redraw flag, faceModel, then the mask map.
        clearPreviewCache();
        clearFaceCache();
        clearEngineCache();
    }

    public void clearPreviewCache() {
        // Only marks a redraw as needed; nothing is freed here.
        needsRender = true;
    }

    public void clearFaceCache() {
        // The next task carrying a faceModel sets it again.
        faceModel = null;
    }

    public void clearEngineCache() {
        initModelCacheMap();
    }

    /**
     * Deletes the cache files of earlier runs (the stylist folder in the app's cache).
     */
    public void clearGlobalCacheFiles() {
        // Same recursive delete as the wig thumbnails, applied to the stylist directory in the
        // app's cache.
        deleteTree(new File(Globals.getInstance().getCacheDir(), "stylist"));
    }

    public void clearHair() {
        hairMask = null;
    }

    public void clearEyes() {
        eyeRegion = null;
    }

    public void clearLips() {
        lipRegion = null;
    }

    public void clearSkin() {
        // Both floats go back to 0, the same value setMaskEnabled stores when the mask is off.
        colorAngle = 0;
        maskScale = 0;
    }

    public void clearFace() {
        resetFaces();
        faceShape = null;
    }

    public void refreshStyle() {
        needsRender = true;
    }

    public void refreshPreview() {
        needsRender = true;
    }

    // ---- the face ----

    public void setFaceData(Object data, boolean refresh) {
        faceData = data;
        // With refresh false the data is stored without marking a redraw.
        if (refresh) {
            needsRender = true;
        }
    }

    @Nullable
    public <T> T getFaceData() {
        // The cast is unchecked under erasure, so a wrong type fails with ClassCastException where
        // the caller assigns the result, not here.
        @SuppressWarnings("unchecked") T data = (T) faceData;
        return data;
    }

    public void setFaceRect(@Nullable UIFaceRect rect, boolean refresh) {
        faceRect = rect;
        if (refresh) {
            needsRender = true;
        }
    }

    @Nullable
    public UIFaceRect getFaceRect() {
        return faceRect;
    }

    public void setFaceAngles(Object angles) {
        faceAngles = angles;
    }

    public void setLandmarks(Object landmarks, Object contour) {
        this.landmarks = landmarks;
        this.contour = contour;
    }

    public void setHairMask(Object mask) {
        hairMask = mask;
    }

    public void setFaceShape(Object shape, boolean refresh) {
        faceShape = shape;
        if (refresh) {
            needsRender = true;
        }
    }

    public void setEyeRegion(Object eyes, Object lips) {
        eyeRegion = eyes;
        lipRegion = lips;
    }

    public void setColorSetting(float angle) {
        colorAngle = angle;
    }

    public void setMaskEnabled(float scale, boolean enabled) {
        // Off always stores 0 whatever the scale: (1.5, false) stores 0 and (1.5, true) stores
        // 1.5.
        maskScale = enabled ? scale : 0;
    }

    public void setParams(float rotation, boolean flipped) {
        this.rotation = rotation;
        this.flipped = flipped;
    }

    // ---- wig ----

    public void setColorList(List<?> list) {
        wigColors.clear();
        if (list != null) {
            wigColors.addAll(list);
        }
    }

    public void setIntensityList(List<Integer> list) {
        wigIntensities.clear();
        if (list != null) {
            wigIntensities.addAll(list);
        }
    }

    public void setStyleNames(String skuId, String skuKey) {
        styleSkuId = skuId;
        styleSkuKey = skuKey;
        // Also makes the SKU id the current style; a later task with a non-null style overrides
        // it.
        currentStyle = skuId;
    }

    public void setStyleFlag(String skuId, boolean warp) {
        // Per-SKU switch read by requestWarp; a SKU with no entry takes no warp.
        styleWarp.put(skuId, warp);
    }

    public void setOverlayMode(boolean overlay) {
        overlayMode = overlay;
    }

    public void setWigOverlay(boolean overlay, int warpIndex) {
        wigOverlay = overlay;
        this.warpIndex = warpIndex;
    }

    /**
     * A warp is done for styles that take one; a change of style starts the warp steps over.
     */
    public boolean requestWarp(boolean changed) {
        if (changed) {
            // A change of style resets the warp steps even when the new style takes no warp.
            warpIndex = 0;
        }
        // True only when the current style SKU has true in styleWarp; a null SKU or a missing
        // entry gives false.
        Boolean warp = styleSkuId == null ? null : styleWarp.get(styleSkuId);
        return warp != null && warp;
    }

    public WarpState getWarpState() {
        return new WarpState(warpIndex);
    }

    public WigStatus getWigStatus() {
        return new WigStatus(wigOverlay, warpIndex);
    }

    /**
     * The wig setting as edited: the style, its colours and its intensity.
     */
    public MakeupLookSettings.WigSetting getWigSetting() {
        // Without a stored wig setting, a new one is built from the style SKU, the palette guid,
        // the wig colours and intensity 50; with one, a copy of it is used.
        final MakeupLookSettings.WigSetting setting = wigSetting == null
                ? new MakeupLookSettings.WigSetting(null, styleSkuId, palette == null ? null : palette.getGuid(), colorData(wigColors),
                        DEFAULT_INTENSITY, null, null, false, false)
                : wigSetting.copy();
        // The panel values then override the base. Example: stored intensity 60 with
        // wigIntensities [40] returns 40, and an empty list keeps 60.
        if (styleSkuId != null) {
            setting.setStyleId(styleSkuId);
        }
        if (!wigIntensities.isEmpty()) {
            setting.setIntensity(wigIntensities.get(0));
        }
        // The smooth flag always comes from the flag field set by setFlag.
        setting.setSmooth(flag);
        return setting;
    }

    // ---- accessories ----

    public MakeupLookSettings.EyewearSetting createEyewearSetting() {
        // Without a selected SKU item the setting gets null metadata and an empty guid, like the
        // default accessory templates.
        return skuItem == null ? new MakeupLookSettings.EyewearSetting(null, "", null, false)
                : new MakeupLookSettings.EyewearSetting(skuItem.getMetadata(), skuItem.getGuid(), null, false);
    }

    public MakeupLookSettings.EarringSetting copyDefaultEarringSetting() {
        // The selected SKU item's metadata and guid take priority; the template copy is used only
        // when nothing is selected.
        return skuItem == null ? (MakeupLookSettings.EarringSetting) defaultEarringSetting.copy()
                : new MakeupLookSettings.EarringSetting(skuItem.getMetadata(), skuItem.getGuid(), null, null, false, false, true, true);
    }

    public MakeupLookSettings.HatSetting copyDefaultHatSetting() {
        return skuItem == null ? (MakeupLookSettings.HatSetting) defaultHatSetting.copy()
                : new MakeupLookSettings.HatSetting(skuItem.getMetadata(), skuItem.getGuid(), null, false);
    }

    public MakeupLookSettings.NecklaceSetting copyDefaultNecklaceSetting() {
        return skuItem == null ? (MakeupLookSettings.NecklaceSetting) defaultNecklaceSetting.copy()
                : new MakeupLookSettings.NecklaceSetting(skuItem.getMetadata(), skuItem.getGuid(), null, false);
    }

    public MakeupLookSettings.VelleZoSetting copyDefaultVelleZoSetting() {
        return skuItem == null ? (MakeupLookSettings.VelleZoSetting) defaultVelleZoSetting.copy()
                : new MakeupLookSettings.VelleZoSetting(skuItem.getMetadata(), skuItem.getGuid(), null, false);
    }

    /**
     * The look's accessory settings (of one face) become the current ones.
     */
    public void applyLookSettings(MakeupLookSettings settings, int faceIndex) {
        if (settings != null) {
            // A null argument keeps currentSetting but still marks the edit dirty.
            currentSetting = new MakeupLookSettings(settings);
        }
        dirty = true;
    }

    public void syncEarringSetting(MakeupLookSettings settings, int faceIndex) {
        // The four sync methods all replace the whole currentSetting, not only their accessory's
        // part.
        applyLookSettings(settings, faceIndex);
    }

    public void syncHatSetting(MakeupLookSettings settings, int faceIndex) {
        applyLookSettings(settings, faceIndex);
    }

    public void syncNecklaceSetting(MakeupLookSettings settings, int faceIndex) {
        applyLookSettings(settings, faceIndex);
    }

    public void syncVelleZoSetting(MakeupLookSettings settings, int faceIndex) {
        applyLookSettings(settings, faceIndex);
    }

    public void refreshEarrings() {
        // The refresh methods only mark a redraw as needed.
        needsRender = true;
    }

    public void refreshHat() {
        needsRender = true;
    }

    public void refreshNecklace() {
        needsRender = true;
    }

    public void refreshVelleZo() {
        needsRender = true;
    }

    public void updateAccessory(String targetId, boolean autoSwitchIn) {
        // Stored under "update:" plus the target id, so each target keeps its own auto-switch
        // flag.
        accessoryFlags.put("update:" + targetId, autoSwitchIn);
        needsRender = true;
    }

    public void setAccessoryDrawingEnabled(boolean enabled) {
        accessoryDrawingEnabled = enabled;
    }

    public void setAccessoryTransform(@Nullable Object transform) {
        // The one-argument form always writes the eyewear entry.
        accessoryTransforms.put("eyewear", transform);
    }

    public void setAccessoryTransform(Object accessoryType, @Nullable Object matrix) {
        // The key is String.valueOf of the type, so a null type is stored under "null".
        accessoryTransforms.put(String.valueOf(accessoryType), matrix);
    }

    public void setEarringSkus(Collection<SkuMetadata> skus) {
        // The set is refilled with each SKU's guid; duplicate guids collapse and a null collection
        // just clears it.
        earringSkus.clear();
        if (skus != null) {
            for (SkuMetadata sku : skus) {
                earringSkus.add(sku.getSkuGuid());
            }
        }
    }

    public void setEarringsFaceDetected(boolean detected) {
        // The four face-detected flags use fixed keys, so each call overwrites the previous value.
        accessoryFlags.put("earrings:face", detected);
    }

    public void setHatFaceDetected(boolean detected) {
        accessoryFlags.put("hat:face", detected);
    }

    public void setNecklaceFaceDetected(boolean detected) {
        accessoryFlags.put("necklace:face", detected);
    }

    public void setVelleZoFaceDetected(boolean detected) {
        accessoryFlags.put("headband:face", detected);
    }

    public void setHatInRecipe(String skuGuid, boolean inRecipe) {
        // The hat and headband recipe flags are kept per SKU guid; the necklace flag uses a single
        // key.
        accessoryFlags.put("hat:recipe:" + skuGuid, inRecipe);
    }

    public void setNecklaceInRecipe(boolean inRecipe) {
        accessoryFlags.put("necklace:recipe", inRecipe);
    }

    public void setVelleZoInRecipe(String skuGuid, boolean inRecipe) {
        accessoryFlags.put("headband:recipe:" + skuGuid, inRecipe);
    }

    public void setLeftEarringInRecipe(String effectId, boolean inRecipe) {
        // Earring flags are kept per side and per effect id, so the left and right earrings of one
        // SKU have separate entries.
        accessoryFlags.put("earring:left:recipe:" + effectId, inRecipe);
    }

    public void setRightEarringInRecipe(String effectId, boolean inRecipe) {
        accessoryFlags.put("earring:right:recipe:" + effectId, inRecipe);
    }

    public void setLeftEarringAngleLimited(String effectId, boolean limited) {
        accessoryFlags.put("earring:left:angle:" + effectId, limited);
    }

    public void setRightEarringAngleLimited(String effectId, boolean limited) {
        accessoryFlags.put("earring:right:angle:" + effectId, limited);
    }

    public void setHatTransform(@Nullable Object transform) {
        // HashMap accepts null values, so a null transform is stored as an entry rather than
        // removing the key.
        accessoryTransforms.put("hat", transform);
    }

    public void setNecklaceTransform(@Nullable Object transform) {
        accessoryTransforms.put("necklace", transform);
    }

    public void setVelleZoTransform(@Nullable Object transform) {
        accessoryTransforms.put("headband", transform);
    }

    public void setLeftEarringTransform(@Nullable Object transform) {
        accessoryTransforms.put("earring:left", transform);
    }

    public void setRightEarringTransform(@Nullable Object transform) {
        accessoryTransforms.put("earring:right", transform);
    }
}
