/*
 * Shows face-contour colors as selectable swatches, each drawn from a circle-clipped bitmap and
 * the row's color id. The constructor turns the normal and highlight drawables into circular
 * bitmaps once. setHighlighted then picks one of them into selectedBitmap and rebinds every row,
 * and onBindViewHolder hands that bitmap and each row's color id to the holder. setColors wraps
 * each ColorData in a ColorItem, and fetchItemState maps a row to an ItemState that carries its
 * position and SKU. Every row uses the single COLOR view type.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.ng.facecontour;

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

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;

import app.colorlist.SelectableAdapter;
import app.colorlist.SkuItemAdapter;
import app.colorlist.SkuListAdapter;

import app.util.BitmapUtils;

import com.pf.common.utility.Bitmaps;
import com.pf.common.utility.Log;
import com.pf.ymk.model.YMKPrimitiveData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import w.NailColorView;

import io.reactivex.Single;

public final class FaceContourColorAdapter extends SkuListAdapter<FaceContourColorAdapter.ColorItem, FaceContourColorAdapter.ColorViewHolder, SkuItemAdapter.ItemState> {
    /**
     * Bitmap given to every row on bind. It stays null until setHighlighted is first called, and
     * after that it is always normalBitmap or highlightBitmap.
     */
    public Bitmap selectedBitmap;
    public final Bitmap normalBitmap;
    public final Bitmap highlightBitmap;

    public FaceContourColorAdapter(Activity activity, Drawable normalDrawable, Drawable highlightDrawable) {
        super(activity, Arrays.asList(ViewType.values()));
        normalBitmap = drawableToCircleBitmap(normalDrawable);
        highlightBitmap = drawableToCircleBitmap(highlightDrawable);
    }

    public static Bitmap drawableToCircleBitmap(Drawable opacityCircle) {
        return makeCircleBitmap(BitmapUtils.toBitmap(opacityCircle));
    }

    // Clips the bitmap to the oval inscribed in its bounds.
    public static Bitmap makeCircleBitmap(Bitmap rectBitmap) {
        // The output has the source's width and height in ARGB_8888, so the area outside the oval
        // can stay transparent.
        Bitmap bitmap = Bitmaps.createBitmap(rectBitmap.getWidth(), rectBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = BitmapUtils.defaultPaint();
        Canvas canvas = new Canvas();
        canvas.setBitmap(bitmap);
        // Only alpha matters for the mask: MEASURED_STATE_MASK is opaque black (0xFF000000), so
        // the oval is drawn fully opaque.
        paint.setColor(ViewCompat.MEASURED_STATE_MASK);
        RectF oval = new RectF(0.0f, 0.0f, rectBitmap.getWidth(), rectBitmap.getHeight());
        canvas.drawOval(oval, paint);
        // SRC_IN keeps source pixels only where the oval already drew opaque pixels. For example,
        // a 100x60 source becomes a 100x60 ellipse with transparent corners.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(rectBitmap, 0.0f, 0.0f, paint);
        // Detaches the output bitmap from the canvas before it is returned.
        canvas.setBitmap(null);
        return bitmap;
    }

    public void setHighlighted(boolean hasHighlighted) {
        this.selectedBitmap = hasHighlighted ? this.highlightBitmap : this.normalBitmap;
        notifyDataSetChanged();
    }

    /**
     * Linear scan over the current rows. If a color id appears twice, the lowest index is
     * returned; -1 means no row has that id.
     */
    public int findPositionOfColor(int colorId) {
        for (int i = 0; i < getItemCount(); i++) {
            if (getItem(i).getColorId() == colorId) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void onBindViewHolder(ColorViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        // The swatch uses whichever bitmap setHighlighted last chose, together with this row's
        // color id.
        holder.bindColor(this.selectedBitmap, getItem(position).getColorId());
    }

    /**
     * Replaces the whole list, so an empty iterable leaves the adapter with no rows.
     */
    public void setColors(Iterable<YMKPrimitiveData.ColorData> colors) {
        List<ColorItem> colorItems = new ArrayList<>();
        Iterator<YMKPrimitiveData.ColorData> it = colors.iterator();
        while (it.hasNext()) {
            colorItems.add(new ColorItem(it.next()));
        }
        setItems(colorItems);
        Log.debug("FaceContourColorAdapter", "setColors, colorSize:" + colorItems.size());
    }

    public static class ColorItem extends SkuListAdapter.SkuItem {
        public YMKPrimitiveData.ColorData colorData;

        public ColorItem(YMKPrimitiveData.ColorData colorData) {
            this.colorData = new YMKPrimitiveData.ColorData(colorData);
        }

        public void setColorData(YMKPrimitiveData.ColorData colorData) {
            this.colorData = new YMKPrimitiveData.ColorData(colorData);
        }

        public int getColorId() {
            return this.colorData.getColorId();
        }
    }

    @Override
    @NonNull
    public Single<SkuItemAdapter.ItemState> fetchItemState(final int position) {
        // The state is built from an item already in memory; Single.just only wraps it to fit the
        // asynchronous fetchItemState signature.
        return Single.just(getItem(position)).map(colorItem -> createSkuItem(position, colorItem));
    }

    public static SkuItemAdapter.ItemState createSkuItem(int position, ColorItem colorItem) throws Exception {
        return new SkuItemAdapter.ItemState(position, colorItem.getSku());
    }

    @Override
    public int getItemViewType(int position) {
        // Every position reports COLOR, matching the single factory passed to super in the
        // constructor.
        return ViewType.COLOR.ordinal();
    }

    public static class ColorViewHolder extends SkuListAdapter.SkuViewHolder {
        public final NailColorView colorView;

        public ColorViewHolder(View view) {
            super(view);
            this.colorView = (NailColorView) view.findViewById(R.id.colorView);
        }

        public void bindColor(Bitmap bitmap, int colorRGB) {
            // The color id from onBindViewHolder is passed as the RGB color value.
            this.colorView.setBitmapWithColor(bitmap, colorRGB);
        }
    }

    public enum ViewType implements SelectableAdapter.ViewHolderFactory<ColorViewHolder> {
        COLOR {
            @Override
            public ColorViewHolder createViewHolder(LayoutInflater layoutInflater, ViewGroup container) {
                return new ColorViewHolder(LayoutInflater.from(container.getContext()).inflate(R.layout.item_color_face_contour, container, false));
            }
        }
    }
}
