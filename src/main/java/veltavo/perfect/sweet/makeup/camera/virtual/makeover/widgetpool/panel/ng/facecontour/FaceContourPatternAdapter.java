/*
 * Drives a face-contour pattern picker list in a RecyclerView: the first row is a default item
 * drawn with a "none" layout and every later row is a pattern thumbnail. loadPatterns puts the
 * default item on screen at once, then wraps the given patterns on a background scheduler and
 * republishes the same list on the main thread once the Single ends. Nothing in this panel reports
 * needing a purchase.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.ng.facecontour;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuUnit2;

import app.colorlist.BasePatternAdapter;
import app.colorlist.SelectableAdapter;
import app.colorlist.SkuPatternAdapter;
import executor.AppSchedulers;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class FaceContourPatternAdapter extends SkuPatternAdapter<FaceContourPatternAdapter.PatternItem, FaceContourPatternAdapter.PatternViewHolder> {

    public FaceContourPatternAdapter(@NonNull Fragment fragment, RecyclerView recyclerView) {
        // The factories are passed in enum declaration order, so each constant's ordinal equals
        // its index in this list, and the ordinals returned as view types line up with it.
        super(fragment, recyclerView, Arrays.asList(ViewType.values()));
    }

    @Override
    public int getViewType() {
        return ViewType.PATTERN.ordinal();
    }

    @Override
    public int getItemViewType(int position) {
        // Only the default position gets the NONE layout; every other row uses PATTERN.
        return (isDefaultPosition(position) ? ViewType.NONE : ViewType.PATTERN).ordinal();
    }

    @Override
    public void onBindViewHolder(@NonNull PatternViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        // The base binding runs first, then the row's thumbnail is loaded.
        holder.loadImage(getItem(position).getThumbnail());
    }

    @Override
    @WorkerThread
    public PatternItem createDefaultItem(SkuUnit2.PatternItem patternItem) {
        return new PatternItem(patternItem);
    }

    /**
     * The adapter shows a list holding just the default item right away, even if the Single is
     * never subscribed. The wrapping runs only on subscription. doFinally fires on success, error
     * or disposal, so the list is published in every case. For example, with two patterns the list
     * ends up with three items, with the default item at position 0.
     */
    public final Single<List<PatternItem>> loadPatterns(Iterable<SkuUnit2.PatternItem> skuPatternItems) {
        final List<PatternItem> items = new ArrayList<>();
        items.add(defaultItem);
        setItems(items);
        // Wrap the patterns in the background, then publish the full list on the main thread
        return Single.fromCallable(() -> wrapPatterns(skuPatternItems, items))
                .subscribeOn(AppSchedulers.background)
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(() -> appendPatterns(items));
    }

    private void appendPatterns(List<PatternItem> patterns) throws Exception {
        setItems(patterns);
    }

    /**
     * Appends one wrapper per pattern, in iteration order, to the given list and returns that same
     * list. An empty iterable leaves the list as it is.
     */
    public static List<PatternItem> wrapPatterns(Iterable<SkuUnit2.PatternItem> skuPatternItems, List<PatternItem> items) throws Exception {
        for (SkuUnit2.PatternItem item : skuPatternItems) {
            items.add(new PatternItem(item));
        }
        return items;
    }

    /**
     * Each constant inflates its own row layout and ignores the passed inflater, using the
     * container's context instead.
     */
    public enum ViewType implements SelectableAdapter.ViewHolderFactory<PatternViewHolder> {
        NONE {
            @NonNull
            @Override
            public PatternViewHolder createViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup container) {
                final View view = LayoutInflater.from(container.getContext())
                        .inflate(R.layout.item_thumbnail_face_contour_none, container, false);
                return new PatternViewHolder(view);
            }
        },
        PATTERN {
            @NonNull
            @Override
            public PatternViewHolder createViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup container) {
                final View view = LayoutInflater.from(container.getContext())
                        .inflate(R.layout.item_thumbnail_face_contour, container, false);
                return new PatternViewHolder(view);
            }
        }
    }

    public static final class PatternItem extends BasePatternAdapter.PatternItem {

        @WorkerThread
        public PatternItem(@NonNull SkuUnit2.PatternItem item) {
            super(item);
        }

        /**
         * Patterns in this panel never report needing a purchase.
         */
        @Override
        public boolean needsPurchase() {
            return false;
        }
    }

    public static class PatternViewHolder extends BasePatternAdapter.PatternViewHolder {

        public PatternViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }
}
