/*
 * Builds a diagnostics screen for the ad setup. Two rows let the tester force the banner or
 * interstitial mediation source, another row shows the advertising id, and a second list has one
 * row per ad placement plus the cloud-driven show condition. Each forced source is kept as an int
 * preference. The click listeners write it through a radio-choice dialog, and the refresh methods
 * read it back into the row label so label and stored value stay in step. Placement rows are HTML
 * strings built from each placement's AdSettings and a show counter from AdPreferences.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.StringRes;

import app.ads3.AdPreferences;
import app.util.ResourceUtils;
import app.util.StringUtils2;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.Globals;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.CloudSettingUtils;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.ad.AdConfig;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.ad.AdController;

import com.torletro.beautycircle.BaseActivity;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.response.GetCloudSettingsResponse;
import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper;
import com.torletro.youcammakeup.kernelctrl.preference.QuickLaunchPreferenceHelper;

import java.util.Arrays;

import w.PreferenceView;
import w.dialogs.AlertDialog;

public class AdvertisementActivity extends BaseActivity {

    /**
     * Kept as fields so the refresh methods and click listeners can read and rewrite the row
     * labels later; they stay null until populateOptionList builds them.
     */
    public PreferenceView bannerSourceView;
    public PreferenceView interstitialSourceView;
    public PreferenceView advertisingIdView;

    /**
     * Adds one long row with three HTML lines: the cloud condition's version and day values, and
     * whether AdController currently allows ads. Values are shown in bold blue through font tags
     * and converted with StringUtils2.toHtmlSpanned.
     */
    public final void addAdShowConditionView(LinearLayout list) {
        GetCloudSettingsResponse.AdShowCondition adShowCondition = CloudSettingUtils.INSTANCE.getAdShowCondition();
        StringBuilder sb = new StringBuilder();
        sb.append(ResourceUtils.getString(R.string.ad_show_condition_version))
                .append("<font color=\"#0000ff\"><b>")
                .append(adShowCondition.version)
                .append("</b></font>")
                .append("<br>");
        sb.append(ResourceUtils.getString(R.string.ad_show_condition_day))
                .append("<font color=\"#0000ff\"><b>")
                .append(adShowCondition.day)
                .append("</b></font>")
                .append("<br>");
        sb.append(ResourceUtils.getString(R.string.ad_allow_show_ad))
                .append("<font color=\"#0000ff\"><b>")
                .append(AdController.isAdEnabled())
                .append("</b></font>");
        list.addView(new PreferenceView.PreferenceViewBuilder(AdvertisementActivity.this)
                .setLeftTextRes(R.string.ad_show_condition)
                .setRightText(StringUtils2.toHtmlSpanned(sb.toString()))
                .setLayoutRes(R.layout.pf_preference_long_view)
                .build());
    }

    /**
     * Builds one HTML row for a placement. Each ad-unit section (native, banner, interstitial, app
     * open) is added only when that unit id is non-empty, so a row can list several sections or
     * none. A null adSettings leaves only the counter line for the app-open placement and an empty
     * value for the others. showCount is a raw counter from the caller and is rewritten below for
     * display.
     */
    public final void addAdInfoRow(AdConfig.AdSettings adSettings, LinearLayout list, @StringRes int titleId, int showCount, String placementId) {
        StringBuilder sb = new StringBuilder();
        // The native section prints a fixed type label, while the banner, interstitial and open
        // sections print adSettings.adType.
        if (adSettings != null && !TextUtils.isEmpty(adSettings.admobNativeUnitId)) {
            sb.append("Ad type : ")
                    .append("<font color=\"#0000ff\"><b>")
                    .append("google")
                    .append("</b></font>")
                    .append("<br>");
            sb.append("Google id : ")
                    .append("<font color=\"#0000ff\"><b>")
                    .append(adSettings.admobNativeUnitId)
                    .append("</b></font>")
                    .append("<br>");
        }

        if (adSettings != null && !TextUtils.isEmpty(adSettings.admobBannerUnitId)) {
            sb.append("Ad type : ")
                    .append("<font color=\"#0000ff\"><b>")
                    .append(adSettings.adType)
                    .append("</b></font>")
                    .append("<br>");
            sb.append("Banner mediationId id : ")
                    .append("<font color=\"#0000ff\"><b>")
                    .append(adSettings.admobBannerUnitId)
                    .append("</b></font>")
                    .append("<br>");
        }

        if (adSettings != null && !StringUtils2.isEmpty(adSettings.admobInterstitialUnitId)) {
            sb.append("Ad type : ")
                    .append("<font color=\"#0000ff\"><b>")
                    .append(adSettings.adType)
                    .append("</b></font>")
                    .append("<br>");
            sb.append("Interstitial mediation id : ")
                    .append("<font color=\"#0000ff\"><b>")
                    .append(adSettings.admobInterstitialUnitId)
                    .append("</b></font>")
                    .append("<br>");
        }

        if (adSettings != null && !TextUtils.isEmpty(adSettings.admobOpenAdUnitId)) {
            sb.append("Ad type : ")
                    .append("<font color=\"#0000ff\"><b>")
                    .append(adSettings.adType)
                    .append("</b></font>")
                    .append("<br>");
            sb.append("App Open id : ")
                    .append("<font color=\"#0000ff\"><b>")
                    .append(adSettings.admobOpenAdUnitId)
                    .append("</b></font>")
                    .append("<br>");
        }

        // Frequency line with the in-between count and the per-day cap, printed for every non-null
        // settings object.
        if (adSettings != null) {
            sb.append("Show in times : ");
            sb.append("<font color=\"#0000ff\"><b>")
                    .append(adSettings.showInTimes)
                    .append("</b>");
            sb.append("  </font>");
            sb.append("Show max times per day : ");
            sb.append("<font color=\"#0000ff\"><b>")
                    .append(adSettings.maxShowCount)
                    .append("</b></font>")
                    .append("<br>");
        }

        // Show AppOpen frequency
        if ("ymk_android_open_ad_ad1".equals(placementId)) {
            // The app-open placement shows its counter unchanged together with the day interval;
            // the counter line is printed even when there are no settings.
            if (adSettings != null) {
                sb.append(Globals.getAppContext().getString(R.string.ad_show_every_n_day))
                        .append("<font color=\"#0000ff\"><b>")
                        .append(adSettings.intervalDays)
                        .append("</b></font>")
                        .append("<br>");
            }

            sb.append(Globals.getAppContext().getString(R.string.ad_current_show_count))
                    .append("<font color=\"#0000ff\"><b>")
                    .append(showCount)
                    .append("</b></font>")
                    .append("<br>");
        } else if (adSettings != null && !StringUtils2.isEmpty(adSettings.showOrder)) {
            // Other placements with a show order turn the counter into a 1-based position in that
            // order string: with order length 3, a counter of 4 gives 4 % 3 + 1 = 2, and a counter
            // of 0 gives 1. An empty or missing order skips this block, so no index is shown.
            showCount = showCount % adSettings.showOrder.length() + 1;
            sb.append("Show Order : ");
            sb.append("<font color=\"#0000ff\"><b>")
                    .append(adSettings.showOrder)
                    .append("</b>");
            sb.append("  </font>");
            sb.append("Show Index : ");
            sb.append("<font color=\"#0000ff\"><b>")
                    .append(showCount)
                    .append("</b></font>");
        }

        // Rows are appended under the given title in the order the caller adds them.
        list.addView(new PreferenceView.PreferenceViewBuilder(AdvertisementActivity.this)
                .setLeftTextRes(titleId)
                .setRightText(Html.fromHtml(sb.toString()))
                .setLayoutRes(R.layout.pf_preference_long_view)
                .build());
    }

    public void populateOptionList() {
        // The option list is looked up in the content view, so this must run after setContentView.
        ViewGroup layout = (LinearLayout) findViewById(R.id.option_list);

        // Each field is assigned and its row added before the refresh call, because the refresh
        // methods return early while their field is still null.
        bannerSourceView = new PreferenceView.PreferenceViewBuilder(this)
                .setLeftTextRes(R.string.expert_banner_test_type)
                .setOnClickListener2(bannerClickListener)
                .build();
        layout.addView(bannerSourceView);
        refreshBannerMediationValue();

        interstitialSourceView = new PreferenceView.PreferenceViewBuilder(this)
                .setLeftTextRes(R.string.expert_interstitial_test_type)
                .setOnClickListener2(interstitialClickListener)
                .build();
        layout.addView(interstitialSourceView);
        refreshInterstitialMediationValue();

        advertisingIdView = new PreferenceView.PreferenceViewBuilder(this)
                .setLeftTextRes(R.string.test_setting_advertising_id)
                .build();
        layout.addView(advertisingIdView);
        // The advertising id is read once from the quick-launch preferences and is not refreshed
        // on this screen.
        advertisingIdView.setValue(QuickLaunchPreferenceHelper.getAdvertisingId());

        LinearLayout layReward = findViewById(R.id.list_ad_info);
        // Placements given a counter of 0 always display index 1 when they have a show order.
        addAdInfoRow(AdController.getAdConfig("ymk_android_leaveapp_ad7"), layReward, R.string.ad_back_key, 0, "ymk_android_leaveapp_ad7");
        addAdInfoRow(AdController.getAdConfig("ymk_android_result_page_ad8"), layReward, R.string.ad_result_page, 0, "ymk_android_result_page_ad8");
        addAdInfoRow(AdController.getAdConfig("ymk_android_photopicker_ad7"), layReward, R.string.ad_library_picker, 0, "ymk_android_photopicker_ad7");
        // The launcher banner row gets one less than the stored count when that count is positive.
        // A stored 5 is passed as 4 and, with a three-character show order, displayed as index 4 %
        // 3 + 1 = 2. A stored 0 stays 0.
        addAdInfoRow(AdController.getAdConfig("ymk_android_launcher_banner_ad4"), layReward, R.string.ad_launcher_top_banner, AdPreferences.getLauncherBannerShowCount() > 0 ? AdPreferences.getLauncherBannerShowCount() - 1 : AdPreferences.getLauncherBannerShowCount(), "ymk_android_launcher_banner_ad4");
        addAdInfoRow(AdController.getAdConfig("ymk_android_launcher_tile_ad5"), layReward, R.string.ad_launcher_tile, 0, "ymk_android_launcher_tile_ad5");
        addAdInfoRow(AdController.getAdConfig("ymk_android_result_page_interstitial_ad3"), layReward, R.string.ad_interstitial_result_page, AdPreferences.getResultPageInterstitialShowCount(), "ymk_android_result_page_interstitial_ad3");
        addAdInfoRow(AdController.getAdConfig("ymk_android_live_cam_interstitial_ad3"), layReward, R.string.ad_interstitial_camera, AdPreferences.getCameraInterstitialShowCount(), "ymk_android_live_cam_interstitial_ad3");
        addAdInfoRow(AdController.getAdConfig("ymk_android_photopicker_interstitial_ad1"), layReward, R.string.ad_interstitial_picker, AdPreferences.getPickerInterstitialShowCount(), "ymk_android_photopicker_interstitial_ad1");
        addAdInfoRow(AdController.getAdConfig("ymk_android_open_ad_ad1"), layReward, R.string.ad_app_open_ads, AdPreferences.getAppOpenAdShowCount(), "ymk_android_open_ad_ad1");

        // The show-condition row comes last, after every placement row.
        addAdShowConditionView(layReward);
    }

    /**
     * Created with the activity as a field initializer, but it only reads bannerSourceView when
     * clicked, after populateOptionList has built it.
     */
    public final View.OnClickListener bannerClickListener = new View.OnClickListener() {
        // Re-tapping the already checked item only dismisses the dialog. Otherwise the three
        // non-Auto labels map to the codes 11, 13 and 14. Auto keeps 0, which clears the override.
        private void onBannerSourceChosen(int checkedIndex, String[] items, DialogInterface dialog, int which) {
            if (checkedIndex != which) {
                String selectedItem = items[which];
                // Guards the String switch, which would throw on a null value.
                if (selectedItem != null) {
                    int type = 0;
                    switch (selectedItem) {
                        case "Test Id":
                            type = 11;
                            break;
                        case "Adx":
                            type = 13;
                            break;
                        case "MoPub":
                            type = 14;
                            break;
                    }
                    // Writing and then refreshing keeps the row label matched to the stored code,
                    // which refreshBannerMediationValue decodes with the same table.
                    PreferenceHelper.putIntPreference("FORCE_BANNER_MEDIATION_SOURCE", type);
                    refreshBannerMediationValue();
                }
            }
            dialog.dismiss();
        }

        @Override
        public void onClick(View v) {
            final String[] items = new String[]{"Auto", "Test Id", "Adx", "MoPub"};
            // The preselected item is found by matching the row's current label; an Unknown label
            // has no match, so the dialog opens with nothing checked (-1) and any pick counts as a
            // change.
            int checkedIndex = Arrays.asList(items).indexOf(bannerSourceView.getValue().toString());
            new AlertDialog.StyledBuilder(AdvertisementActivity.this)
                    .setRadioGroup(Arrays.asList(items), checkedIndex, (dialog, which) -> onBannerSourceChosen(checkedIndex, items, dialog, which))
                    .setTitle("Select One Banner Mediation Source")
                    .show10();
        }
    };

    public final View.OnClickListener interstitialClickListener = new View.OnClickListener() {
        private void onInterstitialSourceChosen(int checkedIndex, String[] items, DialogInterface dialog, int which) {
            // Only two choices exist: Test Id stores 21, and Auto stores 0, clearing the override.
            if (checkedIndex != which) {
                String selectedItem = items[which];
                if (selectedItem != null) {
                    PreferenceHelper.putIntPreference("FORCE_INTERSTITIAL_MEDIATION_SOURCE", "Test Id".equals(selectedItem) ? 21 : 0);
                    refreshInterstitialMediationValue();
                }
            }
            dialog.dismiss();
        }

        @Override
        public void onClick(View v) {
            final String[] items = new String[]{"Auto", "Test Id"};
            int checkedIndex = Arrays.asList(items).indexOf(interstitialSourceView.getValue().toString());
            new AlertDialog.StyledBuilder(AdvertisementActivity.this)
                    .setRadioGroup(Arrays.asList(items), checkedIndex, (dialog, which) -> onInterstitialSourceChosen(checkedIndex, items, dialog, which))
                    .setTitle("Select One Interstitial Mediation Source")
                    .show10();
        }
    };

    /**
     * Decodes the stored banner code into the row label: 0 shows Auto, the three known codes map
     * back to their dialog labels, and any other stored value shows Unknown.
     */
    public final void refreshBannerMediationValue() {
        if (bannerSourceView == null) {
            return;
        }

        int type = PreferenceHelper.getIntSetting("FORCE_BANNER_MEDIATION_SOURCE", 0);
        if (type != 0) {
            switch (type) {
                case 11:
                    bannerSourceView.setValue("Test Id");
                    break;
                case 13:
                    bannerSourceView.setValue("Adx");
                    break;
                case 14:
                    bannerSourceView.setValue("MoPub");
                    break;
                default:
                    bannerSourceView.setValue("Unknown");
                    break;
            }
        } else {
            bannerSourceView.setValue("Auto");
        }
    }

    /**
     * Same decoding for interstitials, where 21 is the only known non-zero code.
     */
    public final void refreshInterstitialMediationValue() {
        if (interstitialSourceView == null) {
            return;
        }

        int type = PreferenceHelper.getIntSetting("FORCE_INTERSTITIAL_MEDIATION_SOURCE", 0);
        if (type != 0) {
            switch (type) {
                case 21:
                    interstitialSourceView.setValue("Test Id");
                    break;
                default:
                    interstitialSourceView.setValue("Unknown");
                    break;
            }
        } else {
            interstitialSourceView.setValue("Auto");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must be set first, because populateOptionList looks up both lists in
        // it.
        setContentView(R.layout.activity_advertisement_info);
        populateOptionList();
        setTopBarTitle(R.string.test_setting_advertisement_info);
    }
}
