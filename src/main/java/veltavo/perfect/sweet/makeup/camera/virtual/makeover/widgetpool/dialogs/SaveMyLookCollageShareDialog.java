/*
 * Shows a pager of collage pages built from the current makeup look, and lets the user save,
 * share, print or get a QR code for the page on screen. Calling startLoading builds a cached Rx
 * chain. It reads the arguments and brand id on the main thread, resolves edit data on an io
 * thread, and then fills standardTemplates on the main thread. registerObservers, run on the first
 * onStart, subscribes to that chain to append those templates to the adapter, while remote loads
 * and request callbacks may prepend more. Every action goes through withSavedUri, which exports
 * the current page once and caches the image id per page index in pageImageIds, so repeating an
 * action on that page reuses the saved file. Mode and the brand setting flags pick the layout, the
 * buttons and the template sources.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.dialogs;

import app.content.dao.ImageFile;
import app.appinfo.PfCommons;
import app.dialogs.ShareDialogFragment;
import app.dialogs.ShareOptionsText;
import app.feedback.Marker;
import intents.ActivityLauncher;
import app.ids.BaseDialogFragment;
import app.ids.MediaStoreHelper;
import app.futures.FutureCallbacks;
import app.preferences.BrandCampaignPreferences;
import app.sku2.SkuSelection;
import app.threading.ThreadChecks;
import app.ui.AnimationDisabler;
import makeup.state.BeautifierStateHelper;
import checks.Preconditions2;
import rx.ErrorConsumers;
import app.content.ToastUtils;
import export.ExportWarmup;
import cache.CacheInitializer;
import preload.ResourcePreloader;
import app.util.BitmapUtils;
import app.util.CollectionUtils;
import app.util.HangupListeners;
import app.util.ResourceUtils;
import app.util.ViewThrottler;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.annotation.WorkerThread;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.BaseFragmentActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.Globals;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.CameraActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.LandscapePhotoQRCodeActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.PhotoQRCodeActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.ConfigEvent;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKBeforeAfterEvent;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKPhoto_QrcodeEvent;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKResultPagePopupEvent;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.consultation.CollageUnit;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.consultation.ConsultationModeUnit;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.youcam.sku.SkuMetadata;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.masteraccess.Exporter;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.pages.editview.savemylook.collage.CollagePagerAdapter;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.PanelDataCenter;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.event.ContestUnit;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.event.EventUnit;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.ViewAnimationUtils;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.brandcampaign.ShareUtils;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.collageBasicView.CollageTemplateSource;

import com.torletro.youcammakeup.jniproxy.UIImageOrientation;
import com.torletro.youcammakeup.kernelctrl.ShareActionProvider;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupLookSettings;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.requests.CollageTemplateRequest;
import com.torletro.youcammakeup.kernelctrl.preference.QuickLaunchPreferenceHelper;
import com.torletro.youcammakeup.kernelctrl.sku.SkuManager2;
import com.torletro.youcammakeup.kernelctrl.status.SessionState;
import com.torletro.youcammakeup.kernelctrl.status.StatusManager;
import com.torletro.youcammakeup.kernelctrl.viewengine.ImageBufferWrapper;
import com.torletro.youcammakeup.kernelctrl.viewengine.ViewEngine;
import com.google.common.collect.ImmutableList;
import com.google.common.util.concurrent.FutureCallback;
import com.pf.common.utility.Log;
import com.pf.ymk.model.BeautyMode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import w.IndicatorView;
import w.LoadingCircleView;

/**
 * Dialog fragment that owns the collage pager, its adapter and the per-page export cache. Most
 * state lives in public fields shared by the view setup, the load chain and the click handlers.
 */
public class SaveMyLookCollageShareDialog extends BaseDialogFragment {
    /**
     * Created once when the class loads, so it identifies this dialog type only within one process
     * run.
     */
    public static final UUID ID = UUID.randomUUID();
    private static final String TAG = "SaveMyLookCollageShareDialog";
    /**
     * Extra on the host activity's intent. onResume dismisses the dialog when it is true.
     * onActivityCreated removes it, so only a value set after creation triggers that dismiss.
     */
    private static final String SHARED_VIA_DEEPLINK = "DISMISS_COLLAGE_SHARE_DIALOG_FROM_DEEPLINK";
    /**
     * Argument key whose string value is compared with CameraActivity's class name to set
     * openCameraAfterCollage.
     */
    private static final String KEY_COLLAGE_DONE_TARGET = "COLLAGE_DONE_TARGET";
    /**
     * Prepended to a file path by uriForImage to form the uri handed to share, QR code and contest
     * flows.
     */
    private static final String IMAGE_URI_PREFIX = "file://";

    /**
     * Set on the first withSavedUri call, so the export warm-up, cache init and preload run at
     * most once per dialog instance.
     */
    public boolean hasCleanupStarted;
    /**
     * Makes onStart's one-time work, observer registration and offline campaign fallback, run only
     * on the first start.
     */
    public boolean dataLoaded;
    /**
     * Found in onActivityCreated. releaseResources sets it to null, which exportBitmap's success
     * path checks for.
     */
    public ViewPager collageViewPager;
    /**
     * leftCta, middleCta and rightCta are hidden until a setup*Button call gives them text and a
     * throttled click listener.
     */
    public View leftCta;
    public View middleCta;
    public View rightCta;
    /**
     * Holds the collageDoneBtn view. It is the save button when saveEnabled, and the observer in
     * registerObservers enables it once the adapter first changes.
     */
    public TextView saveButton;

    /**
     * Read from the SHOW_SAVE_BUTTON argument. It decides whether the save button is shown and
     * whether the adapter observer enables it.
     */
    public boolean saveEnabled;
    /**
     * When true, goToHome opens the camera instead of the consultation state page.
     */
    public boolean openCameraAfterCollage;

    /**
     * Created once in onActivityCreated and released in releaseResources. Templates reach it from
     * the back (standardTemplates) and the front (remote loads and request callbacks).
     */
    public CollagePagerAdapter collageAdapter;
    /**
     * Kept so it can be unregistered before a replacement is registered, and on release.
     */
    public DataSetObserver collageAdapterObserver;
    /**
     * Set when the templates for the requested collageTemplateId have been found. While it is
     * false, loadTemplates creates a request callback to keep looking for them.
     */
    public boolean hasDefaultTemplates;
    /**
     * Set when the general collage set is available. collectTemplates, getModeTemplates and
     * applyDefaultTemplates update it, and createTemplateCallback copies both flags when it builds
     * the callback.
     */
    public boolean hasCollageTemplates;
    /**
     * Templates gathered locally. The list is final and is only appended to, and
     * addTemplatesToBack pushes its entire contents to the end of the adapter.
     */
    public final List<CollageTemplateSource.CollageTemplate> standardTemplates = new LinkedList<>();
    /**
     * Maps page index to exported image id. It is cleared when pages are prepended, because every
     * index then shifts, and it is null after releaseResources.
     */
    public SparseArray<Long> pageImageIds = new SparseArray<>();

    /**
     * Starts at the default id. applyEditData replaces it with the id shared by the look's
     * settings, and loadTemplates forces -2 when brandId is set.
     */
    public long collageTemplateId = SkuSelection.DEFAULT.getId();
    /**
     * Filled by resolveSkuKey. When it is non-empty, resolveTemplates narrows the result to the
     * one template whose logId matches.
     */
    public String lookTemplateKey = "";
    /**
     * logId of the page last reported as selected, used to skip duplicate selection events and
     * sent as the card in result-popup events.
     */
    public String eventLogId = "";
    /**
     * From the eventId argument. When it is non-empty, resolveTemplates loads templates by event
     * instead of by template id and brand.
     */
    public String eventId = "";
    /**
     * Read from the consultation preferences by loadCampaignCode during loading.
     */
    public String brandId = "";
    /**
     * Cleared by onPagesChanged the first time a template exists at the current position, so that
     * first selection is logged only once.
     */
    public boolean needsFirstEditEvent = true;

    /**
     * Display variants. Each text value is also the boolean argument key that modeFromArguments
     * tests.
     */
    public enum Mode {
        NORMAL("Normal"),
        BRAND_CAMPAIGN("Brand_Campaign"),
        BC_CONTEST("BC_Contest");

