package app.recycler2;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Routes item clicks and long clicks to the callbacks. A callback set after a child view went
 * through attachListener never reaches that view, because listeners are installed only when the
 * callback is already non-null.
 */
public class ItemClickHelper {
	public final RecyclerView recyclerView;
	public ClickCallback clickCallback;
	public LongClickCallback longClickCallback;

	public final View.OnClickListener viewClickListener = new View.OnClickListener() {
        @Override public void onClick(View view) {
            if (clickCallback != null) {
                RecyclerView.ViewHolder vh = recyclerView.getChildViewHolder(view);
                // A negative adapter position (NO_POSITION is -1) means the holder has no current
                // place in the adapter, so the click is dropped rather than reported with a bad
                // index.
                if (vh.getAdapterPosition() >= 0) {
                    clickCallback.onItemClick(recyclerView, vh.getAdapterPosition(), view);
                }
            }
        }
    };

	public final View.OnLongClickListener viewLongClickListener = new View.OnLongClickListener() {
		@Override public boolean onLongClick(View view) {
			if (longClickCallback != null) {
				RecyclerView.ViewHolder vh = recyclerView.getChildViewHolder(view);
				if (vh.getAdapterPosition() >= 0) {
					return longClickCallback.onItemLongClick(recyclerView, vh.getAdapterPosition(), view);
				}
			}
			// Returning false leaves the long click unconsumed, so the view's default long-click
			// handling still runs.
			return false;
		}
	};

	public final RecyclerView.OnChildAttachStateChangeListener attachListener = new RecyclerView.OnChildAttachStateChangeListener() {
        @Override public void onChildViewAttachedToWindow(View view) {
			// Listeners are attached only for callbacks present at this moment, so set callbacks
			// before the list is populated.
			if (clickCallback != null) {
				view.setOnClickListener(viewClickListener);
			}
			if (longClickCallback != null) {
				view.setOnLongClickListener(viewLongClickListener);
			}
        }

        @Override public void onChildViewDetachedFromWindow(View view) {
        }
    };

    public ItemClickHelper(RecyclerView recyclerView) {
		this.recyclerView = recyclerView;
		recyclerView.addOnChildAttachStateChangeListener(attachListener);
	}

	public ItemClickHelper setClickCallback(ClickCallback clickCallback) {
		this.clickCallback = clickCallback;
		return this;
	}

	public interface ClickCallback {
		/**
		 * Called when a view has been clicked.
		 * @param parent The RecyclerView where the click happened.
		 * @param position The position of the view in the adapter.
		 * @param v The view that was clicked.
		 */
		void onItemClick(RecyclerView parent, int position, View v);
	}

	public interface LongClickCallback {
		/**
		 * Called when a view has been long-clicked.
		 * @param parent The RecyclerView where the long click happened
		 * @param position The position of the view in the adapter
		 * @param v The view that was long-clicked
		 * @return true if the callback consumed the long click, false otherwise
		 */
		boolean onItemLongClick(RecyclerView parent, int position, View v);
	}
}
