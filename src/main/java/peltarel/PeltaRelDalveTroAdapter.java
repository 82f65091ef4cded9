/*
 * Shows a list of two-colour swatches for sku sets, where row 0 is always a shared placeholder and
 * every other row wraps one sku-set state. prepareDalveTroData filters the given states on the io
 * scheduler and drops any whose item metadata is not ready. It collects the sku guids of the rest
 * into skuGuids, syncs those through VenusHelper, then replaces the adapter items on the main
 * thread. Binding a row draws straight from the shared bitmapCache when it can, loads the set's
 * patterns first when they are missing, or runs a DrawableLoader on the adapter's scheduler. Every
 * async task started here is held in disposables.
 */
package peltarel;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.PanelDataCenter;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.DalveTroHolder;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.DalveTroHolder.DalveTroState;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuUnit2;

import com.torletro.youcammakeup.kernelctrl.VenusHelper;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkTaskHelper;
import com.torletro.youcammakeup.kernelctrl.sku.SkuManager2;
import com.google.common.base.Optional;
import com.google.common.collect.Lists;
import com.pf.common.utility.Log;
import com.pf.ymk.model.YMKPrimitiveData.ColorData;

import app.colorpalette.ColorStore;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.FutureTask;

import app.cache.KeyedCache;

import app.util.CollectionUtils;

import app.colorlist.SelectableAdapter;
import app.colorlist.SkuAdapter;
import app.colorlist.SkuItemAdapter;

import app.imagecache.PeltaRelCache;

import io.reactivex.schedulers.Schedulers;

import app.dalvetro.DalveTroItem;
import app.dalvetro.DalveTro;
import app.dalvetro.DalveTroSupportedPattern;

import app.response.GsonBaseResponse;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.SingleSource;

import io.reactivex.android.schedulers.AndroidSchedulers;

