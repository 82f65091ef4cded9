/*
 * Loads the saved image state off the main thread through the session manager. On the main thread
 * it then publishes that state to the status manager and reports it to the listener. A non-null
 * state goes to onResult, a null one to onFailure, and cancellation to onCancelled.
 */
package imagestate;

import android.os.AsyncTask;

import app.ids.ResultCallback;

import com.torletro.youcammakeup.kernelctrl.status.ImageStateChangedEvent;
import com.torletro.youcammakeup.kernelctrl.status.SessionManager;
import com.torletro.youcammakeup.kernelctrl.status.StatusManager;

public class ImageStateLoadTask extends AsyncTask<Void, Void, Boolean> {
    public final SessionManager sessionManager;
    public final ResultCallback<ImageStateChangedEvent, Void, Void> listener;
    public ImageStateChangedEvent result;

    public ImageStateLoadTask(SessionManager sessionManager, ResultCallback<ImageStateChangedEvent, Void, Void> listener) {
        this.sessionManager = sessionManager;
        this.listener = listener;
    }

    @Override
    public Boolean doInBackground(Void... voids) {
        // Written here and read in onPostExecute. AsyncTask orders the two, so the field needs no
        // locking.
        this.result = this.sessionManager.loadImageState();
        // Always true. Success is judged from whether result is null, not from this value.
        return true;
    }

    @Override
    public void onCancelled(Boolean aBoolean) {
        if (null == listener) {
            return;
        }
        listener.onCancelled(null);
    }

    @Override
    public void onPostExecute(Boolean aBoolean) {
        // The listener check comes first, so a task built without a listener dispatches nothing to
        // the status manager either.
        if (null == listener) {
            return;
        }
        StatusManager.getDefault().dispatchImageState(this.result);
        if (null != this.result) {
            listener.onResult(this.result);
        } else {
            listener.onFailure(null);
        }
    }
}
