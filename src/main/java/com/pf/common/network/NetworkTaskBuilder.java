/*
 * Abstract base for builders that produce a Single of a network result. It holds the shared
 * settings: cache strategy (default DELAY_ONE), an optional activity and a priority (default
 * NORMAL). Setters return this for chaining. Only setActivity rejects null.
 */
package com.pf.common.network;

import android.app.Activity;

import io.reactivex.Single;

import checks.Preconditions2;

import com.pf.common.utility.CacheStrategies;

public abstract class NetworkTaskBuilder<T> {
    public CacheStrategies.Strategy cacheStrategy = CacheStrategies.Strategy.DELAY_ONE;
    public Activity activity;
    public NetworkTaskManager.TaskPriority priority = NetworkTaskManager.TaskPriority.NORMAL;

    public abstract Single<T> build();

    public NetworkTaskBuilder<T> setActivity(Activity activity) {
        this.activity = Preconditions2.checkNotNull(activity);
        return this;
    }

    public NetworkTaskBuilder<T> setPriority(NetworkTaskManager.TaskPriority priority) {
        this.priority = priority;
        return this;
    }

    public NetworkTaskBuilder<T> setCacheStrategy(CacheStrategies.Strategy cacheStrategy) {
        this.cacheStrategy = cacheStrategy;
        return this;
    }

}
