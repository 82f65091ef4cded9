/*
 * Static int copies of R.layout ids, each assigned once at class initialisation from the generated
 * R.layout field of the same name. Callers inflate these layouts through LayoutIds rather than R.
 * Since every field reads its R.layout entry directly, a layout file that is renamed or removed
 * stops this class compiling until its field is changed to match.
 */
package app.daltarex;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;

/**
 * The live-show module's layout ids under the names its code reads them by; each is R.layout's.
 */
public final class LayoutIds {
    /**
     * Field names are kept identical to the layout file names, including their spelling, so a
     * search for either finds the other.
     */
    public static final int daltarex_coin_gridview = R.layout.daltarex_coin_gridview;
    public static final int daltarex_fragment_audience_profile = R.layout.daltarex_fragment_audience_profile;
    public static final int daltarex_fragment_caption = R.layout.daltarex_fragment_caption;
    public static final int daltarex_fragment_live_audience = R.layout.daltarex_fragment_live_audience;
    public static final int daltarex_fragment_live_card = R.layout.daltarex_fragment_live_card;
    public static final int daltarex_fragment_live_embedded = R.layout.daltarex_fragment_live_embedded;
    public static final int daltarex_fragment_live_ended = R.layout.daltarex_fragment_live_ended;
    public static final int daltarex_fragment_live_ended_with_quiz = R.layout.daltarex_fragment_live_ended_with_quiz;
    public static final int daltarex_fragment_live_promotion_banner = R.layout.daltarex_fragment_live_promotion_banner;
    public static final int daltarex_fragment_live_replay = R.layout.daltarex_fragment_live_replay;
    public static final int daltarex_fragment_shopping_list = R.layout.daltarex_fragment_shopping_list;
    public static final int daltarex_gift_gridview = R.layout.daltarex_gift_gridview;
    public static final int daltarex_item_loading = R.layout.daltarex_item_loading;
    public static final int daltarex_item_no_data_available = R.layout.daltarex_item_no_data_available;
    public static final int daltarex_layout_unit_media_controller = R.layout.daltarex_layout_unit_media_controller;
    public static final int daltarex_layout_unit_product_item = R.layout.daltarex_layout_unit_product_item;
    public static final int daltarex_poll_item_view = R.layout.daltarex_poll_item_view;
    public static final int daltarex_product_promition_cabinet = R.layout.daltarex_product_promition_cabinet;
    public static final int daltarex_radio_btn_pink = R.layout.daltarex_radio_btn_pink;
    public static final int daltarex_unit_product_promotion_cabinet_look_item = R.layout.daltarex_unit_product_promotion_cabinet_look_item;
    public static final int daltarex_unit_product_promotion_cabinet_product_list_item = R.layout.daltarex_unit_product_promotion_cabinet_product_list_item;
    public static final int daltarex_unit_product_promotion_cabinet_sku_item = R.layout.daltarex_unit_product_promotion_cabinet_sku_item;
    public static final int daltarex_unit_shopping_list_item = R.layout.daltarex_unit_shopping_list_item;
    public static final int daltarex_view_item_coin = R.layout.daltarex_view_item_coin;
    public static final int daltarex_view_item_gift = R.layout.daltarex_view_item_gift;

    /**
     * Private so no instance is ever made; the class serves only its static ids.
     */
    private LayoutIds() {
    }
}
