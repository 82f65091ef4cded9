/*
 * Base for list items identified by a drawable resource id and a string resource id. Equality and
 * hashing use only those two ids. Binding is empty here, but subclasses must call through to it.
 */
package app.adapter.items;

import androidx.annotation.CallSuper;
import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

import eu.davidea.flexibleadapter.FlexibleAdapter;

import java.util.List;

import app.adapter.items.BeautyCircleItem;
import eu.davidea.flexibleadapter.items.IFlexible;
import selection.SelectableViewHolder;

public abstract class ResourceItem<VH extends SelectableViewHolder> extends BeautyCircleItem<VH> {
    @StringRes
    public final int stringResId;

    @DrawableRes
    public final int drawableResId;

    @Override
    public boolean equals(final Object o) {
        if (o instanceof ResourceItem) {
            final ResourceItem that = (ResourceItem) o;
            // Any two ResourceItem objects, even of different subclasses, are equal when both
            // resource ids match.
            return this.stringResId == that.stringResId && this.drawableResId == that.drawableResId;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // XOR of the two ids, so items that compare equal always share a hash.
        return stringResId ^ drawableResId;
    }

    /**
     * The drawable id comes first and the string id second, the reverse of the field order.
     */
    public ResourceItem(@DrawableRes final int drawableResId, @StringRes final int stringResId) {
        this.stringResId = stringResId;
        this.drawableResId = drawableResId;
    }

    @Override
    @CallSuper
    public void bindViewHolder(final FlexibleAdapter<IFlexible> adapter, final VH holder, final int position, final List<Object> payloads) {
    }

    public @DrawableRes
    int getDrawableRes() {
        return drawableResId;
    }

    public @StringRes
    int getStringRes() {
        return stringResId;
    }
}
