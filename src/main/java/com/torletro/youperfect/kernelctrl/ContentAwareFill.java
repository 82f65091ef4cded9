/*
 * A single shared instance drives brush-based object removal on the photo viewer. Touches reach
 * the stroke listeners through TouchCenter; they turn view points into Stroke2 points and paint
 * them onto a mask bitmap at half the image size under maskLock. startFill fetches a full-scale
 * edit buffer, and ProcessTask then either reloads a cached result keyed by stroke-group hash and
 * seed or runs the engine's removeObject with the scaled mask. Undo and redo work on two levels:
 * gestures inside currentState, and whole HistoryEntry results moved between undoStack and
 * redoStack, whose images are spilled to files in workDir. startModelLoad separately downloads and
 * unzips the removal model, guarded by the running flag.
 */
package com.torletro.youperfect.kernelctrl;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.AsyncTask;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import schedulers.SchedulerProvider;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.Globals;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.networkcache.Factory;

import com.torletro.youcammakeup.jniproxy.CImageBuffer;
import com.torletro.youcammakeup.kernelctrl.TouchCenter;
import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper;
import com.torletro.youcammakeup.kernelctrl.status.StatusManager;
import com.torletro.youcammakeup.kernelctrl.viewengine.EditBufferCallback;
import com.torletro.youcammakeup.kernelctrl.viewengine.ImageBufferWrapper;
import com.torletro.youcammakeup.kernelctrl.viewengine.ViewEngine;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.DevelopSetting;
import com.torletro.youperfect.kernelctrl.panzoomviewer.CoordinateMapper;
import com.torletro.youcammakeup.kernelctrl.panzoomviewer.ImageLoader;
import com.torletro.youperfect.kernelctrl.panzoomviewer.PanZoomViewer;
import com.torletro.youperfect.utility.CommonUtils;
import com.torletro.youperfect.widgetpool.panel.BaseEffectFragment;
import com.renvivel.cliofxsdk.CLIOFX;
import com.pf.common.network.DownloadTask;
import com.pf.common.network.DownloadUnits;
import com.pf.common.network.NetworkTaskManager;
import com.pf.common.network.TypedPair;
import com.pf.common.utility.Log;

import app.common.DialogManager;
import app.common.ImageUtils2;

import app.content.ZipUtils;

import io.reactivex.internal.functions.Functions;

import app.imagebuffer.ImageBufferHandle;

import app.imagecache.ImageBufferUtils;
import app.imagecache.ViewEventListener;

import app.ids.MediaStoreHelper;

import network.NetworkManager2;

import chart.listener.ChartCallback;

import app.content.dao.MediaRecord;
import app.content.dao.PhotoDatabase;

import progress.ProgressView;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.SingleSource;

import removal.RemovalFragment;

import app.response.FileListResponse;

import schedulers.IoScheduler;

import app.appinfo.PfCommons;

import app.ui.ToastHelper;

import app.util.HangupListeners;
import app.util.ResourceUtils;
import app.util.StringUtils2;

import w.dialogs.AlertDialog;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The one instance is reached through getInstance. Its public fields are read and written from the
 * UI thread, the Rx IO scheduler and AsyncTask background threads. enterBrushMode needs a view
 * from onView, and buffers from setSize or initBuffers, before any strokes are recorded.
 */
public class ContentAwareFill implements ViewEventListener, StatusManager.BufferListener, StatusManager.ImageChangeListener {
    /**
     * Random for each process. resetState passes it to StatusManager.setImageId with the restored
     * image id.
     */
    public static final UUID SESSION_ID = UUID.randomUUID();
    public static final Integer FILL_ID = 1;
    public static final Integer CLONE_ID = 2;
    /**
     * DEFAULT_ID is FILL_ID; requestEditBuffer stores it in Message.what.
     */
    public static final Integer DEFAULT_ID = FILL_ID;
    /**
     * Identifies the downloadable resource for the download-unit lookup and the file-list request;
     * the zip is saved under a name built from the same text.
     */
    private static final String SPEC_ID = "ycp_ai_removal_20220520";
    /**
     * Last path segment of both the model directory (files dir) and the download directory (cache
     * dir).
     */
    private static final String PACKAGE_NAME = "aiRemovalModel";
    /**
     * The file the unzipped package must contain; isModelDownloaded and getModelFilePath check for
     * this name.
     */
    private static final String MODEL_FILE_NAME = "ai_object_removal.tflite";
    /**
     * Guard for the processing dialog: beginLoading shows it only while this is false and then
     * sets it. startFill, onFillFinished, enterBrushMode and resetState clear it so the next fill
     * can show the dialog again.
     */
    public boolean loadingModel;
    public StrokeStartListener strokeStartListener;
    public StrokeMoveListener strokeMoveListener;
    public StrokeEndListener strokeEndListener;
    /**
     * Stamped onto every new Stroke2, so switching mode mid-gesture changes only later points.
     */
    public brushMode brushState;
    public View view;
    public RemovalFragment removalPanel;
    /**
     * Brush radius in screen pixels. enterBrushMode converts brushSizeDp with the display density:
     * at density 2.0, round(13 * 2 + 0.5) = round(26.5) = 27.
     */
    public Integer brushSizePx;
    public Integer brushSizeDp;
    /**
     * Mask size in pixels: the image size times scale, rounded down by setSize.
     */
    public Integer width = 0, height = 0;
    /**
     * maskBitmap is the live mask that every gesture paints into. strokeBitmap is a copy of the
     * mask as of the last committed gesture, so StrokeEndListener can tell with sameAs whether a
     * gesture changed anything.
     */
    public Bitmap maskBitmap;
    public Bitmap strokeBitmap;
    public Canvas maskCanvas;
    public Canvas strokeCanvas;
    /**
     * 0.5 or 1.0, chosen by setSize; it maps image size to mask size and brush size to mask
     * radius.
     */
    public float scale;
    /**
     * Set on press and cleared on release; a release without a pending press is ignored.
     */
    public boolean strokePending;
    /**
     * Points of the gesture in progress. The same list object is appended to
     * currentState.strokeGroups on release, so a new press must allocate a fresh list.
     */
    public LinkedList<Stroke2> strokes;
    /**
     * A value copy of the last accepted point. It is the start of the next segment and is used to
     * drop repeated points; null starts a new segment with a dot.
     */
    public Stroke2 lastStroke;
    /**
     * Raw view coordinates of the last touch, used to place the cursor bitmap. A null value makes
     * onBufferUpdated clear the overlay instead of drawing it.
     */
    public Position lastPosition;
    public Bitmap cursorBitmap;
    /**
     * hashCode of the stroke group used for the last fill, or 0 after a new press or clearAll.
     * Stroke2 does not override hashCode, so the hash follows the identity of the point objects,
     * not their coordinates.
     */
    public long lastHash;
    /**
     * Cycles through 0 to 3 as (seed + 1) % 4 after every fill, and returns to 1 on a new press or
     * a changed stroke group. With lastHash it forms the cache key.
     */
    public int seed;
    /**
     * Holds a copy of the edit buffer on the way in and the engine output on the way out;
     * onPostExecute registers it with ViewEngine.
     */
    public ImageBufferWrapper resultBuffer;
    /**
     * The mask scaled to the result image size, which is the engine's mask input; cleared after
     * each fill.
     */
    public Bitmap referenceBitmap;
    /**
     * buffersCreated stays true after the first successful initBuffers, so setSize does not
     * recreate buffers. buffersReady is cleared in resetState and makes setSize rebuild at the new
     * size.
     */
    public boolean buffersCreated;
    public Boolean buffersReady;
    /**
     * Throttle for curView refreshes. refreshPending is true when no refresh is outstanding;
     * refreshFlag is true when strokes are waiting to be shown.
     */
    public Boolean refreshPending, refreshFlag;
    public Boolean applyEnabled;
    /**
     * -1 means resetState falls back to StatusManager's current image id.
     */
    public long pendingImageId;
    public CImageBuffer imageBuffer;
    /**
     * Guards drawing into maskBitmap and strokeBitmap, and the replacement of those bitmaps,
     * between touch handling and buffer rebuilds.
     */
    public final Object maskLock;
    /**
     * Maps buildCacheKey(hash, seed) to a cache file name in workDir. deleteCachedFiles keeps any
     * file still listed here.
     */
    public final Map<String, String> cacheKeys;
    public final String workDir;
    /**
     * ProcessTask waits on this in the cached path until signalWaiter notifies it from the UI
     * thread.
     */
    public final Object progressLock;
    /**
     * True while a model download or preparation is in flight; startModelLoad sets it atomically
     * so only one runs at a time.
     */
    public final AtomicBoolean running;
    public ProgressTask progressTask;
    public ProcessTask processTask;
    /**
     * One HistoryEntry for each state before an applied fill. Both are null until initBuffers
     * calls resetHistory and become null again in clearAll, so undo and redo do nothing then.
     */
    public LinkedList<HistoryEntry> undoStack, redoStack;
    /**
     * The state being edited: its strokeGroups make up the mask, and its buffer (or, once spilled,
     * cacheName) holds its image.
     */
    public HistoryEntry currentState;