        private final String text;

        Mode(String text) {
            this.text = text;
        }

        /**
         * Both campaign variants share the close button, the slide-in animation, popup events
         * instead of before/after events, and skip the look's template ids.
         */
        public static boolean isCampaign(Mode mode) {
            return mode == BRAND_CAMPAIGN || mode == BC_CONTEST;
        }

        public String getKey() {
            return text;
        }
    }

    /**
     * getLayoutId and onCreateDialog read this field, so they see a campaign or contest mode only
     * if readArguments has already run when they are called.
     */
    public Mode mode = Mode.NORMAL;

    /**
     * The brand flags are read once at construction and do not follow later changes to the brand
     * setting.
     */
    public final boolean hasSavedButton = ConsultationModeUnit.getCurrentBrandSetting().isShareToEnabled();

    public final boolean hasPhotoButton = ConsultationModeUnit.getCurrentBrandSetting().isQrCode();

    /**
     * Printing also needs the platform print support check from androidx.print.
     */
    public final boolean hasPrinting = ConsultationModeUnit.getCurrentBrandSetting().isPrintFunctionEnabled() && androidx.print.PrintHelper.systemSupportsPrint();

    /**
     * Only when all three actions are available does setupActionButtons use the home button with
     * three CTAs. Otherwise it falls back to setupDoneButton.
     */
    public final boolean hasAllButtons = hasSavedButton && hasPhotoButton && hasPrinting;

    public final boolean useCollageAndHomeText = !hasAllButtons;

    /**
     * Passed to ContestUnit.launchLookShare when a contest entry is shared.
     */
    public PanelDataCenter.LookType lookType = PanelDataCenter.LookType.NONE;

    /**
     * Starts completed, so if registerObservers subscribes before startLoading runs,
     * addTemplatesToBack fires at once. startLoading replaces it with a cached chain, so later
     * subscribers do not repeat the loading.
     */
    public io.reactivex.Completable loadChain = io.reactivex.Completable.complete();

    /**
     * Set when handleCampaignLink reports that it handled the link. onResume then clears it and
     * runs startShare once.
     */
    public boolean startShareOnResume = false;

    public final View.OnClickListener backClickListener = this::finish;

    public final View.OnClickListener doneClickListener = this::goToHome;

    public final View.OnClickListener homeClickListener = this::openHomePage;

    /**
     * Share flow: onClick logs, disables the button and shows the spinner, then saves or reuses
     * the page's image. onSaved re-enables the button on a null uri, after a direct single-target
     * share, or when the share dialog is dismissed.
     */
    public final View.OnClickListener shareClickListener = new View.OnClickListener() {
        private void onSaved(View view, Uri uri) {
            // Both the fragment and its activity must still be alive before any view is touched,
            // because the result may arrive after the user has left.
            HangupListeners.ActivityHandle check = HangupListeners.fragmentAlive(SaveMyLookCollageShareDialog.this);
            if (!HangupListeners.allOf(HangupListeners.forActivity(getActivity()), check).isAlive()) return;

            hideWaiting();
            // A null uri means the export failed or the file record is missing. Dropping the
            // cached id makes the next tap export again.
            if (uri == null) {
                pageImageIds.remove(collageViewPager.getCurrentItem());
                view.setEnabled(true);
                return;
            }
            showToast(PfCommons.getAppContext().getString(R.string.common_saved_successfully));

            // With the brand option on, a configured email subject and its content travel as query
            // parameters on the uri.
            if (QuickLaunchPreferenceHelper.ConsultationPrefs.isBrandOptionEnabled()) {
                if (!TextUtils.isEmpty(ConsultationModeUnit.getCurrentBrandSetting().getEmailSubject())) {
                    uri = uri.buildUpon()
                            .appendQueryParameter("EMAIL_SUBJECT", ConsultationModeUnit.getCurrentBrandSetting().getEmailSubject())
                            .appendQueryParameter("EMAIL_CONTENT", ConsultationModeUnit.getCurrentBrandSetting().getEmailContent())
                            .build();
                }
                // A single configured share target skips the share sheet.
                if (ConsultationModeUnit.getCurrentBrandSetting().getShareActionTypes().size() == 1) {
                    // The single configured entry is cast to a share action type, which
                    // ShareUtils.targetOf then maps to a target.
                    ShareActionProvider.ShareActionType type = (ShareActionProvider.ShareActionType) ConsultationModeUnit
                            .getCurrentBrandSetting().getShareActionTypes().get(0);
                    ShareUtils.ShareContent content = new ShareUtils.ShareContent.ShareContentBuilder()
                            .setSubject(ConsultationModeUnit.getCurrentBrandSetting().getEmailSubject())
                            .setContent(ConsultationModeUnit.getCurrentBrandSetting().getEmailContent())
                            .setUri(uri)
                            .setTarget(ShareUtils.targetOf(type))
                            .build();
                    ShareUtils.share(getActivity(), content);
                    view.setEnabled(true);
                    return;
                }
            }

            // Otherwise the generic share dialog is used, titled from ShareOptionsText and given
            // the uri.
            Bundle bundle = new Bundle();
            bundle.putString("BUNDLE_KEY_TITLE", ShareOptionsText.shareOptionsText);
            bundle.putParcelable("BUNDLE_KEY_URI", uri);
            ShareDialogFragment shareDialog = new ShareDialogFragment();
            shareDialog.setArguments(bundle);
            shareDialog.setDismissListener(dialogInterface -> view.setEnabled(true));
            FragmentManager fragmentManager = getFragmentManager();
            // An earlier dialog under the same tag is removed first, so at most one is shown. The
            // commit is skipped after state save, because committing then throws
            // IllegalStateException.
            if (fragmentManager != null && !fragmentManager.isDestroyed()) {
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                Fragment previous = fragmentManager.findFragmentByTag("ShareDialog");
                if (previous != null) {
                    transaction.remove(previous);
                }
                if (!fragmentManager.isStateSaved()) {
                    transaction.addToBackStack(null);
                    shareDialog.show(transaction, "ShareDialog");
                }
            }
        }

        @Override
        public void onClick(View view) {
            // logId of the visible template, or an empty string when the adapter has no pages. The
            // same expression is used by every action handler.
            String styleId = collageAdapter.getCount() > 0 ? collageAdapter.getTemplate(collageViewPager.getCurrentItem()).logId : "";
            new YMKBeforeAfterEvent(YMKBeforeAfterEvent.Operation.SHARE, styleId).post();
            view.setEnabled(false);
            showWaiting();
            withSavedUri(uri -> onSaved(view, uri));
        }
    };

    public final View.OnClickListener printClickListener = this::printCollage;

    public final View.OnClickListener qrCodeClickListener = this::requestQrCode;

    /**
     * Receives the saved image's file uri, or null when the export failed or the file record could
     * not be found.
     */
    public interface UriCallback {
        void onUri(Uri uri);
    }

    /**
     * Rx consumer for loadRemoteTemplates. It does nothing once releaseResources has set the
     * adapter to null.
     */
    private void addTemplatesToFront(List<CollageTemplateSource.CollageTemplate> personal) throws Exception {
        if (collageAdapter != null) {
            collageAdapter.addTemplates(CollagePagerAdapter.AddDirection.Front, personal);
        }
    }

    /**
     * Prints the current page's bitmap directly, scaled to fit, without exporting it. An invalid
     * bitmap only produces an error toast.
     */
    private void printCollage(View view) {
        FragmentActivity activity = getActivity();
        if (!HangupListeners.forActivity(activity).isAlive()) return;

        String styleId = collageAdapter.getCount() > 0 ? collageAdapter.getTemplate(collageViewPager.getCurrentItem()).logId : "";
        new YMKBeforeAfterEvent(YMKBeforeAfterEvent.Operation.PRINT, styleId).post();

        Context context = Objects.requireNonNull(activity);
        androidx.print.PrintHelper builder = new androidx.print.PrintHelper(context);
        builder.setScaleMode(androidx.print.PrintHelper.SCALE_MODE_FIT);
        Bitmap bitmap = collageAdapter.getBitmap(collageViewPager.getCurrentItem());
        if (BitmapUtils.isValid(bitmap))
            builder.printBitmap("Perfect Sweet Makeup Collage", bitmap);
        else
            showToast(PfCommons.getAppContext().getString(R.string.more_error));
    }

