package app.resources;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;

/**
 * Drawable ids under the names the code reads them by; each is R.drawable's.
 */
public final class DrawableIds {
    public static final int bc_btn_shadow = R.drawable.bc_btn_shadow;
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
    public static final int bc_ico_good = R.drawable.bc_ico_good;

    private DrawableIds() {
    }
}
