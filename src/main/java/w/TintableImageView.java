package w;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image view whose image takes the colour its tint list gives for the view's current state
 * (pressed, selected, activated, disabled...); with no tint list it draws the image as it is.
 */
public class TintableImageView extends AppCompatImageView {

    private ColorStateList tint;

    public TintableImageView(Context context) {
        super(context);
    }

    public TintableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TintableImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** A null list clears the tint. */
    public void setColorFilter(ColorStateList tint) {
        this.tint = tint;
        if (tint == null) {
            clearColorFilter();
        }
        updateTintColor();
    }

    public ColorStateList getTintList() {
        return tint;
    }

    /** Applies the tint for the current state again. */
    public void refreshTint() {
        updateTintColor();
    }

    public void invalidateTint() {
        refreshTint();
    }

    public void clearTint() {
        setColorFilter((ColorStateList) null);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        updateTintColor();
    }

    private void updateTintColor() {
        if (tint != null) {
            super.setColorFilter(tint.getColorForState(getDrawableState(), tint.getDefaultColor()), PorterDuff.Mode.SRC_IN);
        }
    }
}
