package veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku;

import app.colorlist.ItemListAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.ColorDistanceUnit;

import com.torletro.youcammakeup.kernelctrl.sku.SkuInfo;
import com.pf.common.utility.Log;
import com.pf.ymk.model.YMKFeatures;

import app.util.HangupListeners;

import io.reactivex.Completable;
import io.reactivex.subjects.CompletableSubject;

import w.BarrierView;

/**
 * The brand (SKU) bar of a makeup panel: the SKUs its {@link SkuUnit2} lists, where the bar sits,
 * and the product actions (more info, shopping cart, free sample, discover, web store) its items
 * offer. Panels take part through a {@link SkuCallback}.
 */
public class SkuPanel implements SkuUnit.ItemPanel {
    private static final String TAG = "SkuPanel";

    // ---------------------------------------------------------------------------------------------
    // What a panel hears from its SKU bar. Every method has a do-nothing default, so a panel
    // overrides only what it needs; the adapter classes below are the bases panels extend.
    // ---------------------------------------------------------------------------------------------

    public interface SkuCallback {
        SkuCallback EMPTY = new Callback();
        SkuCallback INSTANCE = EMPTY;

        /** The unit whose SKU the bar shows, if the panel has one. */
        @Nullable
        default SkuUnit2 getPrimaryPanel() {
            return null;
        }

        default void onPageView() {
            logPageView();
        }

        default void logPageView() {
        }

        default void onFeatureOpen() {
        }

        default void onSkuShown() {
        }

        default void onSkuHidden() {
        }

        default void onSkuChanged() {
        }

        default void onPanelShown() {
        }

        default void onPanelReady() {
        }

        default void onAdjusted() {
        }

        default void onPause() {
        }

        default void onApply() {
        }

        /** The panel's "more" button opens the store's download page. */
        default void onOpenDownload() {
        }

        default void onAfterSave() {
        }

        default void onDestroyCleanup() {
        }

        /** The user touched the panel (a slider, a swatch). */
        default void onUserInteraction() {
        }

        default void onValueChanged() {
        }

        default void onStrengthChanged() {
        }

        default void onSliderStart() {
        }

        default void onSeekBarReleased() {
        }

        default void onResume() {
        }

        default void refresh() {
        }
    }

    public interface Listener extends SkuCallback {
    }

    public interface SkuListener extends SkuCallback {
    }

    public interface SkuActionCallback extends SkuCallback {
    }

    /** The base a panel's callback extends. */
    public static class Callback implements Listener, SkuListener, SkuActionCallback {
    }

    public static class SkuCallbackAdapter extends Callback {
    }

    public static class SimpleCallback extends Callback {
    }

    public static class SimpleSkuCallback extends Callback {
    }

    public static class SkuPanelCallbacks extends Callback {
    }

    public static class SkuPanelListener extends Callback {
    }

    /** A callback with the unit it reloads when the panel pauses. */
    public abstract static class PanelCallback extends Callback {
        public abstract SkuUnit2 getPrimaryUnit();

        @Override
        public SkuUnit2 getPrimaryPanel() {
            return getPrimaryUnit();
        }
    }

    /** What an item's product buttons do. */
    public interface ItemListener {
        void onMoreInfo(SkuUnit2.SkuItem<?> item, YMKFeatures.EventFeature feature);

        void onShoppingCart(SkuUnit2.SkuItem<?> item, YMKFeatures.EventFeature feature);

        void onFreeSample(SkuUnit2.SkuItem<?> item, YMKFeatures.EventFeature feature);

        void onDiscover(SkuUnit2.SkuItem<?> item, YMKFeatures.EventFeature feature);

        void onOpenWebStore();
    }

    /** One entry of the brand bar: a SKU, its picture or color, and its label. */
    public static class SkuItem implements ItemListAdapter.ListItem {
        public final SkuInfo sku;
        public final String label;
        public final String imagePath;
        public final boolean useThumbnail;
        @Nullable
        public final ColorDistanceUnit.ColorGroup colorGroup;

        public SkuItem(@NonNull SkuInfo sku, String label, String imagePath, boolean useThumbnail,
                       @Nullable ColorDistanceUnit.ColorGroup colorGroup) {
            this.sku = sku;
            this.label = label;
            this.imagePath = imagePath;
            this.useThumbnail = useThumbnail;
            this.colorGroup = colorGroup;
        }

