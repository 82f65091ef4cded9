package veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListeningExecutorService;
import com.google.common.util.concurrent.MoreExecutors;
import com.google.common.util.concurrent.SettableFuture;
import com.pf.common.utility.Log;
import com.pf.ymk.model.BeautyMode;
import com.torletro.youcammakeup.kernelctrl.BeautifierTaskInfo;
import com.torletro.youcammakeup.kernelctrl.Stylist;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.BeautifierSetting;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupLookSettings;
import com.torletro.youcammakeup.kernelctrl.status.ImageStateChangedEvent;
import com.torletro.youcammakeup.kernelctrl.status.ImageStateInfo;
import com.torletro.youcammakeup.kernelctrl.status.SessionManager;
import com.torletro.youcammakeup.kernelctrl.status.SessionState;
import com.torletro.youcammakeup.kernelctrl.status.StatusManager;
import com.torletro.youcammakeup.kernelctrl.viewengine.ImageBufferWrapper;
import com.torletro.youcammakeup.kernelctrl.viewengine.ViewEngine;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

import app.editflow.Session;
import face.FaceData;
import app.imagecache.ImageStateNotifier;
import io.reactivex.disposables.CompositeDisposable;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.BaseFragmentActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.Globals;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.masteraccess.Exporter;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.EditImageViewer;
import w.BarrierView;

/**
 * The photo editor: shows the picked photo (StatusManager's current image) as the beautifier
 * renders it, keeps the edit history of the photo's session (each applied change is a state;
 * undo and redo move through them), compares with the original and saves the result. The makeup
 * panels are EditActivityHost fragments placed in its panel container; they run their style tasks
 * through the host, which keeps the history.
 */
public class EditViewActivity extends BaseFragmentActivity {
    private static final String TAG = "EditViewActivity";

    private static volatile boolean keepState;
    private static volatile boolean leavingPage;
    private static volatile boolean faceManuallyAdjusted;
    private static volatile boolean helpOpened;
    private static volatile boolean tutorialOpened;
    private static volatile boolean uiRestorePending;
    private static volatile boolean faceDetectDialogShown;

    public final ListeningExecutorService executor = MoreExecutors.listeningDecorator(
            Executors.newSingleThreadExecutor(app.threading.ThreadFactories.named(TAG)));

    private final List<ScanFaceCompleteListener> scanListeners = new CopyOnWriteArrayList<>();
    private final List<ApplyCompleteListener> applyListeners = new CopyOnWriteArrayList<>();
    private final List<EditModeListener> editModeListeners = new CopyOnWriteArrayList<>();
    private final List<ListenableFuture<?>> tasks = new CopyOnWriteArrayList<>();
    private final List<Runnable> readyTasks = new ArrayList<>();
    @Nullable
    private Runnable pendingAction;
    private final Map<BeautyMode, PanelState> panelStates = new EnumMap<>(BeautyMode.class);
    private final ImageStateNotifier imageStateNotifier = new ImageStateNotifier() {
    };
    private final TooltipController tooltipController = new TooltipController();
    private final LoadingDialogHolder busyIndicatorHolder = new LoadingDialogHolder();
    private final ClickGuard clickGuard = new ClickGuard();

    @Nullable private PanelListener panelListener;
    private final io.reactivex.subjects.PublishSubject<Boolean> faceChangeSource = io.reactivex.subjects.PublishSubject.create();
    private final com.torletro.youcammakeup.kernelctrl.FaceChangeController faceChangeController = new com.torletro.youcammakeup.kernelctrl.FaceChangeController(this);
    private final FaceSwitchViews faceSwitchViews = new FaceSwitchViews();
    private final PanelViews panelViews = new PanelViews();
    private final io.reactivex.subjects.PublishSubject<Boolean> fineTuneSource = io.reactivex.subjects.PublishSubject.create();
    @Nullable private app.content.GridConfig gridConfig;
    @Nullable private EditingSessionPanelCloser manualEditCloser;
    private boolean quickLaunchVisible;
    private boolean vellezoButtonVisible;
    private boolean collectionTitleVisible;
    @Nullable
    private String collectionTitle;
    private boolean topToolBarVisible = true;
    /** Holding it down shows the original photo. */
    public final View.OnTouchListener compareTouchListener = (v, event) -> {
        switch (event.getActionMasked()) {
            case android.view.MotionEvent.ACTION_DOWN:
                setCompareMode(true, false);
                return true;
            case android.view.MotionEvent.ACTION_UP:
            case android.view.MotionEvent.ACTION_CANCEL:
                setCompareMode(false, false);
                return true;
            default:
                return false;
        }
    };
    @Nullable private EditImageViewer imageView;
    /** The view the photo is drawn on when an editor draws through a canvas (initCanvasView). */
    @Nullable protected canvas.ImageCanvas imageCanvas;
    private final java.util.Set<BeautyMode> appliedBeautyModes = java.util.EnumSet.noneOf(BeautyMode.class);
    /** The modes whose panels ran in the editor (the premium gates read it). */
    public static final java.util.Set<BeautyMode> enabledBeautyModes = java.util.EnumSet.noneOf(BeautyMode.class);
    private static final long MASK_FADE_MILLIS = 2000L;
    private BeautyMode wrinkleMode = BeautyMode.WRINKLE_REMOVAL;
    @Nullable private veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.toolbar.TopToolBar topToolBar;
    @Nullable private Bitmap shownBitmap;
    private long imageId = -1L;
    private boolean ready;
    private boolean busy;
    private boolean comparing;
    private boolean hasEdits;
    private boolean liveMode;
    private boolean localEditMode;
    private boolean fineTuneMode;
    private boolean editing;
    private boolean controlsEnabled = true;
    private boolean waitingForApply;
    private boolean barrierVisible;
    private boolean looksPanelOpened;
    private boolean colorPickerOpened;
    private boolean shareTipEnabled = true;
    private boolean howToEnabled = true;
    @Nullable private Uri howToImage;
    /** The shop-the-look item of the applied look and its icon (the looks toolbar sets them). */
    @Nullable private Uri shopIcon;
    @Nullable private veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.event.shop.ShopItem shopInfo;
    /** The look template the last look apply came from. */
    @Nullable private String templateGuid;
    /** The palette (background) of the look the looks toolbar applied last; null when it has none. */
    @Nullable private String shownPaletteGuid;
    @Nullable private MakeupLookSettings lookSettings;
    @Nullable private ListenableFuture<Bitmap> saveFuture;

    // ---- types the panels and callers use ----

    /**
     * A panel of the editor. It runs its style tasks through the activity (beautifyFromStylist),
     * which renders them and keeps the edit history.
     */
    public abstract static class EditActivityHost extends Fragment {
        private final CompositeDisposable disposables = new CompositeDisposable();
        private final ClickGuard clickGuard = new ClickGuard();
        private boolean panelEnabled = true;

        @Nullable
        public EditViewActivity getEditViewActivity() {
            final FragmentActivity activity = getActivity();
            return activity instanceof EditViewActivity ? (EditViewActivity) activity : null;
        }

        public EditViewActivity getEditActivity() {
            return getEditViewActivity();
        }

        /** The activity's state the panel drives: its region's visibility and the panel shown. */
        public EditViewActivity getEditViewModel() {
            return getEditViewActivity();
        }

        /** Where the panel registers for the activity's image-state events while its view lives. */
        public ImageStateNotifier getLifecycleRegistry() {
            final EditViewActivity activity = getEditViewActivity();
            return activity == null ? new ImageStateNotifier() { } : activity.getImageStateNotifier();
        }

        /** The view of this panel with the id, or null before the view is made. */
        @Nullable
        public final View findViewByIdCompat(@IdRes int id) {
            final View root = getView();
            return root == null ? null : root.findViewById(id);
        }

        @Nullable
        public BaseFragmentActivity getBaseActivity() {
            final FragmentActivity activity = getActivity();
            return activity instanceof BaseFragmentActivity ? (BaseFragmentActivity) activity : null;
        }

        /** Runs the style task and tells the activity, which shows it busy meanwhile. */
        public ListenableFuture<BeautifierTaskInfo> beautifyFromStylist(Stylist.StyleTask task) {
            final EditViewActivity activity = getEditViewActivity();
            return activity == null ? Stylist.getInstance().submit(task) : activity.submitStyleTask(task);
        }

        /** Shows the busy indicator until the returned session is closed. */
        public Session openSession(int delayMillis) {
            final EditViewActivity activity = getEditViewActivity();
            return activity == null ? () -> { } : activity.openSession(delayMillis, 0);
        }

        public Session openSession() {
            return openSession(0);
        }

        public Session acquireSession() {
            return openSession(0);
        }

