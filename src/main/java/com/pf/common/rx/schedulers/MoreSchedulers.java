/*
 * Supplies one shared transformer that moves both subscription and delivery of an Observable onto
 * the Android main thread.
 */
package com.pf.common.rx.schedulers;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;

import io.reactivex.android.schedulers.AndroidSchedulers;

public enum MoreSchedulers {
    ;

    public static final ObservableTransformer schedulersTransformer;
    static {
        schedulersTransformer = new ObservableTransformer() {
            @Override
            public ObservableSource apply(final Observable upstream) {
                // subscribeOn makes the subscribe work run on the main thread, and observeOn
                // delivers every signal there.
                return upstream.subscribeOn(AndroidSchedulers.mainThread()).observeOn(AndroidSchedulers.mainThread());
            }
        };
    }

    /**
     * @param <T> the value type
     * @return a transformer that subscribes and observes on the same scheduler
     */
    public static <T> ObservableTransformer<T, T> getSchedulersTransformer() {
        // The unchecked cast holds because the transformer never touches item values; every call
        // returns the same instance.
        return (ObservableTransformer<T, T>) schedulersTransformer;
    }
}
