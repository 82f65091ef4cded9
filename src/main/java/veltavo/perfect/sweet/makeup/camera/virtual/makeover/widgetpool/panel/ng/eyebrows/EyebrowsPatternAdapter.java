/*
 * Builds and shows the list of eyebrow pattern choices. loadItems runs buildItems on the database
 * query scheduler and wraps each SKU pattern through createDefaultItem. Back on the main thread,
 * it hands the finished list to setItems. buildItems has two orderings, chosen by isOriginalFirst,
 * and only one of them includes the adapter's default item. getItemViewType maps each position to
 * the none, original or pattern layout, using ordinals that match the factory list passed to the
 * superclass.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.ng.eyebrows;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.ids.YmkDatabase;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuUnit2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.colorlist.BasePatternAdapter;
import app.colorlist.SelectableAdapter;
import app.colorlist.SkuPatternAdapter;

import io.reactivex.Single;

public class EyebrowsPatternAdapter extends SkuPatternAdapter<EyebrowsPatternAdapter.PatternItem, EyebrowsPatternAdapter.PatternViewHolder> {

    /**
     * Construction is marked for a worker thread. In this adapter, items are created inside
     * buildItems, which runs on the query scheduler.
     */
    public static final class PatternItem extends BasePatternAdapter.PatternItem {
        @WorkerThread
        public PatternItem(@NonNull final SkuUnit2.PatternItem patternItem) {
            super(patternItem);
        }
    }

    public static class PatternViewHolder extends BasePatternAdapter.PatternViewHolder {
        public PatternViewHolder(View itemView) {
            super(itemView);
        }
    }

    public enum ViewType implements SelectableAdapter.ViewHolderFactory<PatternViewHolder> {
        NONE {
            @Override
            public PatternViewHolder createViewHolder(final LayoutInflater inflater, final ViewGroup parent) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pattern_none, parent, false);
                return new PatternViewHolder(view);
            }
        },
        ORIGINAL {
            @Override
            public PatternViewHolder createViewHolder(final LayoutInflater inflater, final ViewGroup parent) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pattern_eyebrow_original, parent, false);
                return new PatternViewHolder(view);
            }
        },
        PATTERN {
            @Override
            public PatternViewHolder createViewHolder(final LayoutInflater inflater, final ViewGroup parent) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pattern_feature, parent, false);
                return new PatternViewHolder(view);
            }

        },
    }

    @Override
    @WorkerThread
    public PatternItem createDefaultItem(SkuUnit2.PatternItem patternItem) {
        return new EyebrowsPatternAdapter.PatternItem(patternItem);
    }

    public EyebrowsPatternAdapter(final Fragment fragment,
                                  final RecyclerView recyclerView) {
        // Factories are registered in ViewType.values() order: NONE at 0, ORIGINAL at 1 and
        // PATTERN at 2. The ordinals returned by getItemViewType index into this list.
        super(fragment, recyclerView, Arrays.asList(ViewType.values()));
    }

    @Override
    public void onBindViewHolder(PatternViewHolder holder, int position) {
        // The superclass binding runs first, and then the thumbnail of the item at this position
        // is loaded into the holder.
        super.onBindViewHolder(holder, position);
        PatternItem item = getItem(position);
        holder.loadImage(item.getThumbnail());
    }

    @Override
    public int getItemViewType(int position) {
        try {
            // Position 0 uses the none layout when it holds the default item.
            if (position == 0 && getItem(position) == defaultItem) {
                return ViewType.NONE.ordinal();
            } else {
                // The guid check here ignores case, while buildItems compares guids exactly with
                // TextUtils.equals. Custom items never get the original layout, even when their
                // guid matches.
                boolean isOriginal = !getItem(position).getPatternItem().isCustom() && "pattern_eyebrow_210722_original_eyebrow_3D".equalsIgnoreCase(getItem(position).getGuid());
                return (isOriginal ? ViewType.ORIGINAL : ViewType.PATTERN).ordinal();
            }
        } catch (Exception e) {
            // If reading the item, its pattern or its guid throws, the position falls back to the
            // plain pattern layout, so the view type lookup itself does not fail.
            return ViewType.PATTERN.ordinal();
        }
    }

    @Override
    public int getViewType() {
        return ViewType.PATTERN.ordinal();
    }

    /**
     * The items iterable is read off the main thread. When isOriginalFirst is true it is iterated
     * twice, so both passes must yield the same elements.
     */
    public final Single<List<PatternItem>> loadItems(Iterable<SkuUnit2.PatternItem> items, boolean isOriginalFirst) {
        // buildItems fills a fresh list inside the deferred call, and that list is handed to
        // applyItems only once it is complete, so the adapter gets exactly what was built.
        return Single.fromCallable(() -> {
            final List<PatternItem> finalItems = new ArrayList<>();
            return buildItems(isOriginalFirst, items, finalItems);
        }).subscribeOn(YmkDatabase.queryScheduler).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).doOnSuccess(builtItems -> applyItems(builtItems));
    }

    private List<PatternItem> buildItems(boolean isOriginalFirst, Iterable<SkuUnit2.PatternItem> skuPatternItems, List<PatternItem> items) throws Exception {
        // Example without original-first: SKUs [A, Eyebrow_general, original 3D] become [default,
        // A, original 3D], because the general item is removed. With [A, Eyebrow_general] the
        // result is [default, A, Eyebrow_general].
        if (isOriginalFirst == false) {
            // The default item always comes first in this branch, which is the position-0 case
            // that getItemViewType shows with the none layout.
            items.add((PatternItem) defaultItem);
            PatternItem itemGeneral = null;
            PatternItem itemOriginal = null;
            for (SkuUnit2.PatternItem skuPatternItem : skuPatternItems) {
                if (TextUtils.equals(skuPatternItem.getGuid(), "Eyebrow_general")) {
                    // If several SKUs carry the general guid, only the last one built is tracked,
                    // so only that one can be removed below.
                    itemGeneral = createDefaultItem(skuPatternItem);
                    items.add(itemGeneral);
                } else if (TextUtils.equals(skuPatternItem.getGuid(), "pattern_eyebrow_210722_original_eyebrow_3D")) {
                    itemOriginal = createDefaultItem(skuPatternItem);
                    items.add(itemOriginal);
                } else {
                    items.add(createDefaultItem(skuPatternItem));
                }
            }
            // The general pattern is only listed when the original 3D pattern is absent.
            if (itemGeneral != null && itemOriginal != null) {
                items.remove(itemGeneral);
            }
        } else {
            // Here no default item is added. The first SKU with the original 3D guid is placed at
            // index 0, and all others follow in input order. For example, [A, original 3D, B]
            // becomes [original 3D, A, B]. Any further items with that guid are dropped by the
            // second loop, and the general item is kept.
            for (SkuUnit2.PatternItem skuPatternItem : skuPatternItems) {
                if (TextUtils.equals(skuPatternItem.getGuid(), "pattern_eyebrow_210722_original_eyebrow_3D")) {
                    items.add(createDefaultItem(skuPatternItem));
                    break;
                }
            }
            for (SkuUnit2.PatternItem skuPatternItem : skuPatternItems) {
                if (!TextUtils.equals(skuPatternItem.getGuid(), "pattern_eyebrow_210722_original_eyebrow_3D")) {
                    items.add(createDefaultItem(skuPatternItem));
                }
            }
        }
        return items;
    }

    private void applyItems(List<PatternItem> items) throws Exception {
        // Called from doOnSuccess after observeOn, so setItems receives the fully built list on
        // the main thread.
        setItems(items);
    }
}
