/*
 * Routes the camera flow to its next page once makeup has been captured. Most entry points first
 * release the current image's session and apply its buffer as a fresh state, then a Page constant
 * runs its redirect. That redirect may show a collage or detail dialog, export and share the
 * photo, open a web view, or relaunch the editor through a deep link. The static dismissListener
 * is shared state: each entry point that takes a listener stores it, and dialogs and web views
 * shown later read it. Sessions from ActivityHost stay open until the asynchronous work that owns
 * them closes them. DeepLinkHandler waits for SKU or template downloads before starting
 * EditViewActivity.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.beauty.settings.BeautyEffectBuilder;
import io.reactivex.internal.functions.Functions;
import app.content.CloudAlbumStorageFullNotifier;
import app.content.DeepLinkModeParser;
import app.content.IbonSupport;
import app.content.SkuDownloader;
import app.ids.ActivityHost;
import intents.ActivityLauncher;
import app.ids.BaseDialogFragment;
import app.ids.YmkDatabase;
import io.reactivex.disposables.Disposable;
import app.editflow.Session;
import app.editflow.WindowController;
import effect.DevelopSettingCache;
import face.FaceData;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import app.futures.DefaultFutureCallback;
import app.futures.FutureCallbacks;
import app.imagecache.ImageBufferUtils;
import app.preferences.BrandCampaignPreferences;
import io.reactivex.Single;
import rx.ErrorConsumers;
import schedulers.SchedulerProvider;
import app.dialogs.ShareStrings;
import app.sku.Result2;
import makeup.state.BeautifierStateHelper;
import app.util.CollectionUtils;
import app.util.Exceptions;
import app.util.HangupListeners;
import app.util.PriceParser;
import w.dialogs.AlertDialog;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.BaseFragmentActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.Globals;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.CameraActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.EditViewActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.IbonWebViewActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.SharePageWebViewActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.CameraCtrl;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.consultation.ConsultationModeUnit;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.consultation.ConsultationWebPages;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.youcam.sku.SkuMetadata;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.masteraccess.Exporter;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.setting.PhotoQuality;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.PanelDataCenter;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.ShareLookTemplates;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.SkuTemplateUtils;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.TemplateUtils;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.event.EventUnit;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.face.FaceDataUnit;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.DownloadUseUtils;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.dialogs.DetailDialog;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.dialogs.SaveMyLookCollageShareDialog;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.dialogs.ShareDialogs;

import com.torletro.youcammakeup.jniproxy.UIImageOrientation;
import com.torletro.youcammakeup.kernelctrl.BeautifierTaskInfo;
import com.torletro.youcammakeup.kernelctrl.Stylist;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupLookSettings;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities.DownloadMakeupHelper;
import com.torletro.youcammakeup.kernelctrl.preference.QuickLaunchPreferenceHelper;
import com.torletro.youcammakeup.kernelctrl.sku.SkuManager2;
import com.torletro.youcammakeup.kernelctrl.status.ImageStateInfo;
import com.torletro.youcammakeup.kernelctrl.status.StatusManager;
import com.torletro.youcammakeup.kernelctrl.viewengine.ImageBufferWrapper;
import com.torletro.youcammakeup.kernelctrl.viewengine.ViewEngine;
import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListenableFutureTask;
import com.google.common.util.concurrent.SettableFuture;
import com.pf.common.rx.hangup.RxHangUpCompletable;
import com.pf.common.utility.Log;
import com.pf.makeupcam.camera.LiveMakeupCtrl;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.MakeupMode;

import io.reactivex.annotations.Nullable;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executor;

public class CameraRedirectPageUnit {
    /**
     * Starts as a no-op and is overwritten by every entry point that receives a listener. Dialogs
     * and web views shown later therefore dismiss with the most recent caller's listener, not the
     * one current when they were created.
     */
    public static DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener(){
        @Override
        public void onDismiss(DialogInterface dialog) {

        }
    };

    public static void redirectToPage(final Page page, final Activity activity, DialogInterface.OnDismissListener onDismiss) {
        dismissListener = onDismiss;
        // When the default effect settings apply no makeup, the captured makeup result image is
        // released here; when makeup is applied, the bitmap is kept for later steps.
        final boolean hasMakeup = EventUnit.isMakeupApplied(BeautyEffectBuilder.buildDefaultEffectSettings());
        if (!hasMakeup) {
            Log.debug("FABRIC_CANT_DRAW_TAG", "[CameraRedirectPageUnit redirectToPage] - call LiveMakeupCtrl.releaseMakeupResultImage()");
            LiveMakeupCtrl.releaseMakeupResultImage();
        }
        // Order matters: the old session is released first, then the current buffer is applied as
        // a fresh state, and only then is the redirect decided from that new state in
        // redirectIfNeeded.
        resetImageState();
        saveCurrentImageState();
        redirectIfNeeded(page, activity);
    }

    public static void redirectToPageFromHairCam(final Page page, final Activity activity, Executor executor, boolean keepImage, DialogInterface.OnDismissListener onDismiss) {
        // This empty action stays open for the whole asynchronous save and is closed only in
        // cleanup below.
        final Session handle = ((ActivityHost)activity).createEmptyAction();
        dismissListener = onDismiss;
        resetImageState();
        saveCurrentImageState();
        // The default effect settings are copied into a new MakeupLookSettings, so the saved state
        // holds its own instance rather than the builder's result.
        final MakeupLookSettings effectSet = new MakeupLookSettings();
        effectSet.copyValuesFrom(BeautyEffectBuilder.buildDefaultEffectSettings());
        // savedInfo is the state just applied by saveCurrentImageState. Its image id, face index
        // and paths are reused, while width and height come from the makeup result bitmap attached
        // below.
        ImageStateInfo savedInfo = BeautifierStateHelper.statusManager.getCurrentSession().getLatestStateInfo();
        ImageBufferWrapper oriWrapper = new ImageBufferWrapper();
        oriWrapper.attachBitmap(LiveMakeupCtrl.getMakeupResultImage());
        // Faces and original faces are empty and adjust and detect info are null, so the stored
        // camera state carries only the image, its paths and the effect set.
        final ImageStateInfo imageStateInfo = ImageStateInfo.builder()
                .imageId(savedInfo.imageId)
                .width(oriWrapper.getWidth())
                .height(oriWrapper.getHeight())
                .orientation(UIImageOrientation.ImageRotate0)
                .faces(Collections.<FaceData>emptyList())
                .originalFaces(Collections.<FaceData>emptyList())
                .adjustInfo(null)
                .detectInfo(null)
                .selectedFaceIndex(savedInfo.selectedFaceIndex)
                .oriPath(savedInfo.getOriPath())
                .effectSet(effectSet)
                .sourcePath(savedInfo.getSourcePath())
                .type(ImageStateInfo.Type.CAMERA)
                .build();
        // The save runs on the caller's executor. Success runs the page's redirect; failure shows
        // the page's no-face dialog, which for COLLAGE and IBON_SHARE_PAGE also redirects.
        final ListenableFuture<ImageStateInfo> saveImageFuture = StatusManager.getDefault().saveImageStateWithExecutor(imageStateInfo, oriWrapper, executor, Collections.emptyList());
        FutureCallbacks.addCallback(saveImageFuture, new DefaultFutureCallback<ImageStateInfo>(){

            @Override
            public void onSuccess(@NonNull ImageStateInfo value) {
                page.redirect(activity);
            }

            @Override
            public void onFailure(Throwable t) {
                page.showNoFaceDialog(activity);
            }

            @Override
            public void cleanup() {
                // keepImage lets the caller hold on to the makeup result bitmap after the save;
                // otherwise it is released here, after success or failure, and the action is
                // closed either way.
                if (!keepImage) {
                    Log.debug("FABRIC_CANT_DRAW_TAG", "[CameraRedirectPageUnit redirectToPageFromHairCam] - call LiveMakeupCtrl.releaseMakeupResultImage()");
                    LiveMakeupCtrl.releaseMakeupResultImage();
                }
                handle.close();
            }
        });
    }

    /**
     * Same steps as redirectToPage, except that the makeup result image is never released.
     */
    public static void redirectToPageWithoutRelease(final Page page, final Activity activity, DialogInterface.OnDismissListener onDismiss) {
        dismissListener = onDismiss;
        resetImageState();
        saveCurrentImageState();
        redirectIfNeeded(page, activity);
    }

    /**
     * Captures the styled bitmap, saves it as a thumbnail under a new template GUID together with
     * a copy of the last makeup state, and registers the saved file as a custom look. The returned
     * future resolves with the saved file path, and a thumbnail-save failure is logged and set on
     * it.
     */
    public static ListenableFuture<String> saveLook() {
        final SettableFuture<String> future = SettableFuture.create();
        FutureCallbacks.addCallback(Stylist.getInstance().captureBitmap(),
                new DefaultFutureCallback<Bitmap>() {
                    @Override
                    public void onSuccess(@NonNull Bitmap value) {
                        // The one new GUID is passed as both of the first two arguments of
                        // saveThumbnailWithCurrentOrientation.
                        final String templateGuid = TemplateUtils.newTemplateGuid();
                        final MakeupLookSettings dataSettings = BeautifierStateHelper.getLastMakeupState();
                        final ListenableFuture<String> filePathFuture = PanelDataCenter.saveThumbnailWithCurrentOrientation(
                                templateGuid,
                                templateGuid,
                                value,
                                PanelDataCenter.SupportMode.EDIT,
                                new MakeupLookSettings(dataSettings),
                                true);
                        FutureCallbacks.addCallback(filePathFuture, new DefaultFutureCallback<String>() {
                            @Override
                            public void onSuccess(@NonNull String value) {
                                // The value registered and returned is the file path from the
                                // thumbnail save, not the template GUID.
                                ShareLookTemplates.saveAsCustomLook(value);
                                future.set(value);
                            }

                            @Override
                            public void onFailure(Throwable t) {
                                Log.errorThrowable("CameraRedirectPageUnit", "saveLook", t);
                                future.setException(t);
                            }
                        });
                    }
                });

        return future;
    }

    public static void redirectIfNeeded(final Page page, final Activity activity) {
        final StatusManager statusManager = StatusManager.getDefault();
        final long imageId = statusManager.getImageId();
        final ImageStateInfo imageStateInfo = statusManager.getImageStateOf(imageId);
        // Because && binds tighter than ||, this reads (changes and (no saved state or index not
        // -2)) or engine missing. A state applied by saveCurrentImageState for an image without
        // Globals face data keeps index -2. With no missing engine, such a state passes on to
        // syncAndRedirect even when the session has changes.
        if (BeautifierStateHelper.statusManager.getOrCreateSession(imageId).hasChanges() && (imageStateInfo == null || imageStateInfo.selectedFaceIndex != -2)
                || isImageEngineMissing()) {
            return;
        }
        syncAndRedirect(page, activity);
    }

    public static void syncAndRedirect(final Page page, final Activity activity) {
        final StatusManager statusManager = StatusManager.getDefault();
        // The method returns early unless StatusManager reports isSaving; only in that case are
        // the stored faces re-applied.
        if (!StatusManager.getDefault().isSaving()) {
            return;
        }
        final List<FaceData> faces = StatusManager.getDefault().getFaces();
        // The empty action is handed to ApplyLookCallback, which closes it on cancel, on an empty
        // face list, or through FinishCallback.
        final Session handle = ((ActivityHost)activity).createEmptyAction();
        // The faces already held by StatusManager are applied without running detection again;
        // ApplyLookCallback receives them in onResult.
        statusManager.applyFacesWithoutDetect(new ApplyLookCallback(activity, page, handle), faces);
    }

    /**
     * This method and the one-line wrappers below are what the Page constants call, each
     * forwarding to a single helper.
     */
    public static void redirectCollage(final Activity activity) {
        redirectToSaveLook(activity);
    }

    public static void redirectDetail(final Activity activity) {
        showCollageDialog(activity);
    }

    public static void showFragmentForPage(Activity activity, BaseDialogFragment dialogFragment, String tag) {
        showDialogFragment(activity, dialogFragment, tag);
    }

    public static void redirectResult(final Activity activity) {
        exportAndShare(activity);
    }

    public static void redirectFeature(final Activity activity) {
        redirectToDeepLink(activity);
    }

    public static void redirectShareWebPage(final Activity activity) {
        redirectToShareWebPage(activity);
    }

    public static void redirectIbonSharePage(final Activity activity) {
        redirectToIbonWebView(activity);
    }

    public static ListenableFuture<Void> applyLook(Activity activity) {
        return applyLiveEffect(activity);
    }

    public static boolean isSharePageDialogShowing(FragmentActivity activity) {
        // A null activity gives false. Otherwise the result is true only while a fragment tagged
        // SharePageDialog, the tag showSharePageDialog uses, is attached.
        return activity != null && activity.getSupportFragmentManager().findFragmentByTag("SharePageDialog") != null;
    }

    /**
     * Precedence: a consultation brand id comes first and shows the dialog without a save button.
     * Next, a RESULT target shows it with the button. Anything else uses the event collage dialog,
     * in brand-campaign or contest mode. The collage's before and after photos are set first.
     */
    public static void redirectToSaveLook(final Activity activity) {
        EventUnit.setFromCamera(true);
        EventUnit.restoreCollage();
        if (QuickLaunchPreferenceHelper.ConsultationPrefs.hasBrandId()) {
            showSaveMyLookCollageShareDialog(activity, false);
        } else if (Page.fromIntent(activity.getIntent()) == Page.RESULT) {
            // Show the save button when the result page is the redirect target.
            showSaveMyLookCollageShareDialog(activity, true);
        } else {
            EventUnit.showSaveMyLookDialog(activity
                    , PanelDataCenter.LookType.USERMADE
                    , BrandCampaignPreferences.getInstance().isBrandCampaignMode()
                            ? SaveMyLookCollageShareDialog.Mode.BRAND_CAMPAIGN
                            : SaveMyLookCollageShareDialog.Mode.BC_CONTEST
                    , dismissListener);
        }
    }

    public static void redirectToDeepLink(final Activity activity) {
        final ConsultationModeUnit.BrandSetting brandSetting = ConsultationModeUnit.getBrandSetting();
        // The target comes from the brand setting's redirect URL. A URL with no host leaves host
        // null, so every host comparison below is false and only the fixed extras are set.
        final Uri uri = Uri.parse(brandSetting.getRedirectFeatureUrl());
        final String host = uri.getHost();
        final List<String> pathSegments = uri.getPathSegments();
        // Two URL shapes are accepted: either the host names the target directly, or the host
        // equals R.string.action and the first path segment names it. Host checks are exact, while
        // the path-segment checks ignore case.
        final boolean hasActionPath = activity.getString(R.string.action).equals(host) && !CollectionUtils.isEmpty(pathSegments);
        final boolean isTryLooksHost = activity.getString(R.string.host_trylooks).equals(host)
                || hasActionPath && activity.getString(R.string.a_trylooks).equalsIgnoreCase(pathSegments.get(0));
        final boolean isPickPhotoHost = activity.getString(R.string.host_pickphoto).equals(host)
                || hasActionPath && activity.getString(R.string.a_pickphoto).equalsIgnoreCase(pathSegments.get(0));

        // The editor opens in a fresh task that clears the old one, and
        // EXTRA_FINISH_ALL_ACTIVITIES is set on it.
        final Intent nextIntent = new Intent(activity, EditViewActivity.class);
        nextIntent.putExtra("EXTRA_FINISH_ALL_ACTIVITIES", true);
        nextIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        final String guid = uri.getQueryParameter("Guid");
        final String sourceType = uri.getQueryParameter("SourceType");
        final String sourceId = uri.getQueryParameter("SourceId");
        ActivityLauncher.setNeedKillEditView(nextIntent);

        if (isTryLooksHost) {
            ActivityLauncher.putStringIfNotEmpty(nextIntent, "Type", "Look");
            ActivityLauncher.putStringIfNotEmpty(nextIntent, "Guid", guid);
            ActivityLauncher.putStringIfNotEmpty(nextIntent, "SourceType", sourceType);
            ActivityLauncher.putStringIfNotEmpty(nextIntent, "SourceId", sourceId);
        } else if (isPickPhotoHost) {
            String skuType = "";
            if (hasActionPath) {
                // In the action form, the SKU type is the segment after the action segment;
                // otherwise it is the first segment. An absent segment gives an empty string, so
                // for example a path with only the action segment yields "".
                skuType = pathSegments.size() > 1 ? pathSegments.get(1) : "";
            } else {
                skuType = !pathSegments.isEmpty() ? pathSegments.get(0) : "";
            }
            final String skuGuid = uri.getQueryParameter("SkuGuid");
            final String skuItemGuid = uri.getQueryParameter("SkuItemGuid");
            final String skuSubitemGuid = uri.getQueryParameter("SkuSubitemGuid");
            final String patternGuid = uri.getQueryParameter("PatternGuid");
            final String paletteGuid = uri.getQueryParameter("PaletteGuid");
            final String url = uri.getQueryParameter("ECShoppingUrl");
            // The shopping URL is stored against the SKU GUID before the editor starts, whichever
            // of the branches below runs.
            SkuManager2.getInstance().setLinkUri(skuGuid, url);

            ActivityLauncher.putStringIfNotEmpty(nextIntent, "SourceType", sourceType);
            ActivityLauncher.putStringIfNotEmpty(nextIntent, "SourceId", sourceId);
            // Extras precedence: a SKU GUID sends the SKU keys. Otherwise a look GUID sends Type
            // Look. Otherwise the SKU type becomes Type, with the pattern and palette GUIDs and
            // ENTER_PERFECT_STYLE set.
            if (!TextUtils.isEmpty(skuGuid)) {
                ActivityLauncher.putStringIfNotEmpty(nextIntent, "SkuType", skuType);
                ActivityLauncher.putStringIfNotEmpty(nextIntent, "SkuGuid", skuGuid);
                ActivityLauncher.putStringIfNotEmpty(nextIntent, "SkuItemGuid", skuItemGuid);
                ActivityLauncher.putStringIfNotEmpty(nextIntent, "SkuSubitemGuid", skuSubitemGuid);
            } else if (!TextUtils.isEmpty(guid)) {
                ActivityLauncher.putStringIfNotEmpty(nextIntent, "Type", "Look");
                ActivityLauncher.putStringIfNotEmpty(nextIntent, "Guid", guid);
            } else {
                ActivityLauncher.putStringIfNotEmpty(nextIntent, "Type", skuType);
                ActivityLauncher.putStringIfNotEmpty(nextIntent, "PatternGuid", patternGuid);
                ActivityLauncher.putStringIfNotEmpty(nextIntent, "PaletteGuid", paletteGuid);
                nextIntent.putExtra("ENTER_PERFECT_STYLE", true);
            }
        }

        final Session handle = ((ActivityHost)activity).createEmptyAction();
        // The action closes in doFinally, so it ends on completion, on error or on disposal after
        // the hang-up. The deep-link flow starts only on completion, and errors are only logged.
        DownloadUseUtils.checkPendingDownloads(activity)
                .compose(RxHangUpCompletable.hangUp(HangupListeners.activityAlive(activity)))
                .doFinally(handle::close)
                .subscribe(() -> startDeepLinkFlow(activity, nextIntent),
                        ErrorConsumers.errorLogger
                );
    }

    public static void startDeepLinkFlow(Activity activity, Intent intent) throws Exception {
        // Builds a DeepLinkHandler for the prepared intent and lets it decide whether to download
        // content before EditViewActivity starts.
        DeepLinkHandler.processIntent(new DeepLinkHandler(activity, intent));
    }

    public static void redirectToIbonWebView(final Activity activity) {
        EventUnit.setFromCamera(true);
        // The shared listener is handed to the web view activity through a static setter before
        // the activity starts, because the intent cannot carry it.
        IbonWebViewActivity.setDismissListener(dismissListener);
        Log.debug("CameraRedirectPageUnit", "start IbonWebViewActivity.");
        activity.startActivity(new Intent(activity, IbonWebViewActivity.class)
                .putExtra("HideTopBar", true)
                .putExtra("RedirectUrl", IbonSupport.getIbonUrl()));
    }

    public static void redirectToShareWebPage(final Activity activity) {
        // A consultation intent logs the consultation share-page event; any other intent logs the
        // plain share-page event.
        if (CameraCtrl.isConsultationIntent(activity.getIntent())) {
            EventUnit.logConsultationSharePage();
        } else {
            EventUnit.logSharePage();
        }
        SharePageWebViewActivity.setDismissListener(dismissListener);
        // EVENT_PREFIX precedence: shade finder mode gives "shadefinder", otherwise an AI-transfer
        // intent gives "aitransfer", otherwise "cosmetic".
        activity.startActivity(new Intent(activity, SharePageWebViewActivity.class)
                .putExtra(activity.getResources().getString(R.string.BACK_TARGET_FINISH), true)
                .putExtra("HideTopBar", true)
                .putExtra("RedirectUrl", ConsultationWebPages.getSharePageUrl())
                .putExtra("EVENT_PREFIX", ConsultationModeUnit.isShadeFinderMode()
                        ? "shadefinder" : CameraCtrl.isAiTransferIntent(activity.getIntent()) ? "aitransfer" : "cosmetic"));
    }

    public static void redirectToCollage(@NonNull final Activity activity, final DialogInterface.OnDismissListener onDismiss) {
        dismissListener = onDismiss;
        resetImageState();
        saveCurrentImageState();
        // Unlike redirectToPage, this always goes to COLLAGE and skips redirectIfNeeded, so no
        // face sync runs first.
        Page.COLLAGE.redirect(activity);
    }

    public static void showSaveMyLookCollageShareDialog(final Activity activity, boolean showSave) {
        SaveMyLookCollageShareDialog dialog = new SaveMyLookCollageShareDialog();
        Bundle bundle = new Bundle();
        // COLLAGE_DONE_TARGET names CameraActivity as where the collage flow returns, and showSave
        // decides whether the save button appears.
        bundle.putString("COLLAGE_DONE_TARGET", CameraActivity.class.getName());
        bundle.putBoolean("SHOW_SAVE_BUTTON", showSave);
        dialog.setLookType(PanelDataCenter.LookType.USERMADE);
        dialog.setArguments(bundle);
        // Loading starts before the fragment is shown, with the shared dismiss listener attached.
        dialog.startLoading();
        dialog.setDismissListener(dismissListener);
        showDialogFragment(activity, dialog, "SaveMyLookCollageShareDialog");
    }

    public static void showCollageDialog(final Activity activity) {
        // The detail dialog is built from the last makeup state, with the look editor and camera
        // setting turned on.
        new DetailDialog.Builder(activity, BeautifierStateHelper.getLastMakeupState())
                .setDismissListener(dismissListener)
                .enableLookEditor(true)
                .setCameraSetting(true)
                .build().show();
    }

    public static void showDialogFragment(Activity activity,
                                          BaseDialogFragment dialogFragment, final String tag) {
        // Skip when the activity is no longer alive
        if (HangupListeners.activityAlive(activity).isAlive()) {
            if (activity instanceof FragmentActivity) {
                final FragmentManager fragmentManager = ((FragmentActivity)activity).getSupportFragmentManager();
                if (fragmentManager != null && !fragmentManager.isDestroyed()) {
                    final FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    // Any fragment already using this tag is removed in the same transaction, so a
                    // repeated call replaces the old dialog instead of stacking a second one.
                    Fragment fragment = fragmentManager.findFragmentByTag(tag);
                    if (fragment != null) {
                        fragmentTransaction.remove(fragment);
                    }

                    // Showing after the state is saved would throw. In that case the transaction,
                    // including the removal above, is never committed and nothing is shown.
                    if (!fragmentManager.isStateSaved()) {
                        fragmentTransaction.addToBackStack(null);
                        dialogFragment.show(fragmentTransaction, tag);
                    }
                }
            }
        }
    }

    /**
     * Export the current image and show the share page dialog for it.
     */
    public static void exportAndShare(final Activity activity) {
        // This action is closed either by the share callback's cleanup or by onLookTypeError.
        final Session handle = ((ActivityHost)activity).createAction(0L, 0);

        // Both values are read from the current makeup state before the asynchronous query, so
        // later edits do not change them.
        final boolean saveLookFirst = shouldShowShareCard();
        final String sourceGuid = BeautifierStateHelper.getLastMakeupState().getLookGuid();

        // The look-type query runs on the database scheduler, and the dialog step runs on the main
        // thread.
        Single.fromCallable(() -> getLookType(sourceGuid))
              .subscribeOn(YmkDatabase.queryScheduler)
              .observeOn(SchedulerProvider.mainThread())
              .subscribe(lookType -> showSharePageDialog(saveLookFirst,
                      sourceGuid,
                      activity,
                      handle, lookType
              ), e -> onLookTypeError(activity, handle, e));
    }

    public static PanelDataCenter.LookType getLookType(String sourceGuid) throws Exception {
        return PanelDataCenter.queryLookType(sourceGuid);
    }

    public static void onLookTypeError(Activity activity, Session handle, Throwable e) throws Exception {
        Log.warnThrowable("CameraRedirectPageUnit", "getLookType failed! ", e);

        // The share dialog is not shown on this path; only the action is closed, on the UI thread,
        // and only if the activity-alive filter lets the action through.
        HangupListeners.filterAction(HangupListeners.activityAlive(activity),
                () -> closeOnUiThread(activity, handle)
        );
    }

    public static void closeOnUiThread(Activity activity, Session handle) throws Exception {
        activity.runOnUiThread(handle::close);
    }

    public static void showSharePageDialog(boolean saveLookFirst, String sourceGuid, Activity activity, Session handle, final PanelDataCenter.LookType originalLookType) throws Exception {
        // The brand card is shown when the look is about to be saved first or when the source look
        // was user-made.
        final boolean showBrandCard = saveLookFirst || originalLookType == PanelDataCenter.LookType.USERMADE;
        final Bundle bundle = new Bundle();
        final boolean delayLoadAd = PhotoQuality.shouldDelayLoadAd(StatusManager.getDefault().getImageId());
        bundle.putString("BUNDLE_KEY_MESSAGE", ShareStrings.SHARE_MESSAGE);
        bundle.putBoolean("IS_DELAY_LOAD_AD", delayLoadAd);
        bundle.putBoolean("IS_SHOW_SAHRE_BC_CARD", showBrandCard);
        final ShareDialogs dialog = new ShareDialogs();
        dialog.setDismissListener(dismissListener);
        dialog.setArguments(bundle);
        dialog.setFromCamera(true);
        dialog.setLookGuid(sourceGuid);
        dialog.setDirectExport(CameraCtrl.isDirectExportIntent(activity.getIntent()));

        final Exporter.ExifData exifData = ViewEngine.getInstance().getExifData(BeautifierStateHelper.statusManager.getImageId());
        // Export starts here, before any saveLook. A direct-export intent exports the original
        // capture from the session's source path at rotation 0; any other intent exports the
        // edited image by id. The returned future is the one both later attachment points use.
        final ListenableFuture<Exporter.ExportResult> exportFuture = FutureCallbacks.addCallback(
                CameraCtrl.isDirectExportIntent(activity.getIntent())
                        ? new Exporter().exportCapture(UIImageOrientation.ImageRotate0, BeautifierStateHelper.statusManager.getCurrentSession().getOriginalState().getSourcePath(), false, exifData)
                        : Exporter.exportImage(BeautifierStateHelper.statusManager.getImageId(), null, exifData), HangupListeners.filterFutureCallback(HangupListeners.activityAlive(activity), new DefaultFutureCallback<Exporter.ExportResult>() {
                    @Override
                    public void onSuccess(Exporter.ExportResult result) {
                        new CloudAlbumStorageFullNotifier();

                        // The exported path is recorded as the last saved path, the image's
                        // develop setting is reset, and the dialog receives the same path.
                        Globals.getInstance().setLastSavedPath(result.getFilePath());
                        DevelopSettingCache.getInstance().resetDevelopSetting(StatusManager.getDefault().getImageId());

                        dialog.setImagePath(result.getFilePath());
                    }
                }));

        // Shows the dialog once export succeeds. Its cleanup closes the action opened in
        // exportAndShare.
        final FutureCallback<Exporter.ExportResult> callback = HangupListeners.filterFutureCallback(HangupListeners.activityAlive(activity), new DefaultFutureCallback<Exporter.ExportResult>() {
            @Override
            public void onSuccess(Exporter.ExportResult result) {
                // The createAction result is cast, so ActivityHost must return a WindowController
                // for these arguments.
                final WindowController windowController = (WindowController) ((ActivityHost) activity).createAction(0L, 0);
                windowController.setLayoutRes(R.layout.image_saved_dialog);
                dialog.setWindowController(windowController);
                showFragmentForPage(activity, dialog, "SharePageDialog");
            }

            @Override
            public void cleanup() {
                super.cleanup();
                handle.close();
            }
        });
        // With saveLookFirst, the dialog's look GUID is replaced by the value saveLook resolves
        // with, which is the saved file path. If the save fails, the dialog still appears with the
        // source GUID.
        if (saveLookFirst) {
            FutureCallbacks.addCallback(saveLook(), new DefaultFutureCallback<String>() {
                @Override
                public void onSuccess(String value) {
                    dialog.setLookGuid(value);
                    FutureCallbacks.addCallback(exportFuture, callback);
                }

                @Override
                public void onFailure(Throwable t) {
                    super.onFailure(t);
                    FutureCallbacks.addCallback(exportFuture, callback);
                }
            });
        } else {
            FutureCallbacks.addCallback(exportFuture, callback);
        }
    }

    public static ListenableFuture<Void> applyLiveEffect(final Activity activity) {
        // Chain: apply the default look at intensity 45, then clear preview, face and engine
        // caches in the background. If the style task succeeded and modified the image, a global
        // history state is saved last. The returned future resolves after the last step that runs,
        // or fails with the first error.
        final SettableFuture<Void> future = SettableFuture.create();
        final MakeupLookSettings lookSettings = BeautyEffectBuilder.buildDefaultEffectSettings();
        // Intensity 45 is set before the settings become the data edit center and the style task's
        // input, so both see the same value.
        lookSettings.setLookIntensity(45);
        StatusManager.getDefault().setDataEditCenter(lookSettings);
        Stylist.getInstance().resetStyle();

        // The task covers both makeup and global effects.
        final BeautifierTaskInfo taskInfo = BeautifierTaskInfo.builder().withMakeup().withGlobal().build();
        final Stylist.StyleTask styleTask = new Stylist.StyleTask.StyleTaskBuilder(lookSettings, taskInfo).build();
        FutureCallbacks.addCallback(Stylist.getInstance().applyStyle(styleTask),
                HangupListeners.filterFutureCallback(HangupListeners.activityAlive(activity), new DefaultFutureCallback<BeautifierTaskInfo>() {
            private ListenableFuture<Void> createInitTask() {
                // Cache clearing runs on the AsyncTask pool. The null result makes the future
                // resolve to null once the three clears finish.
                ListenableFutureTask<Void> future = ListenableFutureTask.create(new Runnable() {
                    @Override
                    public void run() {
                        Stylist.getInstance().clearPreviewCache();
                        Stylist.getInstance().clearFaceCache();
                        Stylist.getInstance().clearEngineCache();
                    }
                }, null);
                AsyncTask.execute(future);
                return future;
            }

            @Override
            public void onSuccess(final BeautifierTaskInfo info) {
                FutureCallbacks.addCallback(createInitTask(),
                        HangupListeners.filterFutureCallback(HangupListeners.activityAlive(activity), new DefaultFutureCallback<Void>(){

                    @Override
                    public void onSuccess(Void value) {
                        // An unsuccessful or unmodified apply resolves the future normally and
                        // skips the history save.
                        if (!info.isSuccessful() || !info.isModified()) {
                            future.set(null);
                            return;
                        }
                        FutureCallbacks.addCallback(saveGlobalHistory(),
                                HangupListeners.filterFutureCallback(HangupListeners.activityAlive(activity), new DefaultFutureCallback<Void>() {

                                    @Override
                                    public void onSuccess(Void value) {
                                        future.set(null);
                                    }

                                    @Override
                                    public void onFailure(Throwable t) {
                                        Log.wtf("CameraRedirectPageUnit", "applyLiveEffect::saveGlobalHistory", t);
                                        future.setException(t);
                                    }
                                }));
                    }

                    @Nullable
                    private ImageStateInfo buildGlobalStateInfo() {
                        final long imageId = StatusManager.getDefault().getImageId();
                        final ImageStateInfo savedState = StatusManager.getDefault().getImageStateOf(imageId);
                        // With no saved state for the current image this returns null, and
                        // saveGlobalHistory turns that into an IllegalStateException.
                        if (savedState == null) {
                            return null;
                        }

                        List<FaceData> faceDataList = FaceDataUnit.getFaceList(FaceDataUnit.SessionType.GLOBAL);
                        List<FaceData> oriFaceDataList = FaceDataUnit.getOriginalFaceList(FaceDataUnit.SessionType.GLOBAL);
                        int selFaceIndex = FaceDataUnit.getSelectedFaceIndex();
                        // The selected face is refreshed only when its index fits both lists. For
                        // example, index 1 with two current faces but one original face skips both
                        // updates.
                        if (selFaceIndex >= 0 && faceDataList.size() > selFaceIndex
                                && oriFaceDataList.size() > selFaceIndex) {
                            FaceData faceData = faceDataList.get(selFaceIndex);
                            FaceDataUnit.updateFace(faceData);

                            faceData = oriFaceDataList.get(selFaceIndex);
                            FaceDataUnit.updateFace(faceData);
                        }

                        // The stylist's own effect set is overwritten in place with the data edit
                        // center's values, and that same object is stored in the state.
                        MakeupLookSettings effectSet = Stylist.getInstance().getEffectSet();
                        effectSet.copyValuesFrom(StatusManager.getDefault().getDataEditCenter());

                        // Size, orientation, paths and detection info come from the saved state,
                        // while faces and effects are the current values.
                        return ImageStateInfo.builder()
                                .imageId(imageId)
                                .width(savedState.width)
                                .height(savedState.height)
                                .orientation(savedState.orientation)
                                .faces(faceDataList)
                                .originalFaces(oriFaceDataList)
                                .adjustInfo(savedState.getAdjustInfo())
                                .detectInfo(savedState.getDetectInfo())
                                .selectedFaceIndex(savedState.selectedFaceIndex)
                                .oriPath(savedState.getOriPath())
                                .effectSet(effectSet)
                                .sourcePath(savedState.getSourcePath())
                                .type(ImageStateInfo.Type.CAMERA)
                                .build();
                    }

                    /**
                     * Save the current state of makeup to history table as global make up session.
                     */
                    private ListenableFuture<Void> saveGlobalHistory() {
                        final SettableFuture<Void> future = SettableFuture.create();
                        final long imageId = StatusManager.getDefault().getImageId();
                        // The full-scale buffer, at 1.0, is saved alongside the state.
                        final ImageBufferWrapper imageWrapper = ViewEngine.getInstance().getImageBuffer(imageId, 1.0, null);
                        ImageStateInfo imageStateInfo = buildGlobalStateInfo();
                        if (imageStateInfo == null) {
                            future.setException(new IllegalStateException("global state info is null"));
                            return future;
                        }
                        FutureCallbacks.addCallback(StatusManager.getDefault().saveImageState(imageStateInfo, imageWrapper),
                                new DefaultFutureCallback<ImageStateInfo>() {
                                    @Override
                                    public void onSuccess(ImageStateInfo value) {
                                        future.set(null);
                                    }

                                    @Override
                                    public void onFailure(Throwable t) {
                                        super.onFailure(t);
                                        future.setException(t);
                                    }
                                });
                        return future;
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        // Reached when the cache-clearing task fails.
                        Log.errorThrowable("CameraRedirectPageUnit", "applyLiveEffect::clearEngineCache", t);
                        future.setException(t);
                    }
                }));
            }

            @Override
            public void onFailure(Throwable t) {
                // Reached when applyStyle itself fails, before any cache clearing.
                Log.wtf("CameraRedirectPageUnit", "applyLiveEffect::applyLook", t);
                future.setException(t);
            }
        }));

        return future;
    }

    /**
     *  Return true if the view engine holds no buffer for the image id got from {@link StatusManager}.
     */
    public static boolean isImageEngineMissing() {
        final StatusManager statusManager = StatusManager.getDefault();
        // This also requires isSaving: when not saving, the result is false even if no buffer is
        // cached.
        return statusManager.isSaving()
                && ViewEngine.getInstance().getCachedBuffer(StatusManager.getDefault().getImageId()) == null;
    }

    /**
     *  Return true if we should show share card.
     */
    public static boolean shouldShowShareCard() {
        final MakeupLookSettings currentMakeup = BeautifierStateHelper.getLastMakeupState();
        // True only when makeup was modified now and either a custom setting exists or the current
        // look key differs from the original.
        return DetailDialog.isMakeupModifiedNow()
                && (currentMakeup.hasCustomSetting() || currentMakeup.getCurrentLookKey() != currentMakeup.getOriginalLookKey())
                ;
    }

    /**
     *  Apply the buffer of the current image as a fresh image state.
     */
    public static void saveCurrentImageState() {
        final long imageId = BeautifierStateHelper.statusManager.getImageId();
        ImageBufferWrapper imageWrapper = ViewEngine.getInstance().getImageBuffer(imageId, 1.0, null);
        // Without a buffer, no state is applied at all.
        if (imageWrapper != null) {
            List<FaceData> faceDataList = new ArrayList<>();
            // -2 stays as the index whenever Globals' face data belongs to a different image;
            // redirectIfNeeded tests for this value.
            int selectedIndex = -2;
            final Globals globals = Globals.getInstance();
            // Faces are reused only when Globals took its face data from this same image id.
            if (globals.faceImageId == imageId) {
                faceDataList.addAll(globals.faceList);
                selectedIndex = globals.selectedFaceIndex;
            }

            // The buffer is written to the global session cache path, which becomes oriPath. The
            // same face list is passed as both faces and originalFaces.
            String oriPath = ImageBufferUtils.saveToCache(imageWrapper, StatusManager.getGlobalSessionPath());
            ImageStateInfo imageStateInfo = ImageStateInfo.builder()
                    .imageId(imageId)
                    .width(imageWrapper.getWidth())
                    .height(imageWrapper.getHeight())
                    .orientation(UIImageOrientation.ImageRotate0)
                    .faces(faceDataList)
                    .originalFaces(faceDataList)
                    .adjustInfo(null)
                    .detectInfo(null)
                    .selectedFaceIndex(selectedIndex)
                    .oriPath(oriPath)
                    .effectSet(new MakeupLookSettings())
                    .sourcePath("")
                    .build();

            StatusManager.getDefault().applyImageState(imageStateInfo, imageWrapper );
        }
    }

    /**
     *  Remove the sessions of the current image from the status manager.
     */
    public static void resetImageState() {
        BeautifierStateHelper.statusManager.releaseSession(BeautifierStateHelper.statusManager.getImageId());
    }

    public static DialogInterface.OnDismissListener getLastDismissListener() {
        return dismissListener;
    }

    /**
     * Each constant maps to one redirect. Only COLLAGE and IBON_SHARE_PAGE override
     * showNoFaceDialog, and they redirect instead of showing the warning.
     */
    public static enum Page {
        COLLAGE {
            @Override
            public void redirect(Activity activity) {
                redirectCollage(activity);
            }

            @Override
            public void showNoFaceDialog(Activity activity) {
                redirectCollage(activity);
            }
        },
        DETAIL {
            @Override
            public void redirect(Activity activity) {
                redirectDetail(activity);
            }
        },
        RESULT {
            @Override
            public void redirect(Activity activity) {
                redirectResult(activity);
            }
        },
        FEATURE {
            @Override
            public void redirect(Activity activity) {
                redirectFeature(activity);
            }
        },
        SHARE_WEB_PAGE {
            @Override
            public void redirect(Activity activity) {
                redirectShareWebPage(activity);
            }
        },
        IBON_SHARE_PAGE {
            @Override
            public void redirect(Activity activity) {
                redirectIbonSharePage(activity);
            }

            @Override
            public void showNoFaceDialog(Activity activity) {
                redirectIbonSharePage(activity);
            }
        };

        /**
         * Runs after the face sync or the state save succeeds.
         */
        abstract public void redirect(Activity activity);

        public void showNoFaceDialog(Activity activity) {
            // Default for the other pages: a warning without a title, dismissed with the last
            // shared listener. Its OK button returns accessibility focus to the camera buttons.
            AlertDialog dialog = new AlertDialog.StyledBuilder(activity)
                    .setNoTitle()
                    .setAccessibilityEnabled(true)
                    .setMessageRes(R.string.no_face_warning_picker)
                    .setPositiveButtonRes(R.string.dialog_Ok, (dialog1, which) -> sendCameraButtonsAccessibility(activity, dialog1, which)).create();
            dialog.setOnDismissListener(getLastDismissListener());
            dialog.show();
        }

        public static Page fromIntent(Intent intent) {
            // Precedence: a collage intent comes first, then the brand setting's collage, detail
            // or feature URL. After those come a brand license file and an Ibon URL, and RESULT is
            // the fallback.
            if (EventUnit.isCollageIntent(intent)) {
                return COLLAGE;
            }
            final ConsultationModeUnit.BrandSetting brandSetting = ConsultationModeUnit.getBrandSetting();
            if (brandSetting.isRedirectToCollage()) {
                return COLLAGE;
            } else if (brandSetting.isRedirectToDetail()) {
                return DETAIL;
            } else if (!TextUtils.isEmpty(brandSetting.getRedirectFeatureUrl())) {
                return FEATURE;
            } else if (ConsultationModeUnit.hasBrandLicenseFile()) {
                return SHARE_WEB_PAGE;
            } else if (IbonSupport.hasIbonUrl()) {
                return IBON_SHARE_PAGE;
            } else {
                return RESULT;
            }
        }

        public static void sendCameraButtonsAccessibility(Activity activity, DialogInterface dialog, int which) {
            // Skip when the activity is no longer alive
            if (!HangupListeners.activityAlive(activity).isAlive()) {
                return;
            }

            // Does nothing if the activity is gone or the camera button layout is absent.
            final View cameraLayout = activity.findViewById(R.id.cameraMediaButtons);
            if (cameraLayout != null) {
                cameraLayout.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
            }
        }

    }

    /**
     * Holds deep-link state across asynchronous SKU and template loads. Each load calls
     * runWhenReady, which checks the flags and starts EditViewActivity through continuation once
     * everything needed is present.
     */
    public static class DeepLinkHandler {
        /**
         * Held weakly so that pending downloads do not keep the activity alive.
         */
        public final WeakReference<Activity> activityRef;
        public WindowController progressDialog;
        public final Intent intent;
        public AlertDialog alertDialog;
        public SkuTemplateUtils.SkuTryItUrl skuTryItUrl;
        public boolean hasSkuTryIt;
        public boolean skuMetadataLoaded;
        public DownloadUseUtils.UseTemplate useTemplate;
        public MakeupMode makeupMode;
        public BeautyMode beautyMode;
        public boolean downloadFailed;
        public String templateGuid;
        public LinkHandler linkHandler;
        public boolean hasTemplate;
        public boolean hasTemplateFallback;
        public boolean enterPerfectStyle;
        public final Runnable continuation = new Runnable() {
            // Copies the original extras and adds what was resolved. A SKU try-it URL is added
            // after resetting makeup mode to UNDEFINED. The downloaded template is added only when
            // a template or perfect-style entry set templateGuid and a defined makeup mode.
            @Override
            public void run() {
                final Intent editViewIntent = new Intent(activityRef.get(), EditViewActivity.class);
                editViewIntent.putExtras(intent);
                if (hasSkuTryIt && skuTryItUrl != null) {
                    StatusManager.getDefault().setMakeupMode(MakeupMode.UNDEFINED, false);
                    editViewIntent.putExtra("EXTRA_KEY_SKU_TRY_IT_URL", skuTryItUrl);
                }
                if ((hasTemplate || enterPerfectStyle)
                        && templateGuid != null
                        && makeupMode != MakeupMode.UNDEFINED) {
                    DownloadUseUtils.setPending(false);
                    editViewIntent.putExtra("EXTRA_KEY_DOWNLOADED_TEMPLATE", useTemplate);
                }
                activityRef.get().startActivity(editViewIntent);
            }
        };

        public DeepLinkHandler(Activity activity, Intent intent) {
            activityRef = new WeakReference<>(activity);
            this.intent = intent;
        }

        public static SkuMetadata extractMetadata(Result2<?> result) throws Exception {
            // A SKU download result is unwrapped or its error rethrown, so failures reach the
            // subscription's error path.
            if (!result.hasValue()) {
                throw Exceptions.propagate(result.getError());
            }
            return (SkuMetadata) result.getValue();
        }

        private void onSkuMetadataLoaded(SkuMetadata skuMetadata) throws Exception {
            skuMetadataLoaded = true;
            runWhenReady(continuation);
        }

        private void onSkuMetadataError(Throwable e) throws Exception {
            // downloadFailed is set first, so runWhenReady shows the network-error dialog; the
            // specific error alert is then shown as well.
            downloadFailed = true;
            runWhenReady(continuation);
            showErrorAlert(SkuDownloader.getErrorStringRes(e));
        }

        public final void runWhenReady(Runnable runnable) {
            // Decision order: nothing to download runs at once, and a failed download closes
            // progress and shows the network error. Loaded metadata or an applied template closes
            // progress and runs. Otherwise a new progress action is opened. The runnable is posted
            // to the UI thread.
            if (runnable == null) {
                return;
            }

            // Skip when the activity is no longer alive
            if (!HangupListeners.activityAlive(activityRef.get()).isAlive()) {
                return;
            }

            if (!needsDownload()) {
                Globals.postOnUi(runnable);
            } else if (isDownloadFailed()) {
                if (progressDialog != null) {
                    progressDialog.close();
                }
                showNetworkError();
            } else if (isTemplateReady()) {
                if (progressDialog != null) {
                    progressDialog.close();
                }
                Globals.postOnUi(runnable);
            } else {
                obtainProgressDialog();
            }
        }

        public final void handleIntent() {
            // The progress action opens before either handler runs. Each handler may call
            // runWhenReady, and the editor starts from whichever call finds everything ready.
            obtainProgressDialog();
            handleSkuIntent(intent);
            handleTemplateIntent(intent);
        }

        public final void handleSkuIntent(Intent intent) {
            if (intent == null || intent.getExtras() == null) {
                return;
            }

            final Bundle extras = intent.getExtras();
            final String skuType = extras.getString("SkuType", "");
            final String skuGuid = extras.getString("SkuGuid", "");
            final String skuItemGuid = extras.getString("SkuItemGuid", "");
            final String skuSubItemGuid = extras.getString("SkuSubitemGuid", "");
            // Both SkuType and SkuGuid must be non-empty for the link to count as a SKU try-it.
            hasSkuTryIt = !(skuType.isEmpty() || skuGuid.isEmpty());
            if (!hasSkuTryIt) {
                return;
            }

            // The template name and sub-template name, built from the type and item GUIDs, fill
            // the download URL and md5 slots of SkuTryItUrl.
            final String downloadUrl = SkuTemplateUtils.toTemplateName(skuType, skuItemGuid, skuSubItemGuid);
            final String md5 = SkuTemplateUtils.toSubTemplateName(skuType, skuItemGuid, skuSubItemGuid);
            skuTryItUrl = new SkuTemplateUtils.SkuTryItUrl(skuType, skuGuid, downloadUrl, md5);
            skuMetadataLoaded = false;
            // Only the first emission is used. The disposable is handed to the activity when it is
            // a BaseFragmentActivity.
            final Disposable disposable = SkuManager2.getInstance().downloadSkusHigh(skuTryItUrl.skuGuid)
                    .firstOrError()
                    .map(DeepLinkHandler::extractMetadata)
                    .subscribeOn(SchedulerProvider.mainThread())
                    .subscribe(this::onSkuMetadataLoaded, this::onSkuMetadataError);
            final Activity activity = activityRef.get();
            if (activity instanceof BaseFragmentActivity) {
                ((BaseFragmentActivity)activity).addDisposable(disposable);
            }
        }

        public static String getTemplateGuid(Intent intent, BeautyMode beautyMode) {
            final Bundle extras = intent.getExtras();
            // No extras gives an empty GUID.
            if (extras == null) {
                return "";
            }

            final String type = extras.getString("Type", "");
            // For the Look type, the lowercase guid key wins over Guid. Other types build a GUID
            // from the beauty mode and the pattern and palette GUIDs.
            if (type.equalsIgnoreCase("Look")) {
                final String guid = extras.getString("guid", "");
                final String upperCaseGuid = extras.getString("Guid", "");
                return TextUtils.isEmpty(guid) ? upperCaseGuid : guid;
            }
            final String patternGuid = extras.getString("PatternGuid", "");
            final String paletteGuid = extras.getString("PaletteGuid", "");
            return DownloadUseUtils.UseTemplate.buildGuid(beautyMode, patternGuid, paletteGuid);
        }

        public final void handleTemplateIntent(Intent intent) {
            if (intent == null || intent.getExtras() == null) {
                return;
            }

            final Bundle extras = intent.getExtras();
            final String type = extras.getString("Type", "");

            BeautyMode beautyMode =
                    BeautyMode.valueOfDeepLinkType(type);

            MakeupMode makeupMode = DeepLinkModeParser.toMakeupMode(type);

            final String guid = getTemplateGuid(intent, beautyMode);
            // The GUID may list several templates separated by commas or whitespace; for example
            // "a, b" splits into two entries.
            String[] templateGuidArray = guid.split("[,\\s]+");
            final String downloadUrl = extras.getString("downloadurl", "");
            final String version = extras.getString("version", "");

            final String patternGuid = extras.getString("PatternGuid", "");
            final String paletteGuid = extras.getString("PaletteGuid", "");
            enterPerfectStyle = extras.getBoolean("ENTER_PERFECT_STYLE");

            // LOOKS uses the look handler over every listed GUID; any other mode builds a
            // single-GUID template handler from the pattern and palette.
            linkHandler = (makeupMode == MakeupMode.LOOKS)
                    ? new LooksLinkHandler(templateGuidArray, downloadUrl, version)
                    : new TemplateLinkHandler(patternGuid, paletteGuid, makeupMode, beautyMode, downloadUrl, version);

            // hasTemplate needs both a non-empty GUID and at least one element after the split.
            hasTemplate = !TextUtils.isEmpty(guid) && templateGuidArray.length > 0;
            boolean checkValidStatus = true;
            // checkValidStatus stays true only if every listed template is present locally; one
            // missing GUID leads to the download branch.
            for (String template : templateGuidArray) {
                checkValidStatus &= linkHandler.isValidTemplate(template);
            }
            if (hasTemplate || enterPerfectStyle) {
                // Local templates, or a perfect-style entry, apply the first GUID directly.
                // Otherwise a progress action shows while downloading; fetchTemplate's own hooks
                // handle results and errors, so this subscriber ignores both.
                if (checkValidStatus || enterPerfectStyle) {
                    linkHandler.applyTemplate(templateGuidArray[0]);
                } else {
                    obtainProgressDialog();
                    linkHandler.fetchTemplate(makeupMode == MakeupMode.LOOKS)
                            .doFinally(new Action() {
                                @Override
                                public void run() throws Exception {
                                    progressDialog.close();
                                }
                            }).subscribe(Functions.emptyConsumer(), Functions.emptyConsumer());

                }
            }
        }

        public final void showErrorAlert(@StringRes int messageId) {
            // At most one error alert is kept: any previous one is dismissed first. OK forwards to
            // the last shared dismiss listener.
            if (alertDialog != null) {
                alertDialog.dismiss();
            }
            alertDialog = new AlertDialog.StyledBuilder(activityRef.get())
                    .setNoTitle()
                    .setMessageRes(messageId)
                    .setPositiveButtonRes(R.string.dialog_Ok, (dialog, which) -> getLastDismissListener().onDismiss(dialog)).showDialog();
        }

        public final WindowController obtainProgressDialog() {
            // Each call opens a new action and replaces the field; the result is cast, so the host
            // must return a WindowController.
            return progressDialog = (WindowController) ((ActivityHost)activityRef.get()).createEmptyAction();
        }

        public final void showNetworkError() {
            new AlertDialog.StyledBuilder(activityRef.get())
                    .setNoTitle()
                    .setMessageRes(R.string.network_not_available)
                    .setPositiveButtonRes(R.string.dialog_Ok, (dialog, which) -> getLastDismissListener().onDismiss(dialog)).showDialog();
        }

        public final boolean needsDownload() {
            // A download is needed when a SKU try-it or a template GUID is present.
            return hasSkuTryIt || hasTemplate;
        }

        public final boolean isDownloadFailed() {
            return downloadFailed;
        }

        public final boolean isTemplateReady() {
            // Ready once SKU metadata has arrived or either handler's applyTemplate has run, since
            // both set hasTemplateFallback.
            return skuMetadataLoaded || hasTemplateFallback;
        }

        public static void processIntent(DeepLinkHandler deepLinkHandler) {
            deepLinkHandler.handleIntent();
        }

        /**
         * Builds one downloader in the constructor and applies whatever GUID the download returns.
         */
        public abstract class LinkHandler {
            public final DownloadMakeupHelper.TemplateDownloader requestTask;

            public LinkHandler(String[] templateGuidArray, String downloadUrl, String version) {
                // A non-empty download URL downloads from that URL for the first GUID; otherwise
                // the download goes by all GUIDs. The version is parsed with PriceParser,
                // defaulting to TemplateUtils.DEFAULT_VERSION.
                requestTask = (!Strings.isNullOrEmpty(downloadUrl)
                        ? DownloadMakeupHelper.TemplateDownloaderBuilder.fromUrl(downloadUrl, templateGuidArray[0])
                        : DownloadMakeupHelper.TemplateDownloaderBuilder.fromGuids(Lists.newArrayList(templateGuidArray)))
                        .setVersion(PriceParser.parse(version, TemplateUtils.DEFAULT_VERSION))
                        .build();

            }

            public abstract void applyTemplate(String newTemplateGuid);
            public abstract boolean isValidTemplate(String guid);

            @MainThread
            public Single<String> fetchTemplate(boolean isSkipDownloadBC) {
                // Results arrive on the main thread. A too-low template version shows the update
                // alert, and any other error shows the network error. Success applies the GUID and
                // sets makeup mode to LOOKS for either subclass.
                return requestTask.download(isSkipDownloadBC)
                        .observeOn(SchedulerProvider.mainThread())
                        .doOnError(new Consumer<Throwable>() {
                            @Override
                            public void accept(@io.reactivex.annotations.NonNull Throwable throwable) throws Exception {
                                if (throwable instanceof YMKNetworkAPI.TemplateVersionTooLowException) {
                                    showErrorAlert(R.string.Message_Dialog_update_app_to_try);
                                } else {
                                    showNetworkError();
                                }
                            }
                        })
                        .doOnSuccess(new Consumer<String>() {
                                @Override
                                public void accept(@io.reactivex.annotations.NonNull String guid) throws Exception {
                                    applyTemplate(guid);
                                    StatusManager.getDefault().setMakeupMode(MakeupMode.LOOKS, false);
                                }
                           });
            }
        }

        public final class LooksLinkHandler extends LinkHandler {
            public LooksLinkHandler(String[] templateGuidArray, String downloadUrl, String version) {
                super(templateGuidArray, downloadUrl, version);
            }

            @Override
            public void applyTemplate(String newTemplateGuid) {
                // The look is recorded only if it exists locally. hasTemplateFallback is set and
                // runWhenReady is called in every case, so the flow goes on; continuation skips
                // the template extra while templateGuid is still null.
                if (isValidTemplate(newTemplateGuid)) {
                    MakeupMode makeupMode = MakeupMode.LOOKS;
                    DeepLinkHandler.this.makeupMode = makeupMode;
                    beautyMode = BeautyMode.UNDEFINED;
                    templateGuid = newTemplateGuid;
                    useTemplate = new DownloadUseUtils.UseTemplate.Builder()
                            .lookGuid(newTemplateGuid)
                            .makeupMode(makeupMode)
                            .beautyMode(beautyMode)
                            .build();
                }
                hasTemplateFallback = true;
                runWhenReady(continuation);
            }

            @Override
            public boolean isValidTemplate(String guid) {
                return PanelDataCenter.itemExists(guid);
            }
        }

        public final class TemplateLinkHandler extends LinkHandler {
            public final String patternGuid;
            public final String paletteGuid;
            public final MakeupMode makeupMode;
            public final BeautyMode beautyMode;

            public TemplateLinkHandler(String patternGuid, String paletteGuid, MakeupMode makeupMode, BeautyMode beautyMode,
                                String downloadUrl, String version
            ) {
                // The single GUID is built from the beauty mode, pattern and palette, the same way
                // getTemplateGuid builds it for non-Look types.
                super(new String[]{DownloadUseUtils.UseTemplate.buildGuid(beautyMode, patternGuid, paletteGuid)}, downloadUrl, version);
                this.patternGuid = patternGuid;
                this.paletteGuid = paletteGuid;
                this.makeupMode = makeupMode;
                this.beautyMode = beautyMode;
            }

            @Override
            public void applyTemplate(String newTemplateGuid) {
                // A perfect-style entry records the pattern and palette even when the item is not
                // ready.
                if (isValidTemplate(newTemplateGuid) || enterPerfectStyle) {
                    DeepLinkHandler.this.makeupMode = makeupMode;
                    DeepLinkHandler.this.beautyMode = beautyMode;
                    templateGuid = newTemplateGuid;
                    useTemplate = new DownloadUseUtils.UseTemplate.Builder()
                            .patternGuid(patternGuid)
                            .paletteGuid(paletteGuid)
                            .makeupMode(makeupMode)
                            .beautyMode(beautyMode)
                            .build();
                }
                hasTemplateFallback = true;
                runWhenReady(continuation);
            }

            @Override
            public boolean isValidTemplate(String guid) {
                // Pattern-only beauty modes need only item records; other modes need the item to
                // be ready.
                return DownloadUseUtils.UseTemplate.isPatternOnly(beautyMode)
                        ? PanelDataCenter.hasItemRecords(guid)
                        : PanelDataCenter.isItemReady(guid);
            }
        }
    }
}
