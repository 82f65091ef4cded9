/*
 * Keeps the shared status of photo editing: the current image id and path, the makeup and beauty
 * mode, the face list, the busy, loading and saving flags, and one undo session per image.
 * getDefault looks up an instance in INSTANCE_CACHE under cacheKey, where NULL_KEY maps to the
 * InstanceHolder singleton; getInstance returns that singleton whatever the key. Setters that
 * change a watched value post a runnable to the main looper, and most of these runnables copy
 * their listener list under the object's monitor before calling out. Global sessions live in a
 * ConcurrentHashMap that getOrCreateSession fills on demand, and fine-tune and local edits each
 * have a SessionManagerLocal. The save methods run SessionManager.saveState on an executor,
 * passing STATE_COMPARATOR to decide whether a new state overrides the last one.
 */
package com.torletro.youcammakeup.kernelctrl.status;


import android.app.Activity;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.Globals;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.EditViewActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.setting.PhotoQuality;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.ColorDistanceUnit;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.face.FaceDataUnit;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.toolbar.FineTuneToolBar;

import com.torletro.youcammakeup.jniproxy.UIFaceAlignmentData;
import com.torletro.youcammakeup.kernelctrl.BeautifierTaskInfo;
import com.torletro.youcammakeup.kernelctrl.Stylist;
import com.torletro.youcammakeup.kernelctrl.VenusHelper;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupLookSettings;
import com.torletro.youcammakeup.kernelctrl.panzoomviewer.GLImageView;
import com.torletro.youcammakeup.kernelctrl.viewengine.ImageBufferWrapper;
import com.torletro.youcammakeup.kernelctrl.viewengine.ViewEngine;
import com.torletro.youcammakeup.kernelctrl.panzoomviewer.ImageLoader;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListenableFutureTask;
import com.pf.common.debug.NotAnError;
import com.pf.common.utility.Log;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.ItemSubType;
import com.pf.ymk.model.MakeupMode;

import io.reactivex.functions.BiFunction;

import app.makeup.background.FaceAlignmentInfo;

import face.FaceData;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

import app.util.FileUtils2;

import app.content.SkuDownloader;
import app.content.GridConfig;

import app.ids.TaskCallback;

import checks.Preconditions2;

import makeup.state.BeautifierStateHelper;

public class StatusManager {
    /**
     * Wraps isSameImageState as an RxJava BiFunction taking (previous, new). saveImageStateAsync
     * and applyLocalWithCallback pass it to the session code, which reads its result as the
     * shouldOverride flag.
     */
    public static final BiFunction<ImageStateInfo, ImageStateInfo, Boolean> STATE_COMPARATOR =
            (oldInfo, current) -> isSameImageState(oldInfo, current);
    /**
     * A Guava LoadingCache with no size or expiry limit, so each instance it builds stays for the
     * life of the process. The first getUnchecked for a key runs load, and later lookups for the
     * same key return that same instance.
     */
    public static final LoadingCache<Object, StatusManager> INSTANCE_CACHE =
            CacheBuilder.newBuilder().build(new CacheLoader<Object, StatusManager>() {
                @Override
                public StatusManager load(@NonNull Object key) throws Exception {
                    // The identity test means only the NULL_KEY sentinel maps to the singleton,
                    // which keeps getDefault and getInstance on the same object while no key is
                    // set. Any other key gets its own new StatusManager.
                    return key == NULL_KEY ? InstanceHolder.getInstance() : new StatusManager();
                }
            });

    /**
     * Guava caches reject null keys, so this private object stands in for "no key".
     */
    private static final Object NULL_KEY = new Object();
    /**
     * Volatile, so a key set on one thread is seen by getDefault on any other. setCacheKey and
     * resetCacheKey also call BeautifierStateHelper.refresh, and writing the field directly skips
     * that call.
     */
    public static volatile Object cacheKey = NULL_KEY;

    /**
     * Generated once when the class is initialised, so it stays the same for the whole process.
     */
    public static final UUID SESSION_UUID = UUID.randomUUID();

    /**
     * Returns true when the new state b should override a instead of standing as a separate state.
     * Worked example with lipstick in both states, the same group, modes and type, and different
     * item guids: the default branch sets isSameItemGuid to true, so the result is true. With
     * EYE_SIZE in both states and different item guids the result is false.
     */
    public static Boolean isSameImageState(@Nullable ImageStateInfo a, @Nullable ImageStateInfo b)
            throws Exception {
        // While the console SKU downloader is active, every pair counts as different, so no state
        // overrides another.
        if (SkuDownloader.ConsoleSkuDownloader.isConsoleActive()) {
            return false;
        }

        final boolean shouldOverride;
        // If either side is null the result is true, and no field is read.
        if (a == null || b == null) {
            shouldOverride = true;
        } else if (a.type == b.type && a.type.shouldOverrideSession) {
            shouldOverride = true;
        } else if (b.makeupMode == MakeupMode.BACKGROUND || b.beautyMode == BeautyMode.EYE_BROW_SHAPE) {
            shouldOverride = b.shouldOverrideSession();
        } else {
            final boolean isSameItemGuid;
            // If the beauty modes differ, this value does not matter, because the beautyMode test
            // below already makes the result false.
            if (a.beautyMode != b.beautyMode) {
                isSameItemGuid = true;
            } else {
                // For the size, reshape and contour modes, each item counts as its own step: a
                // different itemGuid (compared with ==) blocks the override. All other modes
                // ignore the item.
                switch (a.beautyMode) {
                    case LIP_SIZE:
                    case EYE_SIZE:
                    case NOSE_SIZE:
                    case FACE_RESHAPE:
                    case FACE_CONTOUR:
                        isSameItemGuid = a.itemGuid == b.itemGuid;
                        break;
                    default:
                        isSameItemGuid = true;
                        break;
                }
            }
            // All five conditions must hold. For example, the same makeup and beauty mode in a
            // different group gives false, which keeps both states.
            shouldOverride = a.groupId == b.groupId
                    && a.makeupMode == b.makeupMode
                    && a.beautyMode == b.beautyMode
                    && isSameItemGuid
                    && a.type == b.type;
        }
        return shouldOverride;
    }


    /**
     * Called on the main thread from setBeautifierTask. It receives currentTask as it stands when
     * the posted runnable runs, not the argument that setBeautifierTask was given.
     */
    public interface TaskListener {
        void onBeautifierTaskChanged(BeautifierTaskInfo Task);
    }

    /**
     * Fired from setImageId with the image path captured at the moment setImageId was called.
     */
    public interface ImageChangeListener {
        void onImageChanged(long newId, Object imagePath, UUID sessionId);
    }

    /**
     * Lazy holder: INSTANCE is built when this nested class is first initialised, and JVM class
     * initialisation makes that happen once, even with several threads. The nested class can call
     * StatusManager's private constructor.
     */
    public static class InstanceHolder {
        public static final StatusManager INSTANCE = new StatusManager();

        public static StatusManager getInstance() {
            return InstanceHolder.INSTANCE;
        }
    }

    public interface ViewChangeListener {
        void onViewChanged(GLImageView.ViewChangeType viewChangeType, int actionWithType);
    }

    public interface MotionListener {
        void onMotionChanged(Stylist.MotionName motionID, boolean start);
    }

    @Deprecated
    public interface ParamListener {
        void onParamChanged(String param, boolean start, Float... value);
    }

    public interface WigWarpListener {
        void onWigWarpStateChanged(StatusManager.WigWarpState state);
    }

    public interface ToggleListener {
        void onToggle(boolean value);
    }

    public interface SessionResetListener {
        void onSessionReset();
    }

    public interface MakeupModeListener {
        void onMakeupModeChanged(MakeupMode mode);
    }

