package com.torletro.youcammakeup.kernelctrl.sku;

/**
 * Where a makeup panel's palettes come from: the app's built-in (perfect) palettes or a SKU's.
 */
public enum PaletteSource {
    PERFECT,
    SKU
}
