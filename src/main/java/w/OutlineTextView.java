/*
 * Draws the text twice each frame to give it an outline: first with the paint in stroke style and
 * outlineColor, then in fill style with fillColors. setTextColor is called inside onDraw, and
 * while that happens the outlining flag turns invalidate into a no-op, so those calls do not
 * request more draws. Join, miter and width come from styled attributes in the three-argument
 * constructor, which the two-argument constructor delegates to. The setOutline and setStroke
 * setters change these values later and then redraw.
 */
package w;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;

public class OutlineTextView extends AppCompatTextView {

    public Paint.Join strokeJoin;

    /**
     * A negative value means the miter is unset. The attribute default is -1, and in that case
     * onDraw leaves the paint's miter as it is.
     */
    public float strokeMiter;

    public int outlineColor;

    public boolean outlining;

    public OutlineTextView(final Context context, final AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public ColorStateList fillColors;

    @Override
    public void invalidate() {
        if (outlining) {
            return;
        }

        super.invalidate();
    }

    @Override
    public void onDraw(@NonNull final Canvas canvas) {
        // first : make stroke paint
        outlining = true;
        getPaint().setStyle(Paint.Style.STROKE);
        getPaint().setStrokeJoin(this.strokeJoin);
        if (this.strokeMiter >= 0) getPaint().setStrokeMiter(this.strokeMiter);

        setTextColor(this.outlineColor);
        super.onDraw(canvas);

        // second : make fill paint
        getPaint().setStyle(Paint.Style.FILL);
        // The outline pass replaced the view's text colours, so the fill colours are put back for
        // the second pass.
        setTextColor(fillColors);
        super.onDraw(canvas);
        // Cleared after both passes so the setters can invalidate again.
        outlining = false;
    }

    public void setOutlineColor(@ColorInt final int outlineColor) {
        this.outlineColor = outlineColor;
        this.invalidate();
    }

    public void setOutlineWidth(final float width) {
        this.setOutlineStrokeWidth(width);
        this.invalidate();
    }

    public void setStrokeJoin(final Paint.Join fontStrokeJoin) {
        this.strokeJoin = fontStrokeJoin;
        this.invalidate();
    }

    public void setStrokeMiter(@FloatRange final float fontStrokeMiter) {
        if (fontStrokeMiter < 0) {
            throw new IllegalArgumentException("The value of miter must be >= 0.");
        }

        this.strokeMiter = fontStrokeMiter;
        this.invalidate();
    }

    public OutlineTextView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);

        // Taken before any outline colour is applied, so it keeps the XML text colours for use in
        // the fill pass.
        this.fillColors = getTextColors();
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.OutlineTextView);
        this.outlineColor = a.getColor(R.styleable.OutlineTextView_outlineColor, 0);
        this.strokeMiter = a.getFloat(R.styleable.OutlineTextView_strokeMiter, -1);
        final int strokeJoin = a.getInt(R.styleable.OutlineTextView_strokeJoin, 0);
        // Attribute values 0, 1 and 2 select MITER, ROUND and BEVEL; any other value falls back to
        // MITER.
        switch (strokeJoin) {
            case 0:
                this.strokeJoin = Paint.Join.MITER;
                break;
            case 1:
                this.strokeJoin = Paint.Join.ROUND;
                break;
            case 2:
                this.strokeJoin = Paint.Join.BEVEL;
                break;
            default:
                this.strokeJoin = Paint.Join.MITER;
                break;
        }
        // An outlineWidth of 3px gives a 7px stroke, and 3.5px of that stroke lies outside the
        // glyph edge.
        this.setOutlineStrokeWidth(a.getDimensionPixelSize(R.styleable.OutlineTextView_outlineWidth, 0));
        a.recycle();
    }

    /**
     * The stroke is centred on the glyph edge, so the width is doubled
     * (plus one pixel) to get the desired outline outside the text.
     *
     * @param width Desired outline width
     */
    private void setOutlineStrokeWidth(final float width) {
        this.getPaint().setStrokeWidth((width * 2) + 1);
    }

    @Override
    public CharSequence getText() {
        return super.getText();
    }

    public void setOutLineTextColor(@ColorInt int color) {
        // Only the field changes, and no redraw is requested; the new fill colour shows at the
        // next draw.
        fillColors = ColorStateList.valueOf(color);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        // "abc" is stored as " abc ", and getText returns the padded form.
        super.setText(" " + text + " ", type);
    }
}
