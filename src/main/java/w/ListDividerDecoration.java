package w;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

//间隔线
public class ListDividerDecoration extends RecyclerView.ItemDecoration {
    public final Drawable drawable;

    public ListDividerDecoration(Context context, int drawableId) {
        drawable = context.getResources().getDrawable(drawableId);
    }

    /**
     * Draws horizontal or vertical divider onto the parent RecyclerView
     * 绘制垂直或水平方向的分割线
     *
     * @param canvas The {@link Canvas} onto which dividers will be drawn
     * @param parent The RecyclerView onto which dividers are being added
     * @param state  The current RecyclerView.State of the RecyclerView
     */
    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        if (drawable == null) {
            super.onDraw(canvas, parent, state);
            return;
        }
        // 如果存在 item 动画，则不绘制分割线
        if (parent.getItemAnimator() != null && parent.getItemAnimator().isRunning()) {
            return;
        }
        if (getOrientation(parent) == LinearLayoutManager.VERTICAL) {
            drawVertical(canvas, parent);
        } else {
            drawHorizontal(canvas, parent);
        }
    }


    /**
     * Super resets outRect to zero first, so items that return early below get no offset at all.
     */
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        if (drawable == null) {
            return;
        }
        // Skip first item. 忽略第一个 Item
        if (parent.getChildAdapterPosition(view) < 1) {
            return;
        }
        // Each case reserves the inset its draw method paints into: the left inset equals the
        // divider width for drawHorizontal, the top inset equals the divider height for drawVertical.
        if (getOrientation(parent) != LinearLayoutManager.VERTICAL) {
            // 绘制垂直方向的分割线
            outRect.left = drawable.getIntrinsicWidth();
        } else {
            outRect.top = drawable.getIntrinsicHeight();
        }
    }

    // 分割线画在每个子项（第一个除外）的上方
    private void drawVertical(Canvas canvas, RecyclerView parent) {
        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();
        final int childCount = parent.getChildCount();
        // Starting at 1 skips the first attached child view, which need not be adapter item 0 once
        // the list has scrolled.
        for (int i = 1; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The divider sits just above the child's top margin. Top 120, topMargin 8 and
            // intrinsic height 2 give bounds 110..112.
            final int bottom = child.getTop() - params.topMargin;
            final int top = bottom - drawable.getIntrinsicHeight();
            drawable.setBounds(left, top, right, bottom);
            drawable.draw(canvas);
        }
    }

    // 分割线画在每个子项（第一个除外）的左侧
    private void drawHorizontal(Canvas canvas, RecyclerView parent) {
        final int top = parent.getPaddingTop();
        final int bottom = parent.getHeight() - parent.getPaddingBottom();
        final int childCount = parent.getChildCount();
        for (int i = 1; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Mirrors drawVertical along the x axis. Each divider ends at the child's left margin
            // and spans the padded height.
            int right = child.getLeft() - params.leftMargin;
            int left = right - drawable.getIntrinsicWidth();
            drawable.setBounds(left, top, right, bottom);
            drawable.draw(canvas);
        }
    }

    /**
     * Throws for any other layout manager, so both drawing and offsets require a
     * LinearLayoutManager.
     */
    public final int getOrientation(RecyclerView parent) {
        if (parent.getLayoutManager() instanceof LinearLayoutManager) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) parent.getLayoutManager();
            return layoutManager.getOrientation();
        } else {
            throw new IllegalStateException("DividerItemDecoration can only be used with a LinearLayoutManager.");
        }
    }

}
