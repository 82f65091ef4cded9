/*
 * Treats an item's expanded state as its selection in a FlexibleAdapter list: a click on an
 * enabled, collapsed, unselected item expands it, a click or long click on an expanded one
 * collapses it through activate, and a drag or swipe that starts while expanded collapses it too.
 * Subclasses tune this through the four boolean flags at the end.
 */
package selection;

import android.view.View;

import androidx.annotation.CallSuper;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.viewholders.ExpandableViewHolder;

public abstract class SelectableViewHolder extends ExpandableViewHolder {

    public SelectableViewHolder(View itemView, FlexibleAdapter adapter) {
        super(itemView, adapter);
    }

    public SelectableViewHolder(View itemView, FlexibleAdapter adapter, boolean wrapView) {
        super(itemView, adapter, wrapView);
    }

    @CallSuper
    @Override
    public void onClick(View view) {
        int position = getFlexibleAdapterPosition();
        // Disabled items get no selection change but still reach the base onClick.
        if (mAdapter.isItemEnabled(position)) {
            handleClick();
        }

        super.onClick(view);
    }

    public void handleClick() {
        int position = getFlexibleAdapterPosition();
        // With the defaults, an expanded item collapses and a collapsed one expands; if
        // isClickSelectable returns false, clicks only ever expand.
        if (!isClickSelectable() || !mAdapter.isExpanded(position)) {
            if (isSelectableOnClick() && !mAdapter.isSelected(position)) {
                handleSingleSelection(position);
            }
        } else {
            activate(position);
        }
    }

    public void handleSingleSelection(int position) {
        mAdapter.expand(position, isAnimationEnabled());
    }

    @CallSuper
    @Override
    public boolean onLongClick(View view) {
        int position = getFlexibleAdapterPosition();
        if (mAdapter.isItemEnabled(position) && isLongClickSelectable()) {
            activate(position);
        }

        return super.onLongClick(view);
    }

    @CallSuper
    @Override
    public void onActionStateChanged(int fromPosition, int toPosition) {
        if (mAdapter.isExpanded(getFlexibleAdapterPosition())) {
            activate(fromPosition);
        }

        super.onActionStateChanged(fromPosition, toPosition);
    }

    public void activate(int position) {
        mAdapter.collapse(position, isAnimationEnabled());
        // After collapsing, a negative x or y means the item sits partly past the list's top or
        // left edge, so the list scrolls back to it.
        if (itemView.getX() < 0.f || itemView.getY() < 0.f) {
            mAdapter.getRecyclerView().scrollToPosition(position);
        }
    }

    /**
     * Clicks and long clicks expand and collapse through handleClick and activate above, so the
     * base's own toggling stays off (it would toggle the item a second time).
     */
    @Override
    protected boolean isViewExpandableOnClick() {
        return false;
    }

    @Override
    protected boolean isViewCollapsibleOnClick() {
        return false;
    }

    @Override
    protected boolean isViewCollapsibleOnLongClick() {
        return false;
    }

    /**
     * Defaults: no animation, and clicks and long clicks both act.
     */
    public boolean isAnimationEnabled() {
        return false;
    }
    public boolean isClickSelectable() {
        return true;
    }
    public boolean isLongClickSelectable() {
        return true;
    }
    public boolean isSelectableOnClick() {
        return true;
    }
}
