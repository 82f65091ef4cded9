/*
 * Routes deep-link and action URLs to the app's screens. startActivityByActionUrl is the main
 * entry point. It rewrites the scheme for business builds and resolves universal links. It gives
 * BeautyCircle web links the first chance, hands market and http(s) URLs to an ACTION_VIEW intent,
 * and otherwise dispatches on scheme, host and first path segment to the open* and handle*
 * helpers. Those helpers copy query parameters into intent extras and start an activity. Failures
 * surface as IllegalArgumentException subclasses that handleDeeplinkError turns into dialogs,
 * while handleActionCommand handles command links that change settings without opening a screen.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.BaseBundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.browser.customtabs.CustomTabsIntent;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.Globals;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.abtest.ABTestController;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.ActionSelectActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.AgingCameraActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.AiBaCameraActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.AiBaPhotoPickerActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.AiBaPhotoScanActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.ApplyEffectTestActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.CameraActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.CameraLiveAudienceActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.CameraPostActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.DataProcessingActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.EditViewActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.ExtraDownloadActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.ExtraDownloadCategoryActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.LauncherActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.LibraryPickerActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.NftRedirectActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.NoticeActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.QRCodeWebViewActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.SettingActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.TestSettingActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.WebViewerExActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel.RetouchHelper;
import ycl.daltarex.clflurry.CLFlurryAgentHelper;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKAcneCamEvent;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKAcneDiagnosticEvent;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKClickFeatureRoomPromotionButtonEvent;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKHairCamEvent;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKLiveCamEvent;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKSavingPageEvent;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.consultation.ConsultationModeUnit;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.consultation.ConsultationWebPages;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.ymk.types.CategoryType;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.datamodel.WinkyLuxHelper;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.setting.StoreProvider;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.skincare.AcneCamActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.skincare.unit.AcneDaily;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.PanelDataCenter;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.TemplateUtils;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.CopyLinkUtil;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.ExclusiveModeUnit;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.effectPack.EffectPackOrderUnit;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.event.EventUnit;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuGuidHelper;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPInfo;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPPrefHelper;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPWebStoreHelper;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPListingHelper;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.videoconsultation.RedirectUtils;

import com.torletro.beautycircle.Intents;
import com.torletro.beautycircle.controller.activity.MainActivity;
import com.torletro.beautycircle.model.network.NetworkFeedback;
import com.torletro.youcammakeup.kernelctrl.ExtraDownloadHelper;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.Value;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKInitDomainHandler;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.requests.RequestBuilderHelper;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.response.GetReplacedECLinkResponse;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities.DownloadFolderHelper;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities.EffectPackHelper;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities.YCVBCrossPromotionBannerHelper;
import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper;
import com.torletro.youcammakeup.kernelctrl.preference.QuickLaunchPreferenceHelper;
import com.torletro.youcammakeup.kernelctrl.sku.SkuManager2;
import com.torletro.youcammakeup.kernelctrl.status.StatusManager;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.pf.common.android.PackageUtils;
import com.pf.common.debug.NotAnError;
import com.pf.common.utility.Log;
import com.pf.common.utility.ApiRequest;
import com.pf.makeupcam.camera.ApplyEffectCtrl;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.MakeupMode;
import com.pf.ymk.template.TemplateConsts;

import analytics.LiveVideoEvent;
import app.appinfo.PfCommons;
import app.banner.LauncherBannerRequest;
import browser.CustomTabClients;
import app.zenvolia.ZenvoLiaUnit;
import io.reactivex.functions.Consumer;
import app.dialogs.UpgradeDialog;
import app.futures.DefaultFutureCallback;
import app.futures.FutureCallbacks;
import app.content.AiBaUtils;
import app.content.CleanHelper;
import com.torletro.youcammakeup.kernelctrl.TestConfigHelper;
import helper.NoticeHelper;
import app.content.TabSessionCallback;
import links.ActionUrls;
import app.beauty2.AppLog;
import app.lantetor.LookCategoryCache;
import intents.ActivityLauncher;
import network.NetworkTaskProvider;
import app.preferences.BrandCampaignPreferences;
import app.response.InitResponse;
import app.response.LookInfo;
import rx.ErrorConsumers;
import rx.SingleObservers;

import zenlavia.ZenlaViaInfo;
import app.util.CollectionUtils;
import app.util.ConsultationLabels;
import app.util.ResourceUtils;
import app.util.StringUtils2;
import w.dialogs.AlertDialog;

import io.reactivex.internal.observers.CallbackCompletableObserver;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nonnull;

public class ActionUrlHelper {
    /**
     * Collects the eight SKU prefix constants from ActionUrls.Prefix in the order listed. The
     * field is a public array, so any caller can replace its elements.
     */
    public static final String[] skuPrefixes = {ActionUrls.Prefix.SKU_SIX, ActionUrls.Prefix.SKU_TWO, ActionUrls.Prefix.SKU_FIVE, ActionUrls.Prefix.SKU_SEVEN, ActionUrls.Prefix.SKU_THREE, ActionUrls.Prefix.SKU_EIGHT, ActionUrls.Prefix.SKU_ONE, ActionUrls.Prefix.SKU_FOUR};

    /**
     * Read from resources once, when the class is first initialized, so Globals must already hold
     * its instance by then. intern() makes comparisons against other interned copies share one
     * String instance.
     */
    public static final String appScheme = Globals.getInstance().getString(R.string.appscheme).intern();

    /**
     * Builds "<appScheme>://<host_redirect>/?RedirectUrl=" so that a target URL can be appended
     * directly after it. startActivityByActionUrl routes that host to the redirect branch, which
     * reads the RedirectUrl query parameter.
     */
    public static final String appSchemeRedirectPrefix = appScheme + "://" + Globals.getInstance().getString(R.string.host_redirect) + "/?RedirectUrl=";

    /**
     * Host names that isMakeupCamHost compares, ignoring case, against the host of a URL. The set
     * is immutable and built once at class initialization.
     */
    public static final Set<String> makeupCamHosts = ImmutableSet.of(Globals.getInstance().getString(R.string.host_makeupcam), Globals.getInstance().getString(R.string.host_trymakeupcamlooks));
    /**
     * First path segments that isMakeupCamPath accepts under the action host, compared ignoring
     * case.
     */
    public static final Set<String> tryLookPaths = ImmutableSet.of(Globals.getInstance().getString(R.string.a_trymakeupcamlooks));

    /**
     * Thrown when a link asks for a template, collection, effect pack or background version newer
     * than this build supports. It is also thrown by the challenge branch when handleChallenge
     * refuses the link. Unless the app is already at the latest version, handleDeeplinkError
     * answers it with the upgrade dialog that uses the Need_Upgrade_To_Try_This_Look message.
     */
    public static class IllegalVersionException extends IllegalArgumentException {
        public IllegalVersionException(String s) {
            super(s);
        }
    }

    /**
     * Thrown via CheckStatus.UNKNOWN when a link matches no known route and no newer app version
     * exists. handleDeeplinkError shows the unsupported dialog for it.
     */
    public static class UnknownDeeplinkException extends IllegalArgumentException {
        public UnknownDeeplinkException() {
            super("");
        }
    }

    /**
     * Signals that a newer app version may understand the link, for example an SKU type unknown to
     * BeautyMode. handleDeeplinkError shows the upgrade dialog with the unsupported-deeplink
     * message.
     */
    public static class NeedUpdateException extends IllegalArgumentException {
        public NeedUpdateException() {
            super("");
        }
    }

    /**
     * Thrown when the URL contains an entry of the not-supported list that getUnsupportedDeeplinks
     * reads from the A/B test controller. handleDeeplinkError shows the unsupported dialog.
     */
    public static class InNotSupportListException extends IllegalArgumentException {
        public InNotSupportListException() {
            super("");
        }
    }

    /**
     * Thrown by the launcher-host branch when shouldReturnToLauncher is true, instead of starting
     * the launcher itself. handleDeeplinkError has no branch for this type, so it shows a dialog
     * only when the app is already at the latest version.
     */
    public static class SkipLauncherException extends IllegalArgumentException {
        public SkipLauncherException() {
            super("");
        }
    }

    /**
     * Maps the TitleType query value of a web-view link to a string resource used as the page
     * title. getWebViewTitle is the reader.
     */
    public enum TitleType {
        APP("app", R.string.app_name),
        SHOPPING_CART("shopping_cart", R.string.ycs_shopping_cart_title);

        /**
         * Value compared against the TitleType query parameter.
         */
        private final String key;
        /**
         * String resource id returned by titleResId.
         */
        private final int titleId;

        TitleType(String key, int titleId) {
            this.key = key;
            this.titleId = titleId;
        }

        /**
         * Searches the constants linearly. TextUtils.equals handles null, so a missing or unknown
         * key returns null rather than throwing.
         */
        @Nullable
        public static TitleType fromKey(String key) {
            for (TitleType type : values()) {
                if (TextUtils.equals(type.key, key)) {
                    return type;
                }
            }
            return null;
        }

        /**
         * The argument must not be null. getWebViewTitle calls this only after fromKey has
         * returned a non-null value.
         */
        public static int titleResId(TitleType titleType) {
            return titleType.titleId;
        }
    }

    /**
     * Result of parseDeepLinkMode. It is decided only by the host of the URL, with PARSE_FAILED
     * reserved for URLs that cannot be parsed.
     */
    public enum DeepLinkMode {
        CAMERA, VIDEO, OTHERS, PARSE_FAILED
    }

    /**
     * Outcome of checkDeeplinkStatus. Each constant carries the exception that throwCheckStatus
     * throws for it.
     */
    public enum CheckStatus {
        UNKNOWN(new UnknownDeeplinkException()),
        IN_NOT_SUPPORT_LIST(new InNotSupportListException()),
        NEED_UPDATE(new NeedUpdateException());

        /**
         * Created once when the enum is initialized, so every throw of a given status reuses the
         * same instance. Its stack trace therefore points to enum initialization, not to the place
         * where it was thrown.
         */
        private final Throwable throwable;

        CheckStatus(Throwable throwable) {
            this.throwable = throwable;
        }

        /**
         * Returns the shared exception instance, so callers can compare it with instanceof but
         * should not expect a fresh object.
         */
        public static Throwable toThrowable(CheckStatus status) {
            return status.throwable;
        }
    }

    /**
     * Opens the FAQ page in WebViewerExActivity. The domain comes from the init response, using
     * the test URL when YMKNetworkAPI reports a test server. If no init response has arrived yet,
     * or the chosen URL is empty, the default domain resource is used. The locale label is then
     * appended as a query.
     */
    public static void openFaq(Activity activity) {
        final InitResponse initResp = YMKInitDomainHandler.getInitResponse();
        String faqDomain = "";
        if (initResp != null) {
            boolean isTestServer = YMKNetworkAPI.isTestServer();
            InitResponse.FaqInfo info = initResp.getFaqInfo();
            // Picks the FAQ info's testUrl on a test server and its url otherwise. Both come from
            // the same FaqInfo object.
            faqDomain = isTestServer ? info.testUrl : info.url;
            Log.debug("FAQ", "initResp.faqUrl: " + faqDomain);
        }
        // Covers two cases: no init response, and an init response whose chosen URL is empty.
        if (TextUtils.isEmpty(faqDomain)) {
            faqDomain = PfCommons.getAppContext().getString(R.string.faq_default_domain);
            Log.debug("FAQ", "faqDomain is empty, use default");
        }
        String url = faqDomain + "?locale=" + ConsultationLabels.getLabel();
        Log.debug("FAQ", "url: " + url);
        Log.debug("ActionUrlHelper", "startWebViewerActivity. url" + url);
        Intent intent = new Intent(activity, WebViewerExActivity.class);
        intent.putExtra("RedirectUrl", url);
        intent.putExtra("Title", activity.getString(R.string.setting_faq));
        intent.putExtra("TopBarStyle", 2);
        activity.startActivity(intent);
    }

    /**
     * Returns true only when it has opened something. This happens only for an http or https URL
     * whose host equals, ignoring case, one of the two BeautyCircle host resources. Any exception,
     * including one from parsing, is swallowed and gives false, so startActivityByActionUrl goes
     * on to its normal routing.
     */
    public static boolean openBeautyCircleLink(@NonNull final Activity activity, @NonNull final String actionUrl, @Nullable String source, @Nullable String medium) {
        try {
            Uri uri = Uri.parse(actionUrl);
            String scheme = uri.getScheme();
            String host = uri.getHost();
            List<String> pathSegments = uri.getPathSegments();

            if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
                if (ResourceUtils.getString(R.string.host_youcamapps).equalsIgnoreCase(host) ||
                        ResourceUtils.getString(R.string.host_beautycircle).equalsIgnoreCase(host)) {
                    // Handles only paths shaped like /post/<id>. Any other path on these hosts
                    // skips to the Discovery tab below.
                    if (pathSegments != null && pathSegments.size() >= 2 && "post".equalsIgnoreCase(pathSegments.get(0))) {
                        String id = pathSegments.get(1);
                        try {
                            long postId = Long.parseLong(id);
                            String schemeUrl = ResourceUtils.getString(R.string.appscheme_bc_ybc) + "://post/" + postId;
                            Uri postUri = Uri.parse(schemeUrl).buildUpon().build();
                            Intents.openUri(activity, postUri, source, medium);
                            return true;
                        } catch (Exception ex) {
                            // Do nothing
                        }

                    }
                    // Fallback for a recognised host when the path is not a numeric post link.
                    Intents.startMainActivity(activity, MainActivity.TabPage.DISCOVERY);
                    return true;
                }
            }
        } catch (Exception ex) {
            // Do nothing
        }
        return false;
    }

    /**
     * Matches both http and https because both begin with "http". The check is case-sensitive and
     * does not look for "://".
     */
    public static boolean isHttpUrl(@NonNull String actionUrl) {
        return actionUrl.startsWith("http") || actionUrl.startsWith("https");
    }

    /*
     * Only treat "https://<universal link host>/ap/{scheme name}/page1?param1=value1&param2=value2" url as universal link
     */
    @NonNull
    public static String resolveUniversalLink(@NonNull String actionUrl) {
        // Falls back to the input URL unchanged when the link does not qualify or when anything
        // throws during parsing.
        String resolvedUrl = actionUrl;
        try {
            Uri actionUri = Uri.parse(actionUrl);
            String scheme = actionUri.getScheme();
            String host = actionUri.getHost();
            List<String> pathSegments = actionUri.getPathSegments();

            // Qualifies only for an http(s) URL on the universal-link or demo host whose first
            // path segment is "ap" and which has at least two segments.
            if (isHttpUrl(actionUrl) && (ResourceUtils.getString(R.string.host_universal_link).equalsIgnoreCase(host) ||
                    ResourceUtils.getString(R.string.host_bc_demo).equalsIgnoreCase(host)) &&
                    pathSegments != null && pathSegments.size() >= 2 && "ap".equalsIgnoreCase(pathSegments.get(0))) {
                // A qualifying link with only two segments, such as /ap/name, always resolves to
                // the launcher.
                resolvedUrl = "ymk://launcher";
                if (pathSegments.size() > 2) {
                    if (ResourceUtils.getString(R.string.appscheme).equalsIgnoreCase(pathSegments.get(1))) {
                        // The second segment is the app scheme. Removes the scheme, host and
                        // prefix-path resource and puts "<appscheme>://" in their place. If the
                        // prefix-path resource does not match the actual path, nothing is replaced
                        // and the check below sends the link to the launcher.
                        resolvedUrl = actionUrl.replace(scheme + "://" + host + ResourceUtils.getString(R.string.host_universal_link_prefix_path) + "/", ResourceUtils.getString(R.string.appscheme) + "://");
                    } else if (pathSegments.get(1).contains("bc")) {
                        resolvedUrl = actionUrl.replace(scheme + "://" + host + "/ap/" + pathSegments.get(1) + "/", pathSegments.get(1) + "://");
                    }
                }
                // An unchanged URL means neither rewrite applied, for instance because the second
                // segment was neither the app scheme nor contained "bc", so the link goes to the
                // launcher.
                if (actionUrl.equals(resolvedUrl)) {
                    resolvedUrl = "ymk://launcher";
                }
            }
        } catch (Exception e) {
        }
        return resolvedUrl;
    }

    public static String replaceYmkSchemeString(String actionUrl) {
        String newActionUrl = actionUrl;
        try {
            if (!TextUtils.isEmpty(actionUrl) && PackageUtils.isBusiness()) {
                Uri actionUri = Uri.parse(actionUrl);
                if (actionUri != null && "ymk".equals(actionUri.getScheme())) { //The actionUrl uses scheme <ymk>.
                    String ycpAlternativeScheme = Globals.getInstance().getApplicationContext().getString(R.string.appscheme);
                    Log.debug("ActionUrlHelper", "isBusiness, replace scheme by " + ycpAlternativeScheme);
                    newActionUrl = actionUrl.replaceFirst("ymk", ycpAlternativeScheme);
                }
            }
        } catch (Throwable throwable) {
            Log.debug("ActionUrlHelper", "" + throwable);
        }
        return newActionUrl;
    }

    /**
     * Uri counterpart of replaceYmkSchemeString. It rebuilds only the scheme and keeps host, path
     * and query as they are, and it returns the input, including null, when no rewrite applies.
     */
    public static Uri replaceYmkSchemeUri(Uri actionUri) {
        try {
            if (null != actionUri && PackageUtils.isBusiness() && "ymk".equals(actionUri.getScheme())) { //The actionUrl uses scheme <ymk>.
                String ycpAlternativeScheme = Globals.getInstance().getApplicationContext().getString(R.string.appscheme);
                Log.debug("ActionUrlHelper", "isBusiness, replace scheme by " + ycpAlternativeScheme);
                return actionUri.buildUpon().scheme(ycpAlternativeScheme).build();
            }
        } catch (Throwable throwable) {
            Log.debug("ActionUrlHelper", "" + throwable);
        }
        return actionUri;
    }

    /**
     * Routes an effect link by its editMode query. If editMode is missing, the
     * ActionSelectActivity chooser opens. For "Edit" or "Live", openEditOrLive decides between
     * photo editing and the camera. Any other value matches no branch, so nothing is started.
     */
    public static void routeByEditMode(final String actionUrl, final Activity activity, @NonNull final Intent oldIntent, @NonNull final Uri actionUri) {
        final String editMode = actionUri.getQueryParameter("editMode");
        if (editMode == null) {
            openActionSelect(activity, actionUri, oldIntent);
        } else {
            if (editMode.equals("Edit")) {
                openEditOrLive(activity, actionUri, "Edit", oldIntent);
            } else if (editMode.equals("Live")) {
                openEditOrLive(activity, actionUri, "Live", oldIntent);
            }
        }
    }

    /**
     * Prepares oldIntent for the color-picker preview and hands it to openTryLookFromUri. That
     * method builds the picker or edit-view intent on top of oldIntent.
     */
    public static void handleColorPicker(final String actionUrl, final Activity activity, @NonNull final Intent oldIntent, @NonNull final Uri actionUri) {
        String type = actionUri.getQueryParameter("Type");
        String lookGuid = actionUri.getQueryParameter("Guid");
        String subType = actionUri.getQueryParameter("subType");

        oldIntent.putExtra("ENTER_PREVIEW_MODE", true);
        oldIntent.putExtra("IS_NEW_COLOR_PICKER_MODE", true);

        // The SKU selection is carried either as a DalveTroGuids list or, when that list is
        // absent, as SkuType, an array of SkuGuid values and SkuItemGuid.
        ArrayList<String> dalveTroGuidList = null;
        final String dalveTroGuids = actionUri.getQueryParameter("DalveTroGuids");
        if (!StringUtils2.isEmpty(dalveTroGuids)) {
            // Splits on commas only, so "a,b" gives [a, b]. Spaces around items are kept.
            dalveTroGuidList = new ArrayList<>(Arrays.asList(dalveTroGuids.split(",")));
        }
        if (!CollectionUtils.isEmpty(dalveTroGuidList)) {
            ActivityLauncher.putStringIfNotEmpty(oldIntent, "SkuType", type);
            oldIntent.putStringArrayListExtra("DalveTroGuids", dalveTroGuidList);
        } else {
            oldIntent.putExtra("SkuType", type);
            // getSkuGuids also marks every guid with SkuGuidHelper before the array is stored.
            oldIntent.putExtra("SkuGuid", getSkuGuids(actionUri));
            putStringParam("SkuItemGuid", actionUri, oldIntent);
        }

        final String skuMkVersion = actionUri.getQueryParameter("SkuMKVersion");
        if (!StringUtils2.isEmpty(skuMkVersion)) {
            // A SkuMKVersion that is not a number throws NumberFormatException to the caller
            // before anything starts.
            oldIntent.putExtra("SkuMKVersion", Float.parseFloat(skuMkVersion));
        }

        oldIntent.putExtra("Guid", lookGuid);
        oldIntent.putExtra("subType", subType);
        putStringParam("ConsoleEnv", actionUri, oldIntent);

        // setFlags replaces any flags oldIntent already had. The combination clears the existing
        // task for the screen that is opened next.
        oldIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        openTryLookFromUri(activity, actionUri, oldIntent);
    }

    /**
     * Prepares oldIntent for look-creation mode with the SecretId, Guid and Name from the link. It
     * then opens it through openTryLookFromUri in the same way as the color picker.
     */
    public static void handleCreateLook(final String actionUrl, final Activity activity, @NonNull final Intent oldIntent, @NonNull final Uri actionUri) {
        String secretId = actionUri.getQueryParameter("SecretId");
        String guid = actionUri.getQueryParameter("Guid");
        String name = actionUri.getQueryParameter("Name");
        final String supportedMkVersion = actionUri.getQueryParameter("supportedMKVersion");

        oldIntent.putExtra("ENTER_LOOK_CREATION_MODE", true);
        oldIntent.putExtra("SecretId", secretId);
        oldIntent.putExtra("Guid", guid);
        oldIntent.putExtra("Name", name);

        oldIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        if (!StringUtils2.isEmpty(supportedMkVersion)) {
            // An unparseable supportedMKVersion throws NumberFormatException. At that point
            // oldIntent has already been modified but nothing has started.
            oldIntent.putExtra("supportedMKVersion", Float.parseFloat(supportedMkVersion));
        }
        openTryLookFromUri(activity, actionUri, oldIntent);
    }

    /**
     * Used for the appscheme_yct scheme. It chooses by host among SKU preview, color picker and
     * look creation. Any other host throws a plain IllegalArgumentException, which
     * handleDeeplinkError answers only when the app is already at the latest version.
     */
    public static void dispatchBrandSku(final String actionUrl, final Activity activity, @NonNull final Intent oldIntent, @NonNull final Uri actionUri, @NonNull String host) {
        if (activity.getString(R.string.brand_sku_preview).equals(host)) {
            handleSkuPreview(actionUrl, activity, oldIntent, actionUri);
        } else if (activity.getString(R.string.brand_sku_colorpicker).equals(host)) {
            handleColorPicker(actionUrl, activity, oldIntent, actionUri);
        } else if (activity.getString(R.string.action_createlook).equals(host)) {
            handleCreateLook(actionUrl, activity, oldIntent, actionUri);
        } else {
            throw new IllegalArgumentException("Unsupported scheme");
        }
    }

    /**
     * Runs on the main thread once the ZenlaVia fetch in the getShareLook branch completes. If
     * editMode is missing and ZenvoLiaUnit allows live or photo try-on, the chooser opens with the
     * URL, oldIntent and the from value. "Live" opens the filter-look camera. Every other case,
     * including a missing editMode with neither try-on allowed, takes the photo path.
     */
    public static void continueGetShareLook(String editMode, Uri actionUri, Activity activity, Intent oldIntent, String from) throws Exception {
        if (editMode == null && (ZenvoLiaUnit.canTryLive(actionUri) || ZenvoLiaUnit.canTryPhoto(actionUri))) {
            Intent intent = new Intent(activity, ActionSelectActivity.class);
            intent.putExtra("RedirectUrl", actionUri.toString());
            intent.putExtra("OldIntent", oldIntent);
            intent.putExtra("from", from);
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.fade_in_faster, 0);
        } else if (TextUtils.equals(editMode, "Live")) {
            oldIntent.putExtra("FROM_DEEPLINK", true);
            openFilterLook(activity, actionUri, oldIntent);
        } else {
            openTryLookFromUri(activity, actionUri, oldIntent);
        }
    }

    /**
     * Runs after openTryMakeupCollectionEdit has fetched the look. lookGuid is the guid query and
     * skuGuid is the LkGuid share id. When both are empty nothing starts. An explicit "Edit" mode
     * or an an_file_uri image chooses fine-tuning on a photo; otherwise the live camera opens.
     */
    public static void continueShareLook(String lookGuid, String skuGuid, String editMode, String anFileUrl, Activity activity, Uri actionUri, Intent oldIntent) throws Exception {
        if (!StringUtils2.isEmpty(lookGuid) || !TextUtils.isEmpty(skuGuid)) {
            if ("Edit".equals(editMode) || !TextUtils.isEmpty(anFileUrl)) {
                openTryMakeupCollectionFineTune(activity, actionUri, oldIntent, anFileUrl);
            } else {
                openTryMakeupCollectionLive(activity, actionUri, oldIntent);
            }
        }
    }

    /**
     * Opens EditViewActivity directly on the given image, skipping the library picker. It hides
     * the cross-promotion banner for this launch, and copies the look and pack query values that
     * are non-empty. It also sets the extra named by the BACK_TARGET_FINISH resource to true.
     */
    public static void openShareLook(Activity activity, Uri actionUri, String imageURL) {
        YCVBCrossPromotionBannerHelper.hideBannerInThisLaunch();
        final Intent intent = new Intent(activity, EditViewActivity.class);
        putStringParam("version", actionUri, intent);
        putStringParam("guid", actionUri, intent);
        putStringParam("downloadurl", actionUri, intent);

        putStringParam("packGuid", actionUri, intent);
        putStringParam("itemGuid", actionUri, intent);
        putStringParam("bgGuid", actionUri, intent);

        ActivityLauncher.putSourceExtrasFromUri(actionUri, intent);
        ActivityLauncher.putStringIfNotEmpty(intent, "Type", "Look");
        intent.putExtra("imageURL", imageURL);
        intent.putExtra(Globals.getInstance().getResources().getString(R.string.BACK_TARGET_FINISH), true);
        activity.startActivity(intent);
    }

    /**
     * Stores the live-camera event source derived from the SourceType extra. A missing bundle or
     * key defaults to DEEP_LINK. An unrecognised value writes nothing. A key that is present with
     * a null value makes the switch throw NullPointerException.
     */
    public static void setLiveCamSourceType(Intent intent) {
        BaseBundle bundle = intent.getExtras();
        if (null == bundle || !bundle.containsKey("SourceType")) {
            //default
            YMKLiveCamEvent.Source.DEEP_LINK.saveToIntent(intent);
            return;
        }

        switch (bundle.getString("SourceType")) {
            case "launcher_look":
                YMKLiveCamEvent.Source.LAUNCHER_LOOK.saveToIntent(intent);
                break;
            case "launcher_retouch":
                YMKLiveCamEvent.Source.LAUNCHER_RETOUCH.saveToIntent(intent);
                break;
            case "launcher_featured":
                YMKLiveCamEvent.Source.LAUNCHER_FEATURED.saveToIntent(intent);
                break;
            default:
                break;
        }
    }

    /**
     * Starts the camera with every extra of oldIntent plus the whole URL as TRY_MAKEUP_COLLECTION.
     * Event info is attached before the start. A null activity or URI does nothing.
     */
    public static void openTryMakeupCollectionLive(Activity activity, Uri actionUri, @NonNull Intent oldIntent) {
        if (activity != null && actionUri != null) {
            final Intent intent = new Intent();
            intent.putExtras(oldIntent);
            ActivityLauncher.putStringIfNotEmpty(intent, "TRY_MAKEUP_COLLECTION", actionUri.toString());
            putStringParam("packGuid", actionUri, intent);
            putStringParam("itemGuid", actionUri, intent);
            putStringParam("bgGuid", actionUri, intent);
            ActivityLauncher.putSourceExtrasFromUri(actionUri, intent);
            ActivityLauncher.putEventExtrasFromUri(actionUri, intent);
            EventUnit.attachEventInfo(activity, intent);
            ActivityLauncher.startCamera(activity, intent);
        }
    }

    /**
     * Opens the camera for a filter look. The Guid extra prefers the lowercase guid query and
     * falls back to Guid only when that one is empty: "?guid=B&Guid=A" gives B, and "?Guid=A"
     * gives A.
     */
    public static void openFilterLook(final Activity activity, final Uri actionUri, @NonNull final Intent oldIntent) {
        if (activity != null && actionUri != null) {
            String version = actionUri.getQueryParameter("version");
            String guid = actionUri.getQueryParameter("guid");
            String guid2 = actionUri.getQueryParameter("Guid");
            String dlUrl = actionUri.getQueryParameter("downloadurl");
            String filterGuid = actionUri.getQueryParameter("filterGuid");
            String from = actionUri.getQueryParameter("from");
            String campaignLink = actionUri.getQueryParameter("campaign_link");
            // Event extras are written to oldIntent before it is copied, so they reach the new
            // intent through putExtras on the next lines.
            ActivityLauncher.putEventExtrasFromUri(actionUri, oldIntent);

            final Intent intent = new Intent();
            intent.putExtras(oldIntent);
            ActivityLauncher.putStringIfNotEmpty(intent, "Guid", (TextUtils.isEmpty(guid)) ? guid2 : guid);
            ActivityLauncher.putStringIfNotEmpty(intent, "version", version);
            ActivityLauncher.putStringIfNotEmpty(intent, "downloadurl", dlUrl);
            ActivityLauncher.putStringIfNotEmpty(intent, "filterGuid", filterGuid);
            ActivityLauncher.putStringIfNotEmpty(intent, "from", from);
            ActivityLauncher.putStringIfNotEmpty(intent, "campaign_link", campaignLink);
            putStringParam("packGuid", actionUri, intent);
            putStringParam("itemGuid", actionUri, intent);
            putStringParam("bgGuid", actionUri, intent);
            ActivityLauncher.startCamera(activity, intent);
        }
    }

    /**
     * Like openShareLook, it opens EditViewActivity on an image URL, and it also carries the whole
     * URL as TRY_MAKEUP_COLLECTION. The cloud-album branch of startActivityByActionUrl uses it
     * with originalImageURL.
     */
    public static void openTryMakeupCollection(Activity activity, Uri actionUri, String imageURL) {
        YCVBCrossPromotionBannerHelper.hideBannerInThisLaunch();
        final Intent intent = new Intent(activity, EditViewActivity.class);

        putStringParam("version", actionUri, intent);
        putStringParam("guid", actionUri, intent);
        putStringParam("downloadurl", actionUri, intent);

        ActivityLauncher.putSourceExtrasFromUri(actionUri, intent);
        ActivityLauncher.putStringIfNotEmpty(intent, "Type", "Look");
        ActivityLauncher.putStringIfNotEmpty(intent, "TRY_MAKEUP_COLLECTION", actionUri.toString());

        putStringParam("packGuid", actionUri, intent);
        putStringParam("itemGuid", actionUri, intent);
        putStringParam("bgGuid", actionUri, intent);

        intent.putExtra("imageURL", imageURL);
        intent.putExtra(Globals.getInstance().getResources().getString(R.string.BACK_TARGET_FINISH), true);
        setSavingPageSourceType(intent);
        activity.startActivity(intent);
    }

    /**
     * Without an image URL, it opens the library picker in "editView" state so the user picks a
     * photo. With one, it opens the edit view on that image and hides the banner. Both cases mark
     * the intent as coming from a deep link and carry the whole URL as TRY_MAKEUP_COLLECTION.
     */
    public static void openTryMakeupCollectionFineTune(Activity activity, Uri actionUri, Intent oldIntent, @Nullable String url) {
        if (activity != null && actionUri != null) {
            final LibraryPickerActivity.State state = new LibraryPickerActivity.State("editView");
            boolean enterFineTune = actionUri.getBooleanQueryParameter("EnterFineTune", false);
            Intent intent;
            if (StringUtils2.isEmpty(url)) {
                intent = ActivityLauncher.createLibraryPickerIntent(activity, oldIntent, state);
            } else {
                intent = ActivityLauncher.createEditViewIntentWithImage(activity, url);
                YCVBCrossPromotionBannerHelper.hideBannerInThisLaunch();
            }
            intent.putExtra("FROM_DEEPLINK", true);
            intent.putExtra("EnterFineTune", enterFineTune);
            // Sets the kill-edit-view flag that the other photo paths in this file also set.
            ActivityLauncher.setNeedKillEditView(intent);
            ActivityLauncher.putStringIfNotEmpty(intent, "Type", "Look");
            ActivityLauncher.putStringIfNotEmpty(intent, "TRY_MAKEUP_COLLECTION", actionUri.toString());
            putStringParam("packGuid", actionUri, intent);
            putStringParam("itemGuid", actionUri, intent);
            putStringParam("bgGuid", actionUri, intent);
            ActivityLauncher.putSourceExtrasFromUri(actionUri, intent);
            ActivityLauncher.putEventExtrasFromUri(actionUri, intent);
            setSavingPageSourceType(intent);
            activity.startActivity(intent);
        }
    }

    /**
     * Camera counterpart of openTryEffectPackEdit. It copies every extra of oldIntent and carries
     * the URL as TRY_EFFECT_PACK.
     */
    public static void openTryEffectPack(Activity activity, Uri actionUri, @NonNull Intent oldIntent) {
        if (activity != null && actionUri != null) {
            final Intent intent = new Intent();
            intent.putExtras(oldIntent);
            ActivityLauncher.putStringIfNotEmpty(intent, "TRY_EFFECT_PACK", actionUri.toString());
            ActivityLauncher.putSourceExtrasFromUri(actionUri, intent);
            ActivityLauncher.putEventExtrasFromUri(actionUri, intent);
            EventUnit.attachEventInfo(activity, intent);
            ActivityLauncher.startCamera(activity, intent);
        }
    }

    /**
     * Photo path for effect packs. It chooses between picker and image in the same way as
     * openTryMakeupCollectionFineTune, but marks Type as TYPE_EFFECT_PACK instead of Look.
     */
    public static void openTryEffectPackEdit(Activity activity, Uri actionUri, Intent oldIntent, @Nullable String url) {
        if (activity != null && actionUri != null) {
            final LibraryPickerActivity.State state = new LibraryPickerActivity.State("editView");
            final Intent intent;
            if (StringUtils2.isEmpty(url)) {
                intent = ActivityLauncher.createLibraryPickerIntent(activity, oldIntent, state);
            } else {
                intent = ActivityLauncher.createEditViewIntentWithImage(activity, url);
                YCVBCrossPromotionBannerHelper.hideBannerInThisLaunch();
            }
            intent.putExtra("FROM_DEEPLINK", true);
            ActivityLauncher.setNeedKillEditView(intent);
            ActivityLauncher.putStringIfNotEmpty(intent, "Type", "TYPE_EFFECT_PACK");
            ActivityLauncher.putStringIfNotEmpty(intent, "TRY_EFFECT_PACK", actionUri.toString());
            ActivityLauncher.putSourceExtrasFromUri(actionUri, intent);
            ActivityLauncher.putEventExtrasFromUri(actionUri, intent);
            setSavingPageSourceType(intent);
            activity.startActivity(intent);
        }
    }

    /**
     * Photo path for backgrounds, reached from handleTryBackground after its version check. The
     * URL travels as TRY_BACKGROUND and no Type extra is set.
     */
    public static void openTryBackground(final Activity activity, final Uri actionUri, Intent oldIntent, @Nullable String url) {
        if (activity != null && actionUri != null) {
            final LibraryPickerActivity.State state = new LibraryPickerActivity.State("editView");
            final Intent intent;
            if (StringUtils2.isEmpty(url)) {
                intent = ActivityLauncher.createLibraryPickerIntent(activity, oldIntent, state);
            } else {
                intent = ActivityLauncher.createEditViewIntentWithImage(activity, url);
                YCVBCrossPromotionBannerHelper.hideBannerInThisLaunch();
            }
            intent.putExtra("FROM_DEEPLINK", true);
            ActivityLauncher.setNeedKillEditView(intent);
            ActivityLauncher.putStringIfNotEmpty(intent, "TRY_BACKGROUND", actionUri.toString());
            ActivityLauncher.putSourceExtrasFromUri(actionUri, intent);
            ActivityLauncher.putEventExtrasFromUri(actionUri, intent);
            setSavingPageSourceType(intent);
            activity.startActivity(intent);
        }
    }

    /**
     * Shared photo path for color-picker, create-look, SKU-preview and some share-look links. Both
     * the guid and Guid queries are copied, each under its own key and only when non-empty,
     * together with FromBC "true" and the download and campaign values.
     */
    public static void openTryLookFromUri(Activity activity, Uri actionUri, Intent oldIntent) {
        if (activity != null && actionUri != null) {
            final String anFileUri = actionUri.getQueryParameter("an_file_uri");
            final LibraryPickerActivity.State state = new LibraryPickerActivity.State("editView");
            String version = actionUri.getQueryParameter("version");
            String guid = actionUri.getQueryParameter("guid");
            String guid2 = actionUri.getQueryParameter("Guid");
            String dlUrl = actionUri.getQueryParameter("downloadurl");
            String from = actionUri.getQueryParameter("from");
            boolean enterFineTune = actionUri.getBooleanQueryParameter("EnterFineTune", false);
            String campaignLink = actionUri.getQueryParameter("campaign_link");
            Intent intent;
            // an_file_uri decides between the library picker, which is built from oldIntent, and
            // an edit view opened directly on that image.
            if (StringUtils2.isEmpty(anFileUri)) {
                intent = ActivityLauncher.createLibraryPickerIntent(activity, oldIntent, state);
            } else {
                intent = ActivityLauncher.createEditViewIntentWithImage(activity, anFileUri);
                YCVBCrossPromotionBannerHelper.hideBannerInThisLaunch();
            }
            intent.putExtra("FROM_DEEPLINK", true);
            ActivityLauncher.setNeedKillEditView(intent);
            intent.putExtra("EnterFineTune", enterFineTune);
            ActivityLauncher.putStringIfNotEmpty(intent, "Type", "Look");
            ActivityLauncher.putStringIfNotEmpty(intent, "guid", guid);
            ActivityLauncher.putStringIfNotEmpty(intent, "Guid", guid2);
            ActivityLauncher.putStringIfNotEmpty(intent, "FromBC", "true");
            ActivityLauncher.putStringIfNotEmpty(intent, "version", version);
            ActivityLauncher.putStringIfNotEmpty(intent, "downloadurl", dlUrl);
            ActivityLauncher.putStringIfNotEmpty(intent, "from", from);
            ActivityLauncher.putStringIfNotEmpty(intent, "campaign_link", campaignLink);
            putStringParam("packGuid", actionUri, intent);
            putStringParam("itemGuid", actionUri, intent);
            putStringParam("bgGuid", actionUri, intent);
            ActivityLauncher.putSourceExtrasFromUri(actionUri, intent);
            ActivityLauncher.putEventExtrasFromUri(actionUri, intent);
            setSavingPageSourceType(intent);
            activity.startActivity(intent);
        }
    }

    /**
     * Builds a picker intent in "editView" state and then copies every extra of intent onto it.
     * Extras of the same name that the builder set are overwritten by the caller's values.
     */
    public static void openLibraryPicker(Activity activity, @NonNull Intent intent) {
        final Intent editViewIntent = ActivityLauncher.createLibraryPickerIntent(activity, intent, new LibraryPickerActivity.State("editView"));
        editViewIntent.putExtras(intent);
        activity.startActivity(editViewIntent);
    }

    /**
     * Opens EditViewActivity on an image for an NFT look. When NftUtils reports NFT disabled, the
     * guid and TRY_NFT extras are left out and is_nft_tab_but_disabled is set instead.
     */
    public static void openNftLook(final Activity activity, final Uri actionUri, String imageURL) {
        YCVBCrossPromotionBannerHelper.hideBannerInThisLaunch();
        final Intent intent = new Intent(activity, EditViewActivity.class);
        ActivityLauncher.putSourceExtrasFromUri(actionUri, intent);
        ActivityLauncher.putStringIfNotEmpty(intent, "Type", "Look");
        intent.putExtra("imageURL", imageURL);
        intent.putExtra(Globals.getInstance().getResources().getString(R.string.BACK_TARGET_FINISH), true);
        setSavingPageSourceType(intent);

        if (NftUtils.INSTANCE.isNftEnabled()) {
            putStringParam("guid", actionUri, intent);
            ActivityLauncher.putStringIfNotEmpty(intent, "TRY_NFT", actionUri.toString());
        } else {
            intent.putExtra("is_nft_tab_but_disabled", true);
        }
        activity.startActivity(intent);
    }

    /**
     * Saving-page counterpart of setLiveCamSourceType, with the same three SourceType values and
     * the same DEEP_LINK default. It writes YMKSavingPageEvent sources, and a null SourceType
     * value throws in the switch in the same way.
     */
    public static void setSavingPageSourceType(Intent intent) {
        BaseBundle bundle = intent.getExtras();
        if (null == bundle || !bundle.containsKey("SourceType")) {
            //default
            YMKSavingPageEvent.Source.DEEP_LINK.writeToIntent(intent);
            return;
        }

        switch (bundle.getString("SourceType")) {
            case "launcher_look":
                YMKSavingPageEvent.Source.LAUNCHER_LOOK.writeToIntent(intent);
                break;
            case "launcher_retouch":
                YMKSavingPageEvent.Source.LAUNCHER_RETOUCH.writeToIntent(intent);
                break;
            case "launcher_featured":
                YMKSavingPageEvent.Source.LAUNCHER_FEATURED.writeToIntent(intent);
                break;
            default:
                break;
        }
    }

    /**
     * The steps run in order. An imageURL query finishes any open EditView and opens the NFT look
     * on that image. Otherwise, editMode defaults to "Edit" when an EditView is open. If editMode
     * is still empty and ZenvoLiaUnit allows try-on, the chooser opens. Failing all of these,
     * NftRedirectActivity receives guid, accesscode and editMode, which may be null.
     */
    public static void openTryNftLook(final Activity activity, final Uri actionUri, Intent oldIntent) {
        EditViewActivity instance = (EditViewActivity) Globals.getInstance().getActivity(Globals.ActivityType.EditView);
        String imageURL = actionUri.getQueryParameter("imageURL");
        if (!TextUtils.isEmpty(imageURL)) {
            if (instance != null) {
                instance.finish();
            }
            openNftLook(activity, actionUri, imageURL);
            return;
        }
        String guid = actionUri.getQueryParameter("guid");
        String accesscode = actionUri.getQueryParameter("accesscode");
        String editMode = actionUri.getQueryParameter("editMode");
        // An open EditView means the user is already editing a photo, so the missing mode becomes
        // "Edit" and the chooser below is skipped.
        if (TextUtils.isEmpty(editMode) && instance != null) {
            editMode = "Edit";
        }
        if (TextUtils.isEmpty(editMode) && (ZenvoLiaUnit.canTryLive(actionUri) || ZenvoLiaUnit.canTryPhoto(actionUri))) {
            String tryOnFrom = actionUri.getQueryParameter("from");
            String redirect = actionUri.toString();
            Intent intent = new Intent(activity, ActionSelectActivity.class);
            intent.putExtra("RedirectUrl", redirect);
            intent.putExtra("OldIntent", oldIntent);
            intent.putExtra("from", tryOnFrom);
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.fade_in_faster, 0);
            return;
        }
        final Intent intent = new Intent(activity, NftRedirectActivity.class)
                .putExtra("FROM_DEEPLINK", true)
                .putExtra("guid", guid)
                .putExtra("accesscode", accesscode)
                .putExtra("editMode", editMode);
        ActivityLauncher.putSourceExtrasFromUri(actionUri, intent);
        ActivityLauncher.putEventExtrasFromUri(actionUri, intent);
        activity.startActivity(intent);
    }

    /**
     * Passes the two promotion page ids from the query, either of which may be null, together with
     * oldIntent to the AI detect launcher.
     */
    public static void handleFaceShapeAiDetect(Activity activity, @NonNull Intent oldIntent, @NonNull Uri actionUri) {
        ActivityLauncher.startVellezoAIDetect(activity, actionUri.getQueryParameter("resultPromotionPageId"),
                actionUri.getQueryParameter("tryOnPromotionPageId"), oldIntent);
    }

    /**
     * Photo path for a pickphoto link with an optional SKU type. putSkuExtras starts the activity,
     * and the open EditView is finished only after that start.
     */
    public static void openPickPhoto(final Activity activity, final Intent oldIntent, final Uri actionUri, final String beautyModeType) {
        YCVBCrossPromotionBannerHelper.hideBannerInThisLaunch();

        final String anFileUri = actionUri.getQueryParameter("an_file_uri");
        final LibraryPickerActivity.State state = new LibraryPickerActivity.State("editView");
        boolean enterFineTune = actionUri.getBooleanQueryParameter("EnterFineTune", false);
        String campaignLink = actionUri.getQueryParameter("campaign_link");
        // The picker variant hides the camera icon. The image variant carries campaign_link here,
        // but putSkuExtras later puts campaign_link in both variants.
        Intent intent = (StringUtils2.isEmpty(anFileUri)) ?
                ActivityLauncher.createLibraryPickerIntent(activity, oldIntent, state)
                        .putExtra("CAN_SHOW_CAMERA_ICON", false)
                        .putExtra("EnterFineTune", enterFineTune)
                : ActivityLauncher.createEditViewIntentWithImage(activity, anFileUri)
                .putExtra("EnterFineTune", enterFineTune)
                .putExtra("campaign_link", campaignLink);
        intent.putExtra("FROM_DEEPLINK", true);
        ActivityLauncher.setNeedKillEditView(intent);

        // Clears the active session id before the new edit session starts. -1 is also the value
        // resetSessionByUuid uses.
        StatusManager.getDefault().setActiveSessionId(-1L);
        ActivityLauncher.putEventExtrasFromUri(actionUri, intent);

        BrandCampaignPreferences.getInstance().handleUri(actionUri);

        // putEventExtras is true, so event extras are written a second time with the same keys
        // that were set above.
        putSkuExtras(activity, intent, oldIntent, actionUri, beautyModeType, true);
        finishEditView();
    }

    /**
     * Sets the image id of the given session to -1 and then finishes the EditView. The
     * category-store branches call it before starting the download screens.
     */
    public static void resetSessionByUuid(UUID uuid) {
        StatusManager.getDefault().setImageId(-1L, uuid);
        finishEditView();
    }

    /** The url with one more query pair ("key=value"), after '?' or '&' as the url already has a query. */
    public static String appendQueryParam(String url, String keyValue) {
        // Null and empty URLs come back unchanged; for instance, null returns null.
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        return url + (url.contains("?") ? "&" : "?") + keyValue;
    }

    /**
     * Chooses the store category from the first matching prefix, so the order of the checks
     * matters if one prefix starts another. NECKLACE and EARRINGS both use the ACCESSORY category
     * but replace the categoryId query with their own category id. A URL matching no prefix falls
     * back to NATURAL_LOOKS. The URL is built with "deeplink" as its source.
     */
    public static String buildCategoryStoreUrl(String actionUrl) {
        CategoryType type;
        String queryValue = Uri.parse(actionUrl).getQueryParameter("categoryId");

        if (actionUrl.startsWith(ActionUrls.Prefix.LOOKS) || actionUrl.startsWith(ActionUrls.Prefix.LOOKS_ALT)) {
            type = CategoryType.NATURAL_LOOKS;
        } else if (actionUrl.startsWith(ActionUrls.Prefix.COSTUME_LOOKS)) {
            type = CategoryType.COSTUME_LOOKS;
        } else if (actionUrl.startsWith(ActionUrls.Prefix.EYE_WEAR)) {
            type = CategoryType.EYE_WEAR;
        } else if (actionUrl.startsWith(ActionUrls.Prefix.ACCESSORY)) {
            type = CategoryType.ACCESSORY;
        } else if (actionUrl.startsWith(ActionUrls.Prefix.EYE_SHADOW)) {
            type = CategoryType.EYE_SHADOWS;
        } else if (actionUrl.startsWith(ActionUrls.Prefix.EYE_LINE)) {
            type = CategoryType.EYE_LINES;
        } else if (actionUrl.startsWith(ActionUrls.Prefix.EYE_LASH)) {
            type = CategoryType.EYE_LASHES;
        } else if (actionUrl.startsWith(ActionUrls.Prefix.WIG)) {
            type = CategoryType.WIGS;
        } else if (actionUrl.startsWith(ActionUrls.Prefix.HAIR_BAND)) {
            type = CategoryType.HAIR_BAND;
        } else if (actionUrl.startsWith(ActionUrls.Prefix.NECKLACE)) {
            type = CategoryType.ACCESSORY;
            queryValue = String.valueOf(CategoryType.NECKLACE.categoryId);
        } else if (actionUrl.startsWith(ActionUrls.Prefix.EARRINGS)) {
            type = CategoryType.ACCESSORY;
            queryValue = String.valueOf(CategoryType.EARRINGS.categoryId);
        } else if (actionUrl.startsWith(ActionUrls.Prefix.FACE_ART)) {
            type = CategoryType.FACE_PAINT;
        } else if (actionUrl.startsWith(ActionUrls.Prefix.BACKGROUND)) {
            type = CategoryType.BACKGROUND;
        } else {
            type = CategoryType.NATURAL_LOOKS;
        }
        return IAPWebStoreHelper.buildCategoryUrl(type.categoryName, queryValue, "deeplink");
    }

    /**
     * Starts CameraActivity with every extra of oldIntent.
     */
    public static void openCameraActivity(Activity activity, @NonNull Intent oldIntent) {
        final Intent intent = new Intent(activity, CameraActivity.class);
        intent.putExtras(oldIntent);
        activity.startActivity(intent);
    }

    /**
     * Splits on runs of commas and whitespace and marks each piece with SkuGuidHelper. "a, b  c"
     * gives [a, b, c], while ",a" gives ["", "a"] because a leading separator leaves an empty
     * first element. A missing query returns null.
     */
    @Nullable
    public static String[] getSkuGuids(Uri actionUri) {
        String guid = actionUri.getQueryParameter("SkuGuid");
        String[] skuGuids = null;
        if (guid != null) {
            skuGuids = guid.split("[,\\s]+");
            for (String skuGuid : skuGuids) {
                SkuGuidHelper.markSkuGuid(skuGuid);
            }
        }
        return skuGuids;
    }

    /**
     * Same splitting and marking as getSkuGuids, applied to the SkuItemGuid query.
     */
    @Nullable
    public static String[] getSkuItemGuids(Uri actionUri) {
        String guid = actionUri.getQueryParameter("SkuItemGuid");
        String[] skuItemGuids = null;
        if (guid != null) {
            skuItemGuids = guid.split("[,\\s]+");
            for (String skuItemGuid : skuItemGuids) {
                SkuGuidHelper.markSkuGuid(skuItemGuid);
            }
        }
        return skuItemGuids;
    }

    /**
     * Writes the download category id, name and type that the download screen reads. Only the
     * looks and costume-looks prefixes take categoryId from the query and keep a name the intent
     * already holds. A non-numeric categoryId throws NumberFormatException. Every other prefix
     * gets a fixed id and name. Unlike buildCategoryStoreUrl, NECKLACE and EARRINGS keep their own
     * category type here. A URL that matches no prefix writes nothing.
     */
    public static void putDownloadCategory(String actionUrl, Activity activity, Intent intent) {
        String str = Uri.parse(actionUrl).getQueryParameter("categoryId");
        String categoryName = intent.getStringExtra("KEY_EXTRA_DOWNLOAD_CATEGORY_NAME");
        if (actionUrl.startsWith(ActionUrls.Prefix.LOOKS) || actionUrl.startsWith(ActionUrls.Prefix.LOOKS_ALT)) {
            intent.putExtra("KEY_EXTRA_DOWNLOAD_CATEGORY_ID", str != null ? Long.parseLong(str) : CategoryType.getCategoryId(CategoryType.NATURAL_LOOKS));
            intent.putExtra("KEY_EXTRA_DOWNLOAD_CATEGORY_NAME", categoryName == null ? activity.getString(R.string.makeup_mode_looks) : categoryName);
            intent.putExtra("KEY_EXTRA_DOWNLOAD_CATEGORY_TYPE", CategoryType.NATURAL_LOOKS);
        } else if (actionUrl.startsWith(ActionUrls.Prefix.COSTUME_LOOKS)) {
            intent.putExtra("KEY_EXTRA_DOWNLOAD_CATEGORY_ID", str != null ? Long.parseLong(str) : CategoryType.getCategoryId(CategoryType.COSTUME_LOOKS));
            intent.putExtra("KEY_EXTRA_DOWNLOAD_CATEGORY_NAME", categoryName == null ? activity.getString(R.string.costume_looks) : categoryName);
            intent.putExtra("KEY_EXTRA_DOWNLOAD_CATEGORY_TYPE", CategoryType.COSTUME_LOOKS);
        } else if (actionUrl.startsWith(ActionUrls.Prefix.EYE_WEAR)) {
            final CategoryType categoryType = CategoryType.EYE_WEAR;
            intent.putExtra("KEY_EXTRA_DOWNLOAD_CATEGORY_ID", CategoryType.getCategoryId(categoryType));
            intent.putExtra("KEY_EXTRA_DOWNLOAD_CATEGORY_NAME", activity.getString(R.string.accessories_eyewear));
            intent.putExtra("KEY_EXTRA_DOWNLOAD_CATEGORY_TYPE", categoryType);
        } else if (actionUrl.startsWith(ActionUrls.Prefix.ACCESSORY)) {
            final CategoryType categoryType = CategoryType.ACCESSORY;
            intent.putExtra("KEY_EXTRA_DOWNLOAD_CATEGORY_ID", CategoryType.getCategoryId(categoryType));
            intent.putExtra("KEY_EXTRA_DOWNLOAD_CATEGORY_NAME", activity.getString(R.string.makeup_mode_accessories));
            intent.putExtra("KEY_EXTRA_DOWNLOAD_CATEGORY_TYPE", categoryType);
        } else if (actionUrl.startsWith(ActionUrls.Prefix.EYE_SHADOW)) {
            final CategoryType categoryType = CategoryType.EYE_SHADOWS;
            intent.putExtra("KEY_EXTRA_DOWNLOAD_CATEGORY_ID", CategoryType.getCategoryId(categoryType));
            intent.putExtra("KEY_EXTRA_DOWNLOAD_CATEGORY_NAME", activity.getString(R.string.beautifier_eye_shadow));
            intent.putExtra("KEY_EXTRA_DOWNLOAD_CATEGORY_TYPE", categoryType);
        } else if (actionUrl.startsWith(ActionUrls.Prefix.EYE_LINE)) {
            final CategoryType categoryType = CategoryType.EYE_LINES;
            intent.putExtra("KEY_EXTRA_DOWNLOAD_CATEGORY_ID", CategoryType.getCategoryId(categoryType));
            intent.putExtra("KEY_EXTRA_DOWNLOAD_CATEGORY_NAME", activity.getString(R.string.beautifier_eye_lines));
            intent.putExtra("KEY_EXTRA_DOWNLOAD_CATEGORY_TYPE", categoryType);
        } else if (actionUrl.startsWith(ActionUrls.Prefix.EYE_LASH)) {
            final CategoryType categoryType = CategoryType.EYE_LASHES;
            intent.putExtra("KEY_EXTRA_DOWNLOAD_CATEGORY_ID", CategoryType.getCategoryId(categoryType));
            intent.putExtra("KEY_EXTRA_DOWNLOAD_CATEGORY_NAME", activity.getString(R.string.beautifier_eye_lashes));
            intent.putExtra("KEY_EXTRA_DOWNLOAD_CATEGORY_TYPE", categoryType);
        } else if (actionUrl.startsWith(ActionUrls.Prefix.WIG)) {
            final CategoryType categoryType = CategoryType.WIGS;
            intent.putExtra("KEY_EXTRA_DOWNLOAD_CATEGORY_ID", CategoryType.getCategoryId(categoryType));
            intent.putExtra("KEY_EXTRA_DOWNLOAD_CATEGORY_NAME", activity.getString(R.string.makeup_mode_hair));
            intent.putExtra("KEY_EXTRA_DOWNLOAD_CATEGORY_TYPE", categoryType);
        } else if (actionUrl.startsWith(ActionUrls.Prefix.HAIR_BAND)) {
            final CategoryType categoryType = CategoryType.HAIR_BAND;
            intent.putExtra("KEY_EXTRA_DOWNLOAD_CATEGORY_ID", CategoryType.getCategoryId(categoryType));
            intent.putExtra("KEY_EXTRA_DOWNLOAD_CATEGORY_NAME", activity.getString(R.string.accessories_hair_band));
            intent.putExtra("KEY_EXTRA_DOWNLOAD_CATEGORY_TYPE", categoryType);
        } else if (actionUrl.startsWith(ActionUrls.Prefix.NECKLACE)) {
            final CategoryType categoryType = CategoryType.NECKLACE;
            intent.putExtra("KEY_EXTRA_DOWNLOAD_CATEGORY_ID", CategoryType.getCategoryId(categoryType));
            intent.putExtra("KEY_EXTRA_DOWNLOAD_CATEGORY_NAME", activity.getString(R.string.accessories_necklace));
            intent.putExtra("KEY_EXTRA_DOWNLOAD_CATEGORY_TYPE", categoryType);
        } else if (actionUrl.startsWith(ActionUrls.Prefix.EARRINGS)) {
            final CategoryType categoryType = CategoryType.EARRINGS;
            intent.putExtra("KEY_EXTRA_DOWNLOAD_CATEGORY_ID", CategoryType.getCategoryId(categoryType));
            intent.putExtra("KEY_EXTRA_DOWNLOAD_CATEGORY_NAME", activity.getString(R.string.accessories_earrings));
            intent.putExtra("KEY_EXTRA_DOWNLOAD_CATEGORY_TYPE", categoryType);
        } else if (actionUrl.startsWith(ActionUrls.Prefix.FACE_ART)) {
            final CategoryType categoryType = CategoryType.FACE_PAINT;
            intent.putExtra("KEY_EXTRA_DOWNLOAD_CATEGORY_ID", CategoryType.getCategoryId(categoryType));
            intent.putExtra("KEY_EXTRA_DOWNLOAD_CATEGORY_NAME", activity.getString(R.string.beautifier_face_art));
            intent.putExtra("KEY_EXTRA_DOWNLOAD_CATEGORY_TYPE", categoryType);
        } else if (actionUrl.startsWith(ActionUrls.Prefix.BACKGROUND)) {
            final CategoryType categoryType = CategoryType.BACKGROUND;
            intent.putExtra("KEY_EXTRA_DOWNLOAD_CATEGORY_ID", CategoryType.getCategoryId(categoryType));
            intent.putExtra("KEY_EXTRA_DOWNLOAD_CATEGORY_NAME", activity.getString(R.string.makeup_mode_background));
            intent.putExtra("KEY_EXTRA_DOWNLOAD_CATEGORY_TYPE", categoryType);
        }
    }

    /**
     * Photo path for try-look links. It registers the Guid as a pending look in LookCategoryCache
     * before building the intent, copies it both as Guid and as LookGUIDForBrandCampaign, and adds
     * NEW_TASK and CLEAR_TOP flags.
     */
    public static void openTryLooks(final Activity activity, Intent oldIntent, final Uri actionUri, boolean openTryLook) {
        final String anFileUri = actionUri.getQueryParameter("an_file_uri");
        String guid = actionUri.getQueryParameter("Guid");
        String from = actionUri.getQueryParameter("from");
        boolean enterFineTune = actionUri.getBooleanQueryParameter("EnterFineTune", false);
        String campaignLink = actionUri.getQueryParameter("campaign_link");

        LookCategoryCache.addPendingLookGuid(guid);

        final LibraryPickerActivity.State state = new LibraryPickerActivity.State("editView");
        Intent intent;
        if (StringUtils2.isEmpty(anFileUri)) {
            intent = ActivityLauncher.createLibraryPickerIntent(activity, oldIntent, state);
        } else {
            intent = ActivityLauncher.createEditViewIntentWithImage(activity, anFileUri);
            YCVBCrossPromotionBannerHelper.hideBannerInThisLaunch();
        }
        intent.putExtra("FROM_DEEPLINK", true);
        intent.putExtra("EnterFineTune", enterFineTune);
        ActivityLauncher.setNeedKillEditView(intent);
        ActivityLauncher.putStringIfNotEmpty(intent, "Type", "Look");
        ActivityLauncher.putStringIfNotEmpty(intent, "Guid", guid);
        ActivityLauncher.putStringIfNotEmpty(intent, "LookGUIDForBrandCampaign", guid);
        ActivityLauncher.putStringIfNotEmpty(intent, "from", from);
        ActivityLauncher.putStringIfNotEmpty(intent, "campaign_link", campaignLink);
        ActivityLauncher.putSourceExtrasFromUri(actionUri, intent);
        ActivityLauncher.putEventExtrasFromUri(actionUri, intent);
        BrandCampaignPreferences.getInstance().handleUri(actionUri);
        setSavingPageSourceType(intent);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }

    /**
     * The first step for collection links. It parses authorUserId and postId as longs, so a
     * non-numeric value throws before the fetch starts. It records the collection guid, or retains
     * the LkGuid look, then fetches the look through PanelDataCenter. On the main thread it
     * continues with continueShareLook. A fetch error is only logged and nothing opens.
     */
    public static void openTryMakeupCollectionEdit(Activity activity, Uri actionUri, String editMode, Intent oldIntent) {
        String guid = actionUri.getQueryParameter("guid");
        String shareId = actionUri.getQueryParameter("LkGuid");
        String url = actionUri.getQueryParameter("an_file_uri");

        ActivityLauncher.putStringIfNotEmpty(oldIntent, "campaign_link", actionUri.getQueryParameter("campaign_link"));

        String dlUrl = actionUri.getQueryParameter("DlUrl");
        String lookThumbnailUrl = actionUri.getQueryParameter("lookThumbnailUrl");
        String authorUserId = actionUri.getQueryParameter("authorUserId");
        Long authorUserIdValue = !TextUtils.isEmpty(authorUserId) ? Long.valueOf(Long.parseLong(authorUserId)) : null;
        String postId = actionUri.getQueryParameter("postId");
        Long postIdValue = !TextUtils.isEmpty(postId) ? Long.valueOf(Long.parseLong(postId)) : null;

        // getPathSegments().get(0) assumes a non-empty path. The callers in this file reach this
        // method only from the action host under a collection path segment.
        if (activity.getString(R.string.tryMakeupCollection).equals(actionUri.getPathSegments().get(0))) {
            if (!TextUtils.isEmpty(guid)) {
                IAPListingHelper.addCollectionGuid(guid);
            } else {
                LookCategoryCache.addRetainedLookGuid(shareId);
            }
        }
        PanelDataCenter.fetchZenlaVia(new ZenlaViaInfo(shareId, dlUrl, lookThumbnailUrl, authorUserIdValue, postIdValue))
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new CallbackCompletableObserver(ErrorConsumers.errorLogger,
                        () -> continueShareLook(guid, shareId, editMode, url, activity, actionUri, oldIntent)));
    }

    /**
     * Routes the deeplink stored in a share link with shouldReturnToLauncher set to true, so a
     * launcher link throws SkipLauncherException here. Every error, including that one, is only
     * logged and no dialog is shown.
     */
    public static void handleShareDeeplink(Activity activity, Intent intent, LookInfo info) throws Exception {
        // Handle deeplink
        try {
            startActivityByActionUrl(info.getDeeplink(), activity, intent, true);
        } catch (Throwable t) {
            Log.errorThrowable("ActionUrlHelper", "start deeplink error. deeplink: " + info.getDeeplink(), t);
        }
    }

    /**
     * Returns true whenever ver is at most 3 and a redirectUrl is present, even if routing that
     * URL then fails and shows an error dialog. ver=4, or a missing redirectUrl, returns false,
     * and the caller then throws IllegalVersionException. A non-numeric ver throws
     * NumberFormatException.
     */
    public static boolean handleChallenge(Activity activity, Uri actionUri) {
        String version = actionUri.getQueryParameter("ver");
        if (!StringUtils2.isEmpty(version) && 3 >= Integer.parseInt(version)) {
            String redirectUrl = actionUri.getQueryParameter("redirectUrl");
            if (!TextUtils.isEmpty(redirectUrl)) {
                Intent intent = new Intent();
                ActivityLauncher.putSourceExtrasFromUri(actionUri, intent);
                try {
                    // The nested call passes false, so a redirect to the launcher starts it
                    // instead of throwing SkipLauncherException.
                    ActionUrlHelper.startActivityByActionUrl(redirectUrl, activity, intent, false);
                } catch (Throwable e) {
                    Log.errorThrowable("ActionUrlHelper", "handleChallenge exception", e);
                    ActionUrlHelper.handleDeeplinkError(activity, e, null);
                }
                return true;
            }
        }
        return false;
    }

    public static void openVideoMode(Context context) {
        ActivityLauncher.startCameraAsVideo(context);
    }

    public static void openAiBa(Uri actionUri, Activity activity) throws Exception {
        String image = actionUri.getQueryParameter("image");
        if (actionUri.getBooleanQueryParameter("pickphoto", false)) {
            activity.startActivity(new Intent(activity, AiBaPhotoPickerActivity.class));
        } else if (TextUtils.isEmpty(image)) {
            activity.startActivity(new Intent(activity, AiBaCameraActivity.class));
        } else {
            Intent intent = new Intent(activity, AiBaPhotoScanActivity.class);
            intent.putExtra("AI_BA_IMAGE_PATH",
                    DownloadFolderHelper.getDownloadFolder() + "/consultation_promotion_page/"
                            + getPromotionId(ConsultationModeUnit.getInstance().getPromotionPageUrl())
                            + "/assets/images/aiba/" + image);
            intent.putExtra("AI_BA_IS_SAMPLE_PHOTO", true);
            activity.startActivity(intent);
        }
    }

    /**
     * When the app is already at the latest version, every error gets the unsupported dialog.
     * Otherwise the exception type chooses the dialog. Any other throwable, such as a plain
     * IllegalArgumentException or SkipLauncherException, shows nothing and the callback never
     * runs.
     */
    public static void handleDeeplinkError(Activity activity, Throwable throwable, @Nullable Runnable callback) {
        if (AppVersionChecker.isLatestVersion()) {
            showUnsupportedDialog(activity, callback);
        } else if (throwable instanceof UnknownDeeplinkException || throwable instanceof InNotSupportListException) {
            showUnsupportedDialog(activity, callback);
        } else if (throwable instanceof NeedUpdateException) {
            showUpgradeDialog(activity, ResourceUtils.getString(R.string.Message_Dialog_unsupported_deeplink), callback);
        } else if (throwable instanceof IllegalVersionException) {
            showUpgradeDialog(activity, ResourceUtils.getString(R.string.Need_Upgrade_To_Try_This_Look), callback);
        }
    }

    @NonNull
    public static Set<String> getUnsupportedDeeplinks() {
        // The list is a comma-separated string from the A/B test controller. Items are not
        // trimmed, so "a, b" yields "a" and " b", and the second item only matches URLs containing
        // the leading space.
        String unsupportedList = ABTestController.getNotSupportFeatureList();
        String[] items;
        if (!StringUtils2.isEmpty(unsupportedList)) {
            try {
                items = unsupportedList.split(",");
            } catch (Exception e) {
                Log.debug("ActionUrlHelper", e.toString());
                items = null;
            }
        } else {
            items = null;
        }
        HashSet<String> set = new HashSet<>();
        if (items != null && items.length > 0) {
            Collections.addAll(set, items);
        }
        // A missing or empty list gives an empty, mutable set, never null.
        return set;
    }

    public static CheckStatus checkDeeplinkStatus(String actionUrl) {
        Set<String> unsupported = getUnsupportedDeeplinks();
        if (!actionUrl.isEmpty()) {
            for (String item : unsupported) {
                if (actionUrl.contains(item)) {
                    return CheckStatus.IN_NOT_SUPPORT_LIST;
                }
            }
            return AppVersionChecker.hasNewerVersion() ? CheckStatus.NEED_UPDATE : CheckStatus.UNKNOWN;
        }
        return CheckStatus.UNKNOWN;
    }

    /**
     * Decides only from the host: the two take-photo hosts give CAMERA, the video-mode host gives
     * VIDEO, and every other host, including none, gives OTHERS. An exception during parsing gives
     * PARSE_FAILED.
     */
    public static DeepLinkMode parseDeepLinkMode(String actionUrl) {
        Uri actionUri;
        try {
            actionUri = Uri.parse(actionUrl);
        } catch (Exception e) {
            Log.errorThrowable("ActionUrlHelper", "", e);
            return DeepLinkMode.PARSE_FAILED;
        }

        final String host = actionUri.getHost();
        if (Globals.getInstance().getString(R.string.host_takephoto).equals(host) ||
                Globals.getInstance().getString(R.string.takephoto).equals(host)) {
            return DeepLinkMode.CAMERA;
        } else if (Globals.getInstance().getString(R.string.makeupcam_videomode).equals(host)) {
            return DeepLinkMode.VIDEO;
        }
        return DeepLinkMode.OTHERS;
    }

    /**
     * Always throws the shared exception of the computed status, so callers use it as the final
     * step of a branch.
     */
    public static void throwCheckStatus(String actionUrl) throws Throwable {
        final CheckStatus checkStatus = checkDeeplinkStatus(actionUrl);
        Log.debug("ActionUrlHelper", "checkStatusAndThrow url: " + actionUrl + ", status: " + checkStatus.name());
        throw CheckStatus.toThrowable(checkStatus);
    }

    /**
     * Main router. It throws for an empty URL or a null activity, for links the app cannot handle,
     * and for the launcher when shouldReturnToLauncher is set. Callers pass what it throws to
     * handleDeeplinkError. Some branches finish only asynchronously, after a fetch.
     */
    public static void startActivityByActionUrl(String actionUrl, Activity activity, @NonNull Intent oldIntent, boolean shouldReturnToLauncher) throws Throwable {
        // NotAnError is passed only so that the log records the call stack of this entry.
        Log.verboseThrowable("ActionUrlHelper", "startActivityByActionUrl actionUrl: " + actionUrl + ", activity:" + activity + ", oldIntent: " + oldIntent, new NotAnError());
        AppLog.infoWithError("ActionUrlHelper", "startActivityByActionUrl actionUrl: " + actionUrl + ", activity:" + activity + ", oldIntent: " + oldIntent, new NotAnError());

        Preconditions.checkArgument(!TextUtils.isEmpty(actionUrl), "actionUrl is empty");
        Preconditions.checkArgument(activity != null, "activity == null");

        actionUrl = replaceYmkSchemeString(actionUrl);
        actionUrl = resolveUniversalLink(actionUrl);

        // The BeautyCircle check applies only when oldIntent carries a data URI. utm_source and
        // utm_campaign extras replace the default source "ymk" and medium "deeplink".
        if (oldIntent.getData() != null) {
            String source = "ymk";
            String medium = "deeplink";
            BaseBundle bundle = oldIntent.getExtras();
            if (bundle != null && bundle.containsKey("utm_source")) {
                source = bundle.getString("utm_source");
                medium = bundle.getString("utm_campaign");
            }
            if (openBeautyCircleLink(activity, actionUrl, source, medium)) {
                return;
            }
        }

        final boolean isMarketUrl = actionUrl.startsWith("market://");
        final boolean isHttpUrl = actionUrl.startsWith("http://");
        final boolean isHttpsUrl = actionUrl.startsWith("https://");

        if (isMarketUrl || isHttpUrl || isHttpsUrl) {
            Uri uri = parseUri(actionUrl);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            try {
                // Any failure to start, for example when no app handles the intent, is logged and
                // rethrown as IllegalArgumentException.
                activity.startActivity(intent);
            } catch (Exception e) {
                Log.errorThrowable("ActionUrlHelper", "", e);
                AppLog.warnWithError("ActionUrlHelper", "", e);
                throw new IllegalArgumentException(e);
            }
        } else {
            Uri actionUri;
            try {
                actionUri = Uri.parse(actionUrl);
            } catch (Exception e) {
                Log.errorThrowable("ActionUrlHelper", "", e);
                AppLog.warnWithError("ActionUrlHelper", "", e);
                throw new IllegalArgumentException(e);
            }

            // A missing scheme becomes "" so that the equals checks below cannot throw.
            String scheme = "";
            if (actionUri.getScheme() != null) {
                scheme = actionUri.getScheme();
            }
            final String host = actionUri.getHost();
            final List<String> pathSegment = actionUri.getPathSegments();
            Log.debug("ActionUrlHelper", "deeplink scheme " + scheme + ", host " + host + ", path " + pathSegment);
            AppLog.info("ActionUrlHelper", "deeplink scheme " + scheme + ", host " + host + ", path " + pathSegment);
            // A URL without a host skips both app-scheme branches and ends in a status throw,
            // unless its scheme matches one of the BeautyCircle schemes further down.
            if (host != null && scheme != null && scheme.equals(activity.getString(R.string.appscheme_yct))) {
                dispatchBrandSku(actionUrl, activity, oldIntent, actionUri, host);
            } else if (host != null && scheme != null && scheme.equals(activity.getString(R.string.appscheme))) {
                if (host.equals(activity.getString(R.string.host_launcher))) {
                    // promote_churn resets two IAP timestamps to 0 before the launcher check. The
                    // reset also happens when SkipLauncherException is thrown next.
                    final boolean isPromoteChurn = actionUri.getBooleanQueryParameter("promote_churn", false);

                    if (isPromoteChurn) {
                        IAPPrefHelper.setCancelFreeTrialShownTime(0L);
                        IAPPrefHelper.setLastShowCancelledSubscriberTime(0L);
                    }

                    if (shouldReturnToLauncher) {
                        throw new SkipLauncherException();
                    }
                    ActivityLauncher.startLauncherChurn(activity, isPromoteChurn);
                } else if (activity.getString(R.string.host_video_consultation).equals(host)) {
                    // A video-consultation path that matches none of the three checks below starts
                    // nothing and throws nothing.
                    String path = CollectionUtils.isEmpty(pathSegment) ? "" : pathSegment.get(0);

                    if (activity.getString(R.string.path_video_consultation_brand_call_from_bc_brand).equals(path)) {
                        RedirectUtils.start(activity, new RedirectUtils.RedirectRequest.RedirectRequestBuilder(actionUri, RedirectUtils.RedirectPage.CALL_FROM_BC_BRAND).build());
                    } else if (activity.getString(R.string.path_video_consultation_brand_call_from_bc_ba).equals(path)) {
                        RedirectUtils.start(activity, new RedirectUtils.RedirectRequest.RedirectRequestBuilder(actionUri, RedirectUtils.RedirectPage.CALL_FROM_BC_BA).build());
                    } else if (activity.getString(R.string.path_video_consultation_calling_history).equals(path)) {
                        // Calling history needs at least one of BAInfo or CustomerInfo. Without
                        // both, the link is rejected as an unsupported path.
                        if (TextUtils.isEmpty(actionUri.getQueryParameter("BAInfo")) &&
                                TextUtils.isEmpty(actionUri.getQueryParameter("CustomerInfo"))) {
                            throw new IllegalArgumentException("Unsupported path");
                        }
                        RedirectUtils.start(activity, new RedirectUtils.RedirectRequest.RedirectRequestBuilder(actionUri, RedirectUtils.RedirectPage.CALLING_HISTORY).build());
                    }
                } else if (activity.getString(R.string.brand_sku_preview).equals(host)) {
                    handleSkuPreview(actionUrl, activity, oldIntent, actionUri);
                } else if (activity.getString(R.string.brand_sku_colorpicker).equals(host)) {
                    handleColorPicker(actionUrl, activity, oldIntent, actionUri);
                } else if (activity.getString(R.string.action_createlook).equals(host)) {
                    handleCreateLook(actionUrl, activity, oldIntent, actionUri);
                } else if (host.equals(activity.getString(R.string.host_promotion_page))) {

                    String sourceType = actionUri.getQueryParameter("SourceType");
                    String sourceId = actionUri.getQueryParameter("SourceId");
                    String skuId = actionUri.getQueryParameter("SkuId");
                    String skuItemGuid = actionUri.getQueryParameter("SkuItemGuid");
                    boolean hideTopBar = actionUri.getBooleanQueryParameter("HideTopBar", true);
                    String ecShoppingUrl = actionUri.getQueryParameter("ECShoppingUrl");

                    // Registers the SKU's shopping URL before the promotion page starts, so the
                    // page can find it.
                    SkuManager2.getInstance().setLinkUri(skuId, ecShoppingUrl);

                    String promotionPageId = (pathSegment != null && !pathSegment.isEmpty()) ? pathSegment.get(0) : "";
                    if (promotionPageId.isEmpty()) {
                        Log.info("ActionUrlHelper", "PromotionId is empty!!");
                        AppLog.info("ActionUrlHelper", "PromotionId is empty!!");
                        throw new IllegalArgumentException("PromotionId is empty!!");
                    }
                    ActivityLauncher.startPromotionWebViewer(activity, null, promotionPageId, sourceType, sourceId, skuId, skuItemGuid, hideTopBar, oldIntent, null);
                    SkuManager2.getInstance().setCurrentKey(promotionPageId);

                    // After the page has started, replaced EC links for this page are fetched on
                    // the io scheduler and stored in SkuManager2. Errors go to an empty consumer,
                    // so a failed fetch leaves the links unchanged without notice.
                    RequestBuilderHelper.fetchReplacedLinks(ImmutableList.of(promotionPageId))
                            .submit(NetworkTaskProvider.getTaskManager(), io.reactivex.schedulers.Schedulers.io())
                            .subscribe(new Consumer<GetReplacedECLinkResponse>() {
                                @Override
                                public void accept(GetReplacedECLinkResponse response) throws Exception {
                                    SkuManager2.getInstance().setEcLinks(response.getLinks());
                                }
                            }, io.reactivex.internal.functions.Functions.emptyConsumer());

                } else if (host.equals(activity.getString(R.string.host_trymakeupcamlooks))) {
                    oldIntent.putExtra("FROM_DEEPLINK", true);
                    openTryLooksOrLive(activity, actionUri, oldIntent);
                } else if (host.equals(activity.getString(R.string.host_pickphoto))) {
                    // The SKU type is validated only when present. A match on the not-supported
                    // list is checked before the BeautyMode check, so such a link gets
                    // InNotSupportListException rather than NeedUpdateException.
                    final String skuType = pathSegment.isEmpty() ? "" : pathSegment.get(0);
                    if (!StringUtils2.isEmpty(skuType)) {
                        if (CheckStatus.IN_NOT_SUPPORT_LIST == checkDeeplinkStatus(actionUrl)) {
                            throwCheckStatus(actionUrl);
                        } else if (!isValidBeautyMode(skuType)) {
                            throw new NeedUpdateException();
                        }
                    }
                    openPickPhoto(activity, oldIntent, actionUri, skuType);
                } else if (host.equals(activity.getString(R.string.host_apply_makeup))) {
                    YCVBCrossPromotionBannerHelper.hideBannerInThisLaunch();
                    final Activity editActivity = Globals.getInstance().getActivity(Globals.ActivityType.EditView);
                    // Requires an open EditView and throws IllegalStateException otherwise. That
                    // view is prepared and finished before a new one is started in a fresh task
                    // with ApplyMakeup set. putSkuExtras starts it without event extras.
                    Preconditions.checkState(editActivity != null, "editActivity == null");
                    ((EditViewActivity) editActivity).prepareToFinish();
                    editActivity.finish();
                    final Intent intent = ActivityLauncher.createEditViewIntent(activity);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.putExtra("ApplyMakeup", true);
                    putSkuExtras(activity, intent, oldIntent, actionUri, pathSegment.isEmpty() ? "" : pathSegment.get(0), false);
                } else if (host.equals(activity.getString(R.string.host_redirect))) {
                    // In consultation mode, resolveRedirectUrl appends the consultation query to
                    // the target before any of the browser choices below see it.
                    String redirectUrl = resolveRedirectUrl(actionUri.getQueryParameter("RedirectUrl"));
                    String sourceType = actionUri.getQueryParameter("SourceType");
                    String sourceId = actionUri.getQueryParameter("SourceId");
                    boolean hideTopBar = actionUri.getBooleanQueryParameter("HideTopBar", false);
                    String title = getWebViewTitle(actionUri);

                    // The extra is cast to Map<String, String> without a check, so a stored value
                    // of another type fails with ClassCastException.
                    Map<String, String> buttonInfo = oldIntent.getExtras() == null ? null : (Map<String, String>) oldIntent.getExtras().get("FEATURE_ROOM_PROMOTE_BUTTON_INFO");
                    YMKClickFeatureRoomPromotionButtonEvent.ButtonInfoBuilder buttonInfoBuilder = (buttonInfo == null) ? null : new YMKClickFeatureRoomPromotionButtonEvent.ButtonInfoBuilder(buttonInfo);

                    boolean enableBackToOriginApp = oldIntent.getBooleanExtra(activity.getString(R.string.BACK_TARGET_FINISH), false);

                    String inputLiveId = actionUri.getQueryParameter("LiveId");
                    // Falls back to the LiveId long extra. A missing key reads as 0 and becomes
                    // "0", which BrowserLauncher treats as having no live id.
                    if (TextUtils.isEmpty(inputLiveId)) {
                        inputLiveId = oldIntent.getExtras() != null ? String.valueOf(oldIntent.getExtras().getLong("LiveId")) : "";
                    }

                    String openBy = actionUri.getQueryParameter("openby");

                    ActivityLauncher.PushNotificationData pushNotificationData = ActivityLauncher.getPushNotificationData(oldIntent, openBy);

                    // Callback for the custom-tab client connection. onSuccess sends the
                    // button-info event, records a live launch for a non-zero live id, and opens
                    // the URL in a custom tab bound to the TabSessionCallback session. onFailure
                    // logs and falls back to the in-app web viewer. The "wv" branch also calls
                    // openInWebViewer directly.
                    class BrowserLauncher extends DefaultFutureCallback<androidx.browser.customtabs.CustomTabsClient> {

                        private final androidx.browser.customtabs.CustomTabsCallback browserAction;
                        private long liveIdValue;

                        public BrowserLauncher(String liveId, ActivityLauncher.PushNotificationData pushNotificationData) {
                            try {
                                // A null, empty or non-numeric live id becomes 0 instead of
                                // throwing.
                                liveIdValue = Long.valueOf(liveId);
                            } catch (Throwable e) {
                                liveIdValue = 0L;
                            }
                            this.browserAction = new TabSessionCallback(buttonInfoBuilder, liveIdValue, pushNotificationData);
                        }

                        @Override
                        public void onSuccess(androidx.browser.customtabs.CustomTabsClient browserClient) {
                            if (buttonInfoBuilder != null) {
                                buttonInfoBuilder.setBrowserType(YMKClickFeatureRoomPromotionButtonEvent.BrowserType.CHROMETAB);
                                buttonInfoBuilder.setBrowserStatus(YMKClickFeatureRoomPromotionButtonEvent.BrowserStatus.LOADING).build().send();
                            }
                            // 0 means no live id, so no live event is created.
                            if (liveIdValue != 0L) {
                                new LiveVideoEvent(LiveVideoEvent.updateLastTime(System.currentTimeMillis()), liveIdValue, "launched");
                            }
                            new CustomTabsIntent.Builder(browserClient.newSession(browserAction)).build().launchUrl(activity, Uri.parse(redirectUrl));
                        }

                        @Override
                        public void onFailure(Throwable e) {
                            CLFlurryAgentHelper.logCustomTabFailed(Globals.getInstance().getApplicationContext());
                            openInWebViewer();
                        }

                        private void openInWebViewer() {
                            // An open web viewer is reused as single-top. Otherwise a new one
                            // starts. Both carry push data tagged "wv".
                            if (Globals.getInstance().getActivity(Globals.ActivityType.WebViewer) != null) {
                                Log.debug("ActionUrlHelper", "BrowserDispatcher open single top webviewer");
                                ActivityLauncher.startSingleTopWebViewerEx(activity, redirectUrl, sourceType, sourceId, hideTopBar, title, buttonInfo, enableBackToOriginApp, liveIdValue, ActivityLauncher.getPushNotificationData(oldIntent, "wv"));
                            } else {
                                Log.debug("ActionUrlHelper", "BrowserDispatcher open webviewer");
                                ActivityLauncher.startWebViewerEx(activity, redirectUrl, sourceType, sourceId, hideTopBar, title, buttonInfo, enableBackToOriginApp, liveIdValue, false, ActivityLauncher.getPushNotificationData(oldIntent, "wv"));
                            }
                        }
                    }

                    BrowserLauncher launcher = new BrowserLauncher(inputLiveId, pushNotificationData);

                    // openBy chooses how the redirect URL opens. "wv", "shop", "qrcode" and
                    // "defaultbrowser" each have their own branch. "customtab", "customtab_push"
                    // and any other value all connect a custom tab through BrowserLauncher.
                    if ("wv".equals(openBy)) {
                        launcher.openInWebViewer();
                    } else if ("shop".equals(openBy)) {
                        // Adds the isHideBack query value to the redirect URL before opening it in
                        // the web shop.
                        ApiRequest urlBuilder = new ApiRequest(redirectUrl);
                        urlBuilder.appendParameter("isHideBack", actionUri.getQueryParameter("isHideBack"));
                        ActivityLauncher.startPfWebShop(activity, urlBuilder.toUrl(), sourceType, getWebViewTitle(actionUri));
                    } else if ("qrcode".equals(openBy)) {
                        Log.debug("ActionUrlHelper", "start QRCodeWebViewActivity.");
                        String path = ConsultationWebPages.getQrCodePagePath();
                        String url = TextUtils.isEmpty(path) ? "" : "file://" + path;

                        Intent intent = new Intent(activity.getApplicationContext(), QRCodeWebViewActivity.class)
                                .putExtra("RedirectUrl", url)
                                .putExtra("SourceType", sourceType)
                                .putExtra("SourceId", sourceId)
                                .putExtra("HideTopBar", true)
                                .putExtra("Title", title)
                                .putExtra("FEATURE_ROOM_PROMOTE_BUTTON_INFO", (Serializable) buttonInfo)
                                .putExtra(activity.getApplicationContext().getString(R.string.BACK_TARGET_FINISH), enableBackToOriginApp)
                                .putExtra("LiveId", inputLiveId)
                                .putExtra("QR_CODE_URL", redirectUrl);
                        ActivityLauncher.withPushData(intent, ActivityLauncher.getPushNotificationData(oldIntent, "qrcode"));
                        activity.startActivity(intent);
                    } else if ("defaultbrowser".equals(openBy)) {
                        // A null redirect URL opens nothing. A failure to start, such as no
                        // browser being installed, is only logged.
                        if (redirectUrl != null) {
                            try {
                                ActivityLauncher.trackPushOpen(oldIntent.getExtras(), openBy);
                                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(redirectUrl)));
                            } catch (Throwable e) {
                                Log.info("ActionUrlHelper", "Open url by default browser failed." + e);
                            }
                        }
                    } else if ("customtab".equals(openBy) || "customtab_push".equals(openBy)) {
                        // Logs the custom-tab attempt before connecting. The outcome arrives later
                        // in BrowserLauncher's callbacks.
                        CLFlurryAgentHelper.logCustomTabOpened(Globals.getInstance().getApplicationContext());
                        FutureCallbacks.addCallback(CustomTabClients.connect(), launcher);
                    } else {
                        CLFlurryAgentHelper.logCustomTabOpened(Globals.getInstance().getApplicationContext());
                        FutureCallbacks.addCallback(CustomTabClients.connect(), launcher);
                    }
                } else if (host.equals(activity.getString(R.string.host_makeup_tip))) {
                    ActivityLauncher.startBeautyTipCategory(activity);
                } else if (host.equals(activity.getString(R.string.host_makeupcam))) {
                    // With no Type query, the first path segment picks the SKU type, and an empty
                    // one opens the plain camera. With a Type query, the try-looks camera path is
                    // used instead.
                    final String action = actionUri.getQueryParameter("Type");
                    oldIntent.putExtra("campaign_link", actionUri.getQueryParameter("campaign_link"));
                    oldIntent.putExtra("FROM_DEEPLINK", true);

                    if (TextUtils.isEmpty(action)) {
                        final String skuType = CollectionUtils.isEmpty(pathSegment) ? "" : pathSegment.get(0);
                        if (TextUtils.isEmpty(skuType)) {
                            final Intent intent = new Intent().putExtras(oldIntent);
                            ActivityLauncher.putSourceExtrasFromUri(actionUri, intent);
                            ActivityLauncher.putEventExtrasFromUri(actionUri, intent);
                            setLiveCamSourceType(intent);
                            EventUnit.attachEventInfo(activity, intent);
                            ActivityLauncher.startCamera(activity, intent);
                        } else {
                            // Hair dye gets special flags unless consultation mode excludes hair
                            // color. Exclusive or consultation mode sets HairCamMode and every
                            // other mode sets HairCamTab. A hair-dye link whose hair color is
                            // excluded falls to the validity check instead.
                            if (skuType.equals(BeautyMode.HAIR_DYE.getDeepLinkType()) && !ConsultationModeUnit.isHairColorExcluded()) {
                                if (ExclusiveModeUnit.isActive() || QuickLaunchPreferenceHelper.ConsultationPrefs.isConsultationMode()) {
                                    oldIntent.putExtra("HairCamMode", true);
                                } else {
                                    oldIntent.putExtra("HairCamTab", true);
                                }
                            } else if (!isValidBeautyMode(skuType)) {
                                throw new NeedUpdateException();
                            }
                            openCameraWithSku(activity, oldIntent, actionUri, skuType);
                        }
                    } else {
                        openTryLooksOrLive(activity, actionUri, oldIntent);
                    }
                } else if (activity.getString(R.string.host_getShareLook).equals(host)) {
                    // Version checks run first and throw IllegalVersionException for packs or
                    // backgrounds that are too new. Then, in this order: an imageURL opens the
                    // share look on that image. An open EditView is restarted with ApplyMakeup. A
                    // filterGuid opens the filter camera. Otherwise the look is fetched before
                    // continueGetShareLook decides.
                    checkEffectPackVersion(actionUri);
                    checkBackgroundVersion(actionUri);
                    final EditViewActivity instance = (EditViewActivity) Globals.getInstance().getActivity(Globals.ActivityType.EditView);
                    String imageURL = actionUri.getQueryParameter("imageURL");
                    if (!TextUtils.isEmpty(imageURL)) {
                        if (instance != null) {
                            instance.finish();
                        }
                        openShareLook(activity, actionUri, imageURL);
                        return;
                    }
                    // An open EditView is finished and replaced with a new one that applies the
                    // link's SKU or look extras without event extras.
                    if (instance != null) {
                        instance.prepareToFinish();
                        instance.finish();
                        YCVBCrossPromotionBannerHelper.hideBannerInThisLaunch();
                        final Intent intent = ActivityLauncher.createEditViewIntent(activity);
                        intent.putExtra("ApplyMakeup", true);
                        putSkuExtras(activity, intent, oldIntent, actionUri, null, false);
                        return;
                    }
                    if (!TextUtils.isEmpty(actionUri.getQueryParameter("filterGuid"))) {
                        oldIntent.putExtra("FROM_DEEPLINK", true);
                        openFilterLook(activity, actionUri, oldIntent);
                        return;
                    }
                    String editMode = actionUri.getQueryParameter("editMode");
                    String tryOnFrom = actionUri.getQueryParameter("from");
                    String guid = actionUri.getQueryParameter("guid");
                    String dlUrl = actionUri.getQueryParameter("downloadurl");
                    String lookThumbnailUrl = actionUri.getQueryParameter("lookThumbnailUrl");
                    String authorUserId = actionUri.getQueryParameter("authorUserId");
                    // A non-numeric authorUserId or postId throws NumberFormatException before the
                    // fetch starts.
                    Long authorUserIdValue = !TextUtils.isEmpty(authorUserId) ? Long.valueOf(Long.parseLong(authorUserId)) : null;
                    String postId = actionUri.getQueryParameter("postId");
                    Long postIdValue = !TextUtils.isEmpty(postId) ? Long.valueOf(Long.parseLong(postId)) : null;
                    PanelDataCenter.fetchZenlaVia(new ZenlaViaInfo(guid, dlUrl, lookThumbnailUrl, authorUserIdValue, postIdValue))
                            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                            .subscribe(new CallbackCompletableObserver(ErrorConsumers.errorLogger,
                                    () -> continueGetShareLook(editMode, actionUri, activity, oldIntent, tryOnFrom)));
                } else if (activity.getString(R.string.host_feedback).equals(host)) {
                    NetworkFeedback.FeedbackConfig config = Globals.getFeedbackConfig();
                    // Clears any attachment left on the shared feedback config before opening
                    // feedback.
                    if (config != null) {
                        config.attachmentPath = null;
                    }
                    if (QuickLaunchPreferenceHelper.ConsultationPrefs.isConsultationMode()) {
                        ActivityLauncher.startY4BEditFeedback(activity, config);
                    } else {
                        Intents.startFeedback(activity, 0, config);
                    }
                } else if (actionUrl.startsWith(ActionUrls.Prefix.LOOKS) || actionUrl.startsWith(ActionUrls.Prefix.LOOKS_ALT)
                        || actionUrl.startsWith(ActionUrls.Prefix.COSTUME_LOOKS) || actionUrl.startsWith(ActionUrls.Prefix.EYE_WEAR)
                        || actionUrl.startsWith(ActionUrls.Prefix.ACCESSORY)) {
                    // Store-category links for looks, costume looks, eyewear and accessories. They
                    // are checked only after the named hosts above, so a URL whose host matches
                    // one of those never reaches this branch. The store URL and download category
                    // are filled in before the session for ExtraDownloadCategoryActivity is reset
                    // and the screen starts.
                    ExtraDownloadHelper.prepare();
                    String storeUrl = buildCategoryStoreUrl(actionUrl);
                    Log.debug("ActionUrlHelper", "startIAPWebViewActivity");
                    final Intent intent = ActivityLauncher.createEditOrExtraIntent(activity, storeUrl, true);
                    putDownloadCategory(actionUrl, activity, intent);
                    // indexOf(...) == 0 is the same test as startsWith. Only the two looks
                    // prefixes and costume looks get the "deeplink" source extra.
                    if (actionUrl.indexOf(ActionUrls.Prefix.LOOKS_ALT) == 0 || actionUrl.indexOf(ActionUrls.Prefix.LOOKS) == 0
                            || actionUrl.indexOf(ActionUrls.Prefix.COSTUME_LOOKS) == 0) {
                        ActivityLauncher.setSourceExtras(intent, "deeplink");
                    }
                    intent.setData(Uri.parse(actionUrl));
                    resetSessionByUuid(ExtraDownloadCategoryActivity.SESSION_ID);
                    ActivityLauncher.putSourceExtrasFromUri(actionUri, intent);
                    ActivityLauncher.putEventExtrasFromUri(actionUri, intent);
                    activity.startActivity(intent);
                } else if (actionUrl.startsWith(ActionUrls.Prefix.EYE_SHADOW) || actionUrl.startsWith(ActionUrls.Prefix.EYE_LINE)
                        || actionUrl.startsWith(ActionUrls.Prefix.EYE_LASH) || actionUrl.startsWith(ActionUrls.Prefix.WIG)
                        || actionUrl.startsWith(ActionUrls.Prefix.HAIR_BAND) || actionUrl.startsWith(ActionUrls.Prefix.NECKLACE)
                        || actionUrl.startsWith(ActionUrls.Prefix.EARRINGS) || actionUrl.startsWith(ActionUrls.Prefix.FACE_ART)
                        || actionUrl.startsWith(ActionUrls.Prefix.BACKGROUND)) {
                    // The other store categories use createEditOrExtraIntent with false and reset
                    // the ExtraDownloadActivity session instead.
                    ExtraDownloadHelper.prepare();
                    String storeUrl = buildCategoryStoreUrl(actionUrl);
                    Log.debug("ActionUrlHelper", "startIAPWebViewActivity");
                    final Intent intent = ActivityLauncher.createEditOrExtraIntent(activity, storeUrl, false);
                    putDownloadCategory(actionUrl, activity, intent);
                    resetSessionByUuid(ExtraDownloadActivity.SESSION_ID);
                    ActivityLauncher.putSourceExtrasFromUri(actionUri, intent);
                    ActivityLauncher.putEventExtrasFromUri(actionUri, intent);
                    activity.startActivity(intent);
                } else if (host.equals(activity.getString(R.string.host_extra))) {
                    // Rejected in the China store or when the first path segment is not the
                    // makeup-collection resource. Outside the China store, a link with no path
                    // throws IndexOutOfBoundsException at get(0).
                    if (StoreProvider.CURRENT.isChina() || !activity.getString(R.string.makeup_collection).equalsIgnoreCase(pathSegment.get(0))) {
                        throw new IllegalArgumentException("Unsupported path");
                    }
                    String version = actionUri.getQueryParameter("version");
                    if (!TextUtils.isEmpty(version)) {
                        Objects.requireNonNull(version);
                        // Compares as floats. For example, a link version "3" against a supported
                        // "2" throws IllegalVersionException, while "2" against "2" passes. A
                        // non-numeric version throws NumberFormatException.
                        if (Float.parseFloat(version) > Float.parseFloat(Value.SupportedVersion.MAKEUP_COLLECTION)) {
                            throw new IllegalVersionException("Unsupported makeup collection version");
                        }
                    }

                    String itemGuid = actionUri.getQueryParameter("Guid");
                    String storeUrl;
                    // Without a Guid the whole collection list opens. With one, that item's store
                    // page opens. An empty store URL is rejected below.
                    if (StringUtils2.isEmpty(itemGuid)) {
                        storeUrl = IAPWebStoreHelper.buildMakeupCollectionUrl(null);
                    } else {
                        storeUrl = IAPWebStoreHelper.buildMakeupCollectionItemUrl(itemGuid);
                    }

                    if (TextUtils.isEmpty(storeUrl)) {
                        throw new IllegalArgumentException("Unsupported makeup collection web store url");
                    }

                    Log.debug("ActionUrlHelper", "startIAPWebViewActivity");
                    ActivityLauncher.startIapWebView(activity, storeUrl);
                } else if (host.equals(activity.getString(R.string.host_trylooks))) {
                    openTryLooks(activity, oldIntent, actionUri, true);
                } else if (activity.getString(R.string.pickphoto).equals(host)) {
                    // Uses the "WritePostActivity" picker state, unlike the "editView" state of
                    // the other photo paths. Unlike them, it adds no source or event extras.
                    String anFileUri = actionUri.getQueryParameter("an_file_uri");
                    String target = actionUri.getQueryParameter("target");
                    boolean enterFineTune = actionUri.getBooleanQueryParameter("EnterFineTune", false);
                    LibraryPickerActivity.State state = new LibraryPickerActivity.State("WritePostActivity");
                    String campaignLink = actionUri.getQueryParameter("campaign_link");
                    Intent intent;
                    if (StringUtils2.isEmpty(anFileUri)) {
                        intent = ActivityLauncher.createLibraryPickerIntent(activity, oldIntent, state);
                    } else {
                        intent = ActivityLauncher.createEditViewIntentWithImage(activity, anFileUri);
                        YCVBCrossPromotionBannerHelper.hideBannerInThisLaunch();
                    }
                    intent.putExtra("FROM_DEEPLINK", true);
                    intent.putExtra("EnterFineTune", enterFineTune);
                    ActivityLauncher.setNeedKillEditView(intent);
                    ActivityLauncher.putStringIfNotEmpty(intent, "target", target);
                    ActivityLauncher.putStringIfNotEmpty(intent, "campaign_link", campaignLink);
                    activity.startActivity(intent);
                } else if (activity.getString(R.string.takephoto).equals(host)) {
                    // Reads the SKU type from the first path segment and the target query.
                    openTakePhoto(activity, actionUri, pathSegment, actionUri.getQueryParameter("target"));
                } else if (activity.getString(R.string.faq).equals(host)) {
                    openFaq(activity);
                } else if (activity.getString(R.string.makeupcam_videomode).equals(host)) {
                    openVideoMode(activity);
                } else if (host.equals(activity.getString(R.string.notice_page))) {
                    // NoticeHelper decides whether notices open inside the launcher or on their
                    // own screen.
                    if (NoticeHelper.isOpenInLauncher()) {
                        ActivityLauncher.startLauncher(activity);
                    } else {
                        activity.startActivity(new Intent(activity, NoticeActivity.class));
                    }
                } else if (activity.getString(R.string.host_consultation).equals(host)) {
                    // Opens the launcher in consultation setup, copying BrandId and the optional
                    // Server, Activate and requiredAppVer values. Activate becomes true only for
                    // "true", ignoring case.
                    final Intent intent = new Intent(activity, LauncherActivity.class)
                            .putExtra("FLAG_PREVENT_GO_PROMOTION", true)
                            .putExtra("FLAG_QUERY_SKU", false)
                            .putExtra("BrandId", actionUri.getQueryParameter("BrandId"));
                    putStringParam("Server", actionUri, intent);
                    putBooleanParam("Activate", actionUri, intent);
                    putStringParam("requiredAppVer", actionUri, intent);
                    activity.startActivity(intent);
                } else if (activity.getString(R.string.action).equals(host) && pathSegment != null && !pathSegment.isEmpty()) {
                    // The action host dispatches on its first path segment. Some segments are
                    // compared ignoring case and others exactly, as each check shows, so
                    // "/PickPhoto" matches only the checks that ignore case.
                    if (activity.getString(R.string.a_pickphoto).equalsIgnoreCase(pathSegment.get(0))) {
                        // The SKU type is the second segment, if any. It is validated the same way
                        // as for the pickphoto host.
                        final String skuType = (pathSegment.size() <= 1) ? "" : pathSegment.get(1);
                        if (!StringUtils2.isEmpty(skuType)) {
                            if (CheckStatus.IN_NOT_SUPPORT_LIST == checkDeeplinkStatus(actionUrl)) {
                                throwCheckStatus(actionUrl);
                            } else if (!isValidBeautyMode(skuType)) {
                                throw new NeedUpdateException();
                            }
                        }
                        openPickPhoto(activity, oldIntent, actionUri, skuType);
                    } else if (activity.getString(R.string.a_trylooks).equalsIgnoreCase(pathSegment.get(0))) {
                        // "Live" opens the camera. A missing mode with live try-on allowed opens
                        // the chooser. Every other case takes the photo path.
                        String editMode = actionUri.getQueryParameter("editMode");
                        if (TextUtils.equals(editMode, "Live")) {
                            oldIntent.putExtra("FROM_DEEPLINK", true);
                            openTryLooksOrLive(activity, actionUri, oldIntent);
                        } else if (editMode == null && ZenvoLiaUnit.canTryLive(actionUri)) {
                            openActionSelect(activity, actionUri, oldIntent);
                        } else {
                            openTryLooks(activity, oldIntent, actionUri, true);
                        }
                    } else if (activity.getString(R.string.a_trysku).equals(pathSegment.get(0))) {
                        // A missing second segment gives "". The type opens the camera when its
                        // BeautyMode is an effect mode and the photo path otherwise.
                        final String skuType = (pathSegment.size() <= 1) ? "" : pathSegment.get(1);
                        if (ApplyEffectCtrl.effectModes.contains(BeautyMode.valueOfDeepLinkType(skuType))) {
                            oldIntent.putExtra("FROM_DEEPLINK", true);
                            openCameraWithSku(activity, oldIntent, actionUri, skuType);
                        } else {
                            openPickPhoto(activity, oldIntent, actionUri, skuType);
                        }
                    } else if (activity.getString(R.string.a_trymakeupcamlooks).equalsIgnoreCase(pathSegment.get(0))) {
                        oldIntent.putExtra("FROM_DEEPLINK", true);
                        openTryLooksOrLive(activity, actionUri, oldIntent);
                    } else if (activity.getString(R.string.a_launcher_banner_test).equalsIgnoreCase(pathSegment.get(0))) {
                        // Without LauncherBannerItemID nothing happens. With it, the test banner
                        // id is stored before the launcher starts.
                        String itemId = actionUri.getQueryParameter("LauncherBannerItemID");
                        if (itemId != null) {
                            LauncherBannerRequest.setTestBannerId(itemId);
                            ActivityLauncher.startLauncher(activity);
                        }
                    } else if (activity.getString(R.string.a_exclusive).equalsIgnoreCase(pathSegment.get(0))) {
                        final String exclusiveModeId = actionUri.getQueryParameter("Id");
                        // Carries the extras of the current activity's own intent, not oldIntent,
                        // together with the exclusive mode Id.
                        activity.startActivity(
                                new Intent(activity, DataProcessingActivity.class)
                                        .putExtras(activity.getIntent() != null ? activity.getIntent() : new Intent())
                                        .putExtra("EXCLUSIVE_MODE_ID", exclusiveModeId));
                    } else if (activity.getString(R.string.a_skincare).equals(pathSegment.get(0))) {
                        ActivityLauncher.startSkinCare(activity);
                    } else if (activity.getString(R.string.a_acne).equals(pathSegment.get(0)) && AcneDaily.isFeatureEnabled()) {
                        // The acne branch is taken only when AcneDaily reports the feature
                        // enabled. If it is disabled, the segment goes on through the remaining
                        // checks and ends in a status throw.
                        YMKAcneCamEvent.setSource(YMKAcneCamEvent.Source.DEEPLINK, null);
                        YMKAcneDiagnosticEvent.setSource(YMKAcneDiagnosticEvent.Source.DEEPLINK, null);
                        activity.startActivity(new Intent(activity, AcneCamActivity.class));
                    } else if (activity.getString(R.string.a_showtrylooksmenu).equals(pathSegment.get(0))) {
                        // Always shows the chooser, whatever editMode or try-on support the link
                        // has.
                        final Intent intent = new Intent(activity, ActionSelectActivity.class);
                        intent.putExtra("RedirectUrl", actionUri.toString());
                        intent.putExtra("OldIntent", oldIntent);
                        activity.startActivity(intent);
                        activity.overridePendingTransition(R.anim.fade_in_faster, 0);
                    } else if (activity.getString(R.string.a_edit_image_url).equals(pathSegment.get(0))) {
                        // Opens EditViewActivity on the imageURL query, using the default original
                        // look template with BeautyMode UNDEFINED.
                        final Intent intent = new Intent(activity, EditViewActivity.class);
                        intent.putExtra("imageURL", actionUri.getQueryParameter("imageURL"));
                        intent.putExtra("EXTRA_KEY_DOWNLOADED_TEMPLATE", new DownloadUseUtils.UseTemplate.Builder().setLookGuid("default_original_looks").setMakeupMode(MakeupMode.LOOKS).setBeautyMode(BeautyMode.UNDEFINED).build());
                        intent.putExtra(Globals.getInstance().getResources().getString(R.string.BACK_TARGET_FINISH), true);
                        activity.startActivity(intent);
                    } else if (ResourceUtils.getString(R.string.host_shopmakeupcam).equals(pathSegment.get(0))) {
                        // ShopCameraMode is set on oldIntent first, and openCameraWithSku copies
                        // it. A second segment equal to the look resource opens looks. Any other
                        // value is used as the SKU type, and an empty one starts nothing.
                        String recordType = (pathSegment.size() > 1) ? pathSegment.get(1) : "";
                        oldIntent.putExtra("ShopCameraMode", true);
                        if (ResourceUtils.getString(R.string.host_look).equals(recordType)) {
                            oldIntent.putExtra("FROM_DEEPLINK", true);
                            openTryLooksOrLive(activity, actionUri, oldIntent);
                        } else {
                            oldIntent.putExtra(Globals.getInstance().getResources().getString(R.string.BACK_TARGET_FINISH), true);
                            oldIntent.putExtra("FROM_DEEPLINK", true);
                            openCameraWithSku(activity, oldIntent, actionUri, recordType);
                        }
                    } else if (activity.getString(R.string.one_to_one).equals(pathSegment.get(0))) {
                        // The three one-to-one paths open RedirectUtils pages: TILE, TILE with
                        // back-target-finish set, and PREVIEW.
                        RedirectUtils.start(activity, new RedirectUtils.RedirectRequest.RedirectRequestBuilder(actionUri, RedirectUtils.RedirectPage.TILE).build());
                    } else if (activity.getString(R.string.one_to_one_ba).equals(pathSegment.get(0))) {
                        RedirectUtils.start(activity, new RedirectUtils.RedirectRequest.RedirectRequestBuilder(actionUri, RedirectUtils.RedirectPage.TILE).setBackTargetFinish(true).build());
                    } else if (activity.getString(R.string.one_to_one_preview).equals(pathSegment.get(0))) {
                        RedirectUtils.start(activity, new RedirectUtils.RedirectRequest.RedirectRequestBuilder(actionUri, RedirectUtils.RedirectPage.PREVIEW).build());
                    } else if (activity.getString(R.string.aicam).equals(pathSegment.get(0))) {
                        ActivityLauncher.startAiCamFromUri(activity, actionUri);
                    } else if (activity.getString(R.string.barcode_v2).equals(pathSegment.get(0)) || activity.getString(R.string.barcode).equals(pathSegment.get(0))) {
                        ActivityLauncher.startBarcodeCam(activity, actionUri);
                    } else if (activity.getString(R.string.haircam).equals(pathSegment.get(0))) {
                        // Same hair-cam flag choice as the makeupcam host, but without the
                        // hair-color exclusion check. The link always opens the hair-dye SKU type.
                        if (ExclusiveModeUnit.isActive() || QuickLaunchPreferenceHelper.ConsultationPrefs.isConsultationMode()) {
                            oldIntent.putExtra("HairCamMode", true);
                        } else {
                            oldIntent.putExtra("HairCamTab", true);
                        }
                        oldIntent.putExtra("FROM_DEEPLINK", true);
                        openCameraWithSku(activity, oldIntent, actionUri, BeautyMode.HAIR_DYE.getDeepLinkType());
                    } else if (!StoreProvider.CURRENT.isChina() && activity.getString(R.string.host_iap_page).equals(pathSegment.get(0))) {
                        // Outside the China store, opens the IAP page built from page_type,
                        // source_type and source_medium. An empty store URL is rejected. When
                        // oldIntent carries a LIVE_PREVIEW_REQUEST_CODE_KEY other than the default
                        // -1, the page starts for a result with that code.
                        String storeUrl = IAPWebStoreHelper.buildIapPageUrl(actionUri.getQueryParameter("page_type"),
                                actionUri.getQueryParameter("source_type"),
                                actionUri.getQueryParameter("source_medium"));
                        int requestCode = oldIntent.getIntExtra("LIVE_PREVIEW_REQUEST_CODE_KEY", -1);
                        Log.debug("ActionUrlHelper", "startIAPWebViewActivity");
                        if (TextUtils.isEmpty(storeUrl)) {
                            throw new IllegalArgumentException("Unsupported IAP store url");
                        }
                        if (requestCode != -1) {
                            ActivityLauncher.startEditViewForResult(activity, storeUrl, requestCode);
                        } else {
                            ActivityLauncher.startIapWebView(activity, storeUrl);
                        }
                    } else if (activity.getString(R.string.entermakeupcam).equals(pathSegment.get(0))) {
                        openEnterMakeupCam(activity, actionUri);
                    } else if (pathSegment.size() >= 1 && activity.getString(R.string.tryExclusiveSku).equals(pathSegment.get(0))) {
                        // An empty SKU type starts nothing. A valid one enables the WinkyLux
                        // helper before the camera opens, and an invalid one throws
                        // NeedUpdateException.
                        final String skuType = (pathSegment.size() > 1) ? pathSegment.get(1) : "";
                        if (!TextUtils.isEmpty(skuType)) {
                            if (!isValidBeautyMode(skuType)) {
                                throw new NeedUpdateException();
                            }
                            WinkyLuxHelper.setWinkyEnabled(true);
                            oldIntent.putExtra("FROM_DEEPLINK", true);
                            openCameraWithSku(activity, oldIntent, actionUri, skuType);
                        }
                    } else if (activity.getString(R.string.a_about).equals(pathSegment.get(0))) {
                        activity.startActivity(new Intent(activity.getApplicationContext(), SettingActivity.class));
                    } else if (activity.getString(R.string.tryMakeupCollection).equals(pathSegment.get(0))) {
                        // Both MkVer and CoVer must be present and no newer than this build
                        // supports. Float.MAX_VALUE is the fallback given to
                        // TemplateConsts.parseFloat. For example, MkVer "5" against a
                        // MAKEUP_VERSION of 4 throws IllegalVersionException.
                        String mkVersion = actionUri.getQueryParameter("MkVer");
                        String collectionVersion = actionUri.getQueryParameter("CoVer");
                        if (StringUtils2.isEmpty(mkVersion) || StringUtils2.isEmpty(collectionVersion)
                                || TemplateUtils.MAKEUP_VERSION < TemplateConsts.parseFloat(mkVersion, Float.MAX_VALUE)
                                || Float.parseFloat(Value.SupportedVersion.MAKEUP_COLLECTION) < TemplateConsts.parseFloat(collectionVersion, Float.MAX_VALUE)) {
                            throw new IllegalVersionException("Unsupported makeup collection version");
                        }
                        checkEffectPackVersion(actionUri);
                        checkBackgroundVersion(actionUri);
                        String guid = actionUri.getQueryParameter("guid");
                        String enterPage = actionUri.getQueryParameter("enterPage");
                        // enterPage decides before editMode: "Photo" opens editing and "Live"
                        // opens the camera. "LiveOrPhoto" opens the chooser only when live try-on
                        // is allowed.
                        if (TextUtils.equals(enterPage, "Photo")) {
                            openTryMakeupCollectionEdit(activity, actionUri, "Edit", oldIntent);
                            return;
                        }
                        if (TextUtils.equals(enterPage, "Live")) {
                            openTryMakeupCollectionEdit(activity, actionUri, "Live", oldIntent);
                            return;
                        }
                        if (TextUtils.equals(enterPage, "LiveOrPhoto") && ZenvoLiaUnit.canTryLive(actionUri)) {
                            openActionSelect(activity, actionUri, oldIntent);
                            return;
                        }
                        String editMode = actionUri.getQueryParameter("editMode");
                        boolean showSelectionMenu = actionUri.getBooleanQueryParameter("showSelectionMenu", false);
                        // A link with neither editMode nor showSelectionMenu defaults to Live.
                        // editMode can therefore stay null further down only when
                        // showSelectionMenu is true.
                        if (editMode == null && !showSelectionMenu) {
                            editMode = "Live";
                        }
                        String sourceType = actionUri.getQueryParameter("SourceType");
                        String premiumPatterns = actionUri.getQueryParameter("premiumPatterns");
                        List<String> patternList;
                        if (TextUtils.isEmpty(premiumPatterns)) {
                            patternList = Collections.emptyList();
                        } else {
                            Objects.requireNonNull(premiumPatterns);
                            // Splits premiumPatterns on commas. The patterns count as purchased
                            // only when the list is non-empty and every item is among the free
                            // premium patterns.
                            patternList = Arrays.asList(premiumPatterns.split(","));
                        }
                        boolean hasPurchasedPatterns = !CollectionUtils.isEmpty(patternList) && PreferenceHelper.getFreePremiumPatterns().containsAll(patternList);
                        boolean disableLivePreview = actionUri.getBooleanQueryParameter("disableLivePreview", false);
                        // disableLivePreview records the collection guid with the listing helper
                        // before routing.
                        if (disableLivePreview) {
                            IAPListingHelper.addCollectionGuid(guid);
                        }
                        if ("cloud_album_edit".equals(sourceType)) {
                            // A non-subscriber without the purchased patterns gets a plain edit
                            // view on imageURL with the default look. Otherwise, a non-empty
                            // originalImageURL finishes any open EditView and opens the collection
                            // on that image. Without originalImageURL nothing starts.
                            if (!IAPInfo.getInstance().checkPurchaseState() && !hasPurchasedPatterns) {
                                Intent intent = new Intent(activity, EditViewActivity.class);
                                intent.putExtra("imageURL", actionUri.getQueryParameter("imageURL"));
                                intent.putExtra("EXTRA_KEY_DOWNLOADED_TEMPLATE", new DownloadUseUtils.UseTemplate.Builder().setLookGuid("default_original_looks").setMakeupMode(MakeupMode.LOOKS).setBeautyMode(BeautyMode.UNDEFINED).build());
                                intent.putExtra(Globals.getInstance().getResources().getString(R.string.BACK_TARGET_FINISH), true);
                                activity.startActivity(intent);
                            } else {
                                EditViewActivity instance = (EditViewActivity) Globals.getInstance().getActivity(Globals.ActivityType.EditView);
                                String originalImageURL = actionUri.getQueryParameter("originalImageURL");
                                if (!TextUtils.isEmpty(originalImageURL)) {
                                    if (instance != null) {
                                        instance.finish();
                                    }
                                    openTryMakeupCollection(activity, actionUri, originalImageURL);
                                }
                            }
                        } else if (!IAPInfo.getInstance().checkPurchaseState() && !hasPurchasedPatterns && !disableLivePreview) {
                            // A non-subscriber without the purchased patterns, and with live
                            // preview not disabled, is sent to the live-preview store page. The
                            // source string depends on whether SourceType is "cloud_album_try".
                            IAPWebStoreHelper.startLivePreviewMakeupCollection(activity, actionUrl, guid, TextUtils.isEmpty(guid),
                                    "cloud_album_try".equals(sourceType) ? "cloudalbum_live_preview" : "bcpost_premiumtag_live_preview");
                        } else if (editMode == null) {
                            // Reached only when showSelectionMenu was true, so the chooser opens.
                            openActionSelect(activity, actionUri, oldIntent);
                        } else if (editMode.equals("Edit")) {
                            openTryMakeupCollectionEdit(activity, actionUri, "Edit", oldIntent);
                        } else if (editMode.equals("Live")) {
                            openTryMakeupCollectionEdit(activity, actionUri, "Live", oldIntent);
                        }
                    } else if (activity.getString(R.string.try_ai_ba).equals(pathSegment.get(0))) {
                        // The AI try-on screen opens only after AiBaUtils has cleaned its
                        // resources.
                        AiBaUtils.cleanResources(() -> openAiBa(actionUri, activity));
                    } else if (activity.getString(R.string.tryPremiumMakeupItem).equals(pathSegment.get(0))) {
                        String type = actionUri.getQueryParameter("Type");
                        String mkVersion = actionUri.getQueryParameter("MkVer");
                        String guid = actionUri.getQueryParameter("guid");
                        String sourceType = actionUri.getQueryParameter("SourceType");
                        // A missing MkVer, or one newer than MAKEUP_VERSION, throws
                        // IllegalVersionException. A non-numeric one throws NumberFormatException.
                        if (StringUtils2.isEmpty(mkVersion) || TemplateUtils.MAKEUP_VERSION < Float.parseFloat(mkVersion)) {
                            throw new IllegalVersionException("Unsupported makeup version");
                        }
                        boolean disableLivePreview = actionUri.getBooleanQueryParameter("disableLivePreview", false);
                        // Non-subscribers, unless live preview is disabled, go to the item's
                        // live-preview store page. Subscribers open the camera only for the
                        // LIP_ART feature type, and every other type starts nothing.
                        if (!IAPInfo.getInstance().checkPurchaseState() && !disableLivePreview) {
                            IAPWebStoreHelper.startLivePreviewItem(activity, guid,
                                    BeautyMode.valueOfDeepLinkType(type).getMakeupItemType().getName(), sourceType);
                        } else if (TextUtils.equals(BeautyMode.LIP_ART.getFeatureType().toString(), type)) {
                            Intent intent = new Intent();
                            intent.putExtra("SkuType", type);
                            intent.putExtra("PatternGuid", guid);
                            intent.putExtra("FROM_DEEPLINK", true);
                            ActivityLauncher.startCamera(activity, intent);
                        }
                    } else if (ResourceUtils.getString(R.string.a_challenge).equalsIgnoreCase(pathSegment.get(0))) {
                        if (!handleChallenge(activity, actionUri)) {
                            throw new IllegalVersionException("Unsupported parameter");
                        }
                    } else if (activity.getString(R.string.tryFreeMakeupCollection).equals(pathSegment.get(0))) {
                        // Same version rules as tryMakeupCollection, except that Float.parseFloat
                        // throws NumberFormatException on a bad value. The guid is stored as a
                        // free collection, then "Edit" opens editing and anything else opens live.
                        String mkVersion = actionUri.getQueryParameter("MkVer");
                        String collectionVersion = actionUri.getQueryParameter("CoVer");
                        if (StringUtils2.isEmpty(mkVersion) || StringUtils2.isEmpty(collectionVersion)
                                || TemplateUtils.MAKEUP_VERSION < Float.parseFloat(mkVersion)
                                || Float.parseFloat(Value.SupportedVersion.MAKEUP_COLLECTION) < Float.parseFloat(collectionVersion)) {
                            throw new IllegalVersionException("Unsupported makeup collection version");
                        }
                        checkEffectPackVersion(actionUri);
                        checkBackgroundVersion(actionUri);
                        PreferenceHelper.addFreeMakeupCollection(actionUri.getQueryParameter("guid"));
                        if (TextUtils.equals("Edit", actionUri.getQueryParameter("editMode"))) {
                            openTryMakeupCollectionEdit(activity, actionUri, "Edit", oldIntent);
                        } else {
                            openTryMakeupCollectionEdit(activity, actionUri, "Live", oldIntent);
                        }
                    } else if (activity.getString(R.string.tryEffect).equalsIgnoreCase(pathSegment.get(0))) {
                        handleTryEffect(actionUrl, activity, oldIntent, actionUri);
                    } else if (activity.getString(R.string.tryBackground).equalsIgnoreCase(pathSegment.get(0))) {
                        handleTryBackground(actionUrl, activity, oldIntent, actionUri);
                    } else if (activity.getString(R.string.faceShapeAiDetect).equalsIgnoreCase(pathSegment.get(0))) {
                        handleFaceShapeAiDetect(activity, oldIntent, actionUri);
                    } else if (activity.getString(R.string.aiAging).equalsIgnoreCase(pathSegment.get(0))) {
                        // EventId and EventType are written onto oldIntent. "choosePhoto" opens
                        // the aging picker. "takePhoto" reuses oldIntent, retargeted at
                        // AgingCameraActivity. Any other entrance sets oldIntent as the current
                        // activity's intent before startAgingHome is called.
                        String eventId = actionUri.getQueryParameter("EventId");
                        String eventType = actionUri.getQueryParameter("EventType");
                        String enterFrom = actionUri.getQueryParameter("AgingEntrance");
                        Log.debug("ActionUrlHelper", "eventId: " + eventId + ", eventType: " + eventType + ", agingEntrance: " + enterFrom);
                        oldIntent.putExtra("EventId", eventId);
                        oldIntent.putExtra("EventType", eventType);
                        if ("choosePhoto".equals(enterFrom)) {
                            final Intent agingPickIntent = ActivityLauncher.createAgingPickerIntent(activity, oldIntent, new LibraryPickerActivity.State("editView"));
                            activity.startActivity(agingPickIntent);
                        } else if ("takePhoto".equals(enterFrom)) {
                            oldIntent.setClass(activity, AgingCameraActivity.class);
                            activity.startActivity(oldIntent);
                        } else {
                            activity.setIntent(oldIntent);
                            ActivityLauncher.startAgingHome(activity);
                        }
                    } else if (activity.getString(R.string.host_secret_page).equalsIgnoreCase(pathSegment.get(0))) {
                        // A second segment equal to the apply-effect-test resource opens that
                        // screen. Any other, or none, opens the test settings screen.
                        String secretPage = (pathSegment.size() <= 1) ? "" : pathSegment.get(1);
                        if (activity.getString(R.string.apply_effect_test).equalsIgnoreCase(secretPage)) {
                            activity.startActivity(new Intent(activity, ApplyEffectTestActivity.class));
                        } else {
                            activity.startActivity(new Intent(activity, TestSettingActivity.class));
                        }
                    } else if (activity.getResources().getString(R.string.a_openwallet).equalsIgnoreCase(pathSegment.get(0))) {
                        String walletName = actionUri.getQueryParameter("name");
                        // Only one wallet name is handled, and it opens the url query with
                        // ACTION_VIEW. Any other name is logged and rejected through
                        // throwCheckStatus.
                        if ("metamask".equals(walletName)) {
                            String walletUrl = actionUri.getQueryParameter("url");
                            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(walletUrl)));
                        } else {
                            Log.warn("ActionUrlHelper", "Unsupported wallet:" + walletName);
                            throwCheckStatus(actionUrl);
                        }
                    } else if (activity.getResources().getString(R.string.a_opennftpage).equalsIgnoreCase(pathSegment.get(0))) {
                        // Gathers the same web-viewer parameters as the redirect host, but opens
                        // url through openNftWebViewer with no live id.
                        String url = actionUri.getQueryParameter("url");
                        String sourceType = actionUri.getQueryParameter("SourceType");
                        String sourceId = actionUri.getQueryParameter("SourceId");
                        boolean hideTopBar = actionUri.getBooleanQueryParameter("HideTopBar", false);
                        String title = getWebViewTitle(actionUri);
                        Map<String, String> buttonInfo = oldIntent.getExtras() == null ? null : (Map<String, String>) oldIntent.getExtras().get("FEATURE_ROOM_PROMOTE_BUTTON_INFO");
                        boolean enableBackToOriginApp = oldIntent.getBooleanExtra(activity.getString(R.string.BACK_TARGET_FINISH), false);
                        openNftWebViewer(activity, oldIntent, url, sourceType, sourceId, hideTopBar, title, buttonInfo, enableBackToOriginApp);
                    } else if (activity.getString(R.string.a_try_nft_look).equalsIgnoreCase(pathSegment.get(0))) {
                        openTryNftLook(activity, actionUri, oldIntent);
                    } else if (activity.getString(R.string.tryofficiallooks).equalsIgnoreCase(pathSegment.get(0))) {
                        // The choice mirrors continueGetShareLook. A missing mode with try-on
                        // allowed opens the chooser, "Edit" opens the photo path, and everything
                        // else opens the try-looks camera.
                        final String editMode = actionUri.getQueryParameter("editMode");
                        final String from = actionUri.getQueryParameter("from");
                        if (editMode == null && (ZenvoLiaUnit.canTryLive(actionUri) || ZenvoLiaUnit.canTryPhoto(actionUri))) {
                            Intent intent = new Intent(activity, ActionSelectActivity.class);
                            intent.putExtra("RedirectUrl", actionUri.toString());
                            intent.putExtra("OldIntent", oldIntent);
                            intent.putExtra("from", from);
                            activity.startActivity(intent);
                            activity.overridePendingTransition(R.anim.fade_in_faster, 0);
                        } else if (TextUtils.equals("Edit", editMode)) {
                            openTryLooks(activity, oldIntent, actionUri, true);
                        } else {
                            oldIntent.putExtra("FROM_DEEPLINK", true);
                            openTryLooksOrLive(activity, actionUri, oldIntent);
                        }
                    } else if (activity.getString(R.string.share).equalsIgnoreCase(pathSegment.get(0))) {
                        String shareId = actionUri.getQueryParameter("share_id");
                        // Looks up the share link by share_id. On success it routes the stored
                        // deeplink on the main thread through handleShareDeeplink.
                        CopyLinkUtil.INSTANCE.queryShareLink(shareId)
                                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                                .subscribe(SingleObservers.forSuccess(info -> handleShareDeeplink(activity, oldIntent, info)));
                    } else {
                        // An action path segment that no check matched ends in the exception
                        // chosen by checkDeeplinkStatus.
                        throwCheckStatus(actionUrl);
                    }
                } else if (host.equals(activity.getString(R.string.camera_post_replay))) {
                    // Starts the camera-post screen for a result with every extra of oldIntent.
                    // IS_STATUS_MANAGER_RELEASE_SESSION is set to false.
                    final Intent intent = new Intent(activity, CameraPostActivity.class);
                    intent.putExtras(oldIntent);
                    intent.putExtra("IS_STATUS_MANAGER_RELEASE_SESSION", false);
                    activity.startActivityForResult(intent, 48148);
                } else if (host.equals(activity.getString(R.string.camera_live_audience))) {
                    // Starts the live-audience camera with every extra of oldIntent.
                    final Intent intent = new Intent(activity, CameraLiveAudienceActivity.class);
                    intent.putExtras(oldIntent);
                    activity.startActivity(intent);
                } else {
                    // An app-scheme host that matched no branch ends in a status throw.
                    throwCheckStatus(actionUrl);
                }
            } else if (activity.getString(R.string.appscheme_ybc).equals(scheme)
                    || activity.getString(R.string.appscheme_bc_ybc).equals(scheme)) {
                // Both BeautyCircle schemes are handed to Intents.openUri with no source or
                // medium.
                Intents.openUri(activity, actionUri, null, null);
            } else if (activity.getString(R.string.bc_scheme2).equals(scheme)) {
                // The second BeautyCircle scheme supports only the makeup-tip host. Every other
                // host ends in a status throw.
                if (activity.getString(R.string.bc_host_makeup_tip).equals(host)) {
                    ActivityLauncher.startBeautyTipCategory(activity);
                } else {
                    throwCheckStatus(actionUrl);
                }
            } else {
                // Any other scheme, including none, ends in a status throw.
                throwCheckStatus(actionUrl);
            }
        }
    }

    /**
     * An explicit "Edit" mode, or an an_file_uri image even in Live mode, opens the effect-pack
     * photo path. Everything else opens the camera.
     */
    public static void openEditOrLive(final Activity activity, final Uri actionUri, String editMode, Intent oldIntent) {
        String anFileUrl = actionUri.getQueryParameter("an_file_uri");
        if ("Edit".equals(editMode) || !TextUtils.isEmpty(anFileUrl)) {
            openTryEffectPackEdit(activity, actionUri, oldIntent, anFileUrl);
        } else {
            openTryEffectPack(activity, actionUri, oldIntent);
        }
    }

    /**
     * Camera path for looks. The Guid is registered as pending and copied both as Guid and as
     * LookGUIDForBrandCampaign. IS_SAVED_LOOK is true only for "true", ignoring case, and is false
     * when missing. A LiveCameraMode flag on the incoming intent chooses startLiveCamera over
     * startCamera.
     */
    public static void openTryLooksOrLive(final Activity activity, final Uri actionUri, @NonNull Intent intent) {
        final String guid = actionUri.getQueryParameter("Guid");
        boolean isSavedLook = Boolean.parseBoolean(actionUri.getQueryParameter("IS_SAVED_LOOK"));
        boolean isFromOneOnOneHistory = actionUri.getBooleanQueryParameter("FROM_ONE_ON_ONE_HISTORY", false);
        String from = actionUri.getQueryParameter("from");
        String campaignLink = actionUri.getQueryParameter("campaign_link");

        LookCategoryCache.addPendingLookGuid(guid);

        final Intent tryLookIntent = new Intent()
                .putExtras(intent)
                .putExtra("Guid", guid)
                .putExtra("LookGUIDForBrandCampaign", guid)
                .putExtra("IS_SAVED_LOOK", isSavedLook)
                .putExtra("from", from)
                .putExtra("campaign_link", campaignLink);
        ActivityLauncher.putSourceExtrasFromUri(actionUri, tryLookIntent);
        // Links from one-on-one history get that source. All others get the source derived from
        // the SourceType extra.
        if (isFromOneOnOneHistory) {
            YMKLiveCamEvent.Source.ONE_TO_ONE_HISTORY.saveToIntent(tryLookIntent);
        } else {
            setLiveCamSourceType(tryLookIntent);
        }
        ActivityLauncher.putEventExtrasFromUri(actionUri, tryLookIntent);
        BrandCampaignPreferences.getInstance().handleUri(actionUri);

        EventUnit.attachEventInfo(activity, tryLookIntent);
        if (intent.getBooleanExtra("LiveCameraMode", false)) {
            ActivityLauncher.startLiveCamera(activity, tryLookIntent);
        } else {
            ActivityLauncher.startCamera(activity, tryLookIntent);
        }
    }

    /**
     * Opens the camera for one SKU type. An empty type returns without starting anything. Every
     * extra of oldIntent is copied first. The back-target, live-mode, shop-mode and FROM_DEEPLINK
     * values are then written explicitly from oldIntent.
     */
    public static void openCameraWithSku(Activity activity, Intent oldIntent, Uri actionUri, String skuType) {
        if (TextUtils.isEmpty(skuType)) {
            return;
        }
        Intent intent = new Intent().putExtras(oldIntent);
        ActivityLauncher.putSourceExtrasFromUri(actionUri, intent);
        setLiveCamSourceType(intent);

        if (oldIntent.getBooleanExtra(activity.getResources().getString(R.string.BACK_TARGET_FINISH), false)) {
            intent.putExtra(activity.getResources().getString(R.string.BACK_TARGET_FINISH), true);
        }

        if (oldIntent.getBooleanExtra("LiveCameraMode", false)) {
            intent.putExtra("LiveCameraMode", true);
        }

        // In shop mode the event source depends on whether the SKU type maps to HAIR_DYE. Hair dye
        // gets the hair-cam event source and every other type gets the live-cam one.
        if (oldIntent.getBooleanExtra("ShopCameraMode", false)) {
            intent.putExtra("ShopCameraMode", true);
            boolean isHairColorMode = (BeautyMode.valueOfDeepLinkType(skuType) == BeautyMode.HAIR_DYE);
            intent.putExtra("SHOP_CAMERA_HAIR_COLOR_MODE", isHairColorMode);
            if (isHairColorMode) {
                YMKHairCamEvent.Source.YMK_SHOP.writeToIntent(intent);
            } else {
                YMKLiveCamEvent.Source.YMK_SHOP.saveToIntent(intent);
            }
        }
        intent.putExtra("FROM_DEEPLINK", oldIntent.getBooleanExtra("FROM_DEEPLINK", false));
        ActivityLauncher.putStringIfNotEmpty(intent, "campaign_link", actionUri.getQueryParameter("campaign_link"));
        final String skuGuid = actionUri.getQueryParameter("SkuGuid");
        final String skuItemGuid = actionUri.getQueryParameter("SkuItemGuid");
        final String skuSubitemGuid = actionUri.getQueryParameter("SkuSubitemGuid");
        final String ecShoppingUrl = actionUri.getQueryParameter("ECShoppingUrl");
        final String button = actionUri.getQueryParameter("Button");
        final String patternGuid = actionUri.getQueryParameter("PatternGuid");
        final String paletteGuid = actionUri.getQueryParameter("PaletteGuid");
        final String subType = actionUri.getQueryParameter("subType");
        final String subPalette = actionUri.getQueryParameter("subPalette");
        final String dalveTroGuids = actionUri.getQueryParameter("DalveTroGuids");
        final BeautyMode mode = BeautyMode.valueOfDeepLinkType(skuType);

        // Retouch modes also tell the camera which panel subtype to open.
        if (RetouchHelper.getRetouchModeList().contains(mode)) {
            intent.putExtra("panel_subtype", mode.getDeepLinkType());
        }

        intent.putExtra("autoApply", actionUri.getBooleanQueryParameter("autoApply", false));

        ArrayList<String> dalveTroGuidList = null;
        if (!StringUtils2.isEmpty(dalveTroGuids)) {
            dalveTroGuidList = new ArrayList<>(Arrays.asList(dalveTroGuids.split(",")));
        }

        final String focusDalveTroGuid = actionUri.getQueryParameter("focusDalveTroGuid");

        if (actionUri.getBooleanQueryParameter("FROM_ONE_ON_ONE_HISTORY", false)) {
            YMKLiveCamEvent.Source.ONE_TO_ONE_HISTORY.saveToIntent(intent);
        }

        SkuManager2.getInstance().setLinkUri(skuGuid, ecShoppingUrl);

        SkuGuidHelper.markSkuGuid(skuGuid);
        // Without a DalveTroGuids list, each SKU query is copied even when missing, while
        // PatternGuid and PaletteGuid are copied only when non-empty. With a list, only SkuType,
        // the list and focusDalveTroGuid are set.
        if (CollectionUtils.isEmpty(dalveTroGuidList)) {
            intent.putExtra("SkuType", skuType)
                    .putExtra("subType", subType)
                    .putExtra("SkuGuid", skuGuid)
                    .putExtra("SkuItemGuid", skuItemGuid)
                    .putExtra("SkuSubitemGuid", skuSubitemGuid)
                    .putExtra("subPalette", subPalette)
                    .putExtra("Button", button);
            if (!TextUtils.isEmpty(patternGuid)) {
                intent = intent.putExtra("PatternGuid", patternGuid);
            }
            if (!TextUtils.isEmpty(paletteGuid)) {
                intent = intent.putExtra("PaletteGuid", paletteGuid);
            }
        } else {
            ActivityLauncher.putStringIfNotEmpty(intent, "SkuType", skuType);
            intent.putStringArrayListExtra("DalveTroGuids", dalveTroGuidList);
            ActivityLauncher.putStringIfNotEmpty(intent, "focusDalveTroGuid", focusDalveTroGuid);
        }

        ActivityLauncher.putEventExtrasFromUri(actionUri, intent);
        BrandCampaignPreferences.getInstance().handleUri(actionUri);
        EventUnit.attachEventInfo(activity, intent);

        ActivityLauncher.startCamera(activity, intent);
    }

    /**
     * Prepares oldIntent for SKU preview and opens it through openTryLookFromUri. DalveTroGuids is
     * always written, as an empty list when the query is missing. The SkuGuid and SkuItemGuid
     * arrays may be null. setFlags replaces any earlier flags with CLEAR_TOP and CLEAR_TASK.
     */
    public static void handleSkuPreview(final String actionUrl, final Activity activity, @NonNull final Intent oldIntent, @NonNull final Uri actionUri) {
        final String dalveTroGuids = actionUri.getQueryParameter("DalveTroGuids");
        final String skuMkVersion = actionUri.getQueryParameter("SkuMKVersion");

        ArrayList<String> dalveTroGuidList = new ArrayList<>();
        oldIntent.putStringArrayListExtra("DalveTroGuids", !StringUtils2.isEmpty(dalveTroGuids) ? new ArrayList<>(Arrays.asList(dalveTroGuids.split(","))) : dalveTroGuidList);
        String[] skuGuids = getSkuGuids(actionUri);
        String[] skuItemGuids = getSkuItemGuids(actionUri);

        oldIntent.putExtra("ENTER_PREVIEW_MODE", true);
        oldIntent.putExtra("SkuGuid", skuGuids);
        oldIntent.putExtra("SkuItemGuid", skuItemGuids);

        oldIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        if (!StringUtils2.isEmpty(skuMkVersion)) {
            oldIntent.putExtra("SkuMKVersion", Float.parseFloat(skuMkVersion));
        }
        openTryLookFromUri(activity, actionUri, oldIntent);
    }

    /**
     * Opens the chooser with the whole URL and oldIntent, so the chooser can route the same link
     * once the user picks a mode.
     */
    public static void openActionSelect(final Activity activity, final Uri actionUri, final Intent oldIntent) {
        final Intent intent = new Intent(activity, ActionSelectActivity.class);
        intent.putExtra("RedirectUrl", actionUri.toString());
        intent.putExtra("OldIntent", oldIntent);
        ActivityLauncher.putSourceExtrasFromUri(actionUri, intent);
        ActivityLauncher.putEventExtrasFromUri(actionUri, intent);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.fade_in_faster, 0);
    }

    /**
     * Fills intent from the link and starts it. The cases are tried in order. A SkuGuid gives SKU
     * extras under SkuType. Otherwise, with no look guid, a DalveTroGuids list gives list extras
     * and its absence gives perfect-style extras under Type. Any look guid gives Look extras.
     * Back-target values are carried over from oldIntent. Event extras are added only when
     * putEventExtras is true.
     */
    public static void putSkuExtras(Activity activity, Intent intent, Intent oldIntent, Uri actionUri, String skuType, boolean putEventExtras) {
        final String skuSubtype = actionUri.getQueryParameter("subType");
        final String skuGuid = actionUri.getQueryParameter("SkuGuid");
        final String skuItemGuid = actionUri.getQueryParameter("SkuItemGuid");
        final String skuSubitemGuid = actionUri.getQueryParameter("SkuSubitemGuid");
        final String skuSubPalette = actionUri.getQueryParameter("subPalette");
        final String lookGuid = actionUri.getQueryParameter("guid");
        final String lookGuid2 = actionUri.getQueryParameter("Guid");
        final String patternGuid = actionUri.getQueryParameter("PatternGuid");
        final String paletteGuid = actionUri.getQueryParameter("PaletteGuid");
        final String ecShoppingUrl = actionUri.getQueryParameter("ECShoppingUrl");
        final String version = actionUri.getQueryParameter("version");
        final String dlUrl = actionUri.getQueryParameter("downloadurl");
        final String dalveTroGuids = actionUri.getQueryParameter("DalveTroGuids");
        final String fromUrl = actionUri.getQueryParameter("from");
        ActivityLauncher.putStringIfNotEmpty(intent, "campaign_link", actionUri.getQueryParameter("campaign_link"));

        ArrayList<String> dalveTroGuidList = null;
        if (!StringUtils2.isEmpty(dalveTroGuids)) {
            dalveTroGuidList = new ArrayList<>(Arrays.asList(dalveTroGuids.split(",")));
        }
        final String focusDalveTroGuid = actionUri.getQueryParameter("focusDalveTroGuid");
        SkuManager2.getInstance().setLinkUri(skuGuid, ecShoppingUrl);

        ActivityLauncher.putSourceExtrasFromUri(actionUri, intent);
        setSavingPageSourceType(intent);
        if (putEventExtras) {
            ActivityLauncher.putEventExtrasFromUri(actionUri, intent);
        }

        String targetIntent = activity.getResources().getString(R.string.BACK_TARGET_INTENT);
        // The back target is copied only when the stored value really is an Intent.
        if (oldIntent.getExtras() != null && oldIntent.getExtras().get(targetIntent) instanceof Intent) {
            intent.putExtra(targetIntent, (Intent) oldIntent.getExtras().get(targetIntent));
        }
        if (oldIntent.getBooleanExtra(activity.getResources().getString(R.string.BACK_TARGET_FINISH), false)) {
            intent.putExtra(activity.getResources().getString(R.string.BACK_TARGET_FINISH), true);
        }

        // A SkuGuid wins even when the link also carries a look guid.
        if (!TextUtils.isEmpty(skuGuid)) {
            SkuGuidHelper.markSkuGuid(skuGuid);
            ActivityLauncher.putStringIfNotEmpty(intent, "SkuType", skuType);
            ActivityLauncher.putStringIfNotEmpty(intent, "subType", skuSubtype);
            ActivityLauncher.putStringIfNotEmpty(intent, "SkuGuid", skuGuid);
            ActivityLauncher.putStringIfNotEmpty(intent, "SkuItemGuid", skuItemGuid);
            ActivityLauncher.putStringIfNotEmpty(intent, "SkuSubitemGuid", skuSubitemGuid);
            ActivityLauncher.putStringIfNotEmpty(intent, "subPalette", skuSubPalette);
        } else if (TextUtils.isEmpty(lookGuid) && TextUtils.isEmpty(lookGuid2)) {
            if (CollectionUtils.isEmpty(dalveTroGuidList)) {
                ActivityLauncher.putStringIfNotEmpty(intent, "Type", skuType);
                ActivityLauncher.putStringIfNotEmpty(intent, "subType", skuSubtype);
                ActivityLauncher.putStringIfNotEmpty(intent, "PatternGuid", patternGuid);
                ActivityLauncher.putStringIfNotEmpty(intent, "PaletteGuid", paletteGuid);
                intent.putExtra("ENTER_PERFECT_STYLE", true);
            } else {
                ActivityLauncher.putStringIfNotEmpty(intent, "SkuType", skuType);
                intent.putStringArrayListExtra("DalveTroGuids", dalveTroGuidList);
                ActivityLauncher.putStringIfNotEmpty(intent, "focusDalveTroGuid", focusDalveTroGuid);
            }
        } else {
            ActivityLauncher.putStringIfNotEmpty(intent, "Type", "Look");
            ActivityLauncher.putStringIfNotEmpty(intent, "guid", lookGuid);
            ActivityLauncher.putStringIfNotEmpty(intent, "Guid", lookGuid2);
            ActivityLauncher.putStringIfNotEmpty(intent, "LookGUIDForBrandCampaign", lookGuid2);
            ActivityLauncher.putStringIfNotEmpty(intent, "version", version);
            ActivityLauncher.putStringIfNotEmpty(intent, "downloadurl", dlUrl);
            ActivityLauncher.putStringIfNotEmpty(intent, "FromBC", "true");
            ActivityLauncher.putStringIfNotEmpty(intent, "from", fromUrl);
            putStringParam("packGuid", actionUri, intent);
            putStringParam("itemGuid", actionUri, intent);
            putStringParam("bgGuid", actionUri, intent);
        }

        ActivityLauncher.addAnimationExtras2(intent, actionUri);
        activity.startActivity(intent);
    }

    /**
     * Starts the camera with the category query, an autoApply flag that defaults to false, and
     * FROM_DEEPLINK. No extras of the current intent are copied.
     */
    public static void openEnterMakeupCam(final Activity activity, final Uri actionUri) {
        final String category = actionUri.getQueryParameter("category");
        final boolean autoApply = actionUri.getBooleanQueryParameter("autoApply", false);

        ActivityLauncher.startCamera(activity, new Intent()
                .putExtra("category", category)
                .putExtra("autoApply", autoApply)
                .putExtra("FROM_DEEPLINK", true));
    }

    public static String getPromotionId(String actionUrl) {
        if (!isPromotionPageUrl(actionUrl)) {
            return "none";
        }
        try {
            return Uri.parse(actionUrl).getPathSegments().get(0);
        } catch (Throwable throwable) {
            return "none";
        }
    }

    public static String getLastPathSegment(@NonNull String actionUrl, String defaultValue) {
        List<String> segments = getPathSegments2(actionUrl);
        return !CollectionUtils.isEmpty(segments) ? segments.get(segments.size() - 1) : defaultValue;
    }

    /**
     * Literal, case-sensitive test. It does not see a business-build scheme rewrite.
     */
    public static boolean isYmkPrefix(String actionUrl) {
        return actionUrl.startsWith("ymk://");
    }

    /**
     * Literal prefix test. It also accepts hosts that merely start with "promotion_page".
     */
    public static boolean isPromotionPageUrl(String actionUrl) {
        return actionUrl.startsWith("ymk://promotion_page");
    }

    public static Uri parseUri(String actionUrl) {
        return Uri.parse(actionUrl);
    }

    /**
     * Shows a titleless message dialog with a single OK button that calls okButtonListener.
     */
    public static void showOkDialog(Activity activity, @StringRes int messageId, DialogInterface.OnClickListener okButtonListener) {
        new AlertDialog.StyledBuilder(activity)
                .setNoTitle()
                .setMessageRes(messageId)
                .setPositiveButtonRes(R.string.dialog_Ok, okButtonListener)
                .show10();
    }

    /**
     * callback, which may be null, runs when OK is pressed on the coming-soon dialog.
     */
    public static void showUnsupportedDialog(final Activity activity, final Runnable callback) {
        showComingSoonDialog(activity, (dialog, which) -> runOnDialogClick(callback, dialog, which));
    }

    public static void showComingSoonDialog(Activity activity, @Nullable DialogInterface.OnClickListener okButtonListener) {
        new AlertDialog.StyledBuilder(activity)
                .setNoTitle()
                .setPositiveButtonRes(R.string.dialog_Ok, okButtonListener)
                .setMessageRes(R.string.feature_is_not_supported_coming_soon)
                .show10();
    }

    /**
     * callback, if not null, runs both when the user chooses to upgrade and when they cancel.
     */
    public static void showUpgradeDialog(Activity activity, @Nonnull String message, Runnable callback) {
        UpgradeDialog dialog = new UpgradeDialog(activity, message);
        dialog.setListener(new UpgradeDialog.UpgradeListener() {
            @Override
            public void onUpgrade() {
                if (callback != null) {
                    callback.run();
                }
            }

            @Override
            public void onCancel() {
                if (callback != null) {
                    callback.run();
                }
            }
        });
        dialog.show();
    }

    /**
     * The dialog and button index are ignored. Only a non-null callback runs.
     */
    public static void runOnDialogClick(Runnable callback, DialogInterface d, int w) {
        if (callback != null)
            callback.run();
    }

    /**
     * Valid means BeautyMode maps the deep-link type to something other than UNDEFINED.
     */
    public static boolean isValidBeautyMode(String actionType) {
        final BeautyMode mode = BeautyMode.valueOfDeepLinkType(actionType);
        return mode != BeautyMode.UNDEFINED;
    }

    /**
     * Missing or empty bgVer passes. Otherwise the value is compared with the supported background
     * version as floats. For example, bgVer "3" against a supported "2" throws
     * IllegalVersionException, and a non-numeric value throws NumberFormatException.
     */
    public static void checkBackgroundVersion(@NonNull final Uri actionUri) {
        String backgroundVersion = actionUri.getQueryParameter("bgVer");
        if (!StringUtils2.isEmpty(backgroundVersion)
                && Float.parseFloat(Value.SupportedVersion.BACKGROUND) < Float.parseFloat(backgroundVersion)) {
            throw new IllegalVersionException("Unsupported background version");
        }
    }

    /**
     * Same rule as checkBackgroundVersion, applied to packVer and the supported effect-pack
     * version.
     */
    public static void checkEffectPackVersion(@NonNull final Uri actionUri) {
        String packVersion = actionUri.getQueryParameter("packVer");
        if (!StringUtils2.isEmpty(packVersion)
                && Float.parseFloat(Value.SupportedVersion.EFFECT_PACK) < Float.parseFloat(packVersion)) {
            throw new IllegalVersionException("Unsupported effect pack version");
        }
    }

    public static List<String> getPathSegments2(@NonNull final String actionUrl) {
        return Uri.parse(actionUrl).getPathSegments();
    }

    /**
     * Joins with "&" when the URL already has a "?" and with "?" otherwise: "a?x=1" plus "y=2"
     * gives "a?x=1&y=2". A null URL throws NullPointerException, whereas appendQueryParam returns
     * it.
     */
    public static String appendQuery(String url, String query) {
        if (url.contains("?")) {
            return url + "&" + query;
        }
        return url + "?" + query;
    }

    public static String resolveRedirectUrl(String redirectUrl) {
        if (QuickLaunchPreferenceHelper.ConsultationPrefs.isConsultationMode()) {
            String query = ConsultationModeUnit.getInstance().getExtraQuery();
            redirectUrl = appendQuery(redirectUrl, "r=1" + (query.startsWith("&") ? "" : "&") + query);
        }
        return redirectUrl;
    }

    /**
     * Valid only when the URL's path is non-empty and starts with the redirect file folder from
     * DownloadFolderHelper.
     */
    public static boolean isRedirectFileUrlValid(String url) {
        String path = Uri.parse(url).getPath();
        return !StringUtils2.isEmpty(path) && path.startsWith(DownloadFolderHelper.getRedirectFileFolder());
    }

    /**
     * The query key is also used as the extra key. Empty or missing values leave the intent
     * unchanged, so an earlier extra of that name survives.
     */
    public static void putStringParam(String paramKey, Uri uri, Intent intent) {
        String paramValue = uri.getQueryParameter(paramKey);
        if (!TextUtils.isEmpty(paramValue)) {
            intent.putExtra(paramKey, paramValue);
        }
    }

    /**
     * Stored as true only for "true", ignoring case. Any other non-empty text stores false, and an
     * empty value stores nothing.
     */
    public static void putBooleanParam(String paramKey, Uri uri, Intent intent) {
        String paramValue = uri.getQueryParameter(paramKey);
        if (!TextUtils.isEmpty(paramValue)) {
            intent.putExtra(paramKey, Boolean.parseBoolean(paramValue));
        }
    }

    /**
     * Copies extras from the current activity's own intent rather than from an intent passed in.
     * It takes the SKU type from the first path segment, or "" when there is none, registers the
     * shopping URL and marks the SKU guid before the camera starts.
     */
    public static void openTakePhoto(Activity activity, final Uri actionUri, final List<String> pathSegment, final String targetUrl) {
        final String skuType = (pathSegment != null && !pathSegment.isEmpty()) ? pathSegment.get(0) : "";
        final String skuGuid = actionUri.getQueryParameter("SkuGuid");
        final String skuItemGuid = actionUri.getQueryParameter("SkuItemGuid");
        final String ecShoppingUrl = actionUri.getQueryParameter("ECShoppingUrl");
        String campaignLink = actionUri.getQueryParameter("campaign_link");

        SkuManager2.getInstance().setLinkUri(skuGuid, ecShoppingUrl);

        SkuGuidHelper.markSkuGuid(skuGuid);

        final Intent intent = new Intent()
                .putExtras(activity.getIntent())
                .putExtra("SkuType", skuType)
                .putExtra("SkuGuid", skuGuid)
                .putExtra("SkuItemGuid", skuItemGuid)
                .putExtra("target", targetUrl)
                .putExtra("FROM_DEEPLINK", true)
                .putExtra("campaign_link", campaignLink);
        ActivityLauncher.putSourceExtrasFromUri(actionUri, intent);
        ActivityLauncher.putEventExtrasFromUri(actionUri, intent);
        EventUnit.attachEventInfo(activity, intent);
        setLiveCamSourceType(intent);
        ActivityLauncher.startCamera(activity, intent);
    }

    @SuppressLint("CheckResult")
    public static void handleTryEffect(final String actionUrl, final Activity activity, @NonNull final Intent oldIntent, @NonNull final Uri actionUri) {
        // The version check runs before anything else, so a pack that is too new throws before
        // routing.
        checkEffectPackVersion(actionUri);
        final String packGuid = actionUri.getQueryParameter("packGuid");
        final String itemGuid = actionUri.getQueryParameter("itemGuid");
        // The value read here is not used.
        actionUri.getQueryParameter("SourceType");
        final boolean disableLivePreview = actionUri.getBooleanQueryParameter("disableLivePreview", false);

        // The metadata query is skipped when there is no packGuid or it is a default pack, and
        // also for subscribers or links with live preview disabled. All of those route straight by
        // edit mode.
        boolean skipCheckMetadata = StringUtils2.isEmpty(packGuid) || EffectPackOrderUnit.DEFAULT_PACK_GUIDS.contains(packGuid);
        if (skipCheckMetadata || IAPInfo.getInstance().checkPurchaseState() || disableLivePreview) {
            routeByEditMode(actionUrl, activity, oldIntent, actionUri);
        } else {
            // Otherwise the purchase state is queried on the io scheduler and handled on the main
            // thread. true opens the pack's live-preview store page and false routes by edit mode.
            // A failed query is only logged, so nothing opens.
            EffectPackHelper.isEffectPackPurchased(packGuid)
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Consumer<Boolean>() {
                @Override
                public void accept(Boolean isPurchased) throws Exception {
                    Log.info("ActionUrlHelper", "queryMetadata success");
                    if (isPurchased) {
                        IAPWebStoreHelper.startLivePreviewEffectsPack(activity, actionUrl, packGuid, itemGuid, "store_live_preview_effect");
                    } else {
                        routeToEditMode(actionUrl, activity, oldIntent, actionUri);
                    }
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    Log.errorThrowable("ActionUrlHelper", "queryMetadata failed", throwable);
                }
            });
        }
    }

    /**
     * Forwards to routeByEditMode with the same arguments.
     */
    public static void routeToEditMode(String actionUrl, Activity activity, Intent oldIntent, Uri actionUri) {
        routeByEditMode(actionUrl, activity, oldIntent, actionUri);
    }

    /**
     * Same single-top choice as BrowserLauncher.openInWebViewer, but always with live id 0 and
     * push data tagged "wv".
     */
    public static void openNftWebViewer(Context activity, Intent oldIntent, String url, String sourceType, String sourceId, boolean hideTopBar, String title, Map<String, String> buttonInfo, boolean enableBackToOriginApp) {
        if (Globals.getInstance().getActivity(Globals.ActivityType.WebViewer) != null) {
            Log.debug("ActionUrlHelper", "BrowserDispatcher open single top webviewer");
            ActivityLauncher.startSingleTopWebViewerEx(activity, url, sourceType, sourceId, hideTopBar, title, buttonInfo, enableBackToOriginApp, 0L, ActivityLauncher.getPushNotificationData(oldIntent, "wv"));
        } else {
            Log.debug("ActionUrlHelper", "BrowserDispatcher open webviewer");
            ActivityLauncher.startWebViewerEx(activity, url, sourceType, sourceId, hideTopBar, title, buttonInfo, enableBackToOriginApp, 0L, false, ActivityLauncher.getPushNotificationData(oldIntent, "wv"));
        }
    }

    /**
     * A recognised TitleType wins. Otherwise ShowYMKTitle=true gives the app name, and neither
     * gives null.
     */
    public static String getWebViewTitle(Uri uri) {
        boolean showYMKTitle = uri.getBooleanQueryParameter("ShowYMKTitle", false);

        TitleType titleType = TitleType.fromKey(uri.getQueryParameter("TitleType"));
        if (titleType != null) {
            return ResourceUtils.getString(TitleType.titleResId(titleType));
        }

        return showYMKTitle ? ResourceUtils.getString(R.string.app_name) : null;
    }

    /**
     * Does nothing when no EditView is open.
     */
    public static void finishEditView() {
        final Activity editActivity = Globals.getInstance().getActivity(Globals.ActivityType.EditView);
        if (editActivity != null) {
            editActivity.finish();
        }
    }

    /**
     * The background version check runs first, then the photo path opens with the optional
     * an_file_uri image.
     */
    @SuppressLint("CheckResult")
    public static void handleTryBackground(final String actionUrl, final Activity activity, @NonNull final Intent oldIntent, @NonNull final Uri actionUri) {
        checkBackgroundVersion(actionUri);
        openTryBackground(activity, actionUri, oldIntent, actionUri.getQueryParameter("an_file_uri"));
    }

    /**
     * Compares ignoring case. Business builds also accept "ymk", matching the scheme that
     * replaceYmkSchemeString rewrites.
     */
    public static boolean isAppSchemeName(String scheme) {
        if (PackageUtils.isBusiness()) {
            return "ymk".equalsIgnoreCase(scheme) || appScheme.equalsIgnoreCase(scheme);
        } else {
            return appScheme.equalsIgnoreCase(scheme);
        }
    }

    /** A link in one of the app's own schemes (an action for the app, not a page to show). */
    public static boolean isActionUrl(String url) {
        // Empty or null URLs are not action URLs. The scheme test in isAppSchemeUri is
        // case-sensitive.
        return !TextUtils.isEmpty(url) && isAppSchemeUri(Uri.parse(url));
    }

    /**
     * Accepts exactly four scheme resources, compared case-sensitively. A URI without a scheme is
     * rejected.
     */
    public static boolean isAppSchemeUri(@NonNull final Uri actionUri) {
        String scheme = actionUri.getScheme();
        return !TextUtils.isEmpty(scheme) &&
                (PfCommons.getAppContext().getResources().getString(R.string.appscheme_ycp).equals(scheme) ||
                        PfCommons.getAppContext().getResources().getString(R.string.appscheme).equals(scheme) ||
                        PfCommons.getAppContext().getResources().getString(R.string.appscheme_ybc).equals(scheme) ||
                        PfCommons.getAppContext().getResources().getString(R.string.appscheme_ycs).equals(scheme));
    }

    public static boolean isMakeupCamHost(String actionUrl) {
        try {
            // A URL with no host compares against null and never matches. Any throwable is logged
            // and gives false.
            final String host = Uri.parse(actionUrl).getHost();
            for (String hostValue : makeupCamHosts) {
                if (hostValue.equalsIgnoreCase(host))
                    return true;
            }
            return false;
        } catch (Throwable throwable) {
            Log.errorThrowable("ActionUrlHelper", "isHostMakeupCam", throwable);
        }
        return false;
    }

    public static boolean isMakeupCamPath(String actionUrl) {
        try {
            final Uri actionUri = Uri.parse(actionUrl);
            final String host = actionUri.getHost();
            final List<String> pathSegments = actionUri.getPathSegments();
            // Only the action host with a first path segment in tryLookPaths counts, compared
            // ignoring case.
            if (Globals.getInstance().getString(R.string.action).equals(host) && pathSegments != null && !pathSegments.isEmpty()) {
                for (String pathValue : tryLookPaths) {
                    if (pathSegments.get(0).equalsIgnoreCase(pathValue)) {
                        return true;
                    }
                }
            }
        } catch (Throwable throwable) {
            Log.errorThrowable("ActionUrlHelper", "isPathMakeupCam", throwable);
        }
        return false;
    }

    public static boolean isHairCamPath(String actionUrl) {
        String hairCamPath = Globals.getInstance().getString(R.string.haircam);
        try {
            final Uri actionUri = Uri.parse(actionUrl);
            String host = actionUri.getHost();
            List<String> pathSegments = actionUri.getPathSegments();
            // True only for the action host whose first path segment equals the haircam resource,
            // ignoring case.
            return Globals.getInstance().getString(R.string.action).equals(host)
                    && pathSegments != null && !pathSegments.isEmpty()
                    && pathSegments.get(0).equalsIgnoreCase(hairCamPath);
        } catch (Throwable throwable) {
            Log.errorThrowable("ActionUrlHelper", "isPathMakeupCam", throwable);
        }
        return false;
    }

    /**
     * Handles command links that need only a Context. After the business scheme rewrite, only the
     * app scheme is accepted. Under the action host the first segment must be "command" and a
     * second segment is required. An unknown second segment is ignored without error.
     * Video-consultation pushes are the only other accepted host.
     */
    public static void handleActionCommand(final String actionUrl, final Context context) {
        String scheme = "";
        final String host;
        List<String> pathSegment;
        Preconditions.checkArgument(!TextUtils.isEmpty(actionUrl), "actionUrl is empty");

        final String updatedActionUrl = replaceYmkSchemeString(actionUrl);

        Uri actionUri;
        try {
            actionUri = Uri.parse(updatedActionUrl);
        } catch (Exception e) {
            Log.errorThrowable("ActionUrlHelper", "", e);
            throw new IllegalArgumentException(e);
        }
        if (actionUri.getScheme() != null) {
            scheme = actionUri.getScheme();
        }

        host = actionUri.getHost();
        pathSegment = actionUri.getPathSegments();
        Log.debug("ActionUrlHelper", "actionUrl scheme " + scheme + ", host " + host + ", path " + pathSegment);
        if (host != null && scheme != null && scheme.equals(context.getString(R.string.appscheme))) {
            if (context.getString(R.string.action).equals(host) && pathSegment != null && !pathSegment.isEmpty()) {
                if (!"command".equals(pathSegment.get(0))) {
                    throw new IllegalArgumentException("Unsupported path");
                }

                if (pathSegment.size() > 1) {
                    // clear_data resets the test configuration before cleaning all stored data.
                    if ("clear_data".equals(pathSegment.get(1))) {
                        TestConfigHelper.getInstance().reset();
                        CleanHelper.cleanAll();
                    } else if ("heartbeat_service".equals(pathSegment.get(1))) {

                        // enable defaults to true. The service and its paused flag change only
                        // when the requested state differs from the stored one, so repeating a
                        // request does nothing.
                        boolean enable = actionUri.getBooleanQueryParameter("enable", true);
                        boolean isPaused = QuickLaunchPreferenceHelper.isHeartbeatPaused();

                        if (enable && isPaused) {
                            Log.debug("ActionUrlHelper", "heartbeat_service enable!");
                            Globals.startHeartbeat();
                            QuickLaunchPreferenceHelper.setHeartbeatPaused(false);
                        } else if (!enable && !isPaused) {
                            Log.debug("ActionUrlHelper", "heartbeat_service disable!");
                            Globals.stopHeartbeat();
                            QuickLaunchPreferenceHelper.setHeartbeatPaused(true);
                        }

                    } else if ("rule_based_notification".equals(pathSegment.get(1))) {

                        // Same toggle rule as heartbeat_service, but only the stored paused flag
                        // changes.
                        boolean enable = actionUri.getBooleanQueryParameter("enable", true);
                        boolean isPaused = QuickLaunchPreferenceHelper.isRuleBasedNotificationPaused();

                        if (enable && isPaused) {
                            Log.debug("ActionUrlHelper", "rule_based_notification enable!");
                            QuickLaunchPreferenceHelper.setRuleBasedNotificationPaused(false);
                        } else if (!enable && !isPaused) {
                            Log.debug("ActionUrlHelper", "rule_based_notification disable!");
                            QuickLaunchPreferenceHelper.setRuleBasedNotificationPaused(true);
                        }
                    }
                } else {
                    throw new IllegalArgumentException("Unsupported command");
                }
            } else if (isVideoConsultationPush(context, host, pathSegment)) {
                // Returns quietly when the video consultation module cannot handle action URLs
                // right now.
                if (!VideoConsultationUtility.canHandleActionUrl()) {
                    return;
                }
                // FLAG_ACTIVITY_NEW_TASK is added because the context may not be an Activity, and
                // Android requires that flag to start an activity from such a context.
                RedirectUtils.start(context, new RedirectUtils.RedirectRequest.RedirectRequestBuilder(actionUri, RedirectUtils.RedirectPage.INCOMING_CALL)
                        .addIntentFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .build());
            } else {
                throw new IllegalArgumentException("Unsupported host");
            }
        } else {
            throw new IllegalArgumentException("Unsupported scheme");
        }
    }

    /**
     * True only for the video-consultation host with a non-empty path whose first segment equals
     * the push path resource.
     */
    public static boolean isVideoConsultationPush(@NonNull Context context, String host, List<String> pathSegment) {
        if (!context.getString(R.string.host_video_consultation).equals(host) || pathSegment == null || pathSegment.isEmpty()) {
            return false;
        }
        String path = CollectionUtils.isEmpty(pathSegment) ? "" : pathSegment.get(0);
        return context.getString(R.string.path_video_consultation_push).equals(path);
    }
}
