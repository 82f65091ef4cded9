package pagertransform;

import android.view.View;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

/**
 * Shrinks a view inside each page as the page moves off centre: full size at the centre, down to
 * minScale one page away. The view is looked up by id in each page (the page itself when it has
 * no such child).
 */
public final class ScalePageTransformer implements ViewPager.PageTransformer {
    @IdRes
    private final int targetId;
    private float minScale = 1.0f;

    public ScalePageTransformer(@IdRes int targetId) {
        this.targetId = targetId;
    }

    public void setMinScale(float minScale) {
        this.minScale = minScale;
    }

    @Override
    public void transformPage(@NonNull View page, float position) {
        View target = page.findViewById(targetId);
        if (target == null) {
            target = page;
        }
        final float distance = Math.min(1.0f, Math.abs(position));
        final float scale = 1.0f - distance * (1.0f - minScale);
        target.setScaleX(scale);
        target.setScaleY(scale);
    }
}
