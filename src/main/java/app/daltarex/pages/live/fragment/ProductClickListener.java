/*
 * Turns a cabinet product click into a page launch through whichever owner it was built with: a
 * non-null callback sends the click down the replay path, otherwise the task's live fragment is
 * used. Only the POST action type launches anything; any other action is ignored.
 */
package app.daltarex.pages.live.fragment;

import android.view.View;

import com.renvivel.model.network.store.QueryProductByLookResponse;

import java.util.List;

import ycl.daltarex.model.Live;

/**
 * Handles clicks in the product cabinet; onProductsLoaded does nothing. Made for the live page's
 * cabinet (ShopInfoTask) or the replay's (LiveInfoResponseCallback); the other one is null.
 */
public class ProductClickListener implements BaseProductFragment.OnProductClickListener {
    /**
     * Null when built for a replay; each constructor leaves exactly one of the two fields set.
     */
    public final ShopInfoTask task;
    public final LiveInfoResponseCallback callback;

    public ProductClickListener(ShopInfoTask task) {
        this.task = task;
        this.callback = null;
    }

    public ProductClickListener(LiveInfoResponseCallback callback) {
        this.task = null;
        this.callback = callback;
    }

    @Override
    public void onProductsLoaded(QueryProductByLookResponse product, List<QueryProductByLookResponse> responses, Live.GetStaticLiveInfoResponse response) {

    }

    @Override
    public void onProductClick(View view, QueryProductByLookResponse product, ActionType actionType) {
        // A null product is dropped before either path reads it.
        if (product == null) {
            return;
        }
        // The replay check comes first, so task is dereferenced only when callback is null.
        if (callback != null) {
            onReplayProductClick(view, product, actionType);
            return;
        }
        switch (actionType) {
            case POST:
                // Live order is: panels hidden, external page prepared, entry source set, then
                // launch; the replay path sets the source first and uses hideAnyPanel instead.
                task.liveFragment.hideAllPanels();
                task.liveFragment.prepareExternalPage();
                task.liveFragment.setEntrySource("Broadcast_Room");
                // The product's string form is passed as the click target, with the same entry
                // source.
                task.liveFragment.pageLauncher.handleClick(view, product.toString(), "Broadcast_Room");
                break;
        }
    }

    public void onReplayProductClick(View view, QueryProductByLookResponse product, ActionType type) {
        switch (type) {
            case POST:
                callback.fragment.setEntrySource("Broadcast_Room");
                callback.fragment.hideAnyPanel();
                callback.fragment.prepareExternalPage();
                callback.fragment.pageLauncher.handleClick(view, product.toString(), "Broadcast_Room");
                break;
            default:
                break;
        }
    }
}