        /** The bar's entry for a SKU: its name and menu picture (the thumbnail when it has one). */
        public static SkuItem of(@NonNull SkuInfo sku) {
            return new SkuItem(sku, SkuUnit2.getSkuName(sku), sku.getMenuImage(), sku.hasThumbnail(), null);
        }
    }

    /** Pulses a placeholder's alpha while the panel is alive, as the bar's items load. */
    public static class ShimmerAnimator {
        private final View view;
        private final HangupListeners.ActivityHandle alive;
        private final ObjectAnimator animator;

        public ShimmerAnimator(@NonNull View view, @NonNull HangupListeners.ActivityHandle alive) {
            this.view = view;
            this.alive = alive;
            animator = ObjectAnimator.ofFloat(view, View.ALPHA, 1f, 0.4f);
            animator.setDuration(600);
            animator.setRepeatMode(ValueAnimator.REVERSE);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.addUpdateListener(a -> {
                if (!this.alive.isAlive()) {
                    stop();
                }
            });
        }

        public void start() {
            animator.start();
        }

        public void stop() {
            animator.cancel();
            view.setAlpha(1f);
        }
    }

    // ---------------------------------------------------------------------------------------------
    // The bar
    // ---------------------------------------------------------------------------------------------

    private final SkuUnit2 unit;
    private final CompletableSubject ready = CompletableSubject.create();
    private ItemListener itemListener = new DefaultItemListener();
    private BarrierView.OnBarrierTouchListener barrierListener;
    private boolean shown;
    private boolean keepEditing;
    private int top;
    private int bottom;

    public SkuPanel(@NonNull SkuUnit2 unit) {
        this.unit = unit;
    }

    public SkuUnit2 getUnit() {
        return unit;
    }

    @Nullable
    public Activity getHostActivity() {
        return unit.host.getActivity();
    }

    public void startIntent(@NonNull Intent intent) {
        Activity activity = getHostActivity();
        if (activity != null) {
            activity.startActivity(intent);
        } else {
            Log.warn(TAG, "no activity to start " + intent);
        }
    }

    public ItemListener getItemListener() {
        return itemListener;
    }

    public void setItemListener(@NonNull ItemListener listener) {
        itemListener = listener;
    }

    public void show() {
        shown = true;
        unit.showSkuDetail();
    }

    @Override
    public void hide() {
        shown = false;
        unit.hideSkuDetail();
    }

    public boolean isShown() {
        return shown;
    }

    @Override
    public boolean shouldKeepEditing() {
        return keepEditing;
    }

    public void setKeepEditing(boolean keepEditing) {
        this.keepEditing = keepEditing;
    }

    @Override
    public void setBarrierListener(BarrierView.OnBarrierTouchListener listener) {
        barrierListener = listener;
    }

    @Nullable
    public BarrierView.OnBarrierTouchListener getBarrierListener() {
        return barrierListener;
    }

    /** Where the bar sits on screen; live panels follow it with their preview. */
    public void setPosition(int top) {
        int height = bottom - this.top;
        this.top = top;
        this.bottom = top + height;
        unit.notifyPosition(height);
    }

    public void setBounds(int top, int bottom) {
        this.top = top;
        this.bottom = bottom;
        unit.notifyPosition(bottom - top);
    }

    public float getPanelTop() {
        return top;
    }

    public float getPanelBottom() {
        return bottom;
    }

    /** Completes once the bar has listed its SKUs for the first time. */
    public Completable getPanelScheduler() {
        if (!ready.hasComplete() && !ready.hasThrowable()) {
            unit.loadSkuItems().subscribe(ready);
        }
        return ready.hide();
    }

    /**
     * Without a panel-specific listener, the product buttons only notify: SkuUnit.ItemHolder opens
     * the target itself through the unit's ItemAction once the network check passes.
     */
    private final class DefaultItemListener implements ItemListener {
        @Override
        public void onMoreInfo(SkuUnit2.SkuItem<?> item, YMKFeatures.EventFeature feature) {
        }

        @Override
        public void onShoppingCart(SkuUnit2.SkuItem<?> item, YMKFeatures.EventFeature feature) {
        }

        @Override
        public void onFreeSample(SkuUnit2.SkuItem<?> item, YMKFeatures.EventFeature feature) {
        }

        @Override
        public void onDiscover(SkuUnit2.SkuItem<?> item, YMKFeatures.EventFeature feature) {
        }

        @Override
        public void onOpenWebStore() {
            hide();
        }
    }
}
