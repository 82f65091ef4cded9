package share;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.pf.ymk.model.YMKPrimitiveData;
import com.torletro.youcammakeup.kernelctrl.sku.SkuInfo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuUnit2;

/**
 * What a makeup panel's product detail shares as text: the SKU the detail shows (brand, product and
 * colour names, its more-info link) or, while a perfect style is edited, that style's colours as
 * #RRGGBB codes. The panel refreshes it each time it shows the detail.
 */
public final class ShareUnit {
    private final WeakReference<Fragment> panelRef;
    @NonNull
    private String text = "";

    public ShareUnit(@NonNull Fragment panel) {
        panelRef = new WeakReference<>(panel);
    }

    /** The SKU and the palette selected in unit; a unit without a SKU shares nothing. */
    public void update(@NonNull SkuUnit2 unit) {
        List<String> parts = new ArrayList<>();
        SkuInfo sku = unit.getSkuInfo();
        if (sku != null) {
            addPart(parts, sku.getBrandName());
            addPart(parts, sku.getProductName());
        }
        SkuUnit2.PaletteItem palette = unit.getSelectedPalette();
        if (palette != null && palette != SkuUnit2.PaletteItem.NONE) {
            addPart(parts, palette.getName());
            addPart(parts, palette.getMoreInfoUrl());
        }
        text = TextUtils.join("\n", parts);
    }

    public void updateColors(@Nullable List<YMKPrimitiveData.ColorData> colors) {
        List<String> codes = new ArrayList<>();
        if (colors != null) {
            for (YMKPrimitiveData.ColorData color : colors) {
                codes.add(String.format(Locale.US, "#%06X", color.getColor() & 0xFFFFFF));
            }
        }
        text = TextUtils.join(" ", codes);
    }

    private static void addPart(List<String> parts, @Nullable String part) {
        if (!TextUtils.isEmpty(part)) {
            parts.add(part);
        }
    }
}
