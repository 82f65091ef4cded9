package app.resources;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;

/**
 * Layout ids under the names the code reads them by; each is R.layout's.
 */
public final class LayoutRes2 {
    public static final int u_view_item_recv_photo_msg = R.layout.u_view_item_recv_photo_msg;
    public static final int u_view_item_recv_video_msg = R.layout.u_view_item_recv_video_msg;
    public static final int u_view_item_recv_reply_text = R.layout.u_view_item_recv_reply_text;
    public static final int u_view_item_recv_reply_post = R.layout.u_view_item_recv_reply_post;
    public static final int u_view_item_recv_text_msg = R.layout.u_view_item_recv_text_msg;
    public static final int u_view_item_recv_announcement02 = R.layout.u_view_item_recv_announcement02;
    public static final int u_view_item_recv_announcement01 = R.layout.u_view_item_recv_announcement01;
    public static final int u_view_item_recv_sticker_msg = R.layout.u_view_item_recv_sticker_msg;
    public static final int u_view_item_recv_need_update_msg = R.layout.u_view_item_recv_need_update_msg;
    public static final int u_view_item_recv_anim_sticker_msg = R.layout.u_view_item_recv_anim_sticker_msg;
    public static final int u_view_item_recv_animpng_sticker_msg = R.layout.u_view_item_recv_animpng_sticker_msg;
    public static final int u_view_item_recv_bc_post = R.layout.u_view_item_recv_bc_post;
    public static final int u_view_item_send_text_msg = R.layout.u_view_item_send_text_msg;
    public static final int u_view_item_send_reply_text = R.layout.u_view_item_send_reply_text;
    public static final int u_view_item_send_reply_post = R.layout.u_view_item_send_reply_post;
    public static final int u_view_item_send_sticker_msg = R.layout.u_view_item_send_sticker_msg;
    public static final int u_view_item_send_bc_post = R.layout.u_view_item_send_bc_post;
    public static final int u_view_item_send_photo_msg = R.layout.u_view_item_send_photo_msg;
    public static final int u_view_item_send_video_msg = R.layout.u_view_item_send_video_msg;
    public static final int u_view_item_send_anim_sticker_msg = R.layout.u_view_item_send_anim_sticker_msg;
    public static final int u_view_item_send_animpng_sticker_msg = R.layout.u_view_item_send_animpng_sticker_msg;
    public static final int pf_preference_view = R.layout.pf_preference_view;
    public static final int normal_toast_layout = R.layout.normal_toast_layout;

    public static final int bc_camera_preview = R.layout.bc_camera_preview;
    public static final int bc_view_item_smart_tag = R.layout.bc_view_item_smart_tag;
    public static final int bc_dialog_limited_convert = R.layout.bc_dialog_limited_convert;
    public static final int item_folder_layout = R.layout.item_folder_layout;
    public static final int item_photo_layout = R.layout.item_photo_layout;
    public static final int item_camera_layout = R.layout.item_camera_layout;
    public static final int bc_item_country = R.layout.bc_item_country;
    public static final int bc_country_picker = R.layout.bc_country_picker;
    public static final int bc_fragment_pf_general = R.layout.bc_fragment_pf_general;
    public static final int bc_view_footer = R.layout.bc_view_footer;
    public static final int bc_view_pf_footer = R.layout.bc_view_pf_footer;
    public static final int bc_view_item_discover_list = R.layout.bc_view_item_discover_list;
    public static final int bc_view_item_post_tag = R.layout.bc_view_item_post_tag;
    public static final int bc_fragment_editor_picks = R.layout.bc_fragment_editor_picks;
    public static final int bc_item_editor_picks = R.layout.bc_item_editor_picks;
    public static final int bc_fragment_page_empty = R.layout.bc_fragment_page_empty;
    public static final int bc_fragment_page_invite_friend = R.layout.bc_fragment_page_invite_friend;
    public static final int bc_live_fragment_draggable_bottom = R.layout.bc_live_fragment_draggable_bottom;
    public static final int bc_view_item_suggestion_tag = R.layout.bc_view_item_suggestion_tag;
    public static final int daltarex_fragment_coin = R.layout.daltarex_fragment_coin;
    private LayoutRes2() {
    }
}
