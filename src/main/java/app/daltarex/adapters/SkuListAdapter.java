/*
 * Backs a list of SKU rows that show the vendor, the SKU name and an image. The SKU type decides
 * which of two image views is visible and receives the image: types in MAKEUP_TYPES use the
 * cropped view, and all others use the uncropped one. setSkus stores the list without notifying,
 * so callers must refresh.
 */
package app.daltarex.adapters;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

import app.daltarex.LayoutIds;
import app.daltarex.ViewIds;

import ycl.daltarex.model.Live;

public class SkuListAdapter extends BaseAdapter
{
    public List<Live.Sku> skus;

    @Override
    public int getCount()
    {
        // A null list gives 0 rows.
        return skus == null ? 0 : skus.size();
    }

    @Override
    public Object getItem(int position)
    {
        return skus == null ? null : skus.get(position);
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
        // A new row is inflated on each call and convertView is not reused.
        View view = LayoutInflater.from(context).inflate(LayoutIds.daltarex_unit_product_promotion_cabinet_sku_item, null);
        ImageView cabinetProductNocrop = (ImageView) view.findViewById(ViewIds.cabinet_product_no_crop);
        ImageView cabinetProduct = (ImageView) view.findViewById(ViewIds.cabinet_product);
        TextView productVendor = view.findViewById(ViewIds.cabinet_product_title);
        TextView productDescription = view.findViewById(ViewIds.cabinet_product_description);
        productVendor.setText(skus.get(position).vendor);
        productDescription.setText(skus.get(position).skuName);
        // For example, type "lipstick" is in the list and shows cabinetProduct, while a type not
        // in the list, or a null type, shows cabinetProductNocrop.
        boolean isMakeupType = MAKEUP_TYPES.contains(skus.get(position).type);
        cabinetProduct.setVisibility(isMakeupType ? View.VISIBLE : View.GONE);
        cabinetProductNocrop.setVisibility(isMakeupType ? View.GONE : View.VISIBLE);
        // A null URL loads nothing, so the visible image view stays empty.
        if (skus.get(position).imageUrl != null)
        {
            com.bumptech.glide.Glide.with(parent.getContext()).load(Uri.parse(skus.get(position).imageUrl)).into(isMakeupType ? cabinetProduct : cabinetProductNocrop);
        }

        return view;
    }

    public void setSkus(List<Live.Sku> skus)
    {
        this.skus = skus;
    }

    /**
     * Membership is checked with equals, so the type must match one of these strings exactly,
     * including case.
     */
    public static final List<String> MAKEUP_TYPES = Arrays.asList("eye_brow", "blush", "hair_dye", "eye_lash", "lipstick", "eye_line", "eye_contact", "skin_toner");
}
