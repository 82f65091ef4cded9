/*
 * Clips a RelativeLayout and its children to an oval or a rounded rectangle through the view
 * outline. The shape flags come from the RoundedColorView XML attributes. The outline provider
 * reads circular and cornerRadius each time it is asked and sizes the shape to the view's current
 * width and height.
 */
package w;

import android.annotation.TargetApi;
import android.os.Build;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.Nullable;

import com.pf.common.utility.Log;

import app.util.BitmapUtils;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;

public class RoundedRelativeLayout extends RelativeLayout
{

    public final Paint paint = BitmapUtils.defaultPaint();
    public boolean circular;
    public float cornerRadius;
    public int porterDuffMode;

    public RoundedRelativeLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        readAttributes(attrs);
    }

    public RoundedRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        readAttributes(attrs);
    }

    @Override
    public void dispatchDraw(Canvas canvas)
    {
        super.dispatchDraw(canvas);
    }

    @CallSuper
    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        // Circular takes precedence over the radius; when neither is set, no hook runs.
        if (circular)
        {
            applyCircularClip();
        }
        else if (cornerRadius > 0)
        {
            applyRoundedClip();
        }
    }

    // Clipping is done by the outline provider set in readAttributes.
    public final void applyRoundedClip()
    {
    }

    // Clipping is done by the outline provider set in readAttributes.
    public final void applyCircularClip()
    {
    }

    public final void readAttributes(@Nullable AttributeSet attrs)
    {
        // Without attributes the defaults remain: not circular and a radius of 0, which outlines
        // the plain rectangle.
        if (attrs != null)
        {
            TypedArray typedArray = getContext()
                    .obtainStyledAttributes(attrs, R.styleable.RoundedColorView);
            circular = typedArray
                    .getBoolean(R.styleable.RoundedColorView_circular, false);
            porterDuffMode = typedArray.getInteger(R.styleable.RoundedColorView_porter_duff_mode, 5);
            cornerRadius = typedArray
                    .getDimensionPixelOffset(R.styleable.RoundedColorView_corner_radius, 0);
            typedArray.recycle();
        }
        // The provider reads this layout's fields when it runs, not copies taken now, so it
        // reflects later changes whenever the outline is recomputed.
        setOutlineProvider(new ViewOutlineProvider()
        {
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void getOutline(View view, Outline outline)
            {
                if (circular)
                {
                    outline.setOval(0, 0, view.getWidth(), view.getHeight());
                }
                else
                {
                    outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), cornerRadius);
                }
            }
        });
        // Clipping to the outline is what cuts the children off at the rounded edge.
        setClipToOutline(true);
    }

    @Override
    public void setBackgroundDrawable(Drawable background)
    {
        // The call is logged as a failure and the background is not applied, because super is
        // never called.
        Log.wtf("RoundedRelativeLayout", "setBackgroundDrawable", new UnsupportedOperationException("RTFM!!!"));
    }
}
