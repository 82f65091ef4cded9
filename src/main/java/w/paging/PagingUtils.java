/*
 * Splits a key list into fixed-size pages and loads each page's values lazily through a
 * PagedItemListLoader on the given executor, with results observed on the Android main thread.
 * pages mirrors keys slot by slot, holding null until a page arrives, and locate maps a flat
 * position to a page and slot. Reading a position requests its page, pagesRequested and
 * pagesLoaded prevent duplicate requests, and remove updates keys and pages together. Listeners
 * receive loaded pages, failures, the flattened list and single-item changes, and dispose cancels
 * the subscriptions held in disposable.
 */
package w.paging;

import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import io.reactivex.disposables.Disposable;

import checks.Preconditions2;

import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;
import com.pf.common.utility.Log;

import io.reactivex.functions.Consumer;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

import app.util.ConcatLists;

import io.reactivex.Observable;

public final class PagingUtils<K, V> {

    private static final String TAG = "PagingUtils";
    /**
     * Returned by locate for any unmappable index; callers compare by reference, which works
     * because locate returns this same instance.
     */
    public static final Pair<Integer, Integer> EMPTY_POSITION = new Pair<>(-1, -1);

    /**
     * Immutable copy of the original keys; page boundaries and loadPage slices come from it, so
     * removals never change which keys belong to which page.
     */
    public final List<K> rawKeys;
    /**
     * Live keys; remove shrinks it, and getSize and locate follow it.
     */
    public final List<K> keys = new LinkedList<>();
    /**
     * One list per page, sized like its rawKeys slice and filled with null until loaded; removals
     * shorten pages, so page sizes can differ from pageSize.
     */
    public final List<List<V>> pages = new LinkedList<>();

    public final Executor executor;
    public final PagedItemListLoader<K, V> pagedItemListLoader;
    /**
     * Pages with a load in flight; loadPage skips them unless asked to reload.
     */
    public final Set<Integer> pagesRequested = new HashSet<>();
    public final Set<Integer> pagesLoaded = new HashSet<>();

    public final PagedListConfig<? extends K> pagingConfig;

    public io.reactivex.disposables.CompositeDisposable disposable = new io.reactivex.disposables.CompositeDisposable();

    /**
     * Ignores loaded pages and only logs failures.
     */
    public final PageListener<K, V> emptyPageListener = new PageListener<K, V>() {
        @Override
        public void onPageLoaded(Map<K, V> pageItems) {

        }

        @Override
        public void onPageFailed(PageFailedException pageFailedException) {
            Log.errorThrowable(TAG, "", pageFailedException);
        }
    };

    public final ItemListener<V> emptyItemListener = new ItemListener<V>() {
        @Override
        public void onItemsLoaded(List<V> allItems) {

        }

        @Override
        public void onItemChanged(V oldItem, V newItem) {

        }
    };

    /**
     * The setters replace null with the empty listeners.
     */
    @Nullable
    public PageListener<K, V> pageListener = emptyPageListener;
    @Nullable
    public ItemListener<V> itemListener = emptyItemListener;

    public PagingUtils(@NonNull List<K> keys, @NonNull PagedItemListLoader<K, V> pagedItemListLoader, @NonNull Executor executor) {
        this(keys, pagedItemListLoader, new PagedListConfig.Builder().build(), executor);
    }

    public PagingUtils(@NonNull List<K> keys, @NonNull PagedItemListLoader<K, V> pagedItemListLoader, @NonNull PagedListConfig<? extends K> pagedListConfig, @NonNull Executor executor) {
        // createPages must run before loadInitialPages, which takes page indices and sizes from
        // pages.
        this.rawKeys = ImmutableList.copyOf(keys);
        this.pagedItemListLoader = pagedItemListLoader;
        this.pagingConfig = pagedListConfig;
        this.executor = executor;

        this.keys.addAll(keys);
        this.createPages();
        this.loadInitialPages();
    }

    @NonNull
    public Optional<V> getItem(int position) {
        // Reads without forcing a request; getItemAt with true requests the page again even if it
        // is loaded or in flight.
        return getItemAt(position, false);
    }

