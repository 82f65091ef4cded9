/*
 * Builds a screen of three toggle rows for in-app-purchase test flags, each starting from the
 * value stored in TestConfigHelper. Any toggle change goes through saveTestSettings, which writes
 * the current state of all three rows back and saves them together. Switching fake pro off also
 * clears the purchase info and the stored subscribed id. onCreate inflates the layout before
 * adding the rows, because the rows are placed into a container from that layout.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPPrefHelper;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPInfo;

import com.torletro.beautycircle.BaseActivity;
import com.torletro.youcammakeup.kernelctrl.TestConfigHelper;

import w.PreferenceView;

public class IAPTestModeActivity extends BaseActivity {
    public PreferenceView fakeProView;
    public PreferenceView fakeSubscribeView;
    public PreferenceView testModeView;
    public final CompoundButton.OnCheckedChangeListener subscribeListener;
    public final CompoundButton.OnCheckedChangeListener fakeProListener;

    public IAPTestModeActivity()
    {
     // The lambdas forward to this instance's handlers, and the final fields let rows built later
     // share one listener each.
     subscribeListener = (buttonView, isChecked) -> onSubscribeChecked(buttonView,isChecked);
     fakeProListener = (buttonView, isChecked) -> onFakeProChecked(buttonView,isChecked);
    }

    public final void addTestSettings()
    {
        // Needs the layout from setContentView already inflated, or the container lookup fails
        // before any row is added.
        final LinearLayout container = findViewById(R.id.iap_testmode_list);

        // enable fake pro
        fakeProView = new TestSettingActivity.PreferenceItem(this)
                .setLeftTextRes(R.string.test_setting_enable_iap_fake_pro)
                .setOnCheckedChangeListener(fakeProListener)
                .setCheckedValue(TestConfigHelper.getInstance().isEnableIapFakePro())
                .build();
        container.addView(fakeProView);

        fakeSubscribeView = new TestSettingActivity.PreferenceItem(this)
                .setLeftTextRes(R.string.test_setting_enable_iap_fake_subscribe)
                .setOnCheckedChangeListener(subscribeListener)
                .setCheckedValue(TestConfigHelper.getInstance().isEnableIapFakeSubscribe())
                .build();
        container.addView(fakeSubscribeView);
        // The test-mode row reuses subscribeListener, which only saves, so toggling it stores the
        // flags without touching purchase state.
        testModeView = new TestSettingActivity.PreferenceItem(this)
                .setLeftTextRes(R.string.test_setting_enable_iap_test_mode)
                .setOnCheckedChangeListener(subscribeListener)
                .setCheckedValue(TestConfigHelper.getInstance().isEnableIapTestMode())
                .build();
        container.addView(testModeView);
    }

    private void onFakeProChecked(final CompoundButton buttonView, final boolean isChecked)
    {
        saveTestSettings(PreferenceView.fromView(buttonView));
        // turning fake pro off clears the stored purchase state
        if (!isChecked) {
            final IAPInfo info = IAPInfo.getInstance();
            // Null arguments reset the stored purchase, so a cleared fake pro leaves no purchase
            // behind.
            info.updatePurchase(null, null);
            IAPPrefHelper.setPurchaseSubscribedId(null);
        }
    }
    private void onSubscribeChecked(final CompoundButton buttonView, final boolean isChecked)
    {
        saveTestSettings(PreferenceView.fromView(buttonView));
    }
    public final void saveTestSettings(final View targetView)
    {
        // A null or non-PreferenceView target skips the alert mark but still saves.
        if(targetView instanceof PreferenceView)
        {
            ((PreferenceView)targetView).setAlert(true);
        }

        // All three rows are read on every change, not just the toggled one, so all three fields
        // must already be built.
        TestConfigHelper helper = TestConfigHelper.getInstance();
        helper.setEnableIapFakePro(fakeProView.isChecked());
        helper.setEnableIapFakeSubscribe(fakeSubscribeView.isChecked());
        helper.setEnableIapTestMode(testModeView.isChecked());

        helper.save();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_iap_testmode);
        setTopBarTitle("IAP Test Mode");

        addTestSettings();
    }
}
