/*
 * Live-mode camera screen that clears the SKU white list when destroyed. On state restore, if the
 * current intent names neither a SKU nor a look, it rebuilds the launch intent from quick-launch
 * preferences.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.torletro.youcammakeup.kernelctrl.preference.QuickLaunchPreferenceHelper;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuUnit2;

public class LiveCameraActivity extends CameraActivity {
    @Override
    public void onDestroy() {
        // The white list is cleared only after the parent's teardown has run.
        super.onDestroy();
        SkuUnit2.clearWhiteList();
    }

    @Override
    public void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);
        // Rebuild the launch intent from the saved preferences when it carries no SKU or look
        if (getIntent() != null && TextUtils.isEmpty(getIntent().getStringExtra("extra_sku_guid")) && TextUtils.isEmpty(getIntent().getStringExtra("extra_look_guid"))) {
            // A fresh intent replaces the old one, so any other extras the old intent carried are
            // dropped. Each preference that is missing yields a null extra: with no PREF_LOOK_GUID
            // saved, extra_look_guid is null.
            Intent intent = new Intent();
            intent.putExtra("LiveCameraMode", true);
            intent.putExtra("extra_sku_guid", QuickLaunchPreferenceHelper.getStringValue("PREF_SKU_GUID", null));
            intent.putExtra("extra_sku_pattern_guid", QuickLaunchPreferenceHelper.getStringValue("PREF_SKU_PATTERN_GUID", null));
            intent.putExtra("extra_sku_type", QuickLaunchPreferenceHelper.getStringValue("PREF_SKU_TYPE", null));
            intent.putExtra("extra_sku_item_guid", QuickLaunchPreferenceHelper.getStringValue("PREF_SKU_ITEM_GUID", null));
            intent.putExtra("extra_history_sku_list", QuickLaunchPreferenceHelper.getStringValue("PREF_HISTORY_SKU_INFO", null));
            intent.putExtra("extra_look_guid", QuickLaunchPreferenceHelper.getStringValue("PREF_LOOK_GUID", null));
            intent.putExtra("extra_download_url", QuickLaunchPreferenceHelper.getStringValue("PREF_LOOK_DOWNLOAD_URL", null));
            setIntent(intent);
        }
    }
}