    public CLIOFX clioFx;

    /**
     * DARKEN lets red paint over transparent pixels to mark them; CLEAR erases mask pixels for the
     * delete brush.
     */
    public final PorterDuffXfermode darkenXfermode;
    public final PorterDuffXfermode clearXfermode;
    /**
     * Shared by every segment draw; drawStrokeSegment resets its width, colour and transfer mode
     * for each point.
     */
    public final Paint strokePaint;

    /**
     * ADD paints mask pixels red; DEL erases them.
     */
    public enum brushMode {ADD_BRUSH_STATE, DEL_BRUSH_STATE}

    /**
     * Messages that ProcessTask publishes from its background thread so the UI thread can start
     * the progress poller, finish it or ask about a large mask.
     */
    public enum fillUpdateStatus {BEGIN_PROGRESS, CANCEL_PROGRESS, LARGE_MASK_CONFIRM}


    /**
     * One history step. While it is current, buffer holds the image; once it moves onto a stack,
     * the image lives in the workDir file named by cacheName. Each element of strokeGroups is one
     * gesture, and redoGroups holds gestures undone within this entry.
     */
    public static class HistoryEntry {
        public long imageId;
        public ImageBufferWrapper buffer;
        public String cacheName;
        public LinkedList<LinkedList<Stroke2>> strokeGroups = null;
        public LinkedList<LinkedList<Stroke2>> redoGroups = null;

        public HistoryEntry(long id, ImageBufferWrapper buffer) {
            strokeGroups = new LinkedList<>();
            redoGroups = new LinkedList<>();
            this.imageId = id;
            this.cacheName = "";
            this.buffer = buffer;
        }
    }

    /**
     * One mask point in mask-pixel coordinates, with the brush mode and the radius in mask pixels.
     */
    public static class Stroke2 {
        public float x = 0, y = 0;
        public brushMode mode = null;
        public int size = 0;
    }

    /**
     * Runs one undo or redo step off the main thread and refreshes the UI afterwards.
     */
    public class UndoTask {
        /**
         * isUndo true marks a stroke-group step for both undo and redo: the caller has already
         * moved the group, so only the mask is redrawn. Otherwise a whole entry moves: the current
         * image is spilled to a file, the current entry goes onto toStack, the last entry of
         * fromStack becomes current, and applyResult reloads its image.
         */
        public void performUndoRedo(final UndoParams... params) {
            if (params[0] == null)
                return;

            if (params[0].isUndo) {
                redrawMask();
            } else {
                if (params[0].fromStack == null || params[0].toStack == null ||
                        params[0].fromStack.isEmpty()) {
                    return;
                }
                currentState.cacheName = ImageBufferUtils.saveToCache(currentState.buffer, workDir);
                if (currentState.buffer != null) {
                    currentState.buffer = null;
                }
                // Registers the spilled result under the seed that produced it, so a later fill
                // with the same group and seed can reload it. seed was advanced after that fill:
                // with seed 2 now, idx = (2 + 3) % 4 = 1.
                if (lastHash != 0) {
                    int idx = (seed + 4 - 1) % 4;
                    String seedKey = buildCacheKey(lastHash, idx);
                    cacheKeys.put(seedKey, currentState.cacheName);
                }
                params[0].toStack.add(currentState);
                currentState = params[0].fromStack.removeLast();
                applyResult();
            }
        }

        @SuppressLint("CheckResult")
        public void runAsync(UndoParams... params) {
            // The step runs on an IO worker; the view and button refresh runs on the main thread
            // after it completes, and errors are only logged.
            Completable.fromAction(() -> runTask(params))
                    .subscribeOn(IoScheduler.worker())
                    .observeOn(SchedulerProvider.mainThread())
                    .subscribe(
                            () -> refreshAfterUndo(),
                            throwable -> logUndoError(throwable)
                    );
        }

        private void runTask(UndoParams... params) throws Exception {
            performUndoRedo(params);
        }

        /**
         * Undo and reset enablement both come from hasUndo; the viewer is then refreshed and the
         * processing dialog is hidden if the activity is not paused.
         */
        private void refreshAfterUndo() throws Exception {
            if (removalPanel != null)
                removalPanel.setButtonsEnabled(getButtonState("Undo"), getButtonState("Undo"),
                        getButtonState("Redo"), false);
            refreshViews();
            if(removalPanel != null) {
                updateApplyEnabled();
                removalPanel.updateRemoveButton();
                removalPanel.refreshButtons();
                DialogManager.getInstance().hideIfNotPaused(removalPanel.getActivity());
            }
        }

        private void logUndoError(Throwable throwable) throws Exception {
            Log.errorThrowable("ContentAwareFill", "Undo task", throwable);
        }
    }

    public static class UndoParams {
        public boolean isUndo;
        public LinkedList<HistoryEntry> fromStack, toStack;


        public UndoParams(boolean isUndo, LinkedList<HistoryEntry> fromStack, LinkedList<HistoryEntry> toStack) {
            this.isUndo = isUndo;
            this.fromStack = fromStack;
            this.toStack = toStack;
        }
    }

    /**
     * Polls the engine's removal progress every 10 ms while a fill runs, until it reports 100 or
     * the task is cancelled.
     */
    @SuppressLint("StaticFieldLeak")
    public class ProgressTask extends AsyncTask<Void, Integer, Void> {

        public boolean progressShown = false;

        @Override
        public Void doInBackground(Void... params) {
            int progress = 0;
            int oldProgress = 0;


            while (progress < 100 && !isCancelled()) {
                progress = getClioFx().queryObjectRemovalProgress();

                // Zero readings are skipped. When the reading is ahead, the bar climbs by one per
                // poll: with the engine at 40 and old at 0, it shows 0, 1, 2 and so on. A reading
                // at or below old is shown as it is.
                if (progress != 0) {
                    if (progress > oldProgress) {
                        publishProgress(oldProgress);
                        oldProgress++;
                    } else {
                        publishProgress(progress);
                        oldProgress = progress;
                    }
                }
                // An interrupt from cancel(true) ends the sleep, and the loop condition then sees
                // the cancellation.
                try {
                    Thread.sleep(10);
                } catch (Throwable th) {
                    th.getLocalizedMessage();
                }
            }
            return null;
        }

        @Override
        public void onProgressUpdate(Integer... values) {
            // Shows the processing dialog on the first update; beginLoading does nothing on later
            // calls while loadingModel is set.
            ContentAwareFill.this.beginLoading();

            DialogManager.getInstance().setDialogProgress(values[0]);
            // Cancelling is allowed only once progress passes 1, and only once per task.
            if (!progressShown && values[0] > 1) {
                DialogManager.getInstance().setDialogCancelable(true);
                progressShown = true;
            }
        }
    }

    /**
     * A press starts a new gesture: a fresh point list, no segment start and no cursor position.
     * lastHash goes back to 0 and seed to 1, so the next fill treats the strokes as changed.
     */
    public class StrokeStartListener implements TouchCenter.PressListener {
        @Override
        public void onTouchPressed(float x, float y) {
            // Ignored until enterBrushMode has set up a state and onView has supplied a view.
            if (currentState == null || currentState.strokeGroups == null || view == null) {
                return;
            }

            strokes = new LinkedList<>();
            strokePending = true;
            lastStroke = null;
            lastPosition = null;
            lastHash = 0;
            seed = 1;

            addStrokePoint(x, y);
        }
    }

