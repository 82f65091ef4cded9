/*
 * Runs makeup rendering jobs for the current photo on one single-threaded executor, then hands
 * their results to the view engine and to registered listeners. A preview job works in stages. It
 * copies the loaded source into a background buffer, blends the background and projects face
 * alignment back. It then asks the native Venus core for the makeup image, and draws accessory
 * layers and an optional offscreen GL effect onto a further copy. An export job does the same at
 * full size after scaling the face data by the export-to-preview size ratio, and a sample job runs
 * it on a bundled sample image. Buffers, the applying flag and imageId are shared between jobs and
 * are mostly written under the manager's lock. Progress is polled from the native core every 100
 * ms on its own handler thread and published as 0 to 94 for the native step and 94 to 100 for
 * layer drawing.
 */
package com.torletro.youcammakeup.kernelctrl;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import androidx.annotation.CallSuper;
import androidx.annotation.IntRange;
import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import background.BackgroundInfo;
import background.FrameProvider;
import effect.DevelopSettingCache;
import effect.EffectSettings;
import effect.EffectSettings.EffectLayer;
import face.FaceData;
import app.gpu.filter.ExportFilterGroup;
import app.gl.PixelBuffer;
import app.imagecache.PeltaRelCache;
import app.imagecache.ImageBufferUtils;
import app.util.ListenerRegistry;
import reshape.ReshapeIntensities;
import rx.ErrorConsumers;
import app.content.SampleImageHelper;
import makeup.state.BeautifierStateHelper;
import app.makeup.background.BackgroundConfig;
import app.makeup.background.BackgroundRenderer;
import app.threading.PfThreadPoolExecutor;
import app.threading.ThreadChecks;
import app.threading.ThreadFactories;
import app.tracing.TraceSections;
import app.tracing.TraceSections.TraceSection;
import w.ToastPadding;
import w.dialogs.AlertDialog;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.Globals;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.core.BaseVenusPhoto;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.debug.MemoryDumper;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.setting.PhotoQuality;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.face.FaceDataUnit;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.accessorypreviewview.AccessoryDrawer;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.toolbar.WatermarkToolbar;

import com.torletro.clgpuimage.EffectFilter;
import com.torletro.clgpuimage.GPUImageBackgroundFilter;
import com.torletro.clgpuimage.Landmark;
import com.torletro.clgpuimage.Rotation;
import com.torletro.clgpuimage.util.TextureAlignmentUtil;
import com.torletro.youcammakeup.jniproxy.CImageBuffer;
import com.torletro.youcammakeup.jniproxy.UIBoolVector;
import com.torletro.youcammakeup.jniproxy.UIEyebrow3dEditPoints;
import com.torletro.youcammakeup.jniproxy.UIFaceAlignmentData;
import com.torletro.youcammakeup.jniproxy.UIFaceBrow;
import com.torletro.youcammakeup.jniproxy.UIFaceChin;
import com.torletro.youcammakeup.jniproxy.UIFaceEar;
import com.torletro.youcammakeup.jniproxy.UIFaceEye;
import com.torletro.youcammakeup.jniproxy.UIFaceForehead;
import com.torletro.youcammakeup.jniproxy.UIFaceMouth;
import com.torletro.youcammakeup.jniproxy.UIFaceNose;
import com.torletro.youcammakeup.jniproxy.UIFaceRect;
import com.torletro.youcammakeup.jniproxy.UIFaceShape;
import com.torletro.youcammakeup.jniproxy.UITransform;
import com.torletro.youcammakeup.jniproxy.UIVenusPipelineSettings;
import com.torletro.youcammakeup.jniproxy.UIWarpedWigImageInfo;
import com.torletro.youcammakeup.jniproxy.UIWigModelAnchor;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.BeautifierSetting;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.DevelopSetting;
import com.torletro.youcammakeup.kernelctrl.panzoomviewer.EditRoomGPUImageRenderer;
import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper;
import com.torletro.youcammakeup.kernelctrl.status.ImageStateInfo;
import com.torletro.youcammakeup.kernelctrl.status.SessionManager;
import com.torletro.youcammakeup.kernelctrl.status.StatusManager;
import com.torletro.youcammakeup.kernelctrl.viewengine.ImageBufferWrapper;
import com.torletro.youcammakeup.kernelctrl.viewengine.ViewEngine;
import com.google.common.primitives.Ints;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;
import com.pf.common.debug.NotAnError;
import com.pf.common.opengl.GLMoreUtils;
import com.pf.common.utility.Bitmaps;
import com.pf.common.utility.Log;
import com.pf.ymk.model.BeautyMode;

import io.reactivex.subjects.ReplaySubject;

import java.io.File;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Listens for image changes from the status manager; each change queues buffer release and Venus
 * reset work on the same executor that runs the rendering jobs, so they never interleave with a
 * running job.
 */
public final class BeautifierManager implements StatusManager.ImageChangeListener {
    /**
     * Static so the static nested task classes can reach the native core too; every render,
     * progress query, alignment projection and makeup buffer release goes through this one object.
     */
    public static final BaseVenusPhoto venusCore = VenusHelper.getVenusCore();
    /**
     * One worker thread runs every task submitted here in order, so a preview, an export and the
     * buffer release tasks queued by refreshImage always follow one another rather than overlap.
     */
    public final ExecutorService executor = PfThreadPoolExecutor.newSingleThreadExecutor(ThreadFactories.named("BeautifierManager"));
    /**
     * Rx work scheduled on this scheduler shares the executor's single thread and is ordered with
     * the AsyncTasks above.
     */
    public final io.reactivex.Scheduler scheduler = io.reactivex.schedulers.Schedulers.from(executor);
    /**
     * Looper thread for the progress polling handlers; each task builds its Handler from this
     * thread's looper, so the constructor must start the thread before any task is created.
     */
    public final HandlerThread queryThread = new HandlerThread("QueryVenusProgressThread");
    public final ListenerRegistry listeners = new ListenerRegistry();
    /**
     * Source image the preview and export jobs start from; null means the next job loads it again,
     * which releaseBuffers forces by dropping the reference.
     */
    public ImageBufferWrapper srcBuffer;
    /**
     * Native makeup output of the last preview job, copied from the source and then overwritten by
     * getMakeupImage.
     */
    public ImageBufferWrapper venusBuffer;
    /**
     * Copy of the makeup output with accessory layers and the GL effect drawn on it;
     * setViewEngineSource prefers it over the Venus result.
     */
    public ImageBufferWrapper accessoryBuffer;
    /**
     * Source copy that receives background mask blending and serves as the input image of the
     * native makeup call.
     */
    public ImageBufferWrapper backgroundBuffer;
    /**
     * True while a preview or export applyEffect is running; doInBackground does not point the
     * view engine at results while it is set.
     */
    public boolean applying;
    /**
     * Number of preview tasks queued or running, raised in onPreExecute and lowered in
     * onPostExecute, both of which run on the main thread.
     */
    public int pendingCount;
    public final AtomicBoolean progressQuerying = new AtomicBoolean(false);
    /**
     * Id of the image the cached buffers belong to; SettingChangeTask and SettingUpdateTask write
     * it on the executor, and setViewEngineSource and refreshVenusAsync read it.
     */
    public long imageId = -1L;

    /**
     * Registration happens before the query thread starts; no task can exist yet, so nothing needs
     * the looper during that gap.
     */
    public BeautifierManager() {
        TraceSection traceSection = TraceSections.beginSection("BeautifierManager", " - construct BeautifierManager");
        TraceSection section = TraceSections.beginSection("BeautifierManager", " - BeautifierManager - StatusManager.getInstance().registerImageIDObserver");
        StatusManager.getInstance().addImageChangeListener(this);
        section.close();

        queryThread.start();
        traceSection.close();
    }

    /**
     * Delegates to the holder class, whose static field is built once when the holder is first
     * loaded, so repeated calls return the same manager.
     */
    public static BeautifierManager getInstance() {
        return InstanceHolder.getInstance();
    }

    /**
     * Calling this early on the main thread makes construction, and thus listener registration and
     * the query thread start, happen there rather than on whichever thread first asks for the
     * instance.
     */
    @MainThread
    public static void initialize() {
        BeautifierManager.getInstance();
    }

    /**
     * Holder idiom: the JVM initialises the static field exactly once, on first access, with
     * class-loading locks giving thread safety without explicit synchronisation.
     */
    public static class InstanceHolder {
        public static final BeautifierManager instance = new BeautifierManager();

        public static BeautifierManager getInstance() {
            return instance;
        }
    }

    /**
     * Under the manager's lock, the source is only dereferenced while the Venus and accessory
     * buffers are released and nulled. The background buffer is left for the next preview job,
     * which replaces it. After this call the next preview or export job has to reload its source.
     */
    @WorkerThread
    public final void releaseBuffers() {
        synchronized (this) {
            if (srcBuffer != null) {
                srcBuffer = null;
            }

            if (venusBuffer != null) {
                venusBuffer.release();
                venusBuffer = null;
            }

            if (accessoryBuffer != null) {
                accessoryBuffer.release();
                accessoryBuffer = null;
            }
        }
    }

    public ExecutorService getExecutor() {
        return executor;
    }

    public io.reactivex.Scheduler getScheduler() {
        return scheduler;
    }

    /**
     * True while at least one preview task is queued or running; export and sample jobs are not
     * counted.
     */
    @MainThread
    public boolean hasPending() {
        return pendingCount > 0;
    }

    public boolean isApplying() {
        return applying;
    }

    public void markProgressQuery() {
        progressQuerying.set(true);
    }

    /**
     * Chooses what the view engine shows for imageId. The accessory result is used only when
     * addFilter is set and that result has a native image buffer; otherwise the Venus result is
     * used, even if it is null. An IllegalArgumentException from the view engine is logged rather
     * than rethrown.
     */
    public final void setViewEngineSource(boolean addFilter, BeautifierManager.ResultBufferProvider buffer) {
        try {
            if (addFilter
                    && buffer.getAccessoryResult() != null
                    && buffer.getAccessoryResult().getImageBuffer() != null) {
                ViewEngine.getInstance().setSourceBuffer(imageId, buffer.getAccessoryResult());
            } else {
                ViewEngine.getInstance().setSourceBuffer(imageId, buffer.getVenusResult());
            }
        } catch (IllegalArgumentException e) {
            Log.error("BeautifierManager", "setViewEngineSourceBuffer IllegalArgumentException !!!");
        }
    }

    /**
     * Runs a forced refresh with result buffer, view update and GL effect, and completes the
     * future with the finished task info. The listener is registered before applySetting so that
     * the skipped path, which notifies synchronously, still completes the future.
     */
    public ListenableFuture<BeautifierTaskInfo> applySettingAndWait(final BeautifierSetting setting) {
        final SettableFuture<BeautifierTaskInfo> future = SettableFuture.create();
        final BeautifierTaskInfo targetTaskInfo = BeautifierTaskInfo.builder()
                .withResultBuffer()
                .withViewUpdate()
                .forceRefresh()
                .withGlEffect()
                .build();
        // Several tasks can be in flight and every listener sees every finish, so the identity
        // comparison picks out only this call's task info.
        addListener(new BeautifierListener() {
            @Override
            public void onTaskFinished(BeautifierTaskInfo taskInfo) {
                if (taskInfo != targetTaskInfo) {
                    return;
                }
                // The listener unregisters itself once matched, so each call leaves no listener
                // behind after its task finishes.
                removeListener(this);
                future.set(taskInfo);
            }
        });
        applySetting(
                new BeautifierSetting(setting, true),
                targetTaskInfo);
        return future;
    }

    /**
     * Same flow as applySettingAndWait, except the forced refresh flag is set only when
     * forceRefresh is true.
     */
    public ListenableFuture<BeautifierTaskInfo> applySettingAsync(final BeautifierSetting setting, boolean forceRefresh) {
        final SettableFuture<BeautifierTaskInfo> future = SettableFuture.create();
        BeautifierTaskInfo.TaskInfoBuilder builder = BeautifierTaskInfo.builder()
                .withResultBuffer()
                .withViewUpdate()
                .withGlEffect();
        if (forceRefresh) {
            builder.forceRefresh();
        }
        final BeautifierTaskInfo targetTaskInfo = builder.build();
        addListener(new BeautifierListener() {
            @Override
            public void onTaskFinished(BeautifierTaskInfo taskInfo) {
                if (taskInfo != targetTaskInfo) {
                    return;
                }
                removeListener(this);
                future.set(taskInfo);
            }
        });
        applySetting(
                new BeautifierSetting(setting, true),
                targetTaskInfo);
        return future;
    }

    /**
     * Runs the sample job on the shared executor, so it waits behind any preview or export job.
     * Only the given listener hears the result, not the registered listeners.
     */
    public SampleImageExportTask exportSampleImage(final BeautifierSetting setting, final String imagePath, final BeautifierListener listener) {
        Log.verbose("BeautifierManager", "onBeautifierSettingChange begin SampleImageExportTask");

        final BeautifierTaskInfo taskInfo = BeautifierTaskInfo.builder().withResultBuffer().withGlEffect().build();
        final SampleImageExportTask task = new SampleImageExportTask(taskInfo, imagePath, listener);
        task.executeOnExecutor(executor, setting);
        return task;
    }

