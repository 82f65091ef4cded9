/*
 * Test-settings screen offering six on/off toggles for video-consultation options stored in the
 * TestConfigHelper singleton. onCreate sets the layout and then builds each toggle, with its
 * checked state read from the current config. All toggles share one listener, and a change to any
 * one writes all six values back to the config and persists them.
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

public class VideoConsultationSettingActivity extends BaseActivity {

    public PreferenceView freeModePref;
    public PreferenceView provideHdPref;
    public PreferenceView requestHdPref;
    public PreferenceView frameDumperPref;
    public PreferenceView frameDumperDecodePref;
    public PreferenceView forceCbrPref;
    /**
     * Built once as a method reference and shared by all six rows, so every toggle takes the same
     * save path.
     */
    public final CompoundButton.OnCheckedChangeListener checkedListener = this::onCheckedChanged;

    public final void addPreferenceViews() {
        // The container lives in the layout set in onCreate, so this must run after
        // setContentView.
        LinearLayout container = (LinearLayout) findViewById(R.id.video_consultation_setting_list);

        // isVideoConsultationIsFreeMode
        freeModePref = new TestSettingActivity.PreferenceItem(this)
                .setLeftTextRes(R.string.test_setting_is_video_consultation_free_button)
                .setOnCheckedChangeListener(checkedListener)
                .setCheckedValue(TestConfigHelper.getInstance().isVideoConsultationIsFreeMode())
                .build();
        // The order of these addView calls sets the on-screen order: free mode, frame dumper,
        // frame-dumper decode, request HD, provide HD, force CBR.
        container.addView(freeModePref);

        // enablePriraLinFrameDumper
        frameDumperPref = new TestSettingActivity.PreferenceItem(this)
                .setLeftTextRes(R.string.test_setting_enable_video_consult_frame_dumper)
                .setOnCheckedChangeListener(checkedListener)
                .setCheckedValue(TestConfigHelper.getInstance().isEnablePriraLinFrameDumper())
                .build();
        container.addView(frameDumperPref);

        // enablePriraLinFrameDumperDecode
        frameDumperDecodePref = new TestSettingActivity.PreferenceItem(this)
                .setLeftTextRes(R.string.test_setting_enable_video_consult_frame_dumper_decode)
                .setOnCheckedChangeListener(checkedListener)
                .setCheckedValue(TestConfigHelper.getInstance().isEnablePriraLinFrameDumperDecode())
                .build();
        container.addView(frameDumperDecodePref);

        // isPriraLinRequestHd
        requestHdPref = new TestSettingActivity.PreferenceItem(this)
                .setLeftTextRes(R.string.test_setting_video_consult_request_hd)
                .setOnCheckedChangeListener(checkedListener)
                .setCheckedValue(TestConfigHelper.getInstance().isPriraLinRequestHd())
                .build();
        container.addView(requestHdPref);

        // isPriraLinProvideHd
        provideHdPref = new TestSettingActivity.PreferenceItem(this)
                .setLeftTextRes(R.string.test_setting_video_consult_provide_hd)
                .setOnCheckedChangeListener(checkedListener)
                .setCheckedValue(TestConfigHelper.getInstance().isPriraLinProvideHd())
                .build();
        container.addView(provideHdPref);

        // isPriraLinForceCbr
        forceCbrPref = new TestSettingActivity.PreferenceItem(this)
                .setLeftTextRes(R.string.test_setting_video_consult_force_cbr)
                .setOnCheckedChangeListener(checkedListener)
                .setCheckedValue(TestConfigHelper.getInstance().isPriraLinForceCbr())
                .build();
        container.addView(forceCbrPref);
    }

    /**
     * Flags the row that changed, then writes every toggle's current state rather than only the
     * changed one. All six fields must already be built by addPreferenceViews.
     */
    public final void saveSettings(View source) {
        if (source instanceof PreferenceView) {
            ((PreferenceView) source).setAlert(true);
        }

        TestConfigHelper testHelper = TestConfigHelper.getInstance();
        testHelper.setVideoConsultationIsFreeMode(freeModePref.isChecked());
        testHelper.setEnablePriraLinFrameDumper(frameDumperPref.isChecked());
        testHelper.setEnablePriraLinFrameDumperDecode(frameDumperDecodePref.isChecked());
        testHelper.setPriraLinRequestHd(requestHdPref.isChecked());
        testHelper.setPriraLinProvideHd(provideHdPref.isChecked());
        testHelper.setPriraLinForceCbr(forceCbrPref.isChecked());
        // Called after all six setters, so one save persists the whole set.
        testHelper.save();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_consultation_setting);
        setTopBarTitle("Video Consultation Setting");

        addPreferenceViews();
    }

    private void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // fromView maps the toggled button back to its PreferenceView row. If the result is not a
        // PreferenceView, the instanceof check in saveSettings skips the alert, but the values are
        // still saved.
        saveSettings(PreferenceView.fromView(buttonView));
    }
}
