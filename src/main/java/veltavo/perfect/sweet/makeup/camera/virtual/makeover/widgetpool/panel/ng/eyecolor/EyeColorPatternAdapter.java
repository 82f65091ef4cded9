/*
 * Shows a pattern list whose first row is a fixed default (no pattern) item, followed by one row
 * per SKU pattern. loadPatterns builds the rows in fillItems on the database query scheduler, then
 * switches to the main thread, where submitPatterns clears the edit marks and installs the list.
 * Row 0 always uses the ORIGINAL layout and every other row uses the PATTERN edit layout. Rows
 * passed to markEdited are remembered until the next submit, and isEditable refuses the default
 * row.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.ng.eyecolor;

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

import app.ids.YmkDatabase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.reactivex.Single;

public final class EyeColorPatternAdapter extends SkuPatternAdapter<EyeColorPatternAdapter.EyeColorPatternItem, EyeColorPatternAdapter.EyeColorPatternHolder> {

    /** Positions whose pattern was drawn with the picker's own colours in this panel. */
    private final java.util.Set<Integer> editedPositions = new java.util.HashSet<>();

    public EyeColorPatternAdapter(Fragment fragment, RecyclerView recyclerView) {
        super(fragment, recyclerView, Arrays.asList(ViewType.values()));
    }

    private List<EyeColorPatternItem> fillItems(List<EyeColorPatternAdapter.EyeColorPatternItem> items, List<SkuUnit2.PatternItem> skuPatterns) throws Exception {
        // defaultItem goes in first so it lands at position 0, which getItemViewType always treats
        // as the ORIGINAL row.
        items.add(defaultItem);
        for (SkuUnit2.PatternItem p : skuPatterns) {
            items.add(createDefaultItem(p));
        }
        return items;
    }

    /** Every pattern but the default (no pattern) row can be edited. */
    public boolean isEditable(int position) {
        // For example, with a default row and three patterns (count 4), positions 1 to 3 are
        // editable, while 0, -1 and 4 are not.
        return position >= 0 && position < getItemCount() && !isDefaultPosition(position);
    }

    public void markEdited(int position) {
        editedPositions.add(position);
    }

    public boolean isEdited(int position) {
        return editedPositions.contains(position);
    }

    @Override
    public int getViewType() {
        return ViewType.PATTERN.ordinal();
    }

    public String lastPatternName() {
        String patternName = null;
        // Each selected position overwrites the name, so the result is the guid of the last
        // position the loop visits, or null when nothing is selected.
        for (int i : getSelectedPositions()) {
            EyeColorPatternItem item = getItem(i);
            patternName = item.getGuid();
        }
        return patternName;
    }

    @WorkerThread
    @Override
    public EyeColorPatternItem createDefaultItem(@NonNull SkuUnit2.PatternItem pattern) {
        return new EyeColorPatternItem(pattern);
    }

    @Override
    public void onBindViewHolder(EyeColorPatternHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        // Runs after the base bind and loads the thumbnail of the item at this position, including
        // the default row.
        holder.loadImage(getItem(position).getThumbnail());
    }

    public int findPatternPosition() {
        for (int i = 0; i < getItemCount(); i++) {
            // With getItemViewType as written, this finds position 1 whenever there are at least
            // two rows.
            if (getItemViewType(i) == ViewType.PATTERN.ordinal()) {
                return i;
            }
        }
        // Falls back to 0 when no PATTERN row exists, for example when only the default row is
        // present.
        return 0;
    }

    private void submitPatterns(List<EyeColorPatternItem> items) throws Exception {
        // Marks index the previous list, so they are cleared before the new rows are installed.
        editedPositions.clear();
        setItems(items);
    }

    @Override
    public int getItemViewType(int position) {
        // The layout depends only on the position, not on the item, so the default item must stay
        // at index 0.
        return (position == 0 ? ViewType.ORIGINAL : ViewType.PATTERN).ordinal();
    }

    public final Single<List<EyeColorPatternItem>> loadPatterns(List<SkuUnit2.PatternItem> skuPatterns) {
        // The same list object is filled on the worker and then handed to submitPatterns, so the
        // emitted result and the installed rows are one list.
        List<EyeColorPatternItem> items = new ArrayList<>();
        // fromCallable runs on queryScheduler, and observeOn moves doOnSuccess to the main thread,
        // so setItems is always called on the main thread; a failure in fillItems skips the
        // submit.
        return Single.fromCallable(() -> fillItems(items, skuPatterns)).subscribeOn(YmkDatabase.queryScheduler).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).doOnSuccess(result -> submitPatterns(items));
    }

    public static class EyeColorPatternItem extends BasePatternAdapter.PatternItem {

        @WorkerThread
        public EyeColorPatternItem(@NonNull SkuUnit2.PatternItem item) {
            super(item);
        }
    }

    public static class EyeColorPatternHolder extends BasePatternAdapter.PatternViewHolder {
        public EyeColorPatternHolder(View itemView) {
            super(itemView);
        }

        /**
         * Used for every non-default row through the PATTERN factory.
         */
        public static final class PatternEditHolder extends EyeColorPatternAdapter.EyeColorPatternHolder {
            public PatternEditHolder(View itemView) {
                super(itemView);
            }
        }

        /**
         * Used only for row 0 through the ORIGINAL factory.
         */
        public static final class OriginalPatternHolder extends EyeColorPatternAdapter.EyeColorPatternHolder {
            public OriginalPatternHolder(View itemView) {
                super(itemView);
            }
        }
    }

    public enum ViewType implements SelectableAdapter.ViewHolderFactory<EyeColorPatternAdapter.EyeColorPatternHolder> {
        ORIGINAL {
            @Override
            public EyeColorPatternAdapter.EyeColorPatternHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
                // Row 0 uses the plain none layout.
                final View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_color_feature_none, parent, false);
                return new EyeColorPatternAdapter.EyeColorPatternHolder.OriginalPatternHolder(itemView);
            }
        },
        PATTERN {
            @Override
            public EyeColorPatternAdapter.EyeColorPatternHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
                // Inflated without attaching; the RecyclerView adds the view itself.
                final View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pattern_eye_color_pattern_edit, parent, false);
                return new EyeColorPatternAdapter.EyeColorPatternHolder.PatternEditHolder(itemView);
            }
        };
    }
}