    @NonNull
    public Optional<V> getItemAt(int position, boolean reloadIfFailed) {
        if (position < 0 || position >= getSize()) {
            return Optional.absent();
        }

        Pair<Integer, Integer> loc = locate(position);
        if (loc != EMPTY_POSITION) {
            // Reading a position requests its page, so pages load on demand; the slot reads as
            // absent while it is still null.
            disposable.add(this.loadPage(loc.first, reloadIfFailed));
            return Optional.fromNullable(pages.get(loc.first).get(loc.second));
        }

        return Optional.absent();
    }

    public int getSize() {
        return keys.size();
    }

    public void loadItem(int position) {
        if (position < 0 || position >= getSize()) {
            return;
        }
        final Pair<Integer, Integer> loc = locate(position);
        final int pageIndex = loc.first;
        final int indexAtPage = loc.second;
        // A one-key copy, so the callbacks hold a list independent of later changes to keys.
        final List<K> itemKeys = new LinkedList<>(this.keys.subList(position, position + 1));
        disposable.add(Observable.fromCallable(new Callable<Map<K, V>>() {
            @Override
            public Map<K, V> call() {
                return pagedItemListLoader.loadItems(itemKeys);
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.from(executor)).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Consumer<Map<K, V>>() {
            @Override
            public void accept(Map<K, V> items) {
                V item = items.get(itemKeys.get(0));
                // Relocated on arrival because removals may have shifted positions; a key no
                // longer present gives index -1, locate returns EMPTY_POSITION, and the result is
                // dropped.
                Pair<Integer, Integer> at = locate(keys.indexOf(itemKeys.get(0)));
                if (at == EMPTY_POSITION) {
                    return;
                }
                V old = pages.get(at.first).set(at.second, item);
                if (PagingUtils.this.itemListener != null) {
                    PagingUtils.this.itemListener.onItemChanged(old, item);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable error) {
                // The seven-argument form records the slot within the page.
                PagingUtils.this.pageListener.onPageFailed(new PageFailedException(error, itemKeys.toString(), pages.size(), pageIndex, indexAtPage, pagingConfig.pageSize, itemKeys.size()));
            }
        }));
    }

    public final void createPages() {
        // Integer division gives the full pages and the remainder one shorter page: 25 keys at
        // pageSize 10 make pages of 10, 10 and 5. pageSize must be positive.
        int numPages = rawKeys.size() / pagingConfig.pageSize;
        for (int i = 0; i < numPages; i++) {
            List<V> page = new LinkedList<>();
            for (int j = 0; j < pagingConfig.pageSize; j++) {
                page.add(null);
            }
            pages.add(page);
        }

        int rest = rawKeys.size() - pagingConfig.pageSize * numPages;
        if (rest > 0) {
            List<V> page = new LinkedList<>();
            for (int j = 0; j < rest; j++) {
                page.add(null);
            }
            pages.add(page);
            numPages++;
        }

        Log.debug(TAG, "rawKeys size = " + rawKeys.size() + " pageSize = " + pagingConfig.pageSize + " pageCount = " + numPages);
        for (int i = 0; i < pages.size(); i++) {
            Log.debug(TAG, "Page " + i + " size = " + pages.get(i).size());
        }
    }

    public final void loadInitialPages() {
        // Without an initial key nothing is preloaded; the default builder leaves it null, so
        // pages load only when read.
        if (this.pagingConfig.initialKey == null) {
            return;
        }
        // prefetchDistance is the number of pages requested around the initial key's page.
        List<Integer> initialIndices = this.getPageIndicesAround(this.pagingConfig.initialKey, this.pagingConfig.prefetchDistance);
        for (final Integer pageIndex : initialIndices) {
            this.disposable.add(this.loadPage(pageIndex, false));
        }
    }

    /**
     * Returns up to [gap] page indices around the page of [initialKey], starting with that page and
     * alternating between the following and preceding pages; once a list boundary is crossed,
     * the remaining indices continue in the opposite direction.
     */
    public final List<Integer> getPageIndicesAround(K initialKey, int gap) {
        // gap is capped at the page count: 8 with 5 pages becomes 5.
        if (gap > this.pages.size()) {
            return this.getPageIndicesAround(initialKey, this.pages.size());
        }
        List<Integer> result = new LinkedList<>();
        if (gap <= 1) {
            result.add(this.getPageIndex(initialKey));
            return result;
        }

        Pair<Integer, Integer> loc = this.locate(this.keys.indexOf(initialKey));
        if (loc == EMPTY_POSITION) {
            result.add(getPageIndex(initialKey));
            return result;
        }

        result.add(loc.first);
        // Starts forward when the key is in the back half of its page and backward otherwise: slot
        // 7 of 10 goes forward.
        int step = loc.second >= this.pagingConfig.pageSize / 2 ? 1 : -1;
        int remaining = gap;
        while (--remaining > 0) {
            // Each step reaches one page further from the last index and then flips direction, so
            // page 2 going forward with gap 3 yields 2, 3, 1.
            int next = result.get(result.size() - 1) + step * (gap - remaining);
            // Past an edge, every remaining slot walks away from it: page 4 of 5 going forward
            // with gap 3 yields 4, 3, 2, and page 0 going backward yields 0, 1, 2.
            if (next < 0 || next >= this.pages.size()) {
                if (next < 0) {
                    do {
                        result.add(1 + result.get(result.size() - 1));
                    } while (--remaining > 0);
                }
                if (next >= this.pages.size()) {
                    do {
                        result.add(-1 + result.get(result.size() - 1));
                    } while (--remaining > 0);
                }
                continue;
            }
            result.add(next);
            step *= -1;
        }
        return result;
    }

    public final Disposable loadPage(final int pageIndex, boolean reloadIfFailed) {
        if (!reloadIfFailed) {
            // Without reload, a page already loaded or in flight gets an already-disposed
            // Disposable and no request.
            if (this.pagesLoaded.contains(pageIndex) || this.pagesRequested.contains(pageIndex)) {
                return io.reactivex.disposables.Disposables.disposed();
            }
        }
        this.pagesRequested.add(pageIndex);
        // Every page except the last takes exactly pageSize raw keys; the last takes what remains,
        // e.g. raw keys 20 to 24 of 25.
        List<K> keys = pageIndex < pages.size() - 1
                ? rawKeys.subList(pageIndex * pagingConfig.pageSize, (pageIndex + 1) * pagingConfig.pageSize)
                : rawKeys.subList(pagingConfig.pageSize * pageIndex, rawKeys.size());

        Log.debug(TAG, "loadPage " + pageIndex + " size = " + keys.size());

        final List<K> pageKeys = keys;
        return Observable.fromCallable(new Callable<Map<K, V>>() {
            @Override
            public Map<K, V> call() {
                return pagedItemListLoader.loadItems(pageKeys);
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.from(executor)).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Consumer<Map<K, V>>() {
            @Override
            public void accept(@NonNull Map<K, V> stringProductMap) {
                Preconditions2.checkNotNull(stringProductMap);
                List<V> page = new LinkedList<>();
                // The page is rebuilt only from keys still present, so removed keys drop out and
                // its size matches keys again; a key missing from the map leaves null.
                for (K k : pageKeys) {
                    if (PagingUtils.this.keys.contains(k)) {
                        page.add(stringProductMap.get(k));
                    }
                }
                // The page moves from requested to loaded before listeners run.
                pages.set(pageIndex, page);
                pagesRequested.remove(pageIndex);
                pagesLoaded.add(pageIndex);
                PagingUtils.this.pageListener.onPageLoaded(stringProductMap);
                if (PagingUtils.this.itemListener != null) {
                    PagingUtils.this.itemListener.onItemsLoaded(PagingUtils.this.flattenPages());
                }
                Log.debug(TAG, "Page " + pageIndex + " loaded: key size = " + pageKeys.size() +
                        " item size = " + stringProductMap.size());
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                // The six-argument form sets elementIndexAtPage to -1; the page stays in
                // pagesRequested, so only a reload request retries it.
                PagingUtils.this.pageListener.onPageFailed(new PageFailedException(throwable, pageKeys.toString(), pages.size(), pageIndex, pagingConfig.pageSize, pageKeys.size()));
            }
        });
    }

    /** The same as remove(key): the name the look/effect adapter calls. */
    public boolean remove3(K key) {
        return remove(key);
    }

    /**
     * @return true if the item was removed, false if it was not found
     */
    public boolean remove(K key) {
        // The key check and locate both use the key's first occurrence.
        if (!this.keys.contains(key)) {
            return false;
        }
        Pair<Integer, Integer> loc = locate(this.keys.indexOf(key));
        if (loc == EMPTY_POSITION) {
            return false;
        } else {
            // keys and the page slot lose the same entry, keeping locate aligned; rawKeys is
            // untouched.
            this.keys.remove(key);
            this.pages.get(loc.first).remove(loc.second.intValue());
            return true;
        }
    }

    public final int getPageIndex(K key) {
        // Uses the original order: raw index 23 at pageSize 10 is page 2.
        int index = this.rawKeys.indexOf(key);
        return index / pagingConfig.pageSize;
    }

    public final Pair<Integer, Integer> locate(int index) {
        if (index < 0 || index >= getSize()) {
            return EMPTY_POSITION;
        }
        // Sums page sizes to find the page: sizes 10, 10, 5 and index 23 give page 2, slot 3.
        int start = 0;
        for (int i = 0; i < pages.size(); i++) {
            if (pages.get(i).size() + start > index) {
                return new Pair<>(i, index - start);
            }
            start += pages.get(i).size();
        }

        return EMPTY_POSITION;
    }

    public void dispose() {
        // A disposed CompositeDisposable disposes anything added later, so requests made by
        // getItem after this are cancelled at once.
        disposable.dispose();
    }

    public final List<V> flattenPages() {
        return ConcatLists.concat(this.pages);
    }

    public List<K> getKeys() {
        return this.keys;
    }

    public void setItemListener(ItemListener<V> itemListener) {
        // Passing null falls back to the empty listener, which stops item notifications.
        this.itemListener = itemListener;
        if (this.itemListener == null) {
            this.itemListener = this.emptyItemListener;
        }
    }

    public void setPageListener(PageListener<K, V> pageListener) {
        this.pageListener = pageListener;
        if (this.pageListener == null) {
            this.pageListener = this.emptyPageListener;
        }
    }

    public interface ItemListener<V> {
        void onItemsLoaded(List<V> allItems);

        void onItemChanged(V oldItem, V newItem);
    }

    public interface PageListener<K, V> {
        void onPageLoaded(Map<K, V> pageItems);

        void onPageFailed(PageFailedException pageFailedException);
    }

    /**
     * Records where a load failed; elementIndexAtPage is -1 when a whole page failed.
     */
    public static class PageFailedException extends RuntimeException {
        public final int elementIndexAtPage;
        public final int pageSize;
        public final int pageCount;
        public final int pageIndex;
        public final int failedItemKeySize;
        public final String failedItemKeys;

        public PageFailedException(Throwable throwable, String failedItemKeys, int pageCount, int pageIndex, int pageSize, int failedItemKeySize) {
            this(throwable, failedItemKeys, pageCount, pageIndex, -1, pageSize, failedItemKeySize);
        }

        public PageFailedException(Throwable throwable, String failedItemKeys, int pageCount, int pageIndex, int elementIndexAtPage, int pageSize, int failedItemKeySize) {
            super(throwable);
            this.failedItemKeys = failedItemKeys;
            this.pageCount = pageCount;
            this.pageIndex = pageIndex;
            this.elementIndexAtPage = elementIndexAtPage;
            this.pageSize = pageSize;
            this.failedItemKeySize = failedItemKeySize;
        }

        @NonNull
        @Override
        public String toString() {
            return super.toString() + " Load page " + pageIndex + " at " + elementIndexAtPage + " failed! Page count: " + pageCount + " Page size: " + pageSize + " Failed item key size: " + failedItemKeySize + " failedItemKeys: " + failedItemKeys;
        }
    }

    public interface PagedItemListLoader<K, V> {
        @NonNull
        @WorkerThread
        Map<K, V> loadItems(List<K> keys);
    }

    public static class PagedListConfig<Key> {
        public final int pageSize;
        public final int prefetchDistance;
        @Nullable
        public final Key initialKey;

        public PagedListConfig(int pageSize, int prefetchDistance, Key initialKey) {
            this.pageSize = pageSize;
            this.prefetchDistance = prefetchDistance;
            this.initialKey = initialKey;
        }

        public static final class Builder<Key> {
            public int pageSize;
            public int prefetchDistance;
            public Key initialKey;

            public Builder() {
                // Defaults are pages of 10, one page prefetched and no initial key.
                this.pageSize = 10;
                this.prefetchDistance = 1;
            }

            public PagedListConfig<Key> build() {
                return new PagedListConfig<>(pageSize, prefetchDistance, initialKey);
            }
        }
    }
}
