/*
 * A fragment that shows a front-camera preview and, on a snap, takes one picture. It downscales
 * and rotates the picture, saves it to a file, and uploads it with the content id and revisions
 * read from the hosting activity's intent. The ProductLook reply either opens the camera activity
 * with a look guid or SKU ids, or shows an error dialog whose dismissal restarts the preview. The
 * upload subscription in disposable is the shared state: it decides whether back cancels the scan
 * or leaves the screen, and whether onResume restarts the camera. Camera start failures go through
 * reopenCamera, which retries after one second while retryCount lasts.
 */
package app.share;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.annotation.MainThread;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;

import ad.dialog.BackPressListener;

import app.appinfo.PfCommons;
import app.lantetor.LookCategoryCache;
import app.editflow.WindowController;
import app.ids.ActivityHost;
import intents.ActivityLauncher;
import app.ids.SenderIntentHelper;
import app.response.ProductLook;
import app.util.HangupListeners;
import app.util.ViewSet;

import schedulers.IoScheduler;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.Globals;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.ExceptionHandlerActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.LauncherActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKAiCamEvent;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKLiveCamEvent;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.masteraccess.Exporter;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuUnit2;

import camera.preview.CameraFinder;
import camera.preview.FrameListener;

import com.torletro.beautycircle.model.network.NetworkFile;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.requests.RequestBuilderHelper;
import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper;
import com.pf.cameraview.BaseCamera;
import com.pf.cameraview.TextureViewCamera;
import com.pf.common.utility.Log;

import consent.BipaConsentManager;

import io.reactivex.disposables.Disposable;

import java.io.File;
import java.io.IOException;

import schedulers.SchedulerProvider;

import network.NetworkTaskProvider;

import io.reactivex.Single;
import io.reactivex.SingleSource;

import w.dialogs.AlertDialog;

public class AiCamFragment extends Fragment {
    public View backButton;
    public View shadowView;
    public View snapHintText;
    public View transferringText;
    public View shotButton;
    public View rootView;
    public BaseCamera camera;
    /**
     * Consent gate: openCamera returns without starting the camera or showing the ready UI while
     * its shouldShow() is true.
     */
    public BipaConsentManager disposables;
    public BaseCamera.CameraLiveViewListener cameraListener;
    public ExceptionHandlerActivity.TerminationHelper cleanupTask;
    public TextView titleText;
    /**
     * The hosting activity when it implements ActivityHost, otherwise null; it creates the loading
     * session and keeps the upload disposable.
     */
    public ActivityHost listener;

    /**
     * Subscription of the latest snap-and-upload chain; isRunning, goBack and onResume read it to
     * tell whether a scan is in flight.
     */
    public Disposable disposable;
    /**
     * Loading overlay opened by beginCapture; it is closed when the chain ends, on back during a
     * scan, on resume, or when takePicture throws.
     */
    public WindowController loadingSession;
    /**
     * contentId, revision and classRevision come from the intent extras c_id, rev and classRev.
     * They are sent with the upload and written back into the intent that returns to this screen.
     */
    public String contentId;
    public String revision;
    public String classRevision;
    /**
     * Read from the preview extra; it toggles the preview label in initViews and is passed on in
     * the return intent.
     */
    public boolean isPreview;
    /**
     * Start attempts left in reopenCamera; each of its errors takes one, and a successful start or
     * onResume sets it back to 3.
     */
    public int retryCount = 3;
    public FrameListener uploadCallback;

    public AiCamFragment() {
        disposables = new BipaConsentManager();
        // takePicture hands the captured image bytes to this listener, and only onFrameDropped
        // acts on them; the other two callbacks are empty.
        uploadCallback = new FrameListener() {

            @Override
            public void onFrameReceived(byte[] frame) {

            }

            @Override
            public void onFrameDropped(byte[] frame) {
                // If the activity is gone, no work starts, so no dialog or navigation can target a
                // dead activity.
                if (!HangupListeners.isActivityAlive(getActivity())) {
                    return;
                }

                // Chain: decode and rotate, save with SaveMode.DEFAULT through the exporter,
                // upload, then switch to the main thread for the UI. No subscribeOn is applied, so
                // decoding and saving run on the thread that delivers the frame. doFinally closes
                // the loading overlay on success, error or dispose.
                disposable = Single.fromCallable(() -> decodeRotatedBitmap(frame))
                        .map(bitmap -> Pair.create(bitmap, Exporter.SaveMode.DEFAULT))
                        .map(Globals.getInstance().getExporter().toFile)
                        .flatMap(file -> uploadFile(file))
                        .observeOn(SchedulerProvider.mainThread())
                        .doFinally(() -> closeLoadingSession())
                        .subscribe(data -> handleScanResult(data), th -> onScanError(th));
                // The host keeps the subscription as well, so it can dispose it; this line assumes
                // listener was set in onActivityCreated.
                listener.addDisposable(disposable);
            }

            // Rotates the downscaled bitmap by 90 degrees, so a 341x256 landscape result becomes
            // 256x341 before it is saved.
            private Bitmap decodeRotatedBitmap(byte[] frame) throws Exception {
                Bitmap bm = decodeScaledBitmap(frame);
                Matrix m = new Matrix();
                m.postRotate(90.0f);
                return Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), m, true);
            }

