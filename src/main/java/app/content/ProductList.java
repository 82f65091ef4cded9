/*
 * Keeps one shared vendor list and derives brand-name lists from it. loadItems only returns a
 * Single on the io scheduler and stores nothing; items change only through setItems.
 */
package app.content;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.networkcache.Factory;

import app.response.VendorListResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import io.reactivex.Single;

import io.reactivex.schedulers.Schedulers;

public class ProductList {

    /**
     * Empty and immutable until setItems is called.
     */
    public List<VendorListResponse.Vendor> items = Collections.emptyList();

    public ProductList() {

    }

    public static Single<VendorListResponse> loadItems() {
        return new Factory.VendorListApi().fetch().subscribeOn(Schedulers.io());
    }

    public static ProductList getInstance() {
        return ProductListHolder.getInstance();
    }

    /**
     * Brands of luxury vendors in list order; duplicates are kept.
     */
    public List<String> getSelectedNames() {
        List<String> selectedNames = new ArrayList<>();

        for (VendorListResponse.Vendor item : items) {
            if (item.isLuxury()) {
                selectedNames.add(item.getBrand());
            }

        }

        return selectedNames;
    }

    /**
     * Unique brands in first-seen order: brands A, B, A give A, B.
     */
    public List<String> getDistinctNames() {
        List<String> names = new ArrayList<>();
        for (VendorListResponse.Vendor item : items) {
            if (!names.contains(item.getBrand())) {
                names.add(item.getBrand());
            }
        }

        return names;
    }

    public static class ProductListHolder {
        public static final ProductList INSTANCE = new ProductList();

        public static ProductList getInstance() {
            return INSTANCE;
        }
    }

    public void setItems(List<VendorListResponse.Vendor> items) {
        this.items = items;
    }

}