    /**
     * Entry point for preview and export jobs. The task info gets its own copy of the setting,
     * while the task itself renders the caller's setting object. A skipped task notifies listeners
     * at once on the calling thread and returns an observable that emits 100 and completes.
     */
    public io.reactivex.Observable<Integer> applySetting(BeautifierSetting setting, BeautifierTaskInfo taskInfo) {
        Log.verbose("BeautifierManager", "onBeautifierSettingChange begin " + (taskInfo.isExport() ? "BeautifierExportTask" : "BeautifierTask"));
        taskInfo.setSetting(new BeautifierSetting(setting));
        if (taskInfo.isSkipped()) {
            notifySettingChanged(taskInfo);
            return io.reactivex.Observable.just(100);
        }

        final AbstractBeautifierTask task;
        // Export jobs render at full size into their own buffers; other jobs reuse the manager's
        // preview buffers.
        if (taskInfo.isExport()) {
            task = new BeautifierExportTask(taskInfo);
        } else {
            task = new BeautifierTask(taskInfo);
        }
        // The task's progress observable replays the latest value, so subscribing after start
        // still gives the current percentage.
        task.executeOnExecutor(executor, setting);
        return task.getProgressObservable();
    }

    @NonNull
    public static ToastPadding fitSize(int width, int height, int boundSize) {
        if (Math.max(width, height) > boundSize) {
            if (width > height) {
                height = (int) Math.floor((double) height * ((double) boundSize / width));
                width = boundSize;
            } else {
                width = (int) Math.floor((double) width * ((double) boundSize / height));
                height = boundSize;
            }
            // Only a downscaled width is made even; the height and unscaled sizes keep their
            // parity.
            if (width % 2 == 1) {
                ++width;
            }
        }

        // Both sides are clamped to at least 2, so a zero or tiny input still yields a usable
        // size.
        width = Math.max(width, 2);
        height = Math.max(height, 2);

        return new ToastPadding(width, height);
    }

    /**
     * Thin GLSurfaceView.Renderer adapter that forwards the three callbacks to an
     * EditRoomGPUImageRenderer, so the offscreen PixelBuffer can drive the same renderer the
     * editor uses.
     */
    public static final class PanZoomRenderer implements GLSurfaceView.Renderer {
        public final EditRoomGPUImageRenderer panZoomViewer;

        public PanZoomRenderer(@NonNull EffectFilter gpuImageFilter) {
            panZoomViewer = new EditRoomGPUImageRenderer(gpuImageFilter);
        }

        @Override
        public void onDrawFrame(GL10 gl) {
            panZoomViewer.onDrawFrame(gl);
        }