    public interface ImageStateListener {
        void onImageStateChanged(ImageStateChangedEvent event);
    }

    public interface ImageIdListener {
        void onImageIdChanged(long imageId);
    }

    public interface FaceAlignmentListener {
        void onFaceAlignment(UIFaceAlignmentData data, FaceAlignmentInfo face, BeautifierTaskInfo info);
    }

    public interface FlagListener {
        void onLoadingChanged(boolean flag);
    }

    public interface PathListener {
        void onImagePathChanged(Object path);
    }

    public interface BufferNameListener {
        void onBufferNameChanged(com.torletro.youcammakeup.kernelctrl.panzoomviewer.ImageLoader.BufferName bufferName);
    }

    public interface NullPathListener {
        void onNullImagePath();
    }

    public interface MarkerListener {

    }

    public interface ImageDataListener {
        void onImageData(long imageId, ImageBufferWrapper data);
    }

    public interface ProcessListener {

    }

    public interface ResetListener {
        void onReset();
    }

    public interface StateObserver {

    }

    public interface FinishListener {
        void onFinish();
    }

    public interface BufferListener {
        void onBufferUpdated(ImageLoader.BufferName bufferName, Long imageID);
    }

    @Deprecated
    private MakeupLookSettings dataEditCenter;

    @Deprecated
    public boolean autoApply = true;

    private List<FaceData> faceList;

    /**
     * Public and stored by reference through setImageIds, so a change the caller makes to that
     * list shows in the read-only view that getImageIds returns.
     */
    public List<Long> imageIds;
    private int faceCount;
    private boolean busy;
    private boolean restoring;
    private boolean saving;
    private boolean fromLiveCamera;
    private UUID cameraSessionId;
    private boolean loading;
    private String imagePath;
    /**
     * -1 means no image. setImageId logs a warning when it is given -1 but still stores it.
     */
    private long imageId = -1;
    private long activeSessionId = -1;
    /**
     * -1 means no pending result. getReverseImageId returns this same field, and clearTempState
     * resets it to -1.
     */
    private long pendingId = -1;
    private MakeupMode makeupMode = MakeupMode.UNDEFINED;
    private BeautyMode beautyMode = BeautyMode.UNDEFINED;
    private ItemSubType itemSubType = ItemSubType.NONE;

    /**
     * Each dispatch goes through this handler, so listeners run on the main thread in posting
     * order, after the calling method has returned, whatever thread the caller was on.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Holds the deprecated names list. getFirstName reads its first entry, or "" when the list is
     * empty.
     */
    private final List<String> names = new ArrayList<>();
    private final List<TaskListener> taskListeners = new ArrayList<>();
    private final List<ImageChangeListener> imageChangeListeners = new ArrayList<>();
    private final List<MarkerListener> markerListeners = new ArrayList<>();
    private final List<StateObserver> stateObservers = new ArrayList<>();
    private final List<FaceAlignmentListener> faceAlignmentListeners = new ArrayList<>();
    private final List<PathListener> pathListeners = new ArrayList<>();
    private final List<BufferNameListener> bufferNameListeners = new ArrayList<>();
    private final List<FlagListener> flagListeners = new ArrayList<>();
    private final List<ImageDataListener> imageDataListeners = new ArrayList<>();
    private final List<ImageIdListener> imageIdListeners = new ArrayList<>();
    private final List<ImageStateListener> imageStateListeners = new ArrayList<>();
    private final List<ViewChangeListener> viewChangeListeners = new ArrayList<>();
    private final List<NullPathListener> nullPathListeners = new ArrayList<>();
    private final List<SessionResetListener> sessionResetListeners = new ArrayList<>();
    private final List<MakeupModeListener> makeupModeListeners = new ArrayList<>();
    private final List<ToggleListener> toggleListeners = new ArrayList<>();
    private final List<ParamListener> paramListeners = new ArrayList<>();
    private final List<MotionListener> motionListeners = new ArrayList<>();
    private final List<WigWarpListener> wigWarpListeners = new ArrayList<>();
    private final List<ResetListener> resetListeners = new ArrayList<>();

    private BeautifierTaskInfo currentTask;
    private String sessionPath;
    private String sessionName;
    private long lastSessionId = -1;

    /**
     * Concurrent, so that computeIfAbsent in getOrCreateSession is atomic for each image id. The
     * field is not final because releaseAllSessions swaps in a new map instead of clearing this
     * one.
     */
    private Map<Long, SessionManager> sessions = new ConcurrentHashMap<>();
    private final SessionManagerLocal fineTuneSession = new SessionManagerLocal(SessionManagerLocal.LocalSessionType.FINE_TUNE);
    private final SessionManagerLocal localSession = new SessionManagerLocal(SessionManagerLocal.LocalSessionType.LOCAL);

    /**
     * Refilled in place by setFaces. getFaces hands out copies, never this list itself.
     */
    private final List<FaceData> faces = new ArrayList<>();
    /**
     * Volatile and replaced as a whole by setEffects, so a reader gets either the old list or the
     * new one.
     */
    private volatile List<Object> effects = new ArrayList<>();

    private final ArrayList<ProcessListener> processListeners = new ArrayList<>();

    private final ArrayList<BufferListener> bufferListeners = new ArrayList<>();

    private final ArrayList<FinishListener> finishListeners = new ArrayList<>();

    /**
     * Private: the only code that creates instances is the INSTANCE_CACHE loader and
     * InstanceHolder.
     */
    private StatusManager() {
    }

    /**
     * A null key fails in Preconditions2.checkNotNull with the message given. The key is stored
     * before BeautifierStateHelper.refresh runs, so any getDefault call made during the refresh
     * already resolves to the instance for the new key.
     */
    public static void setCacheKey(@NonNull Object key) {
        cacheKey = Preconditions2.checkNotNull(key, "key can't be null");
        BeautifierStateHelper.refresh();
    }

    /**
     * True only when an edit activity exists and it is in fine-tune mode. refreshEditView uses
     * this to pick the fine-tune session over the global one.
     */
    public static boolean hasActiveEditView() {
        final EditViewActivity editViewActivity = Globals.getInstance().getEditViewActivity();
        return editViewActivity != null && editViewActivity.isFineTuneMode();
    }

    @Deprecated
    public static void applyEditAction(GridConfig action) {
        // Does nothing when no edit activity is registered in Globals.
        final EditViewActivity editViewActivity = Globals.getInstance().getEditViewActivity();
        if (editViewActivity != null) {
            editViewActivity.applyGridConfig(action);
        }
    }

    /**
     * index must be -1 or a valid position in faces. With -1 the state still gets the list, but
     * Stylist is not touched. With a face at index, Stylist takes its pose angles (only if a pose
     * exists), its rect, its landmarks and its contour.
     */
    public static void applyFaces(ImageStateInfo info, List<FaceData> faces, int index) {
        info.setFaceList(faces, index);
        info.updateFaces(faces);

        if (index >= 0 && faces.get(index) != null && faces.get(index).getFaceInfo().getPose() != null) {
            Stylist.getInstance().setFaceAngles(faces.get(index).getFaceInfo().getPose().getAngles());
        }

        if (index >= 0 && faces.get(index) != null) {
            Stylist.getInstance().setFaceRect(faces.get(index).getFaceInfo().getFaceRect(), false);
            Stylist.getInstance().setLandmarks(faces.get(index).getFaceInfo().getLandmarks(), faces.get(index).getFaceInfo().getContour());
            // Reads the rect back from Stylist after setFaceRect, so the face state holds the rect
            // as Stylist stored it, not the raw detector rect.
            info.getFaceState().setFaceRect(Stylist.getInstance().getFaceRect());
        }
    }

