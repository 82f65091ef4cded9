/*
 * Drives a grid of eye shadow palettes that is filtered by category. selectCategory starts a
 * PaletteLoadTask, which builds browser items from the SKU unit on a background thread, taking
 * either all palettes or those with a given color count. On the main thread the task then replaces
 * the adapter's items and completes a future with true. Each item's color count picks its view
 * type, and a span-size lookup gives the grid each item's span size. Binding fills in the static
 * fields and hides the row; bindState later binds the colors fetched through fetchItemState and
 * shows the row again.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.ng.eyeshadow;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;
import androidx.recyclerview.widget.GridLayoutManager;

import com.torletro.youcammakeup.kernelctrl.sku.SkuManager2;
import com.google.common.collect.ImmutableList;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;
import com.pf.common.utility.Log;
import com.pf.ymk.model.YMKPrimitiveData;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.colorlist.ColorItemAdapter;
import app.colorlist.SelectableAdapter;
import app.colorlist.SkuItemAdapter;
import app.colorlist.SkuListAdapter;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuUnit2;

import chooser.ColorChooser;

import io.reactivex.Single;

public final class PaletteBrowserAdapter extends SkuListAdapter<PaletteBrowserAdapter.BrowserItem, PaletteBrowserAdapter.PaletteViewHolder, PaletteBrowserAdapter.PaletteItemColors> {
    /**
     * Background drawables given to every holder on bind; the first becomes a color chooser's
     * default background and the second its selected background.
     */
    public final Drawable firstDrawable;
    public final Drawable secondDrawable;
    /**
     * SKU source the load task reads palettes from, reached through getSkuManager.
     */
    public final SkuUnit2 skuManager;
    /**
     * One lookup instance is kept so that its span index cache lasts across layouts.
     */
    public final GridLayoutManager.SpanSizeLookup spanSizeLookup = new BrowserSpanSizeLookup();
    /**
     * Starts as UNDEFINED, so the first selectCategory call with any other category starts a load.
     */
    public EyeShadowPanel.PaletteCategory currentCategory = EyeShadowPanel.PaletteCategory.UNDEFINED;
    /**
     * Future of the most recent load; it is null until a load starts, and selectCategory returns
     * it again when the same category is chosen twice.
     */
    public ListenableFuture<Boolean> pendingPalettes;

    /**
     * The ordinals of these constants are the int view types that items report, so the declaration
     * order must match the factory list given to the base adapter.
     */
    public enum ViewType implements SelectableAdapter.ViewHolderFactory<PaletteViewHolder> {

        TITLE {
            @Override
            public PaletteViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_palette_browser_title, parent, false);
                return new PaletteViewHolder.TitleViewHolder(view);
            }
        },
        PALETTE_SINGLE_COLOR {
            @Override
            public PaletteViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_palette_color_previewer_single_color, parent, false);
                return new PaletteViewHolder.SingleColorViewHolder(view);
            }
        },
        PALETTE_MULTI_COLOR {
            @Override
            public PaletteViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_palette_color_previewer_multi_color, parent, false);
                return new PaletteViewHolder.MultiColorViewHolder(view);
            }
        }

    }

    public PaletteBrowserAdapter(final Activity activity, final Drawable firstDrawable, final Drawable secondDrawable, final SkuUnit2 skuManager) {
        // The factories are passed in enum order, which matches the ordinals returned by
        // getItemViewType.
        super(activity, Arrays.asList(ViewType.values()));
        this.firstDrawable = firstDrawable;
        this.secondDrawable = secondDrawable;
        this.skuManager = skuManager;
    }

    @NonNull
    @Override
    public Single<PaletteBrowserAdapter.PaletteItemColors> fetchItemState(final int position) {
        // The item is wrapped in a Single and mapped to its color state; an exception from
        // createPaletteItem becomes an error on the Single.
        return Single.just(getItem(position))
                .map(item -> createPaletteItem(position, item));
    }

    @Override
    public void onBindViewHolder(final PaletteViewHolder holder, final int position) {
        // Drawables are bound first because the preview holders build their ColorChooser from
        // them, and bindColors later draws through that chooser.
        holder.bindDrawables(firstDrawable, secondDrawable);
        BrowserItem item = getItem(position);
        holder.bindTitle(item.getTitle());
        holder.bindTextColor(item.getTextColor());
        holder.bindName(item.getSourceName());
        // The row stays hidden until bindState supplies its colors, so a recycled row never
        // briefly shows the previous item's colors.
        holder.itemView.setVisibility(View.INVISIBLE);
        super.onBindViewHolder(holder, position);
    }

    @Override
    public void bindState(final PaletteViewHolder holder, final PaletteItemColors item) {
        // This is the other half of the INVISIBLE set in onBindViewHolder: the base state is
        // bound, then the colors, and only then is the row shown.
        super.bindState(holder, item);
        holder.bindColors(item.colors);
        holder.itemView.setVisibility(View.VISIBLE);
    }

    public final void onItemRemoved(final int position) {
        // When the selected palette is removed, the selection moves to one of the following palettes
        String selectedName;
        // The replacement id is read before the removal. Position+1 is tried first, and position+2
        // if that row is a title or past the end. For example, removing the selected row 3 when
        // row 4 is a title picks row 5's id, which findPositionOf then finds at index 4.
        if (getFirstSelectedPosition() == position) {
            selectedName = getPaletteNameAt(position + 1);
            if (TextUtils.isEmpty(selectedName)) {
                selectedName = getPaletteNameAt(position + 2);
            }
        } else {
            // No reselection happens when an unselected row is removed, or when neither of the
            // next two rows is a palette.
            selectedName = "";
        }

        items.remove(position);
        if (!TextUtils.isEmpty(selectedName)) {
            setSelectedPosition(findPositionOf(selectedName));
        }

        // A full refresh is needed because every position after the removed row shifts down by
        // one.
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(final int position) {
        // The view type comes from the item itself; for palette items it is chosen from the color
        // count.
        return getItem(position).getViewType();
    }

    /**
     * Each call starts a new task. The returned future becomes true only once the items are set,
     * and it never completes if the adapter is garbage collected first.
     */
    public final ListenableFuture<Boolean> loadPalettes(EyeShadowPanel.PaletteCategory category) {
        PaletteLoadTask task = new PaletteLoadTask(this, category);
        task.execute();
        return task.result;
    }

    public static class PaletteItemColors extends SkuItemAdapter.ItemState {
        public final List<YMKPrimitiveData.ColorData> colors;

        public PaletteItemColors(int position, SkuUnit2.PaletteItem item) {
            super(position, item);
            // The palette's color list is taken when the state is fetched, for later use by
            // bindState.
            colors = item.getColors();
        }
    }

    /**
     * Every bind method in this base holder does nothing, so each subclass overrides only what its
     * layout has; for example, a title row ignores names, colors and drawables.
     */
    public static class PaletteViewHolder extends ColorItemAdapter.ColorViewHolder {
        public PaletteViewHolder(View itemView) {
            super(itemView);
        }

        public void bindName(String name) {}

        public void bindTitle(String title) {}

        public void bindTextColor(int textColor) {}

        public void bindColors(List<YMKPrimitiveData.ColorData> colors) {}

        public void bindDrawables(Drawable defaultBgDrawable, Drawable selectedBgDrawable) {}

        public static class TitleViewHolder extends PaletteViewHolder {
            public final TextView titleView;

            public TitleViewHolder(View itemView) {
                super(itemView);
                titleView = (TextView) findViewById2(R.id.titleTextView);
            }

            @Override
            public void bindTitle(String title) {
                // An empty or null title hides the text with INVISIBLE rather than GONE, so the
                // row keeps its height.
                if (TextUtils.isEmpty(title)) {
                    titleView.setVisibility(View.INVISIBLE);
                } else {
                    titleView.setVisibility(View.VISIBLE);
                    titleView.setText(title);
                }
            }

            @Override
            public void bindTextColor(int textColor) {
                titleView.setTextColor(textColor);
            }
        }

        public static class ColorPreviewViewHolder extends PaletteViewHolder {
            /**
             * Set in bindDrawables rather than in the constructor, so it is null until the first
             * bind; onBindViewHolder binds drawables before any colors reach bindColors.
             */
            public ColorChooser colorPreviewer;
            public final TextView paletteNameView;

            public ColorPreviewViewHolder(View itemView) {
                super(itemView);
                paletteNameView = (TextView) findViewById2(R.id.colorPreviewerPaletteName);
            }

            @Override
            public void bindName(String name) {
                paletteNameView.setText(name);
            }

            @Override
            public void bindColors(List<YMKPrimitiveData.ColorData> colors) {
                colorPreviewer.setColors(colors);
            }
        }

        public static class SingleColorViewHolder extends ColorPreviewViewHolder {
            public SingleColorViewHolder(View itemView) {
                super(itemView);
            }

            @Override
            public void bindDrawables(Drawable defaultBgDrawable, Drawable selectedBgDrawable) {
                // A new chooser is built on every bind, with the single color slot id and no arrow
                // ids.
                colorPreviewer = new ColorChooser.Builder(itemView)
                        .setDefaultDrawable(defaultBgDrawable)
                        .setSelectedDrawable(selectedBgDrawable)
                        .setColorIds(ImmutableList.of(R.id.colorChooser1))
                        .setArrowIds(Collections.<Integer>emptyList())
                        .build();
            }
        }

        public static class MultiColorViewHolder extends ColorPreviewViewHolder {
            public MultiColorViewHolder(View itemView) {
                super(itemView);
            }

            @Override
            public void bindDrawables(Drawable defaultBgDrawable, Drawable selectedBgDrawable) {
                // Unlike the single-color holder, no color ids are passed to the builder here.
                colorPreviewer = new ColorChooser.Builder(itemView)
                        .setDefaultDrawable(defaultBgDrawable)
                        .setSelectedDrawable(selectedBgDrawable)
                        .setArrowIds(Collections.<Integer>emptyList())
                        .build();
            }
        }
    }

    /**
     * The base item returns fixed values: view type -1, span 0, an empty title and source name,
     * and text color 0. Palette items override the view type, the span size and the source name.
     */
    public static class BrowserItem extends ColorItemAdapter.ColorItemWrapper {

        public static class PaletteBrowserItem extends BrowserItem {
            public final int colorCount;

            public PaletteBrowserItem(final SkuUnit2.PaletteItem item) {
                super(item);
                // The color count is read once, at construction, and decides the view type.
                colorCount = item.getPaletteData().getColorCount();
            }

            @Override
            public String getSourceName() {
                YMKPrimitiveData.PaletteData palette = sku.getPaletteData();
                // Only downloaded palettes show their name; any other source type gets an empty
                // string.
                return palette.getSourceType() == YMKPrimitiveData.SourceType.DOWNLOAD ? palette.getName() : "";
            }

            @Override
            public int getViewType() {
                // Example: 1 color gives PALETTE_SINGLE_COLOR (ordinal 1), 2 to 5 colors give
                // PALETTE_MULTI_COLOR (ordinal 2), and any other count, such as 0 or 6, falls back
                // to TITLE (ordinal 0).
                switch (colorCount) {
                    case 1:
                        return ViewType.PALETTE_SINGLE_COLOR.ordinal();
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                        return ViewType.PALETTE_MULTI_COLOR.ordinal();
                    default:
                        return ViewType.TITLE.ordinal();
                }
            }

            @Override
            public int getSpanSize() {
                // Every palette item takes one grid span.
                return 1;
            }
        }

        public BrowserItem(final SkuUnit2.PaletteItem item) {
            super(item);
        }

        public int getViewType() {
            return -1;
        }

        public int getSpanSize() {
            return 0;
        }

        public String getTitle() {
            return "";
        }

        public String getSourceName() {
            return "";
        }

        public int getTextColor() {
            return 0;
        }

    }

    public final String getPaletteNameAt(final int position) {
        // The bounds check comes before getItem, so a position at or past the end, or a title row,
        // gives an empty string; onItemRemoved uses that empty string as the signal to try the
        // next position.
        return position < getItemCount() && getItem(position).getViewType() != ViewType.TITLE.ordinal() ? getItem(position).getId() : "";
    }

    public class BrowserSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {
        public BrowserSpanSizeLookup() {
            // Lets GridLayoutManager cache the span index it computes for each position instead of
            // recomputing it.
            setSpanIndexCacheEnabled(true);
        }
        @Override
        public int getSpanSize(final int position) {
            // An invalid position is logged and given a span of 1 instead of reaching getItem.
            if (!isValidPosition(position)) {
                Log.wtf("PaletteBrowserAdapter", "BrowserSpanSizeLookup#getSpanSize", new Throwable("position " + position + " is invalid, item count: " + getItemCount()));
                return 1;
            }
            return getItem(position).getSpanSize();
        }
    }

    public GridLayoutManager.SpanSizeLookup getSpanSizeLookup() {
        return spanSizeLookup;
    }

    public EyeShadowPanel.PaletteCategory getCurrentCategory() {
        return currentCategory;
    }

    public ListenableFuture<Boolean> selectCategory(final EyeShadowPanel.PaletteCategory category) {
        // Choosing the current category again returns the pending or finished future without a
        // reload. A new category replaces currentCategory and the future at once, before its load
        // finishes.
        if (category == currentCategory) {
            return pendingPalettes;
        }
        currentCategory = category;
        pendingPalettes = loadPalettes(category);
        return pendingPalettes;
    }

    /**
     * Declared to throw, so that a failure inside fetchItemState's map reaches the Single as an
     * error.
     */
    public static PaletteItemColors createPaletteItem(final int position, final BrowserItem item) throws Exception {
        return new PaletteItemColors(position, item.sku);
    }

    /**
     * Static accessor for the load task, which is a static nested class and reaches the adapter
     * only through a weak reference.
     */
    public static SkuUnit2 getSkuManager(final PaletteBrowserAdapter outer) {
        return outer.skuManager;
    }

    /**
     * Holds the adapter weakly, so a running load does not keep it alive. The category is fixed
     * when the task is created, so a later selectCategory call does not change what this task
     * loads.
     */
    public static final class PaletteLoadTask extends AsyncTask<Void, Void, List<BrowserItem>> {
        public final Reference<PaletteBrowserAdapter> adapterRef;
        public final EyeShadowPanel.PaletteCategory category;
        public final SettableFuture<Boolean> result = SettableFuture.create();

        public PaletteLoadTask(final PaletteBrowserAdapter owner, final EyeShadowPanel.PaletteCategory category) {
            adapterRef = new WeakReference<>(owner);
            this.category = category;
        }

        @WorkerThread
        @Override
        public List<BrowserItem> doInBackground(final Void... params) {
            PaletteBrowserAdapter adapter = adapterRef.get();
            if (adapter == null) {
                // A null result reaches onPostExecute, which does nothing because the weak
                // reference is cleared there as well.
                return null;
            }
            int colorCount = category.colorCount;
            SkuUnit2 skuManager = getSkuManager(adapter);
            // A color count of zero stands for all palettes
            return colorCount == 0 ? loadAllPalettes(skuManager) : loadPalettesByCount(colorCount, skuManager);
        }

        @WorkerThread
        public final List<BrowserItem> loadAllPalettes(final SkuUnit2 skuManager) {
            // Items keep the order in which the SKU unit returns its palettes.
            List<SkuUnit2.PaletteItem> palettes = skuManager.getAllPalettes();
            List<BrowserItem> items = new ArrayList<>();
            for (SkuUnit2.PaletteItem palette : palettes) {
                items.add(new BrowserItem.PaletteBrowserItem(palette));
            }
            return items;
        }

        @WorkerThread
        public final List<BrowserItem> loadPalettesByCount(final int colorCount, final SkuUnit2 skuManager) {
            List<BrowserItem> items = new ArrayList<>();
            for (SkuUnit2.PaletteItem palette : skuManager.getPalettesByColorCount(colorCount)) {
                items.add(new BrowserItem.PaletteBrowserItem(palette));
            }
            return items;
        }

        @Override
        public void onPostExecute(final List<BrowserItem> items) {
            PaletteBrowserAdapter adapter = adapterRef.get();
            if (adapter != null) {
                // AsyncTask runs this on the main thread, so the items are replaced where the
                // adapter is bound. The future is set afterwards, so anything waiting on it
                // already sees the new list.
                adapter.setItems(items);
                result.set(true);
            }
        }
    }
}