    /**
     * Chooses the landscape QR activity when the host activity implements Marker. The source tag
     * is stored in the intent so the QR screen can report it.
     */
    private void openQrCode(Uri uri) {
        if (uri == null || !HangupListeners.isActivityAlive(getActivity())) return;
        Intent intent = new Intent(getActivity(), getActivity() instanceof Marker
                ? LandscapePhotoQRCodeActivity.class : PhotoQRCodeActivity.class)
                .putExtra("KEY_IMAGE_URI", uri);
        YMKPhoto_QrcodeEvent.Source.B_A_CARD.putInto(intent);
        getActivity().startActivity(intent);
    }

    /**
     * Logs the request, then exports or reuses the current page before opening the QR screen.
     */
    private void requestQrCode(View view) {
        String styleId = collageAdapter.getCount() > 0 ? collageAdapter.getTemplate(collageViewPager.getCurrentItem()).logId : "";
        new YMKBeforeAfterEvent(YMKBeforeAfterEvent.Operation.GET_QR_CODE, styleId).post();
        withSavedUri(this::openQrCode);
    }

    /**
     * Campaign share: the target comes from the stored share type and page id, and the stored
     * hashtag is the share text.
     */
    private void shareCollage(Uri uri) {
        hideWaiting();
        if (uri == null) return;
        EventUnit.ShareTo.Type type = EventUnit.ShareTo.Type.fromKeyAndPageId(BrandCampaignPreferences.getInstance().getShareType(),
                EventUnit.ShareTo.PageIdType.of(BrandCampaignPreferences.getInstance().getFacebookPageId()));
        ShareUtils.ShareContent content = new ShareUtils.ShareContent.ShareContentBuilder()
                .setContent(BrandCampaignPreferences.getInstance().getHashTag())
                .setUri(uri)
                .setTarget(type.getTarget())
                .build();
        ShareUtils.share(getActivity(), content);
    }

    /**
     * The handle is captured when the button is set up and checked on click, so a click after the
     * fragment has died does nothing. The callback is never null here, so a cached image also ends
     * in the success toast.
     */
    private void saveCollage(HangupListeners.ActivityHandle permissionHandler, View view) {
        if (permissionHandler.isAlive()) {
            String styleId = collageAdapter.getCount() > 0 ? collageAdapter.getTemplate(collageViewPager.getCurrentItem()).logId : "";
            new YMKBeforeAfterEvent(YMKBeforeAfterEvent.Operation.SAVE, styleId).post();

            withSavedUri(new UriCallback() {
                @Override
                public void onUri(Uri uri) {
                    if (uri != null) showToast(PfCommons.getAppContext().getString(R.string.common_saved_successfully));
                }
            });
        }
    }

    /**
     * Logs the popup share, puts the event's default title back if the field is empty, then saves
     * and continues in saveContest.
     */
    private void shareContest(EditText titleEditText, EventUnit.Event event, BaseFragmentActivity activity, View v) {
        new YMKResultPagePopupEvent.ResultPagePopupBuilder(YMKResultPagePopupEvent.Operation.SHARE)
                .setEventId(eventId)
                .setCardUsed(eventLogId)
                .send();

        showWaiting();
        if (TextUtils.isEmpty(titleEditText.getText().toString())) {
            titleEditText.setText(event.getDefaultTitle());
        }
        withSavedUri(uri -> saveContest(activity, titleEditText, uri));
    }

    /**
     * Copies the activity's current extras, adds the image uri and title, and installs the result
     * as the activity's intent before launching the contest share. Color-effect pack, item and
     * background guids are passed as null when any link in their chain is missing.
     */
    private void saveContest(BaseFragmentActivity activity, EditText titleEditText, Uri uri) {
        hideWaiting();
        if (uri == null) return;
        activity.setIntent(new Intent().putExtras(activity.getIntent())
                .putExtra("ImageURI", uri.toString())
                .putExtra("ContestTitle", titleEditText.getText().toString()));
        String id = BeautifierStateHelper.getLastMakeupState().getColorEffect() != null && BeautifierStateHelper.getLastMakeupState().getColorEffect().getPackInfo() != null ? BeautifierStateHelper.getLastMakeupState().getColorEffect().getPackInfo().guid : null;
        String guid = BeautifierStateHelper.getLastMakeupState().getColorEffect() != null && BeautifierStateHelper.getLastMakeupState().getColorEffect().getItemInfo() != null ? BeautifierStateHelper.getLastMakeupState().getColorEffect().getItemInfo().guid : null;
        String guid1 = BeautifierStateHelper.getLastMakeupState().getBackground() != null && BeautifierStateHelper.getLastMakeupState().getBackground().getBackgroundInfo() != null ? BeautifierStateHelper.getLastMakeupState().getBackground().getBackgroundInfo().guid : null;
        ContestUnit.launchLookShare(activity, BeautifierStateHelper.getLastMakeupState().getLookGuid(), lookType, id, guid, guid1);
    }

    public void setLookType(PanelDataCenter.LookType lookType) {
        this.lookType = lookType;
    }

