/*
 * An abstract live-camera panel for one beauty mode that shows two linked lists: a palette list in
 * mainRecyclerView and a pattern sub menu in subMenuRecyclerView, both fed from the SkuUnit2 built
 * in bindViews. updateMenu drives the build: it sets up both adapters, loads palettes and then
 * patterns on YmkDatabase.queryScheduler, binds them on the main thread, and then updatePanelState
 * either applies the selection to the live camera or shows product info. Taps and flings go
 * through selectColorItem, selectPaletteItem and selectPatternItem, which update the SKU unit, the
 * preview, the product info and, when live shopping is on, the purchase bar. That bar is priced
 * from two product caches or from a store query. Effects are built on ApplyEffectCtrl's executor,
 * and previewState and pendingEffect record a preview that is still owed or still in flight;
 * panelButtons' consultation flags decide who may pick items and whether effects also go to
 * doServerMessage.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel;

import app.beauty.settings.LiveBaseFragment;
import app.beauty.settings.BeautyEffectBuilder;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.CameraCtrl;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.FlingGestureListener;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.MakeupCamBaseCtrl;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMK1To1TryoutEvent;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKHairCamEvent;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKLiveCamEvent;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.datamodel.WinkyLuxHelper;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.PanelDataCenter;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.PanelTemplate;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.SkuTemplateUtils;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.TemplateHelper;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.event.EventUnit;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuPanel;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuUnit;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuUnit2;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.VideoConsultationUtility;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.videoconsultation.clrtc.VideoConsultationPanelButtonUnit;

import app.daltarex.pages.live.fragment.BaseProductFragment;
import com.torletro.beautycircle.model.network.NetworkStore;
import com.torletro.beautycircle.utility.ShoppingCartWidget;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListenableFutureTask;
import com.renvivel.model.Model;
import com.renvivel.model.network.store.AddProductResponse;
import com.renvivel.model.network.store.QueryProductByLookResponse;
import com.renvivel.model.network.store.QueryProductBySkuResponse;
import com.pf.common.debug.NotAnError;
import com.pf.common.utility.Log;
import com.pf.makeupcam.camera.ApplyEffectCtrl;
import com.pf.makeupcam.camera.LiveMakeupCtrl;
import com.pf.makeupcam.camera.LiveSettings;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.ItemSubType;
import com.torletro.youcammakeup.kernelctrl.sku.SkuInfo;
import com.torletro.youcammakeup.kernelctrl.sku.SkuManager2;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.torletro.youcammakeup.kernelctrl.sku.SupportedMode;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkTaskHelper;
import com.pf.ymk.model.YMKFeatures;
import com.pf.ymk.model.YMKPrimitiveData;

import app.editflow.MoreButtonPanel;
import app.editflow.ScrollHelper;
import app.editflow.Session;

import app.ids.YmkDatabase;

import app.tracing.TraceSections;

import app.util.CollectionUtils;
import app.util.HangupListeners;
import app.util.PriceParser;
import app.util.ResourceUtils;
import app.util.StringUtils2;

import app.colorlist.BasePatternAdapter;
import app.colorlist.SelectableAdapter;

import app.content.SkuDownloader;
import app.content.ToastUtils;

import app.threading.ThreadChecks;

import app.ui.ToastHelper;

import app.appinfo.PfCommons;

import app.futures.ChainedFuture;
import app.futures.FutureCallbacks;

import rx.CompletableObservers;
import rx.SingleObservers;

import io.reactivex.android.schedulers.AndroidSchedulers;

import io.reactivex.internal.functions.Functions;

import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.schedulers.Schedulers;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import w.dialogs.AlertDialog;

/**
 * Subclasses supply createPaletteAdapter and may override the hooks. As SkuUnit2.Host the panel is
 * passed to the SkuUnit2.Builder in createSkuUnitBuilder, so skuUnit can call back into it.
 */
public abstract class CameraPatternPalettePanel extends BaseCameraPanel implements SkuUnit2.Host {

    /**
     * Assigned in setupRecyclerViews from getPaletteRecyclerView and null before that;
     * areViewsReady checks it, and it still holds the list after onDestroyView clears rootView.
     */
    public RecyclerView mainRecyclerView;
    /**
     * Found by the livePanelSubMenuRecyclerView id in setupRecyclerViews. getPanelHeight picks the
     * taller height only while this view is VISIBLE, and setLiveColorVisibility toggles that
     * visibility.
     */
    public RecyclerView subMenuRecyclerView;
    /**
     * Set in bindViews. setupPanelTransparent and setupVideoConsultationStyle colour it and swap
     * its icon, so bindViews must have run before either of them.
     */
    public View skuCloseButtonContainer;

    /**
     * Replaced with a new adapter each time setupRecyclerViews runs, which happens on every
     * updateMenu call. Most selection methods dereference it without a null check, so they assume
     * the views were set up.
     */
    public CameraPaletteAdapter paletteAdapter;
    /**
     * Created together with paletteAdapter, and both get recyclerTouchListener; loadPatternItems
     * and selectPatternItem expect it to exist.
     */
    public CameraPatternAdapter patternAdapter;

    /**
     * Live Shopping Feature Elements
     */
    public View purchaseBottomBar;
    /**
     * Which of these purchase views exist depends on isSkipIntro in bindPurchaseViews. The
     * skip-intro layout sets no purchaseBottomBar, soldOutView or addToCartText, which is why
     * every use checks for null.
     */
    public View soldOutView;
    public View addToCartButton;
    public TextView addToCartText;
    public TextView sellingPriceView;
    public TextView originalPriceView;

    /**
     * Created by createSkuPanelHelper inside setupVideoConsultation, and only when the
     * consultation supports EC links; openSkuPanel dereferences it.
     */
    public SkuUnit skuPanelHelper;

    /**
     * Built once in bindViews, and only while it is null, so the unit and its selection outlive a
     * destroyed and recreated view.
     */
    public SkuUnit2 skuUnit;

    /**
     * updateLiveBarVisibility does nothing while this is null.
     */
    public MoreButtonPanel bottomBarUnit;
    /** The panel's own "more" button (more colours or styles from the store), when it has one. */
    public MoreButtonPanel moreButtonPanel;

    /**
     * Keyed by SKU item GUID and filled from store answers in updatePurchaseBottomBar. Because it
     * is a concurrent map, entries put from a future's callback can be read from another thread
     * without extra locking.
     */
    public final Map<String, QueryProductBySkuResponse> skuProductCache = new ConcurrentHashMap<>();
    /**
     * Keyed by SKU item GUID and filled from the intent by readIntentProducts. Both
     * updatePurchaseBottomBar and onNeedDownload look here before skuProductCache, so a product
     * from the intent wins over a queried one.
     */
    public final Map<String, QueryProductByLookResponse> lookProductCache = new ConcurrentHashMap<>();

