package selection;

import android.view.View;

import androidx.annotation.CallSuper;

import eu.davidea.flexibleadapter.a_2;

public abstract class SelectableViewHolder extends ClickableViewHolder {

    public SelectableViewHolder(View itemView, a_2 adapter) {
        super(itemView, adapter);
    }

    public SelectableViewHolder(View itemView, a_2 adapter, boolean wrapView) {
        super(itemView, adapter, wrapView);
    }

    @CallSuper
    @Override
    public void onClick(View view) {
        int position = getCurrentPosition();
        // Selection is handled before super.onClick, so the state it changes is already set when
        // the base click handling runs.
        if (adapter.T1(position)) {
            handleClick();
        }

        super.onClick(view);
    }

    public void handleClick() {
        int position = getCurrentPosition();
        // Activates when click selection is on and O1 is true. Otherwise it selects the single
        // item, only if isSelectableOnClick and E is false.
        if (!isClickSelectable() || !adapter.O1(position)) {
            if (isSelectableOnClick() && !adapter.E(position)) {
                handleSingleSelection(position);
            }
        } else {
            activate(position);
        }
    }

    public void handleSingleSelection(int position) {
        adapter.Y0(position, isAnimationEnabled());
    }

    @CallSuper
    @Override
    public boolean onLongClick(View view) {
        int position = getCurrentPosition();
        if (adapter.T1(position) && isLongClickSelectable()) {
            activate(position);
        }

        return super.onLongClick(view);
    }

    @CallSuper
    @Override
    public void onItemMoved(int fromPosition, int toPosition) {
        // The check uses the current position, but the old position is activated, all before the
        // base class handles the move.
        if (adapter.O1(getCurrentPosition())) {
            activate(fromPosition);
        }

        super.onItemMoved(fromPosition, toPosition);
    }

    public void activate(int position) {
        adapter.N0(position, isAnimationEnabled());
        // A negative X or Y means the item starts above or to the left of its parent's edge.
        if (itemView.getX() < 0.f || itemView.getY() < 0.f) {
            adapter.z().n1(position);
        }
    }

    /**
     * By default animation is off and every selection path is on.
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
