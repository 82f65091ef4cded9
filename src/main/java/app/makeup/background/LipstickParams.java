/*
 * Immutable holder for a lipstick style, color id, shimmer settings and name, each exposed through
 * a getter.
 */
package app.makeup.background;

import androidx.annotation.NonNull;

import com.torletro.youcammakeup.jniproxy.UIShimmer;
import com.pf.ymk.model.YMKPrimitiveData;

public final class LipstickParams {
    public final int colorId;
    @NonNull
    public final YMKPrimitiveData.LipstickStyle style;
    @NonNull
    public final UIShimmer shimmer;
    @NonNull
    public final String name;

    /**
     * The arguments take style first and then colorId, which differs from the field order; callers
     * must match this order.
     */
    public LipstickParams(
            @NonNull final YMKPrimitiveData.LipstickStyle style,
            int colorId,
            @NonNull final UIShimmer shimmer,
            @NonNull final String name) {
        this.style = style;
        this.colorId = colorId;
        this.shimmer = shimmer;
        this.name = name;
    }

    public int getColorId() {
        return colorId;
    }

    @NonNull
    public YMKPrimitiveData.LipstickStyle getStyle() {
        return style;
    }

    @NonNull
    public String getName() {
        return name;
    }

    @NonNull
    public UIShimmer getShimmer() {
        return shimmer;
    }
}
