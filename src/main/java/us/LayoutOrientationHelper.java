package us;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A layout manager's orientation (a linear one's own, else vertical) and its leading padding in
 * that direction.
 */
public class LayoutOrientationHelper implements OrientationHelper {
    public final RecyclerView.LayoutManager layoutManager;

    public LayoutOrientationHelper(RecyclerView.LayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    @Override
    public int getOrientation() {
        return layoutManager instanceof LinearLayoutManager
                ? ((LinearLayoutManager) layoutManager).getOrientation() : RecyclerView.VERTICAL;
    }

    @Override
    public int getStartAfterPadding() {
        return getOrientation() == RecyclerView.HORIZONTAL ? layoutManager.getPaddingLeft() : layoutManager.getPaddingTop();
    }
}
