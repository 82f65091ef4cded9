/*
 * Shop variant of the camera controller. On start it sets the GPU scale type, hides the usual
 * controls and reads the SKU and look GUIDs from the intent; when the shop debug panel is enabled
 * it shows one of those GUIDs. It accepts every preview setting and clears the touch view's
 * padding.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.BaseFragmentActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;

import com.torletro.beautycircle.BcLib;
import com.torletro.clgpuimage.GPUImage;
import com.google.common.collect.Range;
import com.pf.makeupcam.camera.GPUImageCameraView;

import app.ids.ActivityHost;
import app.util.ViewSet;

public class ShopCameraCtrl extends CameraCtrl {

    @Override
    public void setButtonsEnabled(boolean messageQueued) {
        // The first argument is always false here; only the queued-message flag passes through.
        this.updateButtons(false, messageQueued);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs after super.onStart, so this scale type and the hidden views apply on top of the
        // base controller's start.
        this.cameraView.getGPUImage().setScaleType(GPUImage.ScaleType.FIT_XY_CAMERA_YUV_BUFFER);
        ViewSet.ofView(rootView, topControls, bottomControls, sideControls, R.id.cameraMediaButtons,
                R.id.cameraResetEffectIcon).hide();
        String SKU_GUID = "";
        String LOOK_GUID = "";

        // Without extras, or without either key, that GUID stays "".
        Bundle bundle = activity.getIntent().getExtras();
        if(bundle != null){
            SKU_GUID = bundle.getString("SkuGuid","");
            LOOK_GUID = bundle.getString("Guid","");
        }

        if (BcLib.isShopDebugPanelEnabled()) {
            View shopDebugPanel = findView(R.id.shopDebugInfoContainer);
            TextView shopDebugTextView = (TextView) findView(R.id.cameraSkuTextView);
            // Either view may be missing from the layout, in which case the panel stays as it was.
            if (shopDebugPanel != null && shopDebugTextView != null) {
                String SKU_GUID_Text = "Sku GUID : " + SKU_GUID;
                String LOOK_GUID_Text = "Look GUID : " + LOOK_GUID;

                // The SKU line wins when a SKU GUID is present; otherwise the look GUID is shown.
                shopDebugTextView.setText(SKU_GUID.isEmpty() ? LOOK_GUID_Text:SKU_GUID_Text);
                shopDebugPanel.setVisibility(View.VISIBLE);
            }
        }

    }

    public ShopCameraCtrl(FragmentActivity activity, ActivityHost host, BaseFragmentActivity.PurchaseCheckHelper purchaseHelper, View hostView, GPUImageCameraView cameraView, CameraCtrl.CameraBackListener listener) {
        super(activity, host, purchaseHelper, hostView, cameraView, listener);
    }


    @Override
    public boolean isPreviewSupported(Range<Float> duration, int height, int rate) {
        // Every duration, height and rate is accepted.
        return true;
    }

    @Override
    public void applyViewPadding(View supportTouchView, Rect previewRect) {
        // The preview rect is ignored; the touch view always gets zero padding.
        supportTouchView.setPadding(0, 0, 0, 0);
    }
}
