/*
 * Extends the platform ScrollView with callbacks for size and scroll changes and with two
 * visibility checks for descendant views. Each callback fires after the superclass has handled the
 * change, and only when a listener has been set.
 */
package w;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;

public class ScrollView extends android.widget.ScrollView
{

    public OnScrollViewListener scrollListener;
    public OnSizeChangedListener sizeChangedListener;

    public ScrollView(Context context)
    {
        super(context);
    }

    public ScrollView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public ScrollView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public void setOnScrollViewListener(OnScrollViewListener scrollListener)
    {
        this.scrollListener = scrollListener;
    }

    public void setOnSizeChangedListener(OnSizeChangedListener sizeChangedListener)
    {
        this.sizeChangedListener = sizeChangedListener;
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        if (sizeChangedListener != null)
        {
            sizeChangedListener.onSizeChanged2(this, w, h, oldw, oldh);
        }
    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt)
    {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollListener != null)
            scrollListener.onScrollChanged2(this, l, t, oldl, oldt);
    }

    /**
     * Checks whether the bottom edge of the given view lies within this scroll view's visible area.
     *
     * @param view view
     */
    public boolean isViewOnScreen(View view)
    {
        // A view with a height of 0, such as one not yet laid out, always counts as off screen.
        if (view.getHeight() == 0)
        {
            return false;
        }
        // Starts from the view's bottom edge and adds the y offset of each ancestor up to this
        // scroll view, giving a position in the scrolled content. The compound addition into an
        // int truncates each float offset.
        int curViewY = Math.round(view.getY() + view.getHeight());
        ViewParent parent = view.getParent();
        while (parent instanceof View && parent != this)
        {
            view = (View) parent;
            curViewY += view.getY();
            parent = view.getParent();
        }

        Rect drawingRect = new Rect();
        getDrawingRect(drawingRect);
        // getDrawingRect includes the scroll offset, so both values are in content coordinates. A
        // bottom edge at 350, with scrollY at 200 and a height of 400, falls within 200 to 600 and
        // counts as on screen.
        return drawingRect.top <= curViewY && drawingRect.bottom >= curViewY;
    }

    public boolean isViewLocallyVisible(View view)
    {
        Rect hitRect = new Rect();
        this.getHitRect(hitRect);
        // getLocalVisibleRect overwrites the rect with the visible part of the view and returns
        // true when any of it is visible.
        if (view.getLocalVisibleRect(hitRect))
        {
            return true;
        }

        return false;
    }

    public interface OnScrollViewListener
    {
        void onScrollChanged2(ScrollView scrollView, int x, int y, int oldx, int oldy);
    }

    public interface OnSizeChangedListener
    {
        void onSizeChanged2(ScrollView scrollView, int w, int h, int oldw, int oldh);
    }
}
