/*
 * Builds a debug screen that reads and writes the bad-lighting options held in the
 * TestConfigHelper singleton. After the layout is set, createSettingViews adds six rows to the
 * list container, each seeded from the current config. Every switch row calls onSwitchChanged,
 * which calls saveSettings to write all six row values back and save the config in one step. The
 * threshold row instead opens a numeric input dialog that changes only the row, so a new threshold
 * is stored the next time a switch triggers saveSettings.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;

import com.torletro.beautycircle.BaseActivity;
import com.torletro.youcammakeup.kernelctrl.TestConfigHelper;

import w.PreferenceView;
import w.dialogs.AlertDialog;

public class BadLightingSettingActivity extends BaseActivity {

    /**
     * These six are assigned only in createSettingViews, and saveSettings reads all of them, so it
     * must not run before they are built.
     */
    public PreferenceView faceLightingDebugPreference;
    public PreferenceView thresholdPreference;
    public PreferenceView backLightPreference;
    public PreferenceView tooLightPreference;
    public PreferenceView tooDarkPreference;
    public PreferenceView unevenLightPreference;
    /**
     * One listener is shared by every switch row, so toggling any switch saves all rows together.
     */
    public final CompoundButton.OnCheckedChangeListener switchChangeListener = this::onSwitchChanged;
    public final View.OnClickListener thresholdClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            // DigitsKeyListener accepts only the characters 0 to 9 and the length is capped at 3,
            // so an entry ranges from 0 to 999 with no sign or decimal point.
            new AlertDialog.StyledBuilder(BadLightingSettingActivity.this)
                    .setInputText()
                    .setInputKeyListener(DigitsKeyListener.getInstance())
                    .setInputMaxLength(3)
                    .setTitleRes(R.string.test_setting_bad_lighting_threshold)
                    .setInputText(TestConfigHelper.getInstance().getBadLightingThreshold())
                    .setCancelable(true)
                    .setNegativeButtonRes(R.string.dialog_Cancel, null)
                    .setPositiveButtonRes(R.string.dialog_Ok, new AlertDialog.InputTextOnClickListener() {
                        @Override
                        public void onInput(DialogInterface di, int which, String result) {
                            String input = result;
                            // Only the row changes here; TestConfigHelper is not written until
                            // saveSettings next runs.
                            BadLightingSettingActivity.this.thresholdPreference.setValue(input);
                            ((PreferenceView) view).setAlert(true);
                        }
                    })
                    .show10();
        }
    };

    public final void createSettingViews() {
        // Needs the layout from onCreate; without it findViewById returns null and the addView
        // calls fail.
        LinearLayout listView = findViewById(R.id.bad_light_setting_list);

        faceLightingDebugPreference = new TestSettingActivity.PreferenceItem(this)
                .setLeftTextRes(R.string.test_setting_enable_face_lighting_debug_toast).setOnCheckedChangeListener(switchChangeListener)
                .setCheckedValue(TestConfigHelper.getInstance().isFaceLightingDebugToast()).build();
        listView.addView(faceLightingDebugPreference);

        // This row has no switch; its right text comes from the stored threshold string.
        thresholdPreference = new TestSettingActivity.PreferenceItem(this)
                .setLeftTextRes(R.string.test_setting_bad_lighting_threshold).setOnClickListener2(thresholdClickListener)
                .setRightText(TestConfigHelper.getInstance().getBadLightingThreshold()).build();
        listView.addView(thresholdPreference);


        backLightPreference = new TestSettingActivity.PreferenceItem(this)
                .setLeftTextRes(R.string.test_setting_bad_lighting_back_light).setOnCheckedChangeListener(switchChangeListener)
                .setCheckedValue(TestConfigHelper.getInstance().isForceBadLightingBackLight()).build();
        listView.addView(backLightPreference);

        tooLightPreference = new TestSettingActivity.PreferenceItem(this)
                .setLeftTextRes(R.string.test_setting_bad_lighting_too_light).setOnCheckedChangeListener(switchChangeListener)
                .setCheckedValue(TestConfigHelper.getInstance().isForceBadLightingTooLight()).build();
        listView.addView(tooLightPreference);

        tooDarkPreference = new TestSettingActivity.PreferenceItem(this)
                .setLeftTextRes(R.string.test_setting_bad_lighting_too_dark).setOnCheckedChangeListener(switchChangeListener)
                .setCheckedValue(TestConfigHelper.getInstance().isForceBadLightingTooDark()).build();
        listView.addView(tooDarkPreference);

        unevenLightPreference = new TestSettingActivity.PreferenceItem(this)
                .setLeftTextRes(R.string.test_setting_bad_lighting_uneven).setOnCheckedChangeListener(switchChangeListener)
                .setCheckedValue(TestConfigHelper.getInstance().isForceBadLightingUnevenLight()).build();
        listView.addView(unevenLightPreference);
    }

    public final void saveSettings(View view) {
        // fromView may yield null, which fails the instanceof check, so only the flagging is
        // skipped and the save still happens.
        if (view instanceof PreferenceView) {
            ((PreferenceView) view).setAlert(true);
        }
        TestConfigHelper config = TestConfigHelper.getInstance();
        // Every option is rewritten on each call, not only the toggled one, which is how a
        // threshold entered earlier gets persisted.
        config.setBadLightingThreshold(thresholdPreference.getValue().toString());
        config.setForceBadLightingBackLight(backLightPreference.isChecked());
        config.setForceBadLightingTooLight(tooLightPreference.isChecked());
        config.setForceBadLightingTooDark(tooDarkPreference.isChecked());
        config.setForceBadLightingUnevenLight(unevenLightPreference.isChecked());
        config.setFaceLightingDebugToast(faceLightingDebugPreference.isChecked());
        config.save();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bad_light_setting);
        setTopBarTitle("Bad Lighting Setting");
        createSettingViews();
    }

    private void onSwitchChanged(CompoundButton button, boolean isChecked) {
        saveSettings(PreferenceView.fromView(button));
    }
}
