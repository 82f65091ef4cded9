/*
 * Copies thirty-two drawable resource ids from the generated R class into constants of the same
 * names, letting code name them without importing R. The values are integer ids, not images; each
 * still has to be resolved through Android Resources or a Context before it can be drawn.
 */
package app.resources;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;

/**
 * Drawable ids under the names the code reads them by; each is R.drawable's.
 */
public final class DrawableIds {
    /**
     * Each right-hand side is the generated id field, which exists only while a drawable with that
     * exact name stays in the resources; the constant copies its int value.
     */
    public static final int daltarex_pop_up_rounded_black_background = R.drawable.daltarex_pop_up_rounded_black_background;
    public static final int bc_notification_pf_divider = R.drawable.bc_notification_pf_divider;
    public static final int daltarex_divider_shopping_list_item = R.drawable.daltarex_divider_shopping_list_item;
    public static final int bc_general_radius_lite_blue_background_no_border = R.drawable.bc_general_radius_lite_blue_background_no_border;
    public static final int bc_general_radius_lite_yellow_background_no_border = R.drawable.bc_general_radius_lite_yellow_background_no_border;
    public static final int bc_general_radius_white_background_no_border = R.drawable.bc_general_radius_white_background_no_border;
    /**
     * These five share a prefix, but each is a separate resource id; nothing here picks between
     * them, so any choice among them belongs to the caller.
     */
    public static final int bc_general_radius_connect_cache_background = R.drawable.bc_general_radius_connect_cache_background;
    public static final int bc_general_radius_connect_post_background = R.drawable.bc_general_radius_connect_post_background;
    public static final int bc_general_radius_connect_fail_background = R.drawable.bc_general_radius_connect_fail_background;
    public static final int bc_general_radius_connect_wait_background = R.drawable.bc_general_radius_connect_wait_background;
    public static final int bc_general_radius_connect_success_background = R.drawable.bc_general_radius_connect_success_background;
    public static final int bc_issue_comment_unlike = R.drawable.bc_issue_comment_unlike;
    public static final int daltarex_image_selector_gift = R.drawable.daltarex_image_selector_gift;
    public static final int img_ycl_launcher_girl_android = R.drawable.img_ycl_launcher_girl_android;
    public static final int ico_ycl_coin_130 = R.drawable.ico_ycl_coin_130;
    public static final int bc_btn_shadow = R.drawable.bc_btn_shadow;
    /**
     * Names keep their resource prefixes unchanged, so searching the resource folders for a
     * constant's name finds its asset.
     */
    public static final int u_image_selector_dot_index = R.drawable.u_image_selector_dot_index;
    public static final int u_bg_border_sticker_preview = R.drawable.u_bg_border_sticker_preview;
    public static final int u_btn_sticker_setting = R.drawable.u_btn_sticker_setting;
    public static final int u_btn_sticker_used = R.drawable.u_btn_sticker_used;
    public static final int doc_thumbnail_default = R.drawable.doc_thumbnail_default;
    public static final int bc_img_ycl_schedule = R.drawable.bc_img_ycl_schedule;
    public static final int bc_issue_reward_like_ico = R.drawable.bc_issue_reward_like_ico;
    public static final int bc_issue_reward_comment_ico = R.drawable.bc_issue_reward_comment_ico;
    public static final int bc_issue_reward_repost_ico = R.drawable.bc_issue_reward_repost_ico;
    public static final int bc_btn_play_n = R.drawable.bc_btn_play_n;
    public static final int ic_photo_loading = R.drawable.ic_photo_loading;
    public static final int u_pic_default = R.drawable.u_pic_default;
    public static final int bc_issue_comment_time = R.drawable.bc_issue_comment_time;
    public static final int bc_white_rounded_mask = R.drawable.bc_white_rounded_mask;
    public static final int bc_red_dot = R.drawable.bc_red_dot;
    /**
     * A new drawable needs a matching line here only if code reads it through this table rather
     * than through R directly.
     */
    public static final int bc_ico_good = R.drawable.bc_ico_good;

    /**
     * The private constructor stops instances; the class is only a namespace for these constants.
     */
    private DrawableIds() {
    }
}