            @Override
            public void onStreamClosed() {


            }

            private SingleSource<ProductLook> uploadFile(File f) throws Exception {
                // Stopping the camera here freezes the preview during the upload;
                // showErrorMessage's dismiss handler or goBack restarts it.
                camera.stopCamera();
                final NetworkFile.AttachmentFile file = NetworkFile.createAttachment(f.getAbsolutePath());
                // If no attachment can be made, the saved file is removed and the chain fails with
                // an IOException, which onScanError reports.
                if (file == null) {
                    deleteFile(f);
                    return Single.error(new IOException("Prepare file for uploading failed!"));
                }
                // doFinally removes the temporary file once the upload request ends, whether it
                // succeeded, failed or was disposed.
                return RequestBuilderHelper.uploadAiTransferFile(contentId, revision, classRevision, file)
                        .submit(NetworkTaskProvider.getTaskManager(), IoScheduler.io())
                        .doFinally(() -> deleteFile(f));
            }

            private void deleteFile(final File f) throws Exception {
                // try best to delete file
                try {
                    String path = f.getAbsolutePath();
                    // The exporter is told only about a file that was actually removed; any
                    // throwable is swallowed so cleanup never fails the chain.
                    if (f.delete()) {
                        Exporter.notifyFileDeleted(path);
                    }
                } catch (Throwable ignored) {
                }
            }


            private void closeLoadingSession() throws Exception {
                if (loadingSession != null) {
                    loadingSession.close();
                }
            }

            private void handleScanResult(ProductLook data) throws Exception {
                // The activity can die during the upload, so liveness is checked again before
                // navigating.
                if (!HangupListeners.activityAlive(getActivity()).get()) {
                    return;
                }
                // Resets the stored facing to front before handing off to the camera activity.
                PreferenceHelper.setCameraFacingBack(false);
                // Rebuilds an intent for this same activity class, with the extras
                // readIntentExtras expects, so the camera activity can return here.
                Intent destination = new Intent(PfCommons.getAppContext(), getActivity().getClass());

                destination.putExtra("preview", isPreview);
                ActivityLauncher.putStringIfNotEmpty(destination, "c_id", contentId);
                ActivityLauncher.putStringIfNotEmpty(destination, "rev", revision);
                ActivityLauncher.putStringIfNotEmpty(destination, "classRev", classRevision);

                // The return intent travels inside backTarget under the BACK_TARGET_INTENT key.
                Intent backTarget = new Intent();
                backTarget.putExtra(AiCamFragment.this.getString(R.string.BACK_TARGET_INTENT), destination);

                // A look guid takes priority. The SKU branch needs both skuType and skuGuid;
                // skuItemGuid and patternId are added only when non-empty. A reply with neither
                // leads to the retry error.
                if (!TextUtils.isEmpty(data.lookGuid)) {
                    YMKLiveCamEvent.setSource(YMKLiveCamEvent.Source.AI_CAM);
                    new YMKAiCamEvent(YMKAiCamEvent.Operation.SCAN_SUCCESS).send();
                    ActivityLauncher.putStringIfNotEmpty(backTarget, "Guid", data.lookGuid);
                    LookCategoryCache.addPendingLookGuid(data.lookGuid);
                    // The pending look guid is registered first, so it is cached before the camera
                    // activity starts; the transition animation is turned off.
                    ActivityLauncher.startCamera(AiCamFragment.this.getActivity(), backTarget);
                    getActivity().overridePendingTransition(0, 0);
                } else if (!TextUtils.isEmpty(data.skuType) && !TextUtils.isEmpty(data.skuGuid)) {
                    YMKLiveCamEvent.setSource(YMKLiveCamEvent.Source.AI_CAM);
                    new YMKAiCamEvent(YMKAiCamEvent.Operation.SCAN_SUCCESS).send();
                    ActivityLauncher.putStringIfNotEmpty(backTarget, "SkuType", data.skuType);
                    ActivityLauncher.putStringIfNotEmpty(backTarget, "SkuGuid", data.skuGuid);
                    ActivityLauncher.putStringIfNotEmpty(backTarget, "SkuItemGuid", data.skuItemGuid);
                    ActivityLauncher.putStringIfNotEmpty(backTarget, "PatternGuid", data.patternId);
                    // The SKU id is added to SkuUnit2's white list before the camera activity
                    // opens with those extras.
                    SkuUnit2.addSkuIdToWhiteList(data.skuGuid);
                    ActivityLauncher.startCamera(AiCamFragment.this.getActivity(), backTarget);
                    getActivity().overridePendingTransition(0, 0);
                } else {
                    showErrorMessage(R.string.please_try_again);
                }
            }

