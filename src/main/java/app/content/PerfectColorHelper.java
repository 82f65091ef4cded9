/*
 * Keeps one shared list of product guids, which loadProducts replaces in the background from a
 * network fetch. Until a fetch succeeds the list stays empty, and it stays unchanged when a fetch
 * fails.
 */
package app.content;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.networkcache.Factory;

import app.response.MessageGuidsResponse;

import io.reactivex.observers.DisposableSingleObserver;

import com.pf.common.utility.Log;

import io.reactivex.annotations.NonNull;

import java.util.Collections;
import java.util.List;

import io.reactivex.schedulers.Schedulers;

public class PerfectColorHelper {

    /**
     * Starts as an immutable empty list, so callers can iterate before loading.
     */
    public List<String> products = Collections.emptyList();

    public PerfectColorHelper() {

    }

    public static PerfectColorHelper getInstance() {
        return PerfectColorHelperHolder.getInstance();
    }

    public static class PerfectColorHelperHolder {
        /**
         * Built when the holder class is first used, through getInstance.
         */
        public static final PerfectColorHelper INSTANCE = new PerfectColorHelper();

        public static PerfectColorHelper getInstance() {
            return INSTANCE;
        }
    }

    /**
     * Subscribes on the io scheduler without observeOn, so onSuccess writes products on an io
     * thread; the disposable is not kept, so the fetch cannot be cancelled.
     */
    public void loadProducts() {
        DisposableSingleObserver<MessageGuidsResponse> callback = new DisposableSingleObserver<MessageGuidsResponse>() {
            @Override
            public void onSuccess(@NonNull MessageGuidsResponse response) {
                setProducts(response.getGuids());
            }

            @Override
            public void onError(@NonNull Throwable e) {
                // A failure only logs and leaves products as they were.
                Log.error("GetProductForPerfectColorHelper", "GetProductForPerfectColorHelper " + e);
            }
        };
        new Factory.MessageGuidList().fetch()
                .subscribeOn(Schedulers.io())
                .subscribe(callback);
    }

    public final void setProducts(List<String> products) {
        this.products = products;
    }

}
