/*
 * Backs a list of color swatches, one row per ColorData, each showing a texture loaded by Glide
 * from the cached mask path for that color's guid and mode. setColors replaces the whole list,
 * then loads the colors through VenusHelper and refreshes every row on the main thread when that
 * finishes; appendColors adds unseen color ids and remembers them in pendingItems so
 * removePendingItems can take exactly those back out. colorItems is the list handed to setItems
 * after each change. Two circle-cropped bitmaps are built once in the constructor, and
 * setHighlighted picks one as currentBitmap and rebinds all rows.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.ng.peltarel;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.torletro.youcammakeup.kernelctrl.VenusHelper;
import com.pf.common.utility.Bitmaps;
import com.pf.common.utility.Log;
import com.pf.ymk.model.YMKPrimitiveData.ColorData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;

import app.colorlist.SelectableAdapter.ViewHolderFactory;
import app.colorlist.SkuItemAdapter.ItemState;
import app.colorlist.SkuListAdapter;
import app.imagecache.PeltaRelCache;
import app.util.BitmapUtils;
import app.util.CollectionUtils;

import rx.ErrorConsumers;

import io.reactivex.Single;

public final class PeltaRelColorAdapter extends SkuListAdapter<PeltaRelColorAdapter.PeltaRelColorItem, PeltaRelColorAdapter.PeltaRelColorViewHolder, ItemState> {
    public Bitmap currentBitmap;
    public final Bitmap normalBitmap;
    public final Bitmap highlightBitmap;
    public List<PeltaRelColorItem> colorItems = new ArrayList<>();
    /**
     * Items added by appendColors and not yet removed; removePendingItems empties it.
     */
    public Collection<PeltaRelColorItem> pendingItems = new ArrayList<>();

    public void removePendingItems() {
        // With no pending items nothing changes and setItems is not called; otherwise the list
        // loses those items and the collection is cleared, so a second call does nothing.
        if (!CollectionUtils.isEmpty(pendingItems)) {
            colorItems.removeAll(pendingItems);
            pendingItems.clear();
            setItems(colorItems);
        }
    }

    public enum ViewType implements ViewHolderFactory<PeltaRelColorViewHolder> {
        COLOR {
            @Override
            public PeltaRelColorViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_color_chooser_hair_dye, parent, false);
                return new PeltaRelColorViewHolder(v);
            }
        },
    }

    public static class PeltaRelColorViewHolder extends SkuViewHolder {
        public final ImageView colorTexture;

        public PeltaRelColorViewHolder(View itemView) {
            super(itemView);
            colorTexture = (ImageView) itemView.findViewById(R.id.colorItemColorTexture);
        }

        public void bindColor(PeltaRelColorAdapter adapter, PeltaRelColorItem item) {
            // Cleared first so a recycled row shows no previous texture while Glide loads the new
            // one.
            colorTexture.setImageBitmap(null);
            ColorData color = item.getColorData();
            Glide.with(adapter.getActivity())
                    .load(PeltaRelCache.getMaskPath(color.getGuid(), color.getMode()))
                    .apply(new com.bumptech.glide.request.RequestOptions().autoClone())
                    .into(colorTexture);
        }
    }

    public static class PeltaRelColorItem extends SkuItem {
        public ColorData colorData;

        public PeltaRelColorItem(ColorData colorData) {
            this.colorData = new ColorData(colorData);
        }

        public int getColorId() {
            return this.colorData.getColorId();
        }

        public ColorData getColorData() {
            return this.colorData;
        }
    }

    public PeltaRelColorAdapter(Activity activity, Drawable normalBitmap, Drawable highlightedBitmap) {
        super(activity, Arrays.asList(ViewType.values()));
        this.normalBitmap = toCircleBitmap(normalBitmap);
        this.highlightBitmap = toCircleBitmap(highlightedBitmap);
    }

    public static Bitmap circleCrop(Bitmap source) {
        // The output matches the source size, so a non-square source yields an ellipse rather than
        // a circle.
        Bitmap output = Bitmaps.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = BitmapUtils.defaultPaint();
        Canvas canvas = new Canvas();
        canvas.setBitmap(output);
        // The opaque oval marks the kept area; with SRC_IN the source is then drawn only where
        // that oval has alpha, leaving the corners transparent.
        paint.setColor(0xff000000);
        canvas.drawOval(new RectF(0, 0, source.getWidth(), source.getHeight()), paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(source, 0, 0, paint);
        // Detaches the output from the canvas before it is returned.
        canvas.setBitmap(null);
        return output;
    }

    public static Bitmap toCircleBitmap(Drawable drawable) {
        return circleCrop(BitmapUtils.toBitmap(drawable));
    }

    @Override
    @NonNull
    public Single<ItemState> fetchItemState(int position) {
        final PeltaRelColorItem colorItem = getItem(position);
        // No loading is needed: the state is built right away from the position and the item's
        // sku.
        return Single.just(colorItem).map(item -> createItem(position, item));
    }

    public static ItemState createItem(int position, PeltaRelColorItem colorItem) throws Exception {
        return new ItemState(position, colorItem.sku);
    }

    public void setColors(Iterable<ColorData> colors) {
        List<PeltaRelColorItem> colorItems = new ArrayList<>();
        for (ColorData color : colors) {
            colorItems.add(new PeltaRelColorItem(color));
        }
        this.colorItems = colorItems;
        setItems(colorItems);

        Log.debug("PeltaRelColorAdapter","setColors, colorSize:" + colorItems.size());
        // The list is shown first; once VenusHelper finishes loading the same colors, the result
        // is observed on the main thread and all rows refresh, while a failure is only logged.
        fetchColorsAsync(colors).subscribe(
            PeltaRelColorAdapter.this::notifyDataSetChanged,
            ErrorConsumers.errorLogger);
    }

    public static io.reactivex.Completable fetchColorsAsync(Iterable<ColorData> colors) {
        return VenusHelper.getInstance().loadColors(colors)
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .toCompletable();
    }

    public void setHighlighted(boolean highlight) {
        // currentBitmap stays null until the first call.
        currentBitmap = highlight ? highlightBitmap : normalBitmap;
        notifyDataSetChanged();
    }

    public void appendColors(Collection<ColorData> colors) {
        if (!CollectionUtils.isEmpty(colors)) {
            List<PeltaRelColorItem> newItems = new ArrayList<>();
            for (final ColorData color : colors) {
                // Only ids not already among the adapter's items are added; for example, with ids
                // 1 and 2 shown, appending 2 and 3 adds only 3.
                if (indexOfColorId(color.getColorId()) < 0) {
                    PeltaRelColorItem peltaRelColorItem = new PeltaRelColorItem(color);
                    newItems.add(peltaRelColorItem);
                }
            }
            // New items go into both lists, so removePendingItems can later remove exactly these.
            pendingItems.addAll(newItems);
            colorItems.addAll(newItems);
            setItems(colorItems);
        }
    }

    public int indexOfColorId(int colorId) {
        // Linear scan over the displayed items; returns -1 when the id is absent.
        for (int i = 0, size = getItemCount(); i < size; ++i) {
            if (getItem(i).getColorId() == colorId) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void onBindViewHolder(PeltaRelColorViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        final PeltaRelColorItem item = getItem(position);
        // The base binding runs first, then the row's texture is loaded.
        holder.bindColor(this, item);
    }

    @Override
    public int getItemViewType(int position) {
        // Only one layout exists, so every position reports ordinal 0.
        return ViewType.COLOR.ordinal();
    }
}
