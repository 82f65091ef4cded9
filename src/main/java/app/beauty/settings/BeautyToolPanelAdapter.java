/*
 * Supplies an adapter for a row of makeup colour swatches: an empty first row, then one row per
 * palette for a beauty mode. The constructor loads the palettes, may append the palette saved in
 * LiveSettings as the mode's secondary colour, and records each palette's guid and first colour in
 * lists that match it by index. getView fills every row after the first with its colour and one
 * panel bitmap that all rows share. loadImage reads that bitmap, and the first row layout that
 * follows rescales it to the row's size.
 */
package app.beauty.settings;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.PanelDataCenter;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuUnit2;

import com.pf.common.utility.Log;
import com.pf.makeupcam.camera.LiveSettings;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.YMKPrimitiveData;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class BeautyToolPanelAdapter extends BaseSelectionAdapter {

    /**
     * Palettes in display order; palette i is shown at adapter position i + 1 because position 0
     * is the empty row.
     */
    public final List<YMKPrimitiveData.PaletteData> dataList;
    /**
     * Filled by addItem in the same order as dataList, so entry i holds the swatch colour of
     * palette i, and keys entry i holds its guid.
     */
    public final List<YMKPrimitiveData.ColorData> colors = new ArrayList<>();
    public final List<String>  keys   = new ArrayList<>();
    /**
     * A single bitmap drawn on every colour row; the layout listener in getView may replace it
     * with a copy scaled to the row's size.
     */
    public Bitmap panelBitmap;
    /**
     * Width that panelBitmap was last scaled to; loadImage sets it to 0 so the next row layout
     * always rescales.
     */
    public int itemWidth;
    public boolean itemsEnabled = true;

    public BeautyToolPanelAdapter(Context context, BeautyMode mode) {
        this(context, mode, 1);
    }


    /**
     * Order matters: palettes are loaded and possibly extended by addItemIfAbsent before addItem
     * runs for each, so keys and colors end up the same length as dataList and in the same order.
     */
    public BeautyToolPanelAdapter(Context context, BeautyMode mode, int colorCount) {
        super(context);
        dataList = loadItems(mode, colorCount);

        addItemIfAbsent(dataList, mode);
        for (YMKPrimitiveData.PaletteData item : dataList) {
            addItem(item);
        }
    }

    /**
     * Appends the palette saved as the mode's secondary colour to defaults, but only when its key
     * is not already in keys, it has stored records, and no palette in defaults matches it; the
     * list passed in is changed in place.
     */
    public void addItemIfAbsent(final List<YMKPrimitiveData.PaletteData> defaults, final BeautyMode mode) {
        LiveSettings liveSettings = LiveSettings.getInstance();
        String key = liveSettings.getSecondaryColor(mode);
        if (!(keys.contains(key)) && PanelDataCenter.hasItemRecords(key)) {
            YMKPrimitiveData.PaletteData data = PanelDataCenter.getBeautyGroup(key);
            List<YMKPrimitiveData.ColorData> effects = PanelDataCenter.getEffectsForGroup(data);

            for (YMKPrimitiveData.PaletteData def : defaults) {
                List<YMKPrimitiveData.ColorData> defaultEffects = PanelDataCenter.getEffectsForGroup(def);

                // A default that is the same palette (same effects and pattern per SkuUnit2)
                // already covers the saved one, so nothing is added.
                if (SkuUnit2.isSamePalette(defaultEffects, def.getPatternId(), effects, data.getPatternId())) {
                    return;
                }
            }

            defaults.add(data);
        }
    }


    public final void addItem(YMKPrimitiveData.PaletteData data) {
        // Takes the palette's first effect as its swatch, or new ColorData(0) when it has none, so
        // every palette adds exactly one guid and one colour.
        List<YMKPrimitiveData.ColorData> effects = PanelDataCenter.getEffectsForGroup(data);
        YMKPrimitiveData.ColorData colorData = effects.isEmpty() ? new YMKPrimitiveData.ColorData(0) : effects.get(0);
        keys.add(data.getGuid());
        colors.add(colorData);
    }

    @Override
    public int getViewTypeCount() {
        // Two row kinds, the empty first row and colour rows, so a recycled empty row is never
        // handed back for a colour position.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return (position == 0)? 0 : 1;
    }

    /**
     * Called from the constructor, so an override runs before the subclass's own fields are
     * assigned and can rely only on its arguments.
     */
    @WorkerThread
    public List<YMKPrimitiveData.PaletteData> loadItems(BeautyMode mode, int colorCount) {
        return PanelDataCenter.buildTemplateList(mode, colorCount);
    }

    @Override
    public boolean areAllItemsEnabled() {
        return itemsEnabled;
    }

    @Override
    public YMKPrimitiveData.ColorData getItem(int position) {
        // Shifts by one for the empty row: with three colours, position 2 returns colors[1], and
        // position 0 returns null.
        if (null != colors && position > 0) {
            return colors.get(position - 1);
        }
        return null;
    }

    public String getKeyAt(int position) {
        if (null != keys && position > 0) {
            return keys.get(position - 1);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getCount() {
        // One more than the colour count to include the empty row, for example 3 colours give 4
        // rows.
        return null != colors ? colors.size() + 1 : 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        final ColorItemView colorItemView;
        if (view != null) {
            colorItemView = (ColorItemView)view;
        } else {
            colorItemView = new ColorItemView(context);
            // Only a newly created view is set up here; a recycled view keeps the set-up it was
            // given for the position it was created for.
            if (position == 0) {
                colorItemView.findViewById(R.id.nullItemBackground).setBackgroundResource(R.drawable.texture_contact_none);
            } else {
                ColorItemView finalColorItemView = colorItemView;
                colorItemView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                        // Layout can happen before loadImage has run, in which case there is
                        // nothing to scale or draw yet.
                        if (panelBitmap == null) {
                            return;
                        }
                        if (itemWidth != view.getWidth()) {
                            //加载完图片发现尺寸不一样，重新加载
                            panelBitmap = Bitmap.createScaledBitmap(panelBitmap, view.getWidth(), view.getHeight(), true);
                            itemWidth = view.getWidth();
                        }
                        applyImage(finalColorItemView, position);
                    }
                });
            }
        }

        // The empty row gets no colour or panel image.
        if (position == 0) {
            return colorItemView;
        }

        colorItemView.setColor(getItem(position));
        // Draws the current bitmap straight away; the layout listener redraws it once the row has
        // a size and the bitmap has been rescaled.
        applyImage(colorItemView, position);
        return colorItemView;
    }


    public void loadImage(String imagePath) {
        if (null != imagePath) {
            BufferedInputStream bis = null;
            try {
                if (imagePath.indexOf("assets://") == 0) {
                    String fileName = imagePath.substring(9);
                    bis = new BufferedInputStream(context.getAssets().open(fileName));
                    panelBitmap = BitmapFactory.decodeStream(bis);
                }
                else {
                    // decodeFile gives null for an unreadable file, and applyImage then skips
                    // drawing.
                    panelBitmap = BitmapFactory.decodeFile(imagePath);
                }
                // Forces the next row layout to rescale the newly decoded bitmap.
                itemWidth = 0;
            } catch (IOException ex) {
                Log.error("BeautyToolPanelItemAdapter", ex.toString());
            } finally {
                if (bis != null) {
                    try {
                        bis.close();
                    } catch (IOException e) {
                        Log.error("BeautyToolPanelItemAdapter", e.toString());
                    }
                }
            }
        }
    }

    public void applyImage(@NonNull ColorItemView colorItemView, int position) {
        // The same shared bitmap goes to every row whatever the position; with no bitmap the row's
        // mask image is left as it was.
        if (panelBitmap != null) {
            colorItemView.setImage(panelBitmap);
        }
    }
}
