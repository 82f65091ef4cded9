package veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity;

import android.content.DialogInterface;
import android.view.View;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;

import com.torletro.youcammakeup.kernelctrl.TestConfigHelper;

import app.content.ToastUtils;

public class TestSettingActivity$CameraPreviewSizeClickListener$SizeSelectedListener implements DialogInterface.OnClickListener {
    public final TestSettingActivity$CameraPreviewSizeClickListener listener;
    public final View view;

    public TestSettingActivity$CameraPreviewSizeClickListener$SizeSelectedListener(TestSettingActivity$CameraPreviewSizeClickListener listener, View view) {
        this.listener = listener;
        this.view = view;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        TestSettingActivity.notifyPreferenceChanged(listener.activity, view);
        TestSettingActivity.getApplyButton(listener.activity).setEnabled(true);

        // Index 0 is the Disabled entry that loadOptions puts first, and it is stored as a 0x0
        // size. Other entries are parsed from "WxH" text, so "1280x720" gives 1280 and 720.
        if (which == 0) {
            TestConfigHelper.getInstance().setCameraPreviewSize(0, 0);
        } else if (which > 0) {
            String selected = listener.options.get(which);
            String[] wh = selected.split("x");
            TestConfigHelper.getInstance().setCameraPreviewSize(Integer.parseInt(wh[0]), Integer.parseInt(wh[1]));
        }
        // A negative which keeps the previous selection instead of storing it.
        TestSettingActivity$CameraPreviewSizeClickListener.setSelectedIndex(listener,
                which < 0 ? TestSettingActivity$CameraPreviewSizeClickListener.getSelectedIndex(listener) : which);
        ToastUtils.showRes(R.string.test_setting_camera_preview_size_hint);

        dialog.dismiss();
    }
}
