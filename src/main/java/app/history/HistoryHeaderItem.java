/*
 * Builds a header row for a FlexibleAdapter list; the header expands to show its sub items, or a
 * placeholder row with optional empty text while it has none. The constructor starts the header
 * expanded and seeds the placeholder. addSubItem removes the placeholder before it adds an item,
 * but removeSubItem and clearSubItems do not put it back, so ensureEmptyItem must be called again
 * for it to show. bindViewHolder shows the arrow only while real sub items exist, and the
 * placeholder reads the header's emptyText each time it binds.
 */
package app.history;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;

import eu.davidea.flexibleadapter.FlexibleAdapter;

import java.util.ArrayList;
import java.util.List;

import app.util.CollectionUtils;

import eu.davidea.viewholders.ExpandableViewHolder;
import eu.davidea.viewholders.FlexibleViewHolder;

import app.adapter.items.BeautyCircleItem;
import eu.davidea.flexibleadapter.items.IHeader;
import eu.davidea.flexibleadapter.items.IExpandable;

public class HistoryHeaderItem extends BeautyCircleItem<HistoryHeaderItem.HeaderViewHolder> implements
        IExpandable<HistoryHeaderItem.HeaderViewHolder, BeautyCircleItem>,
        IHeader<HistoryHeaderItem.HeaderViewHolder> {
    private final String title;
    private final boolean showArrow;

    /**
     * EmptyItem reads this when it binds, so a change shows on the next rebind of the placeholder.
     */
    private String emptyText;
    /**
     * Never null after construction, since every assignment creates a list; it holds the
     * placeholder, real items, or nothing after removals.
     */
    private List<BeautyCircleItem> subItems;
    private boolean expanded = false;

    /**
     * There is one placeholder per header. Because of identity equality, contains and remove find
     * this exact instance.
     */
    private final EmptyItem emptyItem = new EmptyItem();

    public HistoryHeaderItem(@NonNull final String title) {
        this(title, true);
    }

    public HistoryHeaderItem(@NonNull final String title, final boolean showArrow) {
        super();
        this.title = title;
        this.setSelectable(false);
        // Headers start expanded, which overrides the field's false default.
        this.setExpanded(true);
        this.setSwipeable(false);
        ensureEmptyItem();
        this.showArrow = showArrow;
    }

    public void setEmptyText(@NonNull final String emptyText) {
        this.emptyText = emptyText;
    }

    // Puts the placeholder item in place while there are no real sub items.
    public final void ensureEmptyItem() {
        // Adds the placeholder only to a null or empty list, so calling this while real items
        // exist changes nothing.
        if (this.subItems == null) {
            this.subItems = new ArrayList<>();
            this.subItems.add(emptyItem);
        } else if (this.subItems.isEmpty()) {
            this.subItems.add(emptyItem);
        }
    }

    @Override
    public boolean isExpanded() {
        return expanded;
    }

    @Override
    public int getExpansionLevel() {
        return 0;
    }

    @Override
    public void setExpanded(final boolean expanded) {
        this.expanded = expanded;
    }

    @Override
    public List<BeautyCircleItem> getSubItems() {
        return subItems;
    }

    @Override
    public boolean equals(final Object o) {
        // Identity equality keeps two headers with the same title distinct from each other in the
        // adapter.
        return this == o;
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

    @Override
    public int getLayoutRes() {
        return R.layout.history_header_item;
    }

    @Override
    public HeaderViewHolder createViewHolder(final View view, final FlexibleAdapter adapter) {
        return new HeaderViewHolder(view, adapter);
    }

    @Override
    public void bindViewHolder(final FlexibleAdapter adapter, final HeaderViewHolder holder, final int position, final List payloads) {
        holder.titleText.setText(title);
        if (showArrow) {
            // The arrow's activated state follows isExpanded(), and the arrow stays hidden while
            // the list holds only the placeholder or is empty.
            holder.arrowView.setActivated(isExpanded());
            holder.arrowView.setVisibility(hasVisibleSubItems() ? View.VISIBLE : View.GONE);
        } else {
            holder.arrowView.setVisibility(View.GONE);
        }
    }

    public final boolean hasVisibleSubItems() {
        return !CollectionUtils.isEmpty(subItems) && !subItems.contains(emptyItem);
    }

    /**
     * For a new header the list is [placeholder]; addSubItem(a) removes the placeholder and leaves
     * [a].
     */
    public void addSubItem(final BeautyCircleItem item) {
        if (subItems == null) {
            subItems = new ArrayList<>();
        } else if (subItems.contains(emptyItem)) {
            removeSubItem(emptyItem);
        }
        subItems.add(item);
    }

    public boolean removeSubItem(final BeautyCircleItem item) {
        // Returns false for null or for an item that is not in the list. Removing the last real
        // item leaves an empty list with no placeholder.
        return item != null && subItems.remove(item);
    }

    /**
     * Leaves the list empty instead of showing the placeholder; call ensureEmptyItem afterwards to
     * bring the placeholder back.
     */
    public void clearSubItems() {
        if (subItems == null) {
            subItems = new ArrayList<>();
        } else {
            subItems.clear();
        }
    }

    public static final class HeaderViewHolder extends ExpandableViewHolder {
        public View view;
        public TextView titleText;
        public View arrowView;

        public HeaderViewHolder(final View view, final FlexibleAdapter adapter) {
            super(view, adapter, true);
            this.view = view;
            titleText = view.findViewById(R.id.history_header_text);
            arrowView = view.findViewById(R.id.history_header_arrow);
        }

        @Override
        public boolean isViewExpandableOnClick() {
            // Clicking the header toggles its expansion.
            return true;
        }

        @Override
        public boolean shouldNotifyParentOnClick() {
            return true;
        }

        @Override
        public void scrollAnimators(@NonNull final List<Animator> animators, final int position, final boolean isSelected) {
            // Starts the row at 0.4 alpha and adds an animator that brings it back to full
            // opacity.
            itemView.setAlpha(0.4f);
            animators.add(ObjectAnimator.ofFloat(itemView, "alpha", 0.4f, 1f));
        }
    }

    public static class EmptyViewHolder extends FlexibleViewHolder {
        public TextView emptyText;

        public EmptyViewHolder(final View view, final FlexibleAdapter adapter) {
            super(view, adapter);
            emptyText = view.findViewById(R.id.history_no_item_text);
        }
    }

    // Placeholder shown while the header has no sub items.
    public class EmptyItem extends BeautyCircleItem<EmptyViewHolder> {
        public EmptyItem() {
        }

        @Override
        public int getLayoutRes() {
            return R.layout.history_empty_item;
        }

        @Override
        public boolean equals(final Object o) {
            return this == o;
        }

        @Override
        public int hashCode() {
            return super.hashCode();
        }

        @Override
        public EmptyViewHolder createViewHolder(final View view, final FlexibleAdapter adapter) {
            return new EmptyViewHolder(view, adapter);
        }

        @Override
        public void bindViewHolder(final FlexibleAdapter adapter, final EmptyViewHolder holder, final int position, final List payloads) {
            // Hides the text view when emptyText is null or empty, so the placeholder row can
            // still show without a message.
            if (!TextUtils.isEmpty(emptyText)) {
                holder.emptyText.setVisibility(View.VISIBLE);
                holder.emptyText.setText(emptyText);
            } else {
                holder.emptyText.setVisibility(View.GONE);
            }
        }
    }
}
