package app.daltarex.pages.live.fragment;

import android.view.View;

import com.renvivel.model.network.store.QueryProductByLookResponse;

import java.util.List;

import ycl.daltarex.model.Live;

/**
 * Handles clicks in the product cabinet; onProductsLoaded does nothing.
 */
public class ProductClickListener implements BaseProductFragment.OnProductClickListener {
    public final ShopInfoTask task;

    public ProductClickListener(ShopInfoTask task) {
        this.task = task;
    }

    @Override
    public void onProductsLoaded(QueryProductByLookResponse product, List<QueryProductByLookResponse> responses, Live.GetStaticLiveInfoResponse response) {

    }

    @Override
    public void onProductClick(View view, QueryProductByLookResponse product, ActionType actionType) {
        // A null product is ignored.
        if (product == null) {
            return;
        }
        // Only POST acts: panels are collapsed and the external page prepared before the click
        // reaches the click handler with the product's string form.
        switch (actionType) {
            case POST:
                task.liveFragment.collapsePanels();
                task.liveFragment.prepareExternalPage();
                task.liveFragment.updateTimeTask("Broadcast_Room");
                task.liveFragment.clickHandler.handleClick(view, product.toString(), "Broadcast_Room");
                break;
        }
    }
}
