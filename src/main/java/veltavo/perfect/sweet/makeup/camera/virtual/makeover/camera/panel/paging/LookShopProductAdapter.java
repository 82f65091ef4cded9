/*
 * Lists shop products taken from product-by-SKU responses, showing each row's brand name and image
 * and opening the product page when the row is tapped. The constructor turns the responses into
 * Product2 rows and hands them to ItemListAdapter, with holders created through the single PRODUCT
 * view type. Each bind attaches a click listener that checks the product URL and the activity
 * before calling Intents.openProductPage.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel.paging;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.colorlist.ItemListAdapter;
import app.colorlist.SelectableAdapter;
import app.util.CollectionUtils;
import app.util.HangupListeners;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.ActionUrlHelper;

import com.torletro.beautycircle.Intents;
import com.renvivel.model.network.store.QueryProductBySkuResponse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public final class LookShopProductAdapter extends ItemListAdapter<LookShopProductAdapter.Product2, LookShopProductAdapter.ProductViewHolder> {

    /**
     * Only one view type exists, and getItemViewType returns its ordinal for every position.
     */
    public enum ViewType implements SelectableAdapter.ViewHolderFactory<ProductViewHolder> {
        PRODUCT {
            @NonNull
            @Override
            public ProductViewHolder createViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
                return new ProductViewHolder(inflater.inflate(R.layout.shop_look_cam_product_item, parent, false));
            }
        }
        ;
    }

    public LookShopProductAdapter(@NonNull Activity activity, @NonNull Collection<QueryProductBySkuResponse> products) {
        // Passes every ViewType as a holder factory, in enum order.
        super(activity, Arrays.asList(ViewType.values()));
        List<Product2> tpl = createProducts(products);
        setItems(tpl);
    }

    /**
     * Returns without action when the product URL is empty or null, or when the activity is no
     * longer alive.
     */
    private void openProductUrl(@NonNull Product2 product, @NonNull View v) {
        if (TextUtils.isEmpty(Product2.getYcsUrl(product))) {
            return;
        }

        if (!HangupListeners.activityAlive(getActivity()).get()) {
            return;
        }

        // sourceType is read from the unmodified URL and is null when the URL has no such
        // parameter. hideTryItBtn=true is appended afterwards, so it never affects this value.
        final String sourceType = Uri.parse(Product2.getYcsUrl(product)).getQueryParameter("sourceType");
        final String url = ActionUrlHelper.appendQueryParam(Product2.getYcsUrl(product), "hideTryItBtn=true");
        final Activity pageFrom = getActivity();
        Intents.openProductPage(pageFrom, url, sourceType);
    }

    @Override
    public int getItemViewType(int position) {
        return ViewType.PRODUCT.ordinal();
    }

    @Override
    public void onBindViewHolder(@NonNull ProductViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);

        final Product2 product = getItem(position);
        // The listener captures this position's product, so a recycled holder opens the product it
        // currently shows.
        holder.bind(product, v -> openProductUrl(product, v));
    }

    /**
     * Copies the brand name, image URL and product URL from each response, in the collection's
     * iteration order. A collection that CollectionUtils reports as empty yields a new empty list.
     */
    public static List<Product2> createProducts(@NonNull Collection<QueryProductBySkuResponse> products) {
        List<Product2> tpl = new ArrayList<>();

        if (!CollectionUtils.isEmpty(products)) {
            for (QueryProductBySkuResponse e : products) {
                tpl.add(new Product2(e.brandName, e.imageUrl, e.ycsUrl));
            }
        }

        return tpl;
    }

    /**
     * Final-field row data; the static getters only read the matching field.
     */
    public static class Product2 implements ItemListAdapter.ListItem {
        public final String brandName;
        public final String imageUrl;
        public final String ycsUrl;

        public Product2(String brandName, String imageUrl, String ycsUrl) {
            this.brandName = brandName;
            this.imageUrl = imageUrl;
            this.ycsUrl = ycsUrl;
        }
        public static String getBrandName(Product2 product) {
            return product.brandName;
        }
        public static String getImageUrl(Product2 product) {
            return product.imageUrl;
        };
        public static String getYcsUrl(Product2 product) {
            return product.ycsUrl;
        };
    };

    public static class ProductViewHolder extends SelectableAdapter.SelectableViewHolder {
        public final ImageView imageView;
        public final TextView brandNameView;

        public ProductViewHolder(View itemView) {
            super(itemView);

            imageView = itemView.findViewById(R.id.shop_product_item_image);
            brandNameView = itemView.findViewById(R.id.shop_product_item_brand_name);
        }

        /**
         * Replaces any earlier click listener on the recycled view, so only the latest bind's
         * listener fires.
         */
        public void bind(LookShopProductAdapter.Product2 product, View.OnClickListener onClickListener) {
            brandNameView.setText(LookShopProductAdapter.Product2.getBrandName(product));
            imageView.setImageURI(Uri.parse(LookShopProductAdapter.Product2.getImageUrl(product)));

            itemView.setOnClickListener(onClickListener);
        }
    }
}
