/*
 * Shows a preview of a captured photo with its effect applied, and offers save, share, retake,
 * edit, frame and sign-in actions. Pressing and holding the preview swaps in the original bitmap
 * until the finger lifts. Save, share and the register view all go through saveLook, which exports
 * the look in the background, caches the ExportResult and then shows a saved window on the main
 * thread for one second; later calls reuse that cached result. onCreate must run initViews before
 * setupListeners, setupPanelBackground and initAdsAndMonitor, because those use the views that
 * initViews looks up. The static fields hairCamMode and showCount are shared by every instance,
 * and dismiss clears the static ShareActionProvider.currentLookInfo that the constructor sets.
 */
package app.sharephoto;

import ad.dialog.BaseDialog;

import app.beauty.settings.BeautyEffectBuilder;
import app.content.CloudAlbumStorageFullNotifier;
import app.content.IbonSupport;
import app.content.ToastUtils;
import app.content.dao.ImageFile;
import app.cpu.BaseAnimatedDialog;
import app.dialogs.ShareDialogFragment;
import app.dialogs.ShareOptionsText;
import app.editflow.Session;
import app.editflow.WindowController;
import app.look.PhotoExportHelper;
import app.ids.ActivityHost;
import app.ids.BaseDialogFragment;
import app.ids.MediaStoreHelper;
import app.ui.ToastHelper;
import app.util.HangupListeners;

import analytics.RegisterEvent;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.futures.DefaultFutureCallback;
import app.futures.FutureCallbacks;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.Globals;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.Meri_AddWali_Class_Loading;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.Meri_Add_Wali_Class;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.EditViewActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.CameraCtrl;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.BeautyModeSource;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.NoFaceDetectedPanelEvent;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKHairCamEvent;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKHairCamPreviewpage;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKLiveCamEvent;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKLiveCamPreviewpage;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKResultPageEvent;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKSaveEvent;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKSavingPageEvent;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.masteraccess.Exporter;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.setting.StoreProvider;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.DeviceInfo;

import com.torletro.beautycircle.Intents;
import com.torletro.beautycircle.controller.activity.MainActivity;
import com.torletro.beautycircle.utility.AccountManager;
import com.torletro.youcammakeup.jniproxy.UIImageCodecErrorCode;
import com.torletro.youcammakeup.kernelctrl.ShareActionProvider;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupLookSettings;
import com.torletro.youcammakeup.kernelctrl.status.StatusManager;
import com.torletro.youcammakeup.kernelctrl.viewengine.ImageBufferWrapper;
import com.torletro.youcammakeup.kernelctrl.viewengine.ViewEngine;
import com.google.common.collect.ImmutableSet;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListenableFutureTask;
import com.pf.common.concurrent.CallingThread;
import com.pf.common.utility.Log;
import com.pf.makeupcam.camera.LiveMakeupCtrl;

import io.reactivex.functions.Consumer;

import makeup.state.BeautifierStateHelper;

import java.util.Set;

import w.dialogs.AlertDialog;

public final class SharePhotoDialog extends BaseDialog {
    /**
     * Values of showCount at which the register-benefits view may appear: the 1st, 5th and 10th
     * showing, and only when there is no account token and the store is not the China store.
     */
    public static final Set<Integer> registerBenefitCodes = ImmutableSet.of(1, 5, 10);
    /**
     * Shown by default in effectImageView; originalBitmap is shown only while a long press lasts.
     * Both are also handed to the exporter in saveLook.
     */
    public final Bitmap effectBitmap;
    public final Bitmap originalBitmap;
    public View previewArea;
    public ImageView originalImageView;
    public ImageView effectImageView;
    public View shareButton;
    public View retakeButton;
    public View frameButton;
    public View makeupButton;
    public View saveButton;
    public View registerBenefitsView;
    /**
     * When true, the edit path copies the flattened live-makeup image into the image cache and
     * adds IS_EFFECT_FLATTENED to the editor intent.
     */
    public final boolean effectFlattened;
    public final ResultListener resultListener;
    /**
     * Comes from the Runnable given to Builder.withFrameAction, not from withExitCallback; the
     * frame button runs it.
     */
    public final Runnable collageAction;
    public final boolean showFrame;
    public final ExitCallback exitCallback;
    /**
     * Passed to the editor as the extra "swap_settings_when_mirror_mode_disabled".
     */
    public final boolean mirrorSwap;
    /**
     * Set once a save started from the register view succeeds, so later taps on that view go
     * straight to startLogin without saving again.
     */
    public boolean saving;
    /**
     * Set by startLogin so that the next activity resume is not counted as a new showing of the
     * preview.
     */
    public boolean loginStarted;
    /**
     * The latest future returned by saveLook; dismiss cancels it if it has not already been
     * cancelled.
     */
    public ListenableFuture<Exporter.ExportResult> saveFuture;
    /**
     * Static, so the count carries over between dialogs. It goes up once in initViews and once on
     * each resume that does not follow startLogin.
     */
    public static int showCount = 0;
    /**
     * Only the edit listener sets this. Every click handler returns early while it is true, so
     * nothing else starts after the editor has been launched.
     */
    public boolean busy;
    public BaseAnimatedDialog activityMonitor;
    /**
     * Static and overwritten by each constructor from the host intent; it picks between the
     * hair-cam and live-cam analytics events, including in the static trackPreviewShown.
     */
    public static boolean hairCamMode = false;
    public Meri_AddWali_Class_Loading apnaAd;
    Meri_Add_Wali_Class meraAD;