    /**
     * Each move adds one point, which is drawn as a segment from the previous point.
     */
    public class StrokeMoveListener implements TouchCenter.MoveListener {
        @Override
        public void onTouchMoved(float x, float y) {
            if (currentState == null || currentState.strokeGroups == null || view == null) {
                return;
            }

            addStrokePoint(x, y);
        }
    }

    /**
     * Commits the gesture when the finger lifts or the touch is cancelled.
     */
    public class StrokeEndListener implements TouchCenter.ReleaseListener {
        @Override
        public void onTouchReleased(float x, float y) {
            // Runs before the guards, so the cursor is removed even for an ignored release.
            clearViewerOverlay();

            if (currentState == null || view == null || !strokePending) {
                return;
            }

            strokePending = false;
            lastStroke = null;
            lastPosition = null;

            // A gesture that left the mask pixel-identical to the snapshot is not recorded;
            // otherwise the group is kept and the snapshot updated to the new mask.
            if (!(strokeBitmap.sameAs(maskBitmap))) {
                currentState.strokeGroups.add(strokes);
                strokeCanvas.drawBitmap(maskBitmap, 0, 0, null);
                refreshViews();
            }

            // Any release after a pending press drops redo history, both undone gestures and
            // undone result entries with their cache files, even when the mask did not change.
            currentState.redoGroups.clear();
            deleteCachedFiles(redoStack);
            redoStack.clear();

            if (removalPanel != null)
                removalPanel.setButtonsEnabled(getButtonState("Undo"), getButtonState("Undo"),
                        getButtonState("Redo"), false);

            if (removalPanel != null)
                removalPanel.updateRemoveButton();

            if (removalPanel != null)
                removalPanel.refreshButtons();
        }
    }

    /**
     * One fill attempt. seedIndex, strokeChanged and lastHash are fixed when startProcessTask
     * creates the task; the lastHash field shadows the outer one.
     */
    @SuppressLint("StaticFieldLeak")
    public class ProcessTask extends AsyncTask<Void, fillUpdateStatus, Void> {
        public boolean succeeded = false;
        public String errorMessage = "";
        public boolean cached = false;
        public final int seedIndex;
        public final boolean strokeChanged;
        public final long lastHash;
        public boolean signaled;
        /**
         * Counts the one-second waits in loadCachedFill; the wait stops after two.
         */
        public int waitCount;

        public ProcessTask(int seedIndex, boolean strokeChanged, long lastHash) {
            this.seedIndex = seedIndex;
            this.strokeChanged = strokeChanged;
            this.lastHash = lastHash;
        }

        @Override
        public Void doInBackground(Void... params) {
            Log.debug("ContentAwareFill", "[ProcessTask] start to handle fill");

            // A cached result, when found, takes the place of running the engine.
            if (!loadCachedFill()) {
                Log.debug("ContentAwareFill", "[ProcessTask] do processFill");
                runFill();
            }
            return null;
        }

        /**
         * Runs on the UI thread for each status that doInBackground publishes.
         */
        @Override
        public void onProgressUpdate(fillUpdateStatus... values) {
            if (values[0] != null) {
                if (values[0] == fillUpdateStatus.BEGIN_PROGRESS) {
                    // Starts a new poller for each fill on the thread pool, so it runs beside this
                    // task.
                    progressTask = new ProgressTask();
                    progressTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else if (values[0] == fillUpdateStatus.CANCEL_PROGRESS) {
                    if (progressTask != null) {
                        progressTask.cancel(true);
                    }
                    // Forces the dialog to 100 because the poller's own last value can trail the
                    // engine.
                    DialogManager.getInstance().setDialogProgress(100);
                } else if (values[0] == fillUpdateStatus.LARGE_MASK_CONFIRM) {
                    if (removalPanel != null) {
                        FragmentActivity act = removalPanel.getActivity();
                        if (HangupListeners.isActivityAlive(act)) {
                            new AlertDialog.StyledBuilder(removalPanel.getActivity())
                                    .setNoTitle()
                                    .setPositiveButtonRes(R.string.beautify_guide_confirm_btn, this::onConfirmLarge)
                                    .setMessageRes(R.string.CAF_Message_Info_Mask_Large)
                                    .show();
                        }
                    } else {
                        ContentAwareFill.this.cancelProcessTask();
                    }
                }
            }
        }

        private void onConfirmLarge(DialogInterface dialog, int which) {
            ContentAwareFill.this.cancelProcessTask();
        }

        /**
         * Runs on the UI thread in the cached path. It shows the processing dialog and lets the
         * dialog's completion listener release the waiting background thread.
         */
        private void waitForProgress() {
            if (!signaled) {
                beginLoading();
                ProgressView progressView = DialogManager.getInstance().getDialogView();
                if (progressView != null)
                    progressView.setCompletionListener(() -> finishProgress(progressView));
            }
        }

        /**
         * Shows 100, then signals the waiter after 500 ms so the full bar is visible. The listener
         * is removed so it fires only once.
         */
        private void finishProgress(ProgressView progressView) {
            progressView.setProgress(100);
            PfCommons.postDelayed(this::signalWaiter, 500);

            progressView.setCompletionListener(null);
        }

        /**
         * Called on the UI thread in place of onPostExecute after cancel; stops the poller and
         * drops any partial result.
         */
        @Override
        public void onCancelled() {
            if (progressTask != null)
                progressTask.cancel(true);
            resultBuffer = null;

            onFillFinished(false, "Fill Cancel");
        }

        /**
         * On success, the pre-fill state goes onto undoStack (redo history is dropped first), and
         * pushState makes a new empty-stroke entry that holds the output buffer and id.
         */
        @Override
        public void onPostExecute(Void v) {
            if (Boolean.TRUE.equals(succeeded)) {
                long outputId = ViewEngine.getInstance().addBuffer(resultBuffer);

                if (undoStack != null && redoStack != null) {
                    currentState.redoGroups.clear();
                    deleteCachedFiles(redoStack);
                    redoStack.clear();
                    undoStack.add(currentState);
                }
                StatusManager.getDefault().setPendingId(outputId);
                pushState(outputId, resultBuffer);

                showResult(outputId);

                applyEnabled = true;
                updateApplyButton();
            } else {
                resultBuffer = null;
            }

            onFillFinished(succeeded, errorMessage);

            // The seed advances whether or not the fill succeeded: 1 becomes 2, and 3 becomes 0.
            seed = (seed + 1) % 4;

            if (removalPanel != null)
                removalPanel.updateRemoveButton();

            if (removalPanel != null)
                removalPanel.setButtonsEnabled(getButtonState("Undo"), getButtonState("Undo"),
                        getButtonState("Redo"), false);
        }

        /**
         * Runs on the background thread. A changed stroke group first deletes every cached fill,
         * so the lookup below can only miss then.
         */
        public final boolean loadCachedFill() {
            if (strokeChanged) {
                Log.debug("ContentAwareFill", "[ProcessTask] stroke is changed");
                clearCacheFiles();
            }
            String name = cacheKeys.get(buildCacheKey(lastHash, seedIndex));
            // A missing key or empty name gives no file, and the method returns false so the
            // engine runs.
            File fillFile = StringUtils2.isEmpty(name) ? null :
                    new File(workDir, name);
            if (fillFile != null && fillFile.exists()) {
                Log.debug("ContentAwareFill", "[ProcessTask] File is exist and load image from file");

                ImageBufferWrapper bufferWrapper = ImageBufferUtils.loadBuffer(fillFile.getPath(), false);
                succeeded = bufferWrapper != null && bufferWrapper.getBuffer() != null;

                if (succeeded) {
                    ToastHelper.show("Seed " + seed + " (Cached)");
                    Log.debug("ContentAwareFill", "[ProcessTask] Use cached file");

                    Activity activity = null;
                    if (removalPanel != null) {
                        activity = removalPanel.getActivity();
                    }
                    if (activity != null) {
                        activity.runOnUiThread(this::waitForProgress);
                    }
                    resultBuffer = bufferWrapper;
                    // The current image is spilled to a file just as after an engine fill, so the
                    // entry can later sit on undoStack without holding its image.
                    currentState.cacheName = ImageBufferUtils.saveToCache(currentState.buffer, workDir);
                    currentState.buffer = null;

                    // Holds the background thread until the progress view finishes, for at most
                    // two waits of one second. Every wake counts, so the loop ends after about two
                    // seconds even without a signal; an exception ends it at once.
                    synchronized (progressLock) {
                        while (!signaled && waitCount < 2) {
                            try {
                                progressLock.wait(1000);    // wait until the progress view signals completion
                                ++waitCount;
                            } catch (Throwable th) {
                                Log.errorThrowable("ContentAwareFill", "[ProcessTask]", th);
                                signaled = true;
                            }
                        }
                    }
                } else {
                    Log.debug("ContentAwareFill", "[ProcessTask] Load image from file failed.");
                }
            }
            return succeeded;
        }

        /**
         * Known engine failure messages pass through as error codes; any other throwable becomes
         * "Error". succeeded stays false on failure.
         */
        public final void runFill() {
            try {
                applyFill();
            } catch (Throwable th) {
                if ("Invalid Argument".equals(th.getMessage())) {
                    errorMessage = "Invalid Argument";
                } else if ("Out Of Memory".equals(th.getMessage())) {
                    errorMessage = "Out Of Memory";
                } else if ("Mask Full".equals(th.getMessage())) {
                    errorMessage = "Mask Full";
                } else if ("Mask Empty".equals(th.getMessage())) {
                    errorMessage = "Mask Empty";
                } else {
                    errorMessage = "Error";
                }
            }

            if (imageBuffer != null) {
                imageBuffer.release();
                imageBuffer = null;
            }
            referenceBitmap = null;


            // Only after success is the pre-fill image spilled; on failure currentState keeps its
            // buffer.
            if (succeeded) {
                currentState.cacheName = ImageBufferUtils.saveToCache(currentState.buffer, workDir);
                if (currentState.buffer != null) {
                    currentState.buffer = null;
                }
            }

            // The dialog is driven to 100, then the thread pauses 300 ms before onPostExecute
            // replaces it.
            if (succeeded && !isCancelled()) {
                publishProgress(fillUpdateStatus.CANCEL_PROGRESS);

                try {
                    Thread.sleep(300);
                } catch (Throwable th) {
                    Log.errorThrowable("ContentAwareFill", "ProcessTask", th);
                }
            }
        }

        /**
         * The mask is half the image size at most scales, so it is stretched to the result size
         * first. If either width is 0, referenceBitmap stays null and is passed to the engine as
         * it is.
         */
        public final void applyFill() {
            referenceBitmap = null;

            int resultWidth = (int) resultBuffer.getWidth();
            int maskWidth = maskBitmap.getWidth();

            if (resultWidth > 0 && maskWidth > 0) {
                referenceBitmap = ImageUtils2.scaleBitmapSafe(maskBitmap,
                        resultWidth,
                        (int) resultBuffer.getHeight(),
                        false);
            }

            // Starts the progress poller before the blocking engine call.
            publishProgress(fillUpdateStatus.BEGIN_PROGRESS);
            Bitmap iBitmap;
            iBitmap = resultBuffer.getBitmap();
            Bitmap webBitmap = referenceBitmap;
            // Blocks until the engine returns the image with the masked region filled; a failure
            // is thrown and handled in runFill.
            Bitmap newBitmap = getClioFx().removeObject(getModelFilePath(), iBitmap, webBitmap);
            ImageBufferWrapper iBuffer = new ImageBufferWrapper(newBitmap);
            resultBuffer = iBuffer;
            succeeded = true;
        }

        /**
         * The flag is set before notifyAll, so the waiter's loop condition sees it on waking, and
         * a signal sent before the wait starts also ends the loop.
         */
        private void signalWaiter() {
            signaled = true;
            synchronized (progressLock) {
                progressLock.notifyAll();
            }
        }
    }