            private void onScanError(Throwable th) throws Exception {
                Log.warnThrowable("AiCamFragment", "", th);
                // The message depends on connectivity at error time: network_not_available when
                // offline, otherwise please_try_again.
                showErrorMessage(YMKNetworkAPI.isNetworkAvailable() ? R.string.please_try_again : R.string.network_not_available);
            }

        };
    }

    /**
     * A subscription from subscribe(onSuccess, onError) reports disposed once it terminates, so
     * this is true only while a scan is still in flight.
     */
    public final boolean isRunning() {
        return disposable != null && !disposable.isDisposed();
    }


    /**
     * Registered in onActivityCreated as the cleanup task of TerminationHelper.
     */
    private void stopCamera() {
        if (camera != null) {
            Log.debug("PIXEL_5_CAM_HANG_LOG_TAG", "[onActivityCreated] - inside exception handler call mCamera.stopCamera");
            camera.stopCamera();
        }
    }

    /**
     * Restores the idle state: overlay hidden, snap hint shown, and the shot button enabled at
     * full opacity.
     */
    public final void showCameraReady() {
        shadowView.setVisibility(View.GONE);
        showSnapHint();
        backButton.setVisibility(View.VISIBLE);
        shotButton.setClickable(true);
        shotButton.setAlpha(1f);
    }

    /**
     * The loading overlay is created only when the activity is alive. The shot button is dimmed to
     * half opacity and made unclickable either way, so a second tap cannot start another capture.
     */
    public final void beginCapture() {
        if (HangupListeners.activityAlive(getActivity()).get()) {
            loadingSession = (WindowController) listener.createAction(0L, 0);
            loadingSession.setEnabled(true);
            loadingSession.setViews(ViewSet.ofActivity(getActivity(), R.id.cameraBackButton));
            // Back pressed on the overlay goes through goBack, which cancels the running scan.
            loadingSession.setConfig(new BackPressListener() {
                @Override
                public boolean onBackPressed() {
                    goBack();
                    return false;
                }
            });
        }

        shadowView.setVisibility(View.VISIBLE);
        showTransferring();
        shotButton.setClickable(false);
        shotButton.setAlpha(.5f);
    }

    /**
     * showTransferring and showSnapHint each fade in one of the two texts and hide the other, so
     * only one is visible.
     */
    public final void showTransferring() {
        Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.bc_fade_in);
        transferringText.startAnimation(anim);
        transferringText.setVisibility(View.VISIBLE);
        snapHintText.setVisibility(View.GONE);
    }

    public final void showSnapHint() {
        transferringText.setVisibility(View.GONE);
        Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.bc_fade_in);
        snapHintText.startAnimation(anim);
        snapHintText.setVisibility(View.VISIBLE);
    }

    /**
     * These keys are the ones handleScanResult writes into the return intent, so a round trip
     * through the camera activity restores the same upload parameters.
     */
    public final void readIntentExtras() {
        if (!HangupListeners.isActivityAlive(getActivity())) {
            return;
        }
        Intent i = getActivity().getIntent();
        contentId = i.getStringExtra("c_id");
        revision = i.getStringExtra("rev");
        classRevision = i.getStringExtra("classRev");
        isPreview = i.getBooleanExtra("preview", false);
    }

    public final void openCamera() {
        Log.debug("PIXEL_5_CAM_HANG_LOG_TAG", "[initCamera]");
        if (!HangupListeners.activityAlive(getActivity()).get()) {
            return;
        }

        // While consent is pending, nothing is started and showCameraReady is skipped.
        if (disposables.shouldShow()) {
            return;
        }

        if (null != camera) {
            // This listener does not count retries: any start error stops the camera and hands
            // over to reopenCamera after 1000 ms.
            cameraListener = new BaseCamera.CameraLiveViewListener() {
                @Override
                public void onStarted(BaseCamera camera) {
                    // A successful start refills the retry budget for later reopenCamera errors.
                    retryCount = 3;
                }

                @Override
                public void onClosed(BaseCamera camera) {
                }

                @Override
                public void onError(Throwable th) {
                    Log.debugThrowable("AiCamFragment", "", th);
                    if (camera != null) {
                        camera.stopCamera();
                    }
                    PfCommons.postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            reopenCamera();
                        }
                    }, 1000);
                }
            };
            ((TextureViewCamera) camera).setCameraLiveViewEventsListener(cameraListener);

            try {
                // The start is skipped if the camera is already running, so repeated calls from
                // onResume or dialog dismissals do not restart it.
                if (!camera.isStarted()) {
                    camera.startCamera(CameraFinder.findFrontCamera(getActivity()));
                }
            } catch (Throwable th) {
                Log.debugThrowable("AiCamFragment", "", th);
                if (cameraListener != null)
                    cameraListener.onError(th);
            }

        }

        // Reached even when camera is null; only the early returns skip the ready UI.
        showCameraReady();
    }

    /**
     * Needs rootView from onCreateView, and isPreview already read, because the preview label's
     * visibility uses it.
     */
    public final void initViews() {
        Log.debug("PIXEL_5_CAM_HANG_LOG_TAG", "[initUI]");
        // The camera view found by id serves as the BaseCamera; openCamera and reopenCamera cast
        // it to TextureViewCamera.
        camera = rootView.findViewById(R.id.ai_cam_camera_view);
        shotButton = rootView.findViewById(R.id.ai_cam_shot_button);
        shotButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Snapping does nothing until the camera has a controller, which avoids showing
                // the overlay with nothing to capture.
                if (camera != null && camera.getController() != null) {
                    // The UI enters the capture state before takePicture, so the button is already
                    // disabled if the callback arrives quickly.
                    beginCapture();
                    new YMKAiCamEvent(YMKAiCamEvent.Operation.SNAP_POSTER).send();
                    try {
                        camera.getController().takePicture(uploadCallback);
                    } catch (Throwable th) {
                        Log.debugThrowable("AiCamFragment", "", th);
                        if (loadingSession != null) {
                            loadingSession.close();
                        }
                        showErrorMessage(R.string.please_try_again);
                    }
                }
            }
        });

        backButton = rootView.findViewById(R.id.cameraBackButton);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        shadowView = rootView.findViewById(R.id.ai_cam_shadow_view);
        transferringText = rootView.findViewById(R.id.ai_cam_transfering_text);
        snapHintText = rootView.findViewById(R.id.ai_cam_snap_hint_text);


        titleText = (TextView) rootView.findViewById(R.id.ai_cam_top_bar_title);

        // show preview label if needed
        rootView.findViewById(R.id.ai_cam_preview_text).setVisibility(isPreview ? View.VISIBLE : View.GONE);


    }

    public void goBack() {
        Log.debug("PIXEL_5_CAM_HANG_LOG_TAG", "[onBack]");
        // During a scan, back only cancels it: the upload is disposed, the preview restarts and
        // the overlay closes, and the screen stays open.
        if (isRunning()) {
            disposable.dispose();
            openCamera();
            if (loadingSession != null) {
                loadingSession.close();
            }
        } else {
            final Activity attachingActivity = getActivity();
            if (HangupListeners.isActivityAlive(attachingActivity)) {
                Intent activityIntent = attachingActivity.getIntent();
                Class target;
                if (activityIntent != null) {
                    // Precedence when leaving: a BACK_TARGET_FINISH flag just finishes; a
                    // BACK_TARGET_CLASS starts that class; then ActivityLauncher's back target;
                    // then the sender's return intent; and finally LauncherActivity.
                    boolean finish = activityIntent.getBooleanExtra(getResources().getString(R.string.BACK_TARGET_FINISH), false);
                    if (finish) {
                        attachingActivity.finish();
                        return;
                    }
                    target = (Class) activityIntent.getSerializableExtra(getResources().getString(R.string.BACK_TARGET_CLASS));
                    if (target != null) {
                        startActivity(new Intent(attachingActivity, target));
                        attachingActivity.finish();
                        return;
                    }

                    // A true result means ActivityLauncher has already navigated, so nothing else
                    // may start.
                    if (ActivityLauncher.finishAndStartBackTarget(attachingActivity)) {
                        return;
                    }
                }

                // The fallback is also used when the activity has no intent at all.
                if (SenderIntentHelper.hasSenderIntent(attachingActivity)) {
                    startActivity(SenderIntentHelper.createReturnIntent(attachingActivity));
                } else {
                    startActivity(new Intent(attachingActivity, LauncherActivity.class));
                }
                attachingActivity.finish();


            }
        }
    }

    /**
     * Unlike openCamera, this always calls startCamera, has no consent check, and ends retries
     * with a timeout dialog.
     */
    public final void reopenCamera() {
        Log.debug("PIXEL_5_CAM_HANG_LOG_TAG", "[reopenCamera]");
        if (!HangupListeners.activityAlive(getActivity()).get()) {
            return;
        }

        // Does nothing if camera is null.
        if (null != camera) {
            cameraListener = new BaseCamera.CameraLiveViewListener() {
                @Override
                public void onStarted(BaseCamera camera) {
                    retryCount = 3;
                }

                @Override
                public void onClosed(BaseCamera camera) {
                }

                @Override
                public void onError(Throwable th) {
                    Log.debugThrowable("PIXEL_5_CAM_HANG_LOG_TAG", "[reopenCamera] - onCameraError: ", th);
                    Log.debugThrowable("AiCamFragment", "", th);
                    if (camera != null) {
                        camera.stopCamera();
                    }
                    // Countdown example from 3: the first error leaves 2 and retries, the second
                    // leaves 1 and retries, and the third leaves 0 and shows the dialog. That
                    // makes three reopen attempts after openCamera's own try.
                    retryCount--;
                    // Each retry waits 1000 ms after the camera was stopped.
                    if (retryCount > 0) {
                        PfCommons.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                reopenCamera();
                            }
                        }, 1000);
                    } else if (HangupListeners.isActivityAlive(getActivity())) {
                        // After the retries are used up, the user sees the timeout message.
                        AlertDialog alertDialog = new AlertDialog.StyledBuilder(getActivity())
                                .setNoTitle()
                                .setPositiveButtonRes(R.string.dialog_Ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                })
                                .setMessageRes(R.string.camera_take_picture_time_out)
                                .create();
                        // Dismissing the dialog goes back through openCamera; retryCount is not
                        // reset here, so it stays at zero until onStarted or onResume refills it.
                        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                openCamera();
                            }
                        });
                        alertDialog.show();
                    }
                }
            };
            ((TextureViewCamera) camera).setCameraLiveViewEventsListener(cameraListener);
            try {
                // Any thrown start error is fed to onError, so it also takes one retry.
                camera.startCamera(CameraFinder.findFrontCamera(getActivity()));
            } catch (Throwable th) {
                Log.debugThrowable("PIXEL_5_CAM_HANG_LOG_TAG", "[reopenCamera] - startCamera error: ", th);
                Log.debugThrowable("AiCamFragment", "", th);
                if (cameraListener != null)
                    cameraListener.onError(th);
            }
        }

    }

    /**
     * Decodes in two passes: the first reads only the bounds, the second decodes with a
     * power-of-two sample size. The result is then scaled so its shorter edge is exactly 256.
     */
    public final Bitmap decodeScaledBitmap(byte[] data) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);

        int sampleSize = 1;
        int edgeLength = 256;
        int width = options.outWidth;
        int height = options.outHeight;

        BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
        // Both halvings must stay at or above 256 for the sample size to double. For 4000x3000 the
        // loop gives 2000x1500 (2), 1000x750 (4) and 500x375 (8), then stops at width 250. The
        // decode is therefore about 500x375.
        while ((width /= 2) >= edgeLength && (height /= 2) >= edgeLength) {
            sampleSize *= 2;
        }
        decodeOptions.inMutable = true;
        decodeOptions.inSampleSize = sampleSize;
        decodeOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
        // The bitmap is decoded mutable in ARGB_8888 at the chosen sample size.
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, decodeOptions);

        int scaledWidth;
        int scaledHeight;

        // The aspect ratio is kept from the original bounds. For 4000x3000 the height becomes 256
        // and the width 4000*256/3000 = 341 in integer division; for 3000x4000 it comes out as
        // 256x341.
        if (options.outWidth > options.outHeight) {
            scaledHeight = edgeLength;
            scaledWidth = options.outWidth * scaledHeight / options.outHeight;
        } else {
            scaledWidth = edgeLength;
            scaledHeight = options.outHeight * scaledWidth / options.outWidth;
        }

        bitmap = Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, true);

        return bitmap;
    }

    /**
     * Shows a one-button dialog with the given message; it does nothing if the activity is no
     * longer alive.
     */
    public final void showErrorMessage(@StringRes int messageId) {
        if (!HangupListeners.isActivityAlive(getActivity())) {
            return;
        }
        AlertDialog alertDialog = new AlertDialog.StyledBuilder(getActivity())
                .setNoTitle()
                .setPositiveButtonRes(R.string.dialog_Ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setMessageRes(messageId)
                .create();
        // Any dismissal, not just OK, restarts the preview, because uploadFile stopped the camera.
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                openCamera();
            }
        });
        alertDialog.show();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        Log.debug("PIXEL_5_CAM_HANG_LOG_TAG", "[onActivityCreated]");
        super.onActivityCreated(savedInstanceState);

        if (getActivity() instanceof ActivityHost) {
            listener = (ActivityHost) getActivity();
        }

        // Order matters: the extras must be read before initViews uses isPreview, and listener
        // must be set before a snap uses it.
        readIntentExtras();
        initViews();
        // Only one cleanup task is armed; stopCamera becomes the task that TerminationHelper
        // holds.
        setCleanupTask(this::stopCamera);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        Log.debug("PIXEL_5_CAM_HANG_LOG_TAG", "[onCreateView]");
        Log.debug("AiCamFragment", this.getClass().getName() + " Lifecycle: onCreateView");
        rootView = inflater.inflate(R.layout.fragment_ai_cam, container, false);
        return rootView;
    }

    @Override
    public void onDestroy() {
        Log.debug("PIXEL_5_CAM_HANG_LOG_TAG", "[onDestroy]");
        // The cleanup task is disarmed here, so it cannot act after the fragment is gone.
        releaseCleanup();
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        Log.debug("PIXEL_5_CAM_HANG_LOG_TAG", "[onDestroyView]");
        super.onDestroyView();
        // The camera is stopped on both onPause and onDestroyView; stopping twice is tolerated by
        // the calls as written.
        if (camera != null) {
            Log.debug("PIXEL_5_CAM_HANG_LOG_TAG", "[onDestroyView] - call mCamera.stopCamera");
            camera.stopCamera();
        }
    }

    @Override
    public void onPause() {
        Log.debug("PIXEL_5_CAM_HANG_LOG_TAG", "[onPause]");
        super.onPause();
        if (camera != null) {
            Log.debug("PIXEL_5_CAM_HANG_LOG_TAG", "[onPause] - call mCamera.stopCamera");
            camera.stopCamera();
        }
    }

    @Override
    public void onResume() {
        Log.debug("PIXEL_5_CAM_HANG_LOG_TAG", "[onResume]");
        super.onResume();
        // A scan in flight keeps the camera stopped and the overlay open; otherwise any leftover
        // overlay is closed, the camera restarts and a SHOW event is sent.
        if (!isRunning()) {
            if (loadingSession != null) {
                loadingSession.close();
            }
            openCamera();
            new YMKAiCamEvent(YMKAiCamEvent.Operation.SHOW).send();
        }

        // The retry budget is refilled on every resume, even when the camera was not reopened.
        retryCount = 3;
    }

    @MainThread
    public final void releaseCleanup() {
        // Disarming does nothing when no task was ever set.
        if (cleanupTask != null) {
            cleanupTask.disarm();
        }
    }

    @MainThread
    public final void setCleanupTask(Runnable cleanupTask) {
        // The previous task is disarmed before it is replaced, so an old task cannot linger.
        releaseCleanup();
        this.cleanupTask = new ExceptionHandlerActivity.TerminationHelper(cleanupTask);
    }
}
