/*
 * Diagnostic screen that fills a list with label and value rows. First come the maximum output
 * size of each supported photo quality, then the GPU texture limits, the stored camera maximum
 * resolution and the name of the current memory criteria. All rows use the same item builder and
 * are added once in onCreate.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity;

import android.os.Bundle;
import android.widget.LinearLayout;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.setting.PhotoQuality;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.DeviceInfo;

import com.torletro.beautycircle.BaseActivity;
import com.torletro.youcammakeup.kernelctrl.preference.QuickLaunchPreferenceHelper;

public class PhotoOutputSizeInfoActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_photo_output_size_info);
        // Must run after setContentView, because addOutputSizeInfo looks up its list container in
        // this layout.
        addOutputSizeInfo();

        setTopBarTitle(R.string.test_setting_title_photo_output_size);
    }

    public void addOutputSizeInfo() {
        LinearLayout layout = (LinearLayout)findViewById(R.id.list_output_size_info);
        // Adds one row per supported quality, in the order getSupportedQualities returns them;
        // each value is turned into text by appending an empty string.
        for (PhotoQuality size : PhotoQuality.getSupportedQualities()) {
            layout.addView(
                    new TestSettingActivity.PreferenceItem(this)
                            .setLeftTextRes(size.getNameRes())
                            .setRightText(PhotoQuality.getMaxSize(size) + "")
                            .build());
        }
        // The rows after the loop are added once each, below all the quality rows.
        layout.addView(
                new TestSettingActivity.PreferenceItem(this)
                        .setLeftTextRes(R.string.test_setting_max_length_between_GPU_texture)
                        .setRightText(PhotoQuality.getMaxTextureLength() + "")
                        .build());
        layout.addView(
                new TestSettingActivity.PreferenceItem(this)
                        .setLeftTextRes(R.string.test_setting_device_texture_size)
                        .setRightText(DeviceInfo.getMaxTextureSize() + "")
                        .build());
        layout.addView(
                new TestSettingActivity.PreferenceItem(this)
                        .setLeftTextRes(R.string.test_setting_camera_biggest_resolution)
                        .setRightText(QuickLaunchPreferenceHelper.getCameraMaxResolution(0) + "")
                        .build());
        // Shows the enum constant's name as it is, not a localized string.
        layout.addView(
                new TestSettingActivity.PreferenceItem(this)
                        .setLeftTextRes(R.string.test_setting_memory_criteria)
                        .setRightText(PhotoQuality.MemoryCriteria.getCurrent().name())
                        .build());
    }
}
