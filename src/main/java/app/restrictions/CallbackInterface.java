/*
 * Binder interface for a callback. Stub.asInterface turns an IBinder into a CallbackInterface: it
 * returns the binder's local object when queryLocalInterface finds one under the descriptor that
 * already implements this type. Otherwise it wraps the binder in a Proxy that holds the remote
 * binder and hands it back from asBinder.
 */
package app.restrictions;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface CallbackInterface extends IInterface {
    public abstract static class Stub extends Binder implements app.restrictions.CallbackInterface {

        public static class Proxy implements app.restrictions.CallbackInterface {
            public IBinder remote;

            public Proxy(IBinder iBinder) {
                remote = iBinder;
            }

            public IBinder asBinder() {
                return remote;
            }
        }

        public static app.restrictions.CallbackInterface asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder
                    .queryLocalInterface("androidx.core.app.unusedapprestrictions.IUnusedAppRestrictionsBackportCallback");
            // A local interface of some other type also falls back to a Proxy.
            return queryLocalInterface == null || !(queryLocalInterface instanceof app.restrictions.CallbackInterface)
                    ? new Proxy(iBinder)
                    : (app.restrictions.CallbackInterface) queryLocalInterface;
        }
    }
}
