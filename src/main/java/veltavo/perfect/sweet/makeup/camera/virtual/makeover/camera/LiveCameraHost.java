package veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera;

import android.net.Uri;

import androidx.annotation.NonNull;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKLiveCamEvent;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuUnit2;

import com.torletro.beautycircle.utility.ShoppingCartWidget;
import com.pf.makeupcam.camera.MakeupCameraController;

/**
 * Operations of a live camera host: mode and tab state, status flags, SKU application, preview and
 * result URIs, and access to the makeup camera controller.
 */
public interface LiveCameraHost {
    void setFlashEnabled(boolean enabled);

    void setTitle(String title);

    void setTabIndex(int index);

    void setSponsoredMode(boolean ver);

    YMKLiveCamEvent.Mode getMode();

    void setMode(int value);

    /**
     * Must not be null.
     */
    void setResultUri(@NonNull Uri uri);

    LiveCategoryCtrl.TabCategory getTabCategory2();

    ShoppingCartWidget getShoppingCartWidget();

    void showMessage(CharSequence message);

    void hideLoading();

    void applySkuItem(SkuUnit2 sku, int sectionId);

    /**
     * Must not be null.
     */
    void setPreviewUri(@NonNull Uri previewUri);

    boolean isSponsored();

    boolean isPaused();

    boolean isCapturing();

    boolean isLiveMode();

    MakeupCameraController getLiveCamCtrl();

    /** The controller effects are applied through (the panels' name for getLiveCamCtrl). */
    default MakeupCameraController getEffectCtrl() {
        return getLiveCamCtrl();
    }

    /** The preview's GPU filter wrapper, when the host renders through one. */
    @androidx.annotation.Nullable
    default app.media2.GpuFilterWrapper getGpuFilterWrapper() {
        return null;
    }

    void setControlsEnabled(boolean enabled);

    /**
     * Whether the before/after split may show for what is applied now (an effect pack can forbid
     * it); forbidding it ends a split that shows.
     */
    default void setCompareEnabled(boolean enabled) {
        if (!enabled && getEffectCtrl() != null) {
            getEffectCtrl().getRenderer().getFilter().setCompareEnabled(false);
        }
    }

    void clearState();
}
