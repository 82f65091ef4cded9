/*
 * Models a collapsible header row in the makeup menu list built on FlexibleAdapter, holding a
 * group's icon, title, makeup mode and saving-page operation plus its SubItem children. Children
 * added through addSubItem are kept in the local subItems list, which is restyled on every add so
 * the edge children get edge layout types, and are then passed on to the library's own child
 * handling. Binding switches the row between an open state that shows only the back button and a
 * closed state that shows icon and title. Clicks go to the registered GroupClickListener or to the
 * holder's own click handling, depending on that state.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.toolbar.makeupmenu;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKSavingPageEvent;

import com.torletro.youcammakeup.kernelctrl.status.StatusManager;
import com.google.common.base.Objects;
import com.pf.ymk.model.MakeupMode;

import eu.davidea.flexibleadapter.FlexibleAdapter;

import eu.davidea.flexibleadapter.items.AbstractExpandableHeaderItem;
import eu.davidea.flexibleadapter.items.AbstractExpandableItem;

import java.util.ArrayList;
import java.util.List;

import app.util.ResourceUtils;

import selection.SelectableViewHolder;

public final class ExpandableGroupItem
        extends AbstractExpandableHeaderItem<ExpandableGroupItem.GroupViewHolder, SubItem> {

    /**
     * Derived from the class object's identity hash, so every instance shares one view type within
     * a run, though the number is not fixed across process starts.
     */
    public static final int TYPE_ID = ExpandableGroupItem.class.hashCode();

    @DrawableRes
    public final int iconRes;

    @StringRes
    public final int titleRes;

    public final MakeupMode makeupMode;

    public final YMKSavingPageEvent.Operation operation;

    /**
     * Called only while the group is closed, with the holder's adapter position read at click
     * time.
     */
    public interface GroupClickListener {
        void onGroupItemClick(int position, SelectableViewHolder holder, ExpandableGroupItem item);
    }

    /**
     * Holds the views of makeup_menu_expandable_item; rows become selectable on a click but never
     * on a long click.
     */
    public static class GroupViewHolder extends SelectableViewHolder {

        public RelativeLayout layout;
        public ImageView icon;
        public View redDot;
        public View backButton;
        public TextView title;

        public GroupViewHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter, true);
            layout = (RelativeLayout) view.findViewById(R.id.makeup_menu_layout);
            icon = (ImageView) view.findViewById(R.id.makeup_menu_expandable_image);
            redDot = (View) view.findViewById(R.id.makeup_menu_expandable_red_dot);
            backButton = (View) view.findViewById(R.id.makeup_menu_expandable_back_btn);
            title = (TextView) view.findViewById(R.id.makeup_menu_expandable_title);
        }

        @Override
        public boolean isLongClickSelectable() {
            return false;
        }

        @Override
        public boolean isSelectableOnClick() {
            return true;
        }

        @Override
        public boolean isAnimationEnabled() {
            return true;
        }
    }

    /**
     * Separate from the open state behind isOpen/setOpen; it is read only for the red dot, which
     * shows when this flag is true and the group is closed.
     */
    public boolean expanded;
    /**
     * Mirrors the children passed to addSubItem so that updateLayoutTypes can recompute their edge
     * styles.
     */
    public final List<SubItem> subItems = new ArrayList<>();

    public GroupClickListener groupClickListener;
    /**
     * Groups start open, not draggable and not selectable; expanded starts false, so no red dot
     * shows until setExpanded(true) is called and the group is closed.
     */
    public
    ExpandableGroupItem(
            @DrawableRes int icon,
            @StringRes int title,
            MakeupMode makeupMode,
            YMKSavingPageEvent.Operation operation) {

        titleRes = title;
        iconRes = icon;
        setDraggable(false);
        setOpen(true);
        setSelectable(false);
        this.makeupMode = makeupMode;
        this.operation = operation;
    }

    /**
     * Edges are restyled before the item reaches the parent: a first add marks the lone child
     * ONLY_ONE, and a second add turns the pair into FIRST and LAST.
     */
    public AbstractExpandableItem addSubItem(SubItem item) {
        subItems.add(item);
        updateLayoutTypes();
        return super.addSubItem(item);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, ExpandableGroupItem.GroupViewHolder holder, final int position, List payloads) {
        // With payloads, icon and title keep their earlier binding and only the state-driven parts
        // below are refreshed.
        if (!payloads.isEmpty()) {
            Log.d(ExpandableGroupItem.class.getSimpleName(), "GroupItem Payload " + payloads + " - " + titleRes);
        } else {
            Log.d(ExpandableGroupItem.class.getSimpleName(), "GroupItem NoPayload - " + titleRes);
            holder.icon.setImageResource(iconRes);
            holder.title.setText(titleRes);
        }

        // Open shows the back button with t6dp side margins and hides icon and title; closed does
        // the reverse with t16dp margins. INVISIBLE keeps each view's space, so the row keeps its
        // size.
        holder.backButton.setVisibility(isOpen() ? View.VISIBLE : View.INVISIBLE);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) holder.backButton.getLayoutParams();
        int margin = ResourceUtils.getDimensionPixelSize(isOpen() ? R.dimen.t6dp : R.dimen.t16dp);
        params.setMargins(margin, 0, margin, 0);
        holder.backButton.setLayoutParams(params);
        holder.icon.setVisibility(isOpen() ? View.INVISIBLE : View.VISIBLE);
        holder.title.setVisibility(isOpen() ? View.INVISIBLE : View.VISIBLE);
        holder.redDot.setVisibility(expanded && !isOpen() ? View.VISIBLE : View.INVISIBLE);

        // Activated when this group's mode equals the mode StatusManager currently reports; this
        // picks the title style and the row's activated state.
        final boolean activated = isCurrentMakeupMode();

        holder.title.setTextAppearance(holder.title.getContext(),
                activated ? R.style.EditBottomBarItemTextActivated : R.style.EditBottomBarItemText);
        holder.getContentView().setActivated(activated);

        // A new listener is set on each bind, so the captured holder is that of the latest bind; the
        // position is read from the holder at click time.
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A closed group reports to its listener; an open group hands the click to the
                // holder so it acts as a selectable row.
                if (!isOpen()) {
                    if (getGroupClickListener(ExpandableGroupItem.this) != null) {
                        getGroupClickListener(ExpandableGroupItem.this).onGroupItemClick(holder.getAdapterPosition(), holder, ExpandableGroupItem.this);
                    }
                } else {
                    holder.onClick(holder.itemView);
                }
            }
        });
    }

    /**
     * Resetting every child to NORMAL first clears FIRST/LAST marks from earlier adds. Example:
     * three children become FIRST, NORMAL, LAST; one child becomes ONLY_ONE because first and last
     * are the same object. An empty list is left untouched.
     */
    public final void updateLayoutTypes() {
        if (subItems.isEmpty()) {
            return;
        }

        // Fill all the children with normal layout type
        for (SubItem item : subItems) {
            item.setLayoutType(SubItem.LayoutType.NORMAL);
        }

        SubItem first = subItems.get(0);
        SubItem last = subItems.get(subItems.size() - 1);

        // The first and last item is the same, force only-one state
        if (first == last) {
            first.setLayoutType(SubItem.LayoutType.ONLY_ONE);
        } else {
            first.setLayoutType(SubItem.LayoutType.FIRST);
            last.setLayoutType(SubItem.LayoutType.LAST);
        }
    }

    @Override
    public int getItemViewType() {
        return TYPE_ID;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.makeup_menu_expandable_item;
    }

    @Override
    public GroupViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
        return new GroupViewHolder(view, adapter);
    }

    public MakeupMode getMakeupMode() {
        return makeupMode;
    }

    public YMKSavingPageEvent.Operation getOperation() {
        return operation;
    }

    public final boolean isCurrentMakeupMode() {
        return makeupMode == StatusManager.getDefault().getMakeupMode();
    }

    public void setGroupClickListener(GroupClickListener l) {
        groupClickListener = l;
    }

    /**
     * Returns null when no listener was set, which is why the click handler checks before calling
     * it.
     */
    public static GroupClickListener getGroupClickListener(ExpandableGroupItem item) {
        return item.groupClickListener;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    /**
     * Reads the expansion flag inherited from the library item, so "open" is the adapter's
     * expanded state.
     */
    public boolean isOpen() {
        return mExpanded;
    }

    public void setOpen(boolean open) {
        mExpanded = open;
    }

    /**
     * Only the title and icon resources count, so two groups with the same pair but different
     * modes or operations are equal; hashCode hashes the same two fields to stay consistent.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof ExpandableGroupItem) {
            ExpandableGroupItem other = (ExpandableGroupItem) o;
            return this.titleRes == other.titleRes && this.iconRes == other.iconRes;
        }

        return false;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(titleRes, iconRes);
    }
}
