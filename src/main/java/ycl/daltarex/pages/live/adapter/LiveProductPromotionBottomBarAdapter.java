package ycl.daltarex.pages.live.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;

import java.util.Collections;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import ycl.daltarex.model.Live;

/**
 * The live show's product bottom bar: one row per SKU of the show (picture and name); the selected
 * row is the one the try-it and shop-now buttons act on.
 */
public class LiveProductPromotionBottomBarAdapter extends
        ListRecyclerViewAdapter<LiveProductPromotionBottomBarAdapter.ProductItem, LiveProductPromotionBottomBarAdapter.ViewHolder> {

    public static final class ProductItem implements ListRecyclerViewAdapter.ListItem {
        private final Live.Sku sku;

        public ProductItem(@NonNull Live.Sku sku) {
            this.sku = sku;
        }

        public Live.Sku getSku() {
            return sku;
        }
    }

    public static final class ViewHolder extends SelectableAdapter.BaseViewHolder {
        final ImageView image;
        final TextView name;

        ViewHolder(@NonNull android.view.View itemView) {
            super(itemView);
            image = findView(R.id.cabinet_product);
            name = findView(R.id.cabinet_product_title);
        }
    }

    private static final ViewHolderFactory<ViewHolder> ROW = new ViewHolderFactory<ViewHolder>() {
        @Override
        public ViewHolder createViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup container) {
            return new ViewHolder(inflater.inflate(R.layout.daltarex_unit_product_promotion_cabinet_sku_item, container, false));
        }
    };

    public final long liveId;

    public LiveProductPromotionBottomBarAdapter(@NonNull Activity activity, long liveId) {
        super(activity, Collections.singletonList(ROW));
        this.liveId = liveId;
    }

    /** The selected row, or NO_POSITION when none is. */
    public int getSelected() {
        return getFirstSelected();
    }

    /** The handler hears a tap on any row. */
    public void setClickHandler(ClickHandler handler) {
        setClickHandlerForAll(handler);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        Live.Sku sku = getItem(position).getSku();
        holder.name.setText(sku.skuName);
        Glide.with(holder.image).load(sku.imageUrl).into(holder.image);
    }
}
