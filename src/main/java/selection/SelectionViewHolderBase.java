package selection;

import android.view.View;
import android.widget.FrameLayout;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import eu.davidea.flexibleadapter.a_2;

public abstract class SelectionViewHolderBase extends RecyclerView.ViewHolder {

    public int fallbackPosition = -1;
    public View wrappedView;

    public SelectionViewHolderBase(View itemView, a_2 adapter, boolean addContentView) {
        // With addContentView, the holder's itemView is a new FrameLayout and the given view
        // becomes its child.
        super(addContentView ? new FrameLayout(itemView.getContext()) : itemView);
        if (addContentView) {
            // Modify LayoutParams
            this.itemView.setLayoutParams(adapter.z().getLayoutManager().generateLayoutParams(itemView.getLayoutParams()));
            ((FrameLayout)this.itemView).addView(itemView);

            // Copy background and elevation of the content view to its new parent
            float elevation = ViewCompat.x(itemView);
            // Copied only for a positive value, so flat content views leave the wrapper unchanged.
            if (elevation > 0) {
                ViewCompat.v0(this.itemView, itemView.getBackground());
                ViewCompat.z0(this.itemView, elevation);
            }

            // Keep a reference to the wrapped content view
            this.wrappedView = itemView;
        }
    }

    /**
     * Falls back while the adapter reports NO_POSITION; this is -1 until setFallbackPosition is
     * called.
     */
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
