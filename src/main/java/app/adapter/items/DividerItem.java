/*
 * Describes a divider row in the flexible list that holds no data. Its layout is the divider
 * resource, binding does nothing, and it cannot be swiped. Every DividerItem counts as equal to
 * every other. Its view holder fades the row toward zero alpha when the list builds scroll
 * animations.
 */
package app.adapter.items;

import android.animation.Animator;
import android.view.View;

import androidx.annotation.NonNull;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;

import eu.davidea.flexibleadapter.FlexibleAdapter;

import java.util.List;

import eu.davidea.flexibleadapter.helpers.AnimatorHelper;
import app.adapter.items.BeautyCircleItem;
import selection.SelectableViewHolder;

public class DividerItem extends BeautyCircleItem<DividerItem.DividerViewHolder> {
    @Override
    public boolean isSwipeable() {
        // Returning false keeps dividers out of swipe handling, so a divider can never be swiped
        // away.
        return false;
    }

    /**
     * The divider has no per-position content, so binding is left empty.
     */
    @Override
    public void bindViewHolder(
            FlexibleAdapter adapter,
            DividerViewHolder holder,
            int position,
            List payloads) {
    }

    @Override
    public DividerViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
        return new DividerViewHolder(view, adapter);
    }

    @Override
    public boolean equals(Object o) {
        // Equality ignores all state, so any two DividerItem instances compare equal.
        return o instanceof DividerItem;
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

    @Override
    public int getLayoutRes() {
        return R.layout.makeup_menu_divider;
    }

    @Override
    public String toString() {
        return "Divider[" + super.toString() + "]";
    }

    public static final class DividerViewHolder extends SelectableViewHolder {
        public DividerViewHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter);
        }

        @Override
        public void scrollAnimators(@NonNull List<Animator> animators, int position, boolean isForward) {
            // Builds a single alpha animation toward 0f on the row view, whatever the position or
            // scroll direction.
            AnimatorHelper.alphaAnimator(animators, itemView, 0f);
        }
    }
}
