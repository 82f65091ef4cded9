/*
 * Supplies the RecyclerView adapters for the camera's pattern pickers. Each nested subclass turns
 * a list of SKU pattern entries into PatternItem rows and picks row layouts through its own
 * ViewType enum, whose ordinal serves as the view type number. loadItems maps the entries off the
 * main thread and hands the finished list to setItems on the main thread, so rows change only
 * after the returned Single is subscribed and succeeds. A static video flag, recomputed by every
 * constructor and shared by all adapters, steers several layout choices when view holders are
 * created. Rows get their touch listener on attach and their thumbnail on bind.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel;

import androidx.annotation.Nullable;
import androidx.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.WorkerThread;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.Globals;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.CameraCtrl;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.PanelDataCenter;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuUnit2;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.VideoConsultationUtility;

import cache.CacheInitializer;

import app.colorlist.BasePatternAdapter;
import app.colorlist.SelectableAdapter;
import app.colorlist.SkuItemAdapter;
import app.colorlist.SkuPatternAdapter;

import com.pf.ymk.model.BeautyMode;

import executor.AppSchedulers;

import io.reactivex.Single;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Each nested subclass passes Arrays.asList of its own ViewType values as the holder factories, so
 * a factory's place in that list equals its ordinal, and the subclasses return those ordinals as
 * view types.
 */
public abstract class CameraPatternAdapter extends SkuPatternAdapter<BasePatternAdapter.PatternItem, CameraPatternAdapter.PatternViewHolder> {
    /**
     * Static, so one value is shared by every instance and the most recently constructed adapter
     * decides it; factories read it through isVideoMode only when they create a holder, so holders
     * made earlier keep the layout they were inflated with.
     */
    public static boolean videoMode = false;

    /**
     * Holder for one pattern row; ItemViewHolder adds nothing to it and is what every subclass
     * except the eye color one creates, while the eye color factories build plain
     * PatternViewHolder.
     */
    public static class PatternViewHolder extends BasePatternAdapter.PatternViewHolder {

        public static class ItemViewHolder extends PatternViewHolder {
            public ItemViewHolder(View view) {
                super(view);
            }
        }

        public PatternViewHolder(View view) {
            super(view);
        }

        /** Shows the pattern's thumbnail in the holder's image. */
        public void setPatternData(com.pf.ymk.model.YMKPrimitiveData.PatternData patternData) {
            loadImage(patternData.getThumbnailUrl());
        }
    }

    /**
     * The flag becomes true when video was requested, when the hosting activity's intent counts as
     * a video intent for CameraCtrl, or when VideoConsultationUtility reports a meeting in
     * progress. If the fragment has no activity yet, the intent check is skipped rather than
     * failing.
     */
    public CameraPatternAdapter(Fragment fragment, RecyclerView recyclerView, List<? extends SelectableAdapter.ViewHolderFactory<PatternViewHolder>> list, boolean videoRequested) {
        super(fragment, recyclerView, list);
        videoMode = videoRequested || ((fragment.getActivity() != null && CameraCtrl.isVideoIntent(fragment.getActivity().getIntent())) || VideoConsultationUtility.isInMeeting());
    }

    public static boolean isVideoMode() {
        return videoMode;
    }

    /**
     * Appends one row per entry, in the order of skus, by way of createDefaultItem, and returns
     * the same list it was given; an empty skus leaves that list as it was.
     */
    private List<BasePatternAdapter.PatternItem> mapSkusToItems(List<SkuUnit2.PatternItem> skus, List<BasePatternAdapter.PatternItem> items) throws Exception {
        for (SkuUnit2.PatternItem patternItem : skus) {
            items.add(createDefaultItem(patternItem));
        }
        return items;
    }

    private void submitItems(List<BasePatternAdapter.PatternItem> list) throws Exception {
        setItems(list);
    }

    /** Touches on the rows go here first (a consultation participant who is not the advisor cannot pick). */
    @Nullable
    public View.OnTouchListener itemTouchListener;

    /**
     * Calls notifyDataSetChanged after storing the listener, but the listener is put on rows in
     * onViewAttachedToWindow, so a holder picks up the new value when it is next attached.
     */
    public void setOnItemTouchListener(@Nullable View.OnTouchListener listener) {
        itemTouchListener = listener;
        notifyDataSetChanged();
    }

    @Override
    public void onViewAttachedToWindow(@NonNull PatternViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // Runs on every attach, so each attached row carries whatever itemTouchListener holds at
        // that moment; a null value sets no touch handling on the row.
        holder.itemView.setOnTouchListener(itemTouchListener);
    }

