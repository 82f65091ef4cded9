package app.adapter.items;

import androidx.recyclerview.widget.RecyclerView;

import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;

/**
 * Base of the app's FlexibleAdapter rows: a flexible item bound to its view holder type. Rows
 * give their layout, create and bind their holder, and say when two rows are the same.
 */
public abstract class BeautyCircleItem<VH extends RecyclerView.ViewHolder> extends AbstractFlexibleItem<VH> {
}
