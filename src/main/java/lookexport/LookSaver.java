package lookexport;

import android.graphics.Bitmap;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.MoreExecutors;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.EditSession;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupLookSettings;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkTaskHelper;

import app.look.PhotoExportHelper;

/**
 * Saves the makeup of an edit session as one of the user's own looks.
 */
public final class LookSaver {
    private LookSaver() {
    }

    /** Hears a look save: failure, the saved look, and the end (after either). */
    public interface Callback {
        void onFailure(Throwable t);

        void onCleanup();

        /** The look is saved: its id and its picture's path ("" when none is kept apart); run on an I/O thread. */
        io.reactivex.Completable onSaved(Pair<String, String> lookIdAndThumbnailPath);
    }

    /**
     * Saves the session's makeup as a favourite look titled name, with a thumbnail of bitmap (fitted
     * to the session's faces when it has some). onSaved gets the new look's id; a failure of the
     * save or of onSaved goes to onFailure; onCleanup runs last. taskContext (where the name was
     * made) and policy are the caller's network task settings; the save itself is local.
     */
    public static void saveLook(EditSession session, Bitmap bitmap, String name, NetworkTaskHelper.NetworkTaskContext taskContext,
                                NetworkTaskHelper.NetworkTaskContext policy, Callback callback) {
        final MakeupLookSettings settings = session.getLookSettings();
        Futures.addCallback(PhotoExportHelper.createLookFuture(settings, bitmap, name, session.getFaces(), true), new FutureCallback<String>() {
            @Override
            public void onSuccess(@Nullable String lookId) {
                if (lookId == null) {
                    onFailure(new IllegalStateException("no look saved for " + name));
                    return;
                }
                callback.onSaved(Pair.create(lookId, "")).subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribe(callback::onCleanup, t -> {
                    callback.onFailure(t);
                    callback.onCleanup();
                });
            }

            @Override
            public void onFailure(@NonNull Throwable t) {
                callback.onFailure(t);
                callback.onCleanup();
            }
        }, MoreExecutors.directExecutor());
    }
}
