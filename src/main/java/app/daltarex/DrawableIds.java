/*
 * Static int copies of R.drawable ids, assigned at class initialisation. Deleting or renaming one
 * of these drawables breaks compilation here, because each field reads the generated R.drawable
 * entry directly.
 */
package app.daltarex;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;

/**
 * The live-show module's drawable ids under the names its code reads them by; each is R.drawable's.
 */
public final class DrawableIds {
    public static final int btn_ycl_fullscreen = R.drawable.btn_ycl_fullscreen;
    public static final int daltarex_bc_avatar_mugshot = R.drawable.daltarex_bc_avatar_mugshot;
    public static final int daltarex_divider_shopping_list_item = R.drawable.daltarex_divider_shopping_list_item;
    public static final int daltarex_image_selector_gift = R.drawable.daltarex_image_selector_gift;
    public static final int daltarex_image_selector_live_close_btn = R.drawable.daltarex_image_selector_live_close_btn;
    public static final int daltarex_pop_up_rounded_black_background = R.drawable.daltarex_pop_up_rounded_black_background;
    public static final int img_ycl_launcher_girl_android = R.drawable.img_ycl_launcher_girl_android;

    /**
     * Private: the class only holds constants and is never instantiated.
     */
    private DrawableIds() {
    }
}
