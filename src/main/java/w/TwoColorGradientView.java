/*
 * Keeps a horizontal gradient on its paint that spans exactly the current width. The gradient is
 * rebuilt when the colours or the size change, and it fills the whole view. Until the view has a
 * width there is no shader, and nothing is drawn.
 */
package w;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;

/** A left-to-right gradient between two colours (the two-colour hair and ombre rows). */
public class TwoColorGradientView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Both colours stay 0 (transparent) until setColors is called.
     */
    private int startColor;
    private int endColor;

    public TwoColorGradientView(Context context) {
        super(context);
    }

    public TwoColorGradientView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public TwoColorGradientView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setColors(@ColorInt int startColor, @ColorInt int endColor) {
        this.startColor = startColor;
        this.endColor = endColor;
        // Before layout the width is 0, so no shader is made here. onSizeChanged builds it later
        // from the stored colours.
        updateShader(getWidth());
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateShader(w);
    }

    private void updateShader(int width) {
        // Coordinates are in view pixels: with width 200, x=100 gets an even blend, and CLAMP
        // extends the end colours beyond either edge.
        paint.setShader(width > 0 ? new LinearGradient(0, 0, width, 0, startColor, endColor, Shader.TileMode.CLAMP) : null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (paint.getShader() != null) {
            canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
        }
    }
}
