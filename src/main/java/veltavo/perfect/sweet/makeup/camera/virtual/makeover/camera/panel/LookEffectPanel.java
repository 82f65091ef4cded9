package veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executor;

import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.MoreExecutors;
import com.pf.makeupcam.camera.LiveSettings;
import com.pf.common.utility.Log;
import com.pf.makeupcam.camera.ApplyEffectCtrl;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.YMKPrimitiveData;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkTaskHelper;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities.DownloadMakeupHelper;

import app.beauty.settings.LiveBaseFragment;
import app.lantetor.LookCategoryCache;
import app.livepreview.FavoriteLookEffectPanel;
import app.livepreview.FavoriteLookListPanel;
import eu.davidea.flexibleadapter.FlexibleAdapter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import rx.ErrorConsumers;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.LiveCameraCtrl;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.LiveCameraHost;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.MakeupCamBaseCtrl;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKLiveCamEvent;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.LiveCategoryCtrl;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.PanelDataCenter;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.event.EventUnit;

/**
 * Live camera looks panel of the looks tab (LiveCategoryCtrl makes it, PagingPanel serves the
 * retouch tab): a row of look thumbnails; a tap applies the look on the preview, a long press
 * applies it and offers it for the favorites (PanelTouchListener, LookApplyRunnable).
 */
public class LookEffectPanel extends LiveBaseFragment implements FlexibleAdapter.OnItemClickListener {
    private static final String TAG = "LookEffectPanel";

    /** Draws the applied look's name on recorded frames. */
    public interface TextRenderer {
        void updateText(YMKPrimitiveData.LookData lookData);
    }

    public final PanelState panelState = new PanelState();
    public final LiveContext liveContext = new LiveContext();
    public final Flag favoriteTab = new Flag();
    public final Flag favoriteBadge = new Flag();
    public final HintController hintController = new HintController();
    public View rootView;
    public RecyclerView listView;
    public View emptyView;
    public LookAdapter lookAdapter;
    public LookListPanel<LookEffectItem.BaseLookItem> listPanel;
    public ItemBinding.TouchListener panelTouchListener;
    public boolean photoMode = true;
    public boolean favoriteVisible;
    public boolean initialized;

    // Accessors the panel's helpers use.
    public static LookAdapter getAdapter(LookEffectPanel panel) {
        return panel.lookAdapter;
    }

    public static LiveCameraHost getHost(LookEffectPanel panel) {
        return panel.getCameraCtrl();
    }

    public static MakeupCamBaseCtrl getHostCamera(LookEffectPanel panel) {
        return panel.getCameraCtrl();
    }

    public static boolean isFavoriteAllowed(LookEffectPanel panel) {
        return panel.listPanel != null && panel.listPanel.supportsFavorites();
    }

    public static HintController getHintController(LookEffectPanel panel) {
        return panel.hintController;
    }

    public static Flag getFavoriteTab(LookEffectPanel panel) {
        return panel.favoriteTab;
    }

    public static Flag getFavoriteBadge(LookEffectPanel panel) {
        return panel.favoriteBadge;
    }

    public static EventSource getFavoriteParams(LookEffectPanel panel) {
        return new EventSource(panel.getCameraCtrl());
    }

    public static EventSource getFavoriteSession(LookEffectPanel panel) {
        return new EventSource(panel.getCameraCtrl());
    }

    public static EventSource getRemoveParams(LookEffectPanel panel) {
        return new EventSource(panel.getCameraCtrl());
    }

    public static EventSource getRemoveSession(LookEffectPanel panel) {
        return new EventSource(panel.getCameraCtrl());
    }

    /** Redraws the row of item after its favorite state changed. */
    public static void refreshFavorite(LookEffectPanel panel, LookEffectItem item) {
        int position = panel.lookAdapter.indexOf(item.getGuid());
        if (position >= 0) {
            panel.lookAdapter.notifyItemChanged(position);
        }
    }

