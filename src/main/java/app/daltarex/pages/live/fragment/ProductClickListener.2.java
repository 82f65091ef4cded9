package app.daltarex.pages.live.fragment;

import android.view.View;

import com.renvivel.model.network.store.QueryProductByLookResponse;

import java.util.List;

import ycl.daltarex.model.Live;

public class ProductClickListener implements BaseProductFragment.OnProductClickListener {
    public final LiveInfoResponseCallback callback;

    public ProductClickListener(LiveInfoResponseCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onProductAction(View view, QueryProductByLookResponse product, ActionType type) {
        // Null products are ignored, and only POST actions do anything.
        if (product == null) {
            return;
        }
        switch (type) {
            case POST:
                // Tracks the click, closes the overlay and notifies the fragment before recording
                // the click with the product's string form.
                callback.fragment.trackClick("Broadcast_Room");
                ReplayFragment.dismissProductOverlay(callback.fragment);
                ReplayFragment.onProductTapped(callback.fragment);
                callback.fragment.clickTracker.handleClick(view, product.toString(), "Broadcast_Room");
                break;
            default:
                break;
        }
    }

    /**
     * No work is done when products load.
     */
    @Override
    public void onProductsLoaded(QueryProductByLookResponse front, List<QueryProductByLookResponse> list, Live.GetStaticLiveInfoResponse getStaticLiveInfoResponse) {

    }
}