        /** A busy indicator with a message that shows after delayMillis. */
        public Session createPendingTask(long delayMillis, @StringRes int messageRes) {
            final EditViewActivity activity = getEditViewActivity();
            return activity == null ? () -> { } : activity.openSession(delayMillis, messageRes);
        }

        public ClickGuard getClickGuard() {
            return clickGuard;
        }

        public CompositeDisposable getDisposables() {
            return disposables;
        }

        public void addDisposable(io.reactivex.disposables.Disposable disposable) {
            disposables.add(disposable);
        }

        public void removeDisposable(io.reactivex.disposables.Disposable disposable) {
            disposables.remove(disposable);
        }

        public PreviewController getPreviewController() {
            final EditViewActivity activity = getEditViewActivity();
            return new PreviewController(activity);
        }

        public boolean isPanelEnabled() {
            return panelEnabled;
        }

        public void setPanelEnabled(boolean enabled) {
            panelEnabled = enabled;
        }

        public void onPanelShown() {
            panelEnabled = true;
        }

        public void onPanelHidden() {
            panelEnabled = false;
        }

        public void refreshPanel() {
            final View view = getView();
            if (view != null) {
                view.invalidate();
            }
        }

        /** Touches on the barrier over the photo go to the list while the panel is up. */
        public void bindBarrierListener(RecyclerView list, BarrierView.OnBarrierTouchListener listener) {
            final EditViewActivity activity = getEditViewActivity();
            if (activity != null) {
                activity.setBarrierTouchListener(list, listener);
            }
        }

        public void hideBarrier() {
            final EditViewActivity activity = getEditViewActivity();
            if (activity != null) {
                activity.hideBarrier();
            }
        }

        /** Closes what the panel opened over the photo: the barrier of its editing mode. */
        public void closePanel() {
            hideBarrier();
        }

        public boolean isBarrierShown() {
            final EditViewActivity activity = getEditViewActivity();
            return activity != null && activity.isBarrierVisible();
        }

        @Override
        public void onDestroy() {
            disposables.clear();
            super.onDestroy();
        }
    }

    /** The rendered photo of the editor, for panels that draw on it. */
    public static final class PreviewController {
        @Nullable private final EditViewActivity activity;

        PreviewController(@Nullable EditViewActivity activity) {
            this.activity = activity;
        }

        public void refresh() {
            if (activity != null) {
                activity.refreshImage();
            }
        }

        public ListenableFuture<ImageBufferWrapper> getCurrentImageBuffer() {
            return activity == null ? Futures.<ImageBufferWrapper>immediateFuture(null) : activity.createBuffer(null, false);
        }
    }

    public interface ScanFaceCompleteListener {
        void onScanFaceComplete(ImageStateInfo imageStateInfo, boolean faceFound);
    }

    public interface ApplyCompleteListener {
        void onComplete();
    }

    public interface EditModeListener {
        void exitEditMode();
    }

    public interface PanelListener {
        void onLookTemplateChanged(String lookGuid);

        void onMakeupModeChanged(com.pf.ymk.model.MakeupMode mode);
    }

    /** The long-press menu over a look. */
    public interface OverlayCallback {
        void onShow();

        void onHide();

        /** The overlay's favorite item was chosen (add or remove, as the overlay was opened for). */
        void onFavoriteAction();
    }

    public interface ArcMenuListener {
        void onArcAdd();

        void onArcHide();

        void onArcDelete();
    }

    /** How a panel is entered: with its face chosen, and whether it starts over. */
    public static final class PanelState {
        public final boolean faceSelected;
        public final boolean reset;

        public PanelState(boolean faceSelected, boolean reset) {
            this.faceSelected = faceSelected;
            this.reset = reset;
        }
    }

    /** The face switch's views: its busy indicator, shown from the switch until the switch view updates. */
    public static final class FaceSwitchViews {
        public final FaceSwitchProgress progressView = new FaceSwitchProgress();
    }

    /** Holds the busy indicator (a session) of the face switch running; a new one or unbind closes it. */
    public static final class FaceSwitchProgress {
        private Session session = () -> { };

        public void bindSession(Session session) {
            this.session.close();
            this.session = session;
        }

        public void unbind() {
            bindSession(() -> { });
        }
    }

    /** The panels over the photo: the face switcher (facePanel). */
    public static final class PanelViews {
        public final FacePanel facePanel = new FacePanel();
    }

    /** The face switcher dialog while it is open (the top bar's switch-face button opens it). */
    public static final class FacePanel {
        @Nullable private veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.dialogs.FaceSwitcherDialog dialog;

        public boolean isShowing() {
            return dialog != null && dialog.isShowing();
        }

        public void close() {
            if (dialog != null) {
                dialog.dismiss();
                dialog = null;
            }
        }
    }

    /** The busy indicator of a long job; closing it hides it. */
    public static final class LoadingDialogHolder {
        public Session dialog = () -> { };
        public Session loading = () -> { };
    }

    /** Wraps click listeners so a quick second tap is ignored. */
    public static final class ClickGuard {
        private long lastClick;

        /** True (and the guard taken) when no click went through in the last moments. */
        public synchronized boolean isAvailable() {
            final long now = android.os.SystemClock.uptimeMillis();
            if (lastClick != 0 && now - lastClick < app.util.ViewThrottler.DEFAULT_DELAY_MS) {
                return false;
            }
            lastClick = now;
            return true;
        }

        public synchronized void reset() {
            lastClick = 0;
        }

        public View.OnClickListener wrap(View.OnClickListener listener) {
            return v -> {
                if (isAvailable()) {
                    listener.onClick(v);
                }
            };
        }
    }

    /** The tips shown over the editor. */
    public static final class TooltipController {
        private boolean showing;

        public boolean isShowing() {
            return showing;
        }

        public void show() {
            showing = true;
        }

        public void dismiss() {
            showing = false;
        }
    }

    /** Content downloaded for the editor by a deep link: its id, category and guid. */
    public static final class EditDownloadedExtra implements Serializable {
        private static final long serialVersionUID = 1L;
        public final long id;
        public final Serializable category;
        public final String guid;

        public EditDownloadedExtra(long id, Serializable category, String guid) {
            this.id = id;
            this.category = category;
            this.guid = guid;
        }
    }

    public static final class AnimationStickerDownloadExtra implements Serializable {
        private static final long serialVersionUID = 1L;
        public final ArrayList<String> stickerGuids;

        public AnimationStickerDownloadExtra(List<String> stickerGuids) {
            this.stickerGuids = new ArrayList<>(stickerGuids);
        }
    }