public final class PeltaRelDalveTroAdapter
        extends SkuAdapter<PeltaRelDalveTroAdapter.DalveTroItem, PeltaRelDalveTroAdapter.DalveTroViewHolder> {
    private static final String TAG = "PeltaRelDalveTroAdapter";

    /**
     * Thread that DrawableLoader work runs on when a holder binds; getCachedBitmaps is given its
     * own scheduler instead.
     */
    public final Scheduler scheduler;
    /**
     * Backed by a ConcurrentHashMap, so collectSkuGuids can add while createDalveTroRequest copies
     * it, with no outside lock. Nothing in this class removes from it, so guids pile up across
     * prepareDalveTroData calls.
     */
    public final Set<String> skuGuids = Collections.newSetFromMap(new ConcurrentHashMap<>());
    /**
     * Ids of sets whose patterns are being loaded. While an id is here, onBindViewHolder skips
     * that row; removeLoading takes the id out when the load completes, fails or is disposed.
     */
    public final Set<String> activeGuids;
    /**
     * Holds each pattern load and drawable task started by binding. CompositeDisposable.remove
     * also disposes what it removes, so loadDrawable's swap cancels the older task.
     */
    public final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Shared by every adapter instance and every holder. Keys are always
     * PeltaRelCache.getMaskPath(guid, mode), so bind, DrawableLoader and getCachedBitmaps hit the
     * same entries only if they build keys the same way.
     */
    public static final KeyedCache<String> bitmapCache = new KeyedCache<>(4096, "PeltaRelDalveTroAdapter");

    public PeltaRelDalveTroAdapter(Activity activity,
                                DalveTroViewHolderFactory.PlaceholderViewHolderFactory placeholderFactory,
                                DalveTroViewHolderFactory.TwoColorViewHolderFactory twoColorFactory,
                                Scheduler scheduler) {
        // The factory order matches the view types from getItemViewType: the placeholder is 0 and
        // the two-colour row is 1.
        super(activity, Arrays.asList(placeholderFactory, twoColorFactory));
        this.activeGuids = new HashSet<String>();
        this.scheduler = scheduler;
    }

    /**
     * Row model: the sku-set state plus the two colours resolved for it. DrawableLoader fills
     * colors on a worker thread while bind and getCachedBitmaps read them on the main thread, so
     * the list is synchronized.
     */
    public static class DalveTroItem extends SkuAdapter.SkuAdapterItem {
        public final List<ColorData> colors = Collections.synchronizedList(new ArrayList<>());

        /**
         * One shared instance with no state. Code recognises it by identity (==), never by its
         * contents.
         */
        public static final DalveTroItem placeholder = new DalveTroItem();

        public DalveTroItem() {
        }

        public DalveTroItem(@NonNull DalveTroState state) {
            super(state);
        }

        /**
         * Replaces the contents of the same list object, so views handed out by getColors keep
         * tracking it.
         */
        public void setColors(List<ColorData> colors) {
            this.colors.clear();
            this.colors.addAll(colors);
        }

        /**
         * Read-only view of the live list rather than a copy, so a later setColors shows through
         * it.
         */
        public List<ColorData> getColors() {
            return Collections.unmodifiableList(colors);
        }
    }

    public static class DalveTroViewHolder extends SkuAdapter.SkuAdapterViewHolder {
        public DalveTroViewHolder(final View view) {
            super(view);
            // Rotation is fixed once, when the holder is built: activated position 1 gives 90°, 3
            // gives 270°, and any other value gives 0°.
            switch (SkuItemAdapter.getActivatedPosition()) {
                case 1:
                    view.setRotation(90f);
                    break;
                case 3:
                    view.setRotation(270f);
                    break;
                default:
                    view.setRotation(0f);
            }
        }

        /**
         * No-op in the base class; PlaceholderViewHolder keeps these empty versions, so
         * placeholder rows draw nothing.
         */
        public void bind(PeltaRelDalveTroAdapter adapter, DalveTroItem item) {
        }

        public void unbind() {
        }

        public static final class TwoColorViewHolder extends DalveTroViewHolder {
            /**
             * Field initializers run after super(view) returns, so the item view is already set
             * when these lookups happen. The marker may be absent, which is why setMarkerVisible
             * checks for null.
             */
            public final View twoColorView = this.<View>findViewById2(R.id.twoColorView);
            public final View colorPickerMarker = this.<View>findViewById2(R.id.colorPickerAdjustMarker);

            public TwoColorViewHolder(View view) {
                super(view);
            }

            @Override
            public void bind(final PeltaRelDalveTroAdapter adapter, final DalveTroItem item) {
                // Colours are only present after an earlier DrawableLoader run. On the first bind
                // the list is empty, so the row loads asynchronously; the loader then stores the
                // colours and fills the cache, and a later rebind takes the synchronous cache
                // path.
                List<ColorData> colorList = item.getColors();

                if (!CollectionUtils.isEmpty(colorList) && colorList.size() >= 2) {
                    Bitmap upperImage = bitmapCache.get(PeltaRelCache.getMaskPath(colorList.get(0).getGuid(), colorList.get(0).getMode()));
                    Bitmap lowerImage = bitmapCache.get(PeltaRelCache.getMaskPath(colorList.get(1).getGuid(), colorList.get(1).getMode()));

                    // Both bitmaps are needed. If either key has been dropped from the cache, the
                    // whole pair is loaded again.
                    if (upperImage != null && lowerImage != null) {
                        Log.debug(TAG, "updateItem, hit cache");

                        TwoColorDrawable datas = new TwoColorDrawable(upperImage, lowerImage);
                        twoColorView.setBackground(datas);
                    } else {
                        loadDrawable(adapter, item);
                    }

                    // The marker shows when ColorStore holds a key equal to this item's sku id. It
                    // is updated only on this path, where colours are already known.
                    setMarkerVisible(ColorStore.getInstance().hasKey(item.getSkuId()));
                } else {
                    loadDrawable(adapter, item);
                }
            }

            public void setMarkerVisible(boolean visible) {
                View marker = colorPickerMarker;
                if (marker != null) {
                    marker.setVisibility(visible ? View.VISIBLE : View.GONE);
                }
            }

            /**
             * Subscribes first, then swaps the view tag, so that unbind and the next loadDrawable
             * can find this task. The subscription delivers the drawable on the main thread as the
             * view background; an empty result sets nothing.
             */
            public void loadDrawable(final PeltaRelDalveTroAdapter adapter, final DalveTroItem item) {
                Log.debug(TAG, "updateItem, To prepare PeltaRelDalveTroDrawable");
                Disposable task = loadDalveTroBitmaps(item, adapter.scheduler)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(twoColorView::setBackground, TwoColorViewHolder::logDrawableError);
                final Object previous = twoColorView.getTag(R.id.PeltaRelDalveTroDrawableTask);
                if (previous != null) {
                    // Removing from the composite disposes the old task. That triggers doOnDispose
                    // in loadDalveTroBitmaps and cancels its FutureTask.
                    adapter.disposables.remove((Disposable) previous);
                }
                twoColorView.setTag(R.id.PeltaRelDalveTroDrawableTask, task);
                adapter.disposables.add(task);
            }

            /**
             * Logs only, so the background stays as it was, normally cleared by the unbind that
             * runs before bind.
             */
            public static void logDrawableError(Throwable e) throws Exception {
                Log.errorThrowable(TAG, "Prepare drawable failed", e);
            }

            @Override
            public void unbind() {
                // Disposing cancels the running loader through doOnDispose with an interrupt. The
                // background is cleared so a recycled view does not show the previous row's
                // swatch.
                final Object task = twoColorView.getTag(R.id.PeltaRelDalveTroDrawableTask);
                twoColorView.setTag(null);
                if (task != null) {
                    ((Disposable) task).dispose();
                }
                twoColorView.setBackground(null);
            }

            /**
             * Runs off the main thread. It turns the first supported pattern's colour references
             * into two ColorData values, stores them on the item, and builds a drawable from their
             * mask bitmaps via the shared cache. An absent result means no drawable.
             */
            public static final class DrawableLoader implements Callable<Optional<TwoColorDrawable>> {
                public final DalveTroItem item;

                public DrawableLoader(DalveTroItem item) {
                    this.item = item;
                }

                /**
                 * FutureTask.cancel(true) interrupts the thread running call(). These checks
                 * between steps turn that interrupt into an InterruptedException, so a cancelled
                 * load stops early instead of decoding bitmaps.
                 */
                public static void checkInterrupted() throws InterruptedException {
                    if (Thread.currentThread().isInterrupted()) {
                        throw new InterruptedException("Task might be canceled.");
                    }
                }

                @Override
                public Optional<TwoColorDrawable> call() throws Exception {
                    final List<ColorData> colors = new ArrayList<>();

                    final DalveTroSupportedPattern pattern = this.item.getSkuItem().getFirstPattern();
                    if (pattern == null) {
                        Log.debug(TAG, "getFirstDalveTroSupportedPattern returns null!! return absent");
                        return Optional.absent();
                    }
                    Log.debug(TAG, "dalveTroSupportedPattern.getMetadata(): " + pattern.getDetails());
                    // The details hold a JSON array of palette colours, each with a palette guid
                    // and a colour index. Only the first two entries are used; any further ones
                    // are ignored.
                    final String colorReferences = pattern.getDetails().colorReferences;
                    final List<DalveTroSupportedPattern.PaletteColor> paletteColors =
                            GsonBaseResponse.gson.fromJson(colorReferences, new TypeToken<ArrayList<DalveTroSupportedPattern.PaletteColor>>() {
                            }.getType());
                    Log.debug(TAG, "colorReferences: " + paletteColors);
                    // Fewer than two references cannot fill the upper and lower halves, so the
                    // result is absent and loadDalveTroBitmaps emits nothing.
                    if (CollectionUtils.isEmpty(paletteColors) || paletteColors.size() < 2) {
                        Log.debug(TAG, "colorReferences is null or empty!! return absent");
                        return Optional.absent();
                    }

                    // Load upper color
                    checkInterrupted();
                    // Looks up the effects of the palette's beauty group and picks the referenced
                    // index. For example, index 5 in a three-colour list throws and falls back to
                    // element 0. If the list is empty, get(0) throws as well and the error reaches
                    // the subscriber's error handler.
                    final List<ColorData> colorList0 =
                            PanelDataCenter.getEffectsForGroup(
                                    PanelDataCenter.getBeautyGroup(paletteColors.get(0).paletteGuid));
                    ColorData colorData0;
                    try {
                        // Try get the assigned color by paletteColorIndex in metadata.
                        colorData0 = colorList0.get(paletteColors.get(0).paletteColorIndex);
                    } catch (IndexOutOfBoundsException e) {
                        Log.wtf(TAG, "Error when get upper color from colors" +
                                ", paletteColorIndex: " + paletteColors.get(0).paletteColorIndex +
                                ", colors.size(): " + colorList0.size(), e);
                        // However, in the worst case, just get the 1st one.
                        colorData0 = colorList0.get(0);
                    }
                    colors.add(colorData0);

                    // Load lower color
                    checkInterrupted();
                    // Same lookup and fallback as the upper colour, using the second reference.
                    final List<ColorData> colorList1 =
                            PanelDataCenter.getEffectsForGroup(
                                    PanelDataCenter.getBeautyGroup(paletteColors.get(1).paletteGuid));
                    ColorData colorData1;
                    try {
                        // Try get the assigned color by paletteColorIndex in metadata.
                        colorData1 = colorList1.get(paletteColors.get(1).paletteColorIndex);
                    } catch (IndexOutOfBoundsException e) {
                        Log.wtf(TAG, "Error when get lower color from colors" +
                                ", paletteColorIndex: " + paletteColors.get(1).paletteColorIndex +
                                ", colors.size(): " + colorList1.size(), e);
                        // However, in the worst case, just get the 1st one.
                        colorData1 = colorList1.get(0);
                    }
                    colors.add(colorData1);

                    checkInterrupted();
                    // Both path helpers return "" rather than null when no mask path exists, so a
                    // single emptiness test covers both cases.
                    String colorUpperPath = getUpperBitmapPath(colors);
                    String colorLowerPath = getLowerBitmapPath(colors);
                    if (colors.isEmpty() || TextUtils.isEmpty(colorUpperPath) || TextUtils.isEmpty(colorLowerPath)) {
                        Log.warn(TAG, "No color can be used.");
                        return Optional.absent();
                    }

                    // Stored only after both paths are known, so bind and getCachedBitmaps build
                    // their cache keys from the same colours this loader used.
                    this.item.setColors(colors);

                    // Check-then-put with no lock, so two loaders may both decode the same file;
                    // the later put simply replaces the earlier one.
                    Bitmap upperImage = bitmapCache.get(colorUpperPath);
                    if (upperImage == null) {
                        upperImage = BitmapFactory.decodeFile(colorUpperPath);
                        bitmapCache.put(colorUpperPath, upperImage);
                    }
                    checkInterrupted();
                    Bitmap lowerImage = bitmapCache.get(colorLowerPath);
                    if (lowerImage == null) {
                        lowerImage = BitmapFactory.decodeFile(colorLowerPath);
                        bitmapCache.put(colorLowerPath, lowerImage);
                    }
                    checkInterrupted();
                    // Built on the worker thread; loadDrawable hands it to the view on the main
                    // thread.
                    final TwoColorDrawable drawable = new TwoColorDrawable(upperImage, lowerImage);
                    return Optional.of(drawable);
                }
            }
        }

        public static final class PlaceholderViewHolder extends DalveTroViewHolder {
            public PlaceholderViewHolder(View view) {
                super(view);
            }
        }
    }

    /**
     * Each factory inflates its layout without attaching it to the parent, because the list
     * attaches holders itself.
     */
    public abstract static class DalveTroViewHolderFactory implements SelectableAdapter.ViewHolderFactory<DalveTroViewHolder> {
        @LayoutRes
        public final int layoutId;

        public DalveTroViewHolderFactory(@LayoutRes int layoutId) {
            this.layoutId = layoutId;
        }

        public static final class PlaceholderViewHolderFactory extends DalveTroViewHolderFactory {
            public PlaceholderViewHolderFactory(@LayoutRes int layoutId) {
                super(layoutId);
            }

            @Override
            public DalveTroViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
                return new DalveTroViewHolder.PlaceholderViewHolder(inflater.inflate(this.layoutId, parent, false));
            }
        }

        public static final class TwoColorViewHolderFactory extends DalveTroViewHolderFactory {
            public TwoColorViewHolderFactory(@LayoutRes int layoutId) {
                super(layoutId);
            }

            @Override
            public DalveTroViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
                return new DalveTroViewHolder.TwoColorViewHolder(inflater.inflate(this.layoutId, parent, false));
            }
        }
    }

    /**
     * Runs the task synchronously on the calling thread, which is the subscribeOn scheduler.
     * FutureTask.run does nothing if the task was cancelled first, and get would then throw
     * CancellationException, so a cancelled task becomes absent instead. An exception from call()
     * comes out of get wrapped in ExecutionException.
     */
    public static Optional<TwoColorDrawable> getOptionalResult(FutureTask<Optional<TwoColorDrawable>> task) throws Exception {
        task.run();
        if (task.isCancelled()) {
            return Optional.absent();
        } else {
            return task.get();
        }
    }

    /**
     * The FutureTask is created once for each call to this method, not for each subscription. A
     * FutureTask runs only once, so a second subscriber to the same Observable receives the first
     * run's result. The Observable emits at most one drawable; an absent result completes with
     * nothing.
     */
    public static Observable<TwoColorDrawable> loadDalveTroBitmaps(final DalveTroItem item, final Scheduler scheduler) {
        final FutureTask<Optional<TwoColorDrawable>> task = new FutureTask<>(new PeltaRelDalveTroAdapter.DalveTroViewHolder.TwoColorViewHolder.DrawableLoader(item));
        // Cancel the task once the Observable is disposed
        return Observable.fromCallable(() -> {
            return getOptionalResult(task);
        })
                .subscribeOn(scheduler)
                .filter(v -> v.isPresent())
                .map(v -> v.get())
                .doOnDispose(() -> {
                    task.cancel(true);
                });
    }

    /**
     * Needs at least two colours. null and "" from getMaskPath both become "".
     */
    public static String getLowerBitmapPath(final List<ColorData> colors) {
        String result = PeltaRelCache.getMaskPath(colors.get(1).getGuid(), colors.get(1).getMode());
        return TextUtils.isEmpty(result) ? "" : result;
    }

    /**
     * Needs at least one colour; same rule for empty results as getLowerBitmapPath.
     */
    public static String getUpperBitmapPath(final List<ColorData> colors) {
        String result = PeltaRelCache.getMaskPath(colors.get(0).getGuid(), colors.get(0).getMode());
        return TextUtils.isEmpty(result) ? "" : result;
    }

    @Override
    public void onBindViewHolder(PeltaRelDalveTroAdapter.DalveTroViewHolder holder, final int position) {
        super.onBindViewHolder(holder, position);

        DalveTroItem item = getItem(position);
        DalveTroState state = item.getSkuItem();
        if (activeGuids.contains(state.getDalveTro().getDalveTroId()) || item == DalveTroItem.placeholder) {
            return;
        }

        if (!CollectionUtils.isEmpty(state.getSupportedPatterns())) {
            // call unbind first to reset component status
            holder.unbind();
            // Do bind
            holder.bind(PeltaRelDalveTroAdapter.this, item);
            return;
        }

        // Load the sku set data first, then refresh the item.
        holder.unbind();
        // Added before subscribing, so a rebind of this row during the load returns early instead
        // of starting a second load.
        activeGuids.add(state.getDalveTro().getDalveTroId());
        disposables.add(
                state.loadPatterns()
                        .observeOn(AndroidSchedulers.mainThread())
                        .doFinally(() -> removeLoading(state))
                        .subscribe(() -> this.refreshItem(position), e -> logError(e))
        );
    }

    /**
     * Errors from filtering, the sku sync or setItems reach the caller's subscriber. refreshItems
     * returns a Boolean only to give map a value that toCompletable then drops.
     */
    public Completable prepareDalveTroData(Iterable<DalveTroState> source, final NetworkTaskHelper.NetworkTaskContext listener) {
        return getDalveTroDataAsync(source)
                .flatMap(list -> this.fetchSkuSets(listener, list))
                .observeOn(AndroidSchedulers.mainThread())
                .map(list -> this.refreshItems(list))
                .toCompletable()
                ;
    }

    /**
     * Also serves as the error handler for the pattern loads started in onBindViewHolder.
     */
    public static void logError(Throwable t) throws Exception {
        Log.errorThrowable(TAG, "There are something wrong when getDalveTroDataAsync", t);
    }

    /**
     * Produces the list for setItems: loaded sets that pass the visibility rule and whose items
     * are all ready, in source order, with the placeholder at index 0. concatMapSingle checks one
     * set at a time, in order.
     */
    public final Single<List<DalveTroItem>> getDalveTroDataAsync(Iterable<DalveTroState> dalveTroStates) {
        return Observable.fromIterable(dalveTroStates)
                // Only get fully loaded sku
                .filter(f -> f.getDalveTro() != DalveTro.EMPTY)
                // Filter out unsupported sku
                .filter(f -> DalveTroHolder.shouldShowNonDeletedSkuSets() && !f.getDalveTro().isDeleted() || DalveTroHolder.isExclusiveDalveTro(f.getDalveTro().getDalveTroId()))
                // Check if all the sku item metadata is ready, and collect the sku guids to sync
                .concatMapSingle(item -> {
                    return fetchReadySkus(item);
                })
                .filter(f -> f != DalveTroState.NOT_READY)
                .map(DalveTroItem::new)
                .toList()
                .map(PeltaRelDalveTroAdapter::prependPlaceholder)
                .subscribeOn(Schedulers.io())
                ;
    }

    /**
     * Mutates the list that toList produced and returns it, so every result has the placeholder at
     * position 0.
     */
    public static List<DalveTroItem> prependPlaceholder(List<DalveTroItem> list) throws Exception {
        list.add(0, DalveTroItem.placeholder);
        return list;
    }

    @Override
    public int getItemViewType(int position) {
        DalveTroItem item = getItem(position);
        // The placeholder is type 0 and every other item is type 1.
        return item == DalveTroItem.placeholder ? 0 : 1;
    }

    /**
     * Sends a snapshot of every guid collected so far, including guids from earlier
     * prepareDalveTroData calls, since skuGuids is never cleared here.
     */
    public final Completable createDalveTroRequest(final NetworkTaskHelper.NetworkTaskContext listener) {
        return VenusHelper.getInstance()
                .syncSkus(new ArrayList<>(skuGuids), listener)
                .toCompletable();

    }

    /**
     * Zip function over the set's item collection and its state. Guids are gathered into a local
     * set and committed only when every item is ready. A single item whose metadata lookup returns
     * the perfectSkuMetadata instance makes the whole set NOT_READY, and none of its guids are
     * added.
     */
    private DalveTroState collectSkuGuids(Collection<app.dalvetro.DalveTroItem> dalveTro, DalveTroState dalveTroState) throws Exception {
        final Collection<String> skuIdSet = new HashSet<>();
        for (app.dalvetro.DalveTroItem item : dalveTro) {
            skuIdSet.add(item.getSkuGuid());
            if (SkuManager2.getSkuDao().getSkuMetadataByItemGuid(item.getItemGuid(), SkuUnit2.getSkuIdWhiteList()) == SkuManager2.perfectSkuMetadata) {
                // Item not ready
                Log.debug(TAG, "The metadata of sku item guid: " + item.getItemGuid() + " is not ready");
                return DalveTroState.NOT_READY;
            }
        }
        skuGuids.addAll(skuIdSet);
        return dalveTroState;
    }

    /**
     * Waits for the sku sync to finish, then passes the items through unchanged.
     */
    private SingleSource<List<DalveTroItem>> fetchSkuSets(final NetworkTaskHelper.NetworkTaskContext listener, List<DalveTroItem> items) throws Exception {
        return createDalveTroRequest(listener).toSingleDefault(items);
    }

    private SingleSource<DalveTroState> fetchReadySkus(DalveTroState item) throws Exception {
        return Single.zip(item.getItemSingles(), Single.just(item), this::collectSkuGuids);
    }

    /**
     * Runs on the main thread because prepareDalveTroData observes there before mapping.
     */
    private Boolean refreshItems(List list) throws Exception {
        setItems(list);
        return Boolean.TRUE;
    }

    /**
     * Called from doFinally, so the row can be loaded again after success, failure or disposal.
     */
    private void removeLoading(DalveTroState dalveTroState) throws Exception {
        activeGuids.remove(dalveTroState.getDalveTro().getDalveTroId());
    }

    private void refreshItem(int position) throws Exception {
        notifyItemChanged(position);
    }

    /**
     * The order is always upper, then lower.
     */
    public static List<Bitmap> toBitmapList(TwoColorDrawable datas) throws Exception {
        return Lists.newArrayList(datas.getUpperBitmap(), datas.getLowerBitmap());
    }

    public static List<Bitmap> toCachedBitmapList(final TwoColorDrawable datas) throws Exception {
        return Lists.newArrayList(datas.getUpperBitmap(), datas.getLowerBitmap());
    }

    /**
     * Uses the same cache keys as TwoColorViewHolder.bind. With both bitmaps cached, it emits at
     * once. Otherwise it runs a fresh DrawableLoader, which also stores the colours so a later
     * call can hit the cache. The list order is always upper, then lower.
     */
    public Observable<List<Bitmap>> getCachedBitmaps(final int position, final Scheduler scheduler) {
        DalveTroItem item = getItem(position);
        List<ColorData> colorList = item.getColors();

        if (!CollectionUtils.isEmpty(colorList) && colorList.size() >= 2) {
            Bitmap upperImage = bitmapCache.get(PeltaRelCache.getMaskPath(colorList.get(0).getGuid(), colorList.get(0).getMode()));
            Bitmap lowerImage = bitmapCache.get(PeltaRelCache.getMaskPath(colorList.get(1).getGuid(), colorList.get(1).getMode()));

            if (upperImage != null && lowerImage != null) {
                return Observable.just(Lists.newArrayList(upperImage, lowerImage));
            } else {
                return loadDalveTroBitmaps(item, scheduler)
                        .map(PeltaRelDalveTroAdapter::toCachedBitmapList);
            }
        }

        return loadDalveTroBitmaps(item, scheduler)
                .map(PeltaRelDalveTroAdapter::toBitmapList);
    }

}
