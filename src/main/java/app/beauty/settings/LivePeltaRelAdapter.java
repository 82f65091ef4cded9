/*
 * Shows palettes for a beauty mode that have a given number of colours, with a None entry at
 * position 0, and keeps one ColorItemView per palette guid in viewCache. For each palette row,
 * getView takes the colours already stored on the view, or loads them from PanelDataCenter on the
 * database query scheduler. It then draws a two-tone drawable when there are exactly two colours,
 * or loads a mask texture otherwise. Pending lookups are held in a CompositeDisposable so
 * dispose() can stop them.
 */
package app.beauty.settings;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import io.reactivex.disposables.CompositeDisposable;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.PanelDataCenter;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuUnit2;

import com.pf.makeupcam.camera.LiveSettings;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.YMKPrimitiveData;

import app.ids.YmkDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.util.CollectionUtils;

import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.plugins.RxJavaPlugins;

public class LivePeltaRelAdapter extends BeautyToolPanelAdapter {
    public final int colorCount;
    public final Context hostContext;
    public final Scheduler colorTransformer;
    public final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Maps palette guid to its view, so getView hands back the same view for a palette instead of
     * using the recycled one passed in.
     */
    public Map<String, ColorItemView> viewCache = new HashMap<>();

    @SuppressLint("CheckResult")
    public LivePeltaRelAdapter(Context context, BeautyMode mode, int colorCount, Scheduler colorTransformer) {
        super(context, mode, colorCount);
        this.hostContext = context;
        this.colorCount = colorCount;
        this.colorTransformer = colorTransformer;
    }

    @Override
    public void addItemIfAbsent(List<YMKPrimitiveData.PaletteData> defaults, BeautyMode mode) {
        LiveSettings liveSettings = LiveSettings.getInstance();
        String key = liveSettings.getSecondaryColor(mode);
        if (!(keys.contains(key)) && PanelDataCenter.hasItemRecords(key)) {
            YMKPrimitiveData.PaletteData data = PanelDataCenter.getBeautyGroup(key);
            List<YMKPrimitiveData.ColorData> effects = PanelDataCenter.getEffectsForGroup(data);
            // Besides the base checks, the saved palette is added only if it has exactly
            // colorCount effects.
            if (CollectionUtils.isEmpty(effects) || effects.size() != colorCount)
                return;
            for (YMKPrimitiveData.PaletteData def : defaults) {
                List<YMKPrimitiveData.ColorData> defaultEffects = PanelDataCenter.getEffectsForGroup(def);

                if (SkuUnit2.isSamePalette(defaultEffects, def.getPatternId(), effects, data.getPatternId())) {
                    return;
                }
            }

            defaults.add(data);
        }
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ColorItemView colorItemView;
        // Position 0 and positions past the list resolve to PaletteData.EMPTY through getDataAt.
        String key = getDataAt(position).getGuid();
        colorItemView = getItemView(key);

        if (position == 0) {
            colorItemView.findViewById(R.id.nullItemBackground)
                    .setBackgroundResource(R.drawable.texture_contact_none);
            // The None row hides its white border, which the colour rows keep.
            colorItemView.findViewById(R.id.whiteBorder).setVisibility( View.GONE );
        }
        else {
            DisposableSingleObserver<List<YMKPrimitiveData.ColorData>> observer =
                    new DisposableSingleObserver<List<YMKPrimitiveData.ColorData>>() {
                        @Override
                        public void onSuccess(List<YMKPrimitiveData.ColorData> colors) {
                            // Removes the finished observer from the set without disposing it, so
                            // the set does not grow with every bind.
                            disposables.delete(this);
                            try {
                                bindColors(colorItemView, position, colors);
                            } catch (Exception ex) {
                                // Fatal errors are rethrown; others from binding go to the global
                                // RxJava error handler instead of being lost.
                                Exceptions.throwIfFatal(ex);
                                RxJavaPlugins.onError(ex);
                            }
                        }

                        @Override
                        public void onError(Throwable throwable) {
                            disposables.delete(this);
                            try {
                                bindFallback(colorItemView, position, throwable);
                            } catch (Exception ex) {
                                Exceptions.throwIfFatal(ex);
                                RxJavaPlugins.onError(ex);
                            }
                        }
                    };
            disposables.add(observer);
            // Reads the view's stored colours first; resolveColors reaches the database only when
            // none are stored yet.
            Single.fromCallable(colorItemView::getMakeupColors)
                    .flatMap(cached -> resolveColors(colorItemView, position, cached))
                    .subscribe(observer);
        }

        viewCache.put(key, colorItemView);
        return colorItemView;
    }

