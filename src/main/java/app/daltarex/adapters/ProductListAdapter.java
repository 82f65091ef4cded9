/*
 * Backs a list of product images for a promotion cabinet. Each row is inflated fresh and shows
 * only the uncropped image view. A pending selected product id can redirect the next drawn row to
 * the matching product, and findSelectedPosition clears that selection once it is used. The
 * setters do not notify the list, so callers have to request a refresh themselves.
 */
package app.daltarex.adapters;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvivel.model.network.store.QueryProductByLookResponse;

import java.util.Arrays;
import java.util.List;

import app.daltarex.LayoutIds;
import app.daltarex.ViewIds;
import app.util.HangupListeners;

public class ProductListAdapter extends BaseAdapter
{
    public List<QueryProductByLookResponse> products;
    /**
     * A one-shot selection: it is cleared by the first findSelectedPosition call that finds a
     * match.
     */
    public String selectedProductId;

    public static final List<String> MAKEUP_TYPES = Arrays.asList("eye_brow", "blush", "hair_dye", "eye_lash", "lipstick", "eye_line", "eye_contact", "skin_toner");

    @Override
    public int getCount()
    {
        return products == null ? 0 : products.size();
    }

    @Override
    public Object getItem(int position)
    {
        return products == null ? null : products.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // Returns 0 for every row.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        Context context = parent.getContext();
        // A new row is inflated on each call and convertView is not reused, so no state from
        // another row can carry over.
        View view = LayoutInflater.from(context).inflate(LayoutIds.daltarex_unit_product_promotion_cabinet_product_list_item, null);
        ImageView cabinetProduct = (ImageView) view.findViewById(ViewIds.cabinet_product);
        ImageView cabinetProductNocrop = (ImageView) view.findViewById(ViewIds.cabinet_product_no_crop);
        TextView marqueeSign = view.findViewById(ViewIds.marquee_sign);
        marqueeSign.setText("");
        cabinetProduct.setVisibility(View.GONE);
        cabinetProductNocrop.setVisibility(View.VISIBLE);

        // When the context is an Activity, the image is loaded only if HangupListeners reports
        // that Activity as alive; any other kind of context always loads.
        if (!(context instanceof Activity) || HangupListeners.activityAlive((Activity) context).isAlive())
        {
            // With products [A, B, C] and the selection set to B's id, drawing row 0 shows B and
            // clears the selection, so later rows draw their own products.
            position = findSelectedPosition(position);

            // products must be non-null here, since getCount reports 0 when it is null.
            String imageUrl = products.get(position).imageUrl;

            if (!TextUtils.isEmpty(imageUrl))
            {
                Uri uri = Uri.parse(imageUrl);
                com.bumptech.glide.Glide.with(context).load(uri).into(cabinetProductNocrop);
            }
            else
            {
                // An empty or null URL leaves the image view without a drawable.
                cabinetProductNocrop.setImageDrawable(null);
            }
        }

        return view;
    }

    /**
     * Returns the index of the selected product and clears the selection, or the given position if none matches.
     */
    public final int findSelectedPosition(int position)
    {
        // A null or empty id returns the requested position unchanged.
        if (TextUtils.isEmpty(selectedProductId))
        {
            return position;
        }

        int pos = 0;
        for (QueryProductByLookResponse product : products)
        {
            // A product matches on either productId or skuItemGuid, and the first match in list
            // order wins.
            if (selectedProductId.equals(product.productId) || selectedProductId.equals(product.skuItemGuid))
            {
                selectedProductId = null;
                return pos;
            }
            pos++;
        }

        // When nothing matches, the id stays set, so the next call scans the list again.
        return position;
    }

    public void setSelectedProductId(String id)
    {
        selectedProductId = id;
    }

    public void setProducts(List<QueryProductByLookResponse> products)
    {
        this.products = products;
    }
}