    public static void selectItem(LookEffectPanel panel, int position, boolean smoothScroll, boolean apply) {
        panel.lookAdapter.setSelectedPosition(position);
        if (panel.listView != null) {
            if (smoothScroll) {
                panel.listView.smoothScrollToPosition(position);
            } else {
                panel.listView.scrollToPosition(position);
            }
        }
        if (apply) {
            panel.applyAt(position);
        }
    }

    /**
     * Builds the preview effect of a look: its effects are prepared on loadExecutor (downloads,
     * patterns), then turned into one feature per beauty mode on applyExecutor.
     */
    public static ListenableFuture<ApplyEffectCtrl.EffectFeature> buildLookEffect(ApplyEffectCtrl ctrl, YMKPrimitiveData.LookData look,
                                                                                 Executor loadExecutor, Executor applyExecutor) {
        ListenableFuture<YMKPrimitiveData.LookData> prepared = Futures.submit(() -> {
            PanelDataCenter.prepareLookEffects(look, NetworkTaskHelper.getContext());
            return look;
        }, loadExecutor);
        return Futures.transform(prepared, loaded -> toFeature(ctrl, loaded), applyExecutor);
    }

    /** The look's feature (one child per beauty mode); applied, it names the look in LiveSettings. */
    public static ApplyEffectCtrl.EffectFeature toFeature(ApplyEffectCtrl ctrl, YMKPrimitiveData.LookData look) {
        return ctrl.newSingleConfiguration(look, PanelDataCenter.getEffectProvider()).build();
    }

    /** The same, preparing the look through the given network context on its serial executor. */
    public static ListenableFuture<ApplyEffectCtrl.EffectFeature> buildLookEffect(ApplyEffectCtrl ctrl, YMKPrimitiveData.LookData look,
                                                                                 NetworkTaskHelper.NetworkTaskContext context, Executor applyExecutor) {
        ListenableFuture<YMKPrimitiveData.LookData> prepared = Futures.submit(() -> {
            PanelDataCenter.prepareLookEffects(look, context);
            return look;
        }, NetworkTaskHelper.INSTANCE.serialExecutor());
        return Futures.transform(prepared, loaded -> toFeature(ctrl, loaded), applyExecutor);
    }

    public static ListenableFuture<ApplyEffectCtrl.EffectFeature> decodeLook(ApplyEffectCtrl ctrl, YMKPrimitiveData.LookData look,
                                                                            Executor loadExecutor, Executor applyExecutor) {
        return buildLookEffect(ctrl, look, loadExecutor, applyExecutor);
    }