    private void bindFallback(ColorItemView colorItemView, int position, Throwable throwable) throws Exception {
        // When the colour lookup fails, the row still shows the texture for its swatch colour.
        colorItemView.loadTexture(hostContext, getItem(position));
    }

    public final ColorItemView getItemView(String key) {
        ColorItemView colorItemView;
        // An empty key always gets a new, uncached view.
        if (TextUtils.isEmpty(key)) {
            colorItemView = new ColorItemView(context, R.layout.hair_dye_color_select_items);
        } else {
            colorItemView = viewCache.get(key);
            if (colorItemView == null)
                colorItemView = new ColorItemView(context, R.layout.hair_dye_color_select_items);
        }
        return colorItemView;
    }

    private SingleSource<List<YMKPrimitiveData.ColorData>> resolveColors(ColorItemView view, int position, List<YMKPrimitiveData.ColorData> cached) throws Exception {
        //dispose any drawable task still bound to this view
        view.disposeDrawable();

        if (!CollectionUtils.isEmpty(cached))
            return Single.just(cached);
        else
            return loadColorsAt(position);
    }

    private void bindColors(ColorItemView view, int position, List<YMKPrimitiveData.ColorData> colors) throws Exception {
        List<YMKPrimitiveData.ColorData> makeups = new ArrayList<>();
        if (!CollectionUtils.isEmpty(colors))
            makeups.addAll(colors);
        // The first colour list bound to a view stays on it, so later getView calls for the
        // palette skip the database.
        view.setMakeupColors(makeups);

        // Only a pair of colours can build a two-tone drawable; any other count falls back to the
        // mask texture of the row's swatch colour.
        if (CollectionUtils.isEmpty(makeups) || makeups.size() != 2) {
            view.loadTexture(hostContext, getItem(position));
        }
        else {
            view.loadColorsAsync(makeups, colorTransformer);
        }
    }

    public List<YMKPrimitiveData.ColorData> loadColorsOf(YMKPrimitiveData.PaletteData data) {
        List<YMKPrimitiveData.ColorData> result = new ArrayList<>();
        // blockingGet waits on the calling thread until the effects are loaded.
        List<YMKPrimitiveData.ColorData> effects = PanelDataCenter.getEffectsAsync(data).blockingGet();
        if (!CollectionUtils.isEmpty(effects))
            result.addAll(effects);
        return result;
    }

    public final Single<List<YMKPrimitiveData.ColorData>> loadColorsAt(int position) {
        // The query runs on the database scheduler, and the result comes back on the main thread
        // so views can be updated.
        return PanelDataCenter.getEffectsAsync(getDataAt(position))
                .subscribeOn(YmkDatabase.queryScheduler)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
    }

    public final YMKPrimitiveData.PaletteData getDataAt(int position) {
        // Maps adapter position to palette index by subtracting one for the None row; position 0
        // or out of range gives EMPTY.
        if (!CollectionUtils.isEmpty(dataList) && position > 0 && position <= dataList.size()) {
            return dataList.get(position - 1);
        }

        return YMKPrimitiveData.PaletteData.EMPTY;
    }

    public int indexOfKey(String key) {
        // An empty key means the None row, position 0.
        if (TextUtils.isEmpty(key) || CollectionUtils.isEmpty(dataList))
            return 0;

        for (int index = 0; index < dataList.size(); ++index) {
            // Case-insensitive guid match; a match at index 2 gives position 3, and no match gives
            // -1.
            if (dataList.get(index).getGuid().equalsIgnoreCase(key)) {
                //accounting for the 'None' item
                return index + 1;
            }
        }

        return -1;
    }

    @Override
    public List<YMKPrimitiveData.PaletteData> loadItems(BeautyMode mode, int colorCount) {
        return PanelDataCenter.getPatternInfoList(mode, colorCount);
    }

    public void dispose() {
        // Stops colour lookups that are still pending; any observer added to a disposed
        // CompositeDisposable is disposed at once.
        disposables.dispose();
    }

    public YMKPrimitiveData.PaletteData getSelectedData() {
        // A selected position of 0 resolves to PaletteData.EMPTY.
        return getDataAt(getSelectedPosition());
    }

    public int getColorCount() {
        return colorCount;
    }
}
