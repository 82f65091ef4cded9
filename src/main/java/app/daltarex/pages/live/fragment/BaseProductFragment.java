package app.daltarex.pages.live.fragment;

import android.content.Context;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.google.common.util.concurrent.ListenableFuture;
import com.renvivel.model.network.iap.credit.IAPCredit.IAPCreditResponse;
import com.renvivel.model.network.store.AddProductResponse;
import com.renvivel.model.network.store.CheckoutResponse;
import com.renvivel.model.network.store.QueryProductByLookResponse;
import com.renvivel.model.network.store.QueryShoppingCartResponse;

import java.util.List;

import ycl.daltarex.model.Live;

/**
 * Base of the live show's product panels (shopping list, promotion cabinet, coin panel). The hosting
 * activity gives the store, the page opener, the coin balance and the action handler by implementing
 * the interfaces below (picked up in onAttach; a host without them leaves them null, and the panels
 * then show what they have without a cart).
 */
public abstract class BaseProductFragment extends Fragment {

    /** A tap on a product: its page (POST) or buying it (BUY_NOW); onProductsLoaded: the products a look brings were loaded. */
    public interface OnProductClickListener {
        enum ActionType {POST, BUY_NOW}

        void onProductClick(View view, QueryProductByLookResponse product, ActionType actionType);

        void onProductsLoaded(QueryProductByLookResponse product, List<QueryProductByLookResponse> products,
                            Live.GetStaticLiveInfoResponse staticLiveInfo);
    }

    /** The store the show sells from. */
    public interface StoreApi {
        ListenableFuture<List<QueryProductByLookResponse>> queryProductsByIds(List<String> productIds);

        ListenableFuture<AddProductResponse> addProduct(String productId, Long cartId, String skuGuid, String skuItemGuid);

        ListenableFuture<CheckoutResponse> checkout(Long cartId, String productId, String locale, String source, String sourceId);

        ListenableFuture<QueryShoppingCartResponse> queryShoppingCart(Long cartId);
    }

    public interface Navigator {
        void openUrl(String url);
    }

    public interface CreditService {
        ListenableFuture<IAPCreditResponse> queryCredit();
    }

    public static final class Util {
        /** Where the products come from (QueryProductByLookResponse.sourceType). */
        public enum SourceType {
            LOOK("look"), SKU("sku"), UNKNOWN("");

            private final String value;

            SourceType(String value) {
                this.value = value;
            }

            public static SourceType of(String value) {
                for (SourceType type : values()) {
                    if (type != UNKNOWN && type.value.equalsIgnoreCase(value)) {
                        return type;
                    }
                }
                return UNKNOWN;
            }
        }

        /** The product with that id, or null. */
        public static QueryProductByLookResponse findByProductId(List<QueryProductByLookResponse> products, String productId) {
            if (products != null && productId != null) {
                for (QueryProductByLookResponse product : products) {
                    if (productId.equals(product.productId)) {
                        return product;
                    }
                }
            }
            return null;
        }

        /** The product of that SKU, or null. */
        public static QueryProductByLookResponse findBySkuGuid(List<QueryProductByLookResponse> products, String skuGuid) {
            if (products != null && skuGuid != null) {
                for (QueryProductByLookResponse product : products) {
                    if (skuGuid.equals(product.skuGuid)) {
                        return product;
                    }
                }
            }
            return null;
        }

        /** The product sold as that SKU item, or null. */
        public static QueryProductByLookResponse findBySkuItemGuid(List<QueryProductByLookResponse> products, String skuItemGuid) {
            if (products != null && skuItemGuid != null) {
                for (QueryProductByLookResponse product : products) {
                    if (skuItemGuid.equals(product.skuItemGuid)) {
                        return product;
                    }
                }
            }
            return null;
        }
    }

    public StoreApi storeApi;
    public Navigator navigator;
    public CreditService creditService;
    public AudienceFragment.ActionHandler actionHandler = AudienceFragment.DEFAULT_ACTION_HANDLER;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        storeApi = context instanceof StoreApi ? (StoreApi) context : null;
        navigator = context instanceof Navigator ? (Navigator) context : null;
        creditService = context instanceof CreditService ? (CreditService) context : null;
        actionHandler = context instanceof AudienceFragment.ActionHandler
                ? (AudienceFragment.ActionHandler) context : AudienceFragment.DEFAULT_ACTION_HANDLER;
    }
}
