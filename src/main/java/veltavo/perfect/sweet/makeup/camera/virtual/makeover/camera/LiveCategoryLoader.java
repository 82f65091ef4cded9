package veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera;

import java.util.List;

import xt.u_2;

/**
 * Supplies the list of live categories and selects one of them as the target.
 */
public interface LiveCategoryLoader {

    u_2<List<LiveCategoryCtrl.LiveCategory>> loadLiveCategories();

    void selectCategory(LiveCategoryCtrl.LiveCategory target);

}
