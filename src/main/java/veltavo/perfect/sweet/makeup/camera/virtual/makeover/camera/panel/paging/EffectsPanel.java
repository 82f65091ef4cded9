/*
 * Fragment that lists the live camera's color effect packs in a paged, expandable list and applies
 * the chosen effect to the camera renderer. Taps, flings and deep links all end in applyItem. That
 * call expands or downloads a pack, clears the effect, or applies an item. A format-1 item becomes
 * a ColorEffectTask submitted to the host's effect controller; a format-2 item gets an advance
 * effect built on an io thread and installed on the GPU filter wrapper. The applied choice is kept
 * in LiveSettings as a PackSelection under COLOR_EFFECT. pendingApply carries a target guid
 * through async steps until itemsListener consumes it after the adapter loads. onActivityCreated
 * must set host before initViews builds the adapter.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel.paging;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.appinfo.PfCommons;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.CameraCtrl;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.FlingGestureListener;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.LiveCameraHost;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.MakeupCamBaseCtrl;
import ycl.daltarex.clflurry.CLFlurryAgentHelper;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.EventHelper;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.SubscriptionPanelEvent;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKApplyBaseEvent;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKTryoutEvent;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.ymk.effect.EffectUsageType;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.ymk.types.CategoryType;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.PanelDataCenter;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.effectPack.EffectPackOrderUnit;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.event.EventUnit;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPInfo;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPStruct;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPStruct.PayloadPreviewInfo;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPStruct.PreviewInfoItem;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPWebStoreHelper;

import app.beauty.settings.BeautyEffectBuilder;
import app.beauty.settings.LiveBaseFragment;

import com.torletro.clgpuimage.AdvanceEffectSetting;
import com.torletro.clgpuimage.CLMakeupLiveFilter;
import com.torletro.clgpuimage.IAdvanceEffect;
import com.torletro.clgpuimage.IBeautyFilter2;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities.JsonUtils;
import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper;
import com.pf.common.network.DownloadKey;
import com.pf.common.utility.Log;
import com.pf.makeupcam.camera.ApplyEffectCtrl;
import com.pf.makeupcam.camera.LiveMakeupCtrl;
import com.pf.makeupcam.camera.LiveSettings;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.YMKFeatures;
import com.pf.ymk.model.YMKPrimitiveData;

import intents.ActivityLauncher;
import app.ids.YmkDatabase;

import app.content.EffectPackItemTransformer;
import app.content.RotatingItemAnimator;

import io.reactivex.functions.Action;
import io.reactivex.functions.Function;

import app.effect.EffectPackInfo;
import app.effect.EffectPackInfoDao;
import app.effect.EffectPackItemInfo;
import app.effect.EffectPackItemInfoDao;

import app.effectpanel.EffectPanelFragment;

import app.effects.EffectPackHelper;

import io.reactivex.internal.functions.Functions;
import eu.davidea.flexibleadapter.FlexibleAdapter;

import app.futures.DefaultFutureCallback;
import app.futures.FutureCallbacks;

import app.media2.GpuFilterWrapper;

import io.reactivex.internal.observers.CallbackCompletableObserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import app.livepreview.StateListener;

import rx.CompletableObservers;
import rx.ErrorConsumers;
import rx.SingleObservers;

import app.share.SliderListener;

import store.NewContentChecker;

import app.threading.PfThreadPoolExecutor;
import app.threading.ThreadChecks;
import app.threading.ThreadFactories;

import ui.BusyIndicator;
import app.editflow.ScrollHelper;

import app.util.CollectionUtils;
import app.util.HangupListeners;
import app.util.ResourceUtils;
import app.util.StringUtils2;

import io.reactivex.schedulers.Schedulers;

import w.MoreButton;
import w.paging.PagingUtils;

import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.Single;

import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * Live camera panel that lists the color effect packs.
 */
