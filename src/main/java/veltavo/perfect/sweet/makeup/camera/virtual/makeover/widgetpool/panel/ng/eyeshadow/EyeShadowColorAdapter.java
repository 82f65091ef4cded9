/*
 * Drives the eye shadow color grid, where each row paints one color onto a shared circular swatch
 * bitmap. At construction, two drawables become circular bitmaps, and the color list is loaded on
 * an I/O scheduler and then delivered on the UI scheduler into the colors list and the adapter.
 * selectVariant picks which of the two bitmaps every row uses and redraws all rows. indexOfColor
 * finds a row by color id, and replaceAt swaps an entry in the backing list by position.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.ng.eyeshadow;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.PanelDataCenter;

import com.pf.common.utility.Bitmaps;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.YMKPrimitiveData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.colorlist.SkuItemAdapter;
import app.colorlist.SkuListAdapter;
import app.colorlist.SelectableAdapter;

import app.util.BitmapUtils;

import io.reactivex.disposables.Disposable;
import rx.ErrorConsumers;
import schedulers.IoScheduler;
import w.NailColorView;
import io.reactivex.Single;
import schedulers.SchedulerProvider;

public final class EyeShadowColorAdapter
        extends SkuListAdapter<EyeShadowColorAdapter.ColorItem, EyeShadowColorAdapter.ColorHolder, SkuItemAdapter.ItemState> {
    public enum ViewType implements SelectableAdapter.ViewHolderFactory<EyeShadowColorAdapter.ColorHolder> {
        COLOR {
            @Override
            public EyeShadowColorAdapter.ColorHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
                View itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_color_eye_shadow, parent, false);
                return new EyeShadowColorAdapter.ColorHolder(itemView);
            }
        },
        ;
    }

    public static class ColorItem extends SkuListAdapter.SkuItem {
        public final YMKPrimitiveData.ColorData color;

        public ColorItem(YMKPrimitiveData.ColorData color) {
            // Stores a new ColorData built from the argument rather than the argument itself, so
            // the item does not hold the caller's reference.
            this.color = new YMKPrimitiveData.ColorData(color);
        }

        public int getColorId() {
            return color.getColorId();
        }
    }

    public static class ColorHolder extends SkuListAdapter.SkuViewHolder {
        public final NailColorView colorView;

        public ColorHolder(View itemView) {
            super(itemView);
            // The swatch view is looked up once per holder, so bindColor does not search the
            // layout on every bind.
            colorView = itemView.findViewById(R.id.colorView);
        }

        public void bindColor(Bitmap bitmap, int color) {
            colorView.setBitmapWithColor(bitmap, color);
        }
    }

    public final Bitmap primaryBitmap;
    public final Bitmap secondaryBitmap;
    /**
     * This field is not final and is not set in the constructor. It stays null until selectVariant
     * is first called, and onBindViewHolder passes whatever it holds.
     */
    public Bitmap selectedBitmap;

    public final List<ColorItem> colors = new ArrayList<>();

    public EyeShadowColorAdapter(Activity activity, Drawable primaryDrawable, Drawable secondaryDrawable) {
        super(activity, Arrays.asList(ViewType.values()));

        this.primaryBitmap = toCircularBitmap(primaryDrawable);
        this.secondaryBitmap = toCircularBitmap(secondaryDrawable);

        // Started last, after both bitmaps exist; the returned Disposable is not kept here.
        loadColorsAsync();
    }

    public static List<ColorItem> loadColors() throws Exception {
        List<ColorItem> items = new ArrayList<>();
        // When called from loadColorsAsync this runs on the I/O scheduler; one ColorItem is made
        // per source mask, in the order they are returned.
        List<YMKPrimitiveData.ColorData> colors = PanelDataCenter.getSourceMasks(BeautyMode.EYE_SHADOW);
        for (YMKPrimitiveData.ColorData color : colors) {
            items.add(new ColorItem(color));
        }
        return items;
    }

    private void applyColors(List<ColorItem> items) throws Exception {
        // Appends rather than replaces, so the list grows by the loaded count each time this runs;
        // the same list is then passed to setItems.
        colors.addAll(items);
        setItems(colors);
    }

    public final Disposable loadColorsAsync() {
        // Loading runs on the I/O scheduler and applyColors on the UI scheduler; on failure, the
        // error goes to the shared error consumer and no colors are applied.
        return Single.fromCallable(EyeShadowColorAdapter::loadColors)
                .subscribeOn(IoScheduler.io())
                .observeOn(SchedulerProvider.ui())
                .subscribe(this::applyColors, ErrorConsumers.errorConsumer());
    }

    public static Bitmap toCircularBitmap(Drawable drawable) {
        Bitmap result = BitmapUtils.toBitmap(drawable);
        return makeCircular(result);
    }

    // Clips the bitmap to the oval inscribed in its bounds.
    public static Bitmap makeCircular(Bitmap source) {
        // The output has the same size as the source and an alpha channel, so everything outside
        // the oval stays transparent.
        Bitmap result = Bitmaps.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);

        Paint paint = BitmapUtils.defaultPaint();
        Canvas c = new Canvas();
        c.setBitmap(result);

        paint.setColor(Color.BLACK);
        c.drawOval(new RectF(0, 0, source.getWidth(), source.getHeight()), paint);
        // SRC_IN keeps source pixels only where the black oval was drawn; a 100 by 60 source
        // yields a 100 by 60 ellipse with transparent corners.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        c.drawBitmap(source, 0, 0, paint);
        c.setBitmap(null);

        return result;
    }

    public void selectVariant(boolean useSecondary) {
        // Every row shares the chosen bitmap, so all rows are redrawn rather than a single
        // position.
        selectedBitmap = useSecondary ? secondaryBitmap : primaryBitmap;
        notifyDataSetChanged();
    }

    public ColorItem replaceAt(int position, ColorItem color) {
        // Changes only the backing colors list and returns the previous entry; no change
        // notification is sent here.
        return colors.set(position, color);
    }

    public int indexOfColor(int color) {
        // Linear scan over all rows: the first row whose color id matches wins, and -1 means no
        // row has that id.
        int size = getItemCount();
        for (int i = 0; i < size; i++) {
            if (getItem(i).getColorId() == color) {
                return i;
            }
        }
        return -1;
    }

    @NonNull
    @Override
    public Single<SkuItemAdapter.ItemState> fetchItemState(int position) {
        // Wraps the item present at call time, so the state is ready immediately with no loading
        // step.
        return Single.just(getItem(position)).map(colorItem -> toColorItem(position, colorItem));
    }

    public static SkuItemAdapter.ItemState toColorItem(int index, ColorItem item) throws Exception {
        return new SkuItemAdapter.ItemState(index, item.getSkuItem());
    }

    @Override
    public int getItemViewType(int position) {
        return ViewType.COLOR.ordinal();
    }

    @Override
    public void onBindViewHolder(ColorHolder holder, int position) {
        super.onBindViewHolder(holder, position);

        ColorItem colorItem = getItem(position);
        // The row's color id is drawn onto the currently selected shared bitmap.
        holder.bindColor(selectedBitmap, colorItem.getColorId());
    }
}
