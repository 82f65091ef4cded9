/*
 * Receives the product list loaded for the promotion cabinet and stores it on the fragment's
 * product detail list. It always returns null, as the Void result type requires.
 */
package app.daltarex.pages.live.fragment;

import androidx.annotation.Nullable;

import com.google.common.base.Function;
import com.renvivel.model.network.store.QueryProductByLookResponse;

import java.util.List;

public class ProductDetailListFunction implements Function<List<QueryProductByLookResponse>, Void> {
    public final LiveInfoResponseCallback callback;

    public ProductDetailListFunction(LiveInfoResponseCallback callback) {
        this.callback = callback;
    }

    @Nullable
    @Override
    public Void apply(List<QueryProductByLookResponse> list) {
        ReplayFragment.getProductDetailList(callback.fragment).setProductDetailList(list);
        return null;
    }
}