    /**
     * Once a save succeeds, this is set and saveLook returns it at once, so a save followed by a
     * share exports only one image.
     */
    public Exporter.ExportResult exportResult = null;

    public final View.OnClickListener saveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (busy) {
                return;
            }
            if (hairCamMode) {
                YMKHairCamEvent.setSource(YMKHairCamEvent.Source.PREVIEW_PAGE);
                new YMKHairCamPreviewpage(YMKHairCamPreviewpage.Operation.SAVE).send();
            }
            else {
                YMKLiveCamEvent.setSource(YMKLiveCamEvent.Source.PREVIEW_PAGE);
                new YMKLiveCamPreviewpage(YMKLiveCamPreviewpage.Operation.SAVE).send();
            }
            saveFuture = saveLook(YMKSaveEvent.SaveButton.SAVE);
            // On success the dialog closes before onComplete runs. The future completes only after
            // the saved window has closed, because saveLook chains it through showSavedDialog.
            FutureCallbacks.addCallback(saveFuture, new DefaultFutureCallback<Exporter.ExportResult>() {
                @Override
                public void onSuccess(Exporter.ExportResult exportResult) {
                    dismiss();
                    resultListener.onComplete();
                }

                @Override
                public void onFailure(Throwable t) {
                    // The message is matched by substring against the disk-full and file-not-found
                    // codes. String.valueOf turns a null message into "null", so contains never
                    // throws. Other failures show no dialog but still report onFailure.
                    if (String.valueOf(t.getMessage()).contains(UIImageCodecErrorCode.UIIMGCODEC_DISK_FULL.toString()) ||
                            String.valueOf(t.getMessage()).contains(UIImageCodecErrorCode.UIIMGCODEC_FILE_NOT_FOUND.toString())) {
                        showErrorDialog(R.string.save_my_look_not_enough_space_warning);
                    }
                    resultListener.onFailure();
                }

                private void showErrorDialog(@StringRes int msgId) {
                    new AlertDialog.StyledBuilder(getActivity())
                            .setNoTitle()
                            .setMessageRes(msgId)
                            .setPositiveButtonRes(R.string.dialog_Ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .show();
                }
            });
        }
    };

    public final View.OnClickListener editClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (busy) {
                return;
            }
            // Set before anything else, so a second tap cannot launch the editor a second time.
            busy = true;

            exitCallback.onExit();

            if(hairCamMode){
                new YMKHairCamPreviewpage(YMKHairCamPreviewpage.Operation.MAKEUP).send();
                YMKSavingPageEvent.setSource(YMKSavingPageEvent.Source.HAIR_CAM);
                YMKResultPageEvent.setSource(YMKResultPageEvent.Source.HAIR_CAM);
            } else {
                new YMKLiveCamPreviewpage(YMKLiveCamPreviewpage.Operation.MAKEUP).send();
                YMKSavingPageEvent.setSource(YMKSavingPageEvent.Source.LIVE_CAM);
                YMKResultPageEvent.setSource(YMKResultPageEvent.Source.LIVE_CAM);
            }
            NoFaceDetectedPanelEvent.updateOption("edit");
            // Releases the beautifier session for the current image id and its local state before
            // the editor starts.
            BeautifierStateHelper.statusManager.releaseSession(BeautifierStateHelper.statusManager.getImageId());
            BeautifierStateHelper.statusManager.releaseLocal();

            if (effectFlattened) {
                // Flatten as the source for continuing edit.
                ImageBufferWrapper imageBufferWrapper = new ImageBufferWrapper();
                imageBufferWrapper.copyFrom(LiveMakeupCtrl.getFlattenedImage());

                StatusManager.getDefault().setImageId(-7L, null);
                ViewEngine.getInstance().cacheImage(-7L, imageBufferWrapper);
                BeautifierStateHelper.statusManager.releaseSession(BeautifierStateHelper.statusManager.getImageId());
                StatusManager.getDefault().setSaving(false);
                StatusManager.getDefault().setRestoring(true);

                Intent intent = createEditIntent().putExtra("IS_EFFECT_FLATTENED", true);
                getActivity().startActivity(intent);
            } else {
                getActivity().startActivity(createEditIntent());
            }
        }

        // Carries over all extras of the host activity's intent. NEW_TASK together with CLEAR_TASK
        // starts the editor in a new task that replaces the current one, and
        // EXTRA_FINISH_ALL_ACTIVITIES is also set.
        private Intent createEditIntent() {
            return new Intent(getActivity().getApplicationContext(), EditViewActivity.class)
                    .putExtras(getActivity().getIntent())
                    .putExtra("EXTRA_FINISH_ALL_ACTIVITIES", true)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK
                            | Intent.FLAG_ACTIVITY_NO_ANIMATION)
                    .putExtra(Globals.getInstance().getString(R.string.BACK_TARGET_FINISH), false)
                    .putExtra("swap_settings_when_mirror_mode_disabled", mirrorSwap);
        }
    };

    public final View.OnClickListener shareClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (busy) {
                return;
            }
            if (hairCamMode) {
                new YMKHairCamPreviewpage(YMKHairCamPreviewpage.Operation.SHARE).send();
            }
            else {
                new YMKLiveCamPreviewpage(YMKLiveCamPreviewpage.Operation.SHARE).send();
            }
            // Saves first, or reuses the cached export, so the share has a file in the media store
            // to point at.
            saveFuture = saveLook(YMKSaveEvent.SaveButton.SHARE);
            // After save finished, use ShareDialog to share
            FutureCallbacks.addCallback(saveFuture, new DefaultFutureCallback<Exporter.ExportResult>() {

                @Override
                public void onSuccess(Exporter.ExportResult result) {
                    Parcelable shareUri = buildShareUri();
                    // buildShareUri has already shown a "file not found" toast when it returns
                    // null, so only the failure is reported here.
                    if (shareUri == null) {
                        resultListener.onFailure();
                        return;
                    }
                    Bundle extras = new Bundle();
                    extras.putString("BUNDLE_KEY_TITLE", ShareOptionsText.shareOptionsText);
                    extras.putString("BUNDLE_KEY_MESSAGE", null);
                    extras.putParcelable("BUNDLE_KEY_URI", shareUri);
                    ShareDialogFragment shareDialogFragment = new ShareDialogFragment();
                    shareDialogFragment.setArguments(extras);
                    showFragmentDialog(getActivity(), shareDialogFragment, "ShareDialog");
                    // Reports completion as soon as the share dialog is asked to show. The setting
                    // check that follows only switches the fragment into ibon mode when the result
                    // is true; errors are just logged.
                    resultListener.onComplete();
                    IbonSupport.requestIbonSetting().subscribe(new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean ibonEnabled) throws Exception {
                            if (ibonEnabled) {
                                shareDialogFragment.onIbonEnabled();
                            }
                        }
                    }, error -> Log.errorThrowable("SharePhotoDialog", "saveImageFuture error", error));
                }

                @Override
                public void onFailure(Throwable t) {
                    resultListener.onFailure();
                }

                // This returns without showing anything if the activity is not alive, is not a
                // FragmentActivity, or its manager is null or isDestroyed() is true.
                void showFragmentDialog(Activity electricActivity, BaseDialogFragment dialog, String tag) {
                    if (!HangupListeners.activityAlive(electricActivity).isAlive() || !(electricActivity instanceof FragmentActivity)) {
                        return;
                    }
                    FragmentManager fm = ((FragmentActivity) electricActivity).getSupportFragmentManager();
                    if (fm == null || fm.isDestroyed()) {
                        return;
                    }
                    // Any earlier fragment with the same tag is removed, so only one share dialog
                    // exists at a time. When the manager's state is already saved, neither the
                    // removal nor the show is committed.
                    FragmentTransaction tx = fm.beginTransaction();
                    Fragment prev = fm.findFragmentByTag(tag);
                    if (prev != null) {
                        tx.remove(prev);
                    }
                    if (!fm.isStateSaved()) {
                        tx.addToBackStack(null);
                        dialog.show(tx, tag);
                    }
                }
            });
        }
    };

    public final Parcelable buildShareUri() {
        final long mediaId = MediaStoreHelper.getImageDao().getFileId(Globals.getInstance().getLastImageId());
        ImageFile file = MediaStoreHelper.getFileDao().getFile(mediaId);
        if (file == null) {
            ToastUtils.show(getActivity().getResources().getString(R.string.Message_Dialog_File_Not_Found));
            return null;
        }
        String uriString = "file://" + file.getPath();
        return Uri.parse(uriString);
    }

    public final View.OnClickListener registerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (busy) {
                return;
            }
            // When true, a save from this view has already succeeded, so only the login step is
            // repeated.
            if (saving) {
                startLogin();
            } else {
                if (hairCamMode) {
                    YMKHairCamEvent.setSource(YMKHairCamEvent.Source.PREVIEW_PAGE);
                } else {
                    YMKLiveCamEvent.setSource(YMKLiveCamEvent.Source.PREVIEW_PAGE);
                }
                new YMKLiveCamPreviewpage(YMKLiveCamPreviewpage.Operation.SAVE).send();
                saveFuture = saveLook(YMKSaveEvent.SaveButton.SAVE);
                FutureCallbacks.addCallback(saveFuture, new DefaultFutureCallback<Exporter.ExportResult>() {
                    @Override
                    public void onSuccess(Exporter.ExportResult exportResult) {
                        // Recorded before login starts, so a return to the dialog and another tap
                        // skips the save.
                        saving = true;
                        startLogin();
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        if (String.valueOf(t.getMessage()).contains(UIImageCodecErrorCode.UIIMGCODEC_DISK_FULL.toString()) ||
                                String.valueOf(t.getMessage()).contains(UIImageCodecErrorCode.UIIMGCODEC_FILE_NOT_FOUND.toString())) {
                            showErrorDialog(R.string.save_my_look_not_enough_space_warning);
                        }
                        resultListener.onFailure();
                    }

                    private void showErrorDialog(@StringRes int msgId) {
                        new AlertDialog.StyledBuilder(getActivity())
                                .setNoTitle()
                                .setMessageRes(msgId)
                                .setPositiveButtonRes(R.string.dialog_Ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .show();
                    }
                });
            }
        }
    };

    /**
     * Copies the Builder values and publishes a new LookInfoHolder for the share source;
     * saveLook's success fills it with the look. hairCamMode is taken from the host activity's
     * intent.
     */
    public SharePhotoDialog(Builder builder) {
        super(Builder.getActivity(builder), R.layout.dialog_share_photo);
        this.effectBitmap = Builder.getEffectBitmap(builder);
        this.originalBitmap = Builder.getOriginalBitmap(builder);
        this.effectFlattened = Builder.isFlattened(builder);
        this.resultListener = Builder.getResultListenerOf(builder);
        this.collageAction = Builder.getCollageAction(builder);
        this.showFrame = Builder.isFrameShown(builder);
        this.exitCallback = Builder.getExitCallbackOf(builder);
        this.mirrorSwap = Builder.isMirrorEnabled(builder);

        ShareActionProvider.currentLookInfo = new ShareActionProvider.ShareLookInfo.LookInfoHolder(Builder.getShareSource(builder));

        hairCamMode = CameraCtrl.isHairCamIntent(Builder.getActivity(builder).getIntent());
    }

    /**
     * Sends the collage event and runs the Runnable given to withFrameAction; it is ignored while
     * busy.
     */
    private void onCollageClicked(View view) {
        if (busy) {
            return;
        }
        new YMKLiveCamPreviewpage(YMKLiveCamPreviewpage.Operation.COLLAGE).send();
        collageAction.run();
    }

    /**
     * Returns the cached result when there is one. Otherwise it builds the default effect
     * settings, wraps the look-changed check in a task that has not started yet, chains the
     * logging and export onto it, and only then submits the task to the thread pool. A null check
     * result is logged as false.
     */
    public final ListenableFuture<Exporter.ExportResult> saveLook(final YMKSaveEvent.SaveButton saveButton) {
        if (exportResult != null) {
            return Futures.immediateFuture(exportResult);
        }

        final Session session = getActivityHost().acquireSession();
        final MakeupLookSettings lookSettings = BeautyEffectBuilder.buildDefaultEffectSettings();

        final ListenableFutureTask<Boolean> lookChangedFuture = ListenableFutureTask.create(() -> BeautyModeSource.hasChangedFromLook(lookSettings, false));

        ListenableFuture<Exporter.ExportResult> saveEffectFuture = Futures.transformAsync(
                lookChangedFuture, aBoolean -> {
                    lookSettings.logSave(new YMKSaveEvent(YMKSaveEvent.Page.LIVE_CAM_PREVIEW, saveButton, null != aBoolean ? aBoolean : false));
                    return PhotoExportHelper.exportLookWithAlbum(lookSettings, originalBitmap, effectBitmap);
                }, CallingThread.ANY);

        AsyncTask.THREAD_POOL_EXECUTOR.execute(lookChangedFuture);

        // The callback on the export future caches the result and the last image id, and applies
        // the look to the current share info. Its cleanup closes the session acquired above. The
        // outer transform then shows the saved window on the main thread, and an export failure
        // passes through to the returned future.
        ListenableFuture<Exporter.ExportResult> savePreviewFuture = Futures.transformAsync(
                FutureCallbacks.addCallback(
                        saveEffectFuture,
                        new DefaultFutureCallback<Exporter.ExportResult>() {
                            @Override
                            public void onSuccess(Exporter.ExportResult result) {
                                // The notifier is constructed and not kept.
                                new CloudAlbumStorageFullNotifier();
                                Globals.getInstance().setLastImageId(result.getImageId());
                                exportResult = result;

                                ShareActionProvider.ShareLookInfo.LookInfoHolder currentLookInfo = ShareActionProvider.currentLookInfo;
                                if (currentLookInfo != null) {
                                    currentLookInfo.applyLook(lookSettings);
                                }
                            }

                            @Override
                            public void cleanup() {
                                session.close();
                            }

                            @Override
                            public void onFailure(Throwable t) {
                                Log.errorThrowable("SharePhotoDialog", "saveImage", t);
                            }
                        }
                ), result -> showSavedDialog(result), CallingThread.MAIN);

        return savePreviewFuture;
    }

    /**
     * Inflates the saved layout into a progress window from the host and schedules the window to
     * close after 1000 ms. The returned task yields the same ExportResult when it runs, so callers
     * continue only after the window has closed. apnaAd is created in initAdsAndMonitor, which
     * onCreate runs.
     */
    public final ListenableFuture<Exporter.ExportResult> showSavedDialog(Exporter.ExportResult result) {
        View view = View.inflate(getActivity(), R.layout.image_share_photo_saved_dialog, null);
        WindowController windowController = (WindowController) getActivityHost().showProgressWindow(0L, 0);
        windowController.setView(view);
        ListenableFutureTask<Exporter.ExportResult> closeWindowTask = ListenableFutureTask.create(new Runnable() {
            @Override
            public void run() {
                windowController.close();
            }
        }, result);
        Globals.postDelayed(closeWindowTask, 1000L);
        android.util.Log.d("I am here.. m6.e", "I am here.. m6.e");
        apnaAd.clickDelayInterstitial();
        return closeWindowTask;
    }

    /**
     * Static because it reads only the static hairCamMode; it sends the SHOW event for the current
     * camera mode.
     */
    public static void trackPreviewShown() {
        if (hairCamMode) {
            new YMKHairCamPreviewpage(YMKHairCamPreviewpage.Operation.SHOW).send();
        } else {
            new YMKLiveCamPreviewpage(YMKLiveCamPreviewpage.Operation.SHOW).send();
        }
    }

    /**
     * Sends the first SHOW event and builds a monitor whose resume hook handles returns to the
     * host activity. A resume that follows startLogin only clears loginStarted. Any other resume
     * counts as another showing: for example, showCount 4 becomes 5 and the register view
     * reappears, while 5 becoming 6 hides it.
     */
    public final void initAdsAndMonitor() {
        trackPreviewShown();
        Activity activity = getActivity();
        activityMonitor = new BaseAnimatedDialog(activity) {
            @Override
            public void onActivityResume() {
                if (loginStarted) {
                    loginStarted = false;
                } else {

                    trackPreviewShown();
                    showCount++;
                    updateRegisterBenefits();
                }
            }
        };
        apnaAd = new Meri_AddWali_Class_Loading(activity, false);
    }

    public final void setupPanelBackground() {
        // Uses exact float equality of height divided by width against 16/9. For a 1080x1920
        // bitmap, 1920f/1080 equals 16f/9f, so the panel gets a half-transparent background;
        // 1080x1440 gives 1.333 and leaves the panel unchanged.
        boolean isWideRatio = 0 == Float.compare((float) effectBitmap.getHeight() / effectBitmap.getWidth(), 16.0f / 9f);
        if (isWideRatio) {
            findViewById(R.id.shareBottomPanel).setBackgroundColor(getActivity().getResources().getColor(R.color.camera_panel_background_half_transparent));
        }
    }

    /**
     * Swaps the dimensions so that width is never greater than height; a 1920x1080 bitmap is
     * treated as 1080x1920. The view size is read from originalImageView, so this must run after
     * layout.
     */
    public final void applyPreviewPadding(int w, int h) {
        int viewWidth = originalImageView.getWidth();
        int viewHeight = originalImageView.getHeight();

        int widthForRatio = w;
        int heightForRatio = h;

        if (w > h) {
            widthForRatio = h;
            heightForRatio = w;
        }

        Rect padding = computePreviewPadding(widthForRatio, heightForRatio, viewWidth, viewHeight);
        previewArea.setPadding(padding.left, padding.top, padding.right, padding.bottom);
    }

    /**
     * Both photo dimensions are divisors, so they must be nonzero, and all the arithmetic is
     * integer with truncation. For a 1080x1440 photo in a 1080x1800 preview, photoViewHeight is
     * 1440; since 1800 is at least 1440, the bottom padding is 360 and the other sides are 0.
     */
    public final Rect computePreviewPadding(int photoWidth, int photoHeight,
                                       int previewWidth, int previewHeight) {
        // Height the photo would take when fitted to the preview's full width.
        int photoViewHeight = previewWidth * photoHeight / photoWidth;
        int sharePanelTop = findViewById(R.id.shareBottomPanel).getTop();

        int paddingLeft;
        int paddingRight;
        int paddingTop;
        int paddingBottom;

        if (sharePanelTop >= photoViewHeight || previewHeight >= photoViewHeight) {
            paddingLeft = 0;
            paddingRight = 0;
            paddingBottom = previewHeight - photoViewHeight;
            paddingTop = 0;
        } else {
            // Photo is limited by the height, so center it horizontally.
            int photoViewWidth = previewWidth - previewHeight * photoWidth / photoHeight;
            paddingTop = 0;
            paddingLeft = photoViewWidth / 2;
            paddingRight = photoViewWidth - paddingLeft;
            paddingBottom = 0;
        }

        float photoSizeRatio = (float) photoHeight / photoWidth;
        float panelPreviewRatio = 16f / 9f;
        // Applies only to photos within 0.1 of 16:9 that got side padding. Continuing the example
        // above: 1700 - 1836000/956 = 1700 - 1920 = -220, so the sides become 0 and the top and
        // bottom become -110 each.
        if (Math.abs(photoSizeRatio - panelPreviewRatio) <= 0.1 && paddingLeft > 0) {
            photoViewHeight = previewHeight - previewHeight * previewWidth / (previewWidth - 2 * paddingLeft);
            paddingLeft = paddingRight = 0;
            paddingTop = paddingBottom = photoViewHeight / 2;
        }

        return new Rect(
                paddingLeft,
                paddingTop,
                paddingRight,
                paddingBottom
        );
    }

    /**
     * Collects the bitmaps, flags and callbacks for the dialog. The result listener and the exit
     * callback default to NO_OP, and withExitCallback also maps null to NO_OP.
     */
    public static final class Builder {
        public final Bitmap originalBitmap;
        public final Bitmap effectBitmap;
        public final Activity activity;
        public boolean flattened;
        public ResultListener resultListener = ResultListener.NO_OP;
        /**
         * Despite its name, this Runnable becomes the dialog's collageAction; exitCallbackDefault
         * is the value that becomes the dialog's exitCallback.
         */
        public Runnable exitCallback;
        public boolean showFrame;
        public ExitCallback exitCallbackDefault = ExitCallback.NO_OP;
        public boolean mirrorEnabled;
        public ShareActionProvider.ShareLookInfo.ShareSource shareSource;

        public Builder(@NonNull Activity activity, @NonNull Bitmap originalBitmap, @NonNull Bitmap effectBitmap) {
            this.activity = activity;
            this.originalBitmap = originalBitmap;
            this.effectBitmap = effectBitmap;
        }

        /**
         * The flag controls whether the frame button is visible, and the Runnable is what that
         * button runs.
         */
        public Builder withFrameAction(boolean showActionButton, Runnable exitCallback) {
            this.showFrame = showActionButton;
            this.exitCallback = exitCallback;
            return this;
        }

        public Builder withExitCallback(ExitCallback exitCallback) {
            this.exitCallbackDefault = exitCallback == null ? ExitCallback.NO_OP : exitCallback;
            return this;
        }

        public Builder withFlattened(boolean flattened) {
            this.flattened = flattened;
            return this;
        }

        public Builder withResultListener(ResultListener cb) {
            this.resultListener = cb;
            return this;
        }

        public Builder withMirror(boolean mirrorSwap) {
            this.mirrorEnabled = mirrorSwap;
            return this;
        }

        public SharePhotoDialog build() {
            return new SharePhotoDialog(this);
        }

        /**
         * Read by the dialog's constructor to create ShareActionProvider.currentLookInfo.
         */
        public Builder withShareSource(@NonNull ShareActionProvider.ShareLookInfo.ShareSource shareSource) {
            this.shareSource = shareSource;
            return this;
        }

        /**
         * These static accessors are how the dialog's constructor reads each Builder field.
         */
        private static Activity getActivity(Builder self) {
            return self.activity;
        }

        private static Bitmap getOriginalBitmap(Builder self) {
            return self.originalBitmap;
        }

        private static Bitmap getEffectBitmap(Builder self) {
            return self.effectBitmap;
        }

        private static boolean isFlattened(Builder self) {
            return self.flattened;
        }

        private static ResultListener getResultListenerOf(Builder self) {
            return self.resultListener;
        }

        /**
         * Returns the Runnable set by withFrameAction; the dialog stores it as collageAction.
         */
        private static Runnable getCollageAction(Builder self) {
            return self.exitCallback;
        }

        private static boolean isFrameShown(Builder self) {
            return self.showFrame;
        }

        private static ExitCallback getExitCallbackOf(Builder self) {
            return self.exitCallbackDefault;
        }

        private static boolean isMirrorEnabled(Builder self) {
            return self.mirrorEnabled;
        }

        private static ShareActionProvider.ShareLookInfo.ShareSource getShareSource(Builder self) {
            return self.shareSource;
        }
    }

    /**
     * onComplete runs after a save has closed the dialog, or right after the share dialog is
     * requested. onFailure runs when a save or share fails, or when no saved file is found for
     * sharing.
     */
    public interface ResultListener {
        void onComplete();

        void onFailure();

        ResultListener NO_OP = new ResultListener() {
            @Override
            public void onComplete() {
            }

            @Override
            public void onFailure() {
            }
        };
    }

    /**
     * The view is shown only when all three conditions hold and is hidden otherwise, so each call
     * fully resets its visibility.
     */
    public final void updateRegisterBenefits() {
        if (AccountManager.getAccountToken() == null &&
                registerBenefitCodes.contains(showCount) &&
                !StoreProvider.CURRENT.isChina()) {
            registerBenefitsView.setVisibility(View.VISIBLE);
        } else {
            registerBenefitsView.setVisibility(View.GONE);
        }
    }

    public final void startLogin() {
        RegisterEvent.setSourceType("livecam_preview");
        // Set before the request, so the activity resume that follows the login flow is not
        // counted as a new showing.
        loginStarted = true;
        AccountManager.requestAccountToken(getActivity(), "", new AccountManager.LoginCallback() {
            @Override
            public void onFail() {
                ToastHelper.show("Get AccountToken Fail");
            }

            @Override
            public void onCancel() {
                ToastHelper.show("Get AccountToken Cancel");
            }

            @Override
            public void onSuccess(String accountToken) {
                // On success the user is sent to the main activity's ME tab; failure and cancel
                // only show a toast.
                Intents.startMainActivity(getActivity(), MainActivity.TabPage.ME);
            }
        });
    }

    /**
     * onDown returns true so the detector keeps receiving the rest of the gesture and can report a
     * long press. A long press shows the original bitmap in place of the effect.
     */
    public final class PreviewGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            originalImageView.setVisibility(View.VISIBLE);
            effectImageView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Called by the edit action before the editor activity is started.
     */
    public interface ExitCallback {
        void onExit();

        ExitCallback NO_OP = () -> {
        };
    }

    public final void setupListeners() {
        final GestureDetector gestureDetector = new GestureDetector(getContext(), new PreviewGestureListener());
        previewArea.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getActionMasked();
                // UP and CANCEL restore the effect view whether or not a long press fired, and
                // this happens before the event reaches the detector.
                if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    originalImageView.setVisibility(View.INVISIBLE);
                    effectImageView.setVisibility(View.VISIBLE);
                }
                return gestureDetector.onTouchEvent(event);
            }
        });

        // Each button's listener is wrapped by the host's click guard.
        retakeButton.setOnClickListener(getActivityHost().getClickGuard().wrap(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (busy) {
                    return;
                }
                if (hairCamMode) {
                    YMKHairCamEvent.setSource(YMKHairCamEvent.Source.PREVIEW_PAGE);
                    new YMKHairCamPreviewpage(YMKHairCamPreviewpage.Operation.RETAKE).send();
                }
                else {
                    YMKLiveCamEvent.setSource(YMKLiveCamEvent.Source.PREVIEW_PAGE);
                    new YMKLiveCamPreviewpage(YMKLiveCamPreviewpage.Operation.RETAKE).send();
                }
                // Retake only sends analytics and closes the dialog; the caller's ResultListener
                // is not notified.
                dismiss();
            }
        }));
        saveButton.setOnClickListener(getActivityHost().getClickGuard().wrap(saveClickListener));
        makeupButton.setOnClickListener(getActivityHost().getClickGuard().wrap(editClickListener));
        shareButton.setOnClickListener(getActivityHost().getClickGuard().wrap(shareClickListener));
        registerBenefitsView.setOnClickListener(getActivityHost().getClickGuard().wrap(registerClickListener));
    }

    public final void initViews() {
        previewArea = findViewById(R.id.previewArea);

        originalImageView = (ImageView) findViewById(R.id.previewOriginal);
        Log.debug("FABRIC_CANT_DRAW_TAG", "[SharePhotoDialog initView] - previewOriginal.setImageBitmap originalImage is recycled: " + originalBitmap.isRecycled());
        originalImageView.setImageBitmap(originalBitmap);
        // Starts hidden; it becomes visible only during a long press on the preview.
        originalImageView.setVisibility(View.INVISIBLE);

        effectImageView = (ImageView) findViewById(R.id.previewEffect);
        effectImageView.setImageBitmap(effectBitmap);
        effectImageView.setVisibility(View.VISIBLE);

        shareButton = findViewById(R.id.shareButton);
        retakeButton = findViewById(R.id.videoRetakeButton);
        frameButton = findViewById(R.id.frameButton);
        makeupButton = findViewById(R.id.makeupButton);
        saveButton = findViewById(R.id.saveButton);

        // The frame button is shown only when withFrameAction was given true.
        frameButton.setVisibility(showFrame ? View.VISIBLE : View.GONE);
        frameButton.setOnClickListener(getActivityHost().getClickGuard().wrap(this::onCollageClicked));
        // Counts this showing before updateRegisterBenefits reads the count.
        showCount++;

        registerBenefitsView = findViewById(R.id.registerBenefits);
        updateRegisterBenefits();

        // Widths are zero until layout, so the padding waits for the first layout pass. The
        // listener removes itself first, so the padding is applied only once.
        originalImageView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                originalImageView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                applyPreviewPadding(effectBitmap.getWidth(), effectBitmap.getHeight());
            }
        });
    }

    @Override
    public void dismiss() {
        super.dismiss();

        // When dismiss runs from the save success callback, the future is already done and
        // cancelling it has no effect. Otherwise cancel(true) may interrupt an export that is
        // still running.
        if (saveFuture != null && !saveFuture.isCancelled()) {
            saveFuture.cancel(true);
        }

        // activityMonitor is created in initAdsAndMonitor, so dismiss relies on onCreate having
        // run.
        activityMonitor.release();

        // Clears the static look info that the constructor set, so a later share does not reuse
        // this dialog's look.
        if (ShareActionProvider.currentLookInfo != null) {
            ShareActionProvider.currentLookInfo = null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Views must be looked up before listeners, background or the monitor use them.
        initViews();
        setupListeners();
        setupPanelBackground();
        initAdsAndMonitor();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Requests a second layout on devices that DeviceInfo reports as needing one.
        if (DeviceInfo.needsLayoutRefresh()) {
            Log.verbose("SharePhotoDialog", "requestLayout again");
            getContentView().requestLayout();
        }
    }

    /**
     * The host activity as ActivityHost (BaseDialog.getHostActivity gives it as an Activity); it must implement it, or this cast throws.
     */
    public final ActivityHost getActivityHost() {
        return (ActivityHost) getActivity();
    }

    /**
     * Adds nothing to ExitCallback; a subclass must still implement onExit.
     */
    public abstract static class DefaultExitCallback implements ExitCallback {

    }
}