    public int getLayoutResId() {
        return R.layout.panel_camera_look_effect;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutResId(), container, false);
        listView = rootView.findViewById(R.id.recyclerView);
        emptyView = rootView.findViewById(R.id.emptyView);
        favoriteBadge.view = rootView.findViewById(R.id.favoriteRedDot);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initPanel();
    }

    /**
     * Binds the list once per view and loads its looks; later calls do nothing.
     */
    public void initPanel() {
        if (initialized) {
            return;
        }
        initialized = true;
        panelTouchListener = getTouchListener();
        listPanel = createListPanel();
        lookAdapter = new LookAdapter(this, getCameraCtrl());
        lookAdapter.dataCenter = listPanel;
        lookAdapter.setFavoriteMode(isFavoriteTab());
        if (listView != null) {
            listView.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false));
            listView.setAdapter(lookAdapter);
        }
        reloadLooks();
    }

    @SuppressWarnings("unchecked")
    public LookListPanel<LookEffectItem.BaseLookItem> createListPanel() {
        if (isFavoriteTab()) {
            return (LookListPanel) new FavoriteLookListPanel(this, getCameraCtrl());
        }
        return new LookListPanel<>(this, getCameraCtrl());
    }

    public void reloadLooks() {
        panelState.setReady(false);
        addDisposable(listPanel.getLookItems()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onLooksLoaded, ErrorConsumers.LOG));
    }

    public void onLooksLoaded(List<LookEffectItem.BaseLookItem> looks) {
        lookAdapter.setLooks(looks);
        setVisibilityState(looks.isEmpty());
        panelState.setReady(true);
        // the camera opened for a look (a look link, the store's Use: "Guid") selects and applies it;
        // a link's look the device lacks (left pending by the link) is downloaded as the store does, then listed
        String guid = getActivity() == null ? null : getActivity().getIntent().getStringExtra("Guid");
        int linked = lookAdapter.indexOf(guid);
        if (linked >= 0) {
            getActivity().getIntent().removeExtra("Guid");
            selectItem(this, linked, false, true);
        } else if (LookCategoryCache.Companion.getPendingLookGuids().contains(guid) && !DownloadMakeupHelper.isDownloaded(guid)) {
            addDisposable(DownloadMakeupHelper.downloadGuids(Collections.singletonList(guid), YMKPrimitiveData.SourceType.DOWNLOAD, true)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(downloaded -> reloadLooks(), ErrorConsumers.LOG));
        }
    }

    /** Shows the empty-list message instead of the list, where the panel has one. */
    public void setVisibilityState(boolean empty) {
        if (emptyView != null && supportsEmptyState()) {
            emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
        }
        if (listView != null) {
            listView.setVisibility(empty && supportsEmptyState() ? View.GONE : View.VISIBLE);
        }
    }

    public boolean supportsEmptyState() {
        return false;
    }

    public boolean isFavoriteTab() {
        return this instanceof FavoriteLookEffectPanel;
    }

    public ItemBinding.TouchListener getTouchListener() {
        if (panelTouchListener == null) {
            panelTouchListener = new PanelTouchListener(this);
        }
        return panelTouchListener;
    }

    public LookAdapter getLookAdapter() {
        return lookAdapter;
    }

    public RecyclerView getListView() {
        return listView;
    }

    @Override
    public boolean onItemClick(View view, int position) {
        return handleItemClick(view, position);
    }

    /**
     * A tap leaves delete mode if it is on; otherwise it selects and applies the look. Taps while
     * the list loads or a look is being applied are dropped.
     */
    public boolean handleItemClick(View view, int position) {
        if (lookAdapter.isDeleteMode()) {
            exitDeleteMode();
            return true;
        }
        if (!panelState.isReady() || panelState.isBusy() || lookAdapter.getItemAt(position) == null) {
            return false;
        }
        selectItem(this, position, true, true);
        return true;
    }

    /**
     * Applies the look at position on the preview: through the live camera (which also shows the
     * look's name) or, for other hosts, straight through the camera's effect controller.
     */
    public void applyAt(int position) {
        LookEffectItem.BaseLookItem item = lookAdapter.getItemAt(position);
        if (item == null) {
            return;
        }
        panelState.setBusy(true);
        addDisposable(item.observeLookData()
                .firstOrError()
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(() -> panelState.setBusy(false))
                .subscribe(this::applyLook, t -> Log.errorThrowable(TAG, "applyAt " + position, t)));
    }

    public void applyLook(YMKPrimitiveData.LookData look) {
        // the look being tried on, as the paging looks panel records it (PagingPanel.applyLookAt)
        LiveSettings.getInstance().setLookGuid(look.getGuid());
        MakeupCamBaseCtrl ctrl = getCameraCtrl();
        if (ctrl instanceof LiveCameraCtrl) {
            ((LiveCameraCtrl) ctrl).applyLookWithPopup(look, !photoMode);
        } else if (ctrl != null) {
            Futures.addCallback(Futures.transformAsync(buildLookEffect(ctrl.getMakeupCamCtrl().getApplyEffectCtrl(), look,
                    NetworkTaskHelper.INSTANCE.serialExecutor(), ctrl.getMakeupCamCtrl().getApplyExecutor()),
                    feature -> ctrl.getMakeupCamCtrl().applyEffectFor(LookEffectPanel.class, feature),
                    MoreExecutors.directExecutor()), new FutureCallback<Object>() {
                @Override
                public void onSuccess(Object result) {
                }

                @Override
                public void onFailure(Throwable t) {
                    Log.errorThrowable(TAG, "applyLook " + look.getGuid(), t);
                }
            }, MoreExecutors.directExecutor());
        }
    }

    /** The delete icon of a row: removes the user's look from the device and from the list. */
    public void deleteLookAt(int position) {
        LookEffectItem.BaseLookItem item = lookAdapter.getItemAt(position);
        if (item == null || !item.isUserOwned()) {
            return;
        }
        addDisposable(PanelDataCenter.removeLooksCompletable(java.util.Collections.singletonList(item.getGuid()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> {
                    int removed = lookAdapter.indexOf(item.getGuid());
                    if (removed >= 0) {
                        lookAdapter.removeFavoriteAt(removed);
                    }
                    if (lookAdapter.getItemCount() <= 1) {
                        exitDeleteMode();
                    }
                }, ErrorConsumers.LOG));
    }

    public void exitDeleteMode() {
        lookAdapter.setDeleteMode(false);
    }

    public void exitFavoriteMode() {
        lookAdapter.setFavoriteMode(isFavoriteTab());
        lookAdapter.notifyDataSetChanged();
    }

    public void setFavoriteVisible(boolean visible) {
        favoriteVisible = visible;
        favoriteBadge.setActive(visible);
    }

    public void setPhotoMode(boolean photoMode) {
        if (this.photoMode != photoMode) {
            this.photoMode = photoMode;
            if (lookAdapter != null) {
                lookAdapter.notifyDataSetChanged();
            }
        }
    }

    /** The campaign of the event the camera was opened for: its slogan over the looks. */
    public void showCampaign() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        EventUnit.Event event = EventUnit.getEventInfo(activity.getIntent());
        if (!TextUtils.isEmpty(event.getSlogan())) {
            Toast.makeText(activity, event.getSlogan(), Toast.LENGTH_LONG).show();
        }
    }

    public void showToast(@StringRes int message) {
        if (getActivity() != null) {
            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
        }
    }

    public void showMessage(@StringRes int message) {
        showToast(message);
    }

    @Override
    public void onDestroyView() {
        if (lookAdapter != null) {
            lookAdapter.release();
        }
        initialized = false;
        super.onDestroyView();
    }

    @Override
    public View getContentView() {
        return rootView;
    }

    @Override
    public BeautyMode getBeautyMode() {
        return BeautyMode.UNDEFINED;
    }

    @Override
    public String getPageName() {
        return isFavoriteTab() ? "favorite_looks" : "looks";
    }

    /** Whether the list is loaded and whether a look is being applied. */
    public static final class PanelState {
        private volatile boolean ready;
        private volatile boolean busy;

        public boolean isReady() {
            return ready;
        }

        public void setReady(boolean ready) {
            this.ready = ready;
        }

        public boolean isBusy() {
            return busy;
        }

        public void setBusy(boolean busy) {
            this.busy = busy;
        }
    }

    /**
     * The consultation the camera serves: while an advisor leads one without handing control to
     * the customer, the customer's taps only show a message.
     */
    public static final class LiveContext {
        public boolean inConsultation;
        public boolean controlGranted = true;

        public boolean isInConsultation() {
            return inConsultation;
        }

        public boolean isControlGranted() {
            return controlGranted;
        }
    }

    /** A red dot or tab marker: remembered state, shown on its view when there is one. */
    public static final class Flag {
        public View view;
        public boolean active;

        public void setActive(boolean active) {
            this.active = active;
            if (view != null) {
                view.setVisibility(active ? View.VISIBLE : View.GONE);
            }
        }
    }

    /** The long-press hint: how to keep a look in the favorites. */
    public static final class HintController {
        public void show(Activity activity, int durationMs, boolean longText) {
            if (activity == null || activity.isFinishing()) {
                return;
            }
            Toast.makeText(activity, R.string.preset_no_favorite_looks_message,
                    longText || durationMs > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
        }
    }

    /** Mode and tab of the camera, as the favorite events report them. */
    public static final class EventSource {
        private final MakeupCamBaseCtrl ctrl;

        EventSource(MakeupCamBaseCtrl ctrl) {
            this.ctrl = ctrl;
        }

        public YMKLiveCamEvent.Mode getParams() {
            return ctrl.getLiveCamMode();
        }

        public LiveCategoryCtrl.TabCategory getSessionId() {
            return ctrl.getTabCategory();
        }
    }
}
