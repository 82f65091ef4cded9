/*
 * Shows makeup pattern thumbnails in a RecyclerView for consultation mode, turning each
 * SkuUnit2.PatternItem into a BasePatternAdapter.PatternItem and marking the first selected
 * position with a checkmark. loadItems builds the converted list on the background scheduler and
 * delivers the result on the main thread. It hands the list to setItems in doFinally, so the list
 * is submitted whether the Single succeeds or fails, but only once the Single is subscribed. Each
 * of the four nested subclasses gets its view holders from an enum of factories whose ordinals
 * serve as view types. Every factory switches layouts when ConsultationModeUnit.isOptionW() is
 * true.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel.consultationmode;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.consultation.ConsultationModeUnit;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuUnit2;

import app.colorlist.BasePatternAdapter;
import app.colorlist.SelectableAdapter;
import app.colorlist.SkuPatternAdapter;
import executor.AppSchedulers;
import io.reactivex.Single;
import schedulers.SchedulerProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class OneBrandPatternAdapter extends SkuPatternAdapter<BasePatternAdapter.PatternItem, BasePatternAdapter.PatternViewHolder> {

    public OneBrandPatternAdapter(Fragment fragment, RecyclerView recyclerView, @NonNull List<? extends SelectableAdapter.ViewHolderFactory<BasePatternAdapter.PatternViewHolder>> viewHolderFactories) {
        super(fragment, recyclerView, viewHolderFactories);
    }

    @Override
    public BasePatternAdapter.PatternItem createDefaultItem(@NonNull SkuUnit2.PatternItem pattern) {
        return new BasePatternAdapter.PatternItem(pattern);
    }

    /**
     * The checkmark is set on both branches because holders are recycled: one shown at an earlier
     * position would otherwise stay visible at a new one.
     */
    @Override
    public void onBindViewHolder(BasePatternAdapter.PatternViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        BasePatternAdapter.PatternItem patternItem = getItem(position);
        holder.loadImage(patternItem.getThumbnail());

        if (position == getFirstSelectedPosition()) {
            holder.setCheckmarkVisible(true);
        } else {
            holder.setCheckmarkVisible(false);
        }
    }

    /**
     * The list is created outside the callable so that doFinally can submit it even after a
     * failure. If createDefaultItem throws on the third of three patterns, the two items already
     * added are still passed to setItems.
     */
    public Single<List<BasePatternAdapter.PatternItem>> loadItems(@NonNull final List<SkuUnit2.PatternItem> patterns) {
        final List<BasePatternAdapter.PatternItem> items = new ArrayList<>();
        return Single
                .fromCallable(() -> collectItems(patterns, items))
                .subscribeOn(AppSchedulers.background)
                .observeOn(SchedulerProvider.mainThread())
                .doFinally(() -> submitItems(items));
    }

    /**
     * Appends in input order and returns the same list it filled; an empty pattern list leaves the
     * list empty.
     */
    private List<BasePatternAdapter.PatternItem> collectItems(@NonNull final List<SkuUnit2.PatternItem> patterns, @NonNull List<BasePatternAdapter.PatternItem> items) throws Exception {
        for (SkuUnit2.PatternItem item : patterns) {
            items.add(createDefaultItem(item));
        }
        return items;
    }

    private void submitItems(List items) throws Exception {
        setItems(items);
    }

    /**
     * Has a single view type, so every position maps to PATTERN, ordinal 0.
     */
    public static class LivePatternAdapter extends OneBrandPatternAdapter {
        public LivePatternAdapter(Fragment fragment, RecyclerView recyclerView) {
            super(fragment, recyclerView, Arrays.asList(LivePatternAdapter.ViewType.values()));
        }

        @Override
        public int getViewType() {
            return ViewType.PATTERN.ordinal();
        }

        @Override
        public int getItemViewType(int position) {
            return ViewType.PATTERN.ordinal();
        }

        public enum ViewType implements SelectableAdapter.ViewHolderFactory<BasePatternAdapter.PatternViewHolder> {
            PATTERN {
                @Override
                public BasePatternAdapter.PatternViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
                    return new BasePatternAdapter.PatternViewHolder(inflater.inflate(ConsultationModeUnit.isOptionW() ? R.layout.item_pattern_accessibility : R.layout.consultation_item_pattern, parent, false));
                }
            };

            private ViewType() {
            }
        }
    }

    /**
     * Uses two view types: the entry whose GUID is Eyebrow_general gets the ORIGINAL layout, and
     * every other entry gets PATTERN.
     */
    public static class LiveEyebrowPatternAdapter extends OneBrandPatternAdapter {
        public LiveEyebrowPatternAdapter(Fragment fragment, RecyclerView recyclerView) {
            // Factories are listed in enum order, so ORIGINAL sits at index 0 and PATTERN at index
            // 1, matching their ordinals.
            super(fragment, recyclerView, Arrays.asList(ViewType.values()));
        }

        @Override
        public int getViewType() {
            return ViewType.PATTERN.ordinal();
        }

        @Override
        public int getItemViewType(int position) {
            ViewType viewType;
            // Matching ignores case, so EYEBROW_GENERAL also selects ORIGINAL. A null GUID makes
            // equalsIgnoreCase return false, which gives PATTERN. Any exception from getItem or
            // getGuid also falls back to PATTERN.
            try {
                viewType = "Eyebrow_general".equalsIgnoreCase(getItem(position).getGuid()) ? ViewType.ORIGINAL : ViewType.PATTERN;
            } catch (Exception e) {
                viewType = ViewType.PATTERN;
            }

            return viewType.ordinal();
        }

        @Override
        public final Single<List<BasePatternAdapter.PatternItem>> loadItems(@NonNull final List<SkuUnit2.PatternItem> patterns) {
            final List<BasePatternAdapter.PatternItem> items = new ArrayList<>();
            return Single
                    .fromCallable(() -> collectItems(patterns, items))
                    .subscribeOn(AppSchedulers.background)
                    .observeOn(SchedulerProvider.mainThread())
                    .doFinally(() -> submitItems(items));
        }

        private List<BasePatternAdapter.PatternItem> collectItems(@NonNull final List<SkuUnit2.PatternItem> patterns, @NonNull List<BasePatternAdapter.PatternItem> items) throws Exception {
            for (SkuUnit2.PatternItem item : patterns) {
                items.add(createDefaultItem(item));
            }
            return items;
        }

        private void submitItems(List items) throws Exception {
            setItems(items);
        }

        public enum ViewType implements SelectableAdapter.ViewHolderFactory<BasePatternAdapter.PatternViewHolder> {
            ORIGINAL {
                @Override
                public BasePatternAdapter.PatternViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
                    return new BasePatternAdapter.PatternViewHolder(inflater.inflate(ConsultationModeUnit.isOptionW() ? R.layout.item_pattern_original_accessibility : R.layout.item_pattern_original, parent, false));
                }
            },
            PATTERN {
                @Override
                public BasePatternAdapter.PatternViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
                    return new BasePatternAdapter.PatternViewHolder(inflater.inflate(ConsultationModeUnit.isOptionW() ? R.layout.item_pattern_accessibility : R.layout.item_pattern_eyebrow, parent, false));
                }
            };

            private ViewType() {
            }
        }
    }

    /**
     * Has a single view type, so every position uses the contour pattern layout with ordinal 0.
     */
    public static class LiveContourPatternAdapter extends OneBrandPatternAdapter {
        public LiveContourPatternAdapter(Fragment fragment, RecyclerView recyclerView) {
            super(fragment, recyclerView, Arrays.asList(LiveContourPatternAdapter.ViewType.values()));
        }

        @Override
        public int getViewType() {
            return LiveContourPatternAdapter.ViewType.PATTERN.ordinal();
        }

        @Override
        public int getItemViewType(int position) {
            return LiveContourPatternAdapter.ViewType.PATTERN.ordinal();
        }

        public enum ViewType implements SelectableAdapter.ViewHolderFactory<BasePatternAdapter.PatternViewHolder> {
            PATTERN {
                @Override
                public BasePatternAdapter.PatternViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
                    return new BasePatternAdapter.PatternViewHolder(inflater.inflate(ConsultationModeUnit.isOptionW() ? R.layout.item_contour_pattern_accessibility : R.layout.item_contour_pattern, parent, false));
                }
            };

            private ViewType() {
            }
        }
    }

    /**
     * Reserves position 0 for a "none" entry built from defaultItem, and the patterns follow it.
     */
    public static class LiveEyeColorPatternAdapter extends OneBrandPatternAdapter {
        public LiveEyeColorPatternAdapter(Fragment fragment, RecyclerView recyclerView) {
            super(fragment, recyclerView, Arrays.asList(LiveEyeColorPatternAdapter.ViewType.values()));
        }

        private void submitItems(List items) throws Exception {
            setItems(items);
        }

        @Override
        public int getViewType() {
            return ViewType.PATTERN.ordinal();
        }

        /**
         * Static, so callers can get the NONE ordinal (0) without an adapter instance.
         */
        public static int getNoneViewType() {
            return ViewType.NONE.ordinal();
        }

        @Override
        public int getItemViewType(int position) {
            // The default position gets NONE (0) and every other position gets PATTERN (1).
            return isDefaultPosition(position) ? getNoneViewType() : getViewType();
        }

        /**
         * Wraps each pattern with the PatternItem constructor instead of createDefaultItem. It
         * appends after anything already in the list, which here is the default item.
         */
        public static List<BasePatternAdapter.PatternItem> collectItems(@NonNull final List<SkuUnit2.PatternItem> patterns, @NonNull List<BasePatternAdapter.PatternItem> items) throws Exception {
            for (SkuUnit2.PatternItem item : patterns) {
                BasePatternAdapter.PatternItem noneItem = new BasePatternAdapter.PatternItem(item);
                items.add(noneItem);
            }
            return items;
        }

        /**
         * The default item is added and submitted at once on the calling thread, so the none entry
         * appears before the background pass runs. The pass then appends the patterns to that same
         * list, and doFinally submits it again. With two patterns the final list is [default, p1,
         * p2].
         */
        @Override
        public final Single<List<BasePatternAdapter.PatternItem>> loadItems(@NonNull final List<SkuUnit2.PatternItem> patterns) {
            final List<BasePatternAdapter.PatternItem> items = new ArrayList<>();
            items.add(defaultItem);
            setItems(items);
            return Single
                    .fromCallable(() -> collectItems(patterns, items))
                    .subscribeOn(AppSchedulers.background)
                    .observeOn(SchedulerProvider.mainThread())
                    .doFinally(() -> submitItems(items));
        }

        public enum ViewType implements SelectableAdapter.ViewHolderFactory<BasePatternAdapter.PatternViewHolder> {
            NONE {
                @Override
                public BasePatternAdapter.PatternViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
                    return new BasePatternAdapter.PatternViewHolder(inflater.inflate(ConsultationModeUnit.isOptionW() ? R.layout.item_color_none_accessibility : R.layout.item_color_none, parent, false));
                }
            },
            PATTERN {
                @Override
                public BasePatternAdapter.PatternViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
                    return new BasePatternAdapter.PatternViewHolder(inflater.inflate(ConsultationModeUnit.isOptionW() ? R.layout.item_pattern_eye_color_pattern_accessibility_consultation : R.layout.item_pattern_eye_color_pattern_consultation, parent, false));
                }
            };

            private ViewType() {
            }
        }
    }
}