    public static void clearFineTuneFiles() {
        // Only the fine-tune folder is deleted. clearSessionFiles leaves it alone.
        final String sessionDir = Globals.getStoragePath() + "/session_fine_tune";
        FileUtils2.deleteRecursively(new File(sessionDir));
    }

    /**
     * Deletes the local, global, saved image buffer and large photo folders under the storage
     * path. getImageFolder and getLocalPhotoTempFolder point into two of these folders, so files
     * kept there go too.
     */
    public static void clearSessionFiles() {
        final String localSessionDir = Globals.getStoragePath() + "/session_local";
        final String globalSessionDir = Globals.getStoragePath() + "/session_global";
        final String savedFiles = Globals.getStoragePath() + "/_imagebuffer_saved";
        final String largePhotoDir = getLargePhotoPath();
        FileUtils2.deleteRecursively(new File(localSessionDir));
        FileUtils2.deleteRecursively(new File(globalSessionDir));
        FileUtils2.deleteRecursively(new File(savedFiles));
        FileUtils2.deleteRecursively(new File(largePhotoDir));
    }

    public static String getGlobalSessionPath() {
        return Globals.getStoragePath() + "/session_global";
    }

    /**
     * Same folder as getLargePhotoPath.
     */
    public static String getLargePhotoCachePath() {
        return getLargePhotoPath();
    }

    public static String getLargePhotoPath() {
        return Globals.getStoragePath() + "/largephoto";
    }

    /** Where a tool's new base photo is saved (the global session folder, cleared with it). */
    public static String getImageFolder() {
        return getGlobalSessionPath();
    }

    /** Where the full-size copy of a large photo's new base goes. */
    public static String getLocalPhotoTempFolder() {
        return getLargePhotoPath();
    }

    /**
     * After this, getDefault returns the singleton again. Instances built for other keys stay in
     * INSTANCE_CACHE and are returned if their key is set again.
     */
    public static void resetCacheKey() {
        cacheKey = NULL_KEY;
        BeautifierStateHelper.refresh();
    }

    /**
     * Always the singleton, even while setCacheKey has chosen a different instance for getDefault.
     */
    public static StatusManager getInstance() {
        return InstanceHolder.getInstance();
    }

    /** Name of the screen in front, as the screens report it in onResume (for logs and reports). */
    private volatile String activityName = "";

    public void setActivityName(String name) {
        // A null name is stored as "", so getActivityName never returns null.
        activityName = name == null ? "" : name;
    }

    public String getActivityName() {
        return activityName;
    }

    /**
     * getUnchecked wraps any exception from the loader in an unchecked one. The loader shown here
     * throws none.
     */
    public static StatusManager getDefault() {
        return INSTANCE_CACHE.getUnchecked(cacheKey);
    }

    /**
     * Static, so it reads the mode of the getDefault instance, not of the instance a caller may be
     * holding.
     */
    public static boolean isBackgroundMode() {
        return StatusManager.getDefault().getMakeupMode() == MakeupMode.BACKGROUND;
    }

    /**
     * Despite its name, this stores into lastSessionId, which getLastSessionId returns.
     */
    @Deprecated
    public void setSessionPathDeprecated(long l) {
        lastSessionId = l;
    }

    @Deprecated
    public void setSessionPath(String sessionPath) {
        this.sessionPath = sessionPath;
    }

    /**
     * The field changes at once, and listeners hear later on the main thread with the mode as it
     * was at this call. The value is not checked for a change, so setting the same mode with
     * bNotify true notifies again, and bNotify false changes the mode silently.
     */
    public void setMakeupMode(MakeupMode mode, boolean bNotify) {
        this.makeupMode = mode;
        if (bNotify) {
            dispatchMakeupMode(this.makeupMode);
        }
    }

    public void setBeautyMode(BeautyMode mode) {
        this.beautyMode = mode;
    }

    public void setItemSubType(ItemSubType subType) {
        this.itemSubType = subType;
    }