        @Override
        public void onSurfaceChanged(GL10 gl, int width, int height) {
            panZoomViewer.onSurfaceChanged(gl, width, height);
        }

        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            panZoomViewer.onSurfaceCreated(gl, config);
        }
    }

    /**
     * Bitmap effect that paints the watermark over the full bitmap rectangle; it is added last by
     * createEffectLayers, so it is drawn above the accessories.
     */
    public static final class WatermarkEffect implements BitmapEffect {
        public final int watermarkStyle;

        /**
         * The style is read from the toolbar's current selection at construction time, not when
         * draw runs.
         */
        public WatermarkEffect() {
            watermarkStyle = WatermarkToolbar.WatermarkAssets.getSelectedDrawableRes();
        }

        public WatermarkEffect(int watermarkStyle) {
            this.watermarkStyle = watermarkStyle;
        }

        @Override
        public void draw(Bitmap bitmap) {
            Canvas canvas = new Canvas(bitmap);
            WatermarkToolbar.WatermarkAssets.drawWatermark(
                    canvas,
                    new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                    watermarkStyle);
        }
    }

    /**
     * Base for accessory bitmap effects. The float stored as opacity is used by drawLayer as a
     * multiplier on the layer transform's scale, and createEffectLayers passes the render scale
     * ratio here.
     */
    public abstract static class AccessoryEffect implements BitmapEffect {
        public final EffectLayer layer;
        public final float opacity;

        public AccessoryEffect(EffectLayer layer, float opacity) {
            this.layer = layer;
            this.opacity = opacity;
        }

        /**
         * Draws one accessory layer with its mask onto the bitmap. Disabled layers and layers
         * without a transform are skipped. For a non-centered layer, the transform's scale is
         * multiplied by the given value on the layer's own transform object, so the layer keeps
         * that change after the call. Example: a scale of 1.2 with a value of 4 becomes 4.8.
         */
        public static void drawLayer(Bitmap bitmap, EffectLayer layer, float opacity, Bitmap maskBmp) {
            if (!EffectSettings.isLayerEnabled(layer)) {
                return;
            }
            final UITransform transform = layer.transform;
            if (transform == null) {
                return;
            }
            // Centered layers, which the sample export marks through markLayerReady, keep their
            // transform scale unchanged.
            if (!layer.centered) {
                float scale = opacity;
                transform.setScale(transform.getScale() * scale);
            }
            AccessoryDrawer.draw(bitmap, maskBmp, layer);
        }
    }

    /**
     * Accessory effect for a layer with its own mask bitmap.
     */
    public static final class SingleAccessoryEffect extends AccessoryEffect {
        public final Bitmap maskBmp;

        public SingleAccessoryEffect(EffectLayer layer, float opacity, Bitmap maskBmp) {
            super(layer, opacity);
            this.maskBmp = maskBmp;
        }

        @Override
        public void draw(Bitmap bitmap) {
            AccessoryEffect.drawLayer(bitmap, layer, opacity, maskBmp);
        }
    }

    /**
     * Cheek and brow layers are drawn together, cheek first and brow second, each with its own
     * mask; drawLayer skips whichever of the two is disabled.
     */
    public static final class DualAccessoryEffect extends AccessoryEffect {
        public final EffectLayer firstLayer;
        public final EffectLayer secondLayer;
        public final Bitmap maskBmp;
        public final Bitmap secondMaskBmp;

        public DualAccessoryEffect(EffectSettings settings, float opacity, Bitmap maskBmp, Bitmap secondMaskBmp) {
            // The base class receives the cheek layer only to fill its fields; draw uses
            // firstLayer and secondLayer.
            super(settings.getCheekLayer(), opacity);
            this.firstLayer = settings.getCheekLayer();
            this.secondLayer = settings.getBrowLayer();
            this.maskBmp = maskBmp;
            this.secondMaskBmp = secondMaskBmp;
        }

        @Override
        public void draw(Bitmap bitmap) {
            AccessoryEffect.drawLayer(bitmap, firstLayer, opacity, maskBmp);
            AccessoryEffect.drawLayer(bitmap, secondLayer, opacity, secondMaskBmp);
        }
    }

    /**
     * Runs the offscreen GL effect and background filter over the buffer in place. It returns
     * false without touching the buffer when neither filter exists, otherwise it returns
     * tryRenderEffect's result. Must run on a worker thread, which the first line asserts.
     */
    @WorkerThread
    public static boolean renderEffect(
            @NonNull ImageBufferWrapper wrapper,
            @NonNull BeautifierSetting taskSetting) {
        ThreadChecks.assertWorkerThread();
        wrapper = Objects.requireNonNull(wrapper);
        taskSetting = Objects.requireNonNull(taskSetting);
        EffectFilter effectFilter = taskSetting.effectSetting.createFilter(true);
        GPUImageBackgroundFilter backgroundFilter = taskSetting.backgroundSetting.getBackgroundFilter();
        // Both filters come from the setting; with neither there is nothing to render.
        if (effectFilter == null && backgroundFilter == null) {
            return false;
        }
        float w = wrapper.getWidth();
        float h = wrapper.getHeight();
        UIFaceRect faceRect = taskSetting.getFaceRect();
        // The face rect is normalised to 0..1 of the buffer size. Example: left 500 in a 2000 wide
        // buffer becomes 0.25. Because of this the rect stays valid if tryRenderEffect later
        // shrinks the buffer.
        final RectF[] rectFArray = new RectF[]{new RectF(faceRect.getLeft() / w, faceRect.getTop() / h, faceRect.getRight() / w, faceRect.getBottom() / h)};
        final BackgroundInfo info = taskSetting.backgroundSetting.getBackgroundInfo();
        long timeNs = System.nanoTime();
        boolean hasMemoryIssue = tryRenderEffect(wrapper, effectFilter, backgroundFilter, rectFArray, info);
        Log.debug("GlRenderEffect", "renderEffect cost " + (System.nanoTime() - timeNs) + " ns");
        return hasMemoryIssue;
    }

    /**
     * Renders into the wrapper's own pixels. On any throwable, the method retries with smaller
     * sizes from PhotoQuality.getDownscaleSizes. It returns false when the first attempt succeeds
     * or no smaller size applies, and true once a retry has run, whether the retry succeeded or
     * the last one failed. A successful retry leaves the wrapper downscaled.
     */
    @WorkerThread
    public static boolean tryRenderEffect(
            @NonNull ImageBufferWrapper wrapper,
            EffectFilter effectFilter,
            EffectFilter backgroundFilter,
            RectF[] rectFArray,
            BackgroundInfo backgroundInfo) {
        ThreadChecks.assertWorkerThread();
        Objects.requireNonNull(wrapper);
        int width = Ints.checkedCast(wrapper.getWidth());
        int height = Ints.checkedCast(wrapper.getHeight());
        Log.debug("GlRenderEffect", "GL apply effect input size " + width + " x " + height);

        // Channels are swapped before the GL upload and swapped back in finally, so the wrapper
        // keeps its own channel order whether rendering succeeds or throws.
        wrapper.swapColorChannels();
        ByteBuffer byteBuffer = wrapper.getByteBuffer();
        long timeNs = System.nanoTime();
        boolean failed = false;
        try {
            renderToBuffer(byteBuffer, width, height, effectFilter, backgroundFilter, rectFArray, backgroundInfo);
        } catch (Throwable e) {
            Log.errorThrowable("GlRenderEffect", "GL error occurred", e);
            failed = true;
        } finally {
            Log.debug("GlRenderEffect", "tryToRenderEffect(" + width + ", " + height + ") cost " + (System.nanoTime() - timeNs) + " ns");
            wrapper.swapColorChannels();
        }
        if (!failed) {
            return false;
        }

        // Retry with smaller sizes; stays false if no smaller size was tried.
        failed = false;
        // largestSize only shrinks, so each retry must be strictly smaller than the previous
        // attempt. For example, a 4000x3000 buffer skips every listed size of 4000 or more, and if
        // 2048 is tried it becomes 2048x1536.
        int largestSize = Math.max(width, height);
        for (Integer desiredSize : PhotoQuality.getDownscaleSizes()) {
            if (largestSize <= desiredSize) {
                continue;
            }
            largestSize = desiredSize;
            ToastPadding outSize = BeautifierManager.fitSize(width, height, desiredSize);
            // fitSize can hand back the same size when only the minimum clamp applies; rendering
            // again at that size would repeat the failure, so it is skipped.
            if (outSize.getWidth() == width && outSize.getHeight() == height) {
                continue;
            }

            width = outSize.getWidth();
            height = outSize.getHeight();
            // The wrapper is refilled in place from a scaled copy, so the caller's buffer really
            // shrinks; the temporary copy is released right away.
            ImageBufferWrapper dstWrapper = wrapper;
            ImageBufferWrapper srcWrapper = wrapper.createScaledCopy(width, height);
            dstWrapper.createBufferFromImageBuffer(srcWrapper);
            srcWrapper.release();

            Log.debug("GlRenderEffect", "GL apply effect input size " + width + " x " + height);
            wrapper.swapColorChannels();
            byteBuffer = wrapper.getByteBuffer();
            timeNs = System.nanoTime();
            failed = false;

            try {
                renderToBuffer(byteBuffer, width, height, effectFilter, backgroundFilter, rectFArray, backgroundInfo);
            } catch (Throwable e) {
                Log.errorThrowable("GlRenderEffect", "GL error occurred", e);
                failed = true;
            } finally {
                Log.debug("GlRenderEffect", "tryToRenderEffect(" + width + ", " + height + ") cost " + (System.nanoTime() - timeNs) + " ns");
                wrapper.swapColorChannels();
            }

            // A downscaled success ends the loop at once and reports true, so later, smaller sizes
            // are not tried.
            if (!failed) {
                return true;
            }
        }
        return failed;
    }

    /**
     * Builds a filter group of the background and effect filters, renders one frame into an
     * offscreen pixel buffer of width x height, and reads the RGBA result back into the same
     * byteBuffer. The buffer therefore needs width*height*4 bytes. Every filter passed in is
     * destroyed in finally, on success too, so callers must not reuse them.
     */
    @WorkerThread
    public static void renderToBuffer(
            ByteBuffer byteBuffer,
            int width,
            int height,
            EffectFilter effectFilter,
            EffectFilter backgroundFilter,
            RectF[] rectFArray,
            BackgroundInfo backgroundInfo) {
        // The background filter is appended and the effect filter added to the group; that
        // ordering decides which one runs first inside ExportFilterGroup.
        EffectFilter gpuImageEffect = new ExportFilterGroup.Builder(width, height)
                .appendFilter(backgroundFilter)
                .addFilter(effectFilter)
                .build();
        PanZoomRenderer renderer = new PanZoomRenderer(gpuImageEffect);
        renderer.panZoomViewer.setRotationAndFlip(Rotation.NORMAL, false, false);

        // The buffer is rewound because earlier reads may have left its position at the end; the
        // renderer reads from the current position.
        renderer.panZoomViewer.setImageBuffer(((Buffer) byteBuffer).rewind(), width, height);

        // An 8-bit RGB surface with no alpha, depth or stencil is enough for a single flat image
        // pass.
        PixelBuffer.ConfigChooser configChooser = new PixelBuffer.ConfigBuilder()
                .setDepthSize(0)
                .setStencilSize(0)
                .setRedSize(8)
                .setGreenSize(8)
                .setBlueSize(8)
                .setAlphaSize(0)
                .build();
        // No shared EGL context is passed, so the pixel buffer gets its own context on this worker
        // thread and GL errors checked afterwards belong to it.
        PixelBuffer panZoomBuffer = new PixelBuffer(width, height, EGL10.EGL_NO_CONTEXT, configChooser, true);
        checkGlError("PixelBuffer()");
        try {
            panZoomBuffer.setRenderer(renderer);
            checkGlError("PixelBuffer.setRenderer()");

            if (backgroundFilter instanceof GPUImageBackgroundFilter && backgroundInfo != null) {
                int fgIndex = 0;
                // Stickers and frame providers are paired by position, so the two lists must be
                // the same length and in the same order. A provider that returns no bitmap skips
                // its sticker, but the index still advances.
                for (BackgroundConfig.BackgroundSticker foregroundSticker : backgroundInfo.getForegroundStickers()) {
                    final Bitmap bitmap = ((FrameProvider) backgroundInfo.getForegroundFrameProviders().get(fgIndex)).loadBitmap();
                    boolean isSetupBackground = ((FrameProvider) backgroundInfo.getForegroundFrameProviders().get(fgIndex)).isStatic();
                    if (bitmap != null) {
                        boolean isFlip = true;
                        // Each foreground bitmap is flipped top to bottom, not left to right,
                        // before its pixels are handed to the background filter.
                        Bitmap flipedBitmap = flipBitmap(bitmap, false, isFlip);

                        final ByteBuffer flipedBuffer = ByteBuffer.wrap(BackgroundRenderer.extractPixels(flipedBitmap));
                        GPUImageBackgroundFilter bgFilter = (GPUImageBackgroundFilter) backgroundFilter;
                        TextureAlignmentUtil.AlignMode alignMode = TextureAlignmentUtil.AlignMode.fromValue(foregroundSticker.alignMode);
                        bgFilter.setForegroundImage(
                                flipedBuffer,
                                flipedBitmap.getWidth(),
                                flipedBitmap.getHeight(),
                                alignMode,
                                isSetupBackground);
                    }
                    fgIndex++;
                }
            }

            // Landmark filters get normal rotation, face mode 0 and the normalised face rects
            // before drawing, so face-dependent effects line up with the face.
            if (effectFilter instanceof Landmark) {
                ((Landmark) effectFilter).setRotation(Rotation.NORMAL);
                ((Landmark) effectFilter).setFaceMode(0, false);
                ((Landmark) effectFilter).setFaceRects(rectFArray);
            }

            // A frame that fails to render becomes an exception, which tryRenderEffect catches to
            // trigger its downscale retry.
            if (!panZoomBuffer.renderFrame()) {
                throw new IllegalStateException("Can't render effect.");
            }
            checkGlError("PixelBuffer.update()");
            // The read reuses the input buffer rewound to the start, so the rendered image
            // replaces the source pixels in place.
            GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, ((Buffer) byteBuffer).rewind());
            checkGlError("glReadPixels");
        } finally {
            if (backgroundFilter != null) {
                backgroundFilter.destroy();
            }
            if (effectFilter != null) {
                effectFilter.destroy();
            }
            gpuImageEffect.destroy();
            renderer.panZoomViewer.queueDeleteTexture();
            renderer.panZoomViewer.clearQueues();
            panZoomBuffer.release();
        }
    }

    /**
     * glGetError reports one queued error per call, so the loop drains all of them until
     * GL_NO_ERROR. An out-of-memory error throws IllegalStateException, which lets tryRenderEffect
     * retry smaller; any other error is only logged and draining continues.
     */
    public static void checkGlError(String op) {
        do {
            int error = GLES20.glGetError();
            if (error == GLES20.GL_NO_ERROR) {
                return;
            }
            if (error == GLES20.GL_OUT_OF_MEMORY) {
                throw new IllegalStateException("[GL error][OOM] " + op);
            }
            Log.error("GlRenderEffect", "[GL error] " + op + " error=0x" + Integer.toHexString(error) + " " + GLMoreUtils.getErrorString(error));
        } while (true);
    }

    /**
     * Returns a new bitmap mirrored about its centre; a -1 scale on an axis flips that axis. The
     * source bitmap is not modified.
     */
    public static Bitmap flipBitmap(Bitmap sourceImg, boolean flipHorizontal, boolean flipVetical) {
        Matrix matrix = new Matrix();
        matrix.postScale(flipHorizontal ? -1 : 1, flipVetical ? -1 : 1, sourceImg.getWidth() / 2f, sourceImg.getHeight() / 2f);
        return Bitmap.createBitmap(sourceImg, 0, 0, sourceImg.getWidth(), sourceImg.getHeight(), matrix, true);
    }

    /**
     * Does nothing when there is no task info or no result buffer was requested. Otherwise it
     * stores a fresh copy of the Venus or accessory result in the task info. The copy outlives the
     * task's own buffers, which an export releases in onPostExecute. A missing source result, or
     * any other result type, leaves an empty wrapper in the task info rather than null.
     */
    public static void fillResultBuffer(BeautifierTaskInfo taskInfo, ResultBufferProvider resultBufferProvider) {
        if (taskInfo == null || !taskInfo.needsResultBuffer()) {
            return;
        }
        ImageBufferWrapper resultBuffer = new ImageBufferWrapper();
        if (taskInfo.getResultBufferType() == BeautifierTaskInfo.ResultBufferType.VENUS) {
            if (resultBufferProvider.getVenusResult() != null) {
                resultBuffer.createBufferFromImageBuffer(resultBufferProvider.getVenusResult());
            }
        } else if (taskInfo.getResultBufferType() == BeautifierTaskInfo.ResultBufferType.ACCESSORY) {
            if (resultBufferProvider.getAccessoryResult() != null) {
                resultBuffer.createBufferFromImageBuffer(resultBufferProvider.getAccessoryResult());
            }
        }
        taskInfo.setResultBuffer(resultBuffer);
    }

    public void addListener(BeautifierListener listener) {
        listeners.register(BeautifierListener.class, listener);
    }

    public void removeListener(BeautifierListener listener) {
        listeners.unregister(BeautifierListener.class, listener);
    }

    /**
     * Calls onTaskFinished on every registered BeautifierListener with the same task info object,
     * which is what the identity checks in the applySetting helpers rely on.
     */
    public final void notifySettingChanged(final BeautifierTaskInfo taskInfo) {
        listeners.dispatch(BeautifierListener.class, new ListenerRegistry.Callback<BeautifierListener>() {
            @Override
            public void invoke(BeautifierListener listener) {
                listener.onTaskFinished(taskInfo);
            }
        });
    }

    @Override
    public void onImageChanged(long imageId, Object info, UUID taskId) {
        refreshImage(imageId);
    }

    /**
     * The change task runs first and still sees the previous imageId, which it uses to decide
     * whether to reset Venus before releasing buffers. The update task then stores the id again
     * and resets Venus if the new id needs it. Both are queued on the single executor, so they run
     * in this order and after any running job.
     */
    public void refreshImage(long imageId) {
        new SettingChangeTask().executeOnExecutor(executor, imageId);
        new SettingUpdateTask().executeOnExecutor(executor, imageId);
        progressQuerying.set(true);
    }

    /**
     * Queues a buffer release behind the current jobs so the next preview job reloads its source;
     * the id argument is not read by the task.
     */
    @MainThread
    public void refreshVenusAsync() {
        new VenusRefreshTask().executeOnExecutor(executor, imageId);
    }

    /**
     * Shared run logic for preview and export jobs: apply the setting, finish progress, copy the
     * result into the task info, then point the view engine at the result. Subclasses supply
     * applyEffect and the buffers holding their results.
     */
    public abstract class AbstractBeautifierTask extends BeautifierAsyncTask<Boolean> {
        public abstract boolean applyEffect(BeautifierSetting taskSetting);

        public abstract ResultBufferProvider getResultBuffers();

        public AbstractBeautifierTask(BeautifierTaskInfo taskInfo) {
            // Every task polls progress through a Handler on the manager's shared query thread.
            super(taskInfo, queryThread);
        }

        /**
         * Runs on the executor thread. Only the first setting is used.
         */
        @Override
        public final Boolean doInBackground(BeautifierSetting ... args) {
            final TraceSection traceAll = TraceSections.beginSection("BeautifierManager", "AbstractBeautifierTask::doInBackground");
            TraceSection traceApply = TraceSections.beginSection("BeautifierManager", "AbstractBeautifierTask::apply");
            final BeautifierSetting taskSetting = args[0];
            boolean applied = false;
            try {
                applied = applyEffect(taskSetting);
            } catch (Throwable t) {
                taskSetting.getPipelineSettings().getFaceDataFlags();
                Log.wtf("BeautifierManager", "Venus failed to apply effect", t);
            } finally {
                cancelProgress();
                completeProgress();
                taskSetting.markApplied();
            }
            traceApply.close();

            traceApply = TraceSections.beginSection("BeautifierManager", "AbstractBeautifierTask::prepareTaskInfoResultBuffer");
            // The result is copied before onPostExecute, so an export's later release of its work
            // buffers cannot take the result with it.
            fillResultBuffer(taskInfo, getResultBuffers());
            traceApply.close();

            traceApply = TraceSections.beginSection("BeautifierManager", "AbstractBeautifierTask::setViewEngineSourceBuffer");
            synchronized (BeautifierManager.this) {
                // The check is made under the manager's lock, so the view engine is pointed at
                // these buffers only when no applyEffect holds the applying flag and the task
                // asked for a view update.
                if (!applying && taskInfo.updatesViewEngine()) {
                    setViewEngineSource(true, getResultBuffers());
                }
            }
            traceApply.close();

            traceAll.close();

            return applied;
        }

        /**
         * Returns the current session's original image buffer, or null when the session has no
         * original image.
         */
        @Nullable
        public ImageBufferWrapper loadSessionBuffer() {
            return BeautifierStateHelper.statusManager.getCurrentSession().getOriginalImage() != null
                    ? BeautifierStateHelper.statusManager.getCurrentSession().getOriginalImage().getImageBuffer()
                    : null;
        }

        /**
         * Prefers the session's saved state file under the global session path. When there is no
         * state file name, or loading gives null, it falls back to the view engine's buffer at
         * scale 1.0 for the current image id, built with its cached develop setting.
         */
        @Nullable
        public ImageBufferWrapper loadSourceBuffer() {
            final ImageBufferWrapper buffer;
            final long imageId = StatusManager.getDefault().getImageId();
            SessionManager sessionManager = BeautifierStateHelper.statusManager.getCurrentSession();
            if (sessionManager != null && sessionManager.getCurrentImageState() != null
                    && sessionManager.getCurrentImageState().getSessionFileName() != null) {
                buffer = ImageBufferUtils.loadBuffer(StatusManager.getGlobalSessionPath() + "/" + sessionManager.getCurrentImageState().getSessionFileName(), false);
            } else {
                buffer = null;
            }

            if (buffer == null) {
                final DevelopSetting developSetting = DevelopSettingCache.getInstance().getDevelopSetting(imageId, true);
                return ViewEngine.getInstance().getScaledBuffer(imageId, 1.0, developSetting, null);
            } else {
                return buffer;
            }
        }

        /**
         * AsyncTask runs this on the main thread. The applied flag is stored and listeners are
         * notified while holding the manager's lock.
         */
        @CallSuper
        @Override
        public void onPostExecute(Boolean applied) {
            synchronized (BeautifierManager.this) {
                taskInfo.setApplied(applied);
                BeautifierManager.this.notifySettingChanged(taskInfo);
            }
        }
    }

    /**
     * Preview job working on the manager's shared buffers at the loaded source size; it is the
     * only job counted in pendingCount.
     */
    public class BeautifierTask extends AbstractBeautifierTask {
        public BeautifierTask(BeautifierTaskInfo taskInfo) {
            super(taskInfo);
        }

        /**
         * Runs on the main thread before the background work.
         */
        @Override
        public void onPreExecute() {
            ++pendingCount;
        }

        /**
         * The count is lowered before listeners are notified, so a listener calling hasPending no
         * longer sees this task.
         */
        @Override
        public void onPostExecute(Boolean applied) {
            --pendingCount;
            super.onPostExecute(applied);
        }

        /**
         * Returns true unless the native makeup call reports a memory issue. The whole pipeline
         * runs inside the labelled block. Leaving it early, when no source buffer can be loaded,
         * skips every render step while hasMemoryIssue stays false, so the task still reports
         * success. The applying flag is set first and cleared at the end, each under the manager's
         * lock.
         */
        @Override
        public boolean applyEffect(BeautifierSetting taskSetting) {
            TraceSection traceSection = TraceSections.beginSection("BeautifierManager", "BeautifierTask::apply(BeautifierSetting)");
            boolean hasMemoryIssue = false;
            synchronized (BeautifierManager.this) {
                BeautifierManager.this.applying = true;
            }

            TraceSection traceBuffer = TraceSections.beginSection("BeautifierManager", "get mSrcImageBufferWrapper");
            // A null srcBuffer means buffers were released since the last job, so the source is
            // loaded again, from the session original or from the working source depending on the
            // task info.
            apply:
            {
                if (srcBuffer == null) {
                    ImageBufferWrapper temp = null;
                    if (taskInfo.useSessionBuffer()) {
                        temp = loadSessionBuffer();
                    } else {
                        temp = loadSourceBuffer();
                    }

                    synchronized (BeautifierManager.this) {
                        // A null source ends the job here, before any buffer is replaced, leaving
                        // the previous results in place.
                        if (temp == null) {
                            break apply;
                        }
                        srcBuffer = temp;
                    }
                }
                traceBuffer.close();

                // Each job makes a fresh copy of the source, releasing the old one first, so the
                // source itself is never written by the native call.
                synchronized (BeautifierManager.this) {
                    if (venusBuffer != null) {
                        venusBuffer.release();
                    }
                    venusBuffer = new ImageBufferWrapper();
                    TraceSection createVenus = TraceSections.beginSection("BeautifierManager", "mDstVenusImageBufferWrapper.createBufferFromImageBuffer(mSrcImageBufferWrapper)");
                    venusBuffer.createBufferFromImageBuffer(srcBuffer);
                    createVenus.close();
                }

                // The background buffer is another fresh copy of the source; mask blending and the
                // native call both read from it.
                synchronized (BeautifierManager.this) {
                    if (backgroundBuffer != null) {
                        backgroundBuffer.release();
                    }
                    backgroundBuffer = new ImageBufferWrapper();
                    TraceSection createBackground = TraceSections.beginSection("BeautifierManager", "mDstBackgroundImageBufferWrapper.createBufferFromImageBuffer(mSrcImageBufferWrapper)");
                    backgroundBuffer.createBufferFromImageBuffer(srcBuffer);
                    createBackground.close();
                }

                CImageBuffer cSrcBuffer = srcBuffer.getImageBuffer();
                CImageBuffer cBackgroundBuffer = backgroundBuffer.getImageBuffer();
                CImageBuffer cVenusBuffer = venusBuffer.getImageBuffer();

                UIFaceAlignmentData faceDataBeforeApply = taskSetting.getFaceAlignmentData();
                FaceDataUnit.Snapshot faceDataUnitBeforeApply = VenusHelper.getInstance().getFaceDataSnapshot();
                // Background blending writes into the background copy only when the setting
                // carries background info; otherwise that copy equals the source.
                if (taskSetting.backgroundSetting.hasBackgroundInfo()) {
                    taskSetting.backgroundSetting.applyMaskBlending(cSrcBuffer, cBackgroundBuffer, (int) srcBuffer.getWidth(), (int) srcBuffer.getHeight());
                }
                TraceSection projectBackSection = TraceSections.beginSection("BeautifierManager", "handleProjectAlignmentDataBack");
                UIBoolVector faceDataBeforeProjectBack = taskSetting.getPipelineSettings().getFaceDataFlags();
                Log.debug("BeautifierManager", "faceDataBeforeProjectBack has face rect=" + faceDataBeforeProjectBack.get(0) + ", has face alignment data=" + faceDataBeforeProjectBack.get(1));
                // The face data flags are read before and after projection; index 0 is the face
                // rect flag and index 1 the alignment flag, as the log text shows. The
                // post-projection flags are the baseline for the loss check below.
                applyAlignmentBack(cBackgroundBuffer, taskSetting.getPipelineSettings(), taskSetting);
                UIBoolVector faceDataAfterProjectBack = taskSetting.getPipelineSettings().getFaceDataFlags();
                Log.debug("BeautifierManager", "faceDataAfterProjectBack has face rect=" + faceDataAfterProjectBack.get(0) + ", has face alignment data=" + faceDataAfterProjectBack.get(1));
                projectBackSection.close();
                // Read before the native call, so the wig transform branch below depends on
                // whether a transform existed going in.
                boolean handleEyebrow3dBack = taskSetting.hasWigTransform();
                // The native call and its progress polling run under VenusHelper's lock, so other
                // users of the native core holding that lock wait. Polling is reset at the start
                // and cancelled at the end of the block.
                synchronized (VenusHelper.getInstance().lock) {
                    resetMakeupProgress();
                    TraceSection makeupImageSection = TraceSections.beginSection("BeautifierManager", "VENUS_PROXY.GetMakeupImage");
                    hasMemoryIssue = !BeautifierManager.venusCore.getMakeupImage(cBackgroundBuffer, cVenusBuffer, taskSetting.getPipelineSettings());
                    UIBoolVector faceDataAfterApply = taskSetting.getPipelineSettings().getFaceDataFlags();
                    Log.debug("BeautifierManager", "faceDataAfterApply has face rect=" + faceDataAfterApply.get(0) + ", has face alignment data=" + faceDataAfterApply.get(1));
                    // When a face rect or alignment that was present before the call is gone
                    // afterwards without a memory issue, an error report is logged. Rendering
                    // continues either way.
                    if ((faceDataAfterProjectBack.get(0) && !faceDataAfterApply.get(0)
                            || faceDataAfterProjectBack.get(1) && !faceDataAfterApply.get(1)) && !hasMemoryIssue) {
                        new FaceRectDeleteException().logWtf();
                    }
                    makeupImageSection.close();
                    cancelProgress();
                }

                UIFaceAlignmentData faceDataAfterApply = taskSetting.getFaceAlignmentData();
                // The alignment data after the call becomes the shared FaceDataUnit alignment,
                // whether or not it changed.
                FaceDataUnit.setAlignmentData(faceDataAfterApply);
                // Wig state is copied back to VenusHelper only when the task asks for wig updates,
                // the wig is enabled and a model exists. Transform and anchor are copied only if a
                // transform existed before the call, and the wig cache is refreshed only in the
                // wig cache mode.
                if (taskInfo.shouldUpdateWig()
                        && taskSetting.isWigEnabled()
                        && taskSetting.getWigModel() != null) {
                    UIWarpedWigImageInfo warpedWigImageInfo = new UIWarpedWigImageInfo();
                    taskSetting.getWarpedWigImageInfo(warpedWigImageInfo);
                    VenusHelper.getInstance().setWarpedWigImageInfo(warpedWigImageInfo);
                    if (handleEyebrow3dBack) {
                        UITransform transform = new UITransform();
                        taskSetting.getWigTransform(transform);
                        VenusHelper.getInstance().setWigTransform(transform);

                        UIWigModelAnchor wigModelAnchor = new UIWigModelAnchor();
                        taskSetting.getWigModelAnchor(wigModelAnchor);

                        VenusHelper.getInstance().setWigModelAnchor(wigModelAnchor);
                    }
                    if (taskSetting.getMakeupCacheMode() == BeautyMode.WIG.getMakeupCacheMode()) {
                        VenusHelper.getInstance().updateWigCache();
                    }
                }
                FaceDataUnit.Snapshot faceDataUnitAfterApply = VenusHelper.getInstance().getFaceDataSnapshot();
                FaceDataUnit.setSnapshot(faceDataUnitAfterApply);

                taskInfo.setMakeupState(taskSetting.getMakeupState());

                ReshapeIntensities.loadFromEditCenter(taskSetting);

                // The native handle for the Venus buffer obtained above is deleted once the native
                // call and its readers are done; the wrapper still owns its pixels and is copied
                // next.
                cVenusBuffer.delete();

                // The accessory buffer is a fresh copy of the makeup output, so accessories and
                // the GL effect never alter venusBuffer.
                synchronized (BeautifierManager.this) {
                    if (accessoryBuffer != null) {
                        accessoryBuffer.release();
                    }
                    accessoryBuffer = new ImageBufferWrapper();

                    TraceSection createAccessory = TraceSections.beginSection("BeautifierManager", "mDstAccessoryImageBufferWrapper.createBufferFromImageBuffer(mDstVenusImageBufferWrapper)");
                    accessoryBuffer.createBufferFromImageBuffer(venusBuffer);
                    createAccessory.close();
                }
                TraceSection traceRender = TraceSections.beginSection("BeautifierManager", "renderAccessories");
                // Preview renders at scale 1, so accessory transforms keep their scale.
                renderWithProgress(accessoryBuffer, taskSetting, taskSetting.getFaceRect(), 1f);
                traceRender.close();
                if (taskInfo.needsGlEffect()) {
                    BeautifierManager.renderEffect(accessoryBuffer, taskSetting);
                }

                // The face counts as changed if alignment data appeared where there was none,
                // differs by isEqual, or the FaceDataUnit snapshot differs; only then is
                // StatusManager updated.
                boolean isFaceChanged = (faceDataBeforeApply == null ? faceDataAfterApply != null : !faceDataBeforeApply.isEqual(faceDataAfterApply))
                        || !faceDataUnitBeforeApply.equals(faceDataUnitAfterApply);
                if (isFaceChanged) {
                    StatusManager.getDefault().updateFaceData(faceDataAfterApply, faceDataUnitAfterApply, taskInfo);
                }
            }

            // Reached on both the normal path and the early exit, so the applying flag is always
            // cleared after this method.
            synchronized (BeautifierManager.this) {
                applying = false;
            }

            traceSection.close();
            return !hasMemoryIssue;
        }

        /**
         * Either replaces the whole alignment with the projected one, which also becomes the
         * projected FaceDataUnit data, or, when any face, eye or nose reshape is set, takes only
         * the two brows from the projection and keeps the rest. When neither applies, the
         * setting's face data stays as it was.
         */
        public final void applyAlignmentBack(CImageBuffer cBackgroundBuffer, UIVenusPipelineSettings settings, BeautifierSetting taskSetting) {
            if (taskInfo.shouldProjectAlignmentBack()) {
                UIFaceAlignmentData faceAlignmentData = projectAlignmentBack(cBackgroundBuffer, settings);
                taskSetting.setFaceData(settings.getFaceRect(), faceAlignmentData,
                        settings.getLeftEyebrow3dEditPoints(), settings.getRightEyebrow3dEditPoints());
                FaceDataUnit.setProjectedAlignmentData(faceAlignmentData);
            } else if (needsAlignmentBack(settings)) {
                UIFaceAlignmentData faceAlignmentData = new UIFaceAlignmentData(settings.getFaceAlignmentData());
                UIFaceAlignmentData projAlignmentData = projectAlignmentBack(cBackgroundBuffer, settings);
                faceAlignmentData.setLeftBrow(projAlignmentData.getLeftBrow());
                faceAlignmentData.setRightBrow(projAlignmentData.getRightBrow());
                taskSetting.setFaceData(settings.getFaceRect(), faceAlignmentData,
                        settings.getLeftEyebrow3dEditPoints(), settings.getRightEyebrow3dEditPoints());
            }
        }

        /**
         * True when the pipeline has a face, eye or nose reshape; this decides whether brows must
         * be projected back.
         */
        public final boolean needsAlignmentBack(UIVenusPipelineSettings settings) {
            return settings.hasFaceReshape() || settings.hasEyeReshape() || settings.hasNoseReshape();
        }

        /**
         * Projects alignment data through a copy of the pipeline settings with default reshape
         * intensities applied, so the caller's settings keep their own intensities. A failed
         * native projection is logged, but the copy's alignment data is still returned.
         */
        public final UIFaceAlignmentData projectAlignmentBack(CImageBuffer cBackgroundBuffer, UIVenusPipelineSettings settings) {
            UIBoolVector sourceVector = settings.getFaceDataFlags();
            Log.debug("BeautifierManager", "project back source setting has face rect=" + sourceVector.get(0) + ", has face alignment data=" + sourceVector.get(1));
            Log.debug("BeautifierManager", "project back source setting " + settings.getDescription());
            // The copy constructor gives the projection its own settings object; the logs before
            // and after it record whether the face flags survived copying.
            UIVenusPipelineSettings projBackSrcPipelineSettings = new UIVenusPipelineSettings(settings);
            UIBoolVector projBackSrcVector = projBackSrcPipelineSettings.getFaceDataFlags();
            Log.debug("BeautifierManager", "project back temp setting has face rect=" + projBackSrcVector.get(0) + ", has face alignment data=" + projBackSrcVector.get(1));
            Log.debug("BeautifierManager", "project back temp setting " + projBackSrcPipelineSettings.getDescription());
            UIVenusPipelineSettings pipelineSettings = projBackSrcPipelineSettings;
            final FaceDataUnit.Pair faceDataUnitPair = FaceDataUnit.Access.get();
            ReshapeIntensities.Intensity intensity = ReshapeIntensities.copyDefault();

            Log.debug("BeautifierManager", "ReshapeIntensityUnit.get() : " + intensity.toString());
            ReshapeIntensities.apply(pipelineSettings, intensity);
            // The native call gets the image that the makeup call will use as input, together with
            // the two halves of the current FaceDataUnit pair.
            if (!venusCore.projectAlignmentDataBackToSourceImage(cBackgroundBuffer, pipelineSettings,
                    faceDataUnitPair.first(),
                    faceDataUnitPair.second())) {
                Log.wtf("BeautifierManager", "ProjectAlignmentDataBackToSourceImage", new NotAnError("ProjectAlignmentDataBackToSourceImage return false"));
            }
            // A new alignment object is returned, so callers hold data that does not change with
            // the temporary settings.
            return new UIFaceAlignmentData(pipelineSettings.getFaceAlignmentData());
        }

        /**
         * The provider reads the fields each time it is asked, so it reflects the buffers current
         * at the call, not when the provider was made.
         */
        @Override
        public final ResultBufferProvider getResultBuffers() {
            return new ResultBufferProvider() {
                @Override
                public ImageBufferWrapper getVenusResult() {
                    return venusBuffer;
                }

                @Override
                public ImageBufferWrapper getAccessoryResult() {
                    return accessoryBuffer;
                }
            };
        }
    }

    /**
     * Full-size export job. It loads the large source, scales face data from preview size up to
     * it, renders makeup, accessories and the GL effect into its own buffers, and frees the
     * manager's preview buffers on the way to save memory.
     */
    public class BeautifierExportTask extends AbstractBeautifierTask {
        /**
         * Set when applyEffect hits an OutOfMemoryError, or any throwable the task info asks to
         * keep; onPostExecute then logs it and shows the low-memory dialog.
         */
        public Throwable failure;
        /**
         * Full-size source copy; released once the makeup call is done.
         */
        public ImageBufferWrapper exportSrcBuffer;
        /**
         * Makeup input at export size, blended with the background when background info exists.
         */
        public ImageBufferWrapper exportVenusBuffer;
        /**
         * Native makeup output; it is freed and nulled once copied into the accessory buffer.
         */
        public ImageBufferWrapper exportResultBuffer;
        /**
         * Final export image with accessories and GL effect; it holds the result until
         * onPostExecute releases the work buffers.
         */
        public ImageBufferWrapper exportAccessoryBuffer;
        /**
         * Same object as the inherited taskInfo, reached through its own field where the
         * error-keeping rule is checked.
         */
        public final BeautifierTaskInfo taskInfo2;

        public BeautifierExportTask(BeautifierTaskInfo taskInfo) {
            super(taskInfo);
            this.taskInfo2 = taskInfo;
        }

        /**
         * Releases every work buffer of the export, exportVenusBuffer included.
         */
        public final void releaseWorkBuffers() {
            for (ImageBufferWrapper buffer : Arrays.asList(exportSrcBuffer, exportVenusBuffer, exportResultBuffer, exportAccessoryBuffer)) {
                if (buffer != null) {
                    buffer.release();
                }
            }
        }

        /**
         * Shows a plain OK dialog on the edit view activity, and does nothing when that activity
         * is not available.
         */
        @MainThread
        public final void showMemoryLowDialog() {
            final Activity activity = Globals.getInstance().getActivity(Globals.ActivityType.EditView);
            if (activity == null) {
                return;
            }
            new AlertDialog.StyledBuilder(activity)
                    .setNoTitle()
                    .setPositiveButtonRes(R.string.dialog_Ok, null)
                    .setMessageRes(R.string.memory_low_cannot_apply)
                    .show();
        }

        /**
         * Runs on the main thread after doInBackground has copied the result into the task info,
         * so releasing the work buffers here does not lose the result.
         */
        @Override
        public void onPostExecute(Boolean applied) {
            if (failure != null) {
                Log.errorThrowable("BeautifierManager", "BeautifierExportTask", failure);
                showMemoryLowDialog();
            }
            releaseWorkBuffers();

            super.onPostExecute(applied);
        }

        /**
         * Runs the full-size pipeline and returns the native call's success. Both the applying
         * flag and markExportStart are set first; the matching resets sit after the try block.
         */
        @Override
        public boolean applyEffect(BeautifierSetting taskSetting) {
            boolean applied = false;

            try {
                PreferenceHelper.markExportStart();
                synchronized (BeautifierManager.this) {
                    BeautifierManager.this.applying = true;
                }

                // The preview source is needed for its size, since the export ratios are export
                // size divided by preview size.
                if (srcBuffer == null) {
                    ImageBufferWrapper temp = loadSourceBuffer();
                    synchronized (BeautifierManager.this) {
                        if (temp != null) {
                            srcBuffer = temp;
                        }
                    }
                }

                // Without a preview source, the flag is reset and the export ends unapplied.
                if (srcBuffer == null) {
                    synchronized (BeautifierManager.this) {
                        BeautifierManager.this.applying = false;
                    }
                    return false;
                }

                if (exportSrcBuffer != null) {
                    exportSrcBuffer = null;
                }

                // The export input comes from the large photo path or the view engine for the
                // current image id, independent of the preview source.
                final ImageBufferWrapper temp = loadSourceBuffer(StatusManager.getDefault().getImageId());
                if (temp == null) {
                    synchronized (BeautifierManager.this) {
                        BeautifierManager.this.applying = false;
                    }
                    return false;
                }

                // The loaded buffer is copied into the task's own wrapper and then released, so
                // only the copy stays alive.
                synchronized (BeautifierManager.this) {
                    exportSrcBuffer = new ImageBufferWrapper();
                    exportSrcBuffer.createBufferFromImageBuffer(temp);
                }
                temp.release();

                synchronized (BeautifierManager.this) {
                    if (exportVenusBuffer != null) {
                        exportVenusBuffer.release();
                    }
                    // Garbage is collected before each big allocation to give the full-size copy
                    // the best chance to fit.
                    MemoryDumper.collectGarbage();
                    exportVenusBuffer = new ImageBufferWrapper();
                    exportVenusBuffer.createBufferFromImageBuffer(exportSrcBuffer);
                }

                float exportSrcWidth = BeautifierManager.this.srcBuffer.getWidth();
                float exportSrcHeight = BeautifierManager.this.srcBuffer.getHeight();
                float exportVenusWidth = exportVenusBuffer.getWidth();
                float exportVenusHeight = exportVenusBuffer.getHeight();
                // Ratios map preview coordinates to export coordinates. Example: a 1000x750
                // preview and a 4000x3000 export give wRatio and hRatio of 4, so a point at (100,
                // 50) moves to (400, 200).
                float wRatio = exportVenusWidth / exportSrcWidth;
                float hRatio = exportVenusHeight / exportSrcHeight;
                // Background blending reads the export source and writes into the export makeup
                // input at export size.
                if (taskSetting.backgroundSetting.hasBackgroundInfo()) {
                    taskSetting.backgroundSetting.applyMaskBlending(exportSrcBuffer.getImageBuffer(), exportVenusBuffer.getImageBuffer(), (int) exportVenusWidth, (int) exportVenusHeight);
                }
                CImageBuffer cVenusBuffer = exportVenusBuffer.getImageBuffer();

                // Alignment data and face rect are scaled on copies, then set back together with
                // scaled eyebrow edit points, so the native call sees face data at export size.
                UIFaceAlignmentData modifiedAlignment = new UIFaceAlignmentData(taskSetting.getFaceAlignmentData());
                scaleAlignmentData(modifiedAlignment);
                UIFaceRect faceRect = taskSetting.getFaceRect();
                UIFaceRect modifiedFaceRect = new UIFaceRect(faceRect);
                scaleFaceRect(modifiedFaceRect);
                taskSetting.setFaceData(
                        modifiedFaceRect,
                        modifiedAlignment,
                        scaleEyebrowPoints(taskSetting.getLeftEyebrow3dEditPoints(), wRatio, hRatio),
                        scaleEyebrowPoints(taskSetting.getRightEyebrow3dEditPoints(), wRatio, hRatio));

                // The face model is set again from its own values, unscaled.
                if (taskSetting.hasFaceModel()) {
                    taskSetting.setFaceModel(
                            taskSetting.getFaceModelRect(),
                            taskSetting.getFaceModelMode(),
                            taskSetting.getFaceModelColors(),
                            taskSetting.getFaceModelSecondaryCache(),
                            taskSetting.getFaceModelPrimaryCache());
                }

                // Only the wig scale is multiplied, by the width ratio; the transform is refreshed
                // from the setting first.
                if (taskSetting.isWigEnabled()) {
                    UITransform modifiedTransform = new UITransform();
                    taskSetting.updateWigTransform();
                    taskSetting.getWigTransform(modifiedTransform);
                    modifiedTransform.setScale(modifiedTransform.getScale() * wRatio);
                    taskSetting.setWigTransform(modifiedTransform);
                }

                // Brow points are scaled separately from the alignment brows, x by wRatio and y by
                // hRatio.
                if (taskSetting.hasBrows()) {
                    UIFaceBrow leftBrow = new UIFaceBrow();
                    UIFaceBrow rightBrow = new UIFaceBrow();
                    taskSetting.getBrows(leftBrow, rightBrow);
                    UIFaceBrow scaledLeftBrow = scaleBrow(leftBrow, wRatio, hRatio);
                    UIFaceBrow scaledRightBrow = scaleBrow(rightBrow, wRatio, hRatio);
                    taskSetting.setBrows(scaledLeftBrow, scaledRightBrow);
                }

                // The makeup buffer from earlier native work is released before the full-size
                // render needs memory.
                venusCore.releaseMakeupBuffer();

                if (taskSetting.isPeltaRelEnabled()) {
                    VenusHelper.getInstance().setPeltaRelSize((int) exportVenusWidth, (int) exportVenusHeight);
                }
                synchronized (BeautifierManager.this) {
                    // The manager's preview buffers are released here to free memory; afterwards
                    // srcBuffer is null, so the next preview job reloads its source.
                    BeautifierManager.this.releaseBuffers();
                    if (exportResultBuffer != null) {
                        exportResultBuffer.release();
                    }
                    MemoryDumper.collectGarbage();
                    exportResultBuffer = new ImageBufferWrapper();
                    exportResultBuffer.createBufferFromImageBuffer(exportVenusBuffer);
                }

                CImageBuffer cResultBuffer = exportResultBuffer.getImageBuffer();
                resetMakeupProgress();
                // The native call reads the export makeup input and writes the export result, with
                // progress polling reset before it and cancelled after it.
                applied = venusCore.getMakeupImage(cVenusBuffer, cResultBuffer, taskSetting.getPipelineSettings());
                cancelProgress();
                venusCore.releaseMakeupBuffer();
                cResultBuffer.delete();

                // The export source is no longer needed once the makeup output exists.
                if (exportSrcBuffer != null) {
                    exportSrcBuffer.release();
                    exportSrcBuffer = null;
                }

                synchronized (BeautifierManager.this) {
                    if (exportAccessoryBuffer != null) {
                        exportAccessoryBuffer.release();
                    }
                    exportAccessoryBuffer = new ImageBufferWrapper();
                    exportAccessoryBuffer.createBufferFromImageBuffer(exportResultBuffer);
                }
                // The intermediate result is freed once copied, leaving exportAccessoryBuffer as
                // the only full-size output buffer held past this point.
                if (exportResultBuffer != null) {
                    exportResultBuffer.release();
                    exportResultBuffer = null;
                }

                // Accessories are drawn with wRatio as the transform scale multiplier and with the
                // faceRect object read before setFaceData replaced the face data.
                renderWithProgress(exportAccessoryBuffer, taskSetting, faceRect, wRatio);
                ReshapeIntensities.loadFromEditCenter(taskSetting);

                // The pelta rel model update is started without waiting; its errors are only
                // logged.
                if (taskSetting.isPeltaRelEnabled()) {
                    VenusHelper.getInstance().updatePeltaRelModel()
                            .subscribe(io.reactivex.internal.functions.Functions.emptyConsumer(), ErrorConsumers.errorLogger);
                }

                if (taskInfo.needsGlEffect()) {
                    BeautifierManager.renderEffect(exportAccessoryBuffer, taskSetting);
                }
            } catch (OutOfMemoryError e) {
                failure = e;
                return false;
            } catch (Throwable t) {
                if (taskInfo2.shouldKeepError()) {
                    failure = t;
                    return false;
                }
            } finally {
                cancelProgress();
                completeProgress();
            }

            synchronized (BeautifierManager.this) {
                BeautifierManager.this.applying = false;
            }
            MemoryDumper.collectGarbage();
            PreferenceHelper.markExportEnd();

            return applied;
        }

        /**
         * Reads the export fields at call time; by then the result buffer has been nulled and the
         * accessory buffer holds the output.
         */
        @Override
        public ResultBufferProvider getResultBuffers() {
            return new ResultBufferProvider() {
                @Override
                public ImageBufferWrapper getVenusResult() {
                    return exportResultBuffer;
                }

                @Override
                public ImageBufferWrapper getAccessoryResult() {
                    return exportAccessoryBuffer;
                }
            };
        }

        /**
         * Scales the rect by export-source size over preview size and truncates each edge to int.
         * Example: a left edge of 125 with ratio 2.5 becomes 312.
         */
        public final void scaleFaceRect(UIFaceRect modifiedFaceRect) {
            final float exportSrcWidth = srcBuffer.getWidth();
            final float exportSrcHeight = srcBuffer.getHeight();
            final float exportVenusWidth = exportSrcBuffer.getWidth();
            final float exportVenusHeight = exportSrcBuffer.getHeight();
            final float wRatio = exportVenusWidth / exportSrcWidth;
            final float hRatio = exportVenusHeight / exportSrcHeight;
            modifiedFaceRect.setLeft((int) (modifiedFaceRect.getLeft() * wRatio));
            modifiedFaceRect.setTop((int) (modifiedFaceRect.getTop() * hRatio));
            modifiedFaceRect.setRight((int) (modifiedFaceRect.getRight() * wRatio));
            modifiedFaceRect.setBottom((int) (modifiedFaceRect.getBottom() * hRatio));
        }

        /**
         * Uses the same ratios as scaleFaceRect to scale every landmark group of the alignment and
         * sets each back on it.
         */
        public final void scaleAlignmentData(UIFaceAlignmentData modifiedAlignment) {
            final float exportSrcWidth = srcBuffer.getWidth();
            final float exportSrcHeight = srcBuffer.getHeight();
            final float exportVenusWidth = exportSrcBuffer.getWidth();
            final float exportVenusHeight = exportSrcBuffer.getHeight();
            final float wRatio = exportVenusWidth / exportSrcWidth;
            final float hRatio = exportVenusHeight / exportSrcHeight;
            modifiedAlignment.setLeftEye(scaleEye(modifiedAlignment.getLeftEye(), wRatio, hRatio));
            modifiedAlignment.setRightEye(scaleEye(modifiedAlignment.getRightEye(), wRatio, hRatio));
            modifiedAlignment.setNose(scaleNose(modifiedAlignment.getNose(), wRatio, hRatio));
            modifiedAlignment.setMouth(scaleMouth(modifiedAlignment.getMouth(), wRatio, hRatio));
            modifiedAlignment.setLeftShape(scaleShape(modifiedAlignment.getLeftShape(), wRatio, hRatio));
            modifiedAlignment.setRightShape(scaleShape(modifiedAlignment.getRightShape(), wRatio, hRatio));
            modifiedAlignment.setChin(scaleChin(modifiedAlignment.getChin(), wRatio, hRatio));
            modifiedAlignment.setLeftEar(scaleEar(modifiedAlignment.getLeftEar(), wRatio, hRatio));
            modifiedAlignment.setRightEar(scaleEar(modifiedAlignment.getRightEar(), wRatio, hRatio));
            modifiedAlignment.setLeftBrow(scaleBrow(modifiedAlignment.getLeftBrow(), wRatio, hRatio));
            modifiedAlignment.setRightBrow(scaleBrow(modifiedAlignment.getRightBrow(), wRatio, hRatio));
            UIFaceForehead modifiedForehead = modifiedAlignment.getForehead();
            modifiedForehead = scaleForehead(modifiedForehead, wRatio, hRatio);
            modifiedAlignment.setForehead(modifiedForehead);
        }

        /**
         * Scales the lower and upper points in place and returns the same object.
         */
        public final UIFaceShape scaleShape(UIFaceShape shape, float wRatio, float hRatio) {
            UIFaceShape modifiedShape = shape;
            modifiedShape.getLower().setX(shape.getLower().getX() * wRatio);
            modifiedShape.getLower().setY(shape.getLower().getY() * hRatio);
            modifiedShape.getUpper().setX(shape.getUpper().getX() * wRatio);
            modifiedShape.getUpper().setY(shape.getUpper().getY() * hRatio);
            return modifiedShape;
        }

        /**
         * Scales the centre, left and right points in place and returns the same object.
         */
        public final UIFaceForehead scaleForehead(UIFaceForehead forehead, float wRatio, float hRatio) {
            UIFaceForehead modifiedForehead = forehead;
            forehead.getCenter().setX(forehead.getCenter().getX() * wRatio);
            forehead.getCenter().setY(forehead.getCenter().getY() * hRatio);
            forehead.getLeft().setX(forehead.getLeft().getX() * wRatio);
            forehead.getLeft().setY(forehead.getLeft().getY() * hRatio);
            forehead.getRight().setX(forehead.getRight().getX() * wRatio);
            forehead.getRight().setY(forehead.getRight().getY() * hRatio);
            return modifiedForehead;
        }

        /**
         * Null stays null; otherwise all six edit points are scaled in place and the same object
         * is returned.
         */
        @Nullable
        public final UIEyebrow3dEditPoints scaleEyebrowPoints(@Nullable UIEyebrow3dEditPoints points, float wRatio, float hRatio) {
            if (null == points) {
                return null;
            }

            points.getMiddleBottom().setX(points.getMiddleBottom().getX() * wRatio);
            points.getMiddleBottom().setY(points.getMiddleBottom().getY() * hRatio);
            points.getTailTop().setX(points.getTailTop().getX() * wRatio);
            points.getTailTop().setY(points.getTailTop().getY() * hRatio);
            points.getTailBottom().setX(points.getTailBottom().getX() * wRatio);
            points.getTailBottom().setY(points.getTailBottom().getY() * hRatio);
            points.getMiddleTop().setX(points.getMiddleTop().getX() * wRatio);
            points.getMiddleTop().setY(points.getMiddleTop().getY() * hRatio);
            points.getHeadTop().setX(points.getHeadTop().getX() * wRatio);
            points.getHeadTop().setY(points.getHeadTop().getY() * hRatio);
            points.getHeadBottom().setX(points.getHeadBottom().getX() * wRatio);
            points.getHeadBottom().setY(points.getHeadBottom().getY() * hRatio);
            return points;
        }

        /**
         * Scales the four brow points in place and returns the same object, so the caller's brow
         * objects change too.
         */
        public final UIFaceBrow scaleBrow(UIFaceBrow brow, float wRatio, float hRatio) {
            UIFaceBrow modifiedBrow = brow;
            modifiedBrow.getLeft().setX(brow.getLeft().getX() * wRatio);
            modifiedBrow.getLeft().setY(brow.getLeft().getY() * hRatio);
            modifiedBrow.getRight().setX(brow.getRight().getX() * wRatio);
            modifiedBrow.getRight().setY(brow.getRight().getY() * hRatio);
            modifiedBrow.getTop().setX(brow.getTop().getX() * wRatio);
            modifiedBrow.getTop().setY(brow.getTop().getY() * hRatio);
            modifiedBrow.getBottom().setX(brow.getBottom().getX() * wRatio);
            modifiedBrow.getBottom().setY(brow.getBottom().getY() * hRatio);
            return modifiedBrow;
        }

        /**
         * Unlike the other scalers, builds a new ear from scaled top and bottom points and leaves
         * the input unchanged.
         */
        public final UIFaceEar scaleEar(UIFaceEar ear, float wRatio, float hRatio) {
            UIFaceEar modifiedEar = new UIFaceEar();
            modifiedEar.getTop().setX(ear.getTop().getX() * wRatio);
            modifiedEar.getTop().setY(ear.getTop().getY() * hRatio);
            modifiedEar.getBottom().setX(ear.getBottom().getX() * wRatio);
            modifiedEar.getBottom().setY(ear.getBottom().getY() * hRatio);
            return modifiedEar;
        }

        /**
         * Only the chin centre is scaled, in place.
         */
        public final UIFaceChin scaleChin(UIFaceChin chin, float wRatio, float hRatio) {
            UIFaceChin modifiedChin = chin;
            chin.getCenter().setX(chin.getCenter().getX() * wRatio);
            chin.getCenter().setY(chin.getCenter().getY() * hRatio);
            return modifiedChin;
        }

        /**
         * Scales all seventeen mouth points in place, x by wRatio and y by hRatio, and returns the
         * same object.
         */
        public final UIFaceMouth scaleMouth(UIFaceMouth mouth, float wRatio, float hRatio) {
            UIFaceMouth modifiedMouth = mouth;
            modifiedMouth.getTopLipBottom().setX(mouth.getTopLipBottom().getX() * wRatio);
            modifiedMouth.getTopLipBottom().setY(mouth.getTopLipBottom().getY() * hRatio);
            modifiedMouth.getTopLipTop().setX(mouth.getTopLipTop().getX() * wRatio);
            modifiedMouth.getTopLipTop().setY(mouth.getTopLipTop().getY() * hRatio);
            modifiedMouth.getUpperLipPeakLeft().setX(mouth.getUpperLipPeakLeft().getX() * wRatio);
            modifiedMouth.getUpperLipPeakLeft().setY(mouth.getUpperLipPeakLeft().getY() * hRatio);
            modifiedMouth.getRightLowerInner().setX(mouth.getRightLowerInner().getX() * wRatio);
            modifiedMouth.getRightLowerInner().setY(mouth.getRightLowerInner().getY() * hRatio);
            modifiedMouth.getRightLowerOuter().setX(mouth.getRightLowerOuter().getX() * wRatio);
            modifiedMouth.getRightLowerOuter().setY(mouth.getRightLowerOuter().getY() * hRatio);
            modifiedMouth.getLeftCorner().setX(mouth.getLeftCorner().getX() * wRatio);
            modifiedMouth.getLeftCorner().setY(mouth.getLeftCorner().getY() * hRatio);
            modifiedMouth.getLeftLowerInner().setX(mouth.getLeftLowerInner().getX() * wRatio);
            modifiedMouth.getLeftLowerInner().setY(mouth.getLeftLowerInner().getY() * hRatio);
            modifiedMouth.getUpperLipPeakRight().setX(mouth.getUpperLipPeakRight().getX() * wRatio);
            modifiedMouth.getUpperLipPeakRight().setY(mouth.getUpperLipPeakRight().getY() * hRatio);
            modifiedMouth.getBottomLipBottom().setX(mouth.getBottomLipBottom().getX() * wRatio);
            modifiedMouth.getBottomLipBottom().setY(mouth.getBottomLipBottom().getY() * hRatio);
            modifiedMouth.getBottomLipTop().setX(mouth.getBottomLipTop().getX() * wRatio);
            modifiedMouth.getBottomLipTop().setY(mouth.getBottomLipTop().getY() * hRatio);
            modifiedMouth.getRightCorner().setX(mouth.getRightCorner().getX() * wRatio);
            modifiedMouth.getRightCorner().setY(mouth.getRightCorner().getY() * hRatio);
            modifiedMouth.getLeftUpperOuter().setX(mouth.getLeftUpperOuter().getX() * wRatio);
            modifiedMouth.getLeftUpperOuter().setY(mouth.getLeftUpperOuter().getY() * hRatio);
            modifiedMouth.getRightUpperOuter().setX(mouth.getRightUpperOuter().getX() * wRatio);
            modifiedMouth.getRightUpperOuter().setY(mouth.getRightUpperOuter().getY() * hRatio);
            modifiedMouth.getRightUpperInner().setX(mouth.getRightUpperInner().getX() * wRatio);
            modifiedMouth.getRightUpperInner().setY(mouth.getRightUpperInner().getY() * hRatio);
            modifiedMouth.getLeftUpperInner().setX(mouth.getLeftUpperInner().getX() * wRatio);
            modifiedMouth.getLeftUpperInner().setY(mouth.getLeftUpperInner().getY() * hRatio);
            modifiedMouth.getLeftLowerOuter().setX(mouth.getLeftLowerOuter().getX() * wRatio);
            modifiedMouth.getLeftLowerOuter().setY(mouth.getLeftLowerOuter().getY() * hRatio);
            return modifiedMouth;
        }

        /**
         * Scales the five nose points in place and returns the same object.
         */
        public final UIFaceNose scaleNose(UIFaceNose nose, float wRatio, float hRatio) {
            UIFaceNose modifiedNose = nose;
            nose.getTop().setX(nose.getTop().getX() * wRatio);
            nose.getTop().setY(nose.getTop().getY() * hRatio);
            nose.getBottom().setX(nose.getBottom().getX() * wRatio);
            nose.getBottom().setY(nose.getBottom().getY() * hRatio);
            nose.getLeft().setX(nose.getLeft().getX() * wRatio);
            nose.getLeft().setY(nose.getLeft().getY() * hRatio);
            nose.getRight().setX(nose.getRight().getX() * wRatio);
            nose.getRight().setY(nose.getRight().getY() * hRatio);
            nose.getBridge().setX(nose.getBridge().getX() * wRatio);
            nose.getBridge().setY(nose.getBridge().getY() * hRatio);
            return modifiedNose;
        }

        /**
         * Scales the five eye points in place and returns the same object.
         */
        public final UIFaceEye scaleEye(UIFaceEye eye, float wRatio, float hRatio) {
            UIFaceEye modifiedEye = eye;
            eye.getCenter().setX(eye.getCenter().getX() * wRatio);
            eye.getCenter().setY(eye.getCenter().getY() * hRatio);
            eye.getLeft().setX(eye.getLeft().getX() * wRatio);
            eye.getLeft().setY(eye.getLeft().getY() * hRatio);
            eye.getTop().setX(eye.getTop().getX() * wRatio);
            eye.getTop().setY(eye.getTop().getY() * hRatio);
            eye.getRight().setX(eye.getRight().getX() * wRatio);
            eye.getRight().setY(eye.getRight().getY() * hRatio);
            eye.getBottom().setX(eye.getBottom().getX() * wRatio);
            eye.getBottom().setY(eye.getBottom().getY() * hRatio);
            return modifiedEye;
        }

        /**
         * Prefers a large photo file named by the session's image state when it exists as a
         * regular file. Otherwise the id -20 takes the view engine's original buffer, and any
         * other id takes its large buffer.
         */
        public final ImageBufferWrapper loadSourceBuffer(final long imageId) {
            ImageStateInfo imageStateInfo = StatusManager.getDefault().getOrCreateSession(imageId).getCurrentImageState();
            String sourcePath = imageStateInfo != null
                    ? StatusManager.getLargePhotoPath() + "/" + imageStateInfo.getLargePhotoName()
                    : "";
            final File temp = new File(sourcePath);
            if (temp.exists() && temp.isFile()) {
                return ImageBufferUtils.loadBuffer(sourcePath, false);
            } else if (imageId == -20L) {
                return ViewEngine.getInstance().getOriginalBuffer(imageId);
            }
            return ViewEngine.getInstance().getLargeBuffer(imageId);
        }
    }

    /**
     * AsyncTask base that owns the task info, progress polling and accessory layer rendering.
     * Progress goes out through a replaying subject, 0 to 94 for the native call and 94 to 100 for
     * layers.
     */
    public abstract static class BeautifierAsyncTask<RESULT> extends AsyncTask<BeautifierSetting, Void, RESULT> {
        public final Handler handler;
        public final BeautifierTaskInfo taskInfo;
        /**
         * Keeps only the latest value, so a late subscriber first sees the current percentage;
         * serialised because both the query thread and the worker thread emit on it.
         */
        public final io.reactivex.subjects.Subject<Integer> progressSubject = ReplaySubject.<Integer>createWithSize(1).toSerialized();
        /**
         * One runnable instance, so cancelProgress can remove exactly the pending poll.
         */
        public final Runnable progressRunnable = new Runnable() {
            @Override
            public void run() {
                updateProgress();
            }
        };

        /**
         * Emits 0 at construction so subscribers see a starting value before work begins.
         */
        public BeautifierAsyncTask(BeautifierTaskInfo taskInfo, HandlerThread thread) {
            this.taskInfo = taskInfo;
            progressSubject.onNext(0);
            handler = new Handler(thread.getLooper());
        }

        /**
         * Resets the native progress counter, logging a failure but carrying on, then starts
         * polling.
         */
        public final void resetMakeupProgress() {
            if (!venusCore.resetGetMakeupImageProgress()) {
                Log.error("BeautifierManager", "ResetGetMakeupImageProgress failed.");
            }
            scheduleProgress();
        }

        /**
         * Runs on the query thread every 100 ms and reschedules itself until the subject
         * completes.
         */
        private void updateProgress() {
            BeautifierManager.BeautifierAsyncTask.this.updateProgressPercent(venusCore.queryGetMakeupImageProgress());
            if (!progressSubject.hasComplete()) {
                scheduleProgress();
            }
        }

        public final io.reactivex.Observable<Integer> getProgressObservable() {
            return progressSubject.hide();
        }

        /**
         * Posts the next poll 100 ms ahead on the query thread.
         */
        public final void scheduleProgress() {
            handler.postDelayed(progressRunnable, 100);
        }

        public final void updateProgressPercent(@IntRange int venusProgress) {
            // Maps native 0..100 into 0..94, truncating: 50 gives 47 and 100 gives 94, leaving the
            // rest for layer steps.
            int progress = (int) (venusProgress * 94f / 100);
            progressSubject.onNext(progress);
        }

        /**
         * Removes a pending poll; a poll already running can still emit once.
         */
        public final void cancelProgress() {
            handler.removeCallbacks(progressRunnable);
        }

        /**
         * After completion further emissions are ignored by the subject, and updateProgress stops
         * rescheduling.
         */
        public final void completeProgress() {
            progressSubject.onComplete();
        }

        /**
         * True only when the watermark is not hidden, the task is saving at full quality, logo
         * mode is off and the photo watermark switch is on.
         */
        public static boolean isWatermarkNeeded(BeautifierTaskInfo taskInfo) {
            return !WatermarkToolbar.WatermarkAssets.isWatermarkHidden()
                    && taskInfo.isSaving()
                    && taskInfo.isFullQuality()
                    && !WatermarkToolbar.WatermarkAssets.isLogoMode()
                    && PreferenceHelper.isPhotoWatermarkSwitchOn();
        }

        /**
         * Builds the bitmap effects in drawing order: tertiary, primary, secondary, cheek and brow
         * together, shadow, then the watermark last. Disabled layers yield no effect. Every
         * accessory gets scaleRatio as its transform multiplier.
         */
        public final List<BitmapEffect> createEffectLayers(BeautifierSetting taskSetting, float scaleRatio) {
            final List<BitmapEffect> list = new ArrayList<>();
            if (taskSetting.accessorySetting.hasAccessories()) {
                final EffectLayer primaryLayer = taskSetting.accessorySetting.getPrimaryLayer();
                final EffectLayer secondaryLayer = taskSetting.accessorySetting.getSecondaryLayer();
                final EffectLayer tertiaryLayer = taskSetting.accessorySetting.getTertiaryLayer();
                final EffectLayer cheekLayer = taskSetting.accessorySetting.getCheekLayer();
                final EffectLayer browLayer = taskSetting.accessorySetting.getBrowLayer();
                final EffectLayer shadowLayer = taskSetting.accessorySetting.getShadowLayer();

                final SingleAccessoryEffect primaryEffect = EffectSettings.isLayerEnabled(primaryLayer)
                        ? new SingleAccessoryEffect(primaryLayer, scaleRatio, VenusHelper.getInstance().getPrimaryAccessoryMask())
                        : null;
                final SingleAccessoryEffect secondaryEffect = EffectSettings.isLayerEnabled(secondaryLayer)
                        ? new SingleAccessoryEffect(secondaryLayer, scaleRatio, VenusHelper.getInstance().getSecondaryAccessoryMask())
                        : null;

                // Null entries for disabled layers are filtered out, so the list holds only
                // effects to draw.
                for (AccessoryEffect effect : Arrays.asList(
                        EffectSettings.isLayerEnabled(tertiaryLayer)
                                ? new SingleAccessoryEffect(tertiaryLayer, scaleRatio, VenusHelper.getInstance().getTertiaryAccessoryMask())
                                : null,
                        primaryEffect,
                        secondaryEffect,
                        EffectSettings.isLayerEnabled(cheekLayer)
                                || EffectSettings.isLayerEnabled(browLayer)
                                ? new DualAccessoryEffect(taskSetting.accessorySetting, scaleRatio, VenusHelper.getInstance().getCheekAccessoryMask(), VenusHelper.getInstance().getBrowAccessoryMask())
                                : null,
                        EffectSettings.isLayerEnabled(shadowLayer)
                                ? new SingleAccessoryEffect(shadowLayer, scaleRatio, VenusHelper.getInstance().getShadowAccessoryMask())
                                : null)) {
                    if (effect != null) {
                        list.add(effect);
                    }
                }
            }

            // The watermark is added even when there are no accessories.
            if (isWatermarkNeeded(taskInfo)) {
                list.add(new WatermarkEffect());
            }
            return list;
        }

        /**
         * Emits 100 once the layers are rendered and always completes the progress stream, even
         * when rendering throws.
         */
        public final void renderWithProgress(final ImageBufferWrapper bufferWrapper, final BeautifierSetting taskSetting, final UIFaceRect faceRect, final float scaleRatio) {
            try {
                renderLayers(bufferWrapper, taskSetting, faceRect, scaleRatio);
                progressSubject.onNext(100);
            } finally {
                completeProgress();
            }
        }

        /**
         * Refreshes or clears each accessory cache in VenusHelper, emitting progress 94 to 99
         * along the way. When there are effects to draw, it paints them onto a bitmap copy and
         * replaces the buffer contents with it.
         */
        public final void renderLayers(ImageBufferWrapper bufferWrapper, BeautifierSetting taskSetting, UIFaceRect faceRect, float scaleRatio) {
            progressSubject.onNext(94);
            final EffectLayer primaryLayer = taskSetting.accessorySetting.getPrimaryLayer();
            if (primaryLayer != null && primaryLayer.enabled) {
                UIFaceAlignmentData alignmentData = taskSetting.getFaceAlignmentData();
                VenusHelper.getInstance().updatePrimaryAccessory(primaryLayer, faceRect, alignmentData);
                taskSetting.accessorySetting.setPrimaryLayer(primaryLayer);
            } else if (!taskInfo.keepAccessoryCache()) {
                VenusHelper.getInstance().clearPrimaryAccessory();
            }
            progressSubject.onNext(95);

            final EffectLayer secondaryLayer = taskSetting.accessorySetting.getSecondaryLayer();
            if (secondaryLayer != null && secondaryLayer.enabled) {
                UIFaceAlignmentData alignmentData = taskSetting.getFaceAlignmentData();
                VenusHelper.getInstance().updateSecondaryAccessory(secondaryLayer, faceRect, alignmentData);
                taskSetting.accessorySetting.setSecondaryLayer(secondaryLayer);
            } else if (!taskInfo.keepAccessoryCache()) {
                VenusHelper.getInstance().clearSecondaryAccessory();
            }
            progressSubject.onNext(96);

            final EffectLayer tertiaryLayer = taskSetting.accessorySetting.getTertiaryLayer();
            if (tertiaryLayer != null && tertiaryLayer.enabled) {
                UIFaceAlignmentData alignmentData = taskSetting.getFaceAlignmentData();
                VenusHelper.getInstance().updateTertiaryAccessory(tertiaryLayer, faceRect, alignmentData);
                taskSetting.accessorySetting.setTertiaryLayer(tertiaryLayer);
            } else if (!taskInfo.keepAccessoryCache()) {
                VenusHelper.getInstance().clearTertiaryAccessory();
            }
            progressSubject.onNext(97);

            final EffectLayer cheekLayer = taskSetting.accessorySetting.getCheekLayer();
            final EffectLayer browLayer = taskSetting.accessorySetting.getBrowLayer();
            // Cheek and brow are refreshed together only when both layers exist and at least one
            // is enabled; otherwise both caches are cleared together.
            if (cheekLayer != null && browLayer != null
                    && (cheekLayer.enabled || browLayer.enabled)) {
                UIFaceAlignmentData alignmentData = taskSetting.getFaceAlignmentData();
                VenusHelper.getInstance().updateCheekAndBrowAccessory(cheekLayer, browLayer, faceRect, alignmentData);
                taskSetting.accessorySetting.setCheekLayer(cheekLayer);
                taskSetting.accessorySetting.setBrowLayer(browLayer);
            } else if (!taskInfo.keepAccessoryCache()) {
                VenusHelper.getInstance().clearCheekAccessory();
                VenusHelper.getInstance().clearBrowAccessory();
            }
            progressSubject.onNext(98);

            final EffectLayer shadowLayer = taskSetting.accessorySetting.getShadowLayer();
            if (shadowLayer != null && shadowLayer.enabled) {
                UIFaceAlignmentData alignmentData = taskSetting.getFaceAlignmentData();
                VenusHelper.getInstance().updateShadowAccessory(shadowLayer, faceRect, alignmentData);
                taskSetting.accessorySetting.setShadowLayer(shadowLayer);
            } else if (!taskInfo.keepAccessoryCache()) {
                VenusHelper.getInstance().clearShadowAccessory();
            }
            progressSubject.onNext(99);

            // With no effects the buffer is left untouched, so preview jobs without accessories
            // skip the bitmap round trip.
            final List<BitmapEffect> effects = createEffectLayers(taskSetting, scaleRatio);
            if (effects.isEmpty()) {
                return;
            }

            // An ARGB bitmap of the buffer size carries the pixels through Canvas drawing and
            // back.
            final Bitmap bitmap = Bitmaps.createBitmap((int) bufferWrapper.getWidth(), (int) bufferWrapper.getHeight(), Bitmap.Config.ARGB_8888);
            bufferWrapper.copyToBitmap(bitmap);
            for (BitmapEffect e : effects) {
                e.draw(bitmap);
            }

            // The buffer is rebuilt from the bitmap while holding this task's lock, so the release
            // and refill happen together.
            synchronized (this) {
                bufferWrapper.release();
                bufferWrapper.createBufferFromBitmap(bitmap);
            }
            bitmap.recycle();
        }
    }

    /**
     * Result of a sample export. resultBuffer is set only on success, and the listener receiving
     * it becomes its owner.
     */
    public static final class ExportResult {
        public boolean success;
        public ImageBufferWrapper resultBuffer;
    }

    /**
     * Renders the current makeup setting onto a bundled sample image, using face data read from
     * the sample's feature point file instead of the current photo.
     */
    public final class SampleImageExportTask extends BeautifierAsyncTask<ExportResult> {
        /**
         * Mask buffer prepared from the latest pelta rel thumbnail for the sample render; released
         * in finally by releaseSourceBuffer.
         */
        public ImageBufferWrapper peltaRelMask;
        public final String samplePath;
        public final BeautifierListener listener;

        public SampleImageExportTask(BeautifierTaskInfo taskInfo, String samplePath, BeautifierListener listener) {
            super(taskInfo, queryThread);
            this.samplePath = samplePath;
            this.listener = listener;
        }

        @Override
        public ExportResult doInBackground(BeautifierSetting... taskSettings) {
            loadPeltaRelMask();

            BeautifierSetting taskSetting = taskSettings[0];
            final ExportResult result = new ExportResult();
            result.success = false;
            ImageBufferWrapper srcBuffer = null;
            ImageBufferWrapper venusBuffer = null;
            ImageBufferWrapper accessoryBuffer = null;
            try {
                srcBuffer = SampleImageHelper.loadAssetSampleImage(samplePath);
                if (srcBuffer == null) {
                    Log.error("SampleImageExportTask", "Export sample image failed since get sample image buffer failed.");
                    return result;
                }

                venusBuffer = new ImageBufferWrapper();
                accessoryBuffer = new ImageBufferWrapper();
                // Feature points are read at scale 1.0 to match the sample image.
                final FaceData faceData = SampleImageHelper.parseFeaturePointsFile(samplePath, 1.0f, true);
                if (faceData == null) {
                    Log.error("SampleImageExportTask", "Export sample image failed since get feature point from file failed.");
                    srcBuffer.release();
                    venusBuffer.release();
                    accessoryBuffer.release();
                    return result;
                }
                UIFaceAlignmentData faceAlignmentData = faceData.getAlignmentData();
                taskSetting.setFaceData(faceData.getFaceRect(), faceAlignmentData, faceData.getLeftEyebrowPoints(), faceData.getRightEyebrowPoints());
                // Brows are taken straight from the parsed alignment data.
                taskSetting.setBrows(faceAlignmentData.getLeftBrow(), faceAlignmentData.getRightBrow());

                // A default transform replaces any wig transform and is flagged unchanged, so the
                // sample does not reuse the photo's wig placement.
                if (taskSetting.isWigEnabled()) {
                    final UITransform cachedTransform = new UITransform();
                    taskSetting.setWigTransform(cachedTransform);
                    taskSetting.setWigTransformChanged(false);
                }

                final EffectSettings accessorySetting = taskSetting.accessorySetting;
                // All six layers are marked centered, so drawLayer leaves their transform scale
                // alone on the sample.
                accessorySetting.setPrimaryLayer(markLayerReady(accessorySetting.getPrimaryLayer()));
                accessorySetting.setSecondaryLayer(markLayerReady(accessorySetting.getSecondaryLayer()));
                accessorySetting.setTertiaryLayer(markLayerReady(accessorySetting.getTertiaryLayer()));
                accessorySetting.setCheekLayer(markLayerReady(accessorySetting.getCheekLayer()));
                accessorySetting.setBrowLayer(markLayerReady(accessorySetting.getBrowLayer()));
                accessorySetting.setShadowLayer(markLayerReady(accessorySetting.getShadowLayer()));

                venusBuffer.createBufferFromImageBuffer(srcBuffer);
                if (taskSetting.backgroundSetting.hasBackgroundInfo()) {
                    // Background blending on the sample uses the mask from sample_mask.png instead
                    // of a mask computed from a photo.
                    final Bitmap mask = ModelHelper.getMaskBitmap("sample_mask.png", srcBuffer.toBitmap(), false, true, new HashSet<>());
                    taskSetting.backgroundSetting.applyMaskBlending(srcBuffer.getImageBuffer(), venusBuffer.getImageBuffer(), mask, (int) srcBuffer.getWidth(), (int) srcBuffer.getHeight());
                }

                accessoryBuffer.createBufferFromImageBuffer(venusBuffer);
                if (taskSetting.isPeltaRelEnabled()) {
                    VenusHelper.getInstance().prepareSamplePeltaRel(accessoryBuffer, faceData);
                }
                final CImageBuffer srcCImageBuffer = venusBuffer.getImageBuffer();
                final CImageBuffer resultCImageBuffer = accessoryBuffer.getImageBuffer();
                resetMakeupProgress();
                // The sample's face data is analysed before the makeup call; either call failing
                // counts as a memory issue, and both calls always run.
                boolean hasMemoryIssue = !VenusHelper.getVenusCore().analyzeSampleImage(srcCImageBuffer,
                        faceData.getFaceRect(), faceAlignmentData,
                        faceData.getLeftEyebrowPoints(),
                        faceData.getRightEyebrowPoints(),
                        faceData.getFeatureInfo().getFirst().getValue(),
                        faceData.getFeatureInfo().getSecond().getValue());
                hasMemoryIssue |= !venusCore.getMakeupImage(srcCImageBuffer, resultCImageBuffer, taskSetting.getPipelineSettings());
                cancelProgress();
                resultCImageBuffer.delete();

                // On failure all three buffers are released and the result stays unsuccessful.
                if (hasMemoryIssue) {
                    srcBuffer.release();
                    accessoryBuffer.release();
                    venusBuffer.release();
                    return result;
                }

                // Nulling the locals keeps the OutOfMemoryError handler from releasing them a
                // second time.
                srcBuffer.release();
                venusBuffer.release();
                srcBuffer = null;
                venusBuffer = null;

                renderWithProgress(accessoryBuffer, taskSetting, taskSetting.getFaceRect(), 1f);
                // Reshape intensities go back to defaults after the sample, not to the edit center
                // values.
                ReshapeIntensities.resetDefault();

                if (taskInfo.needsGlEffect()) {
                    BeautifierManager.renderEffect(accessoryBuffer, taskSetting);
                }

                result.success = true;
                // The accessory buffer is handed to the result and is not released here; the
                // listener owns it.
                result.resultBuffer = accessoryBuffer;
            } catch (OutOfMemoryError e) {
                for (ImageBufferWrapper buffer : Arrays.asList(srcBuffer, venusBuffer, accessoryBuffer)) {
                    if (buffer != null) {
                        buffer.release();
                    }
                }
                return result;
            } finally {
                cancelProgress();
                completeProgress();
                releaseSourceBuffer();
            }
            return result;
        }

        /**
         * Frees the native mask through the core first, then the wrapper; does nothing when no
         * mask was loaded.
         */
        public final void releaseSourceBuffer() {
            if (peltaRelMask != null) {
                venusCore.releasePeltaRelMask(peltaRelMask.getImageBuffer());
                peltaRelMask.release();
                peltaRelMask = null;
            }
        }

        /**
         * Runs on the main thread; a copy of the task info carries the result, and only this
         * task's listener is told.
         */
        @Override
        public void onPostExecute(final ExportResult result) {
            BeautifierTaskInfo resultTaskInfo = new BeautifierTaskInfo(taskInfo);
            resultTaskInfo.setApplied(result.success);
            resultTaskInfo.setResultBuffer(result.resultBuffer);
            if (listener != null) {
                listener.onTaskFinished(resultTaskInfo);
            }
        }

        /**
         * Sets the centered flag on the given layer in place and returns it, or null for a missing
         * layer.
         */
        public EffectLayer markLayerReady(@Nullable final EffectLayer layer) {
            if (null == layer) {
                return null;
            }

            layer.centered = true;
            return layer;
        }

        /**
         * Builds an empty 4-channel buffer sized from the view engine's pelta rel frame and points
         * it at the latest thumbnail file as its cache path.
         */
        public final void loadPeltaRelMask() {
            String latestPath = PeltaRelCache.getLatestThumb();

            // With no latest thumbnail, any mask loaded before is kept as is.
            if (TextUtils.isEmpty(latestPath)) {
                return;
            }

            if (peltaRelMask != null) {
                peltaRelMask.release();
                peltaRelMask = null;
            }

            final long imageId = StatusManager.getDefault().getImageId();
            ViewEngine.Frame frame = null;
            try {
                frame = ViewEngine.getInstance().getPeltaRelMask(imageId);
            } catch (Throwable e) {
                Log.errorThrowable("SampleImageExportTask", "getPeltaRelMask", e);
            }

            // A failed or incomplete frame leaves peltaRelMask null.
            if (frame == null || frame.info == null || frame.data == null) {
                return;
            }

            peltaRelMask = new ImageBufferWrapper();
            peltaRelMask.initialize(frame.info.width, frame.info.height, 4);
            peltaRelMask.getImageBuffer().setCacheFilePath(latestPath);
        }
    }

    /**
     * Effect drawn directly onto a mutable bitmap.
     */
    public interface BitmapEffect {
        void draw(Bitmap bitmap);
    }

    /**
     * Stores the new image id and resets Venus when that id is a special or session image id.
     */
    public final class SettingUpdateTask extends AsyncTask<Long, Void, Void> {
        @Override
        public Void doInBackground(Long ... imageID) {
            BeautifierManager.this.imageId = imageID[0];
            if (ViewEngine.ImageIds.isSpecialId(BeautifierManager.this.imageId)
                    || ViewEngine.SessionPolicy.isSessionImageId(BeautifierManager.this.imageId)) {
                VenusHelper.resetVenus();
            }
            return null;
        }
    }

    /**
     * Compares the previous id as a special id and the new one as a session id. If either holds,
     * Venus is reset and its makeup buffer freed. The cached buffers are released in every case,
     * so the next job reloads for the new image.
     */
    public final class SettingChangeTask extends AsyncTask<Long, Void, Void> {
        @Override
        public Void doInBackground(Long ... imageID) {
            long oldImageId = BeautifierManager.this.imageId;
            BeautifierManager.this.imageId = imageID[0];
            if (ViewEngine.ImageIds.isSpecialId(oldImageId)
                    || ViewEngine.SessionPolicy.isSessionImageId(BeautifierManager.this.imageId)) {
                VenusHelper.resetVenus();
                BeautifierManager.venusCore.releaseMakeupBuffer();
            }

            BeautifierManager.this.releaseBuffers();
            return null;
        }
    }

    /**
     * Only releases the cached buffers, forcing the next job to reload its source.
     */
    public final class VenusRefreshTask extends AsyncTask<Long, Void, Void> {

        @Override
        public Void doInBackground(Long ... imageID) {
            BeautifierManager.this.releaseBuffers();
            return null;
        }
    }

    /**
     * Supplies the two result stages of a job: native makeup output and the image after
     * accessories and effects.
     */
    public interface ResultBufferProvider {
        ImageBufferWrapper getVenusResult();

        ImageBufferWrapper getAccessoryResult();
    }

    /**
     * Told once per finished job with the job's task info; registered listeners hear every job.
     */
    public interface BeautifierListener extends ListenerRegistry.Listener {
        void onTaskFinished(BeautifierTaskInfo info);
    }

    /** A listener told when a beautifier task is done (its result as onTaskFinished gives it). */
    public interface TaskListener extends BeautifierListener {
        void onBeautifierTaskDone(BeautifierTaskInfo info);

        @Override
        default void onTaskFinished(BeautifierTaskInfo info) {
            onBeautifierTaskDone(info);
        }
    }
}