    /**
     * True when the first selected position passes isValidPosition, so a selection that is out of
     * range counts as none.
     */
    public boolean hasSelectedPattern() {
        return isValidPosition(getFirstSelectedPosition());
    }

    /**
     * Actions are registered per view type number, so in an adapter with several ViewType values
     * (eye color, eyebrow) the none row and the pattern rows can take different actions.
     */
    public void setItemClickListener(int viewType, @Nullable SelectableAdapter.ClickPredicate action) {
        setClickAction(viewType, action);
    }

    /**
     * Same answer as hasSelectedPattern under a second name.
     */
    public boolean hasPatternSelected() {
        return hasSelectedPattern();
    }

    public void select(int position) {
        setSelectedPosition(position);
    }

    /**
     * Linear scan comparing each row's SKU guid with TextUtils.equals, returning the first match
     * or -1; a null guid matches a row whose guid is also null. For rows [g1, g2, g1], looking up
     * g1 gives 0.
     */
    public int indexOfGuid(@Nullable String guid) {
        for (int i = 0; i < getItemCount(); i++) {
            if (TextUtils.equals(getItem(i).sku.getGuid(), guid)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void onBindViewHolder(PatternViewHolder patternViewHolder, int i) {
        super.onBindViewHolder(patternViewHolder, i);
        // The thumbnail is loaded after the parent's bind, so subclasses that call super first get
        // the image before adding their own labels.
        patternViewHolder.setPatternData(getItem(i).getPatternData());
    }

    /**
     * Wraps the SKU entry in a new PatternItem; base and eyebrow mapping call it from inside the
     * background callable, which is why it is marked for a worker thread.
     */
    @Override
    @WorkerThread
    public BasePatternAdapter.PatternItem createDefaultItem(SkuUnit2.PatternItem patternItem) {
        return new BasePatternAdapter.PatternItem(patternItem);
    }

    /**
     * The Single is cold, so nothing is mapped and setItems is not called until a caller
     * subscribes. If mapping throws, the error goes to the subscriber and the current rows stay.
     */
    public Single<List<BasePatternAdapter.PatternItem>> loadItems(List<SkuUnit2.PatternItem> skus) {
        List<BasePatternAdapter.PatternItem> items = new ArrayList<>();
        CameraPatternAdapter adapter = this;
        // Mapping goes through createDefaultItem, which is marked @WorkerThread, so it is given
        // AppSchedulers.background. The same items list is filled there and then handed to setItems in
        // the success callback. Items appear only once that callback has run.
        return Single.fromCallable(() -> adapter.mapSkusToItems(skus, items)).subscribeOn(AppSchedulers.background).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).doOnSuccess(result -> adapter.submitItems(result));
    }

    /**
     * Lipstick picker with a single row type, adding a name label and an optional hot badge to
     * each row.
     */
    public static class LipstickPatternAdapter extends CameraPatternAdapter {
        @Override
        public void onBindViewHolder(PatternViewHolder patternViewHolder, int i) {
            super.onBindViewHolder(patternViewHolder, i);
            BasePatternAdapter.PatternItem patternItem = getItem(i);
            // The label text view and badge are looked up on every bind. They are written only for
            // items whose beauty mode is LIP_STICK; other items leave them as the bound view
            // already had them.
            TextView textView = (TextView) patternViewHolder.itemView.findViewById(R.id.camera_lipstick_pattern_text);
            if (patternItem.getBeautyMode() == BeautyMode.LIP_STICK) {
                // The label text is the string resource PanelDataCenter gives for the item's
                // lipstick type.
                textView.setText(Globals.getInstance().getString(PanelDataCenter.getLipstickPatternNameResId(patternItem.getPatternData().getLipstickType())));
                ImageView hotIcon = (ImageView) patternViewHolder.itemView.findViewById(R.id.hotIcon);
                // Only the thick and bright types may carry the hot badge, and never in video mode
                switch (patternItem.getPatternData().getLipstickType()) {
                    case THICK:
                    case BRIGHT:
                        // For a THICK item with CacheInitializer enabled in camera mode the badge
                        // shows; the same item in video mode falls through to GONE.
                        if (CacheInitializer.isEnabled() && !CameraPatternAdapter.isVideoMode()) {
                            hotIcon.setVisibility(View.VISIBLE);
                            break;
                        }
                        hotIcon.setVisibility(View.GONE);
                        break;
                    default:
                        hotIcon.setVisibility(View.GONE);
                        break;
                }
            }
        }

        public LipstickPatternAdapter(Fragment fragment, RecyclerView recyclerView, boolean videoRequested) {
            super(fragment, recyclerView, Arrays.asList(ViewType.values()), videoRequested);
        }

        @Override
        public int getItemViewType(int i) {
            // Always 0, the ordinal of the enum's only value, whatever the position.
            return ViewType.PATTERN.ordinal();
        }

        @Override
        public int getViewType() {
            return ViewType.PATTERN.ordinal();
        }

        public enum ViewType implements SelectableAdapter.ViewHolderFactory<PatternViewHolder> {
            PATTERN {
                @Override
                public PatternViewHolder createViewHolder(LayoutInflater layoutInflater, ViewGroup viewGroup) {
                    // Video mode at creation time selects the video variant of the lipstick row
                    // layout.
                    return new PatternViewHolder.ItemViewHolder(layoutInflater.inflate(CameraPatternAdapter.isVideoMode() ? R.layout.item_pattern_lipstick_video : R.layout.item_pattern_lipstick, viewGroup, false));
                }
            }
        }
    }

    /**
     * Eye color picker whose row 0 is the adapter's default item, shown as a none row, followed by
     * one row per SKU entry.
     */
    public static class CameraEyeColorPatternAdapter extends CameraPatternAdapter {
        /**
         * Chooses which pair of view types is used: the built-in pair when true, the main-SKU pair
         * when false. loadItems sets it from the first SKU entry.
         */
        public boolean hasBuiltIn;

        /**
         * Unlike the base mapping, this wraps entries with the PatternItem constructor directly
         * instead of createDefaultItem, so an override of createDefaultItem does not affect these
         * rows.
         */
        public static List<BasePatternAdapter.PatternItem> mapSkusToItems(List<SkuUnit2.PatternItem> skus, List<BasePatternAdapter.PatternItem> items) throws Exception {
            for (SkuUnit2.PatternItem patternItem : skus) {
                items.add(new BasePatternAdapter.PatternItem(patternItem));
            }
            return items;
        }

        private void submitItems(List<BasePatternAdapter.PatternItem> list) throws Exception {
            setItems(list);
        }

        @Override
        public int getItemViewType(int i) {
            // With hasBuiltIn true, positions that isDefaultPosition accepts give NONE_BUILT_IN
            // (0) and the rest PATTERN_BUILT_IN (1); with it false they give NONE_SKU (2) and
            // PATTERN_MAIN_SKU (3).
            return isDefaultPosition(i) ? getNoneItemViewType() : getViewType();
        }

        public final int getNoneItemViewType() {
            return this.hasBuiltIn ? ViewType.NONE_BUILT_IN.ordinal() : ViewType.NONE_SKU.ordinal();
        }

        @Override
        public int getViewType() {
            return this.hasBuiltIn ? ViewType.PATTERN_BUILT_IN.ordinal() : ViewType.PATTERN_MAIN_SKU.ordinal();
        }

        @Override
        public final Single<List<BasePatternAdapter.PatternItem>> loadItems(List<SkuUnit2.PatternItem> skus) {
            boolean builtIn;
            // The whole list is classed by its first entry only, and an empty list counts as not
            // built in. For skus [A(built-in), B], items become [default, A, B] and every row uses
            // the built-in pair.
            builtIn = skus.isEmpty() ? false : skus.get(0).isBuiltIn();
            // This is set together with the submit so that getItemViewType sees the matching kind
            // when the new list is bound.
            List<BasePatternAdapter.PatternItem> items = new ArrayList<>();
            // The default item is placed before the mapped entries, making it row 0 of every list
            // loaded here.
            items.add(this.defaultItem);
            CameraPatternAdapter.CameraEyeColorPatternAdapter adapter = this;
            return Single.fromCallable(() -> mapSkusToItems(skus, items)).subscribeOn(AppSchedulers.background).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).doOnSuccess(result -> {
                adapter.hasBuiltIn = builtIn;
                adapter.submitItems(result);
            });
        }

        public CameraEyeColorPatternAdapter(Fragment fragment, RecyclerView recyclerView, boolean videoRequested) {
            super(fragment, recyclerView, Arrays.asList(ViewType.values()), videoRequested);
        }

        /**
         * Constant order fixes the ordinals that getItemViewType and getViewType return, so
         * reordering these values changes which layout each view type number inflates.
         */
        public enum ViewType implements SelectableAdapter.ViewHolderFactory<PatternViewHolder> {
            NONE_BUILT_IN {
                @Override
                public PatternViewHolder createViewHolder(LayoutInflater layoutInflater, ViewGroup viewGroup) {
                    // Only the two none rows have video variants; the pattern layouts below are
                    // the same in both modes.
                    return new PatternViewHolder(layoutInflater.inflate(CameraPatternAdapter.isVideoMode() ? R.layout.item_color_none_eye_color_video : R.layout.item_color_none_eye_color, viewGroup, false));
                }
            },
            PATTERN_BUILT_IN {
                @Override
                public PatternViewHolder createViewHolder(LayoutInflater layoutInflater, ViewGroup viewGroup) {
                    return new PatternViewHolder(layoutInflater.inflate(R.layout.item_camera_pattern_eye_color_pattern, viewGroup, false));
                }
            },
            NONE_SKU {
                @Override
                public PatternViewHolder createViewHolder(LayoutInflater layoutInflater, ViewGroup viewGroup) {
                    return new PatternViewHolder(layoutInflater.inflate(CameraPatternAdapter.isVideoMode() ? R.layout.item_color_none_video : R.layout.item_color_none_camera, viewGroup, false));
                }
            },
            PATTERN_MAIN_SKU {
                @Override
                public PatternViewHolder createViewHolder(LayoutInflater layoutInflater, ViewGroup viewGroup) {
                    return new PatternViewHolder(layoutInflater.inflate(R.layout.item_pattern_eye_color_pattern_camera, viewGroup, false));
                }
            }
        }
    }

    /**
     * Contour picker with one row type and a fixed layout, loading rows through the base mapping.
     */
    public static class LiveContourPatternAdapter extends CameraPatternAdapter {
        @Override
        public int getItemViewType(int i) {
            return ViewType.PATTERN.ordinal();
        }

        @Override
        public int getViewType() {
            return ViewType.PATTERN.ordinal();
        }

        public enum ViewType implements SelectableAdapter.ViewHolderFactory<PatternViewHolder> {
            PATTERN {
                @Override
                public PatternViewHolder createViewHolder(LayoutInflater layoutInflater, ViewGroup viewGroup) {
                    return new PatternViewHolder.ItemViewHolder(layoutInflater.inflate(R.layout.item_thumbnail_face_contour, viewGroup, false));
                }
            }
        }

        public LiveContourPatternAdapter(Fragment fragment, RecyclerView recyclerView, boolean videoRequested) {
            super(fragment, recyclerView, Arrays.asList(ViewType.values()), videoRequested);
        }
    }

    public static class LiveEyebrowPatternAdapter extends CameraPatternAdapter {
        /**
         * Row 0 is always the default item. When SkuItemAdapter.canPreselect accepts the list, the
         * 3D original eyebrow entry is pulled to the front: skus [X, O, Y] with O as that entry
         * give [default, O, X, Y]; otherwise the order is [default, X, O, Y].
         */
        private List<BasePatternAdapter.PatternItem> mapSkusToItems(List<BasePatternAdapter.PatternItem> items, List<SkuUnit2.PatternItem> skus) throws Exception {
            items.add(this.defaultItem);
            if (SkuItemAdapter.canPreselect(skus)) {
                // The original 3D eyebrow goes first, the remaining patterns follow in order
                for (SkuUnit2.PatternItem patternItem : skus) {
                    // Only the first entry with this guid is added, and the second loop skips
                    // every entry with it, so duplicates of that guid appear once.
                    if (TextUtils.equals(patternItem.getGuid(), "pattern_eyebrow_210722_original_eyebrow_3D")) {
                        items.add(createDefaultItem(patternItem));
                        break;
                    }
                }
                for (SkuUnit2.PatternItem patternItem : skus) {
                    if (!TextUtils.equals(patternItem.getGuid(), "pattern_eyebrow_210722_original_eyebrow_3D")) {
                        items.add(createDefaultItem(patternItem));
                    }
                }
                return items;
            }
            for (SkuUnit2.PatternItem patternItem : skus) {
                items.add(createDefaultItem(patternItem));
            }
            return items;
        }

        private void submitItems(List<BasePatternAdapter.PatternItem> list) throws Exception {
            setItems(list);
        }

        @Override
        public int getItemViewType(int i) {
            ViewType viewType;
            try {
                // Position 0 is treated as the none row without checking the item, which matches
                // mapSkusToItems always placing the default item first.
                if (i == 0) {
                    viewType = ViewType.NONE;
                } else if ("Eyebrow_general".equalsIgnoreCase(getItem(i).getPatternGuid()) || "pattern_eyebrow_210722_original_eyebrow_3D".equalsIgnoreCase(getItem(i).getPatternGuid())) {
                    viewType = ViewType.ORIGINAL;
                } else {
                    viewType = ViewType.PATTERN;
                }
                return viewType.ordinal();
            } catch (Exception unused) {
                return ViewType.PATTERN.ordinal();
            }
        }

        @Override
        public int getViewType() {
            // Returns 2, the ordinal of PATTERN, matching the type used for ordinary rows in
            // getItemViewType.
            return ViewType.PATTERN.ordinal();
        }

        @Override
        public final Single<List<BasePatternAdapter.PatternItem>> loadItems(List<SkuUnit2.PatternItem> skus) {
            List<BasePatternAdapter.PatternItem> items = new ArrayList<>();
            CameraPatternAdapter.LiveEyebrowPatternAdapter adapter = this;
            // Same background mapping and main-thread submit as the base loadItems, but through
            // the eyebrow ordering that puts the default item and the 3D original first.
            return Single.fromCallable(() -> adapter.mapSkusToItems(items, skus)).subscribeOn(AppSchedulers.background).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).doOnSuccess(result -> adapter.submitItems(result));
        }

        public enum ViewType implements SelectableAdapter.ViewHolderFactory<PatternViewHolder> {
            NONE {
                @Override
                public PatternViewHolder createViewHolder(LayoutInflater layoutInflater, ViewGroup viewGroup) {
                    // Only the none row has a video variant; ORIGINAL and PATTERN rows use the
                    // same layouts in both modes.
                    return new PatternViewHolder.ItemViewHolder(layoutInflater.inflate(CameraPatternAdapter.isVideoMode() ? R.layout.item_color_none_video : R.layout.item_pattern_none, viewGroup, false));
                }
            },
            ORIGINAL {
                @Override
                public PatternViewHolder createViewHolder(LayoutInflater layoutInflater, ViewGroup viewGroup) {
                    return new PatternViewHolder.ItemViewHolder(layoutInflater.inflate(R.layout.item_pattern_original_camera, viewGroup, false));
                }
            },
            PATTERN {
                @Override
                public PatternViewHolder createViewHolder(LayoutInflater layoutInflater, ViewGroup viewGroup) {
                    return new PatternViewHolder.ItemViewHolder(layoutInflater.inflate(R.layout.item_pattern_camera, viewGroup, false));
                }
            }
        }

        public LiveEyebrowPatternAdapter(Fragment fragment, RecyclerView recyclerView, boolean videoRequested) {
            super(fragment, recyclerView, Arrays.asList(ViewType.values()), videoRequested);
        }
    }

