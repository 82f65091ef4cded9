/*
 * Drives the settings screen: it binds the account, camera, watermark, storage, premium and
 * support rows, and keeps them in step with stored preferences, the signed-in user and purchase
 * state. initData finds the views, reads each stored value into its switch or label, and attaches
 * listener fields. onResumed and onActivityResult then call updateAccountState, refreshMembership
 * and refreshWatermarkRows to re-read state changed by other screens. Screens launched for results
 * (photo picker, crop, document tree, purchase pages) report back through onActivityResult, keyed
 * by request code. Log-out runs as a chain: confirm dialog, progress, CloudAlbumService.stop,
 * signOutCloudAlbum, reportBaOffline, forceSignOut, and finally finishPage.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.Checkable;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.Globals;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.PopupSubscribeEvent;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKLauncherEvent;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKSettingEvent;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.consultation.ConsultationModeUnit;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.data.PremiumUpgradeInfo;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.masteraccess.Exporter;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.setting.StoreProvider;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.ActionUrlHelper;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.CloudSettingUtils;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.PermissionHelper;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.PermissionHint;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPInfo;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPStruct;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPUtils;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPWebStoreHelper;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPPrefHelper;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.dialogs.PhotoQualityDialog;

import com.android.vending.billing.util.Inventory;
import com.android.vending.billing.util.Purchase;
import com.android.vending.billing.util.SkuDetails;
import com.torletro.beautycircle.BcLib;
import com.torletro.beautycircle.Intents;
import com.torletro.beautycircle.controller.activity.AutoPlaySettingActivity;
import com.torletro.beautycircle.controller.activity.CropImageActivity;
import com.torletro.beautycircle.controller.activity.EmailVerifyActivity;
import com.torletro.beautycircle.controller.activity.WebViewerActivity;
import com.torletro.beautycircle.controller.clflurry.BC_Email_Verify;
import com.torletro.beautycircle.model.network.FeatureFlags;
import com.torletro.beautycircle.model.network.NetworkFeedback;
import com.torletro.beautycircle.model.network.NetworkUser;
import com.torletro.beautycircle.service.CloudAlbumService;
import com.torletro.beautycircle.utility.AccountManager;
import push.ExternalPushHandler;
import com.torletro.beautycircle.utility.DialogUtils;
import com.torletro.beautycircle.utility.ToastHelper;
import com.torletro.beautycircle.utility.doserver.DoNetworkBA;
import com.torletro.beautycircle.utility.doserver.DoNetworkManager;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.state.NewBadgeState;
import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper;
import com.torletro.youcammakeup.kernelctrl.preference.QuickLaunchPreferenceHelper;
import com.renvivel.model.network.account.UserInfo;
import com.pf.common.android.PackageUtils;
import com.pf.common.database.CacheStore;
import com.pf.common.utility.Log;
import com.pf.common.utility.NetworkUtils;
import com.pf.common.utility.PromisedTask;

import io.reactivex.functions.Consumer;

import analytics.RegisterEvent;
import app.appinfo.PfCommons;
import inapp.billing.InventoryListener;
import inapp.billing.PurchaseListener;
import app.share.CameraFeatureFlags;
import app.content.AppGuard;
import app.content.ListItemBinder;
import app.content.LocaleHelper;
import app.content.LocationPermissions;
import app.content.RatingHelper;
import app.content.ToastUtils;
import app.cpu.DebugFlags;
import app.editflow.Session;
import rx.ErrorConsumers;
import app.feedback.BaseFeedbackActivity;
import intents.ActivityLauncher;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.LauncherUtility;
import network.NetworkManager2;
import permissions.PermissionRequest;
import photo.PhotoPaths;
import app.preferences.SdCardPreferences;
import app.resources.AppPreferences;
import debug.DebugToast;
import app.makeup.upgrade.PremiumUpgradeHelper;
import app.util.ClickThrottler;
import app.util.FileUtils2;
import app.util.HangupListeners;
import app.util.LocaleUtils2;
import app.util.PrefsHelper;
import app.util.ResourceUtils;
import app.util.StringUtils2;
import app.util.ViewSet;
import io.reactivex.Single;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import kotlin.Pair;

import w.dialogs.AlertDialog;

/**
 * Registered as a NetworkManager2 listener in initEvents and removed in cleanup, so onChanged can
 * update the notice badge while the screen exists.
 */
public class SettingActivity extends BaseFeedbackActivity implements NetworkManager2.NetworkListener {
    private static final String TAG = "SettingActivity";
    public View topToolBar;
    public Button logOutButton;
    public View premiumMemberStatusContainer;
    public TextView premiumMemberStatusText;
    public View newPremiumMemberStatusContainer;
    public View userIdRow;
    public TextView aboutMeText;
    public View beautyProfileRow;
    public TextView emailSubscriptionsText;
    public View changePasswordRow;
    public TextView changePasswordText;
    public TextView deleteAccountText;
    public ViewSet loggedInViewGroup;
    public ViewSet guestViewGroup;
    public View filterRow;
    public View countdownSoundRow;
    public View autoSaveRow;
    public View autoFlipRow;
    public TextView cloudAlbumText;
    public View gpsRow;
    public TextView countryText;
    public View watermarkRow;
    public View videoWatermarkRow;
    public View privacyRow;
    public View restorePurchaseRow;
    public TextView cacheSizeText;
    public View faceMeteringRow;
    /**
     * Created once in initData and reused on every quality-row click; it is refreshed when request
     * 34567 returns and the user is subscribed.
     */
    public PhotoQualityDialog photoQualityDialog;

    // Set after a successful purchase so the premium banner is shown on the next refresh
    public boolean purchaseJustCompleted = false;
    /**
     * Owned by showProgress and dismissProgress; it is nulled after dismissal, so a second dismiss
     * does nothing.
     */
    public ProgressDialog progressDialog;

    public View bannerArea;
    public TextView bannerCtaFirstLine;
    public TextView bannerCtaSecondLine;
    public TextView bannerTermsOfUse;
    public TextView bannerPrivacyPolicy;
    public View shineView;
    /**
     * Loaded in initData and shared by startShineAnimation and shineRunnable; the same instance is
     * restarted on every cycle of the shine loop.
     */
    public Animation shineAnimation;
    /**
     * Posted 2000 ms after each shine run ends, which restarts the animation and forms a loop;
     * onDestroy removes it so the loop stops with the activity.
     */
    public final Runnable shineRunnable = () -> playShineAnimation();

    /**
     * Created in initData, used for direct purchases and price queries, and disposed in onDestroy.
     */
    public IAPUtils iapUtils;

    /**
     * Set when the video watermark switch sends a user who still needs to buy to the store page
     * instead of saving the preference.
     */
    public boolean videoWatermarkPending;