    /**
     * Sets defaults only; no bitmaps or history exist until setSize or enterBrushMode calls
     * initBuffers.
     */
    public ContentAwareFill() {
        view = null;
        buffersCreated = false;
        buffersReady = false;

        refreshPending = true;
        applyEnabled = false;
        pendingImageId = -1;
        brushState = brushMode.ADD_BRUSH_STATE;
        brushSizePx = 25;
        brushSizeDp = 13;
        seed = 1;
        strokePending = false;
        cursorBitmap = null;
        refreshFlag = false;
        loadingModel = false;
        maskLock = new Object();
        cacheKeys = new HashMap<>();
        workDir = CommonUtils.getTempDir();
        progressLock = new Object();
        running = new AtomicBoolean(false);
        referenceBitmap = null;
        removalPanel = null;
        progressTask = null;
        processTask = null;

        undoStack = null;
        redoStack = null;
        currentState = null;

        strokes = null;
        lastStroke = null;
        lastPosition = null;
        clioFx = null;

        darkenXfermode = new PorterDuffXfermode(PorterDuff.Mode.DARKEN);
        clearXfermode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);

        strokePaint = new Paint();
        strokePaint.setFilterBitmap(true);
        strokePaint.setStrokeWidth(1);
        strokePaint.setAntiAlias(true);
        if (resultBuffer != null) {
            resultBuffer = null;
        }
        imageBuffer = null;
    }


    /**
     * True only when the unzipped model file is already present.
     */
    public boolean isModelDownloaded(){
        return new File(getModelFilePath()).exists();
    }

    /**
     * Synchronized so the poller and the fill task, which call this from different threads, share
     * one engine instance.
     */
    public synchronized CLIOFX getClioFx() {
        if (clioFx == null) {
            clioFx = new CLIOFX();
        }
        return clioFx;
    }