    /**
     * Picker with one row type inflated from the pattern_ex camera layout, loading rows through
     * the base mapping.
     */
    public static class LivePatternExAdapter extends CameraPatternAdapter {
        @Override
        public int getItemViewType(int i) {
            return ViewType.PATTERN.ordinal();
        }

        @Override
        public int getViewType() {
            return ViewType.PATTERN.ordinal();
        }

        public enum ViewType implements SelectableAdapter.ViewHolderFactory<PatternViewHolder> {
            PATTERN {
                @Override
                public PatternViewHolder createViewHolder(LayoutInflater layoutInflater, ViewGroup viewGroup) {
                    return new PatternViewHolder.ItemViewHolder(layoutInflater.inflate(R.layout.item_pattern_ex_camera, viewGroup, false));
                }
            }
        }

        public LivePatternExAdapter(Fragment fragment, RecyclerView recyclerView, boolean videoRequested) {
            super(fragment, recyclerView, Arrays.asList(ViewType.values()), videoRequested);
        }
    }

    /**
     * Picker with one row type using the same camera pattern row layout as the eyebrow PATTERN
     * type.
     */
    public static class LivePatternAdapter extends CameraPatternAdapter {
        @Override
        public int getItemViewType(int i) {
            return ViewType.PATTERN.ordinal();
        }

        @Override
        public int getViewType() {
            return ViewType.PATTERN.ordinal();
        }

        public enum ViewType implements SelectableAdapter.ViewHolderFactory<PatternViewHolder> {
            PATTERN {
                @Override
                public PatternViewHolder createViewHolder(LayoutInflater layoutInflater, ViewGroup viewGroup) {
                    return new PatternViewHolder.ItemViewHolder(layoutInflater.inflate(R.layout.item_pattern_camera, viewGroup, false));
                }
            }
        }

        public LivePatternAdapter(Fragment fragment, RecyclerView recyclerView, boolean videoRequested) {
            super(fragment, recyclerView, Arrays.asList(ViewType.values()), videoRequested);
        }
    }
}
