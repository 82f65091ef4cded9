/*
 * Shows the live camera's makeup categories as a list of icon-and-label items and tells the camera
 * which one the user taps. After onCreateView inflates and keeps menuView, onActivityCreated
 * zeroes the margins when meeting info is present and then calls setupMenu. setupMenu binds a
 * FlexibleAdapter to the recycler view and, when no items exist yet, asks the camera for its
 * available categories. showCategories turns that result into items and swaps them into the
 * adapter. Taps pass through the base fragment's click throttler before reaching
 * camera.selectCategory, and videoMode is static, so every instance and every item bind read the
 * same flag.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.recyclerview.widget.RecyclerView;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.videoconsultation.clrtc.VideoConsultationPanelButtonUnit;

import app.beauty.settings.LiveBaseFragment;

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities.QueuedDownloadHelper;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.pf.ymk.model.BeautyMode;

import rx.ErrorConsumers;
import eu.davidea.flexibleadapter.FlexibleAdapter;
import app.adapter.items.BeautyCircleItem;
import eu.davidea.flexibleadapter.items.IFlexible;
import io.reactivex.functions.Consumer;
import selection.SelectableViewHolder;
import app.util.CollectionUtils;
import app.util.HangupListeners;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class LiveMakeupMenuFragment extends LiveBaseFragment implements FlexibleAdapter.OnItemClickListener {
    /**
     * Built in setupMenu and null until then, which is why showCategories and setVideoMode check
     * it before use.
     */
    public FlexibleAdapter<LiveMakeupItem> adapter;
    public RecyclerView recyclerView;
    /**
     * Null or empty until the first category load; showCategories replaces it with a new list each
     * time, and onCategoryClick indexes it by adapter position, so it must stay the list the
     * adapter shows.
     */
    public List<LiveMakeupItem> items;
    /**
     * Static, so a change made through any instance affects how every item is drawn, but only the
     * instance whose setVideoMode ran refreshes its adapter.
     */
    public static boolean videoMode;
    public View menuView;
    /**
     * The menu's fixed order: retainAll in setupMenu keeps this order and drops anything not
     * listed here, so a category the camera offers appears only if it is in this list.
     */
    public static final List<LiveCategoryCtrl.LiveCategory> liveCategories =
            ImmutableList.of(
                    LiveCategoryCtrl.LiveCategory.FOUNDATION,
                    LiveCategoryCtrl.LiveCategory.BLUSH,
                    LiveCategoryCtrl.LiveCategory.LIP_COLOR,
                    LiveCategoryCtrl.LiveCategory.EYE_LINER,
                    LiveCategoryCtrl.LiveCategory.EYELASHES,
                    LiveCategoryCtrl.LiveCategory.EYE_SHADOW,
                    LiveCategoryCtrl.LiveCategory.EYE_BROW,
                    LiveCategoryCtrl.LiveCategory.EYE_CONTACT,
                    LiveCategoryCtrl.LiveCategory.CONTOUR,
                    LiveCategoryCtrl.LiveCategory.HIGHLIGHT
            );


    @Override
    public BeautyMode getBeautyMode() {
        return BeautyMode.UNDEFINED;
    }

    public void onPanelDismissed() {
        // do nothing
    }
    @Override
    public VideoConsultationPanelButtonUnit.Type getPanelButtonType() {
        return hasMeetingInfo ? VideoConsultationPanelButtonUnit.Type.NO_BUTTON : VideoConsultationPanelButtonUnit.Type.NONE;
    }

    public boolean isMenuPanel() {
        return true;
    }

    @Override
    public String getPageName() {
        return "";
    }


    @Override
    public View getContentView() {
        if (menuView != null) {
            return menuView.findViewById(R.id.live_makeup_menu_recycler_view);
        }
        return null;
    }

    @Override
    public void onFlingDirection(FlingGestureListener.Direction direction) {
        // empty function
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Both calls dereference menuView, which onCreateView has set by this point in the
        // fragment lifecycle.
        super.onActivityCreated(savedInstanceState);
        applyMenuMargins();
        setupMenu();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false so the fragment manager does the attaching; the view is kept
        // because the margin, content and recycler lookups all go through it.
        menuView = inflater.inflate(R.layout.panel_live_cam_makeup_menu, container, false);
        return menuView;
    }

    public final void applyMenuMargins() {
        // The cast needs the parent to supply MarginLayoutParams, otherwise it throws
        // ClassCastException; requestLayout makes the zeroed margins take effect. Without meeting
        // info the layout's own margins stay.
        if (hasMeetingInfo) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)menuView.getLayoutParams();
            params.setMargins(0, 0, 0, 0);
            menuView.requestLayout();
        }
    }

    public final void setupMenu() {
        // If the activity or the fragment is no longer alive nothing is built, so adapter stays as
        // it was and a later showCategories only fills items.
        if (!HangupListeners.allOf(HangupListeners.activityAlive(getActivity()), HangupListeners.fragmentAlive(this)).isAlive()) {
            return;
        }

        // Only a setup with no items, or with an empty list, asks the camera; when items already
        // exist they go straight into the new adapter below.
        if (CollectionUtils.isEmpty(items)) {
            // A mutable copy, because retainAll cannot change the ImmutableList itself.
            final List<LiveCategoryCtrl.LiveCategory> categories = Lists.newArrayList(liveCategories);

            // Keep only the default categories that the camera reports as available
            support.addDisposable(camera.loadLiveCategories().subscribe(new Consumer<List<LiveCategoryCtrl.LiveCategory>>() {
                @Override
                public void accept(List<LiveCategoryCtrl.LiveCategory> loadedCategories) throws Exception {
                    // Keeps the default order, not the loaded order: with loaded categories
                    // [LIP_COLOR, BLUSH, HAIR] the list becomes [BLUSH, LIP_COLOR], and HAIR is
                    // dropped since it is not a default.
                    categories.retainAll(loadedCategories);
                    showCategories(categories);
                }
            }, ErrorConsumers.errorLogger));
        }

        // If the load has not delivered yet, the adapter starts with the current items (possibly
        // null) and showCategories later swaps in the result; if it delivered during subscribe,
        // items is already filled and the new adapter is built from it.
        adapter = new FlexibleAdapter<>(items);
        adapter.addListener(this);
        recyclerView = (RecyclerView) menuView.findViewById(R.id.live_makeup_menu_recycler_view);
        recyclerView.setAdapter(adapter);
    }

    public void showCategories(List<LiveCategoryCtrl.LiveCategory> categories) {
        // A fresh list rather than clearing the old one, so the adapter's current list is not
        // altered before updateDataSet swaps it.
        items = new ArrayList<>();
        for (LiveCategoryCtrl.LiveCategory category : categories) {
            items.add(new LiveMakeupItem(category));
        }

        if (adapter != null) {
            // The second argument turns off FlexibleAdapter's change animations; with no adapter
            // yet, the items wait for the adapter setupMenu builds.
            adapter.updateDataSet(items, false);
        }

    }

    private void onCategoryClick(int position, View view) {
        // position is the adapter position and indexes items directly, which holds because the
        // adapter shows this same list.
        LiveCategoryCtrl.LiveCategory category = items.get(position).getCategory();
        // For lip colour the queued download helper is switched to the live lip colour queue
        // before the camera changes category.
        if (category == LiveCategoryCtrl.LiveCategory.LIP_COLOR) {
            QueuedDownloadHelper.switchCategory(QueuedDownloadHelper.QueueSourceCategory.LIVE_LIP_COLOR);
        }
        camera.selectCategory(category);
    }

    @Override
    public boolean onItemClick(View view, int position) {
        // The click goes through the base fragment's throttler, which decides whether
        // onCategoryClick runs; position is captured now. Returning false tells FlexibleAdapter
        // not to activate the item on this click.
        support.getThrottler().throttleClick(view1 -> onCategoryClick(position, view1)).onClick(view);
        return false;
    }

    public void setVideoMode(boolean enable) {
        videoMode = enable;
        // notifyDataSetChanged rebinds every item so each picks the video or photo border in
        // bindViewHolder; before setupMenu there is no adapter and the flag is only stored.
        RecyclerView.Adapter adapter = this.adapter;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Static bridges to the instance mappings; items call them with the enclosing fragment.
     */
    public static int iconOf(LiveMakeupMenuFragment liveCamMakeupMenu, LiveCategoryCtrl.LiveCategory category) {
        return liveCamMakeupMenu.getCategoryIcon(category);
    }

    public static boolean isVideoMode() {
        return videoMode;
    }

    public static int labelOf(LiveMakeupMenuFragment liveCamMakeupMenu, LiveCategoryCtrl.LiveCategory category) {
        return liveCamMakeupMenu.getCategoryLabel(category);
    }

    /**
     * EYELASHES and MASCARA share one icon; any category without a case here, such as HAIR or
     * LOOKS, returns -1, which bindViewHolder treats as no icon.
     */
    @DrawableRes
    public final int getCategoryIcon(LiveCategoryCtrl.LiveCategory category) {
        switch(category) {
            case FOUNDATION:
                return R.drawable.icon_makeup_foundation;
            case BLUSH:
                return R.drawable.icon_makeup_blush;
            case HIGHLIGHT:
                return R.drawable.icon_makeup_highlight;
            case CONTOUR:
                return R.drawable.icon_makeup_contour;
            case EYE_BROW:
                return R.drawable.icon_makeup_eyebrow;
            case EYE_LINER:
                return R.drawable.icon_makeup_eyeliner;
            case EYE_SHADOW:
                return R.drawable.icon_makeup_eyeshadow;
            case EYE_CONTACT:
                return R.drawable.icon_makeup_eyecolor;
            case EYELASHES:
            case MASCARA:
                return R.drawable.icon_makeup_eyelashes;
            case LIP_COLOR:
                return R.drawable.icon_makeup_lipcolor;
            default:
                return -1;
        }
    }

    /**
     * Covers more categories than getCategoryIcon, such as EFFECTS, HAIR, HAIR_COLOR and LOOKS;
     * any category without a case gets the empty string resource.
     */
    @StringRes
    public final int getCategoryLabel(LiveCategoryCtrl.LiveCategory category) {
        switch(category) {
            case FOUNDATION:
                return R.string.beautifier_skin_whiten;
            case BLUSH:
                return R.string.beautifier_complexion;
            case EFFECTS:
                return R.string.bottomToolBarTab_EFFECTS;
            case EYE_BROW:
                return R.string.beautifier_eye_brow;
            case EYE_LINER:
                return R.string.beautifier_eye_lines;
            case EYE_SHADOW:
                return R.string.beautifier_eye_shadow;
            case EYE_CONTACT:
                return R.string.beautifier_eye_contact;
            case EYELASHES:
                return R.string.beautifier_eye_lashes;
            case MASCARA:
                return R.string.eyelashes_category_mascara;
            case HIGHLIGHT:
                return R.string.beautifier_face_highlight;
            case CONTOUR:
                return R.string.beautifier_face_contour;
            case HAIR:
                return R.string.bottomToolBarTab_HAIR;
            case HAIR_COLOR:
                return R.string.beautifier_hair_color;
            case LIP_COLOR:
                return R.string.beautifier_lip_stick;
            case LOOKS:
                return R.string.bottomToolBarTab_LOOKS;
            default:
                return R.string.empty_string;
        }
    }

    /**
     * Looks up the icon and label views once per holder so every bind reuses them.
     */
    public final class LiveMakeupViewHolder extends SelectableViewHolder {
        public final ImageView imageView;
        public final TextView labelView;

        public LiveMakeupViewHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter);
            this.imageView = (ImageView) view.findViewById(R.id.liveMakeupImage);
            this.labelView = (TextView) view.findViewById(R.id.liveMakeupName);
        }
    }

    /**
     * An inner class, so binding can reach the enclosing fragment's resources and mapping methods
     * through LiveMakeupMenuFragment.this.
     */
    public final class LiveMakeupItem extends BeautyCircleItem<LiveMakeupViewHolder> {
        public final LiveCategoryCtrl.LiveCategory category;

        public LiveMakeupItem(LiveCategoryCtrl.LiveCategory category) {
            this.category = category;
        }

        public LiveCategoryCtrl.LiveCategory getCategory() {
            return this.category;
        }

        @Override
        public LiveMakeupViewHolder createViewHolder(View view, FlexibleAdapter<IFlexible> adapter) {
            return new LiveMakeupViewHolder(view, adapter);
        }

        @Override
        @LayoutRes
        public int getLayoutRes() {
            return R.layout.unit_live_makeup_menu_item;
        }

        /**
         * Items are equal exactly when their categories are, matching hashCode, so anything that
         * relies on equals treats two items for one category as the same item.
         */
        @Override
        public boolean equals(Object object) {
            if (this == object) {
                return true;
            } else if (null != object && this.getClass() == object.getClass()) {
                LiveMakeupItem that = (LiveMakeupItem)object;
                return this.category == that.category;
            } else {
                return false;
            }
        }

        @Override
        public int hashCode() {
            return Objects.hash(new Object[]{this.category});
        }

        @Override
        public void bindViewHolder(FlexibleAdapter<IFlexible> adapter, LiveMakeupViewHolder holder, int position, List<Object> payloads) {
            // A -1 icon clears the image, so a recycled holder does not keep the icon of the item
            // it showed before.
            if (iconOf(LiveMakeupMenuFragment.this, this.getCategory()) != -1) {
                holder.imageView.setImageResource(iconOf(LiveMakeupMenuFragment.this, this.getCategory()));
            } else {
                holder.imageView.setImageDrawable(null);
            }
            // Read on every bind, which is why setVideoMode has to rebind all items for a change
            // to show.
            if (isVideoMode()) {
                holder.imageView.setBackground(getResources().getDrawable(R.drawable.live_cam_feature_icon_border_video));
            } else {
                holder.imageView.setBackground(getResources().getDrawable(R.drawable.live_cam_feature_icon_border));
            }
            holder.labelView.setText(labelOf(LiveMakeupMenuFragment.this, this.getCategory()));
        }
    }
}
