/*
 * Base for one eyelashes sub panel: the constructor finds the sub panel's view and its item grid
 * inside the host's main view, builds a SkuUnit2 bound to the host's seek bar, and wraps that
 * unit's data source in a SkuUnit helper. Clicks reported by the unit go through onSkuSelected or
 * onItemSelected, which refresh the host's SKU unit and free trial toast; onSkuSelected then hands
 * control to the subclass through onSkuApplied. The load methods run unit queries on a
 * BackgroundTask and report results through a SettableFuture, and most other accessors delegate
 * straight to skuUnit.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.ng.eyelashes;

import android.view.View;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;
import androidx.recyclerview.widget.RecyclerView;

import app.editflow.Session;
import app.futures.DefaultFutureCallback;
import app.util.BackgroundTask;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.youcam.sku.SkuMetadata;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.PanelDataCenter;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuUnit;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuUnit2;

import com.torletro.youcammakeup.kernelctrl.sku.SkuManager2;
import com.torletro.youcammakeup.kernelctrl.status.SessionState;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.ItemSubType;
import com.pf.ymk.model.YMKPrimitiveData;

import java.util.List;

/**
 * Subclasses must implement onSkuApplied, which runs after each SKU click the unit reports.
 */
public abstract class CameraBasePanel {

    public final EyelashesPanel host;
    public final View panelView;
    public final RecyclerView gridView;
    /**
     * skuUnit and skuHelper share one data source, so both see the same SKU data.
     */
    public final SkuUnit2 skuUnit;
    public final SkuUnit skuHelper;

    public interface ClickHandler {
        void onAction();
        /**
         * A shared handler that does nothing, for callers that need a ClickHandler but have no
         * action to run.
         */
        ClickHandler NO_OP = CameraBasePanel.ClickHandler::noOp;
        static void noOp() {
        }
    }

    public interface ResetListener {
        void onReset();
        ResetListener NO_OP = CameraBasePanel.ResetListener::noOp;
        static void noOp() {
        }
    }

    /**
     * The id must name a view inside mainView that contains R.id.itemGridView; otherwise
     * findViewById returns null and the next call throws.
     */
    public CameraBasePanel(@NonNull EyelashesPanel host, @NonNull View mainView, @IdRes int id, ItemSubType type, boolean defaultSelect) {
        this.host = host;
        this.panelView = mainView.findViewById(id);
        this.gridView = panelView.findViewById(R.id.itemGridView);
        // With no item animator, the grid applies item updates without the default change
        // animations.
        this.gridView.setItemAnimator(null);

        SkuUnit2.Builder builder = new SkuUnit2.Builder(host, panelView)
                .setItemSubType(type)
                .setOnSkuClickListener((unit, metadata, apply, callback) -> CameraBasePanel.this.onSkuSelected(unit, metadata, apply, callback))
                .setOnItemClickListener((unit, index) -> CameraBasePanel.this.onItemSelected(unit, index))
                .setSeekBar(0, host.getSeekBar());
        if (defaultSelect) {
            builder.enableDefaultSelection();
        }
        skuUnit = builder.build();
        // Must come after build(), since the helper takes the unit's data source.
        skuHelper = new SkuUnit(skuUnit.getDataSource());
    }

    /**
     * Static, so it needs no panel; the palette's effects are read on a background task, and the
     * future ends with the list or with the task's error.
     */
    public static ListenableFuture<List<YMKPrimitiveData.ColorData>> queryColorSwatches(YMKPrimitiveData.PaletteData d) {
        final SettableFuture<List<YMKPrimitiveData.ColorData>> future = SettableFuture.create();

        new BackgroundTask<Void, Void, List<YMKPrimitiveData.ColorData>>(){

            @Override
            public List<YMKPrimitiveData.ColorData> doWork(Void... unused) {
                return PanelDataCenter.getEffectsForGroup(d);
            }
        }.start(new BackgroundTask.NoOpCallback<List<YMKPrimitiveData.ColorData>>() {
            @Override
            public void onError(BackgroundTask<?, ?, List<YMKPrimitiveData.ColorData>> task, Throwable error) {
                future.setException(error);
            }

            @Override
            public void onSuccess2(BackgroundTask<?, ?, List<YMKPrimitiveData.ColorData>> task, List<YMKPrimitiveData.ColorData> list) {
                future.set(list);
            }
        }, new Void[0]);

        // Returned at once, before the work is done; attach a callback rather than blocking on it
        // from the UI thread.
        return future;
    }

    private void onSkuSelected(SkuUnit2 unit2, SkuMetadata skuMetadata, boolean apply, Runnable callback) {
        // The unit's callback takes the clicked SKU in; the sub panels then read it from the unit.
        callback.run();
        host.updateSkuUnit();
        // The toast gets the current palette's guid only when the clicked metadata is the same
        // object as SkuManager2.perfectSkuMetadata; for any other SKU it gets null.
        host.updateFreeTrialToast(skuMetadata == SkuManager2.perfectSkuMetadata ? unit2.getCurrentPalette().getGuid() : null);
        // The anonymous listener overrides nothing, so the subclass receives a listener with only
        // the interface's default behaviour.
        onSkuApplied(apply, new SkuUnit2.Listener() {
        });
    }