    /**
     * Both adapters get this listener. While a consultation runs and this user is not the advisor,
     * every touch on an item is consumed, so items cannot be picked and a confirmed single tap
     * shows the ask-your-advisor message instead.
     */
    public final View.OnTouchListener recyclerTouchListener = new View.OnTouchListener() {
        public GestureDetector gestureDetector = new GestureDetector(getActivity(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // The listener may be absent, for example outside a live call; then the tap is
                // still consumed but nothing is shown.
                if (doServerMessage.getListener() != null) {
                    doServerMessage.getListener().showMessage(R.string.ask_your_beauty_advisor_for_help);
                }
                return true;
            }

            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }
        });

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // The advisor, and anyone outside a consultation, gets false, so the event goes on to
            // the item views as usual.
            if (panelButtons.isInConsultation() && !panelButtons.isAdvisor()) {
                gestureDetector.onTouchEvent(event);
                return true;
            }
            return false;
        }
    };

    /**
     * getSkuPanelListener returns this field, so a subclass can swap the listener by assigning a
     * new one.
     */
    public SkuPanel.Listener skuPanelListener = new BaseCameraPanel.DefaultSkuPanelListener();

    /**
     * Returns the palette index next to the current selection in the fling direction, wrapping around
     * the list, or -1 when there is no valid index.
     */
    public static int nextWrappedIndex(@NonNull FlingGestureListener.Direction dir, int start, int count, @NonNull Collection<Integer> selected) {
        // An empty selection makes Collections.max throw NoSuchElementException; that ends in the
        // catch, which returns start.
        try {
            int selMax = Collections.max(selected);
            int selMin = Collections.min(selected);
            // Example: selected {1, 4} (span 3) with RIGHT uses selMax 4 and gives 3; selected {3,
            // 4} (span 1) with RIGHT uses selMin 3 and gives 2.
            int index = (selMax - selMin > 1 || dir == FlingGestureListener.Direction.LEFT)
                    ? selMax
                    : selMin;
            index += (dir == FlingGestureListener.Direction.LEFT) ? 1 : -1;
            if (index < start)                      // underflow
                index = count - 1;
            else if (index >= count)                // overflow
                index = (start >= count) ? -1 : start;
            return index;
        } catch (Throwable e) {
            return start;
        }
    }

    /**
     * A null builder from the effect task fails here with NullPointerException, so applyEffect is
     * never reached with nothing to build.
     */
    private ListenableFuture<ApplyEffectCtrl.EffectFeature> applyEffectChecked(ApplyEffectCtrl.ConfigurationBuilder configurationBuilder) throws Exception {
        Objects.requireNonNull(configurationBuilder);
        return applyEffect(configurationBuilder);
    }

    /**
     * Runs on YmkDatabase.queryScheduler through initPaletteRecyclerView; the trace section covers
     * only the SKU unit's query.
     */
    private List<SkuUnit2.PaletteItem> loadPalettes() throws Exception {
        TraceSections.TraceSection section = TraceSections.beginSection("CameraPatternPalettePanel", "getPalettes");
        final List<SkuUnit2.PaletteItem> result = skuUnit.getPalettes();
        section.close();
        return result;
    }

    /**
     * Runs on the main thread after loadPalettes. The section it closes was opened by
     * initPaletteRecyclerView, so the trace spans both the query and the binding.
     */
    private void bindPalettes(TraceSections.TraceSection section, List<SkuUnit2.PaletteItem> flattenList) throws Exception {
        // This goes first, so the advisor's SKU item responses are on the adapter before its items
        // are replaced.
        setupVideoConsultation();
        // The selection is cleared before the new items arrive, so no old position points into the
        // new list.
        paletteAdapter.clearSelection();

        TraceSections.TraceSection setPalettes = TraceSections.beginSection("CameraPatternPalettePanel", "setPalettes");
        paletteAdapter.setItems2(flattenList);
        setPalettes.close();

        mainRecyclerView.setAdapter(paletteAdapter);

        setupPaletteClickListeners();
        onPaletteAdapterReady();
        // The live bar reads skuUnit.isLookMode, which can change along with the palettes just
        // loaded.
        updateLiveBarVisibility();

        section.close();
    }

    /**
     * Runs on YmkDatabase.queryScheduler through initPatternRecyclerView. Every pattern is
     * prepared before the list is bound, so the live camera can draw any of them once it is
     * picked.
     */
    private List<SkuUnit2.PatternItem> loadPatterns() throws Exception {
        TraceSections.TraceSection section = TraceSections.beginSection("CameraPatternPalettePanel", "getPatterns");
        List<SkuUnit2.PatternItem> patternSectionInfo = loadPatternItems();
        // the live camera draws a pattern from its masks, which LiveSettings holds by pattern
        for (SkuUnit2.PatternItem pattern : patternSectionInfo) {
            PanelDataCenter.prepareMakeupCamEffect(getBeautyMode(), pattern.getGuid(), NetworkTaskHelper.defaultContext());
        }
        section.close();
        return patternSectionInfo;
    }

    /**
     * Only creates the adapter's loading Single; initPatternRecyclerView subscribes to it through
     * flatMap.
     */
    private SingleSource<List<BasePatternAdapter.PatternItem>> setPatternHolders(List<SkuUnit2.PatternItem> patternSectionInfo) throws Exception {
        TraceSections.TraceSection section = TraceSections.beginSection("CameraPatternPalettePanel", "setHolders(List<SkuUnit.PatternHolder>)");
        final Single<List<BasePatternAdapter.PatternItem>> loadItemsSingle = patternAdapter.loadItems(patternSectionInfo);
        section.close();
        return loadItemsSingle;
    }

    /**
     * Runs on the main thread after the pattern items are loaded. Completable.fromCallable throws
     * away the returned value, so only an exception from these steps would fail the chain.
     */
    private Object onPatternsBound(final TraceSections.TraceSection section) throws Exception {
        prepareMenuItems();
        patternAdapter.clearSelection();
        // The sub menu is hidden when there are no patterns, and that changes the panel height.
        updatePatternVisibility();
        subMenuRecyclerView.setAdapter(patternAdapter);
        registerPatternClickListener();
        onPatternAdapterReady();
        section.close();
        return Completable.complete();
    }

    /**
     * Runs on the main thread in selectColorItem's chain, inside Completable.defer, so the pattern
     * list is built only after the new palette has been set.
     */
    private CompletableSource updateButtonsAndPatterns() throws Exception {
        updateExclusiveActionBtn();
        return loadPatternSection();
    }

    /**
     * The last step of selectColorItem; it runs only after the pattern list matches the new
     * palette.
     */
    private void onColorApplied() throws Exception {
        updatePreview();
        updateProductDisplay();
        if (shoppingEnabled || isSkipIntro) {
            updatePurchaseBottomBar();
        }
    }

    /**
     * initSection was opened in updateMenu and spans the adapter setup and both list loads.
     * afterInitRecyclerView gets !needToApply, so forBack is true when the lists were rebuilt
     * without applying.
     */
    private void onRecyclerViewsReady(TraceSections.TraceSection section, boolean needToApply) {
        section.close();
        updatePanelState(needToApply);
        afterInitRecyclerView(!needToApply);
    }

    /** Hook: both lists are built and the panel state follows them; forBack: rebuilt without applying (the panel came back). */
    public void afterInitRecyclerView(boolean forBack) {
    }

    /**
     * itemsReady comes from areItemsReady via toSingle. The series is loaded only when both lists
     * have a selection and nothing is being applied, that is, when the panel comes back; otherwise
     * the series bar is left as it was.
     */
    private CompletableSource loadSkuSeriesIfNeeded(boolean needToApply, Boolean itemsReady) throws Exception {
        if (itemsReady && !needToApply) {
            return Single.fromCallable(this::loadSkuSeries)
                    .subscribeOn(YmkDatabase.queryScheduler)
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSuccess(this::bindSkuSeries)
                    .ignoreElement();
        }
        return Completable.complete();
    }

    /** The SKU series bar shows when the panel's SKU unit listed any SKU. */
    public void bindSkuSeries(List<?> series) {
        View container = findPanelView(R.id.skuSeriesContainer);
        if (container != null) {
            container.setVisibility(CollectionUtils.isEmpty(series) ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Called from doOnComplete at the end of updateMenu, so the outer section is closed only when
     * the whole chain succeeds.
     */
    public static void logMenuUpdated(TraceSections.TraceSection section) throws Exception {
        Log.debug("CameraPatternPalettePanel", "end of updateMenu");
        section.close();
    }

    /**
     * The callable runs on ApplyEffectCtrl's executor. The returned task completes with the
     * builder the callable made, which applyEffectTask then passes on to applyEffect.
     */
    public ListenableFutureTask<ApplyEffectCtrl.ConfigurationBuilder> submitEffectTask(Callable<ApplyEffectCtrl.ConfigurationBuilder> task) {
        final ListenableFutureTask<ApplyEffectCtrl.ConfigurationBuilder> futureTask = ListenableFutureTask.create(task);
        getCameraCtrl().getApplyEffectCtrl().getExecutor().submit(futureTask);
        return futureTask;
    }

    /**
     * There are two paths. With a SKU unit and a template name for the mode, the template's effect
     * is restored without rebuilding the lists. Otherwise the palette goes back to position 0, the
     * patterns are cleared, and the consultation's SKU responses are bound again or dropped.
     */
    @Override
    public final void onCancelled() {
        if (skuUnit != null && !TextUtils.isEmpty(MakeupCamBaseCtrl.getTemplateNameForMode(getBeautyMode()))) {
            // The busy dialog is taken before the reload starts; doFinally closes it whether the
            // reload completes or fails.
            Session dialogController = getDialogController();
            // The template is built in advisor form only when the user is both in a consultation
            // and the advisor.
            addDisposable(reloadEffect(false, false, TemplateHelper.buildTemplate(LiveSettings.getInstance(), getBeautyMode(), getPanelType(),
                    panelButtons.isInConsultation() && panelButtons.isAdvisor()))
                    .doFinally(dialogController::close)
                    .subscribe(Functions.EMPTY_ACTION, e -> logEffectSettingError(e)));
            return;
        }
        CameraPaletteAdapter adapter = paletteAdapter;
        if (adapter != null) {
            adapter.setSelectedPosition(0);
            patternAdapter.clearSelection();
            // Only the advisor in a consultation keeps the per-SKU product responses on the
            // palette items; everyone else has them cleared.
            if (panelButtons.isAdvisor() && panelButtons.isInConsultation()) {
                Map<String, QueryProductBySkuResponse> skuItemResponses = VideoConsultationUtility.getCurrentInstance().getSkuItemResponses();
                paletteAdapter.setSkuItemResponses(skuItemResponses, doServerMessage, panelDataSource);
            } else {
                paletteAdapter.clearSkuItemResponses();
            }
        }
        // Runs even when paletteAdapter is null, so the views still follow whatever selection
        // remains.
        refreshPanelState();
        onSelectionCleared();
    }

    /**
     * The path taken by the palette list's NONE entry and by resetToDefault. It clears the pattern
     * selection and the unit's colour, and puts the purchase button into its "please select a
     * product" state.
     */
    public void selectPaletteItem(int paletteItemIndex) {
        paletteAdapter.setSelectedPosition(paletteItemIndex);
        patternAdapter.clearSelection();
        updateExclusiveActionBtn();
        refreshPanelState();
        skuUnit.clearSelectedColor();
        if (shoppingEnabled || isSkipIntro) {
            updatePurchaseButtonState(true);
        }
        onNoneSelected();

        // In a meeting, the mode is also taken out of the live settings, and the pattern list is
        // reloaded off the main thread, from the variants of the palette adapter because no
        // palette is selected.
        if (VideoConsultationUtility.isInMeeting()) {
            LiveSettings.getInstance().removeMode(getBeautyMode());

            Single.fromCallable(this::loadPatternItems)
                    .subscribeOn(YmkDatabase.queryScheduler)
                    .flatMap(list -> applyPatternHolders(list))
                    .subscribe(SingleObservers.ignore());
        }
    }

    /**
     * Runs as one chain. First the palette and its SKU are set, then the active pattern is synced,
     * then the pre-apply hook runs (asked to apply unless in look mode). Back on the main thread
     * the buttons are updated and the pattern list is reloaded for the new palette, and finally
     * onColorApplied runs.
     */
    public void selectColorItem(int selectedPosition) {
        Session dialogController = getDialogController();
        // Completable.fromRunnable runs this on the thread that subscribes, which is the main
        // thread when a click calls selectColorItem.
        Completable
                .fromRunnable(() -> onColorItemSelectedAsync(selectedPosition))
                .observeOn(YmkDatabase.queryScheduler)
                .andThen(syncCurrentPattern())
                .andThen(createPreApplyCompletable(!skuUnit.isLookMode()))
                .observeOn(AndroidSchedulers.mainThread())
                .andThen(Completable.defer(() -> updateButtonsAndPatterns()))
                .doFinally(dialogController::close)
                .subscribe(CompletableObservers.forAction(() -> onColorApplied()));
    }

    /**
     * Runs on the main thread in one pass. It sets the pattern, makes sure a palette is selected
     * (the default one if none is), and then pushes that palette's SKU and palette to the unit
     * before the preview and product info are refreshed.
     */
    public void selectPatternItem(int patternItemIndex) {
        patternAdapter.setSelectedPosition(patternItemIndex);
        ScrollHelper.scrollToCenterItem(subMenuRecyclerView, patternItemIndex);
        // getSelectedItem is read right after setSelectedPosition, so patternItemIndex must be a
        // valid position in the pattern list.
        skuUnit.setSelectedPattern(patternAdapter.getSelectedItem().getPatternItem());
        syncPaletteSelection();
        if (paletteAdapter.hasSelectedPalette()) {
            final SkuUnit2.PaletteItem selectedPaletteItem = paletteAdapter.getSelectedItem().getPaletteItem();
            // The SKU is set before the palette. setSelectedSku swaps the SKU info and keeps the
            // earlier palette only if that palette belongs to the new SKU; setting the palette
            // afterwards makes the unit match the list in every case.
            setSelectedSku(selectedPaletteItem.getSku());
            skuUnit.setSelectedPalette(selectedPaletteItem);
        }

        updateExclusiveActionBtn();
        updatePreview();
        updateProductDisplay();
        if (shoppingEnabled || isSkipIntro) {
            updatePurchaseBottomBar();
        }
    }

    /**
     * Puts the purchase views into a no-product state: prices are emptied and hidden and sold-out
     * is hidden. enableBottomBar decides whether the button is active and asks the user to pick a
     * product, and hidePurchaseView hides the button. updatePurchaseBottomBar calls it with
     * (false, true) before each lookup, so the previous product never stays on screen.
     */
    public final void bindPurchaseButton(boolean enableBottomBar, boolean hidePurchaseView) {
        if (sellingPriceView != null) {
            sellingPriceView.setText("");
            sellingPriceView.setVisibility(View.GONE);
        }

        if (originalPriceView != null) {
            originalPriceView.setText("");
            originalPriceView.setVisibility(View.GONE);
        }

        if (addToCartButton != null) {
            if (enableBottomBar) {
                addToCartButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The prompt is shown only while the activity is alive; a tap after it has
                        // finished does nothing.
                        if (HangupListeners.isActivityAlive(getActivity())) {
                            new AlertDialog.StyledBuilder(getActivity())
                                    .setNoTitle()
                                    .setMessageRes(R.string.ycs_please_select_a_product)
                                    .setPositiveButtonRes(R.string.dialog_Ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    }).show10();
                        }
                    }
                });
                addToCartButton.setEnabled(true);
            } else {
                addToCartButton.setOnClickListener(null);
                addToCartButton.setEnabled(false);
            }
            addToCartButton.setVisibility(hidePurchaseView ? View.GONE : View.VISIBLE);
        }
        if (soldOutView != null) {
            soldOutView.setVisibility(View.GONE);
        }
    }

    /**
     * @return true to update the UI if needed, otherwise return false for no refresh
     */
    public boolean updateProductDisplay() {
        // In a meeting the call's listener is first told that no product is selected.
        if (VideoConsultationUtility.isInMeeting() && doServerMessage.getListener() != null) {
            doServerMessage.getListener().setProductSelected(false);
        }

        if (!panelButtons.isProductInfoEnabled()) {
            hideProductInfo();
            return false;
        }

        // An empty string stands for "nothing selected". As written in this class,
        // updateProductInfo reads only whether the pattern and palette GUIDs are empty, and does
        // not use the colour GUID.
        final String paletteGuid = paletteAdapter.hasSelectedPalette() ? paletteAdapter.getSelectedItem().getItemGuid() : "";
        final String patternGuid = patternAdapter.hasSelectedPattern() ? patternAdapter.getSelectedItem().getItemGuid() : "";
        final String selectedColorGuid = paletteAdapter.hasSelectedPalette() ? paletteAdapter.getSelectedItem().getPaletteItem().getSubPaletteId() : "";
        return updateProductInfo(patternGuid, paletteGuid, selectedColorGuid);
    }

    /**
     * The bar shows only when the unit is in look mode, shopping is not hidden and the intent
     * carries no event. Example: look mode with shopping shown but with an event in the intent
     * gives GONE.
     */
    public void updateLiveBarVisibility() {
        if (bottomBarUnit == null) {
            return;
        }
        // A finished activity counts as having no event, so it cannot hide the bar this way.
        boolean hasHottestEvent = HangupListeners.isActivityAlive(getActivity()) && EventUnit.hasEvent(getActivity().getIntent());
        bottomBarUnit.setVisibility(!skuUnit.isLookMode() || cameraCtrl.isShoppingHidden() || hasHottestEvent ? View.GONE : View.VISIBLE);
    }

    /**
     * The menu is counted only while the sub menu is VISIBLE. The two heights share their first
     * two dimensions and the extra 1.0f, and differ only in the third dimension resource.
     */
    @Override
    public float getPanelHeight() {
        View view = subMenuRecyclerView;
        if (view != null && view.getVisibility() == View.VISIBLE) {
            return getPanelHeightWithMenu();
        }
        return getPanelHeightNoMenu();
    }

    /**
     * activeCartId may be null and is passed on as it is. On success, and only if the response is
     * non-null and the activity is alive, the cart widget takes the returned cart id and total
     * quantity and the add-to-cart toast layout is shown; a failure is only logged.
     */
    public final void addProductToCart(String productId, Long activeCartId) {
        ListenableFuture<AddProductResponse>
                published = NetworkStore.INSTANCE.addProduct(productId, activeCartId);
        FutureCallbacks.addCallback(published, new FutureCallback<AddProductResponse>() {
            @Override
            public void onSuccess(AddProductResponse response) {
                if (response != null && HangupListeners.activityAlive(getActivity()).isAlive()) {
                    cameraCtrl.getShoppingCartWidget().updateCart(response.cartId, response.totalQuantity);
                    ToastHelper.showLayout(getActivity(), R.layout.add_to_cart);
                }
            }

            @Override
            public void onFailure(@NonNull Throwable t) {
                Log.warnThrowable("CameraPatternPalettePanel", "", t);
            }
        });
    }

    /**
     * The top spacer takes the opposite visibility, so the gap above the palette list appears
     * exactly when the pattern menu is hidden.
     */
    public void setLiveColorVisibility(boolean visible) {
        getSubMenuRecyclerView().setVisibility(visible ? View.VISIBLE : View.GONE);
        findPanelView(R.id.liveColorContainerViewTopSpace).setVisibility(visible ? View.GONE : View.VISIBLE);
    }

    /**
     * There are four cases. Items ready and needToApply: the preview is updated. Items ready
     * without needToApply: a pending preview is flushed and the product name is shown. Items not
     * ready: the UI is reset, and with needToApply the current effect is applied, with its future
     * also handed to doServerMessage when effects are synced for a call. The purchase bar and the
     * layout height follow in every case.
     */
    public void updatePanelState(boolean needToApply) {
        TraceSections.TraceSection actionSection = TraceSections.beginSection("CameraPatternPalettePanel", "updateExclusiveActionBtn");
        updateExclusiveActionBtn();
        actionSection.close();

        TraceSections.TraceSection readySection = TraceSections.beginSection("CameraPatternPalettePanel", "areItemsReady");
        boolean itemsReady = areItemsReady();
        readySection.close();

        if (itemsReady) {
            if (needToApply) {
                TraceSections.TraceSection previewSection = TraceSections.beginSection("CameraPatternPalettePanel", "updatePreview");
                updatePreview();
                previewSection.close();
            } else {
                // Only a preview owed by an earlier failed apply (PENDING) is applied again here;
                // otherwise the existing effect is left alone.
                if (previewState.isPending()) {
                    updatePreview();
                    previewState = defaultPreviewState;
                }
                TraceSections.TraceSection nameSection = TraceSections.beginSection("CameraPatternPalettePanel", "showProductNameAndColorNumber");
                showProductNameAndColorNumber(skuUnit);
                nameSection.close();
            }
        } else {
            TraceSections.TraceSection resetSection = TraceSections.beginSection("CameraPatternPalettePanel", "resetUiForNoEffect");
            resetUiForNoEffect();
            resetSection.close();
            if (needToApply) {
                TraceSections.TraceSection applySection = TraceSections.beginSection("CameraPatternPalettePanel", "needToApply");
                // During a call the same future goes to doServerMessage, so the other side
                // receives the effect that was just applied.
                if (panelButtons.isEnabledForCall()) {
                    ListenableFuture<ApplyEffectCtrl.EffectFeature> future = applyCurrentEffect();
                    doServerMessage.syncEffect(future);
                } else {
                    applyCurrentEffect();
                }
                applySection.close();
            }
        }
        if (shoppingEnabled || isSkipIntro) {
            TraceSections.TraceSection purchaseSection = TraceSections.beginSection("CameraPatternPalettePanel", "updatePurchaseBottomBar");
            updatePurchaseBottomBar();
            purchaseSection.close();
        }
        TraceSections.TraceSection layoutSection = TraceSections.beginSection("CameraPatternPalettePanel", "triggerLayoutHeightChanged");
        triggerLayoutHeightChanged();
        layoutSection.close();
    }

    @WorkerThread
    public ListenableFuture<ApplyEffectCtrl.EffectFeature> applyEffect(@NonNull ApplyEffectCtrl.ConfigurationBuilder configurationBuilder) {
        // Fails unless called on a worker thread. Reading getSetting(0) assumes the builder has at
        // least one setting.
        ThreadChecks.assertWorkerThread();
        // The colours of slot 0 become the mode's live colour state before the effect is built and applied.
        LiveSettings.getInstance().getEffectState().put(getBeautyMode(), new java.util.ArrayList<>(configurationBuilder.getSetting(0).colors));
        // The effect is built only after the colours are stored, and the live camera's future for
        // applying it is returned unchanged.
        final ApplyEffectCtrl.EffectFeature effectFeature = configurationBuilder.build();
        return cameraCtrl.getLiveCamCtrl().applyEffect(effectFeature);
    }

    /**
     * The advisor in a consultation gets the SKU item responses on the palette items. Without
     * EC-link support the method stops there, so no SKU panel helper is made and onSkuPanelClosed
     * does not run. Otherwise live shopping binds an item holder that adds to the cart, and
     * everything else binds the SKU panel by type.
     */
    public final void setupVideoConsultation() {
        if (panelButtons.isAdvisor() && panelButtons.isInConsultation()) {
            Map<String, QueryProductBySkuResponse> response
                    = VideoConsultationUtility.getCurrentInstance().getSkuItemResponses();
            paletteAdapter.setSkuItemResponses(response, doServerMessage, panelDataSource);
        }

        if (!VideoConsultationUtility.getCurrentInstance().isEcLinkSupported()) {
            return;
        }
        createSkuPanelHelper();
        // The condition is checked when the helper wants to show shopping, so it follows later
        // changes to cameraCtrl.isShoppingHidden.
        skuPanelHelper.setShowCondition(() -> canShowShopping());

        if (shoppingEnabled) {
            skuPanelHelper.bindItemWithListener(paletteAdapter, new SkuUnit.ItemHolder(getActivity(), paletteAdapter, getPanelType()) {
                @Override
                public void onAction(SkuUnit2.SkuItem<?> item, YMKFeatures.EventFeature eventFeature) {
                    new YMKLiveCamEvent(YMKLiveCamEvent.Operation.ADD_TO_CART_ON_BALL,
                            cameraCtrl.getEventSource(),
                            cameraCtrl.getEventSourceDetail())
                            .putFeatureGuids(getBeautyMode().getEventFeature(), item.getSkuGuid(), item.getItem().getId()).logSync();
                }

                @Override
                public void onNeedDownload(SkuUnit2.SkuItem<?> item) {
                    final Long activeCartId = cameraCtrl.getShoppingCartWidget().getCartId();
                    // For hair modes the product is the pattern's SKU, otherwise the palette's
                    // SKU. updatePurchaseBottomBar and VideoConsultationButtonListener use the
                    // same rule.
                    final String skuForCart = (SkuTemplateUtils.isHairSku(getBeautyMode()) ? skuUnit.getPatternSku() : skuUnit.getPaletteSku()).getSkuItemGuid();
                    QueryProductByLookResponse lookResponse = lookProductCache.get(skuForCart);
                    QueryProductBySkuResponse responses = skuProductCache.get(skuForCart);
                    String productId = lookResponse != null ? lookResponse.productId : (responses != null ? responses.productId : null);
                    // No product ID in either cache means the item cannot be added. The toast is
                    // posted rather than shown inline.
                    if (TextUtils.isEmpty(productId)) {
                        PfCommons.post(new Runnable() {
                            @Override
                            public void run() {
                                showItemUnavailable();
                            }
                        });
                    } else {
                        addProductToCart(productId, activeCartId);
                    }
                }

                private void showItemUnavailable() {
                    ToastUtils.showRes(R.string.item_not_available);
                }
            });
        } else {
            openSkuPanel();
        }

        onSkuPanelClosed();
    }

    /**
     * Two stages: the callable builds the configuration on the effect executor, then
     * applyEffectChecked applies that builder. The returned future ends with the applied feature.
     */
    public ListenableFuture<ApplyEffectCtrl.EffectFeature> applyEffectTask(final Callable<ApplyEffectCtrl.ConfigurationBuilder> task) {
        return ChainedFuture.wrap(submitEffectTask(task))
                .transformAsync(configurationBuilder -> applyEffectChecked(configurationBuilder));
    }

    /**
     * Both the COLOR and NONE item types return true on every path. A tap on the item that is
     * already selected, or while panelButtons is locked, changes nothing. A COLOR tap runs the
     * asynchronous selectColorItem chain; a NONE tap clears the selection and refreshes the
     * preview right away.
     */
    public void setupPaletteClickListeners() {
        paletteAdapter.setClickAction(CameraPaletteAdapter.LivePaletteAdapter.ViewType.COLOR.ordinal(), new SelectableAdapter.ClickPredicate() {
            @Override
            public boolean accepts(SelectableAdapter.SelectableViewHolder selectableViewHolder) {
                if (selectableViewHolder.getAdapterPosition() == paletteAdapter.getFirstSelectedPosition()) {
                    return true;
                }
                if (panelButtons.isLocked()) {
                    return true;
                }

                // The tryout is started before the selection changes, in both handlers.
                LiveBaseFragment.startTryoutWithoutAnimation();
                selectColorItem(selectableViewHolder.getAdapterPosition());
                return true;
            }
        });

        paletteAdapter.setClickAction(CameraPaletteAdapter.LivePaletteAdapter.ViewType.NONE.ordinal(), new SelectableAdapter.ClickPredicate() {
            @Override
            public boolean accepts(SelectableAdapter.SelectableViewHolder selectableViewHolder) {
                if (selectableViewHolder.getAdapterPosition() == paletteAdapter.getFirstSelectedPosition()) {
                    return true;
                }
                if (panelButtons.isLocked()) {
                    return true;
                }
                LiveBaseFragment.startTryoutWithoutAnimation();
                selectPaletteItem(selectableViewHolder.getAdapterPosition());
                updatePreview();
                // Empty GUIDs make updateProductInfo hide the product info after a NONE pick.
                updateProductInfo("", "", "");
                return true;
            }
        });
    }

    /**
     * Called from onActivityCreated and depends on bindViews having found both close-button
     * containers. The background is opaque unless the panel is transparent or the camera was
     * launched from a shop, has meeting info or skips the intro; hair panels outside the console
     * use their own colours, and video mode uses the video colours.
     */
    public void setupPanelTransparent() {
        Log.debug("CameraPatternPalettePanel", "setupPanelTransparent. isHairCategory " + isHairCategory);
        if (!HangupListeners.fragmentAndActivityAlive(this).isAlive()) {
            return;
        }
        final int panelTransparentColor;
        // Example: launched from a shop, the transparent colour is the fully transparent one, and
        // finalColor also takes it.
        if (!isLaunchedFromShop && !hasMeetingInfo && !isSkipIntro) {
            panelTransparentColor = ResourceUtils.getColor(R.color.camera_panel_background_half_transparent);
        } else {
            panelTransparentColor = ResourceUtils.getColor(R.color.camera_panel_background_full_transparent);
        }
        final int colorTransparentVideo = ResourceUtils.getColor(R.color.camera_panel_background_transparent_video);
        int finalColor = ResourceUtils.getColor(R.color.camera_panel_background);
        if (cameraCtrl.isPanelTransparent() || isLaunchedFromShop || hasMeetingInfo || isSkipIntro) {
            finalColor = panelTransparentColor;
        }

        if (isHairCategory && !SkuDownloader.ConsoleSkuDownloader.isConsoleActive()) {
            final int colorBackground_hair = ResourceUtils.getColor(R.color.hair_dye_multi_color_camera_background);
            final int colorBackground_video_hair = ResourceUtils.getColor(R.color.hair_dye_multi_color_camera_video_background);
            findPanelView(R.id.liveColorContainerView).setBackgroundColor(cameraCtrl.isVideoMode() ? colorBackground_video_hair : colorBackground_hair);
            findPanelView(R.id.liveColorContainerViewTopSpace).setBackgroundColor(panelTransparentColor);
            findPanelView(R.id.camera_pattern_menu_container).setBackgroundColor(panelTransparentColor);
        } else {
            findPanelView(R.id.liveColorContainerView).setBackgroundColor(cameraCtrl.isVideoMode() ? colorTransparentVideo : finalColor);
            findPanelView(R.id.liveColorContainerViewTopSpace).setBackgroundColor(cameraCtrl.isVideoMode() ? colorTransparentVideo : finalColor);
            findPanelView(R.id.camera_pattern_menu_container).setBackgroundColor(cameraCtrl.isVideoMode() ? colorTransparentVideo : finalColor);
        }
        findPanelView(R.id.skuSeriesContainer).setBackgroundColor(!cameraCtrl.isVideoMode() ? finalColor : colorTransparentVideo);

        int buttonColor;
        // In video mode, lip modes get the half-transparent video colour and every other mode the
        // transparent video colour; photo mode starts from the half-transparent close-button
        // colour.
        if (cameraCtrl.isVideoMode()) {
            if (getBeautyMode() != BeautyMode.LIP_STICK && getBeautyMode() != BeautyMode.LIP_ART) {
                buttonColor = ResourceUtils.getColor(R.color.camera_panel_background_transparent_video);
            } else {
                buttonColor = ResourceUtils.getColor(R.color.camera_panel_background_half_transparent_video);
            }
        } else {
            buttonColor = ResourceUtils.getColor(R.color.camera_panel_close_button_haf_transparent);
        }

        final int closeButtonFullTransparent = ResourceUtils.getColor(R.color.camera_panel_close_button);
        // An opaque panel outside hair mode replaces the button colour with the plain close-button
        // colour, whatever was chosen above.
        if (!cameraCtrl.isPanelTransparent() && !isHairCategory) {
            buttonColor = closeButtonFullTransparent;
        }
        liveCloseButtonContainer.setBackgroundColor(buttonColor);
        skuCloseButtonContainer.setBackgroundColor(buttonColor);

        // Lip modes paint the pattern menu with the button colour, overriding the background set
        // above.
        if (getBeautyMode() == BeautyMode.LIP_STICK || getBeautyMode() == BeautyMode.LIP_ART) {
            findPanelView(R.id.camera_pattern_menu_container).setBackgroundColor(buttonColor);
        }

        if (cameraCtrl.isVideoMode()) {
            ImageView cameraCloseButton = liveCloseButtonContainer.findViewById(R.id.live_cam_close_button_icon_image);
            cameraCloseButton.setImageResource(R.drawable.image_selector_video_feature_icon);
            ImageView skuCloseBtn = skuCloseButtonContainer.findViewById(R.id.sku_close_button_icon_image);
            skuCloseBtn.setImageResource(R.drawable.image_selector_video_feature_icon);
        }

        // Runs last, so when hasMeetingInfo is set its close-button colours and icons replace
        // those set above.
        setupVideoConsultationStyle();
    }

    @Override
    public Completable updateMenu(boolean needToApply) {
        // The new NotAnError records the caller's stack, so the debug log shows who asked for the
        // rebuild.
        Log.debugThrowable("CameraPatternPalettePanel", "updateMenu needToApply: " + needToApply, new NotAnError());
        TraceSections.TraceSection section = TraceSections.beginSection("CameraPatternPalettePanel", "updateMenu");
        TraceSections.TraceSection initSection = TraceSections.beginSection("CameraPatternPalettePanel", "initRecyclerView");
        return initAllRecyclerViews()
                .andThen(createPreApplyCompletable(needToApply))
                .observeOn(AndroidSchedulers.mainThread())
                .andThen(Completable.fromRunnable(() -> onRecyclerViewsReady(initSection, needToApply)))
                .toSingle(this::areItemsReady)
                .flatMapCompletable(itemsReady -> loadSkuSeriesIfNeeded(needToApply, itemsReady))
                .doOnComplete(() -> logMenuUpdated(section));
    }

    /**
     * Without a selected palette, selectPatternItem would have no SKU to push, so the adapter's
     * default palette is selected first.
     */
    public void syncPaletteSelection() {
        if (!paletteAdapter.hasSelectedPalette()) {
            CameraPaletteAdapter adapter = paletteAdapter;
            adapter.setSelectedPosition(adapter.getDefaultPalettePosition());
        }
    }

    /**
     * In look mode the pattern list is kept and only scrolled, unless isSkuSelectionLocked, which
     * is false in this class. Otherwise the list is rebuilt for the current palette and then
     * scrolled on the main thread.
     */
    public Completable loadPatternSection() {
        if (skuUnit.isLookMode() && !isSkuSelectionLocked()) {
            scrollToActivePattern();
            return Completable.complete();
        }

        return initPatternRecyclerView()
                .observeOn(AndroidSchedulers.mainThread())
                .doOnComplete(this::scrollToActivePattern);
    }

    /**
     * Returns the first applied color index of the current beauty mode, or resolves the requested
     * index through the SKU when there is none or the current effect should be kept.
     */
    @WorkerThread
    public int resolveColorIndex(int requestedColorIndex, boolean keepCurrentEffectIfPresent) {
        // Example: the live effect has colour index 3 and keepCurrentEffectIfPresent is false, so
        // 3 is returned. With keepCurrentEffectIfPresent true and a request of 2, the SKU unit
        // resolves 2 and its answer is returned.
        ThreadChecks.assertWorkerThread();

        List<YMKPrimitiveData.ColorData> innerEffects = LiveSettings.getInstance().getEffects(getBeautyMode());
        if (!CollectionUtils.isEmpty(innerEffects) && !keepCurrentEffectIfPresent) {
            return innerEffects.get(0).getIndex();
        }

        SkuUnit2.RenderParams params = new SkuUnit2.RenderParams.RenderParamsBuilder()
                .setColorIndex(requestedColorIndex)
                .build();
        return skuUnit.resolveColor(params).getColorIndex();
    }

    /**
     * getDefaultPatternPosition gives -1 for an empty list, so the second check makes sure there
     * is a selection before scrolling.
     */
    public void scrollToActivePattern() {
        if (!patternAdapter.hasSelectedPattern()) {
            patternAdapter.setSelectedPosition(getDefaultPatternPosition());
        }

        if (patternAdapter.hasSelectedPattern()) {
            ScrollHelper.postScrollIntoView(subMenuRecyclerView, patternAdapter.getFirstSelectedPosition(), true);
        }
    }

    @Override
    public void onFling(FlingGestureListener.Direction direction) {
        // Only horizontal flings change the colour; any other direction returns straight away.
        switch (direction) {
            case LEFT:
            case RIGHT:
                break;
            default:
                return;
        }
        CameraPaletteAdapter palette = getPaletteAdapter();
        // No fling works on an empty palette list or while LiveMakeupCtrl blocks colour slides.
        if (palette != null && palette.getItemCount() != 0 && !LiveMakeupCtrl.isColorSlideBlocked()) {
            // With no selection the fling starts from {0}. start is 1, so a fling never lands on
            // index 0. Example: 6 items, no selection, RIGHT gives -1, which wraps to 5.
            Collection<Integer> currentSelection = palette.hasSelection() ? palette.getSelectedPositions() : Collections.singleton(0);
            int index = nextWrappedIndex(direction, 1, palette.getItemCount(), currentSelection);
            // -1 means no valid target, so the list is neither scrolled nor changed.
            if (index != -1) {
                ScrollHelper.postScrollIntoViewDefault(getPaletteRecyclerView(), index);
                selectColorItem(index);
            }
        }
    }

    public void setupRecyclerViews() {
        TraceSections.TraceSection section = TraceSections.beginSection("CameraPatternPalettePanel", "setupRecyclerView");

        logPanelEvent("setupRecyclerView");

        mainRecyclerView = getPaletteRecyclerView();
        // A null item animator stops RecyclerView's change animation, so re-binding on a selection
        // change does not flash.
        mainRecyclerView.setItemAnimator(null);

        paletteAdapter = createPaletteAdapter(cameraCtrl.isVideoMode());
        // Both adapters get the same touch listener, so a consultation client is blocked on the
        // palettes and the patterns alike.
        paletteAdapter.setOnItemTouchListener(recyclerTouchListener);

        subMenuRecyclerView = (RecyclerView) findPanelView(R.id.livePanelSubMenuRecyclerView);
        subMenuRecyclerView.setItemAnimator(null);

        patternAdapter = createPatternAdapter(subMenuRecyclerView, cameraCtrl.isVideoMode());
        patternAdapter.setOnItemTouchListener(recyclerTouchListener);

        section.close();
    }

    @WorkerThread
    public List<SkuUnit2.PatternItem> loadPatternItems() {
        ThreadChecks.assertWorkerThread();

        if (paletteAdapter.hasSelectedPalette() || skuUnit.isLookMode()) {
            return skuUnit.getPatterns();
        }
        return paletteAdapter.loadSkuVariants(skuUnit);
    }

    /**
     * Does nothing without meeting info. Otherwise both close buttons get the consultation colour
     * and close icon, replacing what setupPanelTransparent set.
     */
    public final void setupVideoConsultationStyle() {
        if (!hasMeetingInfo) {
            return;
        }
        final int closeButtonColor = ResourceUtils.getColor(R.color.camera_panel_close_button_haf_transparent_video_consultation);
        liveCloseButtonContainer.setBackgroundColor(closeButtonColor);
        ((ImageView) liveCloseButtonContainer.findViewById(R.id.live_cam_close_button_icon_image))
                .setImageResource(R.drawable.image_selector_video_consultation_close_button);
        skuCloseButtonContainer.setBackgroundColor(closeButtonColor);
        ((ImageView) skuCloseButtonContainer.findViewById(R.id.sku_close_button_icon_image))
                .setImageResource(R.drawable.image_selector_video_consultation_close_button);
    }

    @Override
    public void resetToDefault() {
        // The fragment and its activity must both be alive, or nothing is reset.
        if (!HangupListeners.fragmentAndActivityAlive(this).isAlive()) {
            return;
        }
        // Resetting needs the adapters, both lists and the unit. selectPaletteItem(0) runs first
        // and uses the unit, and only then does the unit's selection reset.
        if (areViewsReady() && skuUnit != null) {
            selectPaletteItem(0);
            ScrollHelper.postScrollIntoViewDefault(mainRecyclerView, 0);
            resetUiForNoEffect();
            skuUnit.resetSelection();
        }
    }

    /**
     * Sets and centres the palette, then gives the unit that palette and its SKU. Because the SKU
     * passed in is the palette's own, setSelectedSku puts this palette back whenever it changes
     * the SKU.
     */
    public void onPaletteItemApplied(final int index) {
        paletteAdapter.setSelectedPosition(index);
        ScrollHelper.scrollToCenterItem(mainRecyclerView, index);

        final SkuUnit2.PaletteItem item = paletteAdapter.getSelectedItem().getPaletteItem();
        skuUnit.setSelectedPalette(item);
        setSelectedSku(item.getSku());

        // The extra view shows only when WinkyLuxHelper is not enabled, the palette has a SKU item
        // GUID, and its SKU GUID is in WinkyLuxHelper's product list; any other case hides it.
        if (!WinkyLuxHelper.getWinkyEnabled() && !StringUtils2.isEmpty(item.getSkuItemGuid())
                && WinkyLuxHelper.getWinkyProducts().contains(item.getSku().getGuid())) {
            if (winkyLuxView != null) {
                winkyLuxView.setVisibility(View.VISIBLE);
                winkyLuxDivider.setVisibility(View.VISIBLE);
            }
        } else {
            if (winkyLuxView != null) {
                winkyLuxView.setVisibility(View.GONE);
                winkyLuxDivider.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Reads the intent's SkuGuid and LIVE_PRODUCTS extras. Each product string is parsed from
     * JSON, and it is kept only if it is for that SKU and has a SKU item GUID. shoppingEnabled
     * changes only when both extras are present; otherwise it keeps its value.
     */
    public final void readIntentProducts() {
        final Activity activity = getActivity();
        if (HangupListeners.isActivityAlive(activity)) {
            final Intent intent = activity.getIntent();
            final String skuGuid = intent.getStringExtra("SkuGuid");
            final List<String> products = intent.getStringArrayListExtra("LIVE_PRODUCTS");
            if (!TextUtils.isEmpty(skuGuid) && !CollectionUtils.isEmpty(products)) {
                for (String product : products) {
                    // A product string that fails to parse gives null and is skipped, and a later
                    // product with the same SKU item GUID replaces an earlier one.
                    final QueryProductByLookResponse response = Model.parseFromJSON(QueryProductByLookResponse.class, product);
                    if (response != null && TextUtils.equals(response.skuGuid, skuGuid)
                            && !StringUtils2.isEmpty(response.skuItemGuid)) {
                        lookProductCache.put(response.skuItemGuid, response);
                    }
                }
                shoppingEnabled = !lookProductCache.isEmpty();
            }
        }
    }

    /**
     * Reads the unit's active pattern on the database scheduler and, on the main thread, makes it
     * the unit's selected pattern, so a new palette starts from the pattern that is already
     * active.
     */
    public Completable syncCurrentPattern() {
        return Single.fromCallable(this::loadCurrentPattern)
                .subscribeOn(YmkDatabase.queryScheduler)
                .observeOn(AndroidSchedulers.mainThread())
                .flatMapCompletable(pattern -> setCurrentPatternAsync(pattern));
    }

    /**
     * The selling price is always shown; the original price depends on the case. Example: original
     * 20 and selling 15 shows a struck-out 20. Original 20 and selling 0 puts the formatted
     * original price in the selling view and hides the original view. Original 0 and selling 15
     * hides the original view. Equal prices hide it as well.
     */
    public final void showProductPrice(final QueryProductBySkuResponse item) {
        AlphaAnimation priceAnimation = new AlphaAnimation(0.1f, 1.0f);
        priceAnimation.setDuration(300L);
        priceAnimation.setInterpolator(new AccelerateInterpolator());

        setTextIfPresent(sellingPriceView, item.formattedSellingPrice);
        setVisibilityIfPresent(sellingPriceView, View.VISIBLE);
        // Compare original price and selling price
        try {
            // A missing original or selling price counts as "different", so the next checks decide
            // what to show.
            if (item.originalPrice == null
                    || item.sellingPrice == null
                    || PriceParser.parse(item.originalPrice)
                    != PriceParser.parse(item.sellingPrice)) {
                if (item.originalPrice == null
                        || PriceParser.parse(item.originalPrice)
                        != PriceParser.parse("0")) {
                    if (item.sellingPrice != null
                            && PriceParser.parse(item.sellingPrice)
                            == PriceParser.parse("0")) { // replace selling price
                        setVisibilityIfPresent(originalPriceView, View.GONE);
                        setTextIfPresent(sellingPriceView, item.formattedOriginalPrice);
                    } else {
                        setVisibilityIfPresent(originalPriceView, View.VISIBLE);
                        setTextIfPresent(originalPriceView, item.formattedOriginalPrice);
                    }
                } else {
                    setVisibilityIfPresent(originalPriceView, View.GONE);
                }
            } else {
                setVisibilityIfPresent(originalPriceView, View.GONE);
            }
        } catch (NumberFormatException ignore) {
        }

        // Both views share one animation object, so they fade in together from 0.1 to full alpha
        // over 300 ms.
        if (sellingPriceView != null) {
            (new Runnable() {
                @Override
                public void run() {
                    animateSellingPrice(priceAnimation);
                }
            }).run();
        }

        if (originalPriceView != null && originalPriceView.getVisibility() == View.VISIBLE) {
            (new Runnable() {
                @Override
                public void run() {
                    animateOriginalPrice(priceAnimation);
                }
            }).run();
        }
    }

    /** Loads and binds the palette list again (the selection is restored as after any palette load). */
    public void reloadPalettes() {
        // A failure is only logged, and the subscription is kept with the panel's other
        // disposables.
        addDisposable(initPaletteRecyclerView().subscribe(Functions.EMPTY_ACTION, e -> logEffectSettingError(e)));
    }

    /**
     * The section opens when this method is called; the query runs on YmkDatabase.queryScheduler
     * and the binding on the main thread.
     */
    public Completable initPaletteRecyclerView() {
        final TraceSections.TraceSection section = TraceSections.beginSection("CameraPatternPalettePanel", "initPaletteRecyclerView");

        return Single.fromCallable(this::loadPalettes)
                .subscribeOn(YmkDatabase.queryScheduler)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSuccess(list -> bindPalettes(section, list))
                .ignoreElement();
    }

    /**
     * In look mode the bar is hidden. Otherwise the purchase views are first reset to a disabled,
     * hidden state, and the current SKU is then looked up in the look cache, the SKU cache, and
     * finally the store.
     */
    public void updatePurchaseBottomBar() {
        if (skuUnit.isLookMode()) {
            if (purchaseBottomBar != null) {
                purchaseBottomBar.setVisibility(View.GONE);
            }
            return;
        }
        bindPurchaseButton(false, true);

        // Hair modes price the pattern's SKU, all others the palette's SKU.
        final String skuId = (SkuTemplateUtils.isHairSku(getBeautyMode()) ? skuUnit.getPatternSku() : skuUnit.getPaletteSku()).getSkuItemGuid();
        if (!TextUtils.isEmpty(skuId)) {
            if (lookProductCache.containsKey(skuId)) {
                showProductDetails(lookProductCache.get(skuId));
            } else if (skuProductCache.containsKey(skuId)) {
                showProductDetails(skuProductCache.get(skuId));
            } else {
                final List<String> skuItemIds = Collections.singletonList(skuId);
                FutureCallbacks.addCallback(NetworkStore.INSTANCE.queryProductBySku(skuItemIds), new FutureCallback<List<QueryProductBySkuResponse>>() {

                    @Override
                    public void onSuccess(@Nullable List<QueryProductBySkuResponse> result) {
                        // An empty or null answer is handled as a failure, which leaves the button
                        // disabled and hidden.
                        if (CollectionUtils.isEmpty(result)) {
                            onFailure(new Throwable("QueryProductBySku returns null"));
                            return;
                        }

                        final QueryProductBySkuResponse response = result.get(0);
                        if (SkuTemplateUtils.isHairSku(getBeautyMode())) { //hair sku
                            if (patternAdapter == null || patternAdapter.getSelectedItem() == null) {
                                onFailure(new IllegalStateException("Pattern adapter: " + patternAdapter + (patternAdapter != null ? " , active pattern: " + patternAdapter.getSelectedItem() : "")));
                                return;
                            }
                            // The default pattern item has no product, so the button gets the
                            // "please select a product" prompt instead.
                            if (patternAdapter.isDefaultItem(patternAdapter.getSelectedItem())) {
                                updatePurchaseButtonState(true);
                            } else if (patternAdapter.getSelectedItem().getItemGuid().equals(skuId)) {
                                showProductDetails(response);
                                skuProductCache.put(skuId, response);
                            }
                        } else {
                            if (paletteAdapter == null || paletteAdapter.getSelectedItem() == null) {
                                onFailure(new IllegalStateException("Palette adapter: " + paletteAdapter + (paletteAdapter != null ? " , active palette: " + paletteAdapter.getSelectedItem() : "")));
                                return;
                            }
                            //if selected is Header of palette items
                            if (paletteAdapter.isHeader(paletteAdapter.getSelectedItem())) {
                                updatePurchaseButtonState(true);
                            } else if (paletteAdapter.getSelectedItem().getItemGuid().equals(skuId)) {
                                showProductDetails(response);
                                skuProductCache.put(skuId, response);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        Log.warnThrowable("CameraPatternPalettePanel", "", e);
                        bindPurchaseButton(false, true);
                    }

                });
            }
        } else {
            // With no SKU item GUID for the selection, the item-not-available toast is shown.
            ToastUtils.showRes(R.string.item_not_available);
        }
    }

    /**
     * Loads and prepares the patterns on the database scheduler, loads the adapter items, then
     * binds them on the main thread in onPatternsBound. initAllRecyclerViews runs it after the
     * palettes because loadPatternItems asks the palette adapter.
     */
    public Completable initPatternRecyclerView() {
        final TraceSections.TraceSection section = TraceSections.beginSection("CameraPatternPalettePanel", "initPatternRecyclerView");

        return Single.fromCallable(this::loadPatterns)
                .subscribeOn(YmkDatabase.queryScheduler)
                .flatMap(list -> setPatternHolders(list))
                .observeOn(AndroidSchedulers.mainThread())
                .ignoreElement()
                .andThen(Completable.fromCallable(() -> onPatternsBound(section)));
    }

    /** The one-to-one consultation's tryout event of the panel's feature. */
    public void logTryoutEvent(YMK1To1TryoutEvent.Operation operation) {
        new YMK1To1TryoutEvent(getBeautyMode().getEventFeature(), panelButtons, operation).send();
    }

    /** A product the intent brought (LIVE_PRODUCTS) shows like one the SKU query answered. */
    public final void showProductDetails(final QueryProductByLookResponse item) {
        QueryProductBySkuResponse product = new QueryProductBySkuResponse();
        product.productId = item.productId;
        product.skuGuid = item.skuGuid;
        product.skuItemGuid = item.skuItemGuid;
        product.skuType = item.skuType;
        product.productName = item.productName;
        product.brandName = item.brandName;
        product.imageUrl = item.imageUrl;
        product.purchaseUrl = item.purchaseUrl;
        product.originalPrice = item.originalPrice;
        product.sellingPrice = item.sellingPrice;
        product.formattedOriginalPrice = item.formattedOriginalPrice;
        product.formattedSellingPrice = item.formattedSellingPrice;
        product.isSoldOut = item.isSoldOut;
        // The look response has no separate buyable flag here, so isBuyable copies
        // isAbleToAddToCart.
        product.isBuyable = item.isAbleToAddToCart;
        product.isAbleToAddToCart = item.isAbleToAddToCart;
        showProductDetails(product);
    }

    /**
     * Does nothing once the activity is gone. The button shows when the product can be added to
     * the cart or has a purchase URL; a tap adds to the cart and logs the event, or opens the
     * purchase URL through the activity when it is a Navigator.
     */
    public final void showProductDetails(final QueryProductBySkuResponse item) {
        if (HangupListeners.isActivityAlive(getActivity())) {
            showProductPrice(item);

            if (soldOutView != null) {
                soldOutView.setVisibility(item.isSoldOut ? View.VISIBLE : View.GONE);
            }

            if (addToCartButton != null) {
                addToCartButton.setVisibility(item.isAbleToAddToCart
                        || !StringUtils2.isEmpty(item.purchaseUrl) ? View.VISIBLE : View.GONE);
                addToCartButton.setEnabled(true);
                addToCartButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (item.isAbleToAddToCart) {
                            // The cart add needs a cart widget; the event is logged even when
                            // there is none, as long as the activity exists.
                            if (cameraCtrl != null && cameraCtrl.getShoppingCartWidget() != null) {
                                final Long activeCartId = cameraCtrl.getShoppingCartWidget().getCartId();
                                addProductToCart(item.productId, activeCartId);
                            }
                            if (getActivity() != null) {
                                if (CameraCtrl.isHairCam(getActivity().getIntent())) {
                                    new YMKHairCamEvent(YMKHairCamEvent.Operation.ADD_TO_CART)
                                            .addFeatureGuids(getBeautyMode().getEventFeature(), item.skuGuid, item.skuItemGuid)
                                            .logSync();
                                } else {
                                    new YMKLiveCamEvent(YMKLiveCamEvent.Operation.ADD_TO_CART,
                                            cameraCtrl.getEventSource(),
                                            cameraCtrl.getEventSourceDetail())
                                            .putFeatureGuids(getBeautyMode().getEventFeature(), item.skuGuid, item.skuItemGuid)
                                            .logSync();
                                }
                            }

                        } else {
                            FragmentActivity activity = CameraPatternPalettePanel.this.getActivity();
                            if (HangupListeners.isActivityAlive(activity) && activity instanceof BaseProductFragment.Navigator) {
                                ((BaseProductFragment.Navigator) activity).openUrl(item.purchaseUrl);
                            }
                        }
                    }
                });
                if (addToCartButton instanceof TextView) {
                    TextView addToCartButtonLabel = (TextView) addToCartButton;
                    addToCartButtonLabel.setText(
                            item.isAbleToAddToCart
                                    ? ResourceUtils.getString(R.string.daltarex_shopping_list_add_to_cart)
                                    : ResourceUtils.getString(R.string.daltarex_shopping_list_buy_now)
                    );
                }
                if (addToCartText != null) {
                    // A marquee repeat limit of -1 scrolls forever, and setSelected(true) is what
                    // starts a marquee on a TextView.
                    addToCartText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                    addToCartText.setSingleLine(true);
                    addToCartText.setMarqueeRepeatLimit(-1);
                    addToCartText.setSelected(true);
                }
            }

            if (purchaseBottomBar != null) {
                purchaseBottomBar.setEnabled(true);
                purchaseBottomBar.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The skip-intro layout has its own price ids and a plain add-to-cart button, and strikes
     * through the original price in code. The other layout binds the whole bottom bar, the
     * sold-out view and the button label.
     */
    public void bindPurchaseViews() {
        if (isSkipIntro) {
            sellingPriceView = (TextView) findPanelView(R.id.product_selling_price);
            TextView originalPrice = (TextView) findPanelView(R.id.product_original_price);
            originalPriceView = originalPrice;
            if (originalPrice != null) {
                originalPrice.setPaintFlags(originalPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            }
            addToCartButton = findPanelView(R.id.add_to_cart_button);
        } else {
            purchaseBottomBar = findPanelView(R.id.camera_purchase_bottom_bar);
            soldOutView = findPanelView(R.id.shopping_sold_out);
            addToCartButton = findPanelView(R.id.shopping_add_to_cart);
            addToCartText = (TextView) findPanelView(R.id.shopping_add_to_cart_text);

            sellingPriceView = (TextView) findPanelView(R.id.shopping_price);
            originalPriceView = (TextView) findPanelView(R.id.shopping_price_strikethrough);
        }
    }

    /**
     * The panel's lists are built: the SKU the camera was opened with (a shop link's SkuGuid) is
     * downloaded once and chosen, its colours listed and put live; a SKU the store doesn't know, or
     * a failed download, is told with the download's error message (SkuDownloader.getErrorStringRes).
     */
    public void onLaunchReady() {
        final BaseCameraPanel.LaunchInfo launch = new BaseCameraPanel.LaunchInfo(getActivity() != null ? getActivity().getIntent() : null, getBeautyMode());
        // The launch SKU is used once per SKU unit; a later call after it has been consumed does
        // nothing.
        if (!launch.hasSku() || skuUnit.isInitialSkuConsumed()) {
            return;
        }
        // It is marked before the download starts, so a second call while the download is running
        // does not start another.
        skuUnit.markInitialSkuConsumed();
        addDisposable(SkuManager2.getInstance().downloadSkuIdsHigh(launch.skuGuid).ignoreElements()
                .andThen(Single.fromCallable(() -> SkuUnit2.findSkuTypeInfo(launch.skuGuid)))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .flatMapCompletable(sku -> {
                    // A result that is not the requested SKU is treated as unknown to the store,
                    // and its error goes to the alert below.
                    if (!TextUtils.equals(sku.getMetadata().getGuid(), launch.skuGuid)) {
                        return Completable.error(new YMKNetworkAPI.TemplateNotFoundException(launch.skuGuid));
                    }
                    setSelectedSku(sku);
                    // The lists are rebuilt without applying; then the first palette whose SKU
                    // GUID matches is picked through selectColorItem, which applies it. If no
                    // palette matches, nothing is picked.
                    return updateMenu(false).andThen(Completable.fromAction(() -> {
                        for (int i = 0; i < getPaletteAdapter().getItemCount(); i++) {
                            if (launch.skuGuid.equals(getPaletteAdapter().getItem(i).getPaletteItem().getSku().getMetadata().getGuid())) {
                                selectColorItem(i);
                                return;
                            }
                        }
                    }));
                })
                .subscribe(Functions.EMPTY_ACTION, e -> {
                    logEffectSettingError(e);
                    if (HangupListeners.isActivityAlive(getActivity())) {
                        new AlertDialog.Builder(getActivity()).errorStyle().setMessage(SkuDownloader.getErrorStringRes(e))
                                .setPositiveButton(R.string.dialog_Ok, null).show();
                    }
                }));
    }

    /**
     * The panel's SKU unit is ready (the built-in colours need no download): the lists are built;
     * keepLook leaves the face as it is, else the selection goes on the preview.
     */
    public Completable onSkuReady(boolean keepLook) {
        return updateMenu(!keepLook);
    }

    /**
     * setupRecyclerViews runs right away. The palettes load before the patterns because
     * loadPatternItems checks the palette selection and the palette adapter's variants.
     */
    public Completable initAllRecyclerViews() {
        setupRecyclerViews();
        final Completable updatePalette = initPaletteRecyclerView();
        final Completable updatePattern = initPatternRecyclerView();
        return updatePalette
                .andThen(updatePattern);
    }

    /** The inflated panel: set in onCreateView, cleared in onDestroyView. */
    public View rootView;

    @Override
    public View onCreateView(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup container, @Nullable Bundle savedInstanceState) {
        // getLayoutId reads cameraCtrl.isVideoMode, so cameraCtrl must be set before the view is
        // created.
        rootView = inflater.inflate(getLayoutId(), container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // bindViews runs after super.onViewCreated, so the base class has finished with the view
        // by the time this panel looks up its own views.
        bindViews();
    }

    @Override
    public View getContentView() {
        return rootView;
    }

    /** A view of this panel's layout, or null before the view exists or when the layout lacks it. */
    @Nullable
    public final <T extends View> T findPanelView(@androidx.annotation.IdRes int id) {
        return rootView != null ? rootView.findViewById(id) : null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.debug("CameraPatternPalettePanel", "onActivityCreated");
        // onActivityCreated comes after onViewCreated, so bindViews has already found the
        // close-button containers that setupPanelTransparent colours.
        setupPanelTransparent();
    }

    @Override
    public void onDestroyView() {
        logPanelEvent("onDestroyView");
        super.onDestroyView();
        // After this findPanelView returns null, but the list and adapter fields keep pointing at
        // the old views.
        rootView = null;
    }

    @Override
    public void bindViews() {
        // The close-button containers are found first, and the SKU unit is built only if there is
        // none yet. readIntentProducts runs before bindPurchaseViews so shoppingEnabled is already
        // set.
        super.bindViews();
        skuCloseButtonContainer = findPanelView(R.id.skuCloseBtnContainer);
        liveCloseButtonContainer = findPanelView(R.id.livePanelCloseBtnContainer);
        if (skuUnit == null) {
            skuUnit = createSkuUnitBuilder(new PanelTemplate(getBeautyMode())).build();
        }
        readIntentProducts();
        bindPurchaseViews();
    }

    private void setCurrentPattern(SkuUnit2.PatternItem patternItem) {
        skuUnit.setSelectedPattern(patternItem);
    }

    private CompletableSource setCurrentPatternAsync(SkuUnit2.PatternItem patternItem) throws Exception {
        return Completable.fromRunnable(() -> setCurrentPattern(patternItem));
    }

    /**
     * Called on YmkDatabase.queryScheduler by syncCurrentPattern.
     */
    private SkuUnit2.PatternItem loadCurrentPattern() throws Exception {
        return skuUnit.getActivePattern();
    }

    /**
     * Only called after showProductPrice has checked sellingPriceView for null.
     */
    private void animateSellingPrice(AlphaAnimation priceAnimation) {
        sellingPriceView.startAnimation(priceAnimation);
    }

    /**
     * Only called when originalPriceView exists and is VISIBLE.
     */
    private void animateOriginalPrice(AlphaAnimation priceAnimation) {
        originalPriceView.startAnimation(priceAnimation);
    }

    /**
     * The panel height with the pattern menu showing: three dimension resources plus 1.0f.
     */
    public static float getPanelHeightWithMenu() {
        return ResourceUtils.sumDimensions(
                R.dimen.t32dp,
                R.dimen.t77dp,
                R.dimen.t45dp
        ) + 1.0f;
    }

    public static float getPanelHeightNoMenu() {
        return ResourceUtils.sumDimensions(
                R.dimen.t32dp,
                R.dimen.t77dp,
                R.dimen.t13dp
        ) + 1.0f;
    }

    /**
     * Used as the error callback of the reload, palette and launch subscriptions; it only logs.
     */
    public static void logEffectSettingError(Throwable e) throws Exception {
        Log.errorThrowable("CameraPatternPalettePanel", "onEffectSettingChanged", e);
    }

    private SingleSource<List<BasePatternAdapter.PatternItem>> applyPatternHolders(List<SkuUnit2.PatternItem> patternSectionInfo) throws Exception {
        return patternAdapter.loadItems(patternSectionInfo);
    }

    /**
     * Runs on whichever thread subscribes to selectColorItem's chain, through
     * Completable.fromRunnable.
     */
    private void onColorItemSelectedAsync(int selectedPosition) {
        onPaletteItemApplied(selectedPosition);
    }

    private boolean canShowShopping() {
        return !cameraCtrl.isShoppingHidden();
    }

    /**
     * Runs on YmkDatabase.queryScheduler through loadSkuSeriesIfNeeded and reads the palette
     * adapter that is currently bound.
     */
    private List loadSkuSeries() throws Exception {
        return LiveBaseFragment.loadSkuSeries(skuUnit, getBeautyMode(), getPaletteAdapter());
    }

    public void logPanelEvent(String action) {
        // The NotAnError carries the beauty mode and the caller's stack into the debug log.
        Log.debugThrowable("CameraPatternPalettePanel", action,
                new NotAnError("logFabricFor121223, beautyMode: " + getBeautyMode()));
    }

    /** The palette list of this panel's feature; isLiveVideo: the camera records video. */
    public abstract CameraPaletteAdapter createPaletteAdapter(boolean isLiveVideo);

    public CameraPatternAdapter createPatternAdapter(RecyclerView recyclerView, boolean isLiveVideo) {
        // Uses the subMenuRecyclerView field, which setupRecyclerViews assigns to the same view
        // just before it calls this.
        return new CameraPatternAdapter.LivePatternAdapter(this, subMenuRecyclerView, isLiveVideo);
    }

    public void updatePurchaseButtonState(boolean isEnabled) {
        // The purchase view is never hidden this way; isEnabled decides only whether the "please
        // select" prompt is active.
        bindPurchaseButton(isEnabled, false);
    }

    @Override
    public void initPanelButtons() {
        // The consultation button's clicks go to VideoConsultationButtonListener.
        panelButtons.showButton(new VideoConsultationButtonListener());
    }

    public final boolean areViewsReady() {
        // All four must exist before resetToDefault or resetSelection touch the selections.
        return paletteAdapter != null && patternAdapter != null && mainRecyclerView != null && subMenuRecyclerView != null;
    }

    @LayoutRes
    public int getLayoutId() {
        // The video and photo cameras use different layouts, and findPanelView looks up ids in
        // whichever one was inflated.
        return cameraCtrl.isVideoMode() ? R.layout.panel_unit_live_2gridview_video
                : R.layout.panel_unit_live_2gridview_camera;
    }

    public final void setTextIfPresent(TextView view, CharSequence text) {
        if (view != null) {
            view.setText(text);
        }
    }

    @Override
    public SkuPanel.Listener getSkuPanelListener() {
        return skuPanelListener;
    }

    public CameraPaletteAdapter getPaletteAdapter() {
        return paletteAdapter;
    }

    /**
     * False here, so in look mode loadPatternSection keeps the pattern list; a subclass returns
     * true to have it rebuilt on every palette change.
     */
    public boolean isSkuSelectionLocked() {
        return false;
    }

    public final void setVisibilityIfPresent(View view, int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    public CameraPatternAdapter getPatternAdapter() {
        return patternAdapter;
    }

    public final RecyclerView getSubMenuRecyclerView() {
        return subMenuRecyclerView;
    }

    /**
     * Needs both a palette and a pattern; updatePanelState and the SKU series decision both branch
     * on it.
     */
    public boolean areItemsReady() {
        return paletteAdapter.hasSelectedPalette() && patternAdapter.hasSelectedPattern();
    }

    public void openSkuPanel() {
        // Needs skuPanelHelper, which only setupVideoConsultation creates through
        // createSkuPanelHelper.
        skuPanelHelper.bindItemWithType(paletteAdapter, getPanelType());
    }

    public void prepareMenuItems() {
    }

    public void registerPatternClickListener() {
        // Follows the palette rules: a repeat tap or a locked panel does nothing, and every path
        // returns true.
        patternAdapter.setClickAction(CameraPatternAdapter.LivePatternAdapter.ViewType.PATTERN.ordinal(), new SelectableAdapter.ClickPredicate() {
            @Override
            public boolean accepts(SelectableAdapter.SelectableViewHolder holder) {
                if (holder.getAdapterPosition() == patternAdapter.getFirstSelectedPosition()) {
                    return true;
                }
                if (panelButtons.isLocked()) {
                    return true;
                }

                LiveBaseFragment.startTryoutWithoutAnimation();
                selectPatternItem(holder.getAdapterPosition());
                return true;
            }
        });
    }

    @Override
    public void onSkuPanelUpdate() {
    }

    @Override
    public void refreshLiveBarVisibility() {
        updateLiveBarVisibility();
    }

    public void updatePatternVisibility() {
        // An empty pattern list hides the sub menu and shows the top spacer instead.
        setLiveColorVisibility(patternAdapter.getItemCount() != 0);
    }

    // ---- the pattern/palette flow's state and hooks (subclasses override what they need) ----

    /** A preview the panel still owes the camera: updatePanelState flushes it once the items are ready. */
    public enum PreviewState {
        NONE, PENDING;

        public boolean isPending() {
            return this == PENDING;
        }
    }

    /** The network task context the panel's database and download calls run with (one context, several names). */
    public final NetworkTaskHelper.NetworkTaskContext taskContext = NetworkTaskHelper.createContext();
    /**
     * All these names point to the same taskContext object, so whatever is done through one of
     * them applies to all.
     */
    public final NetworkTaskHelper.NetworkTaskContext itemScope = taskContext, taskGroup = taskContext, accessor = taskContext,
            panelDataSource = taskContext, panelSource = taskContext, source = taskContext, sourceType = taskContext, cameraMode = taskContext, dataCallback = taskContext;
    /** What the panel's flows ask about its state. */
    public final PanelState panelState = new PanelState();

    public PanelState getPanelState() {
        return panelState;
    }

    /**
     * An inner class, so each check reads the live state of this panel at the moment it is called.
     */
    public class PanelState {
        /** In a consultation only the advisor picks items. */
        public boolean isLocked() {
            return panelButtons.isLocked();
        }

        /** The mode's effect is on the preview. */
        public boolean isEffectEnabled() {
            return LiveSettings.getInstance().isApplied(getBeautyMode());
        }

        public boolean isShown() {
            return isVisible();
        }
    }

    /**
     * Only onApplyFailed sets PENDING; updatePreview, onNoneSelected, resetUiForNoEffect,
     * onEffectApplied and updatePanelState's flush set it back.
     */
    public PreviewState previewState = PreviewState.NONE;
    public final PreviewState defaultPreviewState = PreviewState.NONE;
    /** Live shopping: the camera came with a live show's products (LIVE_PRODUCTS, read by readIntentProducts). */
    public boolean shoppingEnabled;
    /**
     * Set in bindViews; setupPanelTransparent and setupVideoConsultationStyle colour it.
     */
    public View liveCloseButtonContainer;
    /**
     * Not assigned in this class; onPaletteItemApplied shows or hides it together with the
     * divider, and checks it for null first.
     */
    public View winkyLuxView;
    public View winkyLuxDivider;

    /** The page the panel's views are logged under: its mode's feature. */
    @Override
    public String getPageName() {
        return getBeautyMode().getEventFeature().toString();
    }

    @Override
    public ItemSubType getItemSubType() {
        return getPanelType();
    }

    /**
     * The panel's SKU unit: the camera's SKUs of the panel's mode and sub type. Panels override it
     * to add their listeners and modes.
     */
    public SkuUnit2.Builder createSkuUnitBuilder(PanelTemplate template) {
        // The video flag is false while cameraCtrl is null.
        return new SkuUnit2.Builder(this, taskContext)
                .setItemSubType(getItemSubType())
                .setSupportedMode(SupportedMode.LIVE_ONLY)
                .setVideoMode(cameraCtrl != null && cameraCtrl.isVideoMode())
                .setSkipIntro(isSkipIntro);
    }

    /** The SKU sub type the panel's items are listed under. */
    public ItemSubType getPanelType() {
        // The first ItemSubType, in declaration order, that belongs to the mode wins; NONE if none
        // does. The search runs again on every call.
        for (ItemSubType type : ItemSubType.values()) {
            if (type.belongsTo(getBeautyMode())) {
                return type;
            }
        }
        return ItemSubType.NONE;
    }

    public RecyclerView getPatternRecyclerView() {
        return subMenuRecyclerView;
    }

    /** The panel's other names for its palette list, pattern menu and views. */
    public RecyclerView getRecyclerView() {
        return getPaletteRecyclerView();
    }

    /** The palette list the panel set up (mainRecyclerView), which a scroll posted by an apply still finds after the view is gone. */
    public RecyclerView getPaletteListView() {
        return mainRecyclerView;
    }

    public View getPatternMenu() {
        return findPanelView(R.id.camera_pattern_menu_container);
    }

    public View getPatternContainer() {
        return getPatternMenu();
    }

    public final <T extends View> T findViewById(@androidx.annotation.IdRes int id) {
        return findPanelView(id);
    }

    public android.os.Handler getMainHandler() {
        return ScrollHelper.getMainHandler();
    }

    public Session createSession() {
        return openSession();
    }

    /**
     * The intensity a slider starts at: the one the mode's live colour has, else the panel's
     * default. useCache: the live settings may be read as they are (no reload).
     */
    public int loadSavedIntensity(int defaultValue, boolean useCache) {
        // Example: a live colour with intensity 60 gives 60; a negative intensity or no live
        // colour gives defaultValue.
        List<YMKPrimitiveData.ColorData> colors = LiveSettings.getInstance().getEffects(getBeautyMode());
        if (!CollectionUtils.isEmpty(colors) && colors.get(0).getIntensity() >= 0) {
            return colors.get(0).getIntensity();
        }
        return defaultValue;
    }

    public int resolveSeekBarValue(int defaultValue, boolean firstTime) {
        return loadSavedIntensity(defaultValue, firstTime);
    }

    public int getSeekValue(int defaultValue, boolean visible) {
        return loadSavedIntensity(defaultValue, visible);
    }

    public RecyclerView getPaletteRecyclerView() {
        return findPanelView(R.id.livePanelMainMenuRecyclerView);
    }

    /** Hook: the palettes are bound to the list. */
    public void onPaletteAdapterReady() {
        Log.debug("CameraPatternPalettePanel", "palettes bound: " + paletteAdapter.getItemCount());
    }

    /** Hook: the patterns are bound to the sub menu. */
    public void onPatternAdapterReady() {
        Log.debug("CameraPatternPalettePanel", "patterns bound: " + patternAdapter.getItemCount());
    }

    /** The palette list's NONE entry was picked: nothing is owed to the preview any more. */
    public void onNoneSelected() {
        previewState = defaultPreviewState;
    }

    /** The one-product action (the live bar) follows the selection. */
    public void updateExclusiveActionBtn() {
        updateLiveBarVisibility();
    }

    /** Views follow the selection: action button, pattern sub menu and the panel's height. */
    public void refreshPanelState() {
        updateExclusiveActionBtn();
        if (patternAdapter != null) {
            updatePatternVisibility();
        }
        triggerLayoutHeightChanged();
    }

    /**
     * Puts the current selection on the preview, on the effect thread; an apply that fails is onApplyFailed. When
     * effects are synced (the advisor of a call), the apply is handed to doServerMessage too, as updatePanelState does.
     */
    public void updatePreview() {
        // The owed preview is cleared before submitting. Without an effect controller nothing is
        // applied, but the state is cleared anyway.
        previewState = defaultPreviewState;
        ApplyEffectCtrl effectCtrl = cameraCtrl != null ? cameraCtrl.getApplyEffectCtrl() : null;
        if (effectCtrl != null) {
            // submitAsync runs applyCurrentEffect on the effect executor; trackApply then reports
            // the outcome on the main thread.
            ListenableFuture<ApplyEffectCtrl.EffectFeature> future = com.google.common.util.concurrent.Futures.submitAsync(this::applyCurrentEffect, effectCtrl.getExecutor());
            trackApply(future);
            if (panelButtons.isEnabledForCall()) {
                doServerMessage.syncEffect(future);
            }
        }
    }

    /** The selected palette and pattern on the preview; panels with their own colours override it. */
    @WorkerThread
    public ListenableFuture<ApplyEffectCtrl.EffectFeature> applyCurrentEffect() {
        // Both the unit's selected palette and its selected pattern must be set, since their GUIDs
        // are read here.
        ApplyEffectCtrl.ConfigurationBuilder builder = cameraCtrl.getApplyEffectCtrl().newConfiguration(getBeautyMode())
                .setPaletteIdForAll(skuUnit.getSelectedPalette().getGuid())
                .setPatternIdForAll(skuUnit.getSelectedPattern().getGuid());
        return cameraCtrl.getLiveCamCtrl().applyEffect(builder.build());
    }

    /**
     * The SKU of the picked item becomes the unit's, keeping the palette just picked, and the mode's SKU (the one a
     * look saved or the call's messages name for the mode).
     */
    public void setSelectedSku(@Nullable SkuInfo sku) {
        // A null SKU or the unit's current SKU changes nothing, so the default SKU is not written
        // again.
        if (sku == null || sku.equals(skuUnit.getSkuInfo())) {
            return;
        }
        // The palette is captured before the SKU changes and put back only if it belongs to the
        // new SKU.
        SkuUnit2.PaletteItem palette = skuUnit.getSelectedPalette();
        skuUnit.setSkuInfo(sku);
        BeautyEffectBuilder.putDefaultSku(getBeautyMode(), sku.getMetadata());
        if (sku.equals(palette.getSku())) {
            skuUnit.setSelectedPalette(palette);
        }
    }

    public void hideProductInfo() {
        if (layoutWatcher != null) {
            layoutWatcher.hideItemInfo();
        }
    }

    /**
     * Shows the product of the selection (the pattern's for hair, else the palette's); false when
     * nothing is selected and the info was hidden.
     */
    public boolean updateProductInfo(String patternGuid, String paletteGuid, String colorGuid) {
        SkuUnit2.SkuItem<?> item = SkuTemplateUtils.isHairSku(getBeautyMode()) ? skuUnit.getPatternSku() : skuUnit.getPaletteSku();
        // The info is hidden when there is no layout watcher, when neither a pattern nor a palette
        // is named, or when the SKU has no item GUID.
        if (layoutWatcher == null || (TextUtils.isEmpty(patternGuid) && TextUtils.isEmpty(paletteGuid))
                || TextUtils.isEmpty(item.getSkuItemGuid())) {
            hideProductInfo();
            return false;
        }
        layoutWatcher.loadProductDefault(item.getSkuGuid(), item.getSkuItemGuid());
        layoutWatcher.showItemInfo();
        return true;
    }

    public void showProductNameAndColorNumber(SkuUnit2 unit) {
        // No colour GUID is passed; the info follows the unit's selected pattern and palette.
        updateProductInfo(unit.getSelectedPattern().getGuid(), unit.getSelectedPalette().getGuid(), "");
    }

    /** Nothing applied: no product info and no preview owed. */
    public void resetUiForNoEffect() {
        hideProductInfo();
        previewState = defaultPreviewState;
    }

    /** The panel's height may have changed: a layout pass tells the camera's layout listeners. */
    public void triggerLayoutHeightChanged() {
        View view = getView();
        if (view != null) {
            view.requestLayout();
        }
    }

    /** The busy dialog of a step; close it when the step is done. */
    public Session openSession() {
        return getDialogController();
    }

    public Session getSession() {
        return openSession();
    }

    /** The effect is on the preview: nothing is owed any more. */
    public void onEffectApplied() {
        previewState = defaultPreviewState;
    }

    public void onApplyCompleted() {
        onEffectApplied();
    }

    public void onApplyFinished() {
        onEffectApplied();
    }

    /**
     * Nothing valid to apply (the "none" item, a colour that can't be resolved): the mode comes off
     * the preview, and the preview is owed for the next update.
     */
    public void onApplyFailed() {
        Log.warn("CameraPatternPalettePanel", "apply failed: " + getBeautyMode());
        previewState = PreviewState.PENDING;
        // The mode's effect comes off the preview through clearEffect with this camera.
        clearEffect(cameraCtrl, getBeautyMode());
    }

    /** Follows an apply: onEffectApplied or onApplyFailed on the main thread. */
    /** The effect last handed to trackApply, until it ends or is cancelled. */
    @Nullable
    public ListenableFuture<ApplyEffectCtrl.EffectFeature> pendingEffect;

    /** Drops the effect still being applied (a newer selection replaces it). */
    public void cancelPendingEffect() {
        ListenableFuture<ApplyEffectCtrl.EffectFeature> future = pendingEffect;
        // The field is cleared before cancelling. cancel(false) does not interrupt work that is
        // already running; it only marks the future cancelled.
        pendingEffect = null;
        if (future != null && !future.isDone()) {
            future.cancel(false);
        }
    }

    public void trackApply(ListenableFuture<ApplyEffectCtrl.EffectFeature> future) {
        // directExecutor runs the callback on the thread that completes the future, and the
        // handlers are posted from there. A cancelled future reaches onFailure with a
        // CancellationException, so it too ends in onApplyFailed.
        pendingEffect = future;
        com.google.common.util.concurrent.Futures.addCallback(future, new FutureCallback<ApplyEffectCtrl.EffectFeature>() {
            @Override
            public void onSuccess(ApplyEffectCtrl.EffectFeature result) {
                PfCommons.post(CameraPatternPalettePanel.this::onEffectApplied);
            }

            @Override
            public void onFailure(@NonNull Throwable t) {
                Log.warnThrowable("CameraPatternPalettePanel", "apply", t);
                PfCommons.post(CameraPatternPalettePanel.this::onApplyFailed);
            }
        }, com.google.common.util.concurrent.MoreExecutors.directExecutor());
    }

    public void awaitEffect(ListenableFuture<ApplyEffectCtrl.EffectFeature> future) {
        trackApply(future);
    }

    public void submitEffect(ListenableFuture<ApplyEffectCtrl.EffectFeature> future) {
        trackApply(future);
    }

    /**
     * Puts the look's effect for the mode (the template) back into the live settings and on the
     * preview; with refreshMenu the palette and pattern lists are rebuilt afterwards (applying the
     * selection again when needToApply).
     */
    public Completable reloadEffect(boolean refreshMenu, boolean needToApply, @NonNull TemplateHelper.Template template) {
        // Completable.defer submits the task only on subscription. The live settings are written
        // on the effect executor before the configuration is built, and Completable.fromFuture
        // blocks while waiting, which is why the wait runs on the io scheduler.
        Completable reload = Completable.defer(() -> Completable.fromFuture(applyEffectTask(() -> {
            LiveSettings settings = LiveSettings.getInstance();
            settings.setPatternGuid(template.mode, template.patternGuid);
            settings.setPaletteGuid(template.mode, template.paletteGuid);
            // A template without an effect disables the mode in the live settings, though its
            // configuration is still applied with the template's GUIDs and colours.
            if (template.hasEffect()) {
                settings.enableFeature(template.mode);
            } else {
                settings.disableFeature(template.mode);
            }
            return cameraCtrl.getApplyEffectCtrl().newConfiguration(template.mode)
                    .setPatternIdForAll(template.patternGuid)
                    .setPaletteIdForAll(template.paletteGuid)
                    .setColorsForAll(template.colors);
        }))).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
        if (refreshMenu) {
            // Deferred so the lists are rebuilt only after the effect has been applied, and from
            // the settings that were just written.
            reload = reload.andThen(Completable.defer(() -> updateMenu(needToApply)));
        }
        // refreshPanelState runs only when the reload, and the rebuild if one was asked for,
        // completes.
        return reload.doOnComplete(this::refreshPanelState);
    }

    /** Builds the configuration on the effect thread and applies it (applyEffectTask). */
    public ListenableFuture<ApplyEffectCtrl.EffectFeature> submitEffect(Callable<ApplyEffectCtrl.ConfigurationBuilder> task) {
        return applyEffectTask(task);
    }

    public ListenableFuture<ApplyEffectCtrl.EffectFeature> runOnEffectThread(Callable<ApplyEffectCtrl.ConfigurationBuilder> task) {
        return applyEffectTask(task);
    }

    public void runEffectFuture(ListenableFuture<ApplyEffectCtrl.EffectFeature> future) {
        trackApply(future);
    }

    public void submitEffectFuture(ListenableFuture<ApplyEffectCtrl.EffectFeature> future) {
        trackApply(future);
    }

    /** The colour picker closed: the panel's views follow its last colours. */
    public void onColorPickerClosed() {
        refreshPanelState();
    }

    /** The colour picker changed the colours: they go on the preview. */
    public void onColorsChanged() {
        updatePreview();
    }

    public void onColorsChanged(List<YMKPrimitiveData.ColorData> colors) {
        onColorsChanged();
    }

    /** The picker's colours were applied (panels with a picker keep them). */
    public void onColorsApplied(List<YMKPrimitiveData.ColorData> colors) {
        onColorsChanged(colors);
    }

    /** The colours of the selection go to the panel's colour picker; panels with a picker override it. */
    public void applyColors(List<YMKPrimitiveData.ColorData> colors) {
    }

    /** Nothing to pick colours from; panels with a picker override it. */
    public void disableColorPicker() {
    }

    /** Nothing selected: both lists and the SKU unit's palette and pattern; the mode comes off the preview. */
    public void resetSelection() {
        // The adapters are cleared only when the views exist, but the unit, the views and the
        // preview are reset in every case.
        if (areViewsReady()) {
            paletteAdapter.clearSelection();
            patternAdapter.clearSelection();
        }
        skuUnit.resetSelection();
        refreshPanelState();
        clearEffect(cameraCtrl, getBeautyMode());
    }

    public void syncPaletteState() {
        syncPaletteSelection();
    }

    public void refreshPanel() {
        refreshPanelState();
    }

    public void refreshPalette() {
        if (paletteAdapter != null) {
            paletteAdapter.notifyDataSetChanged();
        }
    }

    public void resetPanel() {
        resetToDefault();
    }

    public int getDefaultPatternPosition() {
        // An empty pattern list gives -1, which scrollToActivePattern checks before scrolling.
        return patternAdapter.getItemCount() > 0 ? 0 : -1;
    }

    public void onSelectionCleared() {
    }

    public Completable createPreApplyCompletable(boolean needToApply) {
        // Hook for work before the apply step of updateMenu and selectColorItem; completing
        // straight away adds nothing.
        return Completable.complete();
    }

    public void createSkuPanelHelper() {
        // A new helper is made on each call, over the unit's SKU panel and doServerMessage's item
        // action.
        skuPanelHelper = new SkuUnit(skuUnit.getSkuPanel(), doServerMessage.getItemAction());
    }

    public void onSkuPanelClosed() {
    }

    @Override
    public String getDeepLinkType2() {
        return getBeautyMode().getDeepLinkType();
    }

    @Override
    public VideoConsultationPanelButtonUnit.Type getPanelButtonType() {
        // Only a panel with meeting info gets the add-to-cart consultation button.
        return hasMeetingInfo ? VideoConsultationPanelButtonUnit.Type.ADD_TO_CART : VideoConsultationPanelButtonUnit.Type.NONE;
    }

    /**
     * Add to cart button click listener of the video consultation panel.
     */
    public class VideoConsultationButtonListener implements View.OnClickListener {

        public VideoConsultationButtonListener() {
        }

        @Override
        public void onClick(View v) {
            // Reads the selected item of the relevant adapter directly, so a selection must exist
            // when the button is tapped.
            final String skuItemGuid = (SkuTemplateUtils.isHairSku(getBeautyMode())
                    ? patternAdapter.getSelectedItem().getPatternItem()
                    : paletteAdapter.getSelectedItem().getPaletteItem()).getSkuItemGuid();
            final QueryProductBySkuResponse output = VideoConsultationUtility.getCurrentInstance().getSkuItemResponse(skuItemGuid);
            // The sample request needs all of these: no product answer, a call listener, and a
            // selected palette with a free sample.
            if (output == null && doServerMessage.getListener() != null && paletteAdapter.hasSelectedPalette() && paletteAdapter.getSelectedItem().getPaletteItem().hasFreeSample()) {
                doServerMessage.getListener().requestSample(getActivity(), paletteAdapter.getSelectedItem().getPaletteItem());
                return;
            }
            ShoppingCartWidget shoppingCartWidget = cameraCtrl.getShoppingCartWidget();
            // Without a cart widget the tap is only logged, even if a product was found.
            if (shoppingCartWidget == null) {
                Log.error("CameraPatternPalettePanel", "OnVideoConsultationPanelButtonClick shoppingCartWidget is null");
                return;
            }
            if (output != null && !TextUtils.isEmpty(output.productId)) {
                // A sold-out product shows its layout toast and is neither logged nor added.
                if (output.isSoldOut) {
                    ToastHelper.showLayout(getActivity(), R.layout.sold_out);
                } else {
                    logTryoutEvent(YMK1To1TryoutEvent.Operation.ADD_CART);
                    final String productId = output.productId;
                    if (productId != null) {
                        shoppingCartWidget.addProduct(productId);
                        shoppingCartWidget.openProduct(output.productId);
                    }
                }
                return;
            }
            Log.error("CameraPatternPalettePanel", "OnVideoConsultationPanelButtonClick QueryProductBySkuResponse=" + output);
        }
    }
}