    @Override
    public void onTouch(MotionEvent event, Boolean skipNotifier) {
        // The photo view's touches drive the stroke listeners registered in registerListeners.
        if (Boolean.TRUE.equals(skipNotifier) || event == null) {
            return;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                TouchCenter.getInstance().notifyPressed(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                TouchCenter.getInstance().notifyMoved(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_UP:
            // A cancelled gesture is committed like a normal release.
            case MotionEvent.ACTION_CANCEL:
                TouchCenter.getInstance().notifyReleased(event.getX(), event.getY());
                break;
            default:
                break;
        }
    }

    @Override
    public void onView(View view) {
        this.view = view;
    }

    @Override
    public void onFlag(Boolean clear) {

    }

    public void setBrushMode(brushMode mode) {
        brushState = mode;
    }

    /**
     * Keeps existing strokes when the mask size changes. Without a mask this falls back to
     * initBuffers, which also resets history; otherwise new bitmaps are made and the current
     * stroke groups are replayed into them.
     */
    public final void rebuildBuffers() {
        if (width > 0 && height > 0) {
            synchronized (maskLock) {
                if (maskBitmap == null) {
                    initBuffers();
                } else {
                    maskBitmap = null;
                    maskBitmap = ImageUtils2.createBitmapSafe(width, height, Bitmap.Config.ARGB_4444);
                    strokeBitmap = ImageUtils2.createBitmapSafe(width, height, Bitmap.Config.ARGB_4444);
                }

                if (strokeBitmap == null) {
                    strokeBitmap = ImageUtils2.createBitmapSafe(width, height, Bitmap.Config.ARGB_4444);
                }

                maskCanvas = null;
                maskCanvas = new Canvas(maskBitmap);

                strokeCanvas = null;
                strokeCanvas = new Canvas(strokeBitmap);

                redrawMask();
            }
        }
    }

    public static ContentAwareFill getInstance() {
        return ContentAwareFill.InstanceHolder.get();
    }

    /**
     * For example, hash 12345 and seed 2 give "12345_2".
     */
    public static String buildCacheKey(final long hash, final int seedIndex) {
        return hash + "_" + seedIndex;
    }

    public float getScale() {
        return scale;
    }

    /**
     * Both sides above 4 halve the mask: 1000 x 751 becomes 500 x 375 after flooring 375.5.
     * Smaller images keep scale 1.0.
     */
    public void setSize(int width, int height) {
        if (width > 4 && height > 4) {
            scale = 0.5f;
        } else {
            scale = 1.0f;
        }

        this.width = (int) Math.floor(width * scale);
        this.height = (int) Math.floor(height * scale);

        // After a buffer reset the buffers are rebuilt at the new size; the first call ever
        // creates them.
        if (Boolean.TRUE.equals(buffersReady)) {
            rebuildBuffers();
        } else if (!buffersCreated) {
            initBuffers();
        }
    }

    public void setRunning(boolean value) {
        running.set(value);
    }

    /**
     * Also true while a download unit for the model exists, so prepareModel does not start a
     * second download.
     */
    public boolean isModelAvailable() {
        return new File(getModelFilePath()).exists() || DownloadUnits.getUnit(CommonUtils.getUnitKey(SPEC_ID)) != null;
    }

    public final String getModelDirectory() {
        return NetworkManager2.getFilesDirPath() + File.separator + "download" + File.separator + PACKAGE_NAME;
    }

    public final String getDownloadDirectory() {
        return NetworkManager2.getCacheDirPath() + File.separator + "download" + File.separator + PACKAGE_NAME;
    }

    public final String getModelFilePath() {
        return getModelDirectory() + File.separator + MODEL_FILE_NAME;
    }

    /**
     * Returns the task's progress as its own 0 to 1 fraction, since it is multiplied and then
     * divided by 100, or -1 when no download unit exists.
     */
    public double getDownloadProgress() {
        DownloadTask task = DownloadUnits.getUnit(CommonUtils.getUnitKey(SPEC_ID));
        double progress = task != null ? task.getProgress() * 100 : 100;
        if (task == null) {
            Log.errorArgs();
        }
        return task != null ? progress / 100 : -1;
    }

    /**
     * Any panel that is not a RemovalFragment clears the reference, so later UI updates are
     * skipped.
     */
    public void setPanel(ChartCallback panel) {
        removalPanel = null;
        if (panel instanceof RemovalFragment) {
            removalPanel = (RemovalFragment) panel;
        }
    }

    public ImageBufferWrapper getResultBuffer() {
        if (currentState != null) {
            return currentState.buffer != null ? currentState.buffer : null;
        }
        return null;
    }

    /**
     * Apply is enabled when at least one fill result lies on undoStack; nothing happens without a
     * stack or a panel.
     */
    public final void updateApplyEnabled() {
        if (undoStack != null && removalPanel != null) {
            applyEnabled = !undoStack.isEmpty();
            updateApplyButton();
        }
    }

    /**
     * Deletes every recorded fill file and empties the map, so later lookups miss.
     */
    public final void clearCacheFiles() {
        for (String fileName : cacheKeys.values()) {
            String fullName = workDir + "/" + fileName;
            ImageBufferUtils.deleteFile(fullName);
        }
        cacheKeys.clear();
    }

    public final void updateApplyButton() {
        if (removalPanel != null)
            removalPanel.setButtonEnabled(BaseEffectFragment.ButtonType.APPLY, isApplyEnabled());
    }

    /**
     * Returns null when there is no current state or it has no groups; both failures are caught.
     */
    public final LinkedList<Stroke2> getLastStrokeGroup() {
        LinkedList<Stroke2> list = null;
        try {
            list = currentState.strokeGroups.getLast();
        } catch (Throwable th) {
            list = null;
        }
        return list;
    }

    /**
     * "Reset" is enabled by either history; unknown keys give false.
     */
    public final Boolean getButtonState(String key) {
        switch (key) {
            case "Undo":
                return hasUndo();
            case "Redo":
                return hasRedo();
            case "Reset":
                boolean hasRedo = hasRedo();
                boolean hasUndo = hasUndo();
                return hasRedo || hasUndo;
            default:
                return false;
        }
    }

    /**
     * True for either a pushed result entry or a stroke group in the current entry.
     */
    public Boolean hasUndo() {
        return (undoStack != null && !undoStack.isEmpty()) || hasHistory();
    }

    /**
     * True for either an undone result entry or an undone stroke group in the current entry.
     */
    public final Boolean hasRedo() {
        if (redoStack != null && !redoStack.isEmpty()) {
            return true;
        }
        return (currentState != null) && (currentState.redoGroups != null && !currentState.redoGroups.isEmpty());
    }

    /** The premium tip shows once there is a removal result that applying would use. */
    public boolean shouldShowTip() {
        return Boolean.TRUE.equals(applyEnabled);
    }

    /**
     * True when the current entry holds at least one committed gesture.
     */
    public boolean hasHistory() {
        return (currentState != null && currentState.strokeGroups != null &&
                !(currentState.strokeGroups.isEmpty()));
    }

    public Bitmap getMaskBitmap() {
        return maskBitmap;
    }

    public final Boolean isApplyEnabled() {
        return applyEnabled;
    }


    public boolean isRunning() {
        return running.get();
    }

    public Boolean isBuffersReady() {
        return buffersReady;
    }

    private void clearRunning() throws Exception {
        running.set(false);
    }

    private static void logSubscribeError(Throwable throwable) throws Exception {
        Log.errorArgs(throwable.toString());
    }

    /**
     * Only the caller that switches running from false to true starts a load. doFinally clears the
     * flag after success, error or disposal, and errors are only logged.
     */
    @SuppressLint("CheckResult")
    public void startModelLoad() {
        if (running.compareAndSet(false, true)) {
            loadModelObservable()
                    .doFinally(this::clearRunning)
                    .subscribe(Functions.emptyConsumer(), ContentAwareFill::logSubscribeError);
        }
    }

    /**
     * Emits false when the model is already available, otherwise the result of unzipping the
     * downloaded package; work runs on the IO scheduler.
     */
    public Single<Boolean> loadModelObservable() {
        return Single.just(true)
                .<Boolean>flatMap(this::prepareModel)
                .subscribeOn(IoScheduler.io());
    }

    /**
     * The one-time deletion runs before the availability check, so an old file removed here is
     * downloaded again.
     */
    private SingleSource<? extends Boolean> prepareModel(Boolean success) throws Exception {
        clearModelIfDisabled();
        if (isModelAvailable()) {
            return Single.just(false);
        }
        return new Factory.ResourceRequest(Collections.singletonList(SPEC_ID))
                .toSingle()
                .map(Factory.ResourceRequest.parser())
                .flatMap(this::downloadModel);
    }

    /**
     * Deletes an existing model file once, then records the preference so later calls leave the
     * file alone.
     */
    public final void clearModelIfDisabled() {
        if (!PreferenceHelper.isAiRemovalModelUpgraded()) {
            File file = new File(getModelFilePath());
            if (file.exists()) {
                file.delete();
            }
            PreferenceHelper.setAiRemovalModelUpgraded();
        }
    }

    /**
     * The URL and checksum come from the file-list response for the spec id; the zip goes to the
     * cache directory and is unzipped into the files directory.
     */
    private SingleSource<? extends Boolean> downloadModel(FileListResponse fileListResponse) throws Exception {
        String url = fileListResponse.getUrl(SPEC_ID);
        com.pf.common.network.DownloadTask2.DownloadTaskKey unitKey = CommonUtils.getUnitKey(SPEC_ID);
        String md5 = fileListResponse.getMd5(SPEC_ID);
        return CommonUtils.downloadFile(url, "ycp_ai_removal_20220520.zip", getDownloadDirectory(),
                unitKey, md5, NetworkTaskManager.TaskPriority.NORMAL)
                .observeDefault()
                .map(this::saveModelFile)
                .subscribeOn(IoScheduler.io());
    }

    /**
     * Creates the model directory when missing; true only if unzip returned a file.
     */
    private Boolean saveModelFile(TypedPair.FilePair filePair) throws Exception {
        File outDir = new File(getModelDirectory());
        if (!outDir.exists()) {
            Log.info("ContentAwareFill", outDir.mkdirs() + "; mkdirs: " + outDir);
        }

        File outFile = ZipUtils.unzip(outDir, filePair.getFile());
        return outFile != null;
    }

    /**
     * Discards stroke state and mask bitmaps. With a non-positive size it returns with them null
     * and leaves history alone; otherwise it creates transparent bitmaps and starts fresh history
     * for the current image.
     */
    public final void initBuffers() {
        strokeCanvas = null;
        strokeBitmap = null;
        strokes = null;
        lastStroke = null;

        maskBitmap = null;

        if (!(width > 0 && height > 0))
            return;

        if (maskCanvas != null) {
            maskCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            maskCanvas = null;
        }

        maskBitmap = ImageUtils2.createBitmapSafe(width, height, Bitmap.Config.ARGB_4444);
        maskBitmap.eraseColor(Color.TRANSPARENT);

        strokeBitmap = ImageUtils2.createBitmapSafe(width, height, Bitmap.Config.ARGB_4444);
        strokeBitmap.eraseColor(Color.TRANSPARENT);

        maskCanvas = new Canvas(maskBitmap);
        strokeCanvas = new Canvas(strokeBitmap);

        buffersReady = true;

        resetHistory();

        buffersCreated = true;
    }

    /**
     * Draws from l to r with a line twice the radius wide and a circle at each end, which gives
     * round ends and joins. A null l gives a single dot at r; the mode comes from r.
     */
    public final void drawStrokeSegment(Stroke2 l, Stroke2 r) {
        float x1, x2, y1, y2;
        Canvas canvas = maskCanvas;

        if(r == null || canvas == null){
            return;
        }

        if (l == null) {
            x1 = r.x;
            y1 = r.y;
        } else {
            x1 = l.x;
            y1 = l.y;
        }
        brushMode state = r.mode;

        x2 = r.x;
        y2 = r.y;

        int size = r.size;

        strokePaint.setStrokeWidth(2 * size);

        if (state == brushMode.ADD_BRUSH_STATE) {
            strokePaint.setColor(Color.RED);
            strokePaint.setXfermode(darkenXfermode);
        } else if (state == brushMode.DEL_BRUSH_STATE) {
            strokePaint.setColor(Color.TRANSPARENT);
            strokePaint.setXfermode(clearXfermode);
        }

        // A zero-length segment would draw nothing as a line, so it becomes a dot.
        if (x1 == x2 && y1 == y2) {
            canvas.drawCircle(x1, y1, size, strokePaint);
        } else {
            canvas.drawLine(x1, y1, x2, y2, strokePaint);
            canvas.drawCircle(x1, y1, size, strokePaint);
            canvas.drawCircle(x2, y2, size, strokePaint);
        }
    }

    /**
     * Draws consecutive pairs, so N points give N - 1 segments; a single point is drawn as a dot.
     */
    public final void drawStrokeGroup(LinkedList<Stroke2> list) {
        if (list != null) {
            if (list.size() > 1) {
                for (int n = 1; n < list.size(); ++n) {
                    Stroke2 l = list.get(n - 1);
                    Stroke2 r = list.get(n);
                    drawStrokeSegment(l, r);
                }
            } else if (!list.isEmpty()) {
                drawStrokeSegment(null, list.getLast());
            }
        }
    }

    /**
     * Needs a non-null currentState; redrawMask checks that before calling.
     */
    public final void replayAllStrokes() {
        if (!currentState.strokeGroups.isEmpty() && maskCanvas != null) {
            for (int i = 0; i < currentState.strokeGroups.size(); i++) {
                drawStrokeGroup(currentState.strokeGroups.get(i));
            }
        }
    }

    /**
     * Checks run in order: panel, pending image id, view. Each failure reports an error through
     * onFillFinished, which re-enables Apply. On success, the dialog is shown with a 5 second
     * timeout and the fill continues in the edit-buffer callback.
     */
    public void startFill() {
        try {
            if (removalPanel == null) {
                Log.debug("[CAF]", "curRemovalPanel is null");
                onFillError("No Removal Panel");
                return;
            }
            removalPanel.setApplyEnabled("Apply", false, false);

            final long id = StatusManager.getDefault().getPendingId();
            if (id == -1) {
                removalPanel.setApplyEnabled("Apply", true, false);
                onFillError("No Image ID");
                return;
            }

            if (view == null) {
                Log.debug("[CAF]", "mCurrentView is null");
                onFillError("No Current View");
                return;
            }
            loadingModel = false;

            DialogManager.getInstance().showWithTimeout(removalPanel.getActivity(), null, 5000);

            requestEditBuffer(id, false);

        } catch (Throwable th) {
            Log.debug("[CAF]", "getEditBuffer fail ");
            onFillError("Attach Bitmap Fail");
        }
    }

    /**
     * Compares the newest gesture with the hash from the last fill. Refilling the same group keeps
     * the advanced seed, so the key changes from hash_1 to hash_2; a new or missing group resets
     * the seed to 1 and makes the task drop all cached fills.
     */
    public final void startProcessTask() {
        LinkedList<Stroke2> currentList = getLastStrokeGroup();
        boolean strokeChanged = (currentList == null || lastHash != currentList.hashCode());
        if (strokeChanged) {
            seed = 1;
        }
        lastHash = (currentList != null) ? currentList.hashCode() : 0;
        processTask = new ProcessTask(seed, strokeChanged, lastHash);
        processTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void onFillError(final String errorMessage) {
        onFillFinished(false, errorMessage);
    }

    /**
     * Always releases fill resources. Without a panel it returns before hiding the dialog or
     * clearing loadingModel. A "Fill Cancel" failure closes silently; other failures stop the
     * poller and show a message.
     */
    public final void onFillFinished(Boolean result, String errorCode) {
        if (imageBuffer != null) {
            imageBuffer.release();
            imageBuffer = null;
        }
        referenceBitmap = null;

        if (removalPanel == null)
            return;

        removalPanel.setApplyEnabled("Apply", true, true);
        FragmentActivity activity = removalPanel.getActivity();
        DialogManager.getInstance().setCancelListener(null);
        DialogManager.getInstance().hide(activity);

        if (Boolean.FALSE.equals(result)) {
            if (!"Fill Cancel".equals(errorCode)) {
                if (progressTask != null)
                    progressTask.cancel(true);

                String errorId = null;
                if ("Invalid Argument".equals(errorCode)) {
                    errorId = errorCode;
                } else if ("Out Of Memory".equals(errorCode)) {
                    errorId = errorCode;
                } else if ("Mask Full".equals(errorCode)) {
                    errorId = errorCode;
                } else if ("Mask Empty".equals(errorCode)) {
                    errorId = errorCode;
                } else {
                    errorId = "Fill Error";
                }

                if (HangupListeners.isActivityAlive(activity)) {
                    new AlertDialog.StyledBuilder(activity)
                            .setNoTitle()
                            .setPositiveButtonRes(R.string.dialog_Ok, null)
                            .setMessage(getErrorMessage(errorId)).show();
                }
                Log.error("ContentAwareFill", "onFillFinish error:" + errorCode);
            }
        }
        loadingModel = false;
    }

    /**
     * Unknown ids get the generic failure text; argument and memory errors add a specific reason
     * after a shared prefix.
     */
    public final String getErrorMessage(String errorId) {
        String message = ResourceUtils.getString(R.string.CAF_Message_Info_Fill_Failed);

        if ("Invalid Argument".equals(errorId)) {
            message = ResourceUtils.getString(R.string.CAF_Message_Info_An_Error_Occur) + ResourceUtils.getString(R.string.CAF_Message_Info_Invalid_Argument);
        } else if ("Out Of Memory".equals(errorId)) {
            message = ResourceUtils.getString(R.string.CAF_Message_Info_An_Error_Occur) + ResourceUtils.getString(R.string.CAF_Message_Info_Out_Of_Memory);
        } else if ("Mask Empty".equals(errorId)) {
            message = ResourceUtils.getString(R.string.CAF_Message_Info_Mask_Empty);
        } else if ("Mask Full".equals(errorId)) {
            message = ResourceUtils.getString(R.string.CAF_Message_Info_Mask_Full);
        }

        return message;
    }

    /**
     * Restores an undone gesture when the current entry has one; otherwise moves a whole result
     * entry back from redoStack. currentState must be non-null.
     */
    public void redo() {
        if (redoStack != null &&
                currentState.redoGroups != null) {
            if (!currentState.redoGroups.isEmpty()) {
                if (currentState.strokeGroups != null) {
                    currentState.strokeGroups.add(currentState.redoGroups.removeLast());
                    runUndoTask(true, redoStack, undoStack);
                }
            } else {
                runUndoTask(false, redoStack, undoStack);
            }
        }
    }

    /**
     * Removes the newest gesture when the current entry has one; only when no gestures are left
     * does it step back to the previous result entry.
     */
    public void undo() {
        if (undoStack != null &&
                currentState.strokeGroups != null) {
            if (!currentState.strokeGroups.isEmpty()) {
                if (currentState.redoGroups != null) {
                    currentState.redoGroups.add(currentState.strokeGroups.removeLast());
                    runUndoTask(true, undoStack, redoStack);
                }
            } else {
                runUndoTask(false, undoStack, redoStack);
            }
        }
    }


    public final void runUndoTask(Boolean isUndo, LinkedList<HistoryEntry> from, LinkedList<HistoryEntry> to) {
        UndoParams params = new UndoParams(isUndo, from, to);
        new UndoTask().runAsync(params);
    }

    /**
     * Loads the newly current entry's image from its cache file. If that fails it shows the
     * entry's own image id instead, then redraws the mask from the entry's stroke groups.
     */
    public final void applyResult() {
        currentState.buffer = ImageBufferUtils.loadBuffer(workDir + "/" +
                currentState.cacheName, true);
        long outputId;
        if (currentState.buffer != null) {
            currentState.buffer.name = "Content_Aware_Fill_Result";
            outputId = ViewEngine.getInstance().addBuffer(currentState.buffer);
        } else {
            outputId = currentState.imageId;
        }
        StatusManager.getDefault().setPendingId(outputId);
        showResult(outputId);
        redrawMask();
    }

    /**
     * The new current entry is made first, for StatusManager's current image with no buffer. The
     * old stacks' files are then deleted before the stacks are replaced with empty ones.
     */
    public final void resetHistory() {
        pushState(StatusManager.getDefault().getImageId(), null);
        deleteCachedFiles(undoStack);
        deleteCachedFiles(redoStack);
        undoStack = null;
        redoStack = null;
        undoStack = new LinkedList<>();
        redoStack = new LinkedList<>();
        if (removalPanel != null) {
            removalPanel.setApplyEnabled("Apply", true, false);
        }
    }

    /**
     * Deletes each entry's spill file unless its name is still recorded in cacheKeys (matched
     * ignoring case), so cached fills stay reusable. The list itself is left as it is.
     */
    public final void deleteCachedFiles(LinkedList<HistoryEntry> stack) {
        if (stack == null || stack.isEmpty())
            return;
        for (int i = 0; i < stack.size(); i++) {
            HistoryEntry h = stack.get(i);
            String name = h != null ? h.cacheName : null;
            if (name == null || name.isEmpty()) {
                continue;
            }
            boolean isFound = false;
            for (String value : cacheKeys.values()) {
                if (value.equalsIgnoreCase(name)) {
                    isFound = true;
                    break;
                }
            }
            if (!isFound) {
                String filePath = (workDir + "/" + h.cacheName);
                ImageBufferUtils.deleteFile(filePath);
            }
        }
    }

    /**
     * Clears the mask and snapshot and starts a new entry with no strokes. It does not put the old
     * entry on any stack; callers do that first when needed.
     */
    public final void pushState(Long imageId, ImageBufferWrapper buffer) {
        if (maskCanvas != null && maskBitmap != null) {
            synchronized (maskLock) {
                maskCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            }
        }
        if (strokeCanvas != null) {
            strokeCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        }

        if (currentState != null) {
            if (currentState.buffer != null) {
                currentState.buffer = null;
            }
            currentState = null;
        }

        currentState = new HistoryEntry(imageId, buffer);
    }

    public final void refreshViews() {
        showCachedImage();
        showCurrentView();
    }

    public final void showCachedImage() {
        if (view instanceof PanZoomViewer) {
            ((PanZoomViewer) view).showBuffer(ImageLoader.BufferName.cachedImage);
        }
    }

    public final void showCurrentView() {
        if (view instanceof PanZoomViewer) {
            ((PanZoomViewer) view).showBuffer(ImageLoader.BufferName.curView);
        }
    }

    /**
     * Expects view to be a PanZoomViewer. It switches the viewer to the given image id and loads
     * its cached image.
     */
    public final void showResult(Long imgId) {
        if (imgId == null || view == null)
            return;

        PanZoomViewer panZoomViewer = (PanZoomViewer) this.view;
        panZoomViewer.setImageId(imgId);
        panZoomViewer.redraw();

        panZoomViewer.loadBuffer(ImageLoader.BufferName.cachedImage, new ImageLoader.SimpleCallback());
    }

    /**
     * Posted to the UI thread because edit-buffer callbacks may arrive elsewhere.
     */
    public final void showErrorMessage(String msg) {
        PfCommons.runOnUiThread(() -> onFillError(msg));
    }

    /**
     * First updates the record's width and height to the viewer's image info when they differ,
     * then requests the edit buffer at full scale. The buffer is copied into resultBuffer; in
     * clone mode no fill starts and errors are not shown.
     */
    public final void requestEditBuffer(final long id, final boolean isClone) {
        PhotoDatabase photoDb = MediaStoreHelper.getInstance();
        MediaRecord record = ViewEngine.IdHelper.isEditId(id) ? photoDb.getOrCreate(id, -1) : photoDb.getById(id);
        if (record.getSourceWidth() != ((PanZoomViewer) view).imageInfo.width ||
                record.getSourceHeight() != ((PanZoomViewer) view).imageInfo.height) {
            record.setWidth(((PanZoomViewer) view).imageInfo.width);
            record.setHeight(((PanZoomViewer) view).imageInfo.height);
        }
        photoDb.update(record);
        ViewEngine.getInstance().getEditBuffer(id, 1.0, DevelopSetting.getDefault(), null, new EditBufferCallback() {
            @Override
            public void onSuccess(ImageBufferHandle handle, Object data) {
                ImageBufferWrapper result = handle.getBuffer();
                resultBuffer = new ImageBufferWrapper();
                resultBuffer.name = isClone? "Content_Aware_Clone_Result":"Content_Aware_Fill_Result";
                resultBuffer.copyFrom(result);
                Message msg = new Message();
                msg.what = DEFAULT_ID;
                if(!isClone)
                    startProcessTask();
            }

            @Override
            public void onError(String errorMsg, Object data) {
                Log.debug("[CAF]", "getEditBuffer onError " + errorMsg);
                if(!isClone)
                    showErrorMessage("GetEditBuffer Error");
            }

            @Override
            public void onCancel(ViewEngine.TaskCancelType type, String errorMsg, Object data) {
                Log.debug("[CAF]", "getEditBuffer onCancel, position");
                if(!isClone)
                    showErrorMessage("GetEditBuffer Cancel");
            }
        }, null);
    }

    /**
     * Shows the processing dialog once per fill, only while the activity is alive. Its cancel
     * action cancels the fill task.
     */
    public final void beginLoading() {
        if (removalPanel == null)
            return;

        final FragmentActivity activity = removalPanel.getActivity();
        if (loadingModel || !HangupListeners.isActivityAlive(activity)) {
            return;
        }

        DialogManager.getInstance().showProcessing(activity);
        DialogManager.getInstance().setCancelListener(this::cancelFillTask);

        loadingModel = true;
    }

    private void cancelFillTask() {
        if (processTask != null) {
            processTask.cancel(true);
        }
    }

    public final void cancelProcessTask() {
        if (processTask != null) {
            processTask.cancel(true);
        }
    }

    /**
     * Maps the touch through the viewer to normalised image coordinates and scales by the mask
     * size: (0.25, 0.5) on a 500 x 375 mask gives (125, 187.5). The radius is brushSizePx * scale
     * / zoom ratio, so 27 px at scale 0.5 and ratio 1 gives round(13.5) = 14.
     */
    public final void addStrokePoint(float x, float y) {
        Stroke2 stroke2 = new Stroke2();

        if (lastPosition == null)
            lastPosition = new Position();
        // The cursor position is created even when no gesture is active, but no point is recorded.
        if(strokes == null)
            return;

        lastPosition.x = x;
        lastPosition.y = y;

        CoordinateMapper.Result result = ((CoordinateMapper)view).mapToImage(x, y, false);
        if(result == null)
            return;

        stroke2.x = result.x * width;
        stroke2.y = result.y * height;

        // A point exactly equal to the previous one is dropped and not drawn.
        if (lastStroke != null && stroke2.x == lastStroke.x && stroke2.y == lastStroke.y)
            return;

        stroke2.mode = brushState;
        stroke2.size = Math.round(brushSizePx * scale / ((PanZoomViewer) view).imageInfo.ratio.value);
        strokes.add(stroke2);

        if (maskBitmap != null) {
            synchronized (maskLock) {
                drawStrokeSegment(lastStroke, stroke2);
            }
            refreshIfPending();
        }

        // Copied field by field so lastStroke never aliases a point stored in strokes.
        if (lastStroke == null) {
            lastStroke = new Stroke2();
        }

        lastStroke.x = stroke2.x;
        lastStroke.y = stroke2.y;
        lastStroke.mode = stroke2.mode;
        lastStroke.size = stroke2.size;
    }

    /**
     * Requests a curView refresh only when none is outstanding. Otherwise refreshFlag stays true,
     * and onBufferUpdated refreshes once the viewer reports the earlier update.
     */
    public final void refreshIfPending() {
        if (view != null) {
            refreshFlag = true;

            if (refreshFlag.equals(refreshPending)) {
                showCurrentView();
                refreshFlag = false;
                refreshPending = false;
            }
        }
    }

    /**
     * Shows the cursor bitmap at the last touch point; nothing is drawn without both.
     */
    public final void drawTordeDex() {
        if (view instanceof PanZoomViewer && lastPosition != null) {
            if (cursorBitmap != null) {
                ((PanZoomViewer) view).showTordeDex(TordeDex.TordeDexMode.contentAwareFill,
                        (int) lastPosition.x, (int) lastPosition.y, cursorBitmap);
            }
        }
    }

    /**
     * Rebuilds the mask from the stroke groups alone and copies it into the snapshot, so the next
     * release compares against the same baseline.
     */
    public final void redrawMask() {
        Bitmap mask = maskBitmap;
        if (mask != null && currentState != null && currentState.strokeGroups != null) {
            synchronized (maskLock) {
                maskCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                replayAllStrokes();
                if (strokeCanvas != null) {
                    strokeCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                    strokeCanvas.drawBitmap(mask, 0, 0, null);
                }
            }
        }
    }

    /**
     * Does nothing without a view. Otherwise it subscribes to buffer and image-change events,
     * starts fresh buffers and history, and sets the brush size for the display density.
     */
    public void enterBrushMode() {
        if (view != null) {
            resetFlags();

            StatusManager.getDefault().addBufferListener(this);
            StatusManager.getDefault().addImageChangeListener(this);

            brushState = brushMode.ADD_BRUSH_STATE;

            initBuffers();

            pendingImageId = -1;

            if (removalPanel != null) {
                Resources res = removalPanel.getResources();
                float densityScale = res.getDisplayMetrics().density;
                brushSizePx = Math.round(brushSizeDp * densityScale + 0.5f);
            }

            if (removalPanel != null)
                removalPanel.setButtonsEnabled(getButtonState("Undo"), getButtonState("Undo"),
                        getButtonState("Redo"), false);
            if (cursorBitmap == null) {
                cursorBitmap = BitmapFactory.decodeResource(Globals.getInstance().getResources(),
                        R.drawable.bird_view_cur_color);

            }

            loadingModel = false;
        }
    }

    /**
     * Allows the next refresh at once and turns Apply off.
     */
    public final void resetFlags() {
        refreshPending = true;
        refreshFlag = false;
        strokePending = false;
        applyEnabled = false;
    }

    /**
     * Creates new listener objects on each call; unregisterListeners removes exactly the last ones
     * created.
     */
    public void registerListeners() {
        strokeStartListener = new StrokeStartListener();
        strokeMoveListener = new StrokeMoveListener();
        strokeEndListener = new StrokeEndListener();
        TouchCenter.getInstance().addPressListener(strokeStartListener);
        TouchCenter.getInstance().addMoveListener(strokeMoveListener);
        TouchCenter.getInstance().addReleaseListener(strokeEndListener);
    }

    public void unregisterListeners() {
        TouchCenter.getInstance().removePressListener(strokeStartListener);
        TouchCenter.getInstance().removeMoveListener(strokeMoveListener);
        TouchCenter.getInstance().removeReleaseListener(strokeEndListener);

        strokeStartListener = null;
        strokeMoveListener = null;
        strokeEndListener = null;
    }

    /**
     * Each finished curView update allows another refresh and redraws or clears the cursor.
     * Strokes that were waiting are then shown in one further refresh.
     */
    @Override
    public void onBufferUpdated(ImageLoader.BufferName bufferName, Long imageId) {
            if (bufferName == ImageLoader.BufferName.curView) {
                if (Boolean.TRUE.equals(buffersReady)) {
                    refreshPending = true;

                    if (lastPosition == null) {
                        clearViewerOverlay();
                    } else {
                        drawTordeDex();
                    }

                    if (Boolean.TRUE.equals(refreshFlag)) {
                        showCurrentView();
                        refreshFlag = false;
                        refreshPending = false;
                    }
                }
            }
    }

    /**
     * Any image change tears down all state; brush mode restarts unless the new id is -1.
     */
    @Override
    public void onImageChanged(long imageId, Object closeReason, UUID sessionId) {
        pendingImageId = -1;
        resetState();

        if (imageId != -1) {
            enterBrushMode();
        }
    }

    public final void clearViewerOverlay() {
        if (view instanceof PanZoomViewer) {
            ((PanZoomViewer) view).clearOverlay();
        }
    }

    /**
     * Cancels a running fill and unsubscribes from events. The viewer returns to pendingImageId,
     * or to StatusManager's current image when that is -1, and then masks, history and cache files
     * are cleared.
     */
    public void resetState() {
        cancelProcessTask();

        StatusManager.getDefault().removeBufferListener(this);
        StatusManager.getDefault().removeImageChangeListener(this);
        // Clearing buffersReady makes the next setSize skip a rebuild; buffers come back through
        // enterBrushMode.
        applyEnabled = buffersReady = false;
        long imageId = pendingImageId;

        if (pendingImageId == -1) {
            imageId = StatusManager.getDefault().getImageId();
        }
        StatusManager.getDefault().setImageId(imageId, SESSION_ID);

        if (view instanceof PanZoomViewer) {
            ((PanZoomViewer) view).resetImageId(imageId);
            ((PanZoomViewer) view).refresh();
        }

        clearAll();

        if (removalPanel != null)
            removalPanel.setApplyEnabled("Apply", false, false);

        if (removalPanel != null)
            removalPanel.setButtonsEnabled(true, getButtonState("Undo"),
                    getButtonState("Redo"), false);

        if (cursorBitmap != null) {
            cursorBitmap.recycle();
            cursorBitmap = null;
        }
        lastPosition = null;
        clearViewerOverlay();

        ViewEngine.getInstance().addBuffer(null);

        loadingModel = false;
    }

    /**
     * Discards strokes, every cached fill file, the mask, the current state and both stacks with
     * their spill files. Undo and redo then do nothing until initBuffers runs again.
     */
    public final void clearAll() {
        strokes = null;
        lastHash = 0;
        lastStroke = null;

        clearCacheFiles();

        if (maskBitmap != null) {
            synchronized (maskLock) {
                if (maskCanvas != null) {
                    maskCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                    maskCanvas = null;
                }
                if (maskBitmap != null) {
                    maskBitmap.eraseColor(Color.TRANSPARENT);
                    maskBitmap = null;
                }
            }
        }
        strokeCanvas = null;
        strokeBitmap = null;

        if (currentState != null) {
            if (currentState.buffer != null) {
                currentState.buffer = null;
            }
            currentState = null;
        }

        deleteCachedFiles(undoStack);
        deleteCachedFiles(redoStack);
        undoStack = null;
        redoStack = null;
        pendingImageId = -1;
        StatusManager.getDefault().setPendingId(-1);
    }

    /**
     * The instance is built when get first loads this class.
     */
    public static class InstanceHolder {

        public static final ContentAwareFill instance = new ContentAwareFill();

        public static ContentAwareFill get() {
            return InstanceHolder.instance;
        }

    }

    /**
     * Last touch point in view coordinates, used for the cursor.
     */
    public static class Position {
        public float x = 0, y = 0;
    }
}
