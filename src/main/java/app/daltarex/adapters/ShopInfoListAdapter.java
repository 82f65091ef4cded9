/*
 * Backs a list of shop-info rows. Each row is inflated fresh and shows the item's text and, when
 * an image URL is present, loads it through Glide into the uncropped image view. setShopInfos
 * stores the list without notifying, so callers must refresh the list view themselves.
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

public class ShopInfoListAdapter extends BaseAdapter
{
    public List<Live.ShopInfo> shopInfos;

    @Override
    public int getCount()
    {
        // A null list gives 0 rows.
        return shopInfos == null ? 0 : shopInfos.size();
    }

    @Override
    public Object getItem(int position)
    {
        return shopInfos == null ? null : shopInfos.get(position);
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
        // A new row is inflated on each call and convertView is not reused, so a missing image
        // cannot leave a stale picture behind.
        View view = LayoutInflater.from(context).inflate(LayoutIds.daltarex_unit_product_promotion_cabinet_look_item, null);
        ImageView cabinetProduct = (ImageView) view.findViewById(ViewIds.cabinet_product);
        ImageView cabinetProductNocrop = (ImageView) view.findViewById(ViewIds.cabinet_product_no_crop);
        TextView marqueeSign = view.findViewById(ViewIds.marquee_sign);
        // shopInfos must be non-null here, since getCount reports 0 when it is null.
        marqueeSign.setText(shopInfos.get(position).text);
        cabinetProduct.setVisibility(View.GONE);
        cabinetProductNocrop.setVisibility(View.VISIBLE);
        // A null image leaves the uncropped view empty, and no load is started.
        if (shopInfos.get(position).image != null)
        {
            com.bumptech.glide.Glide.with(parent.getContext()).load(Uri.parse(shopInfos.get(position).image)).into(cabinetProductNocrop);
        }

        return view;
    }

    public void setShopInfos(List<Live.ShopInfo> shopInfos)
    {
        this.shopInfos = shopInfos;
    }

    public static final List<String> MAKEUP_TYPES = Arrays.asList("eye_brow", "blush", "hair_dye", "eye_lash", "lipstick", "eye_line", "eye_contact", "skin_toner");
}
