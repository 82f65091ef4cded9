/*
 * Binder service interface with one call, queryRestrictions. Stub registers itself under the
 * service descriptor and dispatches incoming calls in onTransact. Code 1 checks the descriptor,
 * then passes the caller's callback binder to queryRestrictions after converting it with
 * CallbackInterface.Stub.asInterface.
 */
package app.restrictions;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface RestrictionsService extends IInterface {
    void queryRestrictions(app.restrictions.CallbackInterface callback) throws RemoteException;

    public abstract static class Stub extends Binder implements RestrictionsService {

        public Stub() {
            attachInterface(this, "androidx.core.app.unusedapprestrictions.IUnusedAppRestrictionsBackportService");
        }

        @Override
        public boolean onTransact(int i, Parcel code, Parcel reply, int flags) throws RemoteException {
            if (i != 1) {
                // This other code is answered with the descriptor string; any remaining code goes
                // to Binder's default handling.
                if (i != 1598968902) {
                    return super.onTransact(i, code, reply, flags);
                }
                reply.writeString("androidx.core.app.unusedapprestrictions.IUnusedAppRestrictionsBackportService");
                return true;
            }
            code.enforceInterface("androidx.core.app.unusedapprestrictions.IUnusedAppRestrictionsBackportService");
            queryRestrictions(app.restrictions.CallbackInterface.Stub.asInterface(code.readStrongBinder()));
            return true;
        }

        public IBinder asBinder() {
            return this;
        }
    }
}
