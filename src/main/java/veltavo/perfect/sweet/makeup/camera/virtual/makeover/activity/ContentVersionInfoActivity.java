/*
 * Debug page that lists content version numbers: onCreate sets the layout, appends four label and
 * value rows to a list container, then sets the top bar title.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.TemplateUtils;

import com.torletro.beautycircle.BaseActivity;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.Value;

public class ContentVersionInfoActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content_version_info);
        addVersionInfoRows();
        setTopBarTitle(R.string.test_setting_content_version_info);
    }

    public void addVersionInfoRows() {
        // Cast to LinearLayout but held as ViewGroup, since only addView is needed.
        final ViewGroup listContentVersionInfo = (LinearLayout) findViewById(R.id.list_content_version_info);
        // Each row is built by TestSettingActivity.PreferenceItem with a label resource on the
        // left and text on the right. The "" + prefix turns each number into text, so 4.0 shows as
        // "4.0". Two values are read from TemplateUtils and Value.Versions, and two are fixed
        // literals.
        listContentVersionInfo.addView(new TestSettingActivity.PreferenceItem(this).setLeftTextRes(R.string.test_setting_makeup_version)
                .setRightText("" + TemplateUtils.version).build());
        listContentVersionInfo.addView(new TestSettingActivity.PreferenceItem(this).setLeftTextRes(R.string.test_setting_sku_format_version)
                .setRightText("" + 4.0).build());
        listContentVersionInfo.addView(new TestSettingActivity.PreferenceItem(this).setLeftTextRes(R.string.test_setting_makeup_collection_version)
                .setRightText("" + Value.Versions.collectionVersion).build());
        listContentVersionInfo.addView(new TestSettingActivity.PreferenceItem(this).setLeftTextRes(R.string.test_setting_sku_set_version)
                .setRightText("" + 2.0).build());
    }
}
