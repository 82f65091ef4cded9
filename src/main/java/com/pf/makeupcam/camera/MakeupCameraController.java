/*
 * Ties a camera view to a live makeup controller and gives callers ways to run work around it. The
 * constructor builds a LiveMakeupCtrl, takes its ApplyEffectCtrl, and creates a one-thread
 * executor with an Rx scheduler on top. Applying an effect wraps feature.apply2() in a
 * ListenableFutureTask and queues it on the camera view's event queue, so it runs there and the
 * future completes afterward. Most remaining methods are other names for the same controllers,
 * view or executor.
 */
package com.pf.makeupcam.camera;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.torletro.clgpuimage.CLMakeupLiveFilter;
import com.torletro.clgpuimage.GPUImage;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListenableFutureTask;
import com.pf.pfcamera.PfCameraFactory;

import app.threading.PfThreadPoolExecutor;
import app.threading.ThreadFactories;

import io.reactivex.schedulers.Schedulers;
import io.reactivex.Scheduler;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class MakeupCameraController implements CameraHost {

    /**
     * Runs commands one at a time, in the order posted, on one background thread started when the
     * class is initialized.
     */
    public static final Executor CAMERA_EXECUTOR = new Executor() {

        // The instance initializer calls start() at construction, so getLooper() has a looper to
        // return in execute.
        public final android.os.HandlerThread thread = new android.os.HandlerThread("CameraOperationExecutor") {{ start(); }};

        @Override
        public void execute(@NonNull Runnable command) {
            // A new Handler is made per call, but every one posts to the same looper, so posting
            // order is kept.
            new android.os.Handler(thread.getLooper()).post(command);
        }
    };

    public final ApplyEffectCtrl filterCtrl;
    public final LiveMakeupCtrl makeupCtrl;
    public final GPUImageCameraView cameraView;
    public final ExecutorService executor;
    public final Scheduler scheduler;

    /**
     * makeupCtrl must be built first, because filterCtrl is taken from it.
     */
    public MakeupCameraController(final GPUImageCameraView cameraView,
                                  final CLMakeupLiveFilter filter, GPUImage.ScaleType scaleType, @Nullable FragmentManager fm) {
        this.cameraView = cameraView;
        makeupCtrl = new LiveMakeupCtrl(this, filter, scaleType, true, fm);
        filterCtrl = makeupCtrl.getEffectCtrl();
        // The arguments ask for one thread and an unbounded queue, so work submitted here runs one
        // task at a time.
        executor = new PfThreadPoolExecutor(1, 1, 0, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), ThreadFactories.named("MakeupCam"), new ThreadPoolExecutor.DiscardPolicy(), fm);
        scheduler = Schedulers.from(executor);
    }

    /**
     * Same as the other constructor, but it also hands the chosen camera library to
     * LiveMakeupCtrl.
     */
    public MakeupCameraController(final GPUImageCameraView cameraView,
                                  final CLMakeupLiveFilter filter, GPUImage.ScaleType scaleType, PfCameraFactory.CameraLibrary cameraType, @Nullable FragmentManager fm) {
        this.cameraView = cameraView;
        makeupCtrl = new LiveMakeupCtrl(this, filter, scaleType, cameraType, true, fm);
        filterCtrl = makeupCtrl.getEffectCtrl();
        executor = new PfThreadPoolExecutor(1, 1, 0, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), ThreadFactories.named("MakeupCam"), new ThreadPoolExecutor.DiscardPolicy(), fm);
        scheduler = Schedulers.from(executor);
    }

    @Override
    public GPUImageCameraView getCameraView() {
        return cameraView;
    }

    /**
     * Same as applyEffectFor() with no class.
     */
    public ListenableFuture<ApplyEffectCtrl.EffectFeature> submit(@NonNull ApplyEffectCtrl.EffectFeature feature) {
        return applyEffectFor(null, feature);
    }

    /**
     * The task runs on the camera view's event queue, not on the executor. The future completes
     * with the same feature, or fails with whatever apply2() throws.
     */
    public ListenableFuture<ApplyEffectCtrl.EffectFeature> applyEffectFor(@Nullable Class<?> clz, @NonNull ApplyEffectCtrl.EffectFeature feature) {
        ListenableFutureTask task = ListenableFutureTask.create(createApplyTask(feature));
        queueOnView(task);
        return task;
    }

    public ApplyEffectCtrl getFilterCtrl() {
        return filterCtrl;
    }

    public LiveMakeupCtrl getMakeupCtrl() {
        return makeupCtrl;
    }

    public ExecutorService getExecutor() {
        return executor;
    }

    public Scheduler getScheduler() {
        return scheduler;
    }

    /**
     * Returns the feature itself so the future's value is the feature that was applied.
     */
    public Callable<ApplyEffectCtrl.EffectFeature> createApplyTask(@NonNull final ApplyEffectCtrl.EffectFeature feature) {
        return new Callable<ApplyEffectCtrl.EffectFeature>() {

            @Override
            public ApplyEffectCtrl.EffectFeature call() throws Exception {
                feature.apply2();
                return feature;
            }
        };
    }

    /**
     * Runs the runnable through the camera view's queueEvent rather than on the calling thread.
     */
    public void queueOnView(Runnable runnable) {
        this.cameraView.queueEvent(runnable);
    }

    /**
     * Callers' other names for CAMERA_EXECUTOR, submit, getMakeupCtrl, getFilterCtrl, getExecutor
     * and queueOnView.
     */
    public static final Executor APPLY_EXECUTOR = CAMERA_EXECUTOR;
    /**
     * Both fields hold the same executor as CAMERA_EXECUTOR, so work sent through any of the three
     * shares one thread and one order.
     */
    public static final Executor EXECUTOR = CAMERA_EXECUTOR;

    public ListenableFuture<ApplyEffectCtrl.EffectFeature> applyEffect(@NonNull ApplyEffectCtrl.EffectFeature feature) {
        return submit(feature);
    }

    public LiveMakeupCtrl getLiveMakeupCtrl() {
        return makeupCtrl;
    }

    public LiveMakeupCtrl getSkinBeautifier() {
        return makeupCtrl;
    }

    public LiveMakeupCtrl getLiveCtrl() {
        return makeupCtrl;
    }

    /**
     * The live session the camera's frames are drawn in (the live controller).
     */
    public LiveMakeupCtrl getSession() {
        return makeupCtrl;
    }

    public ApplyEffectCtrl getApplyEffectCtrl() {
        return filterCtrl;
    }

    public ExecutorService getApplyExecutor() {
        return executor;
    }

    public void runOnPreview(Runnable runnable) {
        queueOnView(runnable);
    }

    // The panels' names for the renderer holding the live filter, the preview view and the
    // configuration factory (MakeupCamBaseCtrl.getEffectCtrl() hands out this controller).
    public LiveMakeupCtrl getRenderer() {
        return makeupCtrl;
    }

    public LiveMakeupCtrl getFilterProvider() {
        return makeupCtrl;
    }

    public LiveMakeupCtrl getLiveRenderer() {
        return makeupCtrl;
    }

    public LiveMakeupCtrl getEngine() {
        return makeupCtrl;
    }

    /** The live renderer holds the camera's render switches (setCameraSetting*, setHairCamMode). */
    public LiveMakeupCtrl getCameraSettings() {
        return makeupCtrl;
    }

    public ApplyEffectCtrl getEffectCtrl() {
        return filterCtrl;
    }

    public ListenableFuture<ApplyEffectCtrl.EffectFeature> applyFeature(@NonNull ApplyEffectCtrl.EffectFeature feature) {
        return applyEffect(feature);
    }

    public GPUImageCameraView getGlView() {
        return getCameraView();
    }

    public ApplyEffectCtrl getConfigurationFactory() {
        return filterCtrl;
    }

    /** One mode's effect request on the apply controller (ApplyEffectCtrl.newConfiguration). */
    public ApplyEffectCtrl.ConfigurationBuilder newConfiguration(com.pf.ymk.model.BeautyMode mode) {
        // Delegates to the apply controller, so the builder works with the same ApplyEffectCtrl
        // that getFilterCtrl() returns.
        return filterCtrl.newConfiguration(mode);
    }

    public ApplyEffectCtrl configurationFactory() {
        return filterCtrl;
    }

    public ApplyEffectCtrl getConfigBuilder() {
        return filterCtrl;
    }

    public ListenableFuture<ApplyEffectCtrl.EffectFeature> apply(@NonNull ApplyEffectCtrl.EffectFeature feature) {
        return applyEffect(feature);
    }
}
