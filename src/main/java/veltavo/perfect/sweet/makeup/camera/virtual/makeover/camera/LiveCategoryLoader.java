/*
 * Loads live categories asynchronously as an RxJava Single and selects one of the loaded
 * categories.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera;

import java.util.List;

import io.reactivex.Single;

public interface LiveCategoryLoader {

    Single<List<LiveCategoryCtrl.LiveCategory>> loadLiveCategories();

    void selectCategory(LiveCategoryCtrl.LiveCategory target);

}
