/*
 * Camera screen that points LiveSettings at its own key before the base camera starts, and clears
 * the LiveSettings cache once it is destroyed.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity;

import android.os.Bundle;

import com.pf.makeupcam.camera.LiveSettings;

public class ShopCameraActivity extends CameraActivity {
    private final String liveSettingCtrlKey = "SHOP_CAM_LIVE_SETTING_CTRL_KEY";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the base camera setup already reads this key.
        LiveSettings.setKey(liveSettingCtrlKey);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LiveSettings.invalidateCache();
    }
}