    // ---- lifecycle ----

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onHookStart();
        setLayout();
        Globals.getInstance().setCurrentPage("EDIT_VIEW");
        initCanvasView();
        attachCanvas();
        initViews();
        if (getImageUrl() != null) {
            // A photo named by its url is a new image, not the current one: it opens under the id of no picked photo,
            // as the launcher leaves it, with a history of its own.
            StatusManager.getDefault().releaseSession(-1L);
            StatusManager.getDefault().setImageId(-1L, java.util.UUID.randomUUID());
        }
        imageId = StatusManager.getDefault().getImageId();
        loadImage();
        onHookEnd();
    }

    // ---- hooks of the editors built on this one (AiBaEditViewActivity) ----

    /** Runs first in onCreate, before the layout is set: the page is open, not leaving. */
    protected void onHookStart() {
        leavingPage = false;
    }

    /** Runs last in onCreate, once the photo is loading; this editor needs nothing more there. */
    protected void onHookEnd() {
    }

    protected void setLayout() {
        setContentView(R.layout.activity_edit_view);
    }

    /**
     * Makes imageCanvas, the view the photo is drawn on, when the editor draws through one; it takes
     * the place of the layout's panZoomViewer. This editor shows the photo in panZoomViewer itself.
     */
    protected void initCanvasView() {
        imageCanvas = null;
    }

    private void attachCanvas() {
        final View placeholder = findViewById(R.id.panZoomViewer);
        if (imageCanvas == null || placeholder == null || !(placeholder.getParent() instanceof android.view.ViewGroup)) {
            return;
        }
        final android.view.ViewGroup parent = (android.view.ViewGroup) placeholder.getParent();
        final int index = parent.indexOfChild(placeholder);
        parent.removeViewAt(index);
        imageCanvas.setId(R.id.panZoomViewer);
        parent.addView(imageCanvas, index, placeholder.getLayoutParams());
    }

    protected void initViews() {
        imageView = findViewById(R.id.panZoomViewer);
        bindButton(R.id.EditViewUndoBtn, v -> undo());
        bindButton(R.id.EditViewRedoBtn, v -> redo());
        bindButton(R.id.topToolBarBackBtn, v -> handleBackPress());
        bindButton(R.id.saveButton, v -> saveImage());
        bindButton(R.id.TopBarSwitchFaceBtn, v -> openFaceSwitcher());
        final View compare = findViewById(R.id.EditViewCompareBtn);
        if (compare != null) {
            compare.setOnTouchListener(compareTouchListener);
        }
        if (getMainFlowPanel() == null) {
            // The makeup menu lies under the looks toolbar and shows once the looks toolbar closes.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.bottomToolBar, new veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.toolbar.MakeupMenuBottomToolbar())
                    .add(R.id.bottomToolBar, new veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.toolbar.MakeupLooksBottomToolbar()).commitNow();
        }
    }

    /**
     * A photo to open by its path (or file or content url), the intent's "imageURL", instead of
     * StatusManager's current image; null opens the current image.
     */
    @Nullable
    protected String getImageUrl() {
        return getIntent().getStringExtra("imageURL");
    }

    /**
     * Hears the photo loaded and shown (its buffer): the busy indicator goes and the editor turns
     * to LOOKS, which the looks toolbar opens on (it then tells the other makeup-mode listeners).
     */
    protected io.reactivex.functions.Consumer<Object> getResultCallback() {
        return result -> {
            busyIndicatorHolder.loading.close();
            final Fragment panel = getMainFlowPanel();
            if (panel instanceof veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.toolbar.MakeupLooksBottomToolbar) {
                StatusManager.getDefault().setMakeupMode(com.pf.ymk.model.MakeupMode.LOOKS, false);
                addDisposable(usePendingLook((veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.toolbar.MakeupLooksBottomToolbar) panel)
                        .andThen(applyLinkedLook((veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.toolbar.MakeupLooksBottomToolbar) panel))
                        .subscribe(() -> ((veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.toolbar.MakeupLooksBottomToolbar) panel).onMakeupModeChanged(com.pf.ymk.model.MakeupMode.LOOKS)));
            }
        };
    }

    /**
     * A look a link left pending (home's photo-look tile, a try-look link: the intent's "Guid"), downloaded first when
     * it is not stored (as the camera's looks panel does), is the template the editor opens with: the looks toolbar
     * lists it on its tab and applies it. A download that fails is told as the toolbar tells its own.
     */
    private io.reactivex.Completable usePendingLook(veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.toolbar.MakeupLooksBottomToolbar looks) {
        final String guid = getIntent().getStringExtra("Guid");
        if (!app.lantetor.LookCategoryCache.Companion.getPendingLookGuids().contains(guid)) {
            return io.reactivex.Completable.complete();
        }
        getIntent().removeExtra("Guid");
        return (com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities.DownloadMakeupHelper.isDownloaded(guid) ? io.reactivex.Completable.complete()
                : com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities.DownloadMakeupHelper.downloadGuids(
                        Collections.singletonList(guid), com.pf.ymk.model.YMKPrimitiveData.SourceType.DOWNLOAD, true).ignoreElement())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doOnComplete(() -> getIntent().putExtra(veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.DownloadUseUtils.EXTRA_KEY_DOWNLOADED_TEMPLATE,
                        new veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.DownloadUseUtils.UseTemplate.Builder().lookGuid(guid)
                                .makeupMode(com.pf.ymk.model.MakeupMode.LOOKS).beautyMode(BeautyMode.UNDEFINED).build()))
                .doOnError(looks::showDownloadError).onErrorComplete();
    }

    /**
     * A shared look's link (its guid and downloadurl, which the picker hands on): the look is
     * downloaded first, then it is the template the editor opens with: the looks toolbar lists it on its tab and
     * applies it. A download that fails is told as the toolbar tells its own.
     */
    private io.reactivex.Completable applyLinkedLook(veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.toolbar.MakeupLooksBottomToolbar looks) {
        final String guid = getIntent().getStringExtra("guid");
        final String url = getIntent().getStringExtra("downloadurl");
        if (android.text.TextUtils.isEmpty(guid) || android.text.TextUtils.isEmpty(url)) {
            return io.reactivex.Completable.complete();
        }
        getIntent().removeExtra("guid");
        return com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities.DownloadMakeupHelper.TemplateDownloaderBuilder.fromUrl(url, guid)
                .setVersion(app.util.PriceParser.parse(getIntent().getStringExtra("version"), veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.TemplateUtils.DEFAULT_VERSION))
                .build().download(true)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doOnSuccess(downloaded -> getIntent().putExtra(veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.DownloadUseUtils.EXTRA_KEY_DOWNLOADED_TEMPLATE,
                        new veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.DownloadUseUtils.UseTemplate.Builder().lookGuid(downloaded)
                                .makeupMode(com.pf.ymk.model.MakeupMode.LOOKS).beautyMode(BeautyMode.UNDEFINED).build()))
                .ignoreElement().doOnError(looks::showDownloadError).onErrorComplete();
    }

    /** The button that saves the edits; it is enabled again once a look is applied. */
    @Nullable
    public View getApplyButton() {
        return findViewById(R.id.saveButton);
    }

    public void disableSave() {
        final View apply = getApplyButton();
        if (apply != null) {
            apply.setEnabled(false);
        }
    }

    /** Leaves the editor: pending style tasks are dropped and the page closes. */
    public void exitEditView() {
        prepareToFinish();
        finish();
    }

    @Override
    public void onDestroy() {
        for (ListenableFuture<?> task : tasks) {
            task.cancel(false);
        }
        tasks.clear();
        executor.shutdownNow();
        super.onDestroy();
    }

    @Override
    public void handleBackPress() {
        if (comparing) {
            setCompareMode(false, false);
            return;
        }
        // The body tuner over the editor closes as its close button does (its bars come back); the editor stays.
        final Fragment tuner = getSupportFragmentManager().findFragmentById(R.id.featurePanelContainer);
        if (tuner instanceof app.ids.PriviLixFragment) {
            ((app.ids.PriviLixFragment) tuner).closePanel();
            return;
        }
        // Back in looks mode closes the looks toolbar: the makeup menu under it comes back.
        final Fragment panel = getMainFlowPanel();
        if (panel instanceof veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.toolbar.MakeupLooksBottomToolbar
                && StatusManager.getDefault().getMakeupMode() == com.pf.ymk.model.MakeupMode.LOOKS) {
            ((veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.toolbar.MakeupLooksBottomToolbar) panel).closeWithAnimation();
            return;
        }
        // A feature panel opened from the makeup menu stands on the back stack: the base's back pops it, the menu shows again.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            // A task-future panel (accessories, wig) shows its picks as a preview: back confirms them into the history first.
            // The style tasks the panel has running (its load's, whose callbacks set up its views and would cancel the
            // confirm) finish before the confirm starts, and those running after it before the panel leaves.
            // A panel whose load has not started shows no pick yet: back leaves it.
            if (panel instanceof app.beautifier.BeautifierTaskFutures && panel instanceof app.beautifier.BeautifierTaskProvider
                    && !(panel instanceof app.beautifier.Initializable && !((app.beautifier.Initializable) panel).isInitialized())) {
                addDisposable(waitForPreview().subscribe(() -> ((app.beautifier.BeautifierTaskProvider) panel).getTaskFuture()
                        .addListener(() -> addDisposable(waitForPreview().subscribe(super::handleBackPress)), getMainExecutor())));
                return;
            }
            super.handleBackPress();
            return;
        }
        exitEditView();
    }

    private void bindButton(int id, View.OnClickListener listener) {
        final View view = findViewById(id);
        if (view != null) {
            view.setOnClickListener(clickGuard.wrap(listener));
        }
    }

    /**
     * Reads the photo. A photo that can't be read (gone, empty, broken) is reported and the
     * editor closes; otherwise it becomes the first state of the photo's history.
     */
    private void loadImage() {
        final long id = imageId;
        final String url = getImageUrl();
        final Session busySession = openSession(0, 0);
        busyIndicatorHolder.loading = busySession;
        addTask(Futures.transform(executor.submit(() -> url == null ? ViewEngine.getInstance().getImageBuffer(id, 1.0, null) : readImage(id, url)), buffer -> {
            if (buffer == null) {
                return null;
            }
            final SessionManager session = StatusManager.getDefault().getOrCreateSession(id);
            if (session.isEmpty()) {
                // A new photo is scanned for faces: makeup goes on the biggest one.
                final List<FaceData> faces = com.torletro.youcammakeup.kernelctrl.VenusHelper.getInstance()
                        .detectFaces(buffer, com.torletro.youcammakeup.jniproxy.UIImageOrientation.ImageRotate0);
                final ImageStateInfo original = ImageStateInfo.builder().imageId(id)
                        .width(buffer.getWidth()).height(buffer.getHeight())
                        .faceList(faces).selectedFaceIndex(com.torletro.youcammakeup.kernelctrl.VenusHelper.getMainFaceIndex(faces))
                        .lookSettings(new MakeupLookSettings()).build();
                session.saveState(original, buffer, veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.toolbar.FineTuneToolBar.FineTuneTabType.NONE,
                        StatusManager.STATE_COMPARATOR, null, Collections.<String>emptyList(), false, null, SessionManager.RemoveType.NONE);
            }
            return buffer;
        }, executor), new FutureCallback<ImageBufferWrapper>() {
            @Override
            public void onSuccess(@Nullable ImageBufferWrapper buffer) {
                busySession.close();
                if (buffer == null) {
                    onImageLoadFailed();
                    return;
                }
                ready = true;
                showBuffer(buffer);
                updateUndoRedo(canUndo(), canRedo());
                final List<Runnable> pending = new ArrayList<>(readyTasks);
                readyTasks.clear();
                for (Runnable r : pending) {
                    r.run();
                }
                final ImageStateInfo state = currentState();
                renderOnSelectedFace();
                updateFaceSwitchView(EditViewActivity.this, false, true);
                for (ScanFaceCompleteListener listener : scanListeners) {
                    listener.onScanFaceComplete(state, state != null && state.faceList != null && !state.faceList.isEmpty());
                }
                try {
                    getResultCallback().accept(buffer);
                } catch (Exception e) {
                    Log.errorThrowable(TAG, "result callback", e);
                }
            }

            @Override
            public void onFailure(@NonNull Throwable t) {
                busySession.close();
                Log.errorThrowable(TAG, "load image " + id, t);
                onImageLoadFailed();
            }
        });
    }

    /** The photo at path (a file path, file or content url) becomes image id's buffer; null (or an error) when it can't be read. */
    @Nullable
    private static ImageBufferWrapper readImage(long id, String path) throws java.io.IOException {
        final Uri uri = Uri.parse(path);
        final Bitmap bitmap;
        if (android.content.ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            try (java.io.InputStream in = Globals.getInstance().getContentResolver().openInputStream(uri)) {
                bitmap = android.graphics.BitmapFactory.decodeStream(in);
            }
        } else {
            bitmap = android.graphics.BitmapFactory.decodeFile(uri.getPath());
        }
        if (bitmap == null) {
            return null;
        }
        ViewEngine.getInstance().setBuffer(id, new ImageBufferWrapper(bitmap));
        return ViewEngine.getInstance().getImageBuffer(id, 1.0, null);
    }

    /** The renders (the save's full-size one too) put the makeup on the selected face of the photo's current state. */
    public static void renderOnSelectedFace() {
        final FaceData face = editsetting.EditSettingHolder.CURRENT.getFaceInfo();
        if (face != null) {
            com.torletro.youcammakeup.kernelctrl.dataeditcenter.BeautifierEditCenter.getInstance().setFaceInfo(face.getFaceRect(),
                    face.getAlignData(), face.getAttributes(), face.getAngles(), face.getContour().getPoints());
        }
    }

    /** The picked photo can't be opened: say so and go back. */
    private void onImageLoadFailed() {
        if (isFinishing()) {
            return;
        }
        Toast.makeText(this, R.string.edit_photo_cannot_open, Toast.LENGTH_LONG).show();
        finish();
    }

    private <V> void addTask(ListenableFuture<V> future, FutureCallback<V> callback) {
        tasks.add(future);
        future.addListener(() -> tasks.remove(future), MoreExecutors.directExecutor());
        Futures.addCallback(future, callback, getMainExecutor());
    }

    // ---- the photo on screen ----

    private void showBuffer(@Nullable ImageBufferWrapper buffer) {
        if (imageCanvas != null) {
            imageCanvas.showBuffer(buffer);
        }
        final Bitmap bitmap = buffer == null ? null : buffer.toBitmap();
        if (bitmap == null || imageView == null) {
            return;
        }
        shownBitmap = bitmap;
        imageView.setImageBitmap(bitmap);
    }

    /** Shows the rendered result again (or the original while comparing). */
    public void refreshImage() {
        if (!ready) {
            return;
        }
        showBuffer(comparing ? ViewEngine.getInstance().getImageBuffer(imageId) : ViewEngine.getInstance().renderBuffer(imageId, 1.0, null));
    }

    public ListenableFuture<ImageBufferWrapper> renderImage(@Nullable ImageBufferWrapper buffer, boolean keep) {
        if (buffer != null && buffer.getImageBuffer() != null) {
            ViewEngine.getInstance().setSourceBuffer(imageId, buffer);
        }
        refreshImage();
        return createBuffer(null, keep);
    }

    public void resetImageView() {
        refreshImage();
    }

    /** Whether a panel of the mode already ran in this editor, so its effect is on the photo. */
    public boolean isBeautyModeApplied(BeautyMode mode) {
        return appliedBeautyModes.contains(mode);
    }

    /** The mode the open panel edits; from now on it counts as applied in this editor. */
    public void setCurrentBeautyMode(@Nullable BeautyMode mode) {
        Stylist.setCurrentBeautyMode(mode == null ? BeautyMode.UNDEFINED : mode);
        if (mode != null) {
            appliedBeautyModes.add(mode);
            enabledBeautyModes.add(mode);
            veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.PremiumFeatureFreeTrialUtils.notifyBeautyModeChanged(mode);
        }
    }

    /** Shows a feature's mask over the photo, drawn through the colour filter. */
    public void showMask(android.graphics.Bitmap mask, android.graphics.ColorFilter filter) {
        final ImageView maskView = findViewById(R.id.maskView);
        if (maskView == null) {
            return;
        }
        maskView.animate().cancel();
        maskView.setImageBitmap(mask);
        maskView.setColorFilter(filter);
        maskView.setAlpha(1f);
        maskView.setVisibility(View.VISIBLE);
    }

    public boolean isMaskShown() {
        final ImageView maskView = findViewById(R.id.maskView);
        return maskView != null && maskView.getVisibility() == View.VISIBLE;
    }

    public void hideMask() {
        final ImageView maskView = findViewById(R.id.maskView);
        if (maskView != null) {
            maskView.animate().cancel();
            maskView.setVisibility(View.GONE);
            maskView.setImageDrawable(null);
        }
    }

    /** The mask was shown: it fades out, leaving the photo with the effect. */
    public void onMaskShown() {
        final ImageView maskView = findViewById(R.id.maskView);
        if (maskView == null) {
            return;
        }
        maskView.animate().alpha(0f).setDuration(MASK_FADE_MILLIS).withEndAction(() -> {
            maskView.setVisibility(View.GONE);
            maskView.setImageDrawable(null);
        }).start();
    }

    @Nullable
    public EditImageViewer getImageViewer() {
        return imageView;
    }

    @Nullable
    public Bitmap getShownBitmap() {
        return shownBitmap;
    }

    public boolean hasPreviewInfo() {
        return ready;
    }

    // ---- running style tasks ----

    /**
     * Runs the style task: the beautifier renders it, the view shows the result, and the apply
     * listeners hear of it once.
     */
    public ListenableFuture<BeautifierTaskInfo> submitStyleTask(Stylist.StyleTask task) {
        final Session busySession = task.isShowBusy() ? openSession(0, task.getBusyText()) : () -> { };
        final ListenableFuture<BeautifierTaskInfo> future = Stylist.getInstance().submit(task);
        track(future);
        Futures.addCallback(future, new FutureCallback<BeautifierTaskInfo>() {
            @Override
            public void onSuccess(@Nullable BeautifierTaskInfo info) {
                busySession.close();
                untrack(future);
                if (info != null && info.getMakeupState() != null) {
                    lookSettings = info.getMakeupState();
                }
                refreshImage();
                for (ApplyCompleteListener listener : applyListeners) {
                    listener.onComplete();
                }
            }

            @Override
            public void onFailure(@NonNull Throwable t) {
                busySession.close();
                untrack(future);
                Log.errorThrowable(TAG, "style task", t);
            }
        }, getMainExecutor());
        return future;
    }

    public ListenableFuture<BeautifierTaskInfo> applyStyle(Stylist.StyleTask task) {
        return submitStyleTask(task);
    }

    /** Runs a beautifier setting as it is (no makeup settings change). */
    public ListenableFuture<BeautifierTaskInfo> startTask(BeautifierSetting setting, boolean forceRefresh, boolean updateView, Runnable onStart) {
        onStart.run();
        final BeautifierTaskInfo.TaskInfoBuilder builder = BeautifierTaskInfo.builder().withMakeup().withResultBuffer();
        if (forceRefresh) {
            builder.forceRefresh();
        }
        if (updateView) {
            builder.withViewUpdate();
        }
        com.torletro.youcammakeup.kernelctrl.dataeditcenter.BeautifierEditCenter.getInstance().setBeautifierSettings(setting);
        return submitStyleTask(new Stylist.StyleTask.StyleTaskBuilder(Stylist.getInstance().currentSetting, builder.build()).build());
    }

    public void track(ListenableFuture<?> future) {
        tasks.add(future);
    }

    public void untrack(ListenableFuture<?> future) {
        tasks.remove(future);
    }

    /** The panels take no new item while a style task still renders. */
    public boolean isPanelLocked() {
        return !tasks.isEmpty();
    }

    /** Redraws the panel shown in the bottom toolbar (after a look was applied from outside it). */
    public void refreshPanel() {
        final Fragment panel = getMainFlowPanel();
        if (panel instanceof EditActivityHost) {
            ((EditActivityHost) panel).refreshPanel();
        }
    }

    /**
     * The live preview's one pending action: it runs once the photo is shown; a new one (or null)
     * replaces one still waiting.
     */
    public void setPendingAction(@Nullable Runnable action) {
        readyTasks.remove(pendingAction);
        pendingAction = action;
        if (action != null) {
            runWhenReady(action);
        }
    }

    /**
     * Holds action back while the photo is not shown yet: it runs once it is, and true is
     * returned. False (action not taken) when the photo is ready now.
     */
    public boolean intercept(Runnable action) {
        if (ready) {
            return false;
        }
        runWhenReady(action);
        return true;
    }

    /**
     * Holds action back while style tasks are running: it runs on the main thread once they have
     * finished, and the answer is true. False (action not taken) when no task is running.
     */
    public io.reactivex.Single<Boolean> interceptAsync(Runnable action) {
        if (tasks.isEmpty()) {
            return io.reactivex.Single.just(false);
        }
        return waitForPreview().doOnComplete(action::run).toSingleDefault(true);
    }

    /** Completes (on the main thread) once every style task running now has finished. */
    public io.reactivex.Completable waitForPreview() {
        final List<ListenableFuture<?>> running = new java.util.ArrayList<>(tasks);
        return io.reactivex.Completable.create(emitter -> Futures.whenAllComplete(running)
                .run(emitter::onComplete, getMainExecutor()));
    }

    /** The top toolbar over the photo (made on first use). */
    @Nullable
    public veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.toolbar.TopToolBar getTopToolBar() {
        if (topToolBar == null && findViewById(android.R.id.content) != null) {
            topToolBar = new veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.toolbar.TopToolBar(findViewById(android.R.id.content));
        }
        return topToolBar;
    }

    /** The wrinkle part (all, forehead, eyes, smile lines) last edited in this editor. */
    public BeautyMode getWrinkleMode() {
        return wrinkleMode;
    }

    public void setWrinkleMode(BeautyMode mode) {
        wrinkleMode = mode;
    }

    /** The item the look details asked the next feature panel to select (openBeautyMode); null when none. */
    @Nullable private veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuUnit2.Selectable<?> pendingSelectable;

    /**
     * Opens a feature of the look from its details: the beauty mode becomes current, the makeup mode is
     * dispatched (the editor's toolbars switch to its panel) and the item to select waits for that panel.
     */
    public void openBeautyMode(com.pf.ymk.model.MakeupMode makeupMode, BeautyMode beautyMode,
            @Nullable veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuUnit2.Selectable<?> selectable) {
        pendingSelectable = selectable;
        setBeautyMode(beautyMode);
        setCurrentBeautyMode(beautyMode);
        StatusManager.getDefault().setMakeupMode(makeupMode, true);
    }

    /** The item openBeautyMode left for the opened panel to select; taken once. */
    @Nullable
    public veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuUnit2.Selectable<?> takePendingSelectable() {
        final veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuUnit2.Selectable<?> selectable = pendingSelectable;
        pendingSelectable = null;
        return selectable;
    }

    /** An item the look details picked (openBeautyMode) still waits for its panel to select it. */
    public boolean isApplyingFromSku() {
        return pendingSelectable != null;
    }

    /** The photo is edited above the default size, so styles skip the quick preview pass. */
    public boolean isHighQualityMode() {
        return StatusManager.getDefault().isHighQuality(StatusManager.getDefault().getImageId());
    }

    /** The beauty mode the open panel edits, as the status manager tells everyone. */
    public void setBeautyMode(BeautyMode mode) {
        StatusManager.getDefault().setBeautyMode(mode);
    }

    public void addTask(SettableFuture<BeautifierTaskInfo> future) {
        track(future);
    }

    public void removeTask(SettableFuture<BeautifierTaskInfo> future) {
        untrack(future);
    }

    public void trackSaveFuture(ListenableFuture<Bitmap> future) {
        saveFuture = future;
        track(future);
    }

    public void waitForSaving(ListenableFuture<Bitmap> future) {
        final Session busySession = openSession(0, 0);
        future.addListener(busySession::close, getMainExecutor());
    }

    public void queueTask(Runnable task) {
        runWhenReady(task);
    }

    /** Runs the task now when the photo is shown, else once it is. */
    public void runWhenReady(Runnable task) {
        if (ready) {
            task.run();
        } else {
            readyTasks.add(task);
        }
    }

    /**
     * The rendered photo, as the view shows it. With bars the photo keeps its frame; here the
     * frame is the photo itself.
     */
    public ListenableFuture<ImageBufferWrapper> createBuffer(@Nullable Object params, boolean fullQuality) {
        final long id = imageId;
        return executor.submit(() -> ViewEngine.getInstance().renderBuffer(id, 1.0, null));
    }

    public ListenableFuture<ImageBufferWrapper> createBufferWithBars(@Nullable Object params, boolean fullQuality) {
        return createBuffer(params, fullQuality);
    }

    // ---- the history ----

    @Nullable
    private SessionManager session() {
        return imageId < 0 && imageId > -1000L && !ViewEngine.ImageSessions.hasImage(imageId) ? null
                : StatusManager.getDefault().getOrCreateSession(imageId);
    }

    @Nullable
    private ImageStateInfo currentState() {
        final SessionManager session = session();
        return session == null ? null : session.getCurrentState();
    }

    private boolean canUndo() {
        final SessionManager session = session();
        return session != null && session.canUndo();
    }

    private boolean canRedo() {
        final SessionManager session = session();
        return session != null && session.canRedo();
    }

    /** Keeps the rendered photo as a new state of the history; the source stands in when nothing was rendered. */
    public ListenableFuture<ImageStateInfo> applyImageState(boolean local, ImageStateInfo.Builder builder,
                                                            @Nullable ImageBufferWrapper source, ListenableFuture<ImageBufferWrapper> futureBuffer) {
        return saveHistory(local, false, builder, null, null,
                Futures.transform(futureBuffer, rendered -> rendered != null ? rendered : source, MoreExecutors.directExecutor()), null);
    }

    /**
     * Keeps the rendered photo as a new state of the history, with the settings the beautifier
     * rendered (a new state drops the redo steps).
     */
    public ListenableFuture<ImageStateInfo> saveHistory(boolean local, boolean analysis, ImageStateInfo.Builder builder,
                                                         @Nullable Object colorGroup, @Nullable List<String> targets,
                                                         ListenableFuture<ImageBufferWrapper> futureBuffer, @Nullable Object options) {
        final MakeupLookSettings settings = new MakeupLookSettings(Stylist.getInstance().currentSetting);
        final long id = imageId;
        final ImageStateInfo current = currentState();
        // The state is of the edit in hand: the history replaces a state of the same edit (StatusManager.STATE_COMPARATOR).
        builder.makeupMode(StatusManager.getDefault().getMakeupMode()).beautyMode(StatusManager.getDefault().getBeautyMode());
        if (current != null) {
            // The new state is of the same photo: its faces and the face being edited stay.
            builder.faceList(current.faceList).originalFaces(current.originalFaces)
                    .selectedFaceIndex(current.selectedFaceIndex).faceIndex(current.faceIndex);
        }
        final ListenableFuture<ImageStateInfo> future = Futures.transformAsync(futureBuffer, buffer -> {
            if (buffer == null) {
                return Futures.immediateFailedFuture(new IllegalStateException("no rendered image to keep"));
            }
            final ImageStateInfo state = builder.imageId(id).width(buffer.getWidth()).height(buffer.getHeight())
                    .lookSettings(settings).options(options).build();
            return StatusManager.getDefault().saveImageStateWithExecutor(state, buffer, executor,
                    targets == null ? Collections.<String>emptyList() : targets);
        }, executor);
        Futures.addCallback(future, new FutureCallback<ImageStateInfo>() {
            @Override
            public void onSuccess(@Nullable ImageStateInfo state) {
                hasEdits = true;
                updateUndoRedo(canUndo(), canRedo());
            }

            @Override
            public void onFailure(@NonNull Throwable t) {
                Log.errorThrowable(TAG, "save history", t);
            }
        }, getMainExecutor());
        return future;
    }

    public void undo() {
        moveInHistory(true);
    }

    public void redo() {
        moveInHistory(false);
    }

    /**
     * Steps back (or forth) in the history: the state's settings become the current ones and
     * its picture is shown again.
     */
    private void moveInHistory(boolean back) {
        final SessionManager session = session();
        if (session == null || busy || (back ? !session.canUndo() : !session.canRedo())) {
            return;
        }
        final ImageStateChangedEvent event = back ? session.undo() : session.redo();
        applyHistoryState(event.getSessionState(), true);
        StatusManager.getDefault().dispatchImageState(event);
        imageStateNotifier.notifyImageStateChanged(event);
        updateUndoRedo(session.canUndo(), session.canRedo());
    }

    /** The state's settings become the current ones and its picture is shown. */
    public void applyHistoryState(@Nullable SessionState state, boolean allowExtract) {
        if (state == null) {
            return;
        }
        final ImageStateInfo info = state.getImageStateInfo();
        final MakeupLookSettings settings = info == null || info.getLookSettings() == null
                ? new MakeupLookSettings() : info.getLookSettings();
        lookSettings = new MakeupLookSettings(settings);
        Stylist.setEditData(settings);
        final ImageBufferWrapper buffer = state.getImageBuffer();
        if (buffer != null && buffer.getImageBuffer() != null) {
            ViewEngine.getInstance().setSourceBuffer(imageId, buffer);
        }
        refreshImage();
    }

    @Nullable
    public MakeupLookSettings getLookSettings() {
        return lookSettings;
    }

    /** The makeup state a finished task left (null when it left none); refresh shows it at once. */
    public void setLastEditState(@Nullable MakeupLookSettings state, boolean refresh) {
        lookSettings = state;
        if (refresh) {
            refreshImage();
        }
    }

    /**
     * After a look task: takes its makeup state, shows the result and keeps it in the history; the
     * future hands the task back once it is kept.
     */
    public ListenableFuture<BeautifierTaskInfo> updateAfterApply(@NonNull BeautifierTaskInfo info) {
        if (info.getMakeupState() != null) {
            lookSettings = info.getMakeupState();
        }
        refreshImage();
        // The applied look becomes a state of the photo's history, so undo takes it back.
        return Futures.transform(saveHistory(false, false, ImageStateInfo.builder(), null, null, createBuffer(null, false), null),
                state -> info, MoreExecutors.directExecutor());
    }

    public void setHasEdits(boolean edits) {
        hasEdits = edits;
    }

    public boolean hasEdits() {
        return hasEdits;
    }

    public void updateUndoRedo(boolean undo, boolean redo) {
        setEnabled(R.id.EditViewUndoBtn, undo);
        setEnabled(R.id.EditViewRedoBtn, redo);
    }

    public void updateToolbarButtons(boolean undo, boolean compare, boolean redo, boolean reset) {
        updateUndoRedo(undo, redo);
        setEnabled(R.id.EditViewCompareBtn, compare);
        setEnabled(R.id.EditViewResetBtn, reset);
    }

    private void setEnabled(int id, boolean enabled) {
        final View view = findViewById(id);
        if (view != null) {
            view.setEnabled(enabled);
        }
    }

    // ---- compare ----

    public void setCompareMode(boolean compare, boolean animate) {
        comparing = compare;
        refreshImage();
    }

    public boolean isComparing() {
        return comparing;
    }

    // ---- saving ----

    /**
     * Saves the photo as rendered now in the export folder; the saved path is kept as the app's
     * last saved picture, and the share page opens on it.
     */
    public ListenableFuture<Exporter.ExportResult> saveImage() {
        final Session busySession = openSession(0, 0);
        final ListenableFuture<Exporter.ExportResult> future = Exporter.exportImage(imageId, null,
                ViewEngine.getInstance().getExifData(imageId));
        addTask(future, new FutureCallback<Exporter.ExportResult>() {
            @Override
            public void onSuccess(@Nullable Exporter.ExportResult result) {
                busySession.close();
                if (result != null) {
                    Globals.getInstance().setLastSavedPath(result.getFilePath());
                    Toast.makeText(EditViewActivity.this, R.string.edit_photo_saved, Toast.LENGTH_SHORT).show();
                    // The result page: the saved photo with its share targets.
                    final app.share.SharePageLibrary sharePage = new app.share.SharePageLibrary(EditViewActivity.this, true);
                    sharePage.show();
                    sharePage.loadPreview(result.getFilePath(), result.getUri());
                }
            }

            @Override
            public void onFailure(@NonNull Throwable t) {
                busySession.close();
                Log.errorThrowable(TAG, "save", t);
                Toast.makeText(EditViewActivity.this, R.string.edit_photo_save_failed, Toast.LENGTH_LONG).show();
            }
        });
        return future;
    }

    /** The rendered photo as a bitmap, for saving it elsewhere (favorites). */
    public static ListenableFuture<Bitmap> startSavingImage() {
        return Stylist.getInstance().captureBitmap();
    }

    /** Makes sure the last change is rendered before a save. */
    public io.reactivex.Single<Boolean> prepareSave(@Nullable Object options) {
        return io.reactivex.Single.fromCallable(() -> {
            for (ListenableFuture<?> task : new ArrayList<>(tasks)) {
                try {
                    task.get();
                } catch (Exception e) {
                    Log.warn(TAG, "pending task failed before save: " + e);
                }
            }
            return true;
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io());
    }

    public void prepareToFinish() {
        leavingPage = true;
        Stylist.getInstance().cancelPendingTasks();
    }

    // ---- busy and ui state ----

    /** Shows the busy indicator (after delayMillis) until the returned session is closed. */
    public Session openSession(long delayMillis, @StringRes int messageRes) {
        return messageRes == 0 ? createEmptyAction() : createAction(delayMillis, messageRes);
    }

    public LoadingDialogHolder getBusyIndicatorHolder() {
        return busyIndicatorHolder;
    }

    public void showBusyIndicator(boolean show) {
        busy = show;
        if (show) {
            busyIndicatorHolder.loading = createEmptyAction();
        } else {
            busyIndicatorHolder.loading.close();
            hideBusyIndicator();
        }
    }

    public void setBusy(boolean busy) {
        this.busy = busy;
    }

    public boolean isBusy() {
        return busy;
    }

    public void setUiEnabled(boolean enabled) {
        setControlsEnabled(enabled);
    }

    public void setControlsEnabled(boolean enabled) {
        controlsEnabled = enabled;
        for (int id : new int[]{R.id.EditViewUndoBtn, R.id.EditViewRedoBtn, R.id.EditViewCompareBtn, R.id.saveButton}) {
            setEnabled(id, enabled);
        }
    }

    /**
     * A feature room (such as the animation room) covers the editor: while one is open the editor's
     * own undo, redo, compare and save stay off; leaving shows the state the room left.
     */
    public final class FeatureRoomController {
        private boolean inRoom;

        public void enterFeatureRoom() {
            inRoom = true;
            setControlsEnabled(false);
        }

        public void leaveFeatureRoom(@Nullable SessionState state) {
            if (!inRoom) {
                return;
            }
            inRoom = false;
            setControlsEnabled(true);
            applyHistoryState(state, false);
        }

        public boolean isInFeatureRoom() {
            return inRoom;
        }
    }

    private final FeatureRoomController featureRoomController = new FeatureRoomController();

    public FeatureRoomController getFeatureRoomController() {
        return featureRoomController;
    }

    public ImageStateNotifier getImageStateNotifier() {
        return imageStateNotifier;
    }

    public TooltipController getTooltipController() {
        return tooltipController;
    }

    public void dismissFeatureTip() {
        tooltipController.dismiss();
    }

    public void showFirstLookTip() {
        tooltipController.show();
    }

    public void setShareTipEnabled(boolean enabled) {
        shareTipEnabled = enabled;
    }

    public boolean isLiveMode() {
        return liveMode;
    }

    public boolean isLocalEditMode() {
        return localEditMode;
    }

    public boolean isFineTuneMode() {
        return fineTuneMode;
    }

    public boolean isEditing() {
        return editing;
    }

    public void prepareForEdit() {
        editing = true;
    }

    public static void prepareEdit() {
        keepState = true;
    }

    public void hideEditPanel() {
        editing = false;
        setVisibility(R.id.editViewBottomBarRegion, View.GONE);
    }

    /**
     * The looks toolbar's button visibilities (this editor's bar has no share button). Undo and redo stay shown: the
     * toolbar's states hide undo while they show redo, which is not this bar's pair (history enables them).
     */
    public void setBottomBarState(@NonNull looks.BottomBarState state) {
        setVisibility(R.id.EditViewCompareBtn, state.compareVisibility);
        setVisibility(R.id.saveButton, state.saveVisibility);
    }

    public void restoreBottomBar() {
        setVisibility(R.id.editViewBottomBarRegion, View.VISIBLE);
    }

    /** Opens the body tuner over the editor with its bars hidden; its closePanel brings them back. */
    public void openBodyTuner() {
        hideTopBar();
        closeBottomToolbar();
        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.enter_from_bottom, R.anim.exit_to_bottom_slow)
                .add(R.id.featurePanelContainer, new app.ids.PriviLixFragment())
                .commit();
    }

    /** A full-screen feature panel (the body tuner) closed: the editor takes input again. */
    public void onFeaturePanelClosed() {
        finishPanelSwitch();
    }

    public void restoreTopToolbar() {
        setVisibility(R.id.topToolBar, View.VISIBLE);
    }

    public void restoreBottomToolbar() {
        showBottomToolbar();
    }

    public void hideBottomBar() {
        setVisibility(R.id.editViewBottomBarRegion, View.GONE);
    }

    public void hideTopBar() {
        setVisibility(R.id.topToolBar, View.GONE);
    }

    public void hideToolbar() {
        setVisibility(R.id.bottomToolBar, View.GONE);
    }

    /** Shows or hides the region the panels sit in. */
    public void setPanelVisibility(int visibility) {
        setVisibility(R.id.editViewBottomBarRegion, visibility);
    }

    /** A panel comes into the panel region: the region shows and the panel takes input. */
    public void attachPanel(EditActivityHost panel) {
        panel.setPanelEnabled(true);
        setPanelVisibility(View.VISIBLE);
    }

    /**
     * Opens the store on the premium page for the panel that asks (its source type), as the
     * camera does.
     */
    public void showPayloadPreview(@Nullable veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPStruct.PayloadPreviewInfo info) {
        final String source = info != null && info.sourceType != null ? info.sourceType : "photoedit";
        intents.ActivityLauncher.startIapWebStore(this,
                veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPWebStoreHelper.buildPremiumPageUrl(source));
    }

    public void showBottomToolbar() {
        setVisibility(R.id.bottomToolBar, View.VISIBLE);
    }

    public void setBottomToolbarVisibility(int visibility) {
        setVisibility(R.id.bottomToolBar, visibility);
    }

    public void hideDetailButton(int visibility) {
        setVisibility(R.id.EditViewDetailBtn, visibility);
    }

    public void updateDetailButton() {
        setVisibility(R.id.EditViewDetailBtn, lookSettings != null && lookSettings.getLookGuid() != null ? View.VISIBLE : View.GONE);
    }

    private void setVisibility(int id, int visibility) {
        final View view = findViewById(id);
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    public void setBarrierTouchListener(View view, BarrierView.OnBarrierTouchListener listener) {
        barrierVisible = true;
    }

    public void hideBarrier() {
        barrierVisible = false;
    }

    public boolean isBarrierVisible() {
        return barrierVisible;
    }

    public void setWaitingForApply(boolean waiting) {
        waitingForApply = waiting;
    }

    public void setLooksPanelOpened(Boolean opened) {
        looksPanelOpened = Boolean.TRUE.equals(opened);
    }

    public void setColorPickerOpened(boolean opened) {
        colorPickerOpened = opened;
    }

    public boolean isHowToEnabled() {
        return howToEnabled;
    }

    public void setHowToImage(@Nullable Uri uri) {
        howToImage = uri;
    }

    public void setHowToImageVisible(boolean visible) {
        howToEnabled = visible;
    }

    public void setHowToButtonVisible(boolean visible, boolean animate) {
        howToEnabled = visible;
    }

    public void setShopIcon(@Nullable Uri uri) {
        shopIcon = uri;
    }

    public void setShopInfo(@Nullable veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.event.shop.ShopItem info) {
        shopInfo = info;
    }

    public void showPalette(@Nullable String paletteGuid) {
        shownPaletteGuid = paletteGuid;
    }

    @Nullable
    public String getShownPaletteGuid() {
        return shownPaletteGuid;
    }

    public void setTemplateGuid(@Nullable String guid) {
        templateGuid = guid;
    }

    /** Whether the settings' look is one of the premium collections' looks (its look type; no purchase check). */
    public static boolean isPremiumSetting(@Nullable MakeupLookSettings setting) {
        return setting != null && setting.getLookGuid() != null
                && veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.PanelDataCenter.getLookType(setting.getLookGuid())
                == veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.PanelDataCenter.LookType.PREMIUM;
    }

    /** Puts the look's accessory on the photo: the Stylist redraws it and switches it in. */
    public void applyAccessory(@Nullable MakeupLookSettings.AccessorySetting accessory) {
        if (accessory != null) {
            com.torletro.youcammakeup.kernelctrl.Stylist.getInstance().updateAccessory(accessory.getItemGuid(), true);
        }
    }

    public void setShopButtonVisible(boolean visible, boolean animate) {
        setVisibility(R.id.EditViewDetailBtn, visible ? View.VISIBLE : View.GONE);
    }

    // ---- listeners ----

    public void addScanFaceCompleteListener(ScanFaceCompleteListener listener) {
        scanListeners.add(listener);
    }

    public void removeScanFaceCompleteListener(ScanFaceCompleteListener listener) {
        scanListeners.remove(listener);
    }

    public void addApplyCompleteListener(ApplyCompleteListener listener) {
        applyListeners.add(listener);
    }

    public void removeApplyCompleteListener(ApplyCompleteListener listener) {
        applyListeners.remove(listener);
    }

    public void addEditModeListener(EditModeListener listener) {
        editModeListeners.add(listener);
    }

    public void removeEditModeListener(EditModeListener listener) {
        editModeListeners.remove(listener);
    }

    public void exitEditMode() {
        editing = false;
        for (EditModeListener listener : editModeListeners) {
            listener.exitEditMode();
        }
    }

    public void setPanelListener(@Nullable PanelListener listener) {
        panelListener = listener;
    }

    public void onLookNameChanged(String lookGuid) {
        if (panelListener != null) {
            panelListener.onLookTemplateChanged(lookGuid);
        }
    }

    /** The look information panel added the shown look to the favorites. */
    public void onLookFavorited() {
        Toast.makeText(this, R.string.camera_add_to_favorite, Toast.LENGTH_SHORT).show();
    }

    /** The look information panel took the shown look out of the favorites. */
    public void onLookUnfavorited() {
        Toast.makeText(this, R.string.camera_remove_from_favorite, Toast.LENGTH_SHORT).show();
    }

    public void onLookSelected() {
        looksPanelOpened = true;
    }

    /**
     * A look applied outside submitStyleTask (the AI advisor's try-look list applies through the
     * Stylist): the activity takes its makeup state and shows the result.
     */
    public void onLookApplied(@NonNull BeautifierTaskInfo info) {
        runOnUiThread(() -> {
            if (info.getMakeupState() != null) {
                lookSettings = info.getMakeupState();
            }
            hasEdits = true;
            final View apply = getApplyButton();
            if (apply != null) {
                apply.setEnabled(true);
            }
            refreshImage();
        });
    }

    // ---- the face switch and the hair dye's entry ----

    /** The switch-face button: the face switcher shows the photo's faces; the chosen one is switched to. */
    private void openFaceSwitcher() {
        panelViews.facePanel.close();
        panelViews.facePanel.dialog = app.content.FaceSwitcherUtils.openSwitcher(this, shownBitmap,
                index -> new SwitchFaceHandler(this).switchFace(index));
    }

    public static com.torletro.youcammakeup.kernelctrl.FaceChangeController getFaceChangeController(EditViewActivity activity) {
        return activity.faceChangeController;
    }

    public static FaceSwitchViews getFaceSwitchViews(EditViewActivity activity) {
        return activity.faceSwitchViews;
    }

    public PanelViews getPanelViews() {
        return panelViews;
    }

    /** Done (on any outcome) once every task of the editor running now has finished. */
    public static ListenableFuture<Void> awaitPendingTasks(EditViewActivity activity) {
        return Futures.whenAllComplete(new ArrayList<>(activity.tasks)).call(() -> null, MoreExecutors.directExecutor());
    }

    /**
     * The switch-face button shows (when visible) while the photo's current state has several faces;
     * unless progress, the face switch's busy indicator ends.
     */
    public static void updateFaceSwitchView(EditViewActivity activity, boolean progress, boolean visible) {
        if (!progress) {
            activity.faceSwitchViews.progressView.unbind();
        }
        final ImageStateInfo state = activity.currentState();
        activity.setVisibility(R.id.TopBarSwitchFaceBtn, visible && state != null && state.faceList.size() > 1 ? View.VISIBLE : View.GONE);
    }

    /** The open panel that follows the photo's face (the looks toolbar while it is shown), or null. */
    @Nullable
    public static veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.toolbar.MakeupLooksBottomToolbar getCurrentPanel(EditViewActivity activity) {
        final Fragment panel = activity.getMainFlowPanel();
        return panel instanceof veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.toolbar.MakeupLooksBottomToolbar && panel.isVisible()
                ? (veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.toolbar.MakeupLooksBottomToolbar) panel : null;
    }

    /** The makeup on the photo now. */
    public static MakeupLookSettings getCurrentLook(EditViewActivity activity) {
        return activity.lookSettings != null ? activity.lookSettings : new MakeupLookSettings();
    }

    /** The hair dye's panel: the makeup menu switches the editor to the hair dye. */
    public static void enterPeltaRelPanel(EditViewActivity activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.toolbar.MakeupMenuBottomToolbar) {
                ((veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.toolbar.MakeupMenuBottomToolbar) fragment)
                        .enterPanelDefault(BeautyMode.HAIR_DYE.getMakeupMode(), BeautyMode.HAIR_DYE);
                return;
            }
        }
    }

    /** Takes the hair dye (the live effect) off the makeup being edited. */
    public static void resetLiveEffect(EditViewActivity activity) {
        Stylist.getEditData().removeSetting(BeautyMode.HAIR_DYE);
        activity.refreshImage();
    }

    /** Puts the hair dye (the live effect) of the settings on the photo, over the makeup being edited. */
    public static ListenableFuture<Void> applyLiveEffect(EditViewActivity activity, MakeupLookSettings settings) {
        final MakeupLookSettings edit = new MakeupLookSettings(Stylist.getEditData());
        edit.setSetting(BeautyMode.HAIR_DYE, settings.getPeltaRelSetting());
        return Futures.transform(activity.submitStyleTask(new Stylist.StyleTask.StyleTaskBuilder(edit,
                BeautifierTaskInfo.builder().withMakeup().withViewUpdate().build()).build()), info -> null, MoreExecutors.directExecutor());
    }

    public void putPanelState(BeautyMode mode, PanelState state) {
        panelStates.put(mode, state);
    }

    @Nullable
    public PanelState getPanelState(BeautyMode mode) {
        return panelStates.get(mode);
    }

    /** Emits when the face being edited changes (another face picked, the face adjusted). */
    public io.reactivex.Observable<Boolean> faceChangeSourceStream() {
        return faceChangeSource;
    }

    public io.reactivex.Observable<Boolean> fineTuneSourceStream() {
        return fineTuneSource;
    }

    public void notifyFaceChanged() {
        faceChangeSource.onNext(Boolean.TRUE);
    }

    public void setGridConfig(@Nullable app.content.GridConfig config) {
        gridConfig = config;
    }

    public void applyGridConfig(@Nullable app.content.GridConfig config) {
        setGridConfig(config);
        refreshImage();
    }

    @Nullable
    public app.content.GridConfig getGridConfig() {
        return gridConfig;
    }

    public void setQuickLaunchVisible(boolean visible) {
        quickLaunchVisible = visible;
    }

    public void setVellezoButtonVisible(boolean visible) {
        vellezoButtonVisible = visible;
    }

    public void setVellezoEntry(BeautyMode mode, @Nullable app.response.SettingsResponse.CmsEntry entry) {
        setVellezoButtonVisible(entry != null);
    }

    public void setCollectionTitleVisible(boolean visible) {
        collectionTitleVisible = visible;
    }

    /** The title of the look collection the looks toolbar shows; null when it shows none (the title hides). */
    public void setCollectionTitle(@Nullable String title) {
        collectionTitle = title;
        setCollectionTitleVisible(title != null);
    }

    public void setToolbarVisible(Boolean visible) {
        topToolBarVisible = Boolean.TRUE.equals(visible);
    }

    /** The manual-edit button shows while a face is known. */
    public void updateManualButton() {
        setVisibility(R.id.EditViewManualBtn, ready ? View.VISIBLE : View.GONE);
    }

    /** Manual editing of the face points; closing the returned closer ends it. */
    public void startManualEdit(app.beautifier.EditingSessionPanel.ManualEditCloser closer) {
        editing = true;
        manualEditCloser = closer::close;
    }

    public void endManualEdit() {
        editing = false;
        if (manualEditCloser != null) {
            manualEditCloser.close();
            manualEditCloser = null;
        }
    }

    private interface EditingSessionPanelCloser {
        void close();
    }

    public void prepareForPanelSwitch() {
        setControlsEnabled(false);
    }

    public void finishPanelSwitch() {
        setControlsEnabled(true);
    }

    public void closeBottomToolbar() {
        setBottomToolbarVisibility(View.GONE);
    }

    /** Shows the given buffer of the photo in the pan-zoom view. */
    public void setBuffer(com.torletro.youcammakeup.kernelctrl.panzoomviewer.ImageLoader.BufferName bufferName) {
        final View view = findViewById(R.id.glPanZoomViewer);
        if (view instanceof com.torletro.youcammakeup.kernelctrl.panzoomviewer.GLImageView) {
            ((com.torletro.youcammakeup.kernelctrl.panzoomviewer.GLImageView) view).loadBuffer(bufferName,
                    new com.torletro.youcammakeup.kernelctrl.panzoomviewer.ImageLoader.LoadOptions());
        }
    }

    /** The panel shown in the bottom toolbar, if any. */
    @Nullable
    public Fragment getMainFlowPanel() {
        return getSupportFragmentManager().findFragmentById(R.id.bottomToolBar);
    }

    /** The look category the looks toolbar shows; null while another panel is open. */
    @Nullable
    public veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.lookcategory.LookCategoryUnit.CategoryMetadata getLookCategory() {
        Fragment panel = getMainFlowPanel();
        return panel instanceof veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.toolbar.MakeupLooksBottomToolbar
                ? ((veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.toolbar.MakeupLooksBottomToolbar) panel).getLookCategoryUnit() : null;
    }

    /** The look menu over a look: shown until the next tap elsewhere. */
    public void showLongPressMenu(boolean favorite, int category, OverlayCallback callback) {
        tooltipController.dismiss();
        callback.onShow();
    }

    public void showArcMenu(boolean show, int effectId, ArcMenuListener listener) {
        if (show) {
            listener.onArcAdd();
        } else {
            listener.onArcHide();
        }
    }

    /** The subscription page (the store's purchase flow decides what happens there). */
    public void showSubscribePage(@Nullable String source) {
        intents.ActivityLauncher.startIapWebView(this, veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPWebStoreHelper.buildPremiumPageUrl(source));
    }

    /** The purchase page for a premium look (the subscription page); completes once it is opened. */
    public io.reactivex.Completable showPurchaseDialog(@Nullable String source) {
        return io.reactivex.Completable.fromAction(() -> showSubscribePage(source));
    }

    public void showSubscribePanel(@Nullable String source) {
        showSubscribePage(source);
    }

    public void showPremiumDialog(@Nullable String source) {
        showSubscribePage(source);
    }

    /** The stored record of the image (the app's, else the media store's); EMPTY when neither has it. */
    public static app.content.dao.MediaRecord getMediaRecord(long imageId) {
        final app.content.dao.MediaRecord record = app.ids.MediaStoreHelper.getImageDao().get(imageId);
        return record != null ? record : app.content.dao.MediaRecord.EMPTY;
    }

    // ---- page flags ----

    /** A panel changed the edited makeup outside a style task: the edit counts as modified (save, compare). */
    public static void notifyMakeupChanged() {
        Stylist.getEditData().setModified(true);
    }

    public static void setKeepState(boolean keep) {
        keepState = keep;
    }

    public static boolean isKeepState() {
        return keepState;
    }

    public static void setLeavingPage(boolean leaving) {
        leavingPage = leaving;
    }

    public static void setFaceManuallyAdjusted(boolean adjusted) {
        faceManuallyAdjusted = adjusted;
    }

    public static void setHelpOpened(boolean opened) {
        helpOpened = opened;
    }

    public static void setTutorialOpened(boolean opened) {
        tutorialOpened = opened;
    }

    public static boolean isUiRestorePending(EditViewActivity activity) {
        return uiRestorePending;
    }

    public static void dismissFaceDetectDialog() {
        faceDetectDialogShown = false;
    }

    public static void clearFaceDetectState() {
        faceDetectDialogShown = false;
        faceManuallyAdjusted = false;
    }

    public boolean canShowPremiumDialog() {
        return !isFinishing() && !isPaused();
    }

    public boolean canShowSubscribePanel() {
        return canShowPremiumDialog();
    }
}