    private void onItemSelected(SkuUnit2 unit2, int i) {
        // Index 0 always clears the toast, whatever the metadata; for example, i = 3 with the
        // perfect metadata passes the palette guid, but i = 0 passes null.
        if (i == 0) {
            host.updateFreeTrialToast(null);
        } else {
            host.updateFreeTrialToast(unit2.getSkuMetadata() == SkuManager2.perfectSkuMetadata ? unit2.getCurrentPalette().getGuid() : null);
        }
    }

    public final ListenableFuture<List<SkuUnit2.PaletteItem>> loadPaletteItems() {
        final SettableFuture<List<SkuUnit2.PaletteItem>> future = SettableFuture.create();
        new BackgroundTask<Void, Void, List<SkuUnit2.PaletteItem>>() {
            @Override
            public List<SkuUnit2.PaletteItem> doWork(Void... unused) {
                // unitOf returns this panel's skuUnit, so this reads the palette items on the
                // worker thread.
                return unitOf(CameraBasePanel.this).getPaletteItems();
            }
        }.start(new BackgroundTask.NoOpCallback<List<SkuUnit2.PaletteItem>>() {

            @Override
            public void onError(BackgroundTask<?, ?, List<SkuUnit2.PaletteItem>> task, Throwable ex) {
                future.setException(ex);
            }

            @Override
            public void onSuccess2(BackgroundTask<?, ?, List<SkuUnit2.PaletteItem>> task, List<SkuUnit2.PaletteItem> result) {
                future.set(result);
            }
        }, new Void[0]);
        return future;
    }

    public final ListenableFuture<List<SkuUnit2.PatternItem>> loadPatternItems() {
        final SettableFuture<List<SkuUnit2.PatternItem>> future = SettableFuture.create();
        new BackgroundTask<Void, Void, List<SkuUnit2.PatternItem>>() {
            @Override
            public List<SkuUnit2.PatternItem> doWork(Void... unused) {
                // Same pattern as loadPaletteItems, but reading pattern items.
                return unitOf(CameraBasePanel.this).getPatternItems();
            }
        }.start(new BackgroundTask.NoOpCallback<List<SkuUnit2.PatternItem>>() {

            @Override
            public void onError(BackgroundTask<?, ?, List<SkuUnit2.PatternItem>> task, Throwable throwable) {
                future.setException(throwable);
            }

            @Override
            public void onSuccess2(BackgroundTask<?, ?, List<SkuUnit2.PatternItem>> task, List<SkuUnit2.PatternItem> patternItems) {
                future.set(patternItems);
            }
        }, new Void[0]);
        return future;
    }

    public final BeautyMode getBeautyMode() {
        return host.getBeautyMode();
    }

    public final EyelashesPanel getHost() {
        return host;
    }

    /** The eyelashes panel this sub panel belongs to (the same as getHost). */
    public final EyelashesPanel getPanel() {
        return host;
    }

    public final SkuUnit2.PatternItem getCurrentItem() {
        return skuUnit.getSelectedPattern();
    }

    public final SkuUnit2.PaletteItem getSelectedGroup() {
        return skuUnit.getCurrentPalette();
    }

    public final SkuUnit2 getSkuUnit() {
        return skuUnit;
    }

    public abstract void onSkuApplied(boolean apply, SkuUnit2.Listener listener);

    public final void setSelectedGroup(SkuUnit2.PaletteItem paletteItem) {
        skuUnit.setSelectedPalette(paletteItem);
    }

    /**
     * Blocks until the unit finishes loading the selected pattern, so it must not run on the main
     * thread.
     */
    @WorkerThread
    public final SkuUnit2.PatternItem getCurrentSku() {
        return skuUnit.loadSelectedPattern().blockingGet();
    }

    public final void setCurrentItem(SkuUnit2.PatternItem patternItem) {
        skuUnit.setSelectedPattern(patternItem);
    }

    public final boolean hasSessionItem(SessionState state) {
        // True only when the session has an edit center and that center holds a base setting for
        // the host's beauty mode; a null center yields false instead of throwing.
        return state.getDataEditCenter() != null && state.getDataEditCenter().getBaseSetting(getBeautyMode()) != null;
    }

    public final boolean isLoaded() {
        return skuUnit.isLoaded();
    }

    public final SkuUnit getSkuHelper() {
        return skuHelper;
    }

    public final void refresh() {
        skuUnit.refresh();
    }

    public final boolean isReady() {
        return skuUnit.isBuiltin();
    }

    /**
     * Static access to a panel's unit, used by the background tasks above.
     */
    public static SkuUnit2 unitOf(@NonNull final CameraBasePanel panel) {
        return panel.getSkuUnit();
    }

    /**
     * A future callback that holds a Session for the task's lifetime; subclasses supply the result
     * handling, while cleanup closes the session.
     */
    public abstract static class SkuCloseableTask<Result> extends DefaultFutureCallback<Result> {
        public final Session resource;

        public SkuCloseableTask(@NonNull Session resource) {
            this.resource = resource;
        }

        // Releases the session on cleanup.
        @Override
        public void cleanup() {
            resource.close();
        }
    }
}
