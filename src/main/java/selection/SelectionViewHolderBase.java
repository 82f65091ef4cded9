/*
 * A view holder that can wrap its content view in a new FrameLayout, which then becomes itemView,
 * and that remembers a fallback position for when the adapter reports none. getContentView returns
 * the wrapped view when present, else itemView.
 */
package selection;

import android.view.View;
import android.widget.FrameLayout;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import eu.davidea.flexibleadapter.FlexibleAdapter;

public abstract class SelectionViewHolderBase extends RecyclerView.ViewHolder {

    /**
     * -1 matches RecyclerView.NO_POSITION, so getCurrentPosition yields NO_POSITION until
     * setFallbackPosition is called.
     */
    public int fallbackPosition = -1;
    public View wrappedView;

    public SelectionViewHolderBase(View itemView, FlexibleAdapter adapter, boolean addContentView) {
        // The frame has to be created inside the super call because it must become the holder's
        // itemView.
        super(addContentView ? new FrameLayout(itemView.getContext()) : itemView);
        if (addContentView) {
            // Modify LayoutParams
            this.itemView.setLayoutParams(adapter.getRecyclerView().getLayoutManager().generateLayoutParams(itemView.getLayoutParams()));
            ((FrameLayout)this.itemView).addView(itemView);

            // Copy background and elevation of the content view to its new parent
            float elevation = ViewCompat.getElevation(itemView);
            // Only a raised content view passes its background and elevation to the frame.
            if (elevation > 0) {
                ViewCompat.setBackground(this.itemView, itemView.getBackground());
                ViewCompat.setElevation(this.itemView, elevation);
            }

            // Keep a reference to the wrapped content view
            this.wrappedView = itemView;
        }
    }

    public final int getCurrentPosition() {
        int availPosition = getAdapterPosition();
        if (availPosition == RecyclerView.NO_POSITION) {
            availPosition = fallbackPosition;
        }

        return availPosition;
    }

    public final View getContentView() {
        return wrappedView != null ? wrappedView : itemView;
    }

    public final void setFallbackPosition(int position) {
        fallbackPosition = position;
    }
}
