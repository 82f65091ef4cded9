/*
 * Runs an action each time Android reports a default network as available. create() wraps the
 * ConnectivityManager-backed trigger in SafeTrigger, so register and unregister errors are logged
 * rather than thrown to the caller. One NetworkCallback is built per trigger and reused by both
 * calls, which lets unregister remove exactly what register added; the calls are meant to come as
 * a register/unregister pair.
 */
package app.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import app.appinfo.PfCommons;
import com.pf.common.utility.Log;

import checks.Preconditions2;

public abstract class NetworkTrigger {

    /**
     * The callback is built once in the constructor, so register and unregister always refer to
     * the same object.
     */
    @RequiresApi
    public static final class NetworkCallbackTrigger extends NetworkTrigger {
        public final ConnectivityManager.NetworkCallback networkCallback;

        public NetworkCallbackTrigger(final TriggerAction action) {
            this.networkCallback = new ConnectivityManager.NetworkCallback() {
                @Override // android.net.ConnectivityManager.NetworkCallback
                public void onAvailable(Network network) {
                    Log.debug("NetworkCallbackTrigger", "onAvailable");
                    // Runs the action on every onAvailable, not only the first; losing a network
                    // only logs.
                    action.onTrigger();
                }

                @Override // android.net.ConnectivityManager.NetworkCallback
                public void onLost(Network network) {
                    Log.debug("NetworkCallbackTrigger", "onLost");
                }
            };
        }

        @Override // app.util.NetworkTrigger
        public void register() {
            // ConnectivityManager rejects registering the same callback object twice; through
            // SafeTrigger that failure is only logged.
            Preconditions2.checkNotNull((ConnectivityManager) PfCommons.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE)).registerDefaultNetworkCallback(this.networkCallback);
        }

        @Override // app.util.NetworkTrigger
        public void unregister() {
            // Unregistering a callback that is not registered is likewise rejected by
            // ConnectivityManager, and through SafeTrigger only logged.
            Preconditions2.checkNotNull((ConnectivityManager) PfCommons.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE)).unregisterNetworkCallback(this.networkCallback);
        }
    }

    // Swallows and logs any failure of the wrapped trigger.
    public static final class SafeTrigger extends NetworkTrigger {
        public final NetworkTrigger wrapped;

        public SafeTrigger(NetworkTrigger wrapped) {
            this.wrapped = wrapped;
        }

        @Override // app.util.NetworkTrigger
        public void register() {
            // Throwable includes Errors as well as exceptions, so the caller gets no signal of
            // failure and cannot tell whether the callback is active.
            try {
                this.wrapped.register();
                Log.debug("SafeTrigger", "register success");
            } catch (Throwable error) {
                Log.errorThrowable("SafeTrigger", "register failed", error);
            }
        }

        @Override // app.util.NetworkTrigger
        public void unregister() {
            try {
                this.wrapped.unregister();
                Log.debug("SafeTrigger", "unregister success");
            } catch (Throwable error) {
                Log.errorThrowable("SafeTrigger", "unregister failed", error);
            }
        }
    }

    public interface TriggerAction {
        void onTrigger();
    }

    public abstract void register();

    public abstract void unregister();

    /**
     * Rejects a null action at creation, so no trigger exists without one.
     */
    public static NetworkTrigger create(@NonNull TriggerAction action) {
        Preconditions2.checkNotNull(action);
        return new SafeTrigger(new NetworkCallbackTrigger(action));
    }
}