public final class EffectsPanel extends LiveBaseFragment implements
        PagingUtils.PagedItemListLoader<String, EffectItem.BaseEffectItem>,
        PagingUtils.PageListener<String, EffectItem.BaseEffectItem> {
    /**
     * Paging executor returned by getExecutor, built in onActivityCreated with one core thread,
     * one maximum thread, a five-second idle timeout and an unbounded queue.
     */
    public ThreadPoolExecutor executor;
    public View rootView;
    public MoreButton moreButton;
    public RecyclerView recyclerView;
    public EffectAdapter adapter;
    /**
     * Cached setup from initViews. onResume chains it after checkCurrentSelection, and
     * onResetRequested and loadPacksAfterSetup reset it to null once it has run.
     */
    public Completable pendingCompletable;
    /**
     * Position that fling navigation starts from. selectItemPosition can set it to -1 when a guid
     * is missing, and onFlingDirection wraps such values back into range.
     */
    public int selectedPosition;
    /**
     * Pack or item to select once the adapter's items load. itemsListener consumes it and nulls
     * it; it stays set when the target is not yet usable.
     */
    public EffectPanelFragment.PendingApply pendingApply;
    /**
     * Set in onActivityCreated from the activity intent; when true, showPackPreview never opens
     * the purchase preview.
     */
    public boolean tryoutFromIntent;
    /**
     * Read by updateMoreButton: true shows the button fully opaque and clickable, false dims it to
     * 0.3 alpha and disables it.
     */
    public boolean enabledState = true;
    /** The live camera the panel applies its effects on (the fragment's camera controller). */
    public MakeupCamBaseCtrl host;
    /** Shown on its own (no store, no more button). */
    public boolean standalone;
    /** The setup run when the panel is created; onResume waits for it. */
    public Completable initTask = Completable.complete();
    public final View.OnClickListener moreClickListener = EffectsPanel.this::onMoreClicked;
    /**
     * Owns the tap and long-press handling for adapter rows and keeps a back reference to this
     * panel.
     */
    public final EffectAdapter.TouchListener touchListener = new PanelTouchListener(this);
    /**
     * Resolves pendingApply after each adapter load. If the adapter has the guid, position 0 is
     * selected and applied at once. A later pack is expanded, scrolled to, and its item scrolled
     * to after the row animations.
     */
    public final EffectAdapter.ItemsListener itemsListener = new EffectAdapter.ItemsListener() {
        @Override
        public void onItemsLoaded(List<EffectItem.BaseEffectItem> items) {
            // Loads with no pending target only refresh the list and need no selection work.
            if (pendingApply == null) {
                return;
            }
            int expandPosition = adapter.findPosition(pendingApply.guid);
            Log.debug("LookEffectPanel", "onItemUpdate. expandGuid:" + pendingApply.guid + " position:" + expandPosition);
            // A guid that is not in the list, or an out-of-range index, leaves pendingApply
            // untouched so a later load can resolve it.
            if (expandPosition < 0 || adapter.getItemCount() <= expandPosition) {
                return;
            }
            // Position 0 has no sub items to expand. It is selected directly and, when needToApply
            // is set, applied through applyItem, which clears the color effect.
            if (expandPosition == 0) {
                EffectItem.BaseEffectItem noneItem = adapter.getItem(expandPosition);
                setSelectedPosition(expandPosition, true);
                if (pendingApply.needToApply && noneItem != null) {
                    applyItem(expandPosition, noneItem);
                }
                pendingApply = null;
                return;
            }
            EffectItem.BaseEffectItem expandItem = adapter.getItem(expandPosition);
            // A pack that is not downloaded yet keeps pendingApply. The reload after
            // onDownloadSucceeded then reaches this check again and expands it.
            if (expandItem != null && expandItem.isExpandable() && expandItem.isAvailable()) {
                adapter.expand(expandItem);
                scrollToPosition(expandPosition);
                EffectsPanel.this.scheduleScroll(pendingApply.itemId, pendingApply.needToApply);
                pendingApply = null;
            }
            // Runs whether or not the pack expanded, so a later parseTryoutIntent does not replay
            // the same link.
            EffectsPanel.this.clearIntentExtra();
        }
    };

    /**
     * Nothing runs until subscribed. createAdvanceEffect runs on the io scheduler, and
     * applyAdvanceEffect then touches the renderer and LiveSettings on the main thread.
     */
    public static Completable buildPackTask(EffectPackInfo pack, EffectPackItemInfo item, LiveCameraHost host,
            boolean keepLook, int intensity) {
        return Single.fromCallable(() -> createAdvanceEffect(item))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .flatMapCompletable(effect -> applyAdvanceEffect(host, intensity, pack, item, keepLook, effect));
    }

    /**
     * Submits a format-1 color effect to the effect controller. It first installs a null advance
     * effect on the GPU wrapper, so the advance path is cleared even when the mode lookup later
     * fails. A null selection submits the clear task instead. Every submitted task reports to an
     * EffectAppliedCallback that turns compare off.
     */
    public static void applyEffect(@Nullable PackSelection selection, LiveCameraHost host, boolean keepLook) {
        GpuFilterWrapper wrapper = host.getGpuFilterWrapper();
        if (wrapper != null) {
            wrapper.setAdvanceEffect(runnable -> queueEventForColor(host, runnable), null);
        }
        CLMakeupLiveFilter filter = host.getEffectCtrl().getRenderer().getFilter();
        if (selection == null) {
            FutureCallbacks.addCallback(host.getEffectCtrl().submit(createClearEffectTask(filter)),
                    new EffectAppliedCallback(host, false));
            return;
        }
        // effectMode is the item's engine data string and must match an IBeautyFilter2.EffectMode
        // constant name.
        String effectMode = selection.item.getEngineData().effectMode;
        IBeautyFilter2.EffectMode mode;
        // valueOf throws for an unknown name and also for null. Catching Throwable turns both into
        // a logged no-op.
        try {
            mode = IBeautyFilter2.EffectMode.valueOf(effectMode);
        } catch (Throwable e) {
            Log.warn("LookEffectPanel", "[applyEffect] unknown effect mode=" + effectMode);
            return;
        }
        FutureCallbacks.addCallback(host.getEffectCtrl().submit(new ColorEffectTask(filter, true, keepLook) {
            @Override
            public void applyFilter() {
                filter.setColorEffect(true, mode, PfCommons.getContext().getAssets());
                AssetManager assets = PfCommons.getContext().getAssets();
                int intensity = selection.intensity;
                // A stored intensity of 0 is sent as 100, so an item with intensity 0 shows at
                // full strength, while 60 stays 60.
                filter.setColorEffectIntensity(true, mode, assets, intensity == 0 ? 100 : intensity);
                LiveSettings.getInstance().setEffectSetting(BeautyMode.COLOR_EFFECT, selection);
            }
        }), new EffectAppliedCallback(host, false));
    }

    /**
     * Builds and sends the tryout event on the analytics scheduler, away from the caller's thread.
     * The subscription is not kept, so it cannot be cancelled.
     */
    public static void sendTryoutEvent() {
        Single.fromCallable(() -> createTryoutEvent()).subscribeOn(CLFlurryAgentHelper.SCHEDULER).subscribe(SingleObservers.create());
    }

    /**
     * Same setup as applyEffect, but the task is returned for the caller to submit. It leaves the
     * advance effect in place and passes intensity unchanged, so 0 stays 0. It returns null for an
     * unknown mode.
     */
    @Nullable
    public static ApplyEffectCtrl.EffectFeature createEffectTask(@Nullable PackSelection selection,
            @NonNull LiveCameraHost host, boolean keepLook) {
        CLMakeupLiveFilter filter = host.getEffectCtrl().getRenderer().getFilter();
        if (selection == null) {
            return createClearEffectTask(filter);
        }
        String effectMode = selection.item.getEngineData().effectMode;
        IBeautyFilter2.EffectMode mode;
        try {
            mode = IBeautyFilter2.EffectMode.valueOf(effectMode);
        } catch (Throwable e) {
            Log.warn("LookEffectPanel", "[applyEffect] unknown effect mode=" + effectMode);
            return null;
        }
        return new ColorEffectTask(filter, true, keepLook) {
            @Override
            public void applyFilter() {
                filter.setColorEffect(true, mode, PfCommons.getContext().getAssets());
                filter.setColorEffectIntensity(true, mode, PfCommons.getContext().getAssets(), selection.intensity);
                LiveSettings.getInstance().setEffectSetting(BeautyMode.COLOR_EFFECT, selection);
            }
        };
    }

    /**
     * Uses only the first COLOR_EFFECT entry in effects. Format 1 yields a task. Format 2 starts
     * buildPackTask itself and returns null, so the caller has nothing to submit. No entry or any
     * other format yields the clear task.
     */
    @Nullable
    @WorkerThread
    public static ApplyEffectCtrl.EffectFeature createEffectTaskForEffects(List<YMKPrimitiveData.Effect> effects,
            LiveCameraHost host, boolean keepLook) {
        PackSelection selection = findEffectSetting(effects);
        if (selection != null) {
            EffectPackItemInfo item = selection.item;
            int templateFormat = item.templateFormat;
            if (templateFormat == 1) {
                return createEffectTask(selection, host, keepLook);
            }
            if (templateFormat == 2) {
                buildPackTask(selection.pack, item, host, true, selection.intensity).subscribe(CompletableObservers.empty());
                return null;
            }
        }
        // Reached when no selection was found or its template format is neither 1 nor 2.
        return createClearEffectTask(host.getEffectCtrl().getRenderer().getFilter());
    }

    /**
     * Installs a null advance effect through the GL queue, which leaves any built-in color effect
     * on the filter untouched.
     */
    public static void clearAdvanceEffect(@NonNull LiveCameraHost host) {
        GpuFilterWrapper wrapper = host.getGpuFilterWrapper();
        if (wrapper != null) {
            wrapper.setAdvanceEffect(runnable -> queueEventForReset(host, runnable), null);
        }
    }

    /**
     * Must run off the main thread because loadEffectSetting reads the database. It returns null
     * when effects has no COLOR_EFFECT entry.
     */
    @Nullable
    @WorkerThread
    public static PackSelection findEffectSetting(List<YMKPrimitiveData.Effect> effects) {
        ThreadChecks.assertWorkerThread();
        for (YMKPrimitiveData.Effect effect : effects) {
            if (effect.getBeautyMode() == BeautyMode.COLOR_EFFECT) {
                return loadEffectSetting(effect);
            }
        }
        return null;
    }

    /**
     * Resolves the pack and item guids of a stored effect into a PackSelection. Database rows are
     * tried first, then EffectPackHelper.findPackAndEffect. When getWritableDatabase returns null,
     * both lookups are skipped and null is returned. A missing pack or item also gives null.
     */
    @WorkerThread
    public static PackSelection loadEffectSetting(YMKPrimitiveData.Effect effect) {
        SQLiteDatabase database = YmkDatabase.getWritableDatabase();
        if (database != null) {
            List<EffectPackInfo> packs = EffectPackInfoDao.INSTANCE.getByPackGuids(database,
                    Collections.singleton(effect.getEffectInfo().getPackGuid()));
            List<EffectPackItemInfo> items = EffectPackItemInfoDao.INSTANCE.getByItemGuids(YmkDatabase.getWritableDatabase(),
                    Collections.singleton(effect.getEffectInfo().getItemGuid()));
            PackSelection selection;
            if (!CollectionUtils.isEmpty(packs) && !CollectionUtils.isEmpty(items)) {
                // When a guid matches several rows only the first is used. The starting intensity
                // is always 100 from getDefaultIntensity.
                selection = new PackSelection(packs.get(0), items.get(0), getDefaultIntensity(items.get(0).templateFormat));
                // -1 means no stored intensity; any value above it, including 0, replaces the
                // default of 100.
                if (effect.getEffectInfo().getIntensity() > -1) {
                    selection.setIntensity(effect.getEffectInfo().getIntensity());
                }
                return selection;
            }
            // Fall back to loading the pack and item directly when the database has no rows for them.
            Pair pair = EffectPackHelper.findPackAndEffect(effect.getEffectInfo().getPackGuid(),
                    effect.getEffectInfo().getItemGuid());
            // The helper's Pair is untyped, so first and second are cast to the pack and item
            // types here.
            Object first = pair.first;
            if (first != null) {
                Object second = pair.second;
                if (second != null) {
                    selection = new PackSelection((EffectPackInfo) first, (EffectPackItemInfo) second,
                            getDefaultIntensity(((EffectPackItemInfo) second).templateFormat));
                    if (effect.getEffectInfo().getIntensity() > -1) {
                        selection.setIntensity(effect.getEffectInfo().getIntensity());
                    }
                    return selection;
                }
            }
        }
        return null;
    }

    /**
     * Builds the payload for the purchase preview of one pack, with one preview entry per look
     * returned by getPackLooks. The adapter's list is cast unchecked to EffectPackItemInfo.
     */
    public static IAPStruct.PayloadPreviewInfo buildPreviewInfo(EffectAdapter adapter, EffectItem.ExpandableItem expandable,
            EffectItem.StoreItem storeItem, boolean fromLiveCam) {
        EffectPackInfo pack = expandable.collection;
        IAPStruct.PayloadPreviewInfo info = new IAPStruct.PayloadPreviewInfo();
        info.guid = pack.guid;
        info.type = "EffectsPack";
        List<IAPStruct.PreviewInfoItem> list = new ArrayList<>();
        for (EffectPackItemInfo packItem : (List<EffectPackItemInfo>) adapter.getPackLooks(pack.guid)) {
            IAPStruct.PreviewInfoItem item = new IAPStruct.PreviewInfoItem();
            item.guid = packItem.guid;
            item.type = "EffectsPack";
            item.thumbnail = IAPWebStoreHelper.getThumbnailUrl(packItem.getThumbnailPath());
            // Every entry takes its download state from the tapped store item, not from its own
            // look.
            item.download = storeItem.isAvailable() ? "downloaded" : "not";
            list.add(item);
            // selectedIndex is the tapped item's index in the expandable's sub items. It keeps the
            // field's default when no look guid matches.
            if (storeItem.getGuid().equals(packItem.guid)) {
                info.selectedIndex = expandable.getSubItems().indexOf(storeItem);
            }
        }
        info.itemList = list;
        info.contentTitle = expandable.getTitle();
        info.itemSize = list.size();
        info.backAction = "hide";
        // The source tag tells the store whether the preview came from the live camera or from
        // photo editing.
        info.sourceType = fromLiveCam ? "livecam_effect_panel" : "photoedit_effect_panel";
        return info;
    }

    /**
     * Installs a format-2 advance effect. It sets strength to intensity/100, so 80 gives 0.8. It
     * also records the selection in LiveSettings and enables COLOR_EFFECT. When either the GPU
     * wrapper or the effect is null, nothing changes and it still completes.
     */
    public static CompletableSource applyAdvanceEffect(LiveCameraHost host, int intensity, EffectPackInfo pack,
            EffectPackItemInfo item, boolean keepLook, AdvanceEffectSetting effect) throws Exception {
        GpuFilterWrapper wrapper = host.getGpuFilterWrapper();
        if (wrapper != null && effect != null) {
            effect.setStrength(intensity / 100.0F);
            CLMakeupLiveFilter filter = host.getEffectCtrl().getRenderer().getFilter();
            // The built-in color effect is turned off first, so the two effect kinds never stay on
            // together.
            filter.setColorEffect(false, null, null);
            wrapper.setAdvanceEffect(runnable -> queueEventForAdvance(host, runnable), effect);
            LiveSettings settings = LiveSettings.getInstance();
            BeautyMode mode = BeautyMode.COLOR_EFFECT;
            settings.setEffectSetting(mode, new PackSelection(pack, item, intensity));
            LiveSettings.getInstance().enableFeature(mode);
            // Without keepLook, an applied effect replaces any look: look data becomes EMPTY, guid
            // and template null, and the look is marked applied.
            if (!keepLook) {
                LiveSettings.getInstance().setLookInfo(YMKPrimitiveData.LookData.EMPTY);
                LiveSettings.getInstance().setLookGuid(null);
                LiveSettings.getInstance().setLookTemplate(null);
                LiveSettings.getInstance().setLookApplied(true);
            }
            // Compare is turned off when the pack's supportedTypes has the bit with value 4 set,
            // and turned on otherwise.
            host.setCompareEnabled(!((pack.supportedTypes & 4) > 0));
        }
        return Completable.complete();
    }

    /**
     * Reloads the pack list and, once it finishes, sets a guid-only pendingApply so itemsListener
     * expands the fresh pack. unmarkLoading runs at once, before the reload completes. The whole
     * step is skipped when the fragment is no longer alive.
     */
    private void onDownloadSucceeded(String guid) throws Exception {
        Log.debug("LookEffectPanel", "download succeeded");
        if (HangupListeners.isFragmentAlive(this)) {
            addDisposable(adapter.subscribePacks().subscribe(() -> markPendingGuid(guid), ErrorConsumers.LOG));
            adapter.unmarkLoading(guid);
        }
    }

    /**
     * Records the deep-link target; needToApply is true only when it differs from the selection
     * already in LiveSettings.
     */
    private CompletableSource onPackSelected(String packGuid, String itemGuid) throws Exception {
        pendingApply = new EffectPanelFragment.PendingApply(packGuid, itemGuid, isDifferentSelection(packGuid, itemGuid));
        return Completable.complete();
    }

    /**
     * A pack already downloaded only runs selection. Otherwise the pack is downloaded first, so
     * pendingApply is set after the download. Its loading mark is then cleared on the main thread.
     */
    private CompletableSource onDownloadDecision(Completable selection, String packGuid, Boolean downloaded)
            throws Exception {
        if (downloaded) {
            return selection;
        }
        // The string key for the download is the pack guid itself.
        return new JsonUtils.DownloadTask(DownloadKey.StringKey.of(packGuid), packGuid)
                .start()
                .completion()
                .andThen(selection)
                .observeOn(AndroidSchedulers.mainThread())
                .andThen(Completable.fromAction(() -> onDownloadFinished(packGuid)));
    }

    /**
     * Runs after setup ends, whether it succeeded or failed. It drops the cached setup and sends
     * getIntensity to the host's slider listener.
     */
    private void onResetRequested() throws Exception {
        pendingCompletable = null;
        updateIntensity();
    }

    /**
     * Ignored when the activity is gone, so a detached fragment never starts the store.
     */
    private void onMoreClicked(View view) {
        if (!HangupListeners.isActivityAlive(getActivity())) {
            return;
        }
        // The preference is written before updateMoreButton, so the red dot there already reflects
        // that the store was opened.
        PreferenceHelper.setBoolean("HAS_SET_SEEN_LIVE_EFFECT_RED_ICON", true);
        Intent intent = createStoreIntent();
        intent.putExtra("KEY_EXTRA_DOWNLOAD_BACK_TO_MAIN", false);
        updateMoreButton(moreButton);
        startActivity(intent);
    }

    /**
     * Re-finds the item by guid because positions may have shifted between the fling and this
     * posted call.
     */
    private void selectItemPosition(EffectItem.BaseEffectItem item) {
        int position = adapter.findPosition(item.getGuid());
        selectedPosition = position;
        if (position >= 0) {
            setSelectedPosition(position, true);
        }
    }

    /**
     * Runs after checkCurrentSelection and setup in onResume. It parses the tryout intent again
     * before reloading packs, so a link that arrived while paused still gets a pendingApply.
     */
    private void loadPacksAfterSetup() throws Exception {
        pendingCompletable = null;
        addDisposable(parseTryoutIntent()
                .andThen(adapter.subscribePacks())
                .subscribe(Functions.EMPTY_ACTION, ErrorConsumers.LOG));
    }

    /**
     * Last step of scheduleScroll. The list scrolls only when the target row is not already
     * visible. An empty guid only rebinds all rows.
     */
    private void scrollToGuid(String guid, boolean apply) {
        if (!TextUtils.isEmpty(guid)) {
            int position = adapter.findPosition(guid);
            EffectItem.BaseEffectItem item = adapter.getItem(position);
            setSelectedPosition(position, !ScrollHelper.isItemShown(recyclerView, position));
            if (apply && item != null) {
                applyItem(position, item);
            }
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Applies the pack row for guid. For a pack not downloaded yet this goes through
     * onPackClicked, which starts the download.
     */
    private void checkAndDownload(String guid) {
        int position = adapter.findPosition(guid);
        EffectItem.BaseEffectItem item = adapter.getItem(position);
        if (item != null) {
            applyItem(position, item);
        }
    }

    /**
     * Sends a tryout event for the current color effect data on the calling thread and returns it.
     * sendTryoutEvent calls it on the analytics scheduler.
     */
    public static YMKTryoutEvent createTryoutEvent() throws Exception {
        YMKFeatures.EventFeature feature = YMKFeatures.EventFeature.Effect;
        YMKTryoutEvent event = new YMKTryoutEvent(feature, YMKTryoutEvent.Page.LIVE_CAM);
        YMKApplyBaseEvent.applySingleItem(feature, BeautyEffectBuilder.createColorEffectData(), event);
        event.submit().send();
        return event;
    }

    /**
     * Called from checkCurrentSelection with the download state of the stored pack.
     */
    private CompletableSource onSelectionChecked(Pair<EffectPackInfo, EffectPackItemInfo> selection, Boolean downloaded)
            throws Exception {
        // A stored pack that is neither downloaded nor built in is replaced by the original entry
        // at position 0, which is also applied. A usable pack is only reselected, without applying
        // it again.
        if (!downloaded && !EffectPackOrderUnit.BUILT_IN_GUIDS.contains(selection.first.guid)) {
            pendingApply = new EffectPanelFragment.PendingApply("default_original_looks", null, true);
        } else {
            pendingApply = new EffectPanelFragment.PendingApply(selection.first.guid, selection.second.guid, false);
        }
        return Completable.complete();
    }

    /**
     * Builds the in-app store intent for the effects category.
     */
    public final Intent createStoreIntent() {
        Log.debug("LookEffectPanel", "startIAPWebViewActivity");
        FragmentActivity activity = getActivity();
        // Throws when the fragment is detached; onMoreClicked checks the activity first.
        Objects.requireNonNull(activity);
        return ActivityLauncher.createIapWebViewIntent((Activity) activity,
                IAPWebStoreHelper.getStoreUrl(CategoryType.EFFECTS.categoryName, "livecam_effect"), false);
    }

    /**
     * Only StoreItem rows with an effect are applied, always at intensity 100, and other template
     * formats are ignored.
     */
    public final void applyStoreItem(EffectItem item) {
        if (item instanceof EffectItem.StoreItem) {
            EffectItem.StoreItem storeItem = (EffectItem.StoreItem) item;
            EffectPackItemInfo effectItem = storeItem.effect;
            if (effectItem != null) {
                int templateFormat = effectItem.templateFormat;
                // The format-1 tryout event comes from ColorEffectTask.apply2.
                if (templateFormat == 1) {
                    applyEffect(new PackSelection(storeItem.collection, effectItem, 100), host, false);
                    return;
                }
                // Format 2 logs the tryout event itself, after the advance effect is installed.
                if (templateFormat == 2) {
                    addDisposable(buildPackTask(storeItem.collection, effectItem, host, false, 100).subscribe(new Action() {
                        @Override
                        public void run() throws Exception {
                            EffectsPanel.logTryoutEvent();
                        }
                    }, ErrorConsumers.LOG));
                }
            }
        }
    }

    /**
     * Records the position for flings, then takes one of three paths. A pack row expands,
     * collapses or downloads. The original entry clears the effect. Any other item is selected and
     * applied, and the purchase preview may open.
     */
    public final void applyItem(int position, EffectItem.BaseEffectItem item) {
        setPosition(position);
        if (item.isExpandable()) {
            onPackClicked(item);
        } else if (TextUtils.equals("default_original_looks", item.getGuid())) {
            resetAdapterState();
            scheduleSelectionSync();
            adapter.selectPosition(position);
            applyEffect(null, host, false);
        } else {
            // For a StoreItem, selectAndApply applies its effect, and a purchase pack also opens
            // the preview.
            setSelectedPosition(position, true);
            selectAndApply(position, item);
            if (item instanceof EffectItem.StoreItem) {
                showPackPreview((EffectItem.StoreItem) item);
            }
        }
    }

    /**
     * Removes the applied look from LiveSettings, hides the try-look view and resets event state
     * to the original look. host must be a CameraCtrl for the cast to succeed.
     */
    public final void clearLookInfo() {
        LiveSettings.getInstance().setLookGuid(null);
        LiveSettings.getInstance().setLookTemplate(null);
        ((CameraCtrl) host).postTryLookVisibility(View.GONE, true);
        EventHelper.resetToOriginal(false);
    }

    /**
     * Only a selection from a free pack is kept through the reload; other selections get no
     * pendingApply, so itemsListener does not reselect them.
     */
    public void refreshPacks() {
        if (adapter != null) {
            Pair<EffectPackInfo, EffectPackItemInfo> selected = getCurrentSelection();
            // getCurrentSelection returns null when nothing is applied, and the null check comes
            // first.
            if (selected != null && selected.first.usageType == EffectUsageType.FREE) {
                pendingApply = new EffectPanelFragment.PendingApply(selected.first.guid, selected.second.guid, false);
            }
            addDisposable(adapter.subscribePacks().subscribe(Functions.EMPTY_ACTION, ErrorConsumers.LOG));
        }
    }

    /**
     * Handles a confirmed tap from PanelTouchListener. Built-in pack rows and null items are
     * ignored.
     */
    public final void onItemClicked(int position, EffectItem.BaseEffectItem item) {
        if (item != null && !(item instanceof EffectItem.BuiltInPackItem)) {
            // A second tap on the selected premium item, without a subscription, opens the
            // subscription preview instead of applying again. It only returns when the camera
            // cannot show the store.
            if (position == adapter.getSelectedPosition() && !IAPInfo.getInstance().isSubscribed()
                    && item.getType() == EffectItem.Type.PREMIUM) {
                LiveCameraHost host = this.host;
                if (host instanceof CameraCtrl && ((CameraCtrl) host).canShowStore()) {
                    ((CameraCtrl) this.host).showPayloadPreview(null);
                    new SubscriptionPanelEvent.Builder()
                            .withPage("livecam_effect_panel")
                            .send();
                }
                return;
            }
            applyItem(position, item);
        }
    }

    public void notifyDataChanged() {
        RecyclerView.Adapter adapter = this.adapter;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Clicking a collapsed pack collapses the others, expands it and scrolls it into view.
     * Clicking an expanded pack collapses everything. In both cases the selected row is restored
     * after the animations.
     */
    public final void onPackClicked(EffectItem.BaseEffectItem item) {
        if (item.isAvailable()) {
            EffectItem.ExpandableItem expandable = (EffectItem.ExpandableItem) item;
            if (!expandable.isExpanded()) {
                resetAdapterState();
                adapter.expand(expandable);
                scrollToPosition(adapter.findPosition(expandable.getGuid()));
            } else {
                resetAdapterState();
            }
            scheduleSelectionSync();
        } else {
            // An unavailable pack is downloaded instead; downloadPack ignores repeat clicks while
            // it is loading.
            downloadPack(item.getGuid());
        }
    }

    /**
     * Removes the deep-link extra so the same link is not applied again on a later resume.
     */
    public final void clearIntentExtra() {
        if (HangupListeners.isActivityAlive(getActivity())) {
            Intent intent = getActivity().getIntent();
            if (intent != null) {
                intent.removeExtra("TRY_EFFECT_PACK");
            }
        }
    }

    public final void selectAndApply(int position, EffectItem.BaseEffectItem item) {
        adapter.selectPosition(position);
        applyStoreItem(item);
    }

    /**
     * Brings the row near the start of the list with a small fixed offset, and clamps a negative
     * position to 0. The layout manager must be a LinearLayoutManager.
     */
    public final void scrollToPosition(int position) {
        RecyclerView recyclerView = this.recyclerView;
        if (recyclerView != null && recyclerView.getLayoutManager() != null) {
            ((LinearLayoutManager) this.recyclerView.getLayoutManager()).scrollToPositionWithOffset(Math.max(position, 0),
                    ResourceUtils.getDimensionPixelSize(R.dimen.t2dp));
        }
    }

    /**
     * Same collapse and clear as resetAdapterState, and also removes the applied look from
     * LiveSettings.
     */
    public final void resetAdapterAndLook() {
        adapter.collapseAll();
        adapter.clearSelection();
        clearLookInfo();
    }

    /**
     * Waits one frame, then for running row animations to finish, then another frame before
     * scrollToGuid runs. Scrolling during the expand animation would use stale positions. Nothing
     * happens when the animator is null.
     */
    public final void scheduleScroll(@Nullable String guid, boolean apply) {
        RotatingItemAnimator animator = (RotatingItemAnimator) recyclerView.getItemAnimator();
        recyclerView.post(() -> scrollAfterAnimations(animator, guid, apply));
    }

    public final void resetAdapterState() {
        adapter.collapseAll();
        adapter.clearSelection();
    }

    /**
     * A subscriber re-checks the current selection and reloads the packs. Anyone else has the pack
     * row applied on the main thread, which downloads it when needed.
     */
    public void applyPack(String guid) {
        if (IAPInfo.getInstance().isSubscribed()) {
            addDisposable(checkCurrentSelection().andThen(adapter.subscribePacks()).subscribe(Functions.EMPTY_ACTION, ErrorConsumers.LOG));
            return;
        }
        addDisposable(Completable.fromAction(() -> checkAndDownload(guid))
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(Functions.EMPTY_ACTION, ErrorConsumers.LOG));
    }

    /**
     * Starts a pack download unless one is already running for guid. On failure the loading mark
     * is cleared and the error is logged; success goes to onDownloadSucceeded. Progress updates
     * redraw the pack's row.
     */
    public final void downloadPack(String guid) {
        if (adapter.isLoading(guid)) {
            return;
        }
        JsonUtils.DownloadHandle task = EffectPanelFragment.createDownloadTask(guid, adapter.findPackUnit(guid),
                adapter.getPackExtras(guid));
        // The completion observer is subscribed before enqueue, so a fast finish is still seen.
        task.completion().observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CallbackCompletableObserver(error -> {
                    adapter.unmarkLoading(guid);
                    onDownloadError(error);
                }, () -> onDownloadSucceeded(guid)));
        // Only the progress subscription is added to the fragment's disposables; the completion
        // observer is not.
        addDisposable(task.subscribeProgress(progress -> onDownloadProgress(guid, progress)));
        JsonUtils.enqueue(task);
        adapter.markLoading(guid);
    }

    /**
     * Prepares a deep-link pack: when itemGuid is empty, the pack's first item is used. When the
     * pack is not downloaded, the download runs before pendingApply is set.
     */
    public final Completable preparePackFromLink(String packGuid, String itemGuid) {
        Single<String> actualItemGuid = StringUtils2.isNullOrEmpty(itemGuid)
                ? PanelDataCenter.getFirstItemGuid(packGuid) : Single.just(itemGuid);
        Completable selection = actualItemGuid
                .flatMapCompletable((Function<String, CompletableSource>) itemGuidInPack -> onPackSelected(packGuid, itemGuidInPack));
        // The busy indicator is shown when this method is called, not on subscribe, and closed by
        // doFinally when the chain ends.
        BusyIndicator busyIndicator = PanelUtils.showBusyIndicator();
        return PanelDataCenter.isPackDownloaded(packGuid, false)
                .observeOn(Schedulers.io())
                .flatMapCompletable(downloaded -> onDownloadDecision(selection, packGuid, downloaded))
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(busyIndicator::close);
    }

    /**
     * Remembers the state so initViews can apply it to a more button created later.
     */
    public void setMoreButtonEnabled(boolean enabled) {
        this.enabledState = enabled;
        MoreButton moreButton = this.moreButton;
        if (moreButton != null) {
            updateMoreButton(moreButton);
        }
    }

    /**
     * Selects the row and records it for flings, then optionally scrolls. offset -1 centres the
     * row; any other value scrolls it to that pixel offset from the list start.
     */
    public final void setSelectedPositionAndBoundary(int position, int offset, boolean scroll) {
        adapter.selectPosition(position);
        setPosition(position);
        if (scroll) {
            if (offset != -1) {
                ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(position, offset);
            } else {
                ScrollHelper.scrollToCenterItem(recyclerView, position);
            }
        }
    }

    /**
     * Sends getIntensity, which is always 0.0 in this class, to the host's slider listener.
     */
    public void updateIntensity() {
        SliderListener host = this.host;
        if (host != null) {
            host.onValueChanged(getIntensity());
        }
    }

    /**
     * Checks whether the stored selection's pack is still downloaded (query scheduler, then main
     * thread) and sets pendingApply from the result.
     */
    public final Completable checkCurrentSelection() {
        Pair<EffectPackInfo, EffectPackItemInfo> selected = getCurrentSelection();
        if (selected != null) {
            EffectPackInfo pack = selected.first;
            if (pack != null && selected.second != null) {
                return PanelDataCenter.isPackDownloaded(pack.guid, false)
                        .subscribeOn(YmkDatabase.queryScheduler)
                        .observeOn(AndroidSchedulers.mainThread())
                        .flatMapCompletable(downloaded -> onSelectionChecked(selected, downloaded));
            }
        }
        // With no stored selection, the original entry at position 0 is targeted and applied.
        pendingApply = new EffectPanelFragment.PendingApply("default_original_looks", null, true);
        return Completable.complete();
    }

    /**
     * Reads the stored COLOR_EFFECT setting, which must be a PackSelection for the cast to work.
     * It returns null when nothing is applied.
     */
    @Nullable
    public final Pair<EffectPackInfo, EffectPackItemInfo> getCurrentSelection() {
        Object currentSelection = LiveSettings.getInstance().getEffectSetting(getBeautyMode());
        if (currentSelection != null) {
            PackSelection selection = (PackSelection) currentSelection;
            return new Pair<>(selection.pack, selection.item);
        }
        return null;
    }

    /**
     * Highlights the row of the effect in LiveSettings, or position 0 when none is stored.
     */
    public final void syncSelection() {
        Object currentSelection = LiveSettings.getInstance().getEffectSetting(getBeautyMode());
        int appliedPosition;
        if (currentSelection == null) {
            appliedPosition = 0;
        } else {
            PackSelection selection = (PackSelection) currentSelection;
            appliedPosition = adapter.findPosition(selection.item.guid);
        }
        // When the row cannot be selected, for example because its pack is collapsed, all rows are
        // rebound so no stale highlight remains.
        if (adapter.isSelectable(appliedPosition)) {
            adapter.selectPosition(appliedPosition);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Same two-frame wait as scheduleScroll, ending in syncSelection.
     */
    public final void scheduleSelectionSync() {
        RotatingItemAnimator animator = (RotatingItemAnimator) recyclerView.getItemAnimator();
        recyclerView.post(() -> syncAfterAnimations(animator));
    }

    /**
     * Returns selectedPosition plus the 1-based index of the first usable sub item for LEFT, or of
     * the last one for RIGHT. Sub items are assumed to follow their header row directly. With the
     * header at 5 and sub items [divider, A, B], LEFT gives 7 and RIGHT gives 8.
     */
    public final int findSubItemPosition(EffectItem.ExpandableItem expandable, FlingGestureListener.Direction direction) {
        int candiPos = selectedPosition;
        List<EffectItem.BaseEffectItem> items = expandable.getSubItems();
        if (direction == FlingGestureListener.Direction.LEFT) {
            for (int i = 1; i <= items.size(); i++) {
                EffectItem.BaseEffectItem item = items.get(i - 1);
                if (!item.isAvailable() || item.getType() == EffectItem.Type.DIVIDER) {
                    continue;
                }
                // When no sub item is usable the loop ends without adding anything, and the header
                // position is returned.
                candiPos += i;
                break;
            }
        } else if (direction == FlingGestureListener.Direction.RIGHT) {
            for (int i = items.size(); i > 0; i--) {
                EffectItem.BaseEffectItem item = items.get(i - 1);
                if (!item.isAvailable() || item.getType() == EffectItem.Type.DIVIDER) {
                    continue;
                }
                candiPos += i;
                break;
            }
        }
        return candiPos;
    }

    /**
     * Hidden when standalone. Otherwise opacity and clickability follow enabledState.
     */
    public final void updateMoreButton(@NonNull MoreButton button) {
        if (standalone) {
            button.setVisibility(View.GONE);
            return;
        }
        if (enabledState) {
            button.setAlpha(1.0F);
            button.setEnabled(true);
        } else {
            button.setAlpha(0.3F);
            button.setEnabled(false);
        }
        // Until the user opens the store from here, the dot always shows; after that it follows
        // the new-content check.
        if (!PreferenceHelper.getBoolean("HAS_SET_SEEN_LIVE_EFFECT_RED_ICON", false)) {
            button.setRedDotVisible(true);
        } else {
            button.setRedDotVisible(NewContentChecker.hasNewContent("MakeupCategory", 1420059L));
        }
    }

    /**
     * Opens the purchase preview for a tapped store item. This is skipped during a tryout intent,
     * while capturing, or when the item has no pack.
     */
    public final void showPackPreview(EffectItem.StoreItem item) {
        if (!tryoutFromIntent && item.collection != null && !((CameraCtrl) host).isCapturing()) {
            String guid = item.collection.guid;
            EffectAdapter adapter = this.adapter;
            EffectItem.BaseEffectItem candidate = adapter.getItem(adapter.findPosition(guid));
            if (candidate != null && candidate.isExpandable()) {
                EffectItem.ExpandableItem expandable = (EffectItem.ExpandableItem) candidate;
                // Only packs with usage type PURCHASE get a preview.
                if (expandable.collection.usageType != EffectUsageType.PURCHASE) {
                    return;
                }
                ((CameraCtrl) host).showPayloadPreview(buildPreviewInfo(this.adapter, expandable, item, true));
            }
        }
    }

    /**
     * Moves the selection one usable item left or right on a swipe. The fling lock is taken before
     * any check, so it is held even when nothing moves. Swipes are ignored while the list is
     * empty, the live makeup is processing, or a capture is running.
     */
    @Override
    public void onFlingDirection(FlingGestureListener.Direction direction) {
        if (PanelUtils.getFlingLock().isLocked()) {
            return;
        }
        PanelUtils.getFlingLock().lock();
        FlexibleAdapter flexibleAdapter = this.adapter;
        if (flexibleAdapter != null && !flexibleAdapter.isEmpty() && !LiveMakeupCtrl.isProcessing()
                && !((CameraCtrl) host).isCapturing()) {
            if (direction == FlingGestureListener.Direction.LEFT) {
                selectedPosition = findNextPosition(selectedPosition, 1);
            } else if (direction == FlingGestureListener.Direction.RIGHT) {
                selectedPosition = findNextPosition(selectedPosition, -1);
            }
            // Covers a start from -1 left by selectItemPosition. findNextPosition itself already
            // wraps.
            if (selectedPosition < 0) {
                selectedPosition = adapter.getItemCount() - 1;
            }
            if (selectedPosition >= adapter.getItemCount()) {
                selectedPosition = 0;
            }
            // Landing on the row already selected changes nothing.
            if (selectedPosition == adapter.getSelectedPosition()) {
                return;
            }
            EffectItem.BaseEffectItem candidate = adapter.getItem(selectedPosition);
            if (candidate instanceof EffectItem.ExpandableItem) {
                EffectItem.ExpandableItem expandable = (EffectItem.ExpandableItem) candidate;
                // Landing on a collapsed pack expands it and clears the look. Its position is
                // looked up again because collapsing other packs shifts rows above it.
                if (!expandable.isExpanded()) {
                    adapter.collapseAll();
                    resetAdapterAndLook();
                    selectedPosition = adapter.findPosition(candidate.getGuid());
                    adapter.expand(expandable);
                    adapter.selectPosition(selectedPosition);
                }
                // The swipe then continues into the pack's first or last usable item rather than
                // stopping on the header.
                int pos = findSubItemPosition(expandable, direction);
                if (selectedPosition == pos) {
                    return;
                }
                selectedPosition = pos;
                candidate = adapter.getItem(pos);
            }
            if (candidate == null) {
                return;
            }
            // Non-premium targets are highlighted after the next layout pass, when the expansion
            // has settled. Premium targets, or an empty current list, are selected and scrolled at
            // once.
            if (candidate.getType() != EffectItem.Type.PREMIUM && !CollectionUtils.isEmpty(adapter.getCurrentItems())) {
                EffectItem.BaseEffectItem item = candidate;
                recyclerView.post(() -> selectItemPosition(item));
            } else {
                setSelectedPosition(selectedPosition, true);
            }
            // Tryout starts without animation before the item is applied, and the title hint
            // appears only for available items.
            LiveBaseFragment.startTryoutWithoutAnimation();
            applyItem(selectedPosition, candidate);
            if (candidate.isAvailable()) {
                showTitle(candidate.getTitle());
            }
        }
    }

    /**
     * Steps from currentPosition in direction (+1 or -1) until a usable row is found, recursing
     * past skipped rows. Moving back from 0 wraps to the last row, which is then filtered. Moving
     * forward past the end returns 0 without filtering: with 6 rows, from 5 by +1 gives 0.
     */
    public final int findNextPosition(int currentPosition, int direction) {
        int nextCandidatePos = currentPosition + direction;
        if (nextCandidatePos < 0) {
            nextCandidatePos = adapter.getItemCount() - 1;
        } else if (nextCandidatePos >= adapter.getItemCount()) {
            return 0;
        }
        EffectItem.BaseEffectItem candidate = adapter.getItem(nextCandidatePos);
        // Skip empty slots, dividers, items not yet downloaded and packs that are already expanded.
        boolean skip = candidate == null
                || candidate.getType() == EffectItem.Type.DIVIDER
                || (candidate.getType() == EffectItem.Type.PREMIUM && !candidate.isAvailable())
                || (candidate.getType() == EffectItem.Type.FREE && !candidate.isAvailable())
                || (candidate instanceof EffectItem.ExpandableItem && ((EffectItem.ExpandableItem) candidate).isExpanded());
        // Each skipped row costs one level of recursion.
        if (skip) {
            return findNextPosition(nextCandidatePos, direction);
        } else {
            return nextCandidatePos;
        }
    }

    // call onActivityCreated, onResume period
    public final Completable parseTryoutIntent() {
        // Fails rather than completing so callers can tell the link was not read.
        // ErrorConsumers.LOG only logs it.
        if (!HangupListeners.isActivityAlive(getActivity())) {
            return Completable.error(new IllegalStateException("Activity already finished"));
        }
        Intent intent = getActivity().getIntent();
        if (intent != null) {
            String param = intent.getStringExtra("TRY_EFFECT_PACK");
            if (!StringUtils2.isNullOrEmpty(param)) {
                Uri link = Uri.parse(param);
                String packGuid = link.getQueryParameter("packGuid");
                String itemGuid = link.getQueryParameter("itemGuid");
                if (!StringUtils2.isNullOrEmpty(packGuid)) {
                    // Built-in packs are always present, so they need no download and get
                    // pendingApply at once.
                    if (EffectPackOrderUnit.BUILT_IN_GUIDS.contains(packGuid)) {
                        pendingApply = new EffectPanelFragment.PendingApply(packGuid, itemGuid,
                                isDifferentSelection(packGuid, itemGuid));
                        return Completable.complete();
                    }
                    return preparePackFromLink(packGuid, itemGuid);
                }
            }
        }
        return Completable.complete();
    }

    public void hideMoreButton() {
        View moreButton = this.moreButton;
        if (moreButton != null) {
            moreButton.setVisibility(View.GONE);
        }
    }

    /**
     * Called by the paging adapter when its pages reset. It collapses and clears everything and
     * selects row 0.
     */
    @Override
    public void onPageReset() {
        if (!HangupListeners.isFragmentAlive(this)) {
            return;
        }
        resetAdapterState();
        setSelectedPosition(0, true);
    }

    /**
     * Order matters: the more button needs host, and the adapter is attached before the setup
     * runs. The setup is cached, so initTask, pendingCompletable and onResume share one run of
     * parseTryoutIntent.
     */
    public void initViews() {
        ViewGroup moreButtonContainer = (FrameLayout) rootView.findViewById(R.id.more_button_container);
        moreButton = new MoreButton(getActivity(), host);
        moreButton.setOnClickListener(moreClickListener);
        updateMoreButton(moreButton);
        moreButtonContainer.addView(moreButton);
        // Event intents hide the store button.
        if (HangupListeners.isActivityAlive(getActivity()) && EventUnit.isEventIntent(getActivity().getIntent())) {
            hideMoreButton();
        }
        recyclerView = (RecyclerView) rootView.findViewById(R.id.cameraLookGridArea);
        RotatingItemAnimator animator = new RotatingItemAnimator(new LinearInterpolator());
        recyclerView.setItemAnimator(animator);
        adapter = new EffectAdapter<>(this, itemsListener, host);
        adapter.setPagingListener(this);
        adapter.setMode(1);
        adapter.setTouchListener(touchListener);
        adapter.setPagingEnabled(true);
        recyclerView.setAdapter(adapter);
        // doAfterTerminate runs onResetRequested on both success and error.
        Completable setup = parseTryoutIntent()
                .observeOn(AndroidSchedulers.mainThread())
                .doAfterTerminate(() -> onResetRequested())
                .cache();
        // Kept both here and in initTask; onResetRequested later nulls only pendingCompletable.
        pendingCompletable = setup;
        initTask = setup;
        addDisposable(setup.subscribe(Functions.EMPTY_ACTION, ErrorConsumers.LOG));
    }

    /**
     * Also true when nothing is stored, so a link target is applied when there is no current
     * effect.
     */
    public final boolean isDifferentSelection(String packGuid, String itemGuid) {
        Object currentSelection = LiveSettings.getInstance().getEffectSetting(BeautyMode.COLOR_EFFECT);
        if (currentSelection instanceof PackSelection) {
            PackSelection selection = (PackSelection) currentSelection;
            return !(TextUtils.equals(packGuid, selection.pack.guid) && TextUtils.equals(itemGuid, selection.item.guid));
        }
        return true;
    }

    /**
     * host is set first, because initViews and the adapter need it.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        host = getCameraCtrl();
        // DiscardPolicy only drops tasks when the pool is shut down, since the queue is unbounded.
        executor = new PfThreadPoolExecutor(1, 1, 5L, TimeUnit.SECONDS, new LinkedBlockingQueue(),
                ThreadFactories.named("PAGING_UTILS_IO_EXECUTOR"), new ThreadPoolExecutor.DiscardPolicy(),
                getChildFragmentManager());
        initViews();
        // tryoutFromIntent is set after initViews, so the first setup run still sees false.
        if (HangupListeners.isActivityAlive(getActivity())) {
            Intent intent = getActivity().getIntent();
            if (intent != null) {
                tryoutFromIntent = CameraCtrl.isTryoutIntent(intent);
            }
        }
    }

    /**
     * The stored selection is checked first, then the cached setup (or an empty one) is awaited,
     * then loadPacksAfterSetup reparses the intent and reloads the packs.
     */
    @Override
    public void onResume() {
        super.onResume();
        Completable setup = this.pendingCompletable;
        // Keeps pendingCompletable non-null during the chain; loadPacksAfterSetup nulls it again.
        this.pendingCompletable = setup == null ? Completable.complete() : setup;
        addDisposable(checkCurrentSelection()
                .andThen(this.pendingCompletable)
                .subscribe(() -> loadPacksAfterSetup(), ErrorConsumers.LOG));
    }

    public static void logTryoutEvent() {
        sendTryoutEvent();
    }

    /**
     * This helper and the two below queue the wrapper's runnable on the host's GL view, so filter
     * changes run on the render thread.
     */
    public static void queueEventForReset(LiveCameraHost host, Runnable runnable) {
        host.getEffectCtrl().getGlView().queueEvent(runnable);
    }

    public static void accessSetSelectedPosition(EffectsPanel panel, int position, boolean scroll) {
        panel.setSelectedPosition(position, scroll);
    }

    private void postSyncSelection() {
        recyclerView.post(() -> syncSelection());
    }

    public static void accessApplyItem(EffectsPanel panel, int position, EffectItem.BaseEffectItem item) {
        panel.applyItem(position, item);
    }

    /**
     * Runs its callback once current row animations end. Nothing happens when no animator is set.
     */
    private void syncAfterAnimations(RotatingItemAnimator animator) {
        if (animator != null) {
            animator.addListener(() -> postSyncSelection());
        }
    }

    /**
     * Builds a task that turns the built-in color effect off and removes the COLOR_EFFECT setting.
     * enable is false, so apply2 disables the feature and isValid is false.
     */
    public static ApplyEffectCtrl.EffectFeature createClearEffectTask(CLMakeupLiveFilter filter) {
        return new ColorEffectTask(filter, false, false) {
            @Override
            public void applyFilter() {
                filter.setColorEffect(false, null, null);
                LiveSettings.getInstance().setEffectSetting(BeautyMode.COLOR_EFFECT, null);
            }
        };
    }

    /**
     * Ignores templateFormat and always returns 100.
     */
    public static int getDefaultIntensity(int templateFormat) {
        return 100;
    }

    /**
     * Builds a live advance effect from the item; buildPackTask runs it on an io thread.
     */
    public static AdvanceEffectSetting createAdvanceEffect(EffectPackItemInfo item) throws Exception {
        return EffectPackItemTransformer.createAdvanceEffect(item, IAdvanceEffect.AdvanceEffectType.ADVANCE_LIVE, true);
    }

    public static void queueEventForAdvance(LiveCameraHost host, Runnable runnable) {
        host.getEffectCtrl().getGlView().queueEvent(runnable);
    }

    public static void queueEventForColor(LiveCameraHost host, Runnable runnable) {
        host.getEffectCtrl().getGlView().queueEvent(runnable);
    }

    /**
     * Sends the progress as a payload, so the adapter can rebind just the progress part of the
     * pack row.
     */
    private void onDownloadProgress(String guid, double progress) {
        EffectAdapter adapter = this.adapter;
        adapter.notifyItemChanged(adapter.findPosition(guid), Double.valueOf(progress));
    }

    public static void onDownloadError(Throwable throwable) throws Exception {
        Log.errorThrowable("LookEffectPanel", "failed", throwable);
    }

    /**
     * No item guid, so itemsListener expands the pack and scrollToGuid with a null guid only
     * refreshes the rows.
     */
    private void markPendingGuid(String guid) throws Exception {
        pendingApply = new EffectPanelFragment.PendingApply(guid, null);
    }

    /**
     * Clears the loading mark after a deep-link download, letting downloadPack start that pack
     * again.
     */
    private void onDownloadFinished(String guid) {
        adapter.unmarkLoading(guid);
    }

    public static void accessScrollToPosition(EffectsPanel panel, int position) {
        panel.scrollToPosition(position);
    }

    public static void accessScheduleScroll(EffectsPanel panel, String guid, boolean apply) {
        panel.scheduleScroll(guid, apply);
    }

    public static void accessClearIntentExtra(EffectsPanel panel) {
        panel.clearIntentExtra();
    }

    public static LiveCameraHost accessHost(EffectsPanel panel) {
        return panel.host;
    }

    public static Pair accessCurrentSelection(EffectsPanel panel) {
        return panel.getCurrentSelection();
    }

    private void postScrollToGuid(String guid, boolean apply) {
        recyclerView.post(() -> scrollToGuid(guid, apply));
    }

    public static EffectPanelFragment.PendingApply accessPendingApply(EffectsPanel panel) {
        return panel.pendingApply;
    }

    /**
     * The second stage of scheduleScroll; postScrollToGuid adds the final frame delay.
     */
    private void scrollAfterAnimations(RotatingItemAnimator animator, String guid, boolean apply) {
        if (animator != null) {
            animator.addListener(() -> postScrollToGuid(guid, apply));
        }
    }

    /**
     * Returns its argument so callers can use the assignment as an expression.
     */
    public static EffectPanelFragment.PendingApply accessSetPendingApply(EffectsPanel panel,
            EffectPanelFragment.PendingApply pendingApply) {
        panel.pendingApply = pendingApply;
        return pendingApply;
    }

    public static LiveCameraHost accessCameraHost(EffectsPanel panel) {
        return panel.host;
    }

    public static void accessOnItemClicked(EffectsPanel panel, int position, EffectItem.BaseEffectItem item) {
        panel.onItemClicked(position, item);
    }

    /**
     * Called by the paging utilities on a worker thread with a batch of pack guids. Row building
     * is delegated to EffectPanelFragment.
     */
    @NonNull
    @WorkerThread
    @Override
    public Map<String, EffectItem.BaseEffectItem> loadItems(List<String> packGuids) {
        return EffectPanelFragment.buildEffectMap(packGuids, adapter);
    }

    /**
     * A full rebind, since any cached page may have changed.
     */
    public void onPagesInvalidated() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onPageLoaded(Map<String, EffectItem.BaseEffectItem> pages) {
        Log.debug("LookEffectPanel", "onPageLoaded");
    }

    @Override
    public void onPageFailed(PagingUtils.PageFailedException exception) {
        Log.errorThrowable("LookEffectPanel", "onPageFailed", exception);
    }

    public final void setPosition(int position) {
        selectedPosition = position;
    }

    /**
     * -1 tells setSelectedPositionAndBoundary to centre the row instead of using an offset.
     */
    public final void setSelectedPosition(int position, boolean scroll) {
        setSelectedPositionAndBoundary(position, -1, scroll);
    }

    public final void showTitle(CharSequence title) {
        host.showHint(title);
    }

    /**
     * Always 0.0; this panel has no intensity slider value of its own.
     */
    public float getIntensity() {
        return 0.0f;
    }

    /**
     * Null before onActivityCreated.
     */
    public ThreadPoolExecutor getExecutor() {
        return executor;
    }

    @Override
    public BeautyMode getBeautyMode() {
        return BeautyMode.COLOR_EFFECT;
    }

    @Override
    public String getPageName() {
        return "livecam_effect_panel";
    }

    @Override
    public View getContentView() {
        return rootView;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.panel_camera_livemakeup_effect, container, false);
        return rootView;
    }

    public boolean isLivePanel() {
        return true;
    }

    public String getFeatureName() {
        return null;
    }

    /**
     * Null when the inflated layout has no item area view.
     */
    @Nullable
    public View getItemAreaView() {
        return rootView.findViewById(R.id.cameraItemArea);
    }

    public void onNewIntent() {
        Log.debug("LookEffectPanel", "onNewIntent");
    }

    /**
     * The applied pack, item and intensity, stored in LiveSettings under COLOR_EFFECT and read
     * back through casts. pack and item are checked non-null at construction, while intensity can
     * change.
     */
    public static final class PackSelection {
        /**
         * Percent as used by the renderer; the shown code sets it to 100 or to a stored value
         * above -1.
         */
        public int intensity;
        @NonNull
        public final EffectPackInfo pack;
        @NonNull
        public final EffectPackItemInfo item;

        /**
         * requireNonNull throws at once for a null pack or item, so later readers can use them
         * without checks.
         */
        public PackSelection(@NonNull EffectPackInfo pack, @NonNull EffectPackItemInfo item, int intensity) {
            Objects.requireNonNull(pack);
            this.pack = pack;
            Objects.requireNonNull(item);
            this.item = item;
            setIntensity(intensity);
        }

        public void setIntensity(int intensity) {
            this.intensity = intensity;
        }
    }

    /**
     * Sets the host's compare state after a submitted effect task succeeds, and logs failures.
     * Every caller shown here passes false.
     */
    public static final class EffectAppliedCallback extends DefaultFutureCallback<ApplyEffectCtrl.EffectFeature> {
        public final LiveCameraHost host;
        /**
         * Value passed to host.setCompareEnabled on success.
         */
        public final boolean compareEnabled;

        public EffectAppliedCallback(LiveCameraHost host, boolean compareEnabled) {
            this.host = host;
            this.compareEnabled = compareEnabled;
        }

        /**
         * Runs after the effect controller finishes the task.
         */
        @Override
        public void onSuccess(ApplyEffectCtrl.EffectFeature task) {
            host.setCompareEnabled(compareEnabled);
        }

        @Override
        public void onFailure(Throwable throwable) {
            Log.errorThrowable("LookEffectPanel", "EffectAppliedCallback onFailure", throwable);
        }
    }

    /**
     * Base for built-in color effect tasks. apply2 runs the subclass's applyFilter, then turns the
     * COLOR feature on or off from enable. isValid mirrors enable. getEffect is always null, so
     * these tasks carry no look data.
     */
    public abstract static class ColorEffectTask implements ApplyEffectCtrl.EffectFeature {
        public final CLMakeupLiveFilter filter;
        public final boolean enable;
        public final boolean keepLook;

        public ColorEffectTask(CLMakeupLiveFilter filter, boolean enable, boolean keepLook) {
            this.filter = filter;
            this.enable = enable;
            this.keepLook = keepLook;
        }

        /**
         * applyFilter runs before the feature flag changes, so the filter holds the new mode when
         * COLOR is turned on.
         */
        @Override
        public final void apply2() {
            applyFilter();
            if (enable) {
                filter.setFeatureEnabled(CLMakeupLiveFilter.MakeupLiveFeatures.COLOR, true);
                LiveSettings.getInstance().enableFeature(BeautyMode.COLOR_EFFECT);
                // keepLook true keeps the applied look, for effects that come with a look.
                if (!keepLook) {
                    LiveSettings.getInstance().setLookInfo(YMKPrimitiveData.LookData.EMPTY);
                    LiveSettings.getInstance().setLookApplied(true);
                    LiveSettings.getInstance().setLookGuid(null);
                    LiveSettings.getInstance().setLookTemplate(null);
                }
                // A tryout event is sent for every enabling apply, not for clears.
                EffectsPanel.logTryoutEvent();
            } else {
                // A disabling task turns the renderer feature and the LiveSettings flag off
                // together.
                filter.setFeatureEnabled(CLMakeupLiveFilter.MakeupLiveFeatures.COLOR, false);
                LiveSettings.getInstance().disableFeature(BeautyMode.COLOR_EFFECT);
            }
        }

        @Override
        @Nullable
        public final YMKPrimitiveData.LookData getEffect() {
            return null;
        }

        public abstract void applyFilter();

        /**
         * The clear task returns false here.
         */
        @Override
        public final boolean isValid() {
            return enable;
        }
    }
}