    /**
     * Builds a fresh, non-cancelable spinner dialog on every call and overwrites the field, so
     * only the latest dialog can be closed by dismissProgress.
     */
    private void showProgress() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.bc_waiting_text));
        progressDialog.setIndeterminate(true);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        progressDialog.setMax(10000);
        // Showing a dialog for a finishing activity can fail with a bad window token, so it is
        // skipped; the dialog stays assigned but unshown, and dismissProgress then ignores it
        // because it is not showing.
        if (isFinishing()) return;
        progressDialog.show();
    }

    /**
     * Acts only on a dialog that is currently showing; the sign-out callbacks reach it through
     * hideProgressOnUiThread.
     */
    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            Log.debugArgs("closeProgress");
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Returns early when the terms view is absent, because findViewById gives null in layouts
     * without the banner; bannerTermsOfUse must be assigned before this runs, which initData does
     * on the line just above the call.
     */
    public final void setupTermsLinks() {
        if (bannerTermsOfUse == null) {
            return;
        }

        String termsOfUseText = StringUtils2.toLinkText(ResourceUtils.getString(R.string.free_trial_user_profile_terms));
        bannerTermsOfUse.setText(termsOfUseText);
        // The link text is captured and reused as the web view title, so openTermsOfUse opens
        // nothing if the string resource resolves to empty text.
        bannerTermsOfUse.setOnClickListener(view -> openTermsOfUse(termsOfUseText, view));

        String privacyPolicyText = StringUtils2.toLinkText(ResourceUtils.getString(R.string.free_trial_user_profile_privacy));
        bannerPrivacyPolicy.setText(privacyPolicyText);
        bannerPrivacyPolicy.setOnClickListener(view -> openPrivacyPolicy(privacyPolicyText, view));
    }

    public View emailOptionRow;
    public TextView emailText;
    public TextView emailTitleText;
    public TextView emailVerifyButton;

    /**
     * The email row is shown for email-login accounts and for any account that has a subscribed
     * email, and its subscriptions entry only once that address is verified. For example, a
     * non-email account with subscribeMail.email set and isValid null shows the row but hides the
     * subscriptions entry. Change password appears only for email-login accounts.
     */
    public final void updateEmailRows() {
        UserInfo userInfo = AccountManager.getUserInfo();
        // isValid is a boxed Boolean; the null checks keep a missing value from being unboxed and
        // treat it as not verified.
        boolean isEmailVerified =
                ((userInfo != null) && (userInfo.subscribeMail != null) && (userInfo.subscribeMail.isValid != null)) ?
                        userInfo.subscribeMail.isValid : false;
        boolean isEmailSubscribed = ((userInfo != null) && (userInfo.subscribeMail != null) && !StringUtils2.isEmpty(userInfo.subscribeMail.email));
        if (AccountManager.getAccountSource() == AccountManager.AccountSource.EMAIL || isEmailSubscribed) {
            emailOptionRow.setVisibility(View.VISIBLE);
            emailSubscriptionsText.setVisibility(isEmailVerified ? View.VISIBLE : View.GONE);
        } else {
            emailOptionRow.setVisibility(View.GONE);
        }
        if (AccountManager.getAccountSource() == AccountManager.AccountSource.EMAIL) {
            changePasswordRow.setVisibility(View.VISIBLE);
        } else {
            changePasswordRow.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the terms URL template with the default locale tag and opens it only when both the
     * title and the URL are non-empty; any Throwable, including a format error, is logged and the
     * click does nothing.
     */
    private void openTermsOfUse(String title, View view) {
        try {
            String termsOfUseLink = String.format(ResourceUtils.getString(R.string.bc_url_terms_of_service), LocaleUtils2.getDefaultLocaleTag());
            if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(termsOfUseLink)) {
                Intents.openWebView(this, termsOfUseLink, 0, 0L, title, false);
            }
        } catch (Throwable e) {
            Log.errorThrowable(TAG, "Start terms of use failed", e);
        }
    }

    /**
     * Same flow as openTermsOfUse but with the privacy policy URL template; failures are logged
     * and swallowed.
     */
    private void openPrivacyPolicy(String title, View view) {
        try {
            String privacyPolicyLink = String.format(ResourceUtils.getString(R.string.bc_url_privacy_policy), LocaleUtils2.getDefaultLocaleTag());
            if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(privacyPolicyLink)) {
                Intents.openWebView(this, privacyPolicyLink, 0, 0L, title, false);
            }
        } catch (Throwable e) {
            Log.errorThrowable(TAG, "Start terms of use failed", e);
        }
    }

    /**
     * Constructs a verify-email analytics event tagged with the edit profile page, then opens the
     * verification screen with the same source tag.
     */
    private void verifyEmail(final View view) {
        new BC_Email_Verify(BC_Email_Verify.Operation.verify_email_button,
                BC_Email_Verify.PageType.verify_email,
                "edit_profile_page");
        Intents.startEmailVerify(this, "edit_profile_page");
    }

    /**
     * True only when userInfo is non-null and all eight profile fields are non-empty;
     * updateProfileHints uses it to decide whether the beauty profile alert stays on.
     */
    public static boolean isProfileComplete(UserInfo userInfo) {
        return userInfo != null &&
                !TextUtils.isEmpty(userInfo.name) &&
                !TextUtils.isEmpty(userInfo.phone) &&
                !TextUtils.isEmpty(userInfo.gender) &&
                !TextUtils.isEmpty(userInfo.birthDay) &&
                !TextUtils.isEmpty(userInfo.email) &&
                !TextUtils.isEmpty(userInfo.address) &&
                !TextUtils.isEmpty(userInfo.moreInfo) &&
                !TextUtils.isEmpty(userInfo.attribute);
    }

    /**
     * Shows the upgrade offer for an existing subscriber. beforeDuration 1 selects the monthly
     * label and any other value the quarterly one. For example, beforeDuration 3 with discount 20
     * shows a quarterly current plan and a hint formatted with 20. The info container replaces the
     * status container, and its click is throttled before opening the upgrade page.
     */
    public final void showPremiumUpgrade(View premiumStatusContainer, View premiumInfoContainer, PremiumUpgradeInfo premiumUpgradeInfo) {
        String monthly = ResourceUtils.getString(R.string.setting_monthly);
        String quarterly = ResourceUtils.getString(R.string.setting_Quarterly);
        final String currentPlan;
        String savePeriodString;
        if (premiumUpgradeInfo.beforeDuration == 1) {
            savePeriodString = monthly;
        } else {
            savePeriodString = quarterly;
        }
        currentPlan = String.format(ResourceUtils.getString(R.string.setting_current_plan), savePeriodString);


        setPremiumPlan(premiumInfoContainer, currentPlan);
        String discountAfterUpapringToYearly = String.format(ResourceUtils.getString(R.string.setting_discount_for_upgrade_yearly), premiumUpgradeInfo.discount);
        showDiscountHint(premiumInfoContainer, discountAfterUpapringToYearly);
        // showDiscountHint always makes the hint visible, so hiding it for a zero or negative
        // discount must come after that call.
        if (premiumUpgradeInfo.discount <= 0) {
            premiumInfoContainer.findViewById(R.id.premiumUpgradeDiscountHint).setVisibility(View.GONE);
        }

        premiumInfoContainer.setVisibility(View.VISIBLE);
        premiumStatusContainer.setVisibility(View.GONE);
        // The throttler wraps the click so quick repeated taps do not open the upgrade page
        // several times.
        premiumInfoContainer.setOnClickListener(new ClickThrottler().throttleClick(view -> onPremiumBannerClick(view)));
    }

    /**
     * Sets the plan text through StringUtils2.toStyledText, so any styling markup in the formatted
     * resource string is rendered.
     */
    public final void setPremiumPlan(View premiumInfo, String premiumPlan) {
        TextView currentPlan = premiumInfo.findViewById(R.id.premiumCurrentPlan);
        currentPlan.setText(StringUtils2.toStyledText(premiumPlan));
    }

    public final void showDiscountHint(View premiumInfo, String premiumDiscountHint) {
        TextView discountHint = premiumInfo.findViewById(R.id.premiumUpgradeDiscountHint);
        discountHint.setText(StringUtils2.toStyledText(premiumDiscountHint));
        discountHint.setVisibility(View.VISIBLE);
    }

    /**
     * Starts the shine and then attaches a listener that shows the view while it runs and hides it
     * at the end. The end callback posts shineRunnable after 2 seconds, and because the listener
     * stays attached the cycle repeats until onDestroy removes the runnable. Each call replaces
     * the previous listener.
     */
    public final void startShineAnimation() {
        shineView.startAnimation(shineAnimation);
        shineAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                shineView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                shineView.setVisibility(View.GONE);
                PfCommons.postDelayed(shineRunnable, 2000L);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    private void playShineAnimation() {
        shineView.startAnimation(shineAnimation);
    }

    /**
     * Shows the generic one-line call to action at 16dp. The throttled click opens the store web
     * page for the given page type; refreshMembership passes the no-network type whenever no price
     * could be fetched.
     */
    public final void showPremiumBanner(String iapWebPageType) {
        bannerCtaFirstLine.setVisibility(View.VISIBLE);
        bannerCtaFirstLine.setText(PfCommons.getContext().getString(R.string.setting_premium_banner_cta_button_check_all_premium_features));
        bannerCtaFirstLine.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtils.getDimension(R.dimen.t16dp));
        bannerCtaSecondLine.setVisibility(View.GONE);

        bannerArea.setOnClickListener(new ClickThrottler().throttleClick(view -> onBannerClick(iapWebPageType, view)));
    }

    /**
     * Shows a two-line call to action at 15dp with the fetched price in the second line, which is
     * parsed as HTML. The trial wording is used unless IAPUtils reports no trial available. Unlike
     * showPremiumBanner, the click starts a direct purchase of the given sku.
     */
    public final void showPriceBanner(String sku, String price) {
        bannerCtaFirstLine.setVisibility(View.VISIBLE);
        bannerCtaFirstLine.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtils.getDimension(R.dimen.t15dp));
        bannerCtaSecondLine.setVisibility(View.VISIBLE);
        bannerCtaSecondLine.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtils.getDimension(R.dimen.t15dp));
        if (IAPUtils.noTrialAvailable()) {
            bannerCtaFirstLine.setText(PfCommons.getContext().getString(R.string.setting_premium_banner_cta_button_go_premium));
            bannerCtaSecondLine.setText(Html.fromHtml(PfCommons.getContext().getString(R.string.setting_premium_banner_cta_button_with_yearly_subscribe, price)));
        } else {
            bannerCtaFirstLine.setText(PfCommons.getContext().getString(R.string.setting_premium_banner_cta_button_start_7_days_free_trial));
            bannerCtaSecondLine.setText(Html.fromHtml(PfCommons.getContext().getString(R.string.setting_premium_banner_cta_button_then_yearly_subscribe, price)));
        }

        bannerArea.setOnClickListener(view -> purchasePremium(sku, view));
    }

    /**
     * Ignores clicks that arrive once the activity is no longer alive, then opens the upgrade page
     * tagged with the member status source.
     */
    private void onPremiumBannerClick(View view) {
        if (!HangupListeners.isActivityAlive(SettingActivity.this)) {
            return;
        }
        ActivityLauncher.startIapWebView(this, IAPWebStoreHelper.getUpgradeUrl("setting_member_status"));
    }

    /**
     * Same alive check as onPremiumBannerClick, but it opens the store page for the page type
     * chosen when the banner was bound.
     */
    private void onBannerClick(String iapWebPageType, View view) {
        if (!HangupListeners.isActivityAlive(SettingActivity.this)) {
            return;
        }

        ActivityLauncher.startIapWebView(this, IAPWebStoreHelper.getStoreUrl(iapWebPageType));
    }

    /**
     * Sends the member-status event, then starts the purchase. On success it sets
     * purchaseJustCompleted, records the order and reports "yes". On failure it shows the error
     * for the code and reports "no". The new-premium banner appears only when a later
     * refreshMembership call consumes the flag.
     */
    private void purchasePremium(String sku, View view) {
        new YMKSettingEvent.SettingBuilder(YMKSettingEvent.Operation.PREMIUM_MEMBER_STATUS).send();
        iapUtils.purchase(this, sku, true, new PurchaseListener() {
            @Override
            public void onPurchased(Purchase purchase) {
                Log.info(TAG, "Purchase success: " + purchase);
                purchaseJustCompleted = true;
                recordPurchase(sku, purchase.getOrderId(), purchase.getToken());
                report("yes");
                Log.info(TAG, "handlePurchaseSuccess end");
            }

            @Override
            public void onFailure(int errorCode) {
                Log.error(TAG, "Purchase error:" + errorCode);
                IAPUtils.showPurchaseError(errorCode);
                report("no");
            }

            // Registers the popup source before building the event, so every report carries the
            // member status source along with the sku and the outcome.
            public final void report(String isSuccess) {
                PopupSubscribeEvent.registerSource("setting_member_status");
                new PopupSubscribeEvent.Builder()
                        .withPurchaseSuccess(isSuccess)
                        .withPurchaseId(sku)
                        .send();
            }
        });
    }


    /**
     * Records the order with the web store helper and then finishes PremiumUpgradeHelper;
     * refreshMembership also finishes it whenever upgrade info is still stored.
     */
    public final void recordPurchase(String purchaseId, String orderId, String token) {
        IAPWebStoreHelper.recordPurchase(purchaseId, orderId, token);
        PremiumUpgradeHelper.INSTANCE.finish();
    }

    /**
     * Accepts only external storage tree URIs whose volume is not "primary". Examples: segment
     * "1234-5678:DCIM" gives true; "1234-5678:" loses its trailing empty part in split, so it has
     * length 1 and gives true for the volume root; "1234-5678:Android/data" gives false;
     * "primary:DCIM" and any other authority give false.
     */
    public final boolean isExternalSdCardUri(Uri data) {
        if ("com.android.externalstorage.documents".equals(data.getAuthority())) {
            // The result Uri from ExternalStorageProvider which refers to a specific path illustrated below.
            // root: content://com.android.externalstorage.documents/tree/<FullPathEncoded>/document/<FullPathEncoded>
            // child: content://com.android.externalstorage.documents/tree/<FullPathEncoded>/document/<FullPathEncoded>%3A<FullPathEncoded>
            List<String> paths = data.getPathSegments();
            // Tree URIs put "tree" first and the volume-and-path id second, so fewer than two
            // segments or a different first segment means the URI is not a tree.
            if (paths.size() >= 2 && "tree".equals(paths.get(0))) {
                String[] path = paths.get(1).split(":");
                if (path.length != 0 && !path[0].equalsIgnoreCase("primary")) {
                    if (path.length == 1) {
                        return true;
                    }
                    // Only the first folder below the volume root is compared, so "Android/media"
                    // is rejected just like "Android/data".
                    final String secondPathLevel = path[1].split("/")[0];
                    return !secondPathLevel.equals("Android");
                }
            }
        }

        return false;
    }

    /**
     * Called from onDestroy to undo the listener registration made in initEvents; the instance may
     * be null, so both sides check it.
     */
    public void cleanup() {
        NetworkManager2 networkManager = NetworkManager2.getInstance();
        if (networkManager != null) {
            networkManager.removeListener(this);
        }
    }

    /**
     * Chosen in priority order: a business build with a consultation brand id takes the
     * consultation layout, then China stores take their layout, and every other case takes the
     * default.
     */
    @Override
    public int getLayoutId() {
        if (PackageUtils.isBusinessBuild() && QuickLaunchPreferenceHelper.ConsultationPrefs.hasBrandId()) {
            return R.layout.activity_setting_consultation;
        } else if (StoreProvider.CURRENT.isChina()) {
            return R.layout.activity_china_setting;
        } else {
            return R.layout.activity_setting;
        }
    }

    /**
     * Registers as a network listener, which cleanup later removes. The back and save path buttons
     * are null-checked because the three layouts from getLayoutId do not all include them.
     */
    @Override
    public void initEvents() {
        NetworkManager2 networkManager = NetworkManager2.getInstance();
        if (networkManager != null) {
            networkManager.addListener(this);
        }
        if (findViewById(R.id.btn_setting_back) != null) {
            findViewById(R.id.btn_setting_back).setOnClickListener(backClickListener);
        }
        if (findViewById(R.id.photoSavePathBtn) != null) {
            findViewById(R.id.photoSavePathBtn).setOnClickListener(savePathClick);
        }
    }

    public final View.OnClickListener cloudAlbumClick = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            Intents.startCloudAlbumSetting(SettingActivity.this);
        }
    };

    /**
     * The dismiss listener is set again on every click. After the dialog closes it re-reads the
     * stored quality into the row label and refreshes membership.
     */
    public final View.OnClickListener photoQualityClick = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            photoQualityDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    setPhotoQualityText(PreferenceHelper.getPhotoQuality().getTitleRes());
                    refreshMembership();
                }
            });
            photoQualityDialog.show();
        }
    };

    public TextView photoQualityText;
    public TextView savePathText;

    // Photo Save Path Settings
    public String photoSavePath = "Local";
    /**
     * Index 0 and 1 line up with the radio options in showPhotoPathDialog, so the chosen index
     * maps straight to the stored value.
     */
    public static final String[] storagePaths = new String[] { "Local", "SD Card" };

    public final void setPhotoQualityText(int qualityState) {
        photoQualityText.setText(qualityState);
    }

    public Dialog pathDialog = null;

    /**
     * Opens the path dialog when INTERNET is already granted. Otherwise it asks through
     * PermissionHint and passes the same runnable for both callbacks, so either outcome that
     * PermissionHint reports leads to the dialog.
     */
    public final View.OnClickListener savePathClick = new View.OnClickListener() {
        private List<String> internetPermissions = Collections.singletonList(Manifest.permission.INTERNET);

        @Override
        public void onClick(View view) {
            if (PermissionRequest.hasPermissions(SettingActivity.this, internetPermissions)) {
                showPhotoPathDialog();
            } else {
                PermissionHint permissionHint = new PermissionHint();
                Runnable onPermissionGranted = this::onPermissionGranted;
                permissionHint.requestPrimaryPermissions(SettingActivity.this,
                        PermissionHint.Type.SETTING_SAVE_PATH,
                        internetPermissions,
                        Collections.emptyList(),
                        onPermissionGranted,
                        onPermissionGranted);
            }
        }

        private void onPermissionGranted() {
            showPhotoPathDialog();
        }
    };

    /**
     * FLAG_SECURE blocks screenshots and screen recording of this window; it is added only when
     * debug flags are off and the build is neither business nor beta.
     */
    @Override
    public void initViews() {
        if (!DebugFlags.isEnabled() && !PackageUtils.isBusinessBuild() && !PackageUtils.isBetaBuild()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    /**
     * Wrapped by the activity's click guard before use; the guard's behavior lives in the base
     * class.
     */
    public final View.OnClickListener accountLoginClick = getClickGuard().wrap(view -> onAccountLoginClick(view));

    /**
     * Tags the registration source, then requests an account token. Failure and cancel show only a
     * debug toast, and success rebuilds the guest or logged-in layout through updateAccountState.
     */
    private void onAccountLoginClick(View v) {
        RegisterEvent.setSourceType("ymk_setting_login");
        AccountManager.requestAccountToken(this, "", new AccountManager.LoginCallback() {
            @Override
            public void onFail() {
                // Login failed
                String strErr = "Get AccountToken Fail";
                DebugToast.show(strErr);
            }

            @Override
            public void onCancel() {
                // Canceled
                String strErr = "Get AccountToken Cancel";
                DebugToast.show(strErr);
            }

            @Override
            public void onSuccess(String accountString) {
                // Login succeeded
                updateAccountState();
            }
        });
    }

    /**
     * These listener fields are method references bound to this instance, so initData can attach
     * them before any row is used.
     */
    public final View.OnClickListener profileBannerClick = this::openProfileDetail;

    public final View.OnClickListener avatarClick = this::changeAvatar;

    public final View.OnClickListener memberStatusClick = this::openMemberStatus;

    public final View.OnClickListener userIdClick = this::copyUserId;

    public final View.OnClickListener aboutMeClick = this::openAboutMe;

    public final View.OnClickListener beautyProfileClick = this::openBeautyProfile;

    public final View.OnClickListener emailSubscriptionsClick = this::openEmailSubscriptions;

    public final View.OnClickListener changePasswordClick = this::openChangePassword;

    public final View.OnClickListener deleteAccountClick = this::openDeleteAccount;

    public final View.OnClickListener logOutClick = this::showLogOutDialog;

    /**
     * Set by changeAvatar before the picker opens and read when request 48134 returns; it stays
     * null if the avatar row was never tapped.
     */
    public String pendingAvatarPath = null;

    private void openProfileDetail(View view) {
        Intents.startEditProfile(this, 2);
    }

    /**
     * Creates the output path first, then opens the picker with request codes 48133 and 48134;
     * onActivityResult treats 48133 as a returned Uri and 48134 as the file at pendingAvatarPath.
     */
    private void changeAvatar(View view) {
        pendingAvatarPath = PhotoPaths.createPhotoPath(view.getContext());
        DialogUtils.showPhotoPicker(this, 48133, 48134, pendingAvatarPath);
    }

    /**
     * Only users without a subscription are sent to the store page; for subscribers the click does
     * nothing here.
     */
    private void openMemberStatus(View view) {
        if (HangupListeners.isActivityAlive(this)) {
            if (!IAPInfo.getInstance().isSubscribedPurchase()) {
                Log.debug(TAG, "startIAPWebViewActivity");
                new YMKSettingEvent.SettingBuilder(YMKSettingEvent.Operation.PREMIUM_MEMBER_STATUS).send();
                ActivityLauncher.startIapWebView(this, IAPWebStoreHelper.getStoreUrl("setting_member_status"));
            }
        }
    }

    /**
     * Clears the AlertUserID flag first, which keeps updateProfileHints from showing the hint
     * again. A signed-in user with non-empty row text gets it copied to the clipboard and a toast;
     * otherwise edit profile opens in mode 9.
     */
    private void copyUserId(View view) {
        AppPreferences.getInstance().setBoolean("AlertUserID", false);
        if (userIdRow != null) {
            String userId = ListItemBinder.getRightText(userIdRow);
            if (NetworkUser.isSignedIn() && !TextUtils.isEmpty(userId)) {
                ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipboardManager != null) {
                    ClipData clip = ClipData.newPlainText(null, userId);
                    clipboardManager.setPrimaryClip(clip);
                }
                ToastHelper.showToast(R.string.bc_user_profile_userid_copy_hint);
            } else {
                Intents.startEditProfile(this, 9);
            }
        }
    }

    /**
     * Clearing AlertBeautyProfile turns the hint off for good, because updateProfileHints never
     * sets a false flag back to true.
     */
    private void openBeautyProfile(View view) {
        AppPreferences.getInstance().setBoolean("AlertBeautyProfile", false);
        Intents.startBeautyProfile(this, 0);
    }

    private void openEmailSubscriptions(View view) {
        Intents.startEmailSubscriptions(this);
    }

    private void openAboutMe(View view) {

        Intents.startEditProfile(this, 3);
    }

    private void openChangePassword(View view) {
        Intents.startChangePassword(this);
    }

    /**
     * Opens the delete-account page only when the feature flags carry a non-empty deleteUser
     * value; otherwise the click does nothing.
     */
    private void openDeleteAccount(View view) {
        if (FeatureFlags.response != null &&
                FeatureFlags.response.user != null &&
                !TextUtils.isEmpty(FeatureFlags.response.user.deleteUser)) {
            Intents.startDeleteAccount(this, FeatureFlags.response.user.deleteUser, 5);
        }
    }

    /**
     * The log-out action sits on the negative button and the "no" answer on the positive one,
     * which simply closes the dialog.
     */
    private void showLogOutDialog(View view) {
        new AlertDialog.StyledBuilder(this)
                .setNoTitle()
                .setNegativeButtonRes(R.string.bc_user_log_out_btn, (dialog, which) -> onLogOutConfirmed(dialog, which))
                .setPositiveButtonRes(R.string.bc_dialog_button_no, null)
                .setMessageRes(R.string.bc_user_log_out_title_description)
                .show10();
    }

    /**
     * Shows the progress dialog and then starts the sign-out chain by stopping the cloud album
     * service.
     */
    private void onLogOutConfirmed(final DialogInterface dialog, final int which) {
        // log out
        showProgressOnUiThread();
        // signOutCloudAlbum is handed to CloudAlbumService.stop as its callback, so the cache
        // clearing and offline report are driven by the service stop.
        CloudAlbumService.stop(() -> this.signOutCloudAlbum());
    }

    /**
     * Both wrappers post to the UI thread, so the sign-out task callbacks can show or hide the
     * dialog whatever thread they run on.
     */
    public final void showProgressOnUiThread() {
        runOnUiThread(() -> showProgress());
    }

    public final void hideProgressOnUiThread() {
        runOnUiThread(() -> dismissProgress());
    }

    /**
     * Removes every cache entry whose key starts with the cloud album prefix, then reports the
     * user offline with the current account, token, push token and client info.
     */
    private void signOutCloudAlbum() {
        CacheStore.getInstance().removeByPrefix("CloudAlbumService-");
        reportBaOffline(AccountManager.getUserId(), AccountManager.getAccountToken(), ExternalPushHandler.getToken(), AccountManager.getClientInfo());
    }

    /**
     * Shows a title-less message with a single OK button that only closes the dialog.
     */
    public final void showErrorDialog(int messageRes) {
        new AlertDialog.StyledBuilder(this)
                .setNoTitle()
                .setMessageRes(messageRes)
                .setPositiveButtonRes(R.string.dialog_Ok, null)
                .show10();
    }

    /**
     * Binds every row once. Each switch gets its current stored value together with its listener,
     * visibility is set from the build type, store and consultation mode, and the cache size is
     * measured before the screen shows. Account-dependent content is left to updateAccountState,
     * which onResumed calls.
     */
    @Override
    public void initData() {
        topToolBar = findViewById(R.id.settingTopToolBar);
        topToolBar.setOnClickListener(topToolBarClick);
        View accountLoginBtn = findViewById(R.id.accountLoginBtn);
        ListItemBinder.bindGotoItem(accountLoginBtn, R.string.setting_profile_account_login, accountLoginClick);
        premiumMemberStatusContainer = findViewById(R.id.premiumMemberStatusContainer);
        premiumMemberStatusContainer.setOnClickListener(memberStatusClick);
        premiumMemberStatusText = findViewById(R.id.premiumMemberStatusBtn);
        premiumMemberStatusText.setOnClickListener(memberStatusClick);
        newPremiumMemberStatusContainer = findViewById(R.id.newPremiumMemberStatusContainer);
        bannerArea = findViewById(R.id.bannerArea);
        bannerCtaFirstLine = findViewById(R.id.textCTAFirstLine);
        bannerCtaSecondLine = findViewById(R.id.textCTASecondLine);
        bannerPrivacyPolicy = findViewById(R.id.bannerPrivacyPolicy);
        shineView = findViewById(R.id.shine);
        shineAnimation = AnimationUtils.loadAnimation(this, R.anim.left_right);
        bannerTermsOfUse = findViewById(R.id.bannerTermsOfUse);
        // bannerTermsOfUse is found on the line above; without it setupTermsLinks would return
        // early and leave the links unbound.
        setupTermsLinks();
        iapUtils = new IAPUtils();
        View profileDetailContainer = findViewById(R.id.profile_detail_region);
        View profileStatisticView = findViewById(R.id.profile_banner_inside);
        profileStatisticView.setOnClickListener(profileBannerClick);
        avatarImage = findViewById(R.id.profile_avatar);
        avatarImage.setOnClickListener(avatarClick);
        usernameText =  findViewById(R.id.profile_username_item);
        View emailInfoContainer = findViewById(R.id.email_info_container);
        emailOptionRow = findViewById(R.id.email_option);
        emailText = findViewById(R.id.email_text);
        emailTitleText = findViewById(R.id.email_title);
        emailVerifyButton = findViewById(R.id.email_btn);
        userIdRow = ListItemBinder.bindGotoView(findViewById(R.id.userId), R.string.bc_user_profile_user_id, userIdClick);
        View aboutMeRow = findViewById(R.id.aboutMe);
        aboutMeText = ListItemBinder.bindGotoItem(aboutMeRow, R.string.bc_user_profile_about_me, aboutMeClick);
        beautyProfileRow = ListItemBinder.bindGotoView(findViewById(R.id.beautyProfile), R.string.bc_user_profile_beauty_profile, beautyProfileClick);
        View emailSubscriptionsRow = findViewById(R.id.emailSubscriptions);
        emailSubscriptionsText = ListItemBinder.bindGotoItem(emailSubscriptionsRow, R.string.bc_user_profile_email_subscriptions, emailSubscriptionsClick);
        changePasswordRow = findViewById(R.id.changePassword);
        changePasswordText = ListItemBinder.bindGotoItem(changePasswordRow, R.string.bc_user_profile_change_password, changePasswordClick);
        View deleteAccountRow = findViewById(R.id.deleteAccount);
        deleteAccountText = ListItemBinder.bindGotoItem(deleteAccountRow, R.string.bc_user_delete_account, deleteAccountClick);
        logOutButton = findViewById(R.id.bc_log_out_btn);
        logOutButton.setOnClickListener(logOutClick);

        // The guest group holds only the login row, while the logged-in group built below holds
        // every profile row; showGuestLayout and showLoggedInLayout switch between the two.
        guestViewGroup = ViewSet.ofViews(accountLoginBtn);

        // In restricted mode without business accounts the log-out button is left out of
        // loggedInViewGroup, so show() never reveals it; the same flag hides the privacy row
        // further down.
        boolean hide = AppGuard.isRestrictedMode(Globals.getInstance()) && !AppGuard.isBusinessAccountEnabled();
        if (hide) {
            loggedInViewGroup = ViewSet.ofViews(
                    profileDetailContainer, emailInfoContainer,
                    userIdRow, aboutMeRow, beautyProfileRow, emailSubscriptionsRow, changePasswordRow, deleteAccountRow);

        } else {
            loggedInViewGroup = ViewSet.ofViews(
                    profileDetailContainer, emailInfoContainer,
                    userIdRow, aboutMeRow, beautyProfileRow, emailSubscriptionsRow, changePasswordRow, deleteAccountRow, logOutButton);

        }

        gpsRow = ListItemBinder.bindSwitchItem(findViewById(R.id.accessGpsBtn), R.string.camera_access_gps_location, gpsCheckedListener, QuickLaunchPreferenceHelper.isGpsEnabled());

        autoSaveRow = ListItemBinder.bindSwitchItem(findViewById(R.id.autoSaveBtn), R.string.camera_auto_save_photo, autoSaveListener, PreferenceHelper.isAutoSavePhoto());

        // The skin filter switch counts as on for any smoothing value above 0; SkinFilterListener
        // writes back 70 or 0.
        filterRow = ListItemBinder.bindSwitchItem(findViewById(R.id.skinBeautyBtn), R.string.camera_filter, filterListener, (PreferenceHelper.getCameraSkinSmoothValue() > 0));

        countdownSoundRow = ListItemBinder.bindSwitchItem(findViewById(R.id.countdownSoundBtn), R.string.camera_sound, soundListener, PreferenceHelper.isCameraSettingSound());

        // Auto flip defaults to true when nothing is stored, and autoFlipListener writes the same
        // AUTO_FLIP_PHOTO key.
        autoFlipRow = ListItemBinder.bindSwitchItem(findViewById(R.id.autoFlipPhotoBtn), R.string.setting_auto_flip_photo, autoFlipListener, PreferenceHelper.getBooleanPreference("AUTO_FLIP_PHOTO", true));

        photoQualityDialog = new PhotoQualityDialog(this);
        photoQualityText = ListItemBinder.bindGotoItem(findViewById(R.id.photoQualityRowBtn), R.string.setting_photo_quality, photoQualityClick);
        setPhotoQualityText(PreferenceHelper.getPhotoQuality().getTitleRes());

        cloudAlbumText = ListItemBinder.bindGotoItem(findViewById(R.id.CloudAlbumBtn), R.string.setting_backup_to_cloud, cloudAlbumClick);
        updateCloudAlbumText();
        if (QuickLaunchPreferenceHelper.ConsultationPrefs.hasBrandId()) {
            findViewById(R.id.CloudAlbumBtn).setVisibility(View.GONE);
        }

        savePathText = (TextView) findViewById(R.id.savePathTextView);

        // A stored "SD Card" choice is reset to "Local" and persisted when no card is mounted, so
        // the label never names a missing card.
        photoSavePath = PreferenceHelper.getStringPreference("PHOTO_SAVE_PATH", "Local");
        if ("SD Card".equals(photoSavePath) && !Exporter.isSdCardMounted()) {
            setPhotoSavePath("Local");
        }
        final String currentPath = Exporter.getSavePathText();
        savePathText.setText(currentPath);

        StoreProvider storeProvider = StoreProvider.CURRENT;
        boolean isChina = storeProvider.isChina();

        // Outside China the switch shows checked whenever a purchase is still needed, whatever the
        // stored preference. For example, a user who has not paid, with the preference off, sees
        // it checked; in China only the preference counts.
        watermarkRow = ListItemBinder.bindSwitchItem(findViewById(R.id.watermarkBtn), R.string.setting_photo_watermark, watermarkCheckedListener, isChina ? PreferenceHelper.isPhotoWatermarkSwitchOn() : IAPInfo.getInstance().needsPurchase() || PreferenceHelper.isPhotoWatermarkSwitchOn());
        watermarkRow.setVisibility(QuickLaunchPreferenceHelper.ConsultationPrefs.hasBrandId() ? View.GONE : View.VISIBLE);

        ListItemBinder.bindGotoItem(findViewById(R.id.videoAutoPlayBtn), R.string.setting_video_autoplay, videoAutoPlayClick);

        videoWatermarkRow = ListItemBinder.bindSwitchItem(findViewById(R.id.videoWatermarkBtn), R.string.setting_video_watermark, videoWatermarkListener, IAPInfo.getInstance().needsPurchase() || PreferenceHelper.isVideoWatermarkEnabled());
        // The video watermark row is shown only outside consultation mode, outside China, and when
        // the camera supports video.
        videoWatermarkRow.setVisibility(
                (!QuickLaunchPreferenceHelper.ConsultationPrefs.hasBrandId() && !isChina && CameraFeatureFlags.isVideoSupported()) ?
                        View.VISIBLE : View.GONE);

        ListItemBinder.bindGotoItem(findViewById(R.id.pushNotificationsBtn), R.string.bc_user_profile_push_notifications, pushNotificationsClick);
        ListItemBinder.bindGotoItem(findViewById(R.id.eventsAndVersionBtn), R.string.setting_events_and_version_updates, eventsClick);

        // Restores the account's country before the country row is bound; onResumed later fills
        // its label with the region name.
        CountryPickerActivity.restoreAccountCountry(this, support);
        countryText = ListItemBinder.bindGotoItem(findViewById(R.id.countryBtn), R.string.bc_user_profile_country, countryClick);
        if (isChina) {
            findViewById(R.id.countryBtn).setVisibility(View.GONE);
        }

        ListItemBinder.bindGotoItem(findViewById(R.id.rateUsBtn), R.string.setting_rate_us, rateUsClick);
        // This check uses the brand id string directly, so any non-empty stored id hides the
        // events row.
        if (!QuickLaunchPreferenceHelper.ConsultationPrefs.getBrandId().isEmpty()) {
            findViewById(R.id.eventsAndVersionBtn).setVisibility(View.GONE);
        }

        ListItemBinder.bindGotoItem(findViewById(R.id.tutorialBtn), R.string.common_tutorials, tutorialClick);
        if (CloudSettingUtils.isFeedbackEnabled()) {
            // The title is the FAQ label in FAQ-only mode, otherwise the feedback label on
            // business builds, otherwise the combined FAQ and feedback label; the row is shown
            // only when feedback is enabled in the cloud settings.
            int title = AppGuard.isFaqOnly() ? R.string.setting_faq : PackageUtils.isBusinessBuild() ? R.string.setting_feedback : R.string.faq_and_send_feedback;
            ListItemBinder.bindGotoItem(findViewById(R.id.sendFeedbackBtn), title, feedbackClick);
            findViewById(R.id.sendFeedbackBtn).setVisibility(View.VISIBLE);
        }
        ListItemBinder.bindGotoItem(findViewById(R.id.aboutBtn), R.string.AboutPage_About, aboutClick);

        restorePurchaseRow = findViewById(R.id.restorePurchaseBtn);
        ListItemBinder.bindGotoItem(restorePurchaseRow, R.string.setting_restore_purchase, restorePurchaseClick);

        // Runs after restorePurchaseRow is bound, since the method calls setVisibility on it
        // directly.
        updatePurchaseRowVisibility();

        privacyRow = findViewById(R.id.privacy);
        // The privacy row needs an account token and an unrestricted account; otherwise it is
        // hidden and never bound.
        if (AccountManager.getAccountToken() != null && !hide) {
            ListItemBinder.bindGotoItem(privacyRow, R.string.setting_privacy, privacyClick);
        } else {
            privacyRow.setVisibility(View.GONE);
        }

        ListItemBinder.bindGotoItem(findViewById(R.id.followUsBtn), R.string.setting_follow_us, followUsClick);

        cacheSizeText = ListItemBinder.bindGotoItem(findViewById(R.id.clearCacheBtn), R.string.setting_photo_clear_cache, clearCacheClick);
        // Measures cache size synchronously while building the screen; the value is updated again
        // only after a cache clear finishes.
        cacheSizeText.setText(computeCacheSize());

        if (AppGuard.isBusinessAccountEnabled()) {
            View businessTab = findViewById(R.id.businessTab);
            View businessAccountBtn = findViewById(R.id.businessAccountBtn);
            businessTab.setVisibility(View.VISIBLE);
            businessAccountBtn.setVisibility(View.VISIBLE);
            ListItemBinder.bindGotoItem(businessAccountBtn, R.string.setting_business, businessClick);
        }

        // The follow-us row is bound for every store but made visible here only for Google;
        // elsewhere the layout's own visibility stays.
        if (storeProvider == StoreProvider.Google) {
            findViewById(R.id.followUsBtn).setVisibility(View.VISIBLE);
        }

        faceMeteringRow = findViewById(R.id.faceMeteringBtn);
        // faceMeteringRow keeps the row view itself; the bindSwitchItem return value is not used.
        ListItemBinder.bindSwitchItem(faceMeteringRow, R.string.camera_face_metering, faceMeteringListener, PreferenceHelper.isCameraSettingFaceMetering());

        showConsultationInfo();
    }

    /**
     * Fills the consultation panel only when a brand id is stored. An expiry of 0 hides the expiry
     * row; any other value is formatted as epoch milliseconds with the default locale. The enable
     * button enters consultation mode in the background with an empty argument and 0.
     */
    public final void showConsultationInfo() {
        if (!QuickLaunchPreferenceHelper.ConsultationPrefs.hasBrandId()) return;

        View consultationInfo = findViewById(R.id.consultationInfo);
        consultationInfo.setVisibility(View.VISIBLE);

        TextView consultationExpiredDate = consultationInfo.findViewById(R.id.consultationExpiredDate);
        TextView consultationBrandID = consultationInfo.findViewById(R.id.consultationBrandID);
        View consultationEnableBtn = consultationInfo.findViewById(R.id.consultationEnableBtn);

        long expiredDate = QuickLaunchPreferenceHelper.ConsultationPrefs.getExpiredDate();
        if (expiredDate == 0) {
            findViewById(R.id.consultationExpiredDateContainer).setVisibility(View.GONE);
        } else {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", LocaleUtils2.getDefaultLocale());
            consultationExpiredDate.setText(simpleDateFormat.format(expiredDate));
        }

        consultationBrandID.setText(QuickLaunchPreferenceHelper.ConsultationPrefs.getBrandId());
        consultationEnableBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConsultationModeUnit.enterConsultationModeInBackground(SettingActivity.this, "", 0L);
            }
        });
    }

    public final View.OnClickListener followUsClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            openFollowUs(SettingActivity.this);
        }
    };

    /**
     * When a purchase is still needed it fetches purchase state and then runs doRestore; otherwise
     * it only refreshes the membership area.
     */
    public final View.OnClickListener restorePurchaseClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (IAPInfo.getInstance().needsPurchase()) {
                IAPUtils.fetchAndRefresh(this::doRestore, new IAPUtils());
            } else {
                refreshMembership();
            }
        }

        // A subscription found after the fetch refreshes the stored purchase state, rebinds the
        // watermark rows, hides the restore row and shows a success message. Otherwise it shows
        // purchase error 6. Either way membership is refreshed at the end.
        private void doRestore() {
            if (IAPInfo.getInstance().isSubscribedPurchase()) {
                IAPWebStoreHelper.refreshPurchaseState();
                refreshWatermarkRows();
                updatePurchaseRowVisibility();
                IAPUtils.showErrorAndRun(
                        null,
                        R.string.restored_successfully
                );
            } else {
                IAPUtils.showPurchaseError(6);
            }
            refreshMembership();
        }
    };

    /**
     * Business builds open the feedback editor with the global config's attachment list emptied,
     * and the config is passed even when null. Other builds open the FAQ.
     */
    public final View.OnClickListener feedbackClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (PackageUtils.isBusinessBuild()) {
                NetworkFeedback.FeedbackConfig config = Globals.getFeedbackConfig();
                if (config != null) {
                    // Replacing the list with an empty one means this editor starts without
                    // attachments left over from an earlier feedback.
                    config.attachmentPath = Collections.emptyList();
                }
                ActivityLauncher.startY4BEditFeedback(SettingActivity.this, config);
            } else {
                ActionUrlHelper.openFaq(SettingActivity.this);
            }
        }
    };

    public final View.OnClickListener privacyClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(getApplicationContext(), PrivacySettingsActivity.class);
            startActivity(intent);
        }
    };

    /**
     * Reads the live service state, so calling it from onResumed picks up changes made on the
     * cloud album settings screen.
     */
    public final void updateCloudAlbumText() {
        boolean isEnabled = CloudAlbumService.isEnabled();
        cloudAlbumText.setText(isEnabled ? R.string.setting_photo_cloud_album_on : R.string.setting_photo_cloud_album_off);
    }

    public static void openFollowUs(@NonNull Context context) {
        String FbUrl = context.getString(R.string.setting_follow_fb_url);
        boolean installedFbApp = PackageUtils.isPackageInstalled(context, "com.facebook.katana");

        Intent intent;
        if (installedFbApp) {
            String fbPageUrl = "fb://page/" + context.getString(R.string.setting_follow_fb_id);
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(fbPageUrl));
        } else {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(FbUrl));
        }

        try {
            context.startActivity(intent);
        } catch (Exception e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(FbUrl)));
        }
    }

    public final View.OnClickListener aboutClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(getApplicationContext(), AboutActivity.class);
            startActivity(intent);
        }
    };

    /**
     * Logs the notice tile click, then opens the notice screen with "launcher" as the previous
     * activity and this class as the back target, stored under a key taken from a string resource.
     */
    public final View.OnClickListener eventsClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Log YMK Launcher Tile Click Event
            new YMKLauncherEvent.Builder(YMKLauncherEvent.TileType.NOTICE,
                    YMKLauncherEvent.Operation.CLICK
            ).send();

            Intent intent = new Intent(getApplicationContext(), NoticeActivity.class);
            intent.putExtra("previousActivity", "launcher");
            intent.putExtra(getResources().getString(R.string.BACK_TARGET_CLASS), SettingActivity.class);
            startActivity(intent);
        }
    };

    public final View.OnClickListener tutorialClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            new YMKSettingEvent.SettingBuilder(YMKSettingEvent.Operation.TUTORIAL).
                    send();

            Intents.startTutorial(SettingActivity.this, "YMK");
        }
    };

    /**
     * HAS_RATE_THIS_APP is set only when RatingHelper reports that the store page opened.
     */
    public final View.OnClickListener rateUsClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (RatingHelper.openStorePage(SettingActivity.this)) {
                PreferenceHelper.putBooleanPreference("HAS_RATE_THIS_APP", true);
            }
        }
    };

    public final View.OnClickListener countryClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(getApplicationContext(), CountryPickerActivity.class);
            startActivity(intent);
        }
    };

    public final View.OnClickListener pushNotificationsClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getApplicationContext(), NotificationSettingsActivity.class);
            startActivity(intent);
        }
    };

    public final View.OnClickListener videoAutoPlayClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getApplicationContext(), AutoPlaySettingActivity.class);
            startActivity(intent);
        }
    };

    /**
     * Opens the business login screen with SignInMode 1.
     */
    public final View.OnClickListener businessClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getApplicationContext(), ChinaBcLoginActivity.class);
            intent.putExtra("SignInMode", 1);
            startActivity(intent);
        }
    };

    /**
     * Shows a busy session, then clears the cache store, the Glide disk cache and three cache
     * folders on the computation scheduler. Glide requires its disk cache to be cleared off the
     * main thread. Back on the main thread it closes the session, measures the size again and
     * shows a toast. On error only the session is closed.
     */
    public final View.OnClickListener clearCacheClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            // show clear cache progress
            final Session session = showBusyIndicator(0L, 0);

            // The value 0 only starts the chain; the map ignores it and returns TRUE once every
            // clear step has run.
            Single.just(0)
                    .subscribeOn(io.reactivex.schedulers.Schedulers.computation())
                    .map(new io.reactivex.functions.Function<Integer, Boolean>() {
                        @Override
                        public Boolean apply(final Integer v) throws Exception {
                            CacheStore.getInstance().clearAll();
                            com.bumptech.glide.Glide.get(PfCommons.getContext()).clearDiskCache();
                            FileUtils2.deleteFiles(WebViewerActivity.getCacheDir(getApplicationContext()), Globals.getInstance().getCacheDir(), Globals.getInstance().getExternalCacheDir());
                            return Boolean.TRUE;
                        }
                    })
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Boolean>() {
                        @Override
                        public void accept(final Boolean v) throws Exception {
                            // dismiss clear cache progress
                            session.close();
                            // The label is null-checked because the result arrives later on the
                            // main thread.
                            if (cacheSizeText != null) {
                                cacheSizeText.setText(computeCacheSize());
                            }

                            SettingActivity.this.showToast(getString(R.string.setting_photo_clear_cached));
                        }}, new Consumer<Throwable>() {
                        @Override
                        public void accept(final Throwable t) throws Exception {
                            // dismiss clear cache progress
                            session.close();
                        }});
        }
    };

    /**
     * A user who has paid, or any China user, saves the switch value directly. Anyone else is sent
     * to the watermark store page and the switch is reset to checked, so the watermark cannot be
     * turned off without buying.
     */
    public final CompoundButton.OnCheckedChangeListener watermarkCheckedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            if (!IAPInfo.getInstance().needsPurchase() || StoreProvider.CURRENT.isChina()) {
                PreferenceHelper.setPhotoWatermarkSwitch(isChecked);
            } else {
                final String url = IAPWebStoreHelper.getStoreUrl("setting_photo_watermark");
                Log.debug(TAG, "startIAPWebViewActivity");
                ActivityLauncher.startIapWebView(SettingActivity.this, url);
                compoundButton.setChecked(true);
            }
        }
    };

    /**
     * Same rule as watermarkCheckedListener for video, and it also marks videoWatermarkPending
     * before opening the store page.
     */
    public final CompoundButton.OnCheckedChangeListener videoWatermarkListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            if (!IAPInfo.getInstance().needsPurchase() || StoreProvider.CURRENT.isChina()) {
                PreferenceHelper.setVideoWatermarkSwitch(isChecked);
            } else {
                videoWatermarkPending = true;
                final String url = IAPWebStoreHelper.getStoreUrl("setting_video_watermark");
                Log.debug(TAG, "startIAPWebViewActivity");
                ActivityLauncher.startIapWebView(SettingActivity.this, url);
                compoundButton.setChecked(true);
            }
        }
    };

    public final CompoundButton.OnCheckedChangeListener autoSaveListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            PreferenceHelper.setAutoSavePhoto(isChecked);

        }
    };

    /**
     * Maps the switch to a smoothing value: on writes 70 and off writes 0, which initData reads
     * back as on for anything above 0.
     */
    public static class SkinFilterListener implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

            PreferenceHelper.setCameraSkinSmoothValue(isChecked ? 70 : 0);
        }

        public SkinFilterListener() {
        }
    }
    public final CompoundButton.OnCheckedChangeListener filterListener = new SkinFilterListener();

    /**
     * Writes the switch state as a boolean under the given key; one instance each backs the sound,
     * auto flip and face metering switches.
     */
    public static class PreferenceToggleListener implements CompoundButton.OnCheckedChangeListener {
        public final String key;

        public PreferenceToggleListener(String key) {
            this.key = key;
        }

        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            PreferenceHelper.putBooleanPreference(key, isChecked);
        }
    }
    public final CompoundButton.OnCheckedChangeListener soundListener = new PreferenceToggleListener("CAMERA_SETTING_SOUND");

    public final CompoundButton.OnCheckedChangeListener autoFlipListener = new PreferenceToggleListener("AUTO_FLIP_PHOTO");

    public final CompoundButton.OnCheckedChangeListener faceMeteringListener = new PreferenceToggleListener("CAMERA_SETTING_FACE_METERING");

    /**
     * Turning GPS on goes through the permission flow before anything is saved; turning it off
     * saves false straight away.
     */
    public final CompoundButton.OnCheckedChangeListener gpsCheckedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
            if (isChecked) {
                requestGpsPermission(buttonView);
            } else {
                saveGpsEnabled(false);
            }
        }
    };

    /**
     * Mirrors the value on the row's selected state, stores it, and commits the preferences
     * immediately.
     */
    public final void saveGpsEnabled(final boolean isChecked) {
        if (gpsRow != null) {
            gpsRow.setSelected(isChecked);
        }
        QuickLaunchPreferenceHelper.setGpsEnabled(isChecked);
        PreferenceHelper.commit();
    }

    @SuppressLint("CheckResult")
    public final void requestGpsPermission(final Checkable buttonView) {
        // The pair holds the required location permissions first and the extra ones second. With
        // permission already held, GPS is saved at once. Otherwise a dialog request is built whose
        // callback unchecks the switch on retry and checks it and saves true when granted. Errors
        // from the request stream are only logged.
        final Pair<List<String>, List<String>> permissions = LocationPermissions.INSTANCE.getPermissionPairs();
        // Check GPS permissions granted
        if (LocationPermissions.INSTANCE.getHasLocationPermission()) {
            saveGpsEnabled(true);
        } else {
            final PermissionRequest settings = PermissionHelper.buildPermissionDialog(this, R.string.location_permission_fail)
                    .permissions(permissions.getFirst())
                    .extraPermissions(permissions.getSecond())
                    .build();

            final PermissionRequest.ResultCallback resultCallback = new PermissionRequest.ResultCallback(settings) {
                @Override
                public void retryRequest() {
                    // The base retry logic runs first, and then the switch is unchecked so it does
                    // not show GPS on while permission is missing.
                    super.retryRequest();
                    buttonView.setChecked(false);
                }

                @Override
                public void onGranted() {
                    buttonView.setChecked(true);
                    saveGpsEnabled(true);
                }
            };

            settings.ensureObservable().subscribe(resultCallback, ErrorConsumers.errorLogger);
        }
    }

    /**
     * Dismisses any earlier path dialog so only one is open. Local, or any state without a mounted
     * card, preselects index 0. Picking the SD card when it is not already the current path shows
     * the access warning and returns without saving, since the choice is saved later when request
     * 41 returns. Without a card it shows an error and falls back to Local.
     */
    public final void showPhotoPathDialog() {
        if (pathDialog != null) {
            pathDialog.dismiss();
            pathDialog = null;
        }

        int checkedPathIndex = photoSavePath.equalsIgnoreCase("Local") ? 0 : 1;
        if (!Exporter.isSdCardMounted()) checkedPathIndex = 0;

        List<String> paths = Arrays.asList(getString(R.string.setting_photo_path_local), getString(R.string.setting_photo_path_sdcard));
        pathDialog = new AlertDialog.StyledBuilder(this)
                .setRadioGroup(paths, checkedPathIndex, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (pathDialog != null) {
                            pathDialog.dismiss();
                            pathDialog = null;
                        }

                        // Save storage setting
                        if (!photoSavePath.equals(storagePaths[which]) && which == 1) {
                            // Example: current path Local, the user picks index 1 and a card is
                            // mounted, so the warning opens the document tree and setPhotoSavePath
                            // is skipped here.
                            if (Exporter.isSdCardMounted()) {
                                showSdCardWarning();
                                return;
                            } else {
                                showErrorDialog(R.string.setting_sdcard_not_mounted);
                                which = 0;
                            }
                        }
                        setPhotoSavePath(storagePaths[which]);
                    }
                })
                .setTitleRes(R.string.setting_photo_save_path)
                .create();
        pathDialog.show();
    }

    /**
     * Updates the field, persists it under PHOTO_SAVE_PATH, and then reads the label from
     * Exporter, so the preference is written before the label is refreshed.
     */
    public final void setPhotoSavePath(String path) {
        photoSavePath = path;
        PreferenceHelper.putStringPreference("PHOTO_SAVE_PATH", photoSavePath);

        final String currentPath = Exporter.getSavePathText();
        savePathText.setText(currentPath);
    }

    /**
     * Choosing Select opens the document tree picker; Cancel closes the dialog and leaves the save
     * path unchanged.
     */
    @RequiresApi
    public final void showSdCardWarning() {
        new AlertDialog.StyledBuilder(this)
                .setNoTitle()
                .setMessageRes(R.string.Message_Dialog_Access_SD_Warning)
                .setNegativeButtonRes(R.string.dialog_Cancel, null)
                .setPositiveButtonRes(R.string.common_Select, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openDocumentTree();
                    }
                }).show10();

    }

    /**
     * Asks for a folder with a persistable grant flag; the result comes back to onActivityResult
     * as request 41, which checks it with isExternalSdCardUri.
     */
    @RequiresApi
    public final void openDocumentTree() {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        intent.setFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
        startActivityForResult(intent, 41);
    }

    /**
     * Each alert flag defaults to true and is recomputed only while it is still true, so once it
     * turns false it stays false. For example, an incomplete profile keeps the beauty alert on
     * until the user taps that row or completes the profile. The user id flag is recomputed only
     * when user info exists, so a guest keeps the stored value.
     */
    public final void updateProfileHints() {
        UserInfo userInfo = AccountManager.getUserInfo();
        PrefsHelper prefs = AppPreferences.getInstance();
        boolean beautyProfileAlert = prefs.getBoolean("AlertBeautyProfile", true);

        if (beautyProfileAlert) {
            beautyProfileAlert = !isProfileComplete(userInfo);
            AppPreferences.getInstance().setBoolean("AlertBeautyProfile", beautyProfileAlert);
        }
        if (beautyProfileRow != null) {
            ListItemBinder.setAlertVisible(beautyProfileRow, beautyProfileAlert);
        }

        boolean userIdAlert = AppPreferences.getInstance().getBoolean("AlertUserID", true);
        if (userIdAlert && userInfo != null) {
            userIdAlert = userInfo.uniqueId == null || userInfo.uniqueId.isEmpty();
            AppPreferences.getInstance().setBoolean("AlertUserID", userIdAlert);
        }
        if (userIdRow != null) {
            ListItemBinder.setAlertVisible(userIdRow, userIdAlert);
        }
    }

    /**
     * Static, so the tap count and window start are shared by all instances and survive recreation
     * of the activity.
     */
    public static int clickCount;
    public static long lastClickTime;

    // Five taps on the toolbar within three seconds open the consultation mode prompt
    public View.OnClickListener topToolBarClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            long currentTimeMillis = System.currentTimeMillis();
            if (clickCount == 0) {
                lastClickTime = currentTimeMillis;
            }
            else {
                long timeDiff = currentTimeMillis - lastClickTime;
                if (timeDiff > 3000L) {
                    clickCount = 0;
                    lastClickTime = currentTimeMillis;
                }
            }

            ++clickCount;
            if (clickCount >= 5) {
                clickCount = 0;
                ConsultationModeUnit.showMigrationPrompt(SettingActivity.this, support);
            }
        }
    };

    /**
     * Adds the byte sizes of the web viewer cache and the app's internal and external cache
     * folders and divides by 1048576. For example, 5,242,880 bytes gives "5.00MB". String.format
     * uses the default locale, so some locales show a comma as the decimal separator.
     */
    public final String computeCacheSize() {
        long cacheSize = FileUtils2.sizeOf(WebViewerActivity.getCacheDir(getApplicationContext()));
        cacheSize += FileUtils2.sizeOf(Globals.getInstance().getCacheDir());
        cacheSize += FileUtils2.sizeOf(Globals.getInstance().getExternalCacheDir());
        final double MB = (1024 * 1024);
        final double cacheSizeMB = cacheSize / MB;
        return String.format("%.2fMB", cacheSizeMB);
    }

    /**
     * Every exit through finishPage, including the three sign-out endings, reports RESULT_OK with
     * an empty intent to the caller.
     */
    @Override
    public boolean finishPage() {
        Intent intent = new Intent();
        setResult(RESULT_OK, intent);
        return super.finishPage();
    }

    /**
     * Business builds and consultation mode open the launcher before finishing, so back leads
     * there; every case finishes with a slide-down transition and returns true.
     */
    @Override
    public boolean handleBack() {
        if (PackageUtils.isBusinessBuild() || QuickLaunchPreferenceHelper.ConsultationPrefs.hasBrandId()) {
            startActivity(new Intent(getApplicationContext(), LauncherActivity.class));
        }
        finish();
        overridePendingTransition(R.anim.slide_in_top, R.anim.slide_out_bottom);
        return true;
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        switch (requestCode) {
            // Folder picker result: no data keeps Local. A URI that passes isExternalSdCardUri is
            // saved as the card root, and the path becomes SD Card only if Exporter then finds a
            // root or path, followed by a storage refresh. A primary-storage or unrelated folder
            // shows a hint and keeps Local.
            case 41:
                if (null != data) {
                    final Uri uri = data.getData();
                    if (uri != null && isExternalSdCardUri(uri)) {
                        SdCardPreferences.getInstance().setSdCardRootUri(uri.toString());
                        boolean sdCardMounted = Exporter.getSdCardRoot() != null || !TextUtils.isEmpty(Exporter.getSdCardPath());
                        if (sdCardMounted) {
                            setPhotoSavePath("SD Card");
                            Globals.refreshStorage(0).subscribe(io.reactivex.internal.functions.Functions.EMPTY_ACTION, ErrorConsumers.errorLogger);
                        } else {
                            setPhotoSavePath("Local");
                            ToastUtils.showRes(R.string.setting_sdcard_not_mounted);
                        }

                    } else {
                        ToastUtils.showRes(R.string.setting_choose_current_sd_folder);
                        setPhotoSavePath("Local");
                    }
                } else {
                    setPhotoSavePath("Local");
                }
                break;
            // Only a subscribed user gets the quality dialog refreshed.
            case 34567:
                if (IAPInfo.getInstance().isSubscribedPurchase()) {
                    photoQualityDialog.refresh();
                }
                break;
            // Both codes just rebuild the account area on success; 48135 is the crop request
            // started by the two avatar cases below.
            case 48129:
            case 48135:
                if (resultCode == RESULT_OK) {
                    updateAccountState();
                }
                break;
            // Picker result: the returned Uri, if any, is sent to the avatar crop with request
            // 48135; a missing Uri still starts the crop, but with an empty list.
            case 48133:
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        ArrayList<Uri> cropList = new ArrayList<>();
                        final Uri uri = data.getData();
                        if (uri != null) {
                            cropList.add(uri);
                        }
                        Intents.startCropImage(this, cropList, CropImageActivity.CropSettings.Avatar, 48135);
                    }
                }
                break;
            // The file written to pendingAvatarPath is scanned into the media store, turned into a
            // Uri and sent to the avatar crop with request 48135.
            case 48134:
                if (resultCode == RESULT_OK) {
                    if (pendingAvatarPath != null) {
                        MediaScannerConnection.scanFile(this, new String[] {pendingAvatarPath}, null, null);
                        ArrayList<Uri> pictures = new ArrayList<>();
                        // A path that already carries the content scheme is used as is; anything
                        // else is treated as a file path and wrapped with Uri.fromFile.
                        final Uri uri = Objects.equals(Uri.parse(pendingAvatarPath).getScheme(), ContentResolver.SCHEME_CONTENT)
                                ? Uri.parse(pendingAvatarPath)
                                : Uri.fromFile(new File(pendingAvatarPath));
                        if (uri != null) {
                            pictures.add(uri);
                        }
                        Intents.startCropImage(this, pictures, CropImageActivity.CropSettings.Avatar, 48135);
                    }
                }
                break;
            // This request refreshes the account only for result code 48256, not RESULT_OK.
            case 48141:
                if (resultCode == 48256) {
                    updateAccountState();
                }
                break;
            default:
                break;
        }
        // Every request code, handled or not, is passed on to the base class afterwards.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Re-reads the state that other screens may have changed: cloud album, region name, badges,
     * watermark rows and the account area. The launcher settings badge is cleared on each resume.
     */
    @Override
    public void onResumed() {
        super.onResumed();
        updateCloudAlbumText();
        countryText.setText(LocaleHelper.getRegionName());

        NetworkManager2 networkManager = NetworkManager2.getInstance();
        if (networkManager != null) {
            final NewBadgeState state = networkManager.getNewBadgeState();
            state.clearBadge(NewBadgeState.BadgeItemType.LauncherSettingItem);
            if (!StoreProvider.CURRENT.isChina()) {
                View newBadgeView = findNewBadgeView();
                if (newBadgeView != null) {
                    // INVISIBLE rather than GONE keeps the badge's space in the row, so the row
                    // layout does not shift when the badge toggles.
                    newBadgeView.setVisibility(state.isNew(NewBadgeState.BadgeItemType.NoticeItem) ? View.VISIBLE : View.INVISIBLE);
                }
            }
        }

        refreshWatermarkRows();
        updateAccountState();
    }

    /**
     * Returns null when the layout has no events row, and callers check for that before using the
     * view.
     */
    public final View findNewBadgeView() {
        View eventsAndVersionBtn = findViewById(R.id.eventsAndVersionBtn);
        if (eventsAndVersionBtn != null) {
            return eventsAndVersionBtn.findViewById(R.id.bc_new_image);
        }
        return null;
    }

    /**
     * Acts only once no purchase is needed. It rebinds both switches, whose checked state now
     * comes from the preferences alone because needsPurchase is false, re-reads the quality label
     * and hides the restore row; users who still need to buy see no change.
     */
    public final void refreshWatermarkRows() {
        if (!IAPInfo.getInstance().needsPurchase()) {
            setPhotoQualityText(PreferenceHelper.getPhotoQuality().getTitleRes());

            watermarkRow = ListItemBinder.bindSwitchItem(findViewById(R.id.watermarkBtn), R.string.setting_photo_watermark, watermarkCheckedListener, IAPInfo.getInstance().needsPurchase() || PreferenceHelper.isPhotoWatermarkSwitchOn());
            videoWatermarkRow = ListItemBinder.bindSwitchItem(findViewById(R.id.videoWatermarkBtn), R.string.setting_video_watermark, videoWatermarkListener, IAPInfo.getInstance().needsPurchase() || PreferenceHelper.isVideoWatermarkEnabled());
            restorePurchaseRow.setVisibility(View.GONE);
        }

    }

    /**
     * Marks the user signed out locally before calling the server. Success and error both clear
     * the saved account with a blocking get, then hide progress and finish the page; cancel hides
     * progress and finishes without clearing. All three endings close the screen through
     * finishPage.
     */
    public final void forceSignOut() {
        NetworkUser.setSignedIn(false);
        NetworkUser.signOut(AccountManager.getAccountToken()).setNext(new PromisedTask<Void, Void, Void>() {
            @Override
            public Void doWork(Void param) {
                try {
                    // get() blocks until clearing ends, so the page is closed only after the
                    // account data has gone; any failure is logged and the closing continues.
                    AccountManager.clearAccount(true, false, BcLib.getSavedServerMode()).get();
                } catch (Exception e) {
                    Log.errorThrowable(TAG, "", e);
                }
                hideProgressOnUiThread();
                SettingActivity.this.runOnUiThread(() -> closeAfterSignOut());
                return null;
            }

            @Override
            public void cancel() {
                hideProgressOnUiThread();
                SettingActivity.this.runOnUiThread(() -> closeAfterCancel());
            }

            @Override
            public void onErrorCode(int errorCode) {
                Log.errorArgs("Force signOut, error: ", errorCode);
                try {
                    AccountManager.clearAccount(true, false, BcLib.getSavedServerMode()).get();
                } catch (Exception e) {
                    Log.errorThrowable(TAG, "", e);
                }
                hideProgressOnUiThread();
                SettingActivity.this.runOnUiThread(() -> closeAfterError());
            }

            private void closeAfterSignOut() {
                SettingActivity.this.finishPage();
            }

            private void closeAfterCancel() {
                SettingActivity.this.finishPage();
            }

            private void closeAfterError() {
                SettingActivity.this.finishPage();
            }
        });
    }

    /**
     * Does nothing on business builds or in consultation mode. Otherwise it picks the guest or
     * logged-in layout from the presence of user info, then refreshes membership, profile, email
     * rows and hints in that order.
     */
    public final void updateAccountState() {
        if (!PackageUtils.isBusinessBuild() && !QuickLaunchPreferenceHelper.ConsultationPrefs.hasBrandId()) {
            if (AccountManager.getUserInfo() == null) {
                showGuestLayout();
            } else {
                showLoggedInLayout();
            }

            refreshMembership();
            refreshProfile();
            updateEmailRows();
            updateProfileHints();
        }
    }

    /**
     * The restore row is visible only when a purchase is still needed, outside consultation mode,
     * and outside China.
     */
    public final void updatePurchaseRowVisibility() {
        restorePurchaseRow.setVisibility(IAPInfo.getInstance().needsPurchase()
                && !QuickLaunchPreferenceHelper.ConsultationPrefs.hasBrandId()
                && !StoreProvider.CURRENT.isChina() ? View.VISIBLE : View.GONE);
    }

    /**
     * Runs only where in-app purchase is supported and outside China. Subscribers who have just
     * bought or sit on a 12-month plan get the premium banner with shine. Those with other stored
     * upgrade info get the upgrade offer, and the rest get plain premium status. Non-subscribers
     * get the shine and a price banner for the first yearly purchase id, with the no-network
     * banner whenever that price cannot be found.
     */
    public final void refreshMembership() {
        if (PackageUtils.isIapSupported() && !StoreProvider.CURRENT.isChina()) {
            if (IAPInfo.getInstance().isSubscribedPurchase()) {
                Log.info(TAG, "IAPInfo.getInstance().isSubscribedPurchase(): true");
                // Finishes the upgrade helper whenever upgrade info is still stored; the info is
                // read again afterwards for the display choice.
                if (IAPPrefHelper.getPremiumUpgradeInfo() != null) {
                    PremiumUpgradeHelper.INSTANCE.finish();
                }

                PremiumUpgradeInfo data = IAPPrefHelper.getPremiumUpgradeInfo();
                Log.info(TAG, "data:" + data);
                View premiumInfoContainer = findViewById(R.id.PremiumInfoContainer);
                // && binds tighter than ||, so this reads as the flag alone, or info with
                // beforeDuration 12. The flag is cleared here, so it affects only one refresh. For
                // example, beforeDuration 3 with the flag false goes to the upgrade branch.
                if (purchaseJustCompleted || data != null && data.beforeDuration == 12) {
                    purchaseJustCompleted = false;
                    premiumInfoContainer.setVisibility(View.GONE);
                    premiumMemberStatusContainer.setVisibility(View.GONE);
                    newPremiumMemberStatusContainer.setVisibility(View.VISIBLE);
                    startShineAnimation();
                    showPremiumBanner("setting_member_status");
                } else {
                    if (data != null) {
                        premiumMemberStatusContainer.setVisibility(View.VISIBLE);
                        premiumMemberStatusText.setText(R.string.setting_profile_premium);
                        newPremiumMemberStatusContainer.setVisibility(View.GONE);
                        showPremiumUpgrade(premiumMemberStatusContainer, premiumInfoContainer, data);
                    } else {
                        premiumMemberStatusContainer.setVisibility(View.VISIBLE);
                        // Show premium member status
                        premiumMemberStatusText.setText(R.string.setting_profile_premium);
                        newPremiumMemberStatusContainer.setVisibility(View.GONE);
                    }
                }
            } else {
                Log.info(TAG, "IAPInfo.getInstance().isSubscribedPurchase(): false");
                premiumMemberStatusContainer.setVisibility(View.GONE);
                newPremiumMemberStatusContainer.setVisibility(View.VISIBLE);
                startShineAnimation();

                // Offline users, users without a yearly plan, and users whose inventory query
                // fails all get the generic banner with the no-network page type instead of a
                // price.
                if (NetworkUtils.isConnected()) {
                    final IAPStruct.IapStateItem iapPlan = IAPUtils.getYearlyStateItem();
                    final ArrayList<String> purchaseIds = new ArrayList<>();
                    if (iapPlan != null) {
                        // Only the first purchase id of the yearly plan is queried, and the same
                        // index-0 id is what the price banner later buys.
                        purchaseIds.add(iapPlan.purchaseIds.get(0).id);
                    }
                    if (purchaseIds.isEmpty()) {
                        showPremiumBanner("setting_member_status_no_network");
                        return;
                    }
                    iapUtils.queryInventory(purchaseIds, new InventoryListener() {
                        @Override
                        public void onInventory(Inventory inventory) {
                            final SkuDetails sku = inventory.getSkuDetails(purchaseIds.get(0));
                            Log.info(TAG, "Inventory: " + sku.toString());
                            showPriceBanner(purchaseIds.get(0), sku.getPrice());
                        }

                        @Override
                        public void onFailure(int errorCode) {
                            Log.error(TAG, "queryPurchase errorCode: " + errorCode);
                            showPremiumBanner("setting_member_status_no_network");
                        }
                    });
                } else {
                    showPremiumBanner("setting_member_status_no_network");
                }
            }
        }

    }

    public ImageView avatarImage;
    public TextView usernameText;

    /**
     * Skipped once the activity is no longer alive. Missing user data falls back to the anonymous
     * name, an empty about-me and email, and the choose-id hint in the user id row. Email-login
     * accounts show their login email, and others show the subscribed email.
     */
    public final void refreshProfile() {
        if (HangupListeners.isActivityAlive(this)) {
            UserInfo userInfo = AccountManager.getUserInfo();
            Uri avatarUri = (userInfo != null) ? userInfo.avatarUrl : null;
            String displayName = (userInfo != null && userInfo.displayName != null) ?
                    userInfo.displayName :
                    getResources().getString(R.string.bc_me_anonymous);
            String aboutMe = (userInfo != null && userInfo.description != null) ? userInfo.description : "";
            String email = (userInfo != null && userInfo.email != null) ? userInfo.email : "";
            String subscribedEmail = ((userInfo != null) && (userInfo.subscribeMail != null) && !StringUtils2.isEmpty(userInfo.subscribeMail.email)) ?
                    userInfo.subscribeMail.email : "";
            String userId = (userInfo != null && userInfo.uniqueId != null) ? userInfo.uniqueId : null;
            if (userId == null) {
                userId = getResources().getString(R.string.bc_user_profile_userid_hint_choose);
            }
            AccountManager.AccountSource accountSource = AccountManager.getAccountSource();

            if (avatarImage != null) avatarImage.setImageURI(avatarUri);
            if (usernameText != null) usernameText.setText(displayName);
            if (aboutMeText != null) aboutMeText.setText(aboutMe);
            if (userIdRow != null) {
                ListItemBinder.setRightText(userIdRow, userId);
            }
            if (emailText != null) {
                if (accountSource == AccountManager.AccountSource.EMAIL) {
                    emailText.setText(email);
                } else {
                    emailText.setText(subscribedEmail);
                }
            }
            if (emailVerifyButton != null && emailText != null && emailTitleText != null) {
                if (EmailVerifyActivity.needsVerification(userInfo)) {
                    // The show event is sent only when the button changes from hidden to visible,
                    // so later refreshes with the button already shown do not log it again.
                    if (emailVerifyButton.getVisibility() == View.GONE) {
                        new BC_Email_Verify(BC_Email_Verify.Operation.show,
                                BC_Email_Verify.PageType.verify_email,
                                "edit_profile_page");
                    }
                    emailVerifyButton.setVisibility(View.VISIBLE);
                    emailText.setTextColor(ResourceUtils.getColor(R.color.bc_color_app_main_style));
                    emailTitleText.setTextColor(ResourceUtils.getColor(R.color.bc_color_app_main_style));
                    emailVerifyButton.setOnClickListener(view -> verifyEmail(view));
                } else {
                    emailVerifyButton.setVisibility(View.GONE);
                    emailText.setTextColor(ResourceUtils.getColor(R.color.preference_view_text));
                    emailTitleText.setTextColor(ResourceUtils.getColor(R.color.preference_view_text));
                }
            }
        }
    }

    /**
     * Both the success and error callbacks call forceSignOut, so sign-out goes ahead whether or
     * not the offline report succeeds; userId is used only in the log lines.
     */
    public final void reportBaOffline(final Long userId, final String accountToken,
                                      final String baId, final String storeId) {
        DoNetworkBA.goOffline(accountToken, baId, storeId).done(new PromisedTask.TaskCallback<Void>() {
            @Override
            public void onDone(Void result) {
                forceSignOut();
                DoNetworkManager.getInstance().log(TAG, "BA " + String.valueOf(userId) + " go offline successful");
                Log.debug(TAG, "BA " + String.valueOf(userId) + " go offline successful");
            }

            @Override
            public void onError(PromisedTask.TaskError error) {
                forceSignOut();
                DoNetworkManager.getInstance().logError(TAG, "[onError] BA go offline:" + error);
                Log.debug(TAG, "BA go offline:" + (error != null ? error.errorCode + " " + error.message : ""));
            }
        });
    }

    /**
     * Assumes initData has built both view groups; updateAccountState, which calls this and
     * showLoggedInLayout, is skipped on business builds and in consultation mode.
     */
    public final void showGuestLayout() {
        guestViewGroup.show();
        loggedInViewGroup.hide();
    }

    public final void showLoggedInLayout() {
        guestViewGroup.hide();
        loggedInViewGroup.show();
    }

    /**
     * setTheme affects only views inflated after it, so the consultation theme for a smallest
     * width of 1080dp or more has to be chosen in this pre-init step.
     */
    @Override
    public void preInit() {
        int screenWidth = getResources().getConfiguration().smallestScreenWidthDp;
        Log.debug(TAG, "smallestScreenWidthDp: " + screenWidth);
        if (QuickLaunchPreferenceHelper.ConsultationPrefs.hasBrandId() && screenWidth >= 1080) {
            setTheme(R.style.SettingTheme_Consultation1080);
        }
    }

    /**
     * Unregisters the network listener, removes the pending shine runnable so the loop cannot
     * restart on this screen's view, and disposes the purchase helper if initData created one.
     */
    @Override
    public void onDestroy() {
        cleanup();
        super.onDestroy();
        PfCommons.removeCallbacks(shineRunnable);
        if (iapUtils != null) {
            iapUtils.dispose();
        }
    }

    @Override
    public String getScreenName() {
        return "settingPage";
    }

    /**
     * Network listener callback: outside China it shows the new badge on the events row whenever
     * the notice item is marked new.
     */
    @Override
    public void onChanged() {
        if (StoreProvider.CURRENT.isChina()) return;

        final NewBadgeState.BadgeItemType badgeType = NewBadgeState.BadgeItemType.NoticeItem;
        if (LauncherUtility.isNewBadge(badgeType)) {
            LauncherUtility.showNewBadge(this, findNewBadgeView(), badgeType);
        }
    }
}
