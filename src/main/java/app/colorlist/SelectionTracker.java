package app.colorlist;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Binds list rows whose items load on their own (a database or network read per row): a row whose
 * item is loaded binds at once; otherwise it shows its loading state while the item loads off the
 * main thread, and the result is bound only if the row still shows that item (the key of its
 * position is the same), so a recycled row never shows another row's item.
 */
public final class SelectionTracker<VH extends RecyclerView.ViewHolder, ITEM> {

    /** What the tracker asks of its list. */
    public interface Callback<VH, ITEM> {
        @NonNull
        io.reactivex.Single<ITEM> loadItem(int position);

        void onLoaded(VH holder, ITEM item);

        void onLoading(VH holder);

        /** The identity of the item at a position. */
        @NonNull
        Object getItemKey(int position);

        boolean isSameItem(Object key, Object otherKey);
    }

    private final Callback<VH, ITEM> callback;
    private final Map<Object, ITEM> loaded = new HashMap<>();
    private final Map<VH, Object> boundKeys = new WeakHashMap<>();
    private final Map<VH, Disposable> pending = new WeakHashMap<>();

    public SelectionTracker(@NonNull Callback<VH, ITEM> callback) {
        this.callback = callback;
    }

    /** The items loaded so far, by key. */
    public Map<Object, ITEM> getLoadedItems() {
        return loaded;
    }

    /** Forgets the loaded items (the list changed). */
    public void clear() {
        loaded.clear();
    }

    /** Binds the row at position, from the loaded items when its item is there. */
    public void onBind(@NonNull Map<Object, ITEM> loadedItems, int position, @NonNull final VH holder) {
        final Disposable previous = pending.remove(holder);
        if (previous != null) {
            previous.dispose();
        }
        final Object key = callback.getItemKey(position);
        boundKeys.put(holder, key);
        final ITEM item = loadedItems.get(key);
        if (item != null) {
            callback.onLoaded(holder, item);
            return;
        }
        callback.onLoading(holder);
        pending.put(holder, callback.loadItem(position)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    pending.remove(holder);
                    loaded.put(key, result);
                    loadedItems.put(key, result);
                    final Object shown = boundKeys.get(holder);
                    if (shown != null && callback.isSameItem(shown, key)) {
                        callback.onLoaded(holder, result);
                    }
                }, error -> {
                    pending.remove(holder);
                    Log.w("SelectionTracker", "Item load failed at position " + position, error);
                }));
    }
}
