package app.content;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.setting.StoreProvider;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.networkcache.Factory;

import branding.BrandColor;

import io.reactivex.annotations.NonNull;

import observers.ResultObserver;

import app.response.ColorResponse;

import threading.SchedulerProvider;

public class StoreRegionFetcher {
    public static void fetchStoreRegion() {
        // The result is handled on SchedulerProvider's scheduler. On failure the brand color falls
        // back to "Yellow" for the China store and "" otherwise.
        new Factory.ColorCache().get()
                .observeOn(SchedulerProvider.get())
                .subscribeWith(new ResultObserver<ColorResponse>() {
                    @Override
                    public void onSuccess(@NonNull ColorResponse c) {
                        BrandColor.set(c.getColorCode());
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        BrandColor.set(StoreProvider.CURRENT.isChina() ? "Yellow" : "");
                    }
                });
    }
}
