/*
 * Adapter for a list of BeautyCircleItem rows with selectable view holders. After the base class
 * binds a row, it attaches one shared touch listener. That listener consumes touches while the
 * status manager is not ready, or while the beautifier has pending or in-progress work.
 */
package app.adapter.items;

import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.torletro.youcammakeup.kernelctrl.BeautifierManager;
import com.torletro.youcammakeup.kernelctrl.status.StatusManager;

import eu.davidea.flexibleadapter.FlexibleAdapter;

import java.util.List;

import app.adapter.items.BeautyCircleItem;
import selection.SelectableViewHolder;

public class ItemListAdapter extends FlexibleAdapter<BeautyCircleItem<? extends SelectableViewHolder>> {

    public ItemListAdapter(@NonNull List<BeautyCircleItem<? extends SelectableViewHolder>> items, @Nullable Object listeners) {
        super(items, listeners);
    }

    public static final class TouchBlocker implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Returning true consumes the touch, so the row's own handling never sees it. The row
            // accepts input only when status is ready and the beautifier is neither pending nor
            // applying.
            return !StatusManager.getDefault().isReady() || (BeautifierManager.getInstance().hasPending() || BeautifierManager.getInstance().isApplying());
        }
    }

    /**
     * One stateless listener instance is shared by every bound row.
     */
    public final View.OnTouchListener touchBlocker = new TouchBlocker();

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        // The base bind runs first, and only then is the touch listener attached to the row view.
        super.onBindViewHolder(holder, position, payloads);

        // forbid user to touch UI while applying effects
        holder.itemView.setOnTouchListener(touchBlocker);
    }
}
