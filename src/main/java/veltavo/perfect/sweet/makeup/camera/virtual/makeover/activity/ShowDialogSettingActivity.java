/*
 * Test-settings screen with four switches, each turning a dialog option in TestConfigHelper on or
 * off. addSettingViews builds one row per option with its current value and the shared listener.
 * Any toggle reaches applySettings, which marks the toggled row with an alert, writes all four
 * switch states back and saves.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;

import com.torletro.beautycircle.BaseActivity;
import com.torletro.youcammakeup.kernelctrl.TestConfigHelper;

import w.PreferenceView;

public class ShowDialogSettingActivity extends BaseActivity {
    private PreferenceView skinCareScoreSetting;
    private PreferenceView engineLoadFailSetting;
    private PreferenceView promoteNoticeSetting;
    private PreferenceView upgradeDialogSetting;

    /**
     * One listener serves all four rows; it need not know which row changed because applySettings
     * rewrites every option.
     */
    private final CompoundButton.OnCheckedChangeListener checkedChangeListener = (v, b) -> onSettingChanged(v, b);

    private void onSettingChanged(CompoundButton view, boolean isChecked) {
        // The view returned by PreferenceView.fromView for the toggled button is the one
        // applySettings marks.
        applySettings(PreferenceView.fromView(view));
    }

    private void addSettingViews() {
        LinearLayout listLayout = (LinearLayout) findViewById(R.id.show_dialog_setting_list);
        // Each row starts from the current config value, so the screen opens matching the saved
        // settings.
        skinCareScoreSetting = new TestSettingActivity.PreferenceItem(this).
                setLeftTextRes(R.string.test_setting_enable_skin_care_score_input_dialog).
                setOnCheckedChangeListener(checkedChangeListener).
                setCheckedValue(TestConfigHelper.getInstance().isEnableSkinCareScoreInputDialog())
                .build();
        listLayout.addView(skinCareScoreSetting);

        engineLoadFailSetting = new TestSettingActivity.PreferenceItem(this).
                setLeftTextRes(R.string.test_setting_force_show_engine_load_fail_dialog).
                setOnCheckedChangeListener(checkedChangeListener).
                setCheckedValue(TestConfigHelper.getInstance().isForceShowEngineLoadFailDialog()).
                build();
        listLayout.addView(engineLoadFailSetting);

        promoteNoticeSetting = new TestSettingActivity.PreferenceItem(this).
                setLeftTextRes(R.string.test_setting_show_promote_notice_dialog).
                setOnCheckedChangeListener(checkedChangeListener).
                setCheckedValue(TestConfigHelper.getInstance().isShowPromoteNoticeDialog()).
                build();
        listLayout.addView(promoteNoticeSetting);

        upgradeDialogSetting = new TestSettingActivity.PreferenceItem(this).
                setLeftTextRes(R.string.test_setting_force_show_upgrade_dialog).
                setOnCheckedChangeListener(checkedChangeListener).
                setCheckedValue(TestConfigHelper.getInstance().isForceShowUpgradeDialog()).
                build();
        listLayout.addView(upgradeDialogSetting);
    }

    private void applySettings(View anySettingView) {
        // Only a PreferenceView gets the alert mark; a null or other view goes straight to writing
        // the values.
        if (anySettingView instanceof PreferenceView) {
            PreferenceView view = (PreferenceView) anySettingView;
            view.setAlert(true);
        }

        TestConfigHelper configHelper = TestConfigHelper.getInstance();

        // All four values are written on each change, so the saved config equals what the screen
        // shows, not only the toggled option.
        configHelper.setForceShowEngineLoadFailDialog(engineLoadFailSetting.isChecked());

        configHelper.setEnableSkinCareScoreInputDialog(skinCareScoreSetting.isChecked());

        configHelper.setShowPromoteNoticeDialog(promoteNoticeSetting.isChecked());

        configHelper.setForceShowUpgradeDialog(upgradeDialogSetting.isChecked());

        // The values are kept only once save is called.
        configHelper.save();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_dialog_setting);
        setTitle("Show Dialog Setting");

        // Rows are built after setContentView because the list layout must already exist.
        addSettingViews();
    }

}
