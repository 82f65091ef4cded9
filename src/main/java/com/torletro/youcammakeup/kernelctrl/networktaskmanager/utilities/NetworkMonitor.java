/*
 * Turns ConnectivityManager's default-network callbacks into an RxJava stream of NetworkStatus
 * events. Each subscription builds and registers its own callback and drops it again on dispose.
 */
package com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;

import com.pf.common.network.NetworkStatus;

import io.reactivex.Observable;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.Globals;

/**
 * Reports the changes of the device's default network while subscribed: CONNECTED when a network
 * becomes available, DISCONNECTED when it is lost. The callback is unregistered on dispose.
 */
public final class NetworkMonitor {
    private NetworkMonitor() {
    }

    public static Observable<NetworkStatus.Event> changes() {
        return Observable.create(emitter -> {
            final ConnectivityManager manager = (ConnectivityManager) Globals.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            // When the connectivity service is missing, the stream completes at once with no
            // events instead of failing.
            if (manager == null) {
                emitter.onComplete();
                return;
            }
            final ConnectivityManager.NetworkCallback callback = new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network network) {
                    emitter.onNext(NetworkStatus.Event.CONNECTED);
                }

                @Override
                public void onLost(Network network) {
                    emitter.onNext(NetworkStatus.Event.DISCONNECTED);
                }
            };
            // The callback is registered anew for each subscriber.
            manager.registerDefaultNetworkCallback(callback);
            // Unregisters this subscriber's callback when the stream is disposed; if it was
            // already disposed, RxJava runs this at once.
            emitter.setCancellable(() -> manager.unregisterNetworkCallback(callback));
        });
    }
}
