/*
 * Shows the shop products for a look. Each product query response becomes a brand name, image URL
 * and product-page URL. Each row shows the brand name and image, and a tap opens the product page.
 * There is only one view type, so every position uses the PRODUCT layout.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel;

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

public final class LookShopProductAdapter extends ItemListAdapter<LookShopProductAdapter.ProductItem, LookShopProductAdapter.ProductViewHolder> {

  public enum ViewType implements SelectableAdapter.ViewHolderFactory<ProductViewHolder> {
    PRODUCT {
      @Override
      public ProductViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
        return new ProductViewHolder(inflater.inflate(R.layout.shop_look_cam_product_item, parent, false));
      }
    }
  }

  public LookShopProductAdapter(
          @NonNull Activity activity,
          @NonNull Collection<QueryProductBySkuResponse> products) {
    // Registers every ViewType as a holder factory before the items built from the responses are
    // set.
    super(activity, Arrays.asList(ViewType.values()));
    setItems(buildProducts(products));
  }

  /**
   * A null or empty collection yields an empty list; otherwise items follow the collection's
   * iteration order.
   */
  public static List<ProductItem> buildProducts(Collection<QueryProductBySkuResponse> products) {
    List<ProductItem> productItems = new ArrayList<>();
    if (CollectionUtils.isEmpty(products)) {
      return productItems;
    }
    for (QueryProductBySkuResponse product : products) {
      productItems.add(new ProductItem(
              product.brandName,
              product.imageUrl,
              product.ycsUrl)
      );
    }
    return productItems;
  }

  @Override
  public void onBindViewHolder(ProductViewHolder holder, int position) {
    super.onBindViewHolder(holder, position);
    ProductItem product = getItem(position);
    // The click listener is rebuilt on every bind and captures the item at this position.
    holder.bindProduct(product, v -> onProductClick(product, v));
  }

  @Override
  public int getItemViewType(int position) {
    return ViewType.PRODUCT.ordinal();
  }

  /**
   * Does nothing when the URL is empty or the activity is gone. Otherwise it reads the sourceType
   * query parameter from the URL and opens the page with hideTryItBtn=true appended.
   */
  private void onProductClick(ProductItem productItem, View v) {
    if (!TextUtils.isEmpty(ProductItem.getYcsUrl(productItem)) && HangupListeners.activityAlive(getActivity()).isAlive()) {
      String sourceType = Uri.parse(ProductItem.getYcsUrl(productItem)).getQueryParameter("sourceType");
      Intents.openProductPage(getActivity(), ActionUrlHelper.appendQuery(ProductItem.getYcsUrl(productItem), "hideTryItBtn=true"), sourceType);
    }
  }

  public static class ProductItem implements ItemListAdapter.ListItem {
    public final String brandName;
    public final String imageUrl;
    public final String ycsUrl;

    public ProductItem(String brandName, String imageUrl, String ycsUrl) {
      this.brandName = brandName;
      this.imageUrl = imageUrl;
      this.ycsUrl = ycsUrl;
    }

    public static String getBrandName(ProductItem item) {
      return item.brandName;
    }

    public static String getImageUrl(ProductItem item) {
      return item.imageUrl;
    }

    public static String getYcsUrl(ProductItem item) {
      return item.ycsUrl;
    }
  }

  public static class ProductViewHolder extends SelectableAdapter.SelectableViewHolder {
    public final ImageView image;
    public final TextView brandName;

    public ProductViewHolder(View itemView) {
      super(itemView);
      this.image = (ImageView) itemView.findViewById(R.id.shop_product_item_image);
      this.brandName = (TextView) itemView.findViewById(R.id.shop_product_item_brand_name);
    }

    public void bindProduct(ProductItem productItem, View.OnClickListener listener) {
      brandName.setText(ProductItem.getBrandName(productItem));
      String imageUrl = ProductItem.getImageUrl(productItem);
      // A null URL clears the image instead of failing in Uri.parse.
      image.setImageURI(imageUrl != null ? Uri.parse(imageUrl) : null);
      itemView.setOnClickListener(listener);
    }
  }
}
