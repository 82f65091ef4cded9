package app.colorlist;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.util.HangupListeners;
import executor.AppSchedulers;

import java.util.Map;
import java.util.WeakHashMap;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import rx.ErrorConsumers;

/**
 * Binds the part of a row's state that loads off the main thread (colours, SKU buttons): when a
 * row is bound its state is fetched from the binder and handed back to the row on the main
 * thread, if the activity is still alive and the row still shows that position. Binding a row
 * again drops the load still running for it.
 */
public final class FaceContourPatternConfig<VH extends RecyclerView.ViewHolder, DATA> {

    public interface Binder<VH, DATA> {
        Single<DATA> fetchItemState(int position);

        void bindState(VH holder, DATA data);

        void unbindState(VH holder);
    }

    private final Binder<VH, DATA> binder;
    private final Map<VH, Disposable> loads = new WeakHashMap<>();
    private final Map<VH, Integer> positions = new WeakHashMap<>();
    private Activity activity;

    public FaceContourPatternConfig(@NonNull Binder<VH, DATA> binder) {
        this.binder = binder;
    }

    public void bindHolder(Activity activity, final int position, @NonNull final VH holder) {
        this.activity = activity;
        final Disposable previous = loads.remove(holder);
        if (previous != null) {
            previous.dispose();
        }
        binder.unbindState(holder);
        positions.put(holder, position);
        final Activity host = activity;
        loads.put(holder, binder.fetchItemState(position)
                .subscribeOn(AppSchedulers.BACKGROUND)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(data -> {
                    loads.remove(holder);
                    Integer bound = positions.get(holder);
                    if (HangupListeners.isActivityAlive(host) && bound != null && bound == position) {
                        binder.bindState(holder, data);
                    }
                }, ErrorConsumers.LOG));
    }

    /** Loads again the state of the rows that show the position (after the selection moved there). */
    public void refresh(int position) {
        for (Map.Entry<VH, Integer> entry : new java.util.ArrayList<>(positions.entrySet())) {
            if (entry.getValue() == position) {
                bindHolder(activity, position, entry.getKey());
            }
        }
    }
}
