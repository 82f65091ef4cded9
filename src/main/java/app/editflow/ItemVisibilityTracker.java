/*
 * Reports which adapter positions of a RecyclerView have come into view since the previous check.
 * It asks ScrollHelper.isItemShown about each position and keeps a BitSet of what was shown last
 * time. resetState clears that memory, so every shown item is reported again on the next call.
 */
package app.editflow;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collection;

public class ItemVisibilityTracker {
    @NonNull
    public final RecyclerView recyclerView;
    public final BitSet visibleState = new BitSet();

    public ItemVisibilityTracker(@NonNull RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    // Returns the positions that became shown since the previous call.
    public final Collection<Integer> getNewlyVisiblePositions() {
        Collection<Integer> newlyVisiblePositions = new ArrayList();
        if (recyclerView.getAdapter() == null) {
            return newlyVisiblePositions;
        }

        int startPos = 0;
        int lastPos = recyclerView.getAdapter().getItemCount();
        for (int pos=startPos ; pos<lastPos ; pos++) {
            if (!visibleState.get(pos)) {
                if (ScrollHelper.isItemShown(recyclerView, pos)) {
                    newlyVisiblePositions.add(pos);
                }
            }
            // The state is stored for every position, shown or not, so an item that scrolls away
            // and comes back is reported again.
            visibleState.set(pos, ScrollHelper.isItemShown(recyclerView, pos));
        }

        for (Integer integer : newlyVisiblePositions) {

        }

        return newlyVisiblePositions;
    }

    public final void resetState() {
        visibleState.clear();
    }
}
