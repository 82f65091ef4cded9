/*
 * Maps animation resource names to int ids for code that refers to them through this class. Most
 * ids are literal compile-time constants. Java copies these into every class that reads them, so a
 * change here needs those classes rebuilt. Four daltarex_ ids are blank finals filled in by the
 * static block from the app's generated R.anim class when this class loads. They are not
 * compile-time constants, so they are not inlined and cannot be used as switch case labels.
 */
package app.daltarex;

public final class AnimResIds {
    /**
     * The literal ids below are fixed values. They do not follow the resource table if resources
     * are added or removed; only the four static-block fields read the live R.anim ids.
     */
    public static final int abc_fade_in = 2130771968;
    public static final int abc_fade_out = 2130771969;
    public static final int abc_grow_fade_in_from_bottom = 2130771970;
    public static final int abc_popup_enter = 2130771971;
    public static final int abc_popup_exit = 2130771972;
    public static final int abc_shrink_fade_out_from_bottom = 2130771973;
    public static final int abc_slide_in_bottom = 2130771974;
    public static final int abc_slide_in_top = 2130771975;
    public static final int abc_slide_out_bottom = 2130771976;
    public static final int abc_slide_out_top = 2130771977;
    public static final int abc_tooltip_enter = 2130771978;
    public static final int abc_tooltip_exit = 2130771979;
    /**
     * Checkbox and radio button transition animations. Like the rest, they are plain literal ids.
     */
    public static final int btn_checkbox_to_checked_box_inner_merged_animation = 2130771992;
    public static final int btn_checkbox_to_checked_box_outer_merged_animation = 2130771993;
    public static final int btn_checkbox_to_checked_icon_null_animation = 2130771994;
    public static final int btn_checkbox_to_unchecked_box_inner_merged_animation = 2130771995;
    public static final int btn_checkbox_to_unchecked_check_path_merged_animation = 2130771996;
    public static final int btn_checkbox_to_unchecked_icon_null_animation = 2130771997;
    public static final int btn_radio_to_off_mtrl_dot_group_animation = 2130771998;
    public static final int btn_radio_to_off_mtrl_ring_outer_animation = 2130771999;
    public static final int btn_radio_to_off_mtrl_ring_outer_path_animation = 2130772000;
    public static final int btn_radio_to_on_mtrl_dot_group_animation = 2130772001;
    public static final int btn_radio_to_on_mtrl_ring_outer_animation = 2130772002;
    public static final int btn_radio_to_on_mtrl_ring_outer_path_animation = 2130772003;
    /**
     * Left blank here and assigned exactly once in the static block, as Java requires for a final
     * field without an initializer.
     */
    public static final int daltarex_slide_down;
    public static final int daltarex_slide_right_in;
    public static final int daltarex_slide_right_out;
    public static final int daltarex_slide_up;
    public static final int fragment_fast_out_extra_slow_in = 2130772019;
    public static final int no_animation = 2130772033;
    public static final int no_animation_1s = 2130772034;
    public static final int slide_in_bottom = 2130772038;
    public static final int slide_in_bottom_fast = 2130772039;
    public static final int slide_in_left_fast = 2130772040;
    public static final int slide_in_right_fast = 2130772041;
    public static final int slide_in_top = 2130772042;
    public static final int slide_in_top_fast = 2130772043;
    public static final int slide_out_bottom = 2130772044;
    public static final int slide_out_bottom_fast = 2130772045;
    public static final int slide_out_left_fast = 2130772046;
    public static final int slide_out_right_fast = 2130772047;
    public static final int slide_out_top = 2130772048;
    public static final int slide_out_top_fast = 2130772049;
    public static final int window_fade_in_fast = 2130772054;
    public static final int window_fade_out_fast = 2130772055;

    static {
        // Reads the ids from the app package's R.anim class at class initialization, so these
        // always match that class's current values.
        daltarex_slide_down = veltavo.perfect.sweet.makeup.camera.virtual.makeover.R.anim.daltarex_slide_down;
        daltarex_slide_right_in = veltavo.perfect.sweet.makeup.camera.virtual.makeover.R.anim.daltarex_slide_right_in;
        daltarex_slide_right_out = veltavo.perfect.sweet.makeup.camera.virtual.makeover.R.anim.daltarex_slide_right_out;
        daltarex_slide_up = veltavo.perfect.sweet.makeup.camera.virtual.makeover.R.anim.daltarex_slide_up;
    }
}