    /**
     * Asks the input method to show the keyboard for the contest title field. The view argument
     * only matches the click listener's shape.
     */
    public static void showKeyboard(EditText titleEditText, View v) {
        InputMethodManager imm = (InputMethodManager) Globals.getInstance().getSystemService(Context.INPUT_METHOD_SERVICE);
        Preconditions2.checkNotNull(imm).showSoftInput(titleEditText, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Runs on an io thread inside buildLoadChain. collageTemplateId must be set first, because
     * resolveSkuKey matches metadata against it. Null settings keep the defaults.
     */
    private void applyEditData(MakeupLookSettings settings) {
        if (settings != null) {
            collageTemplateId = commonTemplateId(templateIdsFor(settings, mode));
            lookTemplateKey = resolveSkuKey(settings);
        }
    }

    private void loadTemplates() {
        // Nothing is loaded without the collage's before photo. The pager then gets only whatever
        // registerObservers appends.
        if (!EventUnit.hasCollageBefore()) return;

        // Two fixed ids are published to StatusManager for the share session. releaseResources
        // resets them to null.
        List<Long> shareTemplateIds = new ArrayList<>();
        shareTemplateIds.add(Long.valueOf(-10L));
        shareTemplateIds.add(Long.valueOf(-11L));
        StatusManager.getDefault().setImageIds(shareTemplateIds);

        // A brand id switches to the brand template set (-2).
        if (!TextUtils.isEmpty(brandId)) {
            collageTemplateId = -2L;
        }
        // Local templates are copied in here and reach the adapter later through
        // registerObservers.
        standardTemplates.addAll(ImmutableList.copyOf(gatherTemplates(mode, collageTemplateId)));

        // Campaign modes count the collage set as present, so a request callback only waits for
        // the requested id's templates.
        if (Mode.isCampaign(mode)) hasCollageTemplates = true;

        // A callback is passed only while the requested templates are still missing. Otherwise the
        // request receives null.
        CollageTemplateRequest.TemplateCallback callback = (!hasDefaultTemplates) ? createTemplateCallback() : null;

        // With the brand option on, the brand-filtered remote loader replaces the template
        // request. Without it, a request is sent only when the network is available.
        if (QuickLaunchPreferenceHelper.ConsultationPrefs.isBrandOptionEnabled()) {
            loadRemoteTemplates();
        } else if (YMKNetworkAPI.isNetworkAvailable()) {
            CollageTemplateRequest.request(collageTemplateId, eventId, brandId, callback, ConsultationModeUnit.CompletionCallback.noOp);
        }
    }

    /**
     * Close button handler in campaign modes: logs a cancel with the event and card, then
     * dismisses.
     */
    private void cancelResultPopup(View view) {
        new YMKResultPagePopupEvent.ResultPagePopupBuilder(YMKResultPagePopupEvent.Operation.CANCEL)
                .setEventId(eventId)
                .setCardUsed(eventLogId)
                .send();
        dismiss();
    }

    /**
     * If handleCampaignLink took over, the share waits for the next onResume. Otherwise it starts
     * at once.
     */
    private void shareCampaign(View view) {
        startShareOnResume = ActivityLauncher.handleCampaignLink(getActivity());
        ConfigEvent.setSessionTag(String.valueOf(eventId));
        new YMKResultPagePopupEvent.ResultPagePopupBuilder(YMKResultPagePopupEvent.Operation.SHARE)
                .setEventId(eventId)
                .setCardUsed(eventLogId)
                .send();
        if (!startShareOnResume) startShare();
    }

    /**
     * Runs whenever the adapter's contents change. It logs the first selection and keeps the
     * indicator and the current page in step with the page count.
     */
    private void onPagesChanged(IndicatorView indicatorView, LoadingCircleView busyIndicatorView, CollagePagerAdapter.AddDirection direction) {
        if (needsFirstEditEvent) {
            CollageTemplateSource.CollageTemplate selected = collageAdapter.getTemplate(collageViewPager.getCurrentItem());
            if (selected != null) {
                String selectedLogId = selected.logId;
                logEditSelection(selectedLogId);
                needsFirstEditEvent = false;
                eventLogId = selectedLogId;
            }
        }
        if (getView() == null) return;

        int newCount = collageAdapter.getCount();
        int oldCount = indicatorView.getCount();

        // Prepending shifts existing pages right, so the cached ids no longer match their indices
        // and the current item moves forward to stay on the same page. For example, with current 0
        // and 3 dots, one prepended page gives current 1 and 4 dots.
        if (direction == CollagePagerAdapter.AddDirection.Front) {
            if (pageImageIds != null) pageImageIds.clear();
            int currentIndex = collageViewPager.getCurrentItem() + 1;
            oldCount++;
            indicatorView.setCount(oldCount);
            indicatorView.setIndex(currentIndex);
            collageViewPager.setCurrentItem(currentIndex, false);
        }
        // Indicator dots appear only when there are 2 or more pages. The busy circle hides as soon
        // as any page exists.
        if (newCount != oldCount) indicatorView.setCount(newCount);
        indicatorView.setVisibility(newCount > 1 ? View.VISIBLE : View.INVISIBLE);
        busyIndicatorView.setVisibility(newCount > 0 ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * Loads brand-filtered collages on an io thread and prepends them on the main thread. Errors
     * are dropped by the empty consumer, and the subscription is registered through addDisposable.
     */
    public final void loadRemoteTemplates() {
        addDisposable(new CollageUnit.CollageLoader().withBrandFilter().loadFilteredCollages()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(this::addTemplatesToFront, io.reactivex.internal.functions.Functions.emptyConsumer()));
    }

    /**
     * Detaches the adapter from the pager before releasing it and unregisters the observer first.
     * In-flight exports then see null fields and stop. It also clears the ids published in
     * loadTemplates.
     */
    public void releaseResources() {
        if (collageViewPager != null) {
            collageViewPager.setAdapter(null);
            collageViewPager = null;
        }
        if (collageAdapter != null) {
            if (collageAdapterObserver != null) {
                collageAdapter.unregisterDataSetObserver(collageAdapterObserver);
                collageAdapterObserver = null;
            }
            collageAdapter.release();
            collageAdapter = null;
        } else {
            collageAdapterObserver = null;
        }
        if (pageImageIds != null) {
            pageImageIds.clear();
            pageImageIds = null;
        }
        StatusManager.getDefault().setImageIds(null);
    }

    /**
     * Shows the spinner, which shareCollage hides when the uri arrives.
     */
    public final void startShare() {
        showWaiting();
        withSavedUri(this::shareCollage);
    }

    /**
     * Uses the page index at call time. A cached id for that page skips the export and only
     * refreshes the last image id. An invalid bitmap dismisses the dialog.
     */
    public void withSavedUri(UriCallback callback) {
        int index = collageViewPager.getCurrentItem();

        if (!hasCleanupStarted) {
            ExportWarmup.start();
            CacheInitializer.init();
            ResourcePreloader.preload();
            hasCleanupStarted = true;
        }

        // For example, if page 2 was shared before, saving page 2 reuses the stored id, and only a
        // null callback gets the plain success toast.
        if (pageImageIds != null && pageImageIds.get(index) != null) {
            Long imageIdLong = pageImageIds.get(index);
            Globals.getInstance().setLastImageId(imageIdLong);
            if (callback == null)
                showToast(PfCommons.getAppContext().getString(R.string.common_saved_successfully));
            else
                callback.onUri(uriForImage(imageIdLong));
            return;
        }

        Bitmap bitmap = collageAdapter.getBitmap(index);
        if (BitmapUtils.isValid(bitmap)) {
            exportBitmap(bitmap, callback);
        } else {
            dismiss();
        }
    }

    /**
     * Empty ids are ignored, and campaign modes never send before/after selection events.
     */
    public final void logEditSelection(String selectedLogId) {
        if (!selectedLogId.isEmpty()) {
            if (!Mode.isCampaign(mode)) {
                new YMKBeforeAfterEvent(selectedLogId).post();
            }
        }
    }

    /**
     * Wraps the bitmap in an image buffer and exports it asynchronously against the current
     * StatusManager image id. The buffer is released on both success and failure.
     */
    public final void exportBitmap(Bitmap origin, UriCallback callback) {
        // Captured before the export starts. The existing comment on the put below relies on this
        // value.
        final int index = collageViewPager.getCurrentItem();
        final ImageBufferWrapper toolImgBufWrapper = new ImageBufferWrapper();
        toolImgBufWrapper.loadBitmap(origin);
        Exporter.ExportRequest export = ViewEngine.getInstance()
                .createExportRequest(StatusManager.getDefault().getImageId());
        FutureCallbacks.addCallback(Globals.getInstance().getExporter().exportImage(UIImageOrientation.ImageRotate0, toolImgBufWrapper, false, export),
                new FutureCallback<Exporter.ExportResult>() {
                    @Override
                    public void onSuccess(Exporter.ExportResult result) {
                        releaseBuffer();
                        // The dialog was released before the export finished. The result is logged
                        // and no callback runs.
                        if (pageImageIds == null || collageViewPager == null) {
                            Log.wtf(TAG, "", new Throwable("call release() before image exported!!!"));
                            return;
                        }
                        Globals.getInstance().setLastImageId(result.getImageId());
                        // The id is stored under the page that was current when the export
                        // started.
                        pageImageIds.put(index, result.getImageId());
                        // The callback is posted to the UI thread because it touches views. On
                        // failure a toast is shown and the callback gets a null uri.
                        Globals.runOnUiThread(() -> deliverResult(callback, result));
                    }

                    @Override
                    public void onFailure(@NonNull Throwable ex) {
                        releaseBuffer();
                        // The toast shows the exception message, and the callback is still told
                        // about the failure so the caller can reset its UI.
                        showToast("error code: " + ex.getMessage());
                        Globals.runOnUiThread(() -> {
                            if (callback != null) callback.onUri(null);
                        });
                    }

                    private void deliverResult(UriCallback callback, Exporter.ExportResult result) {
                        if (callback != null) callback.onUri(uriForImage(result.getImageId()));
                    }

                    private void releaseBuffer() {
                        toolImgBufWrapper.release();
                    }
                });
    }

    /**
     * Sets up the left CTA only while the activity is alive. leftCta already carries this id, so
     * findViewById returns leftCta itself. The click goes through the activity's throttler.
     */
    public final void setupLeftButton(@StringRes int textId, View.OnClickListener click) {
        if (!HangupListeners.isActivityAlive(getActivity())) return;
        BaseFragmentActivity activity = (BaseFragmentActivity) getActivity();
        TextView cta = leftCta.findViewById(R.id.collageLeftButtonText);
        cta.setText(textId);
        leftCta.setOnClickListener(activity.getClickThrottler().wrap(click));
        leftCta.setVisibility(View.VISIBLE);
    }

    /**
     * Same as setupLeftButton, for the middle CTA.
     */
    public final void setupMiddleButton(@StringRes int textId, View.OnClickListener click) {
        if (!HangupListeners.isActivityAlive(getActivity())) return;
        BaseFragmentActivity activity = (BaseFragmentActivity) getActivity();

        TextView cta = middleCta.findViewById(R.id.collageMiddleButtonText);
        cta.setText(textId);
        middleCta.setOnClickListener(activity.getClickThrottler().wrap(click));
        middleCta.setVisibility(View.VISIBLE);
    }

    /**
     * Uses ViewThrottler's default delay in milliseconds.
     */
    public final void setupRightButton(@StringRes int textId, View.OnClickListener click) {
        setupRightButtonWithDelay(textId, click, ViewThrottler.DEFAULT_DELAY_MS, TimeUnit.MILLISECONDS);
    }

    /**
     * Like the other setup methods, but the throttle window is set by the caller. For example,
     * setupCampaignUi passes 1 second.
     */
    public final void setupRightButtonWithDelay(@StringRes int textId, View.OnClickListener click,
                                                long delay, TimeUnit timeUnit) {
        if (!HangupListeners.isActivityAlive(getActivity())) return;
        BaseFragmentActivity activity = (BaseFragmentActivity) getActivity();
        TextView cta = rightCta.findViewById(R.id.collageRightButtonText);
        cta.setText(textId);
        rightCta.setOnClickListener(activity.getClickThrottler().wrapWithDelay(delay, timeUnit, click));
        rightCta.setVisibility(View.VISIBLE);
    }

    /**
     * Returns the id shared by all non-default entries, or the default id when they differ.
     */
    public static long commonTemplateId(Iterable<Long> candidates) {
        // Examples: [DEFAULT, 5, null, 5] gives 5, [5, 7] gives DEFAULT, and an empty list gives
        // DEFAULT.
        long result = SkuSelection.DEFAULT.getId();
        for (Long candidate : candidates) {
            if (candidate == null) continue;
            if (candidate.equals(SkuSelection.DEFAULT.getId())) continue;

            if (result == SkuSelection.DEFAULT.getId()) {
                result = candidate;
            } else if (result != candidate.longValue()) {
                result = SkuSelection.DEFAULT.getId();
                break;
            }
        }
        return result;
    }

    /**
     * Campaign modes ignore the look's template ids and return only the default, so
     * commonTemplateId resolves to the default id.
     */
    public static List<Long> templateIdsFor(MakeupLookSettings settings, Mode mode) {
        switch (mode) {
            case BRAND_CAMPAIGN:
            case BC_CONTEST:
                return Collections.singletonList(SkuSelection.DEFAULT.getId());
            default:
                return settings.getCollageTemplateIds();
        }
    }

    /**
     * Used when not all three actions are enabled. It sets the done button to go home, then places
     * the enabled actions. For example, with share off and QR and print on, QR goes in the middle
     * and print on the right.
     */
    public final void setupDoneButton() {
        if (!HangupListeners.isActivityAlive(getActivity())) return;
        if (getView() == null) return;
        BaseFragmentActivity activity = (BaseFragmentActivity) getActivity();

        View doneButton = getView().findViewById(R.id.collageDoneBtn);
        doneButton.setOnClickListener(activity.getClickThrottler().wrap(doneClickListener));
        doneButton.setVisibility(View.VISIBLE);

        if (hasSavedButton) {
            if (hasPhotoButton) {
                setupMiddleButton(R.string.common_Share, shareClickListener);
                setupRightButton(R.string.get_photo, qrCodeClickListener);
            } else if (hasPrinting) {
                setupMiddleButton(R.string.common_Share, shareClickListener);
                setupRightButton(R.string.common_Print, printClickListener);
            } else {
                setupRightButton(R.string.common_Share, shareClickListener);
            }
        } else {
            if (hasPhotoButton) {
                if (hasPrinting) {
                    setupMiddleButton(R.string.get_photo, qrCodeClickListener);
                    setupRightButton(R.string.common_Print, printClickListener);
                } else {
                    setupRightButton(R.string.get_photo, qrCodeClickListener);
                }
            } else {
                setupRightButton(R.string.common_Print, printClickListener);
            }
        }
    }

    /**
     * Home button for the three-CTA brand layout. It goes to the consultation state page without
     * dismissing the dialog.
     */
    public final void setupHomeButton() {
        if (!HangupListeners.isActivityAlive(getActivity())) return;
        if (getView() == null) return;
        BaseFragmentActivity activity = (BaseFragmentActivity) getActivity();

        View homeButton = getView().findViewById(R.id.collageHomeButton);
        homeButton.setOnClickListener(activity.getClickThrottler().wrap(homeClickListener));
        homeButton.setVisibility(View.VISIBLE);
    }

    /**
     * The save button starts disabled. The adapter observer from registerObservers enables it on
     * the first content change.
     */
    public final void setupSaveButton(TextView button) {
        if (!HangupListeners.isActivityAlive(getActivity())) return;
        BaseFragmentActivity activity = (BaseFragmentActivity) getActivity();
        HangupListeners.ActivityHandle handler = HangupListeners.fragmentAlive(this);
        button.setOnClickListener(activity.getClickThrottler().wrap(v -> saveCollage(handler, v)));
        button.setText(R.string.action_SAVE);
        button.setVisibility(View.VISIBLE);
        button.setEnabled(false);
    }

    /**
     * Proceeds only when added is empty and the mode is a campaign or the id is -2. For example, a
     * campaign with nothing added falls back, while normal mode with id 7 returns at once.
     */
    public final void applyDefaultTemplates(Collection<CollageTemplateSource.CollageTemplate> added, boolean addToAdapter) {
        if (!Mode.isCampaign(mode) && collageTemplateId != -2L || !added.isEmpty())
            return;

        // Resets to the default id and its flags, then gathers normal-mode templates again. It
        // requests the default templates if they are still missing.
        hasCollageTemplates = false;
        hasDefaultTemplates = false;
        collageTemplateId = SkuSelection.DEFAULT.getId();
        standardTemplates.addAll(ImmutableList.copyOf(gatherTemplates(Mode.NORMAL, collageTemplateId)));
        if (addToAdapter) addTemplatesToBack();
        if (!hasCollageTemplates || !hasDefaultTemplates)
            CollageTemplateRequest.request(collageTemplateId, "", "", createTemplateCallback(), ConsultationModeUnit.CompletionCallback.noOp);
    }

    /**
     * Order matters: id-specific templates first, then the classic set, then the magazine set.
     * collectTemplates and getModeTemplates read the fields, and only the magazine lookup uses the
     * id parameter.
     */
    public final Collection<CollageTemplateSource.CollageTemplate> gatherTemplates(Mode mode, long collageTemplateId) {
        Collection<CollageTemplateSource.CollageTemplate> templates = new ArrayList<>();
        templates.addAll(collectTemplates());
        templates.addAll(getModeTemplates(mode));
        templates.addAll(getMagazineTemplates(mode, collageTemplateId));
        return templates;
    }

    /**
     * Used only for a non-default id whose templates need no update. Any result marks both the
     * requested and the collage templates as found.
     */
    public final Collection<? extends CollageTemplateSource.CollageTemplate> collectTemplates() {
        Collection<CollageTemplateSource.CollageTemplate> templates = Collections.emptyList();
        if (collageTemplateId != SkuSelection.DEFAULT.getId() && !CollageTemplateRequest.isUpdateRequired(collageTemplateId, eventId, brandId)) {
            templates = resolveTemplates();
            if (!templates.isEmpty()) {
                hasDefaultTemplates = true;
                hasCollageTemplates = true;
            }
        }
        return templates;
    }

    /**
     * An event id wins over the template id and brand. With a look key, only the template matching
     * it (or the first template) is returned.
     */
    public final Collection<CollageTemplateSource.CollageTemplate> resolveTemplates() {
        if (!TextUtils.isEmpty(eventId)) {
            return PanelDataCenter.loadCollageTemplates(eventId);
        } else {
            List<CollageTemplateSource.CollageTemplate> result = CollageTemplateSource.getInstance().getTemplates(collageTemplateId, brandId);
            if (result.isEmpty()) return result;

            return !TextUtils.isEmpty(lookTemplateKey) ? Collections.singletonList(findSelectedTemplate(result)) : result;
        }
    }

    /**
     * The caller must pass a non-empty list. With no logId match, the first template is returned.
     */
    public final CollageTemplateSource.CollageTemplate findSelectedTemplate(List<CollageTemplateSource.CollageTemplate> templates) {
        CollageTemplateSource.CollageTemplate match = templates.get(0);
        for (CollageTemplateSource.CollageTemplate template : templates) {
            if (template.logId.equals(lookTemplateKey)) {
                match = template;
                break;
            }
        }
        return match;
    }

    /**
     * Makes sure the template source is loaded, then reads entry 2 of the CLASSIC map. The result
     * may be null when that entry is missing.
     */
    public static List<CollageTemplateSource.CollageTemplate> getClassicTemplates() {
        List<CollageTemplateSource.CollageTemplate> templates = Collections.emptyList();
        CollageTemplateSource.getInstance().ensureLoaded();
        HashMap<Integer, List<CollageTemplateSource.CollageTemplate>> map = CollageTemplateSource.getInstance().loadedTemplates
                .get(CollageTemplateSource.ItemType.CLASSIC);
        return map != null ? map.get(2) : templates;
    }

    /**
     * Builds a callback that accumulates templates across responses, starting from the current
     * flags. Once both kinds are found, it prepends them to the adapter and stops listening.
     */
    public final CollageTemplateRequest.TemplateCallback createTemplateCallback() {
        return new CollageTemplateRequest.TemplateCallback() {
            public final List<CollageTemplateSource.CollageTemplate> collected = new ArrayList<>();
            public boolean hasCollage = hasCollageTemplates;
            public boolean hasDefault = hasDefaultTemplates;

            @Override
            public void onTemplatesLoaded(long lastFetchedId, String lastCollectionId, CollageTemplateRequest.TemplateResponse response) {
                // Example with a non-default id 7: the response for 7 puts the id-7 templates at
                // the front and a request for DEFAULT follows with this callback. The DEFAULT
                // response adds the classic set, both flags are true, the list is prepended and no
                // further request is made.
                collect(lastFetchedId);
                boolean keepListening = true;
                if (hasCollage && hasDefault) {
                    if (collageAdapter != null) collageAdapter.addTemplates(CollagePagerAdapter.AddDirection.Front, collected);
                    applyDefaultTemplates(collected, true);
                    keepListening = false;
                }
                // After any response other than DEFAULT or -2, the default id is requested next.
                // The callback is passed only while it still waits for templates.
                if (lastFetchedId != SkuSelection.DEFAULT.getId() && lastFetchedId != -2L)
                    CollageTemplateRequest.request(SkuSelection.DEFAULT.getId(), "", "", keepListening ? this : null, ConsultationModeUnit.CompletionCallback.noOp);
            }

            // A DEFAULT response supplies the classic set, which also counts as the requested set
            // when the requested id is DEFAULT. A response for the requested id puts its templates
            // first, and for -2 it also counts as the collage set.
            public final void collect(long lastFetchedId) {
                if (!hasCollage && lastFetchedId == SkuSelection.DEFAULT.getId()) {
                    List<CollageTemplateSource.CollageTemplate> templates = getClassicTemplates();
                    if (!CollectionUtils.isEmpty(templates)) {
                        collected.addAll(templates);
                        hasCollage = true;
                        if (lastFetchedId == collageTemplateId) hasDefault = true;
                    }
                } else if (!hasDefault && lastFetchedId == collageTemplateId) {
                    collected.addAll(0, resolveTemplates());
                    hasDefault = true;
                    if (lastFetchedId == -2L)
                        hasCollage = true;
                }
            }
        };
    }

    /**
     * The classic set is used only in normal mode, outside the -2 set, when the default templates
     * need no update. It also counts as the requested templates when the requested id is the
     * default. The result is never null.
     */
    public final Collection<? extends CollageTemplateSource.CollageTemplate> getModeTemplates(Mode mode) {
        if (mode == Mode.NORMAL && collageTemplateId != -2L
                && !CollageTemplateRequest.isUpdateRequired(SkuSelection.DEFAULT.getId(), eventId, brandId)) {
            List<CollageTemplateSource.CollageTemplate> templates = getClassicTemplates();
            if (!CollectionUtils.isEmpty(templates)) {
                hasCollageTemplates = true;
                if (collageTemplateId == SkuSelection.DEFAULT.getId()) {
                    hasDefaultTemplates = true;
                }
            }
            return templates != null ? templates : Collections.<CollageTemplateSource.CollageTemplate>emptyList();
        }
        return Collections.emptyList();
    }

    /**
     * Reads entry 2 of the cached MAGAZINE map in normal mode outside the -2 set. Otherwise the
     * result is an empty list, never null.
     */
    public static Collection<? extends CollageTemplateSource.CollageTemplate> getMagazineTemplates(Mode mode, long collageTemplateId) {
        List<CollageTemplateSource.CollageTemplate> templates = Collections.emptyList();
        if (mode == Mode.NORMAL && collageTemplateId != -2L) {
            HashMap<Integer, List<CollageTemplateSource.CollageTemplate>> map = CollageTemplateSource.getInstance().cachedTemplates
                    .get(CollageTemplateSource.ItemType.MAGAZINE);
            if (map != null && map.get(2) != null) {
                templates = map.get(2);
            }
        }
        return templates;
    }

    /**
     * Appends the whole standardTemplates list each time it is called.
     */
    public final void addTemplatesToBack() {
        collageAdapter.addTemplates(CollagePagerAdapter.AddDirection.Back, standardTemplates);
    }

    /**
     * Returns at least 1, so the indicator has a dot before any template arrives.
     */
    public final int getPageCount() {
        return standardTemplates.isEmpty() ? 1 : standardTemplates.size();
    }

    /**
     * Must run off the main thread, which is checked. It returns the getMakeupCam value of the
     * first SKU feature whose metadata customer id equals collageTemplateId, or an empty string
     * when none matches.
     */
    @WorkerThread
    public final String resolveSkuKey(MakeupLookSettings settings) {
        ThreadChecks.checkWorkerThread();
        for (BeautyMode mode : BeautyMode.getSkuFeatures()) {
            MakeupLookSettings.BaseSetting baseSetting = settings.getSettingFor(mode);
            if (baseSetting == null || baseSetting.getMetadata() == null) continue;

            SkuMetadata meta = baseSetting.getMetadata();
            if (meta.getCustomerId() == collageTemplateId) {
                return SkuManager2.getInstance().getSkuInfo(meta.getSkuGuid(), true).getMakeupCam(baseSetting.getPatternId());
            }
        }
        return "";
    }

    /**
     * Maps the image id to a file id and then to its file record. A missing record gives a toast
     * and null. Otherwise the result is the file prefix plus the path.
     */
    public static Uri uriForImage(long imageId) {
        long dbId = MediaStoreHelper.getImageDao().getFileId(imageId);
        ImageFile image = MediaStoreHelper.getFileDao().getFile(dbId);
        if (image == null) {
            showToast(PfCommons.getAppContext().getString(R.string.Message_Dialog_File_Not_Found));
            return null;
        }
        return Uri.parse(IMAGE_URI_PREFIX + image.getPath());
    }

    /**
     * BRAND_CAMPAIGN is checked before BC_CONTEST, so if both flags are true the result is
     * BRAND_CAMPAIGN. With neither flag, the mode is NORMAL.
     */
    public static Mode modeFromArguments(Bundle arguments) {
        Mode[] keyType = {Mode.BRAND_CAMPAIGN, Mode.BC_CONTEST};
        for (Mode mode : keyType) {
            if (arguments.getBoolean(mode.getKey(), false)) {
                return mode;
            }
        }
        return Mode.NORMAL;
    }

    /**
     * Posts to the UI thread, so export callbacks and static helpers can call it from any thread.
     */
    public static void showToast(CharSequence msg) {
        Globals.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.createBuilder()
                        .setMessage(msg)
                        .setGravity(Gravity.CENTER).show();
            }
        });
    }

    /**
     * Dismissing commits a fragment transaction, which is not allowed after state save. In that
     * case the dialog simply stays open.
     */
    @Override
    public void dismiss() {
        Log.debug(TAG, "dismiss isStateSaved: " + isStateSaved());
        if (!isStateSaved()) super.dismiss();
    }

    /**
     * Without arguments the defaults stay as they are. The brand id is read separately by
     * loadCampaignCode.
     */
    public final void readArguments() {
        if (getArguments() == null) return;

        mode = modeFromArguments(getArguments());
        eventId = getArguments().getString("eventId", "");
        openCameraAfterCollage = CameraActivity.class.getName().equals(getArguments().getString(KEY_COLLAGE_DONE_TARGET));
        saveEnabled = getArguments().getBoolean("SHOW_SAVE_BUTTON");
    }

    /**
     * First step of the load chain, run on the main thread before the edit data is resolved.
     */
    private void loadStateFromArguments() {
        readArguments();
        loadCampaignCode();
    }

    public final void loadCampaignCode() {
        brandId = QuickLaunchPreferenceHelper.ConsultationPrefs.getBrandId();
    }

    /**
     * Does nothing once the view is gone. Result callbacks call it and hideWaiting without
     * checking.
     */
    public final void showWaiting() {
        if (getView() != null) {
            getView().findViewById(R.id.dialogWaitingCursor).setVisibility(View.VISIBLE);
        }
    }

    public final void hideWaiting() {
        if (getView() != null) {
            getView().findViewById(R.id.dialogWaitingCursor).setVisibility(View.GONE);
        }
    }

    /**
     * Clears the contest title when the field gains focus. shareContest restores the default title
     * if the user leaves it empty.
     */
    public static void clearText(EditText editText, View v, boolean hasFocus) {
        if (hasFocus) editText.getText().clear();
    }

    /**
     * Back button: logs BACK with the current template, then dismisses.
     */
    private void finish(View view) {
        new YMKBeforeAfterEvent(YMKBeforeAfterEvent.Operation.BACK,
                collageAdapter.getCount() > 0 ? collageAdapter.getTemplate(collageViewPager.getCurrentItem()).logId : "").post();
        dismiss();
    }

    /**
     * Dismisses first, then navigates. The camera opens only when the host is not already
     * CameraActivity, and the extra marks that launch for the camera's new-intent handling.
     */
    private void goToHome(View view) {
        dismiss();
        new YMKBeforeAfterEvent(YMKBeforeAfterEvent.Operation.BACK,
                collageAdapter.getCount() > 0 ? collageAdapter.getTemplate(collageViewPager.getCurrentItem()).logId : "").post();
        if (openCameraAfterCollage) {
            if (!(getActivity() instanceof CameraActivity)) {
                ActivityLauncher.startCamera(getActivity(),
                        new Intent().putExtra("IGNORE_ON_NEW_INTENT", true));
            }
        } else {
            ConsultationModeUnit.showUSStatePageOrAction(getActivity());
        }
    }

    /**
     * Unlike goToHome, this leaves the dialog open while going to the consultation state page.
     */
    private void openHomePage(View view) {
        new YMKBeforeAfterEvent(YMKBeforeAfterEvent.Operation.HOME,
                collageAdapter.getCount() > 0 ? collageAdapter.getTemplate(collageViewPager.getCurrentItem()).logId : "").post();
        ConsultationModeUnit.showUSStatePageOrAction(getActivity());
    }

    /**
     * Runs only in contest mode, with a live activity and an event on its intent. It sets the
     * title, makes the title editable with a default, and turns the right CTA into the contest
     * share.
     */
    public final void setupContestUi() {
        if (mode != Mode.BC_CONTEST) return;
        if (!HangupListeners.isActivityAlive(getActivity())) return;
        if (getView() == null) return;
        BaseFragmentActivity activity = (BaseFragmentActivity) getActivity();

        EventUnit.Event event = EventUnit.eventFromIntent(activity.getIntent());
        if (event == EventUnit.Event.NONE) {
            return;
        }

        if (!TextUtils.isEmpty(event.getTitle())) {
            ((TextView) getView().findViewById(R.id.collageTitle)).setText(event.getTitle());
            getView().findViewById(R.id.collageTitle).setVisibility(View.VISIBLE);
        } else {
            getView().findViewById(R.id.collageTitle).setVisibility(View.GONE);
        }

        final EditText titleEditText = (EditText) getView().findViewById(R.id.collageTitleEditText);
        titleEditText.setOnFocusChangeListener((v, hasFocus) -> clearText(titleEditText, v, hasFocus));
        titleEditText.setText(event.getDefaultTitle());

        getView().findViewById(R.id.collagePencil).setOnClickListener(activity.getClickThrottler().wrap(v -> showKeyboard(titleEditText, v)));
        setupRightButton(R.string.common_Share, v -> shareContest(titleEditText, event, activity, v));

        if (!TextUtils.isEmpty(event.getShareButton())) {
            ((TextView) getView().findViewById(R.id.collageRightButtonText)).setText(event.getShareButton());
        }
    }

    /**
     * Brand campaign only: shows the stored slogan as the title and uses the stored share text.
     * Sharing is throttled for 1 second.
     */
    public final void setupCampaignUi() {
        if (this.mode != Mode.BRAND_CAMPAIGN) return;
        if (getView() == null) return;

        if (!TextUtils.isEmpty(BrandCampaignPreferences.getInstance().getEventSlogan())) {
            ((TextView) getView().findViewById(R.id.collageTitle))
                    .setText(BrandCampaignPreferences.getInstance().getEventSlogan());
            getView().findViewById(R.id.collageTitle).setVisibility(View.VISIBLE);
        } else {
            getView().findViewById(R.id.collageTitle).setVisibility(View.GONE);
        }

        setupRightButtonWithDelay(R.string.common_Share, this::shareCampaign, 1L, TimeUnit.SECONDS);
        if (!TextUtils.isEmpty(BrandCampaignPreferences.getInstance().getShareButtonText())) {
            ((TextView) getView().findViewById(R.id.collageRightButtonText))
                    .setText(BrandCampaignPreferences.getInstance().getShareButtonText());
        }
    }

    /**
     * Chain: arguments and brand id on the main thread, then edit data on io, then loadTemplates
     * on the main thread. buildLoadChain runs now, so the session state is read when startLoading
     * is called. cache() lets registerObservers subscribe without running the chain again.
     */
    public final void startLoading() {
        loadChain = io.reactivex.Completable.fromRunnable(this::loadStateFromArguments)
                .subscribeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .andThen(buildLoadChain())
                .cache();

        addDisposable(loadChain
                .subscribe(io.reactivex.internal.functions.Functions.EMPTY_ACTION, ErrorConsumers.errorLogger));
    }

    /**
     * The settings are captured now, outside the chain. Null session state passes null settings,
     * which applyEditData ignores.
     */
    public final io.reactivex.Completable buildLoadChain() {
        SessionState sessionState = StatusManager.getDefault().getCurrentSession().getCurrentSessionState();
        final MakeupLookSettings settings = sessionState != null ? sessionState.getDataEditCenter() : null;
        return io.reactivex.Completable.fromRunnable(() -> applyEditData(settings))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .andThen(io.reactivex.Completable.fromRunnable(this::loadTemplates));
    }

    /**
     * Gives the content listener the indicator and busy views, so page changes can update them.
     */
    public final void createPagerAdapter(@NonNull final IndicatorView indicatorView, @NonNull final LoadingCircleView loadingCircleView) {
        collageAdapter = new CollagePagerAdapter(getActivity());
        collageAdapter.setOnContentsChangedListener(direction -> onPagesChanged(indicatorView, loadingCircleView, direction));
    }

    /**
     * Only for the brand option. With all three actions it uses the home button and three CTAs,
     * otherwise the done-button layout.
     */
    public final void setupActionButtons() {
        if (!QuickLaunchPreferenceHelper.ConsultationPrefs.isBrandOptionEnabled()) return;
        if (useCollageAndHomeText) {
            setupDoneButton();
        } else {
            setupHomeButton();
            setupLeftButton(R.string.common_Share, shareClickListener);
            setupMiddleButton(R.string.get_photo, qrCodeClickListener);
            setupRightButton(R.string.common_Print, printClickListener);
        }
    }

    /**
     * Wires the views in order: pager, CTAs, save button or its hiding, mode-specific UI, adapter,
     * indicator and page listener, then the action buttons. Later setup calls can overwrite the
     * right CTA set earlier.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        BaseFragmentActivity activity = Preconditions2.checkNotNull((BaseFragmentActivity) getActivity());
        if (getView() == null) return;
        collageViewPager = (ViewPager) getView().findViewById(R.id.collageViewPager);
        // Sets the gap between neighboring collage pages to 20dp, converted to pixels.
        collageViewPager.setPageMargin(ResourceUtils.dimenToPixel(R.dimen.f20dp));

        leftCta = getView().findViewById(R.id.collageLeftButtonText);
        middleCta = getView().findViewById(R.id.collageMiddleButtonText);
        rightCta = getView().findViewById(R.id.collageRightButtonText);

        View backButton = getView().findViewById(R.id.collageBackBtn);
        // The same collageDoneBtn view that setupDoneButton and setupCloseButton configure later.
        saveButton = (TextView) getView().findViewById(R.id.collageDoneBtn);
        View homeButton = getView().findViewById(R.id.collageHomeButton);
        backButton.setVisibility(ConsultationModeUnit.shouldHideBackButton() ? View.INVISIBLE : View.VISIBLE);

        if (saveEnabled) {
            setupSaveButton(saveButton);
        } else {
            saveButton.setVisibility(View.GONE);
        }
        homeButton.setVisibility(View.GONE);

        setupCloseButton();
        setupCampaignUi();
        setupContestUi();

        final IndicatorView indicatorView = (IndicatorView) getView().findViewById(R.id.saveMyLookCollageViewPagerIndicator);
        final LoadingCircleView loadingCircleView = (LoadingCircleView) getView().findViewById(R.id.collageBusyIndicator);
        loadingCircleView.startLoading();
        indicatorView.setVisibility(View.INVISIBLE);

        // An adapter that survived a recreated view is reused. releaseResources sets it to null on
        // view destruction, so a fresh one is normally created here.
        if (collageAdapter == null) createPagerAdapter(indicatorView, loadingCircleView);

        if (collageViewPager.getAdapter() == null) collageViewPager.setAdapter(collageAdapter);

        // Starts with the local template count, or 1 dot. onPagesChanged corrects it when pages
        // arrive.
        IndicatorView.setup(indicatorView, getPageCount(),
                R.drawable.shape_indicator_dot_n,
                R.drawable.shape_indicator_dot_share_page_p);

        collageViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Records that the user swiped and logs a selection only when the page's logId
                // differs from the last one reported.
                YMKBeforeAfterEvent.setSwiped(true);
                String selectedLogId = collageAdapter.getTemplate(position).logId;
                if (!eventLogId.equals(selectedLogId)) {
                    logEditSelection(selectedLogId);
                    eventLogId = selectedLogId;
                }
                indicatorView.setIndex(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        backButton.setOnClickListener(activity.getClickThrottler().wrap(backClickListener));

        // Normal mode shares from the right CTA. setupActionButtons may replace it below when the
        // brand option is on.
        if (mode == Mode.NORMAL) {
            setupRightButton(R.string.common_Share, shareClickListener);
        }

        if (Mode.isCampaign(mode)) {
            ViewAnimationUtils.playAnimation(getView(), R.anim.slide_in_bottom);
        }
        setupActionButtons();
        activity.getIntent().removeExtra(SHARED_VIA_DEEPLINK);
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Campaign modes get the dialog window animation style before AnimationDisabler is applied
        // to the dialog.
        Dialog d = super.onCreateDialog(savedInstanceState);
        if (d.getWindow() != null) {
            if (Mode.isCampaign(mode)) {
                d.getWindow().getAttributes().windowAnimations = R.style.SaveMyLookCollageDialogAnimation;
            }
            AnimationDisabler.disableDialogAnimations(d);
        }
        return d;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Resets the swiped flag for every new view. onPageSelected sets it again.
        YMKBeforeAfterEvent.setSwiped(false);
        return inflater.inflate(getLayoutId(), container);
    }

    /**
     * The contest layout adds the editable title and pencil that setupContestUi looks up.
     */
    public final int getLayoutId() {
        if (mode == Mode.BC_CONTEST) {
            return R.layout.save_my_look_collage_share_dialog_with_edit;
        } else {
            return R.layout.save_my_look_collage_share_dialog;
        }
    }

    @Override
    public void onDestroyView() {
        Log.debug(TAG, "onDestroyView");
        // Releases before super.onDestroyView while the pager and adapter are still reachable.
        releaseResources();
        super.onDestroyView();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Clears the QR screen's cached data once the dialog is gone.
        PhotoQRCodeActivity.clearQrCodeCache();
    }

    @Override
    public void onResume() {
        Log.debug(TAG, "onResume");
        super.onResume();
        BaseFragmentActivity activity = Preconditions2.checkNotNull((BaseFragmentActivity) getActivity());
        // Resets the click throttler so buttons respond right after returning from another screen.
        activity.getClickThrottler().reset();

        Intent intent = activity.getIntent();
        // Returning through the deeplink flag closes the dialog, and the flag is removed so it
        // acts once.
        if (intent.getBooleanExtra(SHARED_VIA_DEEPLINK, false)) {
            dismiss();
            intent.removeExtra(SHARED_VIA_DEEPLINK);
        }

        String logId = "";
        if (collageAdapter != null) {
            Log.debug(TAG, "collageViewAdapter.getCount() : " + collageAdapter.getCount());
            int current = collageViewPager.getCurrentItem();
            if (collageAdapter.getCount() > 0) {
                logId = collageAdapter.getTemplate(current).logId;
            }
        }
        // Each resume logs a show event and the current selection, even if it matches eventLogId,
        // then records it as the last reported.
        logShown(logId);
        logEditSelection(logId);
        eventLogId = logId;
        if (startShareOnResume) {
            startShareOnResume = false;
            startShare();
        }
    }

    public final void logShown(String logId) {
        if (Mode.isCampaign(mode)) {
            new YMKResultPagePopupEvent.ResultPagePopupBuilder(YMKResultPagePopupEvent.Operation.SHOW)
                    .setEventId(eventId)
                    .send();
        } else {
            new YMKBeforeAfterEvent(YMKBeforeAfterEvent.Operation.SHOW, logId).post();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (dataLoaded) return;
        dataLoaded = true;
        registerObservers();
        if (Mode.isCampaign(mode) && !YMKNetworkAPI.isNetworkAvailable()) {
            applyDefaultTemplates(Collections.emptyList(), standardTemplates.isEmpty());
        }
    }

    /**
     * Campaign modes replace back and done with the close button. The close button stays hidden
     * under the brand option.
     */
    public final void setupCloseButton() {
        if (!Mode.isCampaign(mode)) return;
        if (!HangupListeners.isActivityAlive(getActivity())) return;
        if (getView() == null) return;
        BaseFragmentActivity activity = (BaseFragmentActivity) getActivity();

        getView().findViewById(R.id.collageBackBtn).setVisibility(View.INVISIBLE);
        getView().findViewById(R.id.collageDoneBtn).setVisibility(View.GONE);
        View collageButton = getView().findViewById(R.id.collageCloseButton);
        collageButton.setVisibility(!QuickLaunchPreferenceHelper.ConsultationPrefs.isBrandOptionEnabled() ? View.VISIBLE : View.GONE);
        collageButton.setOnClickListener(activity.getClickThrottler().wrap(this::cancelResultPopup));
    }

    /**
     * Blocks cancel until the adapter first reports a change, then enables save and cancel. Once
     * loadChain completes, it appends standardTemplates on the main thread, and errors are logged.
     */
    public final void registerObservers() {
        setCancelable(false);
        if (collageAdapterObserver != null) collageAdapter.unregisterDataSetObserver(collageAdapterObserver);
        collageAdapter.registerDataSetObserver(collageAdapterObserver = new DataSetObserver() {
            @Override
            public void onChanged() {
                if (saveEnabled) {
                    saveButton.setEnabled(true);
                }
                setCancelable(true);
            }
        });
        addDisposable(loadChain
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(this::addTemplatesToBack, ErrorConsumers.errorLogger));
    }
}