    /**
     * Returns early when the id is unchanged, even if sessionId differs, so listeners are not told
     * about a new session for the same image.
     */
    public void setImageId(long imageId, UUID sessionId) {
        if (this.imageId == imageId) {
            return;
        }
        // The throwable is only logged for its stack trace. Execution continues and -1 is stored.
        if (imageId == -1)
            Log.warnThrowable("StatusManager", "#setImageID", new Throwable("#setImageID -1"));
        this.imageId = imageId;
        // Captured now, so listeners get the path that went with this id even if setImagePath runs
        // before the posted runnable.
        final Object imagePath = this.imagePath;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                List<ImageChangeListener> v;
                synchronized (StatusManager.this) {
                    v = new ArrayList<>(imageChangeListeners);
                }
                for (ImageChangeListener l : v)
                    l.onImageChanged(imageId, imagePath, sessionId);
            }
        });
    }

    public void setImageIds(List<Long> imageIds) {
        // Compares references only. A different list with equal contents still replaces the field,
        // and the list is stored without a copy.
        if (this.imageIds == imageIds)
            return;
        this.imageIds = imageIds;
    }

    public void setPendingId(long pendingId) {
        this.pendingId = pendingId;
    }

    public void setImagePath(String path) {
        // An unchanged path, as Preconditions2.equal judges it, posts nothing.
        if (Preconditions2.equal(imagePath, path))
            return;
        this.imagePath = path;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                List<PathListener> v;
                synchronized (StatusManager.this) {
                    v = new ArrayList<>(pathListeners);
                }
                for (PathListener l : v)
                    l.onImagePathChanged(path);
            }
        });
    }

    public void setFaceCount(int cnt) {
        this.faceCount = cnt;
    }

    @Deprecated
    public void setFaceList(List<FaceData> faces) {
        this.faceList = faces;
    }

    /**
     * The live makeup effects of a camera picture being saved as a look (set while it saves,
     * emptied after); empty otherwise.
     */
    public void setEffects(@NonNull List<?> effects) {
        // Copies the list, so later changes to the caller's list do not show here.
        this.effects = new ArrayList<Object>(effects);
    }

    /**
     * Returns the stored list itself, not a copy.
     */
    public List<Object> getEffects() {
        return effects;
    }

    /**
     * The faces list is replaced in place. Globals also gets its own copy, the selected face index
     * from FaceDataUnit and the current imageId, so call this once imageId already names the image
     * these faces belong to.
     */
    public void setFaces(@NonNull Collection<FaceData> faces) {
        this.faces.clear();
        this.faces.addAll(faces);
        final veltavo.perfect.sweet.makeup.camera.virtual.makeover.Globals globals = veltavo.perfect.sweet.makeup.camera.virtual.makeover.Globals.getInstance();
        if (globals != null) {
            globals.faceList = new ArrayList<>(faces);
            globals.selectedFaceIndex = veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.face.FaceDataUnit.getSelectedFaceIndex();
            globals.faceImageId = imageId;
        }
    }

    /**
     * The engine moved the face of a task (a reshape projected its alignment back): the selected
     * face takes the new alignment points and FaceDataUnit the engine's face snapshot.
     */
    public void updateFaceData(UIFaceAlignmentData alignment, FaceDataUnit.Snapshot snapshot, BeautifierTaskInfo taskInfo) {
        // If the selected index is out of range or points at a null face, the alignment is
        // skipped, but the snapshot is still stored below.
        final int index = FaceDataUnit.getSelectedFaceIndex();
        if (index >= 0 && index < faces.size() && faces.get(index) != null) {
            faces.get(index).setAlignmentData(alignment);
        }
        FaceDataUnit.setSnapshot(snapshot);
    }

    /**
     * No check for a change: every call notifies FlagListeners, with the value captured at this
     * call.
     */
    public void setLoading(boolean isLoading) {
        loading = isLoading;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                List<FlagListener> v;
                synchronized (StatusManager.this) {
                    v = new ArrayList<>(flagListeners);
                }
                for (FlagListener l : v)
                    l.onLoadingChanged(isLoading);
            }
        });
    }

    @Deprecated
    public void setDataEditCenter(MakeupLookSettings data) {
        this.dataEditCenter = data;
    }

    /**
     * This is the only dispatch that does not copy its list: it iterates taskListeners while
     * holding the monitor, so a listener must not add or remove task listeners from within its
     * callback. The runnable reads currentTask when it runs, so two quick calls can deliver the
     * later task twice.
     */
    public void setBeautifierTask(BeautifierTaskInfo Task) {
        this.currentTask =  Task;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (StatusManager.this) {
                    for (TaskListener listener : taskListeners)
                        listener.onBeautifierTaskChanged(currentTask);
                }
            }
        });
    }

    /**
     * True only when getDefault is in background mode and the local session of this instance's
     * current image can undo.
     */
    public boolean isAvailableForBackground() {
        final long imageId = getImageId();
        return StatusManager.isBackgroundMode() &&
                getLocalSession(imageId).canUndo();
    }

    @Deprecated
    public void setAutoApply(boolean autoApply) {
        this.autoApply = autoApply;
    }

    @Deprecated
    public void setSessionName(String sessionName) {
        this.sessionName = sessionName;
    }

    @Deprecated
    public final void setNames(List<String> names) {
        // A null list just leaves names empty.
        this.names.clear();
        if (names != null)
            this.names.addAll(names);
    }

    /**
     * Releases the session before removing it from the map. An id with no session is a no-op.
     */
    public void releaseSession(long imageId) {
        SessionManager session = sessions.get(imageId);
        if (session == null) {
            return;
        }
        session.release();
        sessions.remove(imageId);
    }

    /**
     * Releases every session, then replaces the map with an empty one, so ids created afterwards
     * get fresh sessions.
     */
    public void releaseAllSessions() {
        if (sessions.size() == 0) {
            return;
        }
        for (SessionManager session : sessions.values()) {
            session.release();
        }
        sessions = new ConcurrentHashMap<>();
    }

    /**
     * Makes lastDetectedFace the only face, at index 0. The state comes from
     * BeautifierStateHelper.statusManager's current session, while the id check uses this
     * instance. Without the GL view nothing changes, since every update sits inside the glView
     * check.
     */
    public void applyFaceSelection(FaceData lastDetectedFace) {
        if (lastDetectedFace == null) {
            return;
        }

        Long imageId = getImageId();
        // Goes on only for ids that ViewEngine treats as special or valid.
        if (!ViewEngine.ImageIds.isSpecialId(imageId) && !ViewEngine.ImageId.isValid(imageId))
            return;

        ImageStateInfo info = BeautifierStateHelper.statusManager.getCurrentSession().getCurrentState();
        if (info == null) {
            return;
        }
        Activity mActivity = Globals.getInstance().getEditViewActivity();
        if (mActivity == null) {
            return;
        }
        GLImageView glView = (GLImageView) mActivity.findViewById(veltavo.perfect.sweet.makeup.camera.virtual.makeover.R.id.glPanZoomViewer);
        if (glView != null) {
            List<FaceData> faceDataList = new ArrayList<>();
            faceDataList.add(lastDetectedFace);
            glView.getInfo().setFaces(faceDataList, 0);
            info.setFaceList(faceDataList, 0);
            info.updateFaces(faceDataList);

            info.getFaceState().setFaceRect(faceDataList.get(0).getFaceInfo().getFaceRect());
        }
    }

    /**
     * Each early exit calls cb.onCancel, and cb may be null. The steps run in order: check the id,
     * check that the current session is not released, check for the edit activity, reuse
     * FaceDataUnit's faces if a face is already selected, and otherwise run detection on the image
     * buffer.
     */
    public void detectFaces(final VenusHelper.FaceDetectionCallback cb) {

        Long imageId = getImageId();
        if (!ViewEngine.ImageIds.isSpecialId(imageId) && !ViewEngine.ImageId.isValid(imageId)) {
            if (cb != null) {
                cb.onCancel();
            }
            return;
        }

        if (getCurrentSession().isReleased()) {
            if (cb != null) {
                cb.onCancel();
            }
            return;
        }
        Activity mActivity = Globals.getInstance().getEditViewActivity();
        if (mActivity == null) {
            if (cb != null) {
                cb.onCancel();
            }
            return;
        }

        int setFaceNumber = FaceDataUnit.getSelectedFaceIndex();
        GLImageView glView = (GLImageView) mActivity.findViewById(veltavo.perfect.sweet.makeup.camera.virtual.makeover.R.id.glPanZoomViewer);

        // -2 is the only index that starts a new detection. Any other value, -1 included, reuses
        // FaceDataUnit's list and reports it as complete at once.
        if (setFaceNumber != -2) {
            if (glView != null) {
                glView.getInfo().setFaces(FaceDataUnit.getFaceDataList(), setFaceNumber);
            }
            if (cb != null) {
                cb.onComplete(FaceDataUnit.getFaceDataList());
            }
            return;
        }

        ImageBufferWrapper clonedImage = ViewEngine.getInstance().getImageBuffer(
                imageId, 1.0d, null);

        // A null buffer from ViewEngine cancels the detection.
        if (clonedImage == null) {
            if (cb != null) {
                cb.onCancel();
            }
            return;
        }

        final ImageStateInfo info = getCurrentSession().getCurrentState();
        if (info == null) {
            if (cb != null) {
                cb.onCancel();
            }
            return;
        }

        // Detection uses the current state's orientation. On completion the faces are stored with
        // setFaces before anything reads them, the main face is chosen, the GL view and the state
        // are updated, and only then is cb told.
        VenusHelper.getInstance().detectFaces(clonedImage, info.orientation, new VenusHelper.FaceDetectionCallback() {
            @Override
            public void onComplete(List<FaceData> faceDataList) {
                Log.debug("StatusManager", "detectFaces onComplete start");
                setFaces(faceDataList);

                // Stays -1 when no face was found, so applyFaces gives the state an empty list and
                // leaves Stylist unchanged.
                Integer lastDetectedFaceIndex = -1;
                if (!faceDataList.isEmpty()) {
                    lastDetectedFaceIndex = VenusHelper.getMainFaceIndex(faceDataList);
                }

                if (glView != null) {
                    glView.getInfo().setFaces(faceDataList, lastDetectedFaceIndex);
                }
                applyFaces(info, faceDataList, lastDetectedFaceIndex);
                Log.debug("StatusManager", "detectFaces onComplete end");
                if (cb != null) {
                    cb.onComplete(faceDataList);
                }
            }

            @Override
            public void onCancel() {
                if (cb != null) {
                    cb.onCancel();
                }
            }
        });
    }

    /**
     * Follows detectFaces's completion path with a list the caller supplies. It does not check
     * whether the session is released, and it does not store the list through setFaces.
     * faceDataList must not be null, because isEmpty is called on it.
     */
    public void applyFaceDetection(final VenusHelper.FaceDetectionCallback cb, final List<FaceData> faceDataList) {
        Long imageId = getImageId();
        if (!ViewEngine.ImageIds.isSpecialId(imageId) && !ViewEngine.ImageId.isValid(imageId)) {
            if (cb != null) {
                cb.onCancel();
            }
            return;
        }

        ImageStateInfo info = getCurrentSession().getCurrentState();
        if (info == null) {
            if (cb != null) {
                cb.onCancel();
            }
            return;
        }

        Activity mActivity = Globals.getInstance().getEditViewActivity();
        if (mActivity == null) {
            if (cb != null) {
                cb.onCancel();
            }
            return;
        }

        int setFaceNumber = FaceDataUnit.getSelectedFaceIndex();
        GLImageView glView = (GLImageView) mActivity.findViewById(veltavo.perfect.sweet.makeup.camera.virtual.makeover.R.id.glPanZoomViewer);

        if (setFaceNumber != -2) {
            if (glView != null) {
                glView.getInfo().setFaces(FaceDataUnit.getFaceDataList(), setFaceNumber);
            }
            if (cb != null) {
                cb.onComplete(FaceDataUnit.getFaceDataList());
            }
            return;
        }

        // Example: a list of three faces where VenusHelper picks the second gives index 1, and
        // that face drives the Stylist updates in applyFaces.
        Integer lastDetectedFaceIndex = -1;

        if (!faceDataList.isEmpty()) {
            lastDetectedFaceIndex = VenusHelper.getMainFaceIndex(faceDataList);
        }

        if (glView != null) {
            glView.getInfo().setFaces(faceDataList, lastDetectedFaceIndex);
        }

        applyFaces(info, faceDataList, lastDetectedFaceIndex);

        if (cb != null) {
            cb.onComplete(faceDataList);
        }
    }

    /**
     * Needs no edit activity and never touches the GL view. Only the current state and Stylist
     * take the faces.
     */
    public void applyFacesWithoutDetect(final VenusHelper.FaceDetectionCallback cb, final List<FaceData> faceDataList) {
        Long imageId = getImageId();
        if (!ViewEngine.ImageIds.isSpecialId(imageId) && !ViewEngine.ImageId.isValid(imageId)) {
            if (cb != null) {
                cb.onCancel();
            }
            return;
        }

        ImageStateInfo info = getCurrentSession().getCurrentState();
        if (info == null) {
            if (cb != null) {
                cb.onCancel();
            }
            return;
        }

        int setFaceNumber = FaceDataUnit.getSelectedFaceIndex();

        // As in detectFaces, any selected index other than -2 reports FaceDataUnit's existing list
        // instead of the given one.
        if (setFaceNumber != -2) {
            if (cb != null) {
                cb.onComplete(FaceDataUnit.getFaceDataList());
            }
            return;
        }

        Integer lastDetectedFaceIndex = -1;

        if (!faceDataList.isEmpty()) {
            lastDetectedFaceIndex = VenusHelper.getMainFaceIndex(faceDataList);
        }

        applyFaces(info, faceDataList, lastDetectedFaceIndex);

        if (cb != null) {
            cb.onComplete(faceDataList);
        }
    }



    @Deprecated
    public String getSessionPath() {
        return sessionPath;
    }

    public long getImageId() {
        return imageId;
    }

    public long getActiveSessionId() {
        return activeSessionId;
    }

    public List<Long> getImageIds() {
        // A read-only view of the stored list, or null if setImageIds has never set one.
        return imageIds == null ? null : Collections.unmodifiableList(imageIds);
    }

    public long getPendingId() {
        return pendingId;
    }

    /** The tool's result waiting to be applied over the photo (-1: none). */
    public long getReverseImageId() {
        return pendingId;
    }

    /** A tool closed: its pending result and its editing flag go. */
    public void clearTempState() {
        // Goes through setEditing, so this also clears the busy flag that isReady checks.
        pendingId = -1;
        setEditing(false);
    }

    public int getFaceCount() {
        return faceCount;
    }

    @Deprecated
    public List<FaceData> getFaceList() {
        return faceList;
    }

    public List<FaceData> getFaces() {
        // A new list on each call: callers may change it freely, but the FaceData objects inside
        // are shared with this instance.
        List<FaceData> unmodifiableFaces = new ArrayList<>();
        unmodifiableFaces.addAll(faces);
        return unmodifiableFaces;
    }

    public BeautyMode getBeautyMode() {
        return beautyMode;
    }

    public ItemSubType getItemSubType() {
        return itemSubType;
    }

    public void releaseFineTune() {
        fineTuneSession.clear();
    }

    public ImageStateInfo getFineTuneImageState(long imageId) {
        return fineTuneSession.getImageState(imageId);
    }

    public void releaseLocal() {
        localSession.clear();
    }

    /**
     * Reads from the fine-tune session holder, not from the global sessions.
     */
    public SessionState getSessionState(long imageId) {
        return fineTuneSession.getSessionState(imageId);
    }

    public ImageStateInfo getLocalImageState(long imageId) {
        return localSession.getImageState(imageId);
    }

    public boolean isRestoring() {
        return restoring;
    }

    public void setRestoring(boolean restoring) {
        this.restoring = restoring;
    }

    public boolean isSaving() {
        return saving;
    }

    public void setSaving(boolean saving) {
        this.saving = saving;
    }

    public void setBusy(boolean busy) {
        this.busy = busy;
    }

    /**
     * Where the photo being edited came from: the camera screens clear both flags when they start
     * and give the new camera session its id. A shot from a camera is the saving flag isSaving reads
     * (VellezoAIDetectCameraCtrl clears it as setSaving under its "setIntentFromCamera" log line).
     */
    public void setIntentFromCamera(boolean intentFromCamera) {
        setSaving(intentFromCamera);
    }

    public void setFromLiveCamera(boolean fromLiveCamera) {
        this.fromLiveCamera = fromLiveCamera;
    }

    /**
     * Same as setFromLiveCamera.
     */
    public void setFromLiveCam(boolean fromLiveCamera) {
        setFromLiveCamera(fromLiveCamera);
    }

    /**
     * The skin care cameras' names for setFromLiveCamera.
     */
    public void setFromShortcut(boolean fromLiveCamera) {
        setFromLiveCamera(fromLiveCamera);
    }

    /**
     * Same as setFromLiveCamera.
     */
    public void setLiveCamMode(boolean fromLiveCamera) {
        setFromLiveCamera(fromLiveCamera);
    }

    /**
     * The item guids a camera session picked; each camera screen starts with none.
     */
    /** The pattern, palette and SKU item the open makeup panel has selected. */
    public String patternGuid;
    public String paletteGuid;
    public String skuItemGuid;

    public void setPatternGuid(String guid) {
        patternGuid = guid;
    }

    public void setPaletteGuid(String guid) {
        paletteGuid = guid;
    }

    public void setSkuItemGuid(String guid) {
        skuItemGuid = guid;
    }

    /**
     * Starts as an immutable empty list. setSelectedGuids stores the caller's list without copying
     * it.
     */
    public List<?> selectedGuids = Collections.emptyList();

    public void setSelectedGuids(List<?> guids) {
        selectedGuids = guids;
    }

    /**
     * Same as setSelectedGuids.
     */
    public void setCachedItems(List<?> guids) {
        setSelectedGuids(guids);
    }

    public void setSessionId(UUID cameraSessionId) {
        this.cameraSessionId = cameraSessionId;
    }

    public MakeupMode getMakeupMode() {
        return makeupMode;
    }

    public boolean isBusy() {
        return busy;
    }

    public boolean isLoading() {
        return loading;
    }

    public BeautifierTaskInfo getCurrentTask() {
        return currentTask;
    }

    public SessionManager getFineTuneSession(long imageId) {
        return fineTuneSession.getSession(imageId);
    }

    public SessionManager getLocalSession(long imageId) {
        return localSession.getSession(imageId);
    }

    /** The faces of the current photo. */
    public List<FaceData> getFaceDataList() {
        return getFaces();
    }

    public MakeupMode getCurrentMakeupMode() {
        return getMakeupMode();
    }

    public SessionManager getSessionManager() {
        return getCurrentSession();
    }

    /** No load or edit is running on the current photo (isSaving tells where the photo came from). */
    public boolean isReady() {
        return !isBusy() && !isLoading();
    }

    /** An edit (a removal brush stroke...) is running: the photo is busy until it ends. */
    public void setEditing(boolean editing) {
        setBusy(editing);
    }

    public SessionManager getCurrentSession() {
        // Creates a session for the current id if there is none, including for -1 before any image
        // is set.
        return getOrCreateSession(getImageId());
    }

    @Deprecated
    public long getLastSessionId() {
        return lastSessionId;
    }

    @Deprecated
    public MakeupLookSettings getDataEditCenter() {
        return dataEditCenter;
    }

    @Deprecated
    public String getFirstName() {
        // Returns "" when names is empty. After setName(null), the first entry is null, so this
        // returns null.
        return !names.isEmpty() ? names.get(0) : "";
    }

    @Deprecated
    public boolean getAutoApply() {
        return autoApply;
    }

    /** The eyebrow pattern of the makeup the edit center renders now; null when it has none. */
    @Nullable
    public String getEyebrowPatternId() {
        // Reads the BeautifierEditCenter singleton's look settings, not the deprecated
        // dataEditCenter field.
        final com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupLookSettings.EyebrowSetting setting =
                com.torletro.youcammakeup.kernelctrl.dataeditcenter.BeautifierEditCenter.getInstance().getLookSettings().getEyebrowSetting();
        return setting != null ? setting.getPatternId() : null;
    }

    @Nullable
    public ImageStateInfo getImageStateOf(long id) {
        // Creates the session if it is missing. The result is null when that session has no state
        // yet.
        return getOrCreateSession(id).getCurrentState();
    }

    public void refreshEditView() {
        final EditViewActivity editViewActivity = Globals.getInstance().getEditViewActivity();
        if (editViewActivity == null)
            return;

        // The id comes from getDefault, not from this instance.
        long id = getDefault().getImageId();
        SessionManager session;
        if (StatusManager.hasActiveEditView()) {
            session = getFineTuneSession(id);
        } else {
            session = getOrCreateSession(id);
        }

        final boolean b;
        final boolean c;
        final boolean d;

        // In background mode, undo or redo is enabled if either the local session or the chosen
        // session allows it. Example: the local session can undo and the global one has no
        // history, which gives b true, c false and d true.
        if (isBackgroundMode()) {
            SessionManager localSession = getLocalSession(id);
            b = localSession.canUndo() || session.canUndo();
            c = localSession.canRedo() || session.canRedo();
        } else {
            b = session.canUndo();
            c = session.canRedo();
        }
        // d is true when there is any history to undo or redo.
        d = b || c;
        // The flags are computed on the calling thread. Only the toolbar update runs on the UI
        // thread.
        editViewActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                boolean showCirclePoints = false;
                if (getBeautyMode() == BeautyMode.WIG) {
                    Stylist.WigStatus wigState = Stylist.getInstance().getWigStatus();
                    if (wigState != null) {
                        showCirclePoints = wigState.showCirclePoints();
                    }
                    // In local edit mode only the undo and redo buttons change. Otherwise the
                    // toolbar gets (b, b, c, d), and in wig mode the last value is also true while
                    // the wig status shows circle points.
                    if (editViewActivity.isLocalEditMode()) {
                        editViewActivity.updateUndoRedo(b, c);
                    } else {
                        editViewActivity.updateToolbarButtons(b, b, c, d || showCirclePoints);
                    }
                } else {
                    if (editViewActivity.isLocalEditMode()) {
                        editViewActivity.updateUndoRedo(b, c);
                    } else {
                        editViewActivity.updateToolbarButtons(b, b, c, d);
                    }
                }
            }
        });
    }

    @Deprecated
    public SessionManager getOrCreateSession(long imageId) {

        // computeIfAbsent builds at most one SessionManager per id, with the "_global" suffix,
        // even when two threads ask at the same time.
        return sessions.computeIfAbsent(imageId, id -> new SessionManager(imageId, "_global"));
    }

    public boolean hasFineTuneSession(long imageId) {
        return fineTuneSession.hasSession(imageId);
    }

    public boolean hasSession(long imageId) {
        // containsKey runs first, so this check never creates a session. An existing session with
        // no state counts as absent.
        return sessions.containsKey(imageId) && getOrCreateSession(imageId).getCurrentState() != null;
    }

    public boolean hasLocalSession(long imageId) {
        return localSession.hasSession(imageId);
    }

    /** The time of a new state: seconds since boot. */
    public long getCurrentTimestamp() {
        // Milliseconds since boot, sleep included, divided down to whole seconds. For example,
        // 123456 ms gives 123. The count starts again after a reboot.
        return android.os.SystemClock.elapsedRealtime() / 1000;
    }

    /** Whether the current image has edits in the local (not yet committed) session. */
    public boolean hasLocalChanges() {
        return hasLocalSession(getImageId());
    }

    public void applyFineTune(ImageStateInfo state, ImageBufferWrapper image, FineTuneToolBar.FineTuneTabType fineTuneTabType) {
        fineTuneSession.apply(state, image, fineTuneTabType);
    }

    public void applyLocal(ImageStateInfo state, ImageBufferWrapper image) {
        // Local states carry no fine-tune tab, so null is passed for it.
        localSession.apply(state, image, null);
    }

    public void applyFineTuneWithCallback(@NonNull ImageStateInfo state, @NonNull ImageBufferWrapper image, @NonNull FineTuneToolBar.FineTuneTabType fineTuneTabType, TaskCallback callback) {
        // Passes null where applyLocalWithCallback passes STATE_COMPARATOR.
        fineTuneSession.applyWithCallback(state, image, fineTuneTabType, null, callback);
    }

    public void applyImageState(ImageStateInfo state, ImageBufferWrapper image) {
        // Uses the session of the state's own imageId, which need not be the current image.
        getOrCreateSession(state.imageId).applyState(state, image, FineTuneToolBar.FineTuneTabType.NONE);
    }

    public ListenableFuture<ImageStateInfo> saveImageState(@NonNull ImageStateInfo state, @NonNull ImageBufferWrapper image) {
        // AsyncTask.SERIAL_EXECUTOR runs one task at a time across the process, in submission
        // order, so saves made this way run in order behind any other serial AsyncTask work.
        return saveImageStateWithExecutor(state, image, AsyncTask.SERIAL_EXECUTOR, Collections.emptyList());
    }

    public boolean isHighQuality(long imageId) {

        return PhotoQuality.isHighQuality(imageId);
    }

    public ListenableFuture<ImageStateInfo> saveImageStateAsync(@NonNull final ImageStateInfo state, @NonNull final ImageBufferWrapper image, @NonNull Executor executor, @Nullable ColorDistanceUnit.ColorGroup selectiveColors, final List<String> ids, final boolean shouldAppendGLFX, String fxName, SessionManager.RemoveType removeType) {
        // The session is looked up, or created, on the calling thread, before the task is queued.
        final SessionManager session = getOrCreateSession(state.imageId);
        ListenableFutureTask<ImageStateInfo> taskFuture = ListenableFutureTask.create(new Callable<ImageStateInfo>() {
            @Override
            public ImageStateInfo call() throws Exception {
                // On success the future completes with the same state object. When saveState
                // returns false, an IOException is thrown, which future.get reports wrapped in an
                // ExecutionException.
                if (session.saveState(state, image, FineTuneToolBar.FineTuneTabType.NONE, STATE_COMPARATOR, selectiveColors, ids, shouldAppendGLFX, fxName, removeType)) {
                    return state;
                } else {
                    throw new IOException("save image state failed...");
                }
            }
        });
        // If the executor rejects the task, the rejection is thrown here to the caller, and no
        // future is returned.
        executor.execute(taskFuture);
        return taskFuture;
    }

    public ListenableFuture<ImageStateInfo> saveImageStateWithExecutor(@NonNull final ImageStateInfo state, @NonNull final ImageBufferWrapper image, @NonNull Executor executor, final List<String> ids) {
        // Default arguments: no selective colours, no GL effect appended, no effect name and
        // RemoveType.NONE.
        return saveImageStateAsync(state, image, executor, null, ids, false, null, SessionManager.RemoveType.NONE);
    }

    public void applyLocalWithCallback(@NonNull ImageStateInfo state, @NonNull ImageBufferWrapper image, TaskCallback callback) {
        localSession.applyWithCallback(state, image, null, STATE_COMPARATOR, callback);
    }

    public void addSessionResetListener(SessionResetListener listener) {
        // Registration is idempotent under List.contains (equals), and it is guarded by the same
        // monitor the dispatch runnables use to copy their lists.
        synchronized (this) {
            if (!sessionResetListeners.contains(listener))
                sessionResetListeners.add(listener);
        }
    }

    public void removeSessionResetListener(SessionResetListener listener) {
        synchronized (this) {
            if (sessionResetListeners.contains(listener))
                sessionResetListeners.remove(listener);
        }
    }

    public void addMarkerListener(MarkerListener listener) {
        synchronized (this) {
            if (!markerListeners.contains(listener))
                markerListeners.add(listener);
        }
    }

    public void removeMarkerListener(MarkerListener listener) {
        synchronized (this) {
            if (markerListeners.contains(listener))
                markerListeners.remove(listener);
        }
    }

    public void addStateObserver(StateObserver observer) {
        synchronized (this) {
            if (!stateObservers.contains(observer))
                stateObservers.add(observer);
        }
    }

    public void addFlagListener(FlagListener listener) {
        synchronized (this) {
            if (!flagListeners.contains(listener))
                flagListeners.add(listener);
        }
    }

    public void removeFlagListener(FlagListener listener) {
        synchronized (this) {
            if (flagListeners.contains(listener))
                flagListeners.remove(listener);
        }
    }

    public void addResetListener(ResetListener listener) {
        synchronized (this) {
            if (!resetListeners.contains(listener))
                resetListeners.add(listener);
        }
    }

    public void removeResetListener(ResetListener listener) {
        synchronized (this) {
            if (resetListeners.contains(listener))
                resetListeners.remove(listener);
        }
    }

    public void addProcessListener(ProcessListener listener) {
        synchronized (this) {
            if(!processListeners.contains(listener))
                processListeners.add(listener);
        }
    }

    public void removeProcessListener(ProcessListener listener) {
        synchronized (this) {
            processListeners.remove(listener);
        }
    }

    public void addFinishListener(FinishListener listener) {
        synchronized (this) {
            if(!finishListeners.contains(listener))
                finishListeners.add(listener);
        }
    }

    public void removeFinishListener(FinishListener listener) {
        synchronized (this) {
            finishListeners.remove(listener);
        }
    }

    public void addImageChangeListener(ImageChangeListener listener) {
        synchronized (this) {
            if (!imageChangeListeners.contains(listener))
                imageChangeListeners.add(listener);
        }
    }

    public void removeImageChangeListener(ImageChangeListener listener) {
        synchronized (this) {
            if (imageChangeListeners.contains(listener))
                imageChangeListeners.remove(listener);
        }
    }

    public void addFaceAlignmentListener(FaceAlignmentListener listener) {
        synchronized (this) {
            if (!faceAlignmentListeners.contains(listener))
                faceAlignmentListeners.add(listener);
        }
    }

    public void removeFaceAlignmentListener(FaceAlignmentListener listener) {
        synchronized (this) {
            if (faceAlignmentListeners.contains(listener))
                faceAlignmentListeners.remove(listener);
        }
    }

    public void addBufferListener(BufferListener listener) {
        synchronized (this) {
            if (!bufferListeners.contains(listener))
                bufferListeners.add(listener);
        }
    }

    public void removeBufferListener(BufferListener listener) {
        synchronized (this) {
            bufferListeners.remove(listener);
        }
    }

    private void notifyFinishListeners() {
        synchronized (this) {
            // Listeners run on a copied array, so they may register or unregister. They still run
            // while the monitor is held, so a register call from another thread waits until all of
            // them have finished.
            final FinishListener[] listeners = finishListeners.toArray(new FinishListener[0]);
            for (FinishListener listener : listeners) {
                listener.onFinish();
            }
        }
    }

    private void notifyBufferListeners(ImageLoader.BufferName name, Long imageId) {
        synchronized (this) {
            // Same pattern as notifyFinishListeners: a copied array, called while the monitor is
            // held.
            final BufferListener[] listeners = bufferListeners.toArray(new BufferListener[0]);
            for (BufferListener listener : listeners) {
                listener.onBufferUpdated(name, imageId);
            }
        }
    }

    public void addTaskListener(TaskListener listener) {
        synchronized (this) {
            if (!taskListeners.contains(listener))
                taskListeners.add(listener);
        }
    }

    /** Leaves listener as the only task listener (null: none). */
    public void setListener(TaskListener listener) {
        synchronized (this) {
            taskListeners.clear();
            if (listener != null)
                taskListeners.add(listener);
        }
    }

    public void removeTaskListener(TaskListener listener) {
        synchronized (this) {
            if (taskListeners.contains(listener))
                taskListeners.remove(listener);
        }
    }

    public void addMotionListener(MotionListener listener) {
        synchronized (this) {
            if (!motionListeners.contains(listener))
                motionListeners.add(listener);
        }
    }

    public void removeMotionListener(MotionListener listener) {
        synchronized (this) {
            if (motionListeners.contains(listener))
                motionListeners.remove(listener);
        }
    }

    public void dispatchMotion(final Stylist.MotionName motionID, final boolean start) {
        // NotAnError is logged only to record the caller's stack. The dispatch goes ahead as
        // usual.
        Log.warnThrowable("StatusManager", "dispatchMotionChangObserver", new NotAnError());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                List<MotionListener> v;
                synchronized (StatusManager.this) {
                    v = new ArrayList<>(motionListeners);
                }
                for (MotionListener l : v)
                    l.onMotionChanged(motionID, start);
            }
        });
    }

    public void addWigWarpListener(WigWarpListener listener) {
        synchronized (this) {
            if (!wigWarpListeners.contains(listener))
                wigWarpListeners.add(listener);
        }
    }

    public void removeWigWarpListener(WigWarpListener listener) {
        synchronized (this) {
            if (wigWarpListeners.contains(listener))
                wigWarpListeners.remove(listener);
        }
    }

    public void dispatchWigWarp(final WigWarpState state) {
        // The state is captured at the call, and listeners receive it on the main thread.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                List<WigWarpListener> v;
                synchronized (StatusManager.this) {
                    v = new ArrayList<>(wigWarpListeners);
                }
                for (WigWarpListener l : v)
                    l.onWigWarpStateChanged(state);
            }
        });
    }

    public void addImageStateListener(ImageStateListener listener) {
        synchronized (this) {
            if (!imageStateListeners.contains(listener))
                imageStateListeners.add(listener);
        }
    }

    public void removeImageStateListener(ImageStateListener listener) {
        synchronized (this) {
            if (imageStateListeners.contains(listener))
                imageStateListeners.remove(listener);
        }
    }

    public void dispatchImageState(final ImageStateChangedEvent event) {
        // Each ImageStateListener gets the same event object.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                List<ImageStateListener> v;
                synchronized (StatusManager.this) {
                    v = new ArrayList<>(imageStateListeners);
                }
                for (ImageStateListener l : v)
                    l.onImageStateChanged(event);
            }
        });
    }

    public void dispatchFaceAlignment(final UIFaceAlignmentData data, final FaceAlignmentInfo face, final BeautifierTaskInfo info) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                List<FaceAlignmentListener> v;
                synchronized (StatusManager.this) {
                    v = new ArrayList<>(faceAlignmentListeners);
                }
                for (FaceAlignmentListener l : v) {
                    l.onFaceAlignment(data, face, info);
                }
            }
        });
    }

    @Deprecated
    public void dispatchParamDeprecated(final String param, final boolean start, final Float... val) {
        // The varargs array is captured as it is, and every ParamListener receives that same
        // array.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                List<ParamListener> v;
                synchronized (StatusManager.this) {
                    v = new ArrayList<>(paramListeners);
                }
                for (ParamListener l : v)
                    l.onParamChanged(param, start, val);
            }
        });
    }

    public void addImageDataListener(ImageDataListener listener) {
        synchronized (this) {
            if (!imageDataListeners.contains(listener))
                imageDataListeners.add(listener);
        }
    }

    public void addImageIdListener(ImageIdListener listener) {
        synchronized (this) {
            if (!imageIdListeners.contains(listener))
                imageIdListeners.add(listener);
        }
    }

    public void removeImageIdListener(ImageIdListener listener) {
        synchronized (this) {
            if (imageIdListeners.contains(listener))
                imageIdListeners.remove(listener);
        }
    }

    public void dispatchImageData(final long imageId, final ImageBufferWrapper data) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                List<ImageDataListener> v;
                synchronized (StatusManager.this) {
                    v = new ArrayList<>(imageDataListeners);
                }
                for (ImageDataListener l : v)
                    l.onImageData(imageId, data);
            }
        });
    }

    public void setActiveSessionId(long id) {
        // An unchanged id does nothing. A new id resets faceCount to 0 at once, while
        // ImageIdListeners hear about it later on the main thread.
        if (activeSessionId == id)
            return;
        activeSessionId = id;
        faceCount = 0;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                List<ImageIdListener> v;
                synchronized (StatusManager.this) {
                    v = new ArrayList<>(imageIdListeners);
                }
                for (ImageIdListener l : v)
                    l.onImageIdChanged(id);
            }
        });
    }

    public void dispatchToggle(final boolean status) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                List<ToggleListener> v;
                synchronized (StatusManager.this) {
                    v = new ArrayList<>(toggleListeners);
                }
                for (ToggleListener l : v)
                    l.onToggle(status);
            }
        });
    }

    public void dispatchViewChange(final GLImageView.ViewChangeType changeType, final int actionWithType) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                List<ViewChangeListener> v;
                synchronized (StatusManager.this) {
                    v = new ArrayList<>(viewChangeListeners);
                }
                for (ViewChangeListener l : v) {
                    l.onViewChanged(changeType, actionWithType);
                }
            }
        });
    }

    public void addViewChangeListener(ViewChangeListener listener) {
        synchronized (this) {
            if (!viewChangeListeners.contains(listener)) {
                viewChangeListeners.add(listener);
            }
        }
    }

    public void removeViewChangeListener(ViewChangeListener listener) {
        synchronized (this) {
            if (viewChangeListeners.contains(listener)) {
                viewChangeListeners.remove(listener);
            }
        }
    }

    public void dispatchNullPath() {
        // Logs a stack trace before each dispatch, as dispatchMotion does.
        Log.warnThrowable("StatusManager", "dispatchNullImagePathObserver", new NotAnError());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                List<NullPathListener> v;
                synchronized (StatusManager.this) {
                    v = new ArrayList<>(nullPathListeners);
                }
                for (NullPathListener l : v)
                    l.onNullImagePath();
            }
        });
    }

    public void addNullPathListener(NullPathListener listener) {
        synchronized (this) {
            if (!nullPathListeners.contains(listener))
                nullPathListeners.add(listener);
        }
    }

    public void removeNullPathListener(NullPathListener listener) {
        synchronized (this) {
            if (nullPathListeners.contains(listener))
                nullPathListeners.remove(listener);
        }
    }

    public void dispatchBufferName(final com.torletro.youcammakeup.kernelctrl.panzoomviewer.ImageLoader.BufferName name) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                List<BufferNameListener> v;
                synchronized (StatusManager.this) {
                    v = new ArrayList<>(bufferNameListeners);
                }
                for (BufferNameListener l : v)
                    l.onBufferNameChanged(name);
            }
        });
    }

    public void addBufferNameListener(BufferNameListener listener) {
        synchronized (this) {
            if (!bufferNameListeners.contains(listener))
                bufferNameListeners.add(listener);
        }
    }

    public void removeBufferNameListener(BufferNameListener listener) {
        synchronized (this) {
            if (bufferNameListeners.contains(listener))
                bufferNameListeners.remove(listener);
        }
    }

    public void addMakeupModeListener(MakeupModeListener listener) {
        synchronized (this) {
            if (!makeupModeListeners.contains(listener))
                makeupModeListeners.add(listener);
        }
    }

    public void removeMakeupModeListener(MakeupModeListener listener) {
        synchronized (this) {
            if (makeupModeListeners.contains(listener))
                makeupModeListeners.remove(listener);
        }
    }

    /** The looks panel's own makeup-mode listener: one slot, told after the others; null clears it. */
    private MakeupModeListener looksListener;

    public void setLooksListener(MakeupModeListener listener) {
        synchronized (this) {
            looksListener = listener;
        }
    }

    /**
     * The looks listener is read under the monitor together with the list copy and is called after
     * every listener in the list. If it was also added with addMakeupModeListener, it hears each
     * mode twice.
     */
    public final void dispatchMakeupMode(final MakeupMode mode) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                List<MakeupModeListener> v;
                MakeupModeListener looks;
                synchronized (StatusManager.this) {
                    v = new ArrayList<>(makeupModeListeners);
                    looks = looksListener;
                }
                for (MakeupModeListener l : v)
                    l.onMakeupModeChanged(mode);
                if (looks != null)
                    looks.onMakeupModeChanged(mode);
            }
        });
    }

    public void addToggleListener(ToggleListener listener) {
        synchronized (this) {
            if (!toggleListeners.contains(listener))
                toggleListeners.add(listener);
        }
    }

    public void removeToggleListener(ToggleListener listener) {
        synchronized (this) {
            if (toggleListeners.contains(listener))
                toggleListeners.remove(listener);
        }
    }


    /**
     * Notifies SessionResetListeners through onSessionReset.
     */
    public void dispatchReset() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                List<SessionResetListener> v;
                synchronized (StatusManager.this) {
                    v = new ArrayList<>(sessionResetListeners);
                }
                for (SessionResetListener l : v)
                    l.onSessionReset();
            }
        });
    }

    /**
     * Notifies ResetListeners through onReset. FinishListeners are reached by dispatchFinishAll
     * instead.
     */
    public void dispatchFinish() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                List<ResetListener> v;
                synchronized (StatusManager.this) {
                    v = new ArrayList<>(resetListeners);
                }
                for (ResetListener l : v)
                    l.onReset();
            }
        });
    }

    public void dispatchBuffer(final ImageLoader.BufferName bufferName, final Long imageID) {
        // notifyBufferListeners runs later on the main thread, holding the monitor.
        mainHandler.post(() -> notifyBufferListeners(bufferName, imageID));
    }

    public void dispatchFinishAll() {
        mainHandler.post(() -> notifyFinishListeners());
    }

    /**
     * The phase reported to WigWarpListeners through dispatchWigWarp.
     */
    @Deprecated
    public enum WigWarpState {
        START,
        CONTINUE,
        END
    }

    @Deprecated
    public void setName(String name) {
        // Replaces the whole names list with this single name. A null name is stored as a
        // one-element list holding null.
        setNames(Collections.singletonList(name));
    }
}
