/*
 * Fetches the color response from its cache and, on the main thread, sets the theme name to the
 * response's color code. If the fetch fails, the theme falls back to "Yellow" for the China store
 * or to an empty name otherwise. The disposable returned by subscribeWith is not kept.
 */
package app.content;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.setting.StoreProvider;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.networkcache.Factory;

import theme.ThemeConfig;

import io.reactivex.annotations.NonNull;

import io.reactivex.observers.DisposableSingleObserver;

import app.response.ColorResponse;

import io.reactivex.android.schedulers.AndroidSchedulers;

public class StoreRegionFetcher {
    public static void fetchStoreRegion() {
        new Factory.ColorCache().get()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableSingleObserver<ColorResponse>() {
                    @Override
                    public void onSuccess(@NonNull ColorResponse c) {
                        ThemeConfig.setThemeName(c.getColorCode());
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        ThemeConfig.setThemeName(StoreProvider.CURRENT.isChina() ? "Yellow" : "");
                    }
                });
    }
}
