/*
 * Runs the object-removal panel. It switches the parent's image viewer into fill-brush touch mode
 * and lets the user paint or erase a mask through the shared ContentAwareFill instance. Once the
 * AI model is present it starts the fill, and on apply it replaces the session's base image with
 * the filled result. onCreateView registers the panel with ContentAwareFill and enters brush mode,
 * onActivityCreated wires views and listeners found through the parent fragment, and onDestroyView
 * undoes both. Applying runs an RxJava chain: resize and save the result, detect faces, run an
 * empty style task, put the buffer into the view engine, save a new image state, then reset edit
 * data. A StatusManager flag listener and the inherited touchActive flag together decide which
 * buttons stay clickable while loading or during a compare press.
 */
package removal;

import app.beauty.feature.RemovalGate;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.EditViewActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKApplyBaseEvent;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKTryoutEvent;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.setting.PhotoQuality;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.setting.StoreProvider;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.CloudExportHelper;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.PremiumFeatureFreeTrialUtils;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPInfo;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.dialogs.ModelDownloadDialog;

import app.removal.RemovalPanelFragment;

import com.torletro.youcammakeup.jniproxy.UIImageOrientation;
import com.torletro.youcammakeup.kernelctrl.BeautifierTaskInfo;
import com.torletro.youcammakeup.kernelctrl.Stylist;
import com.torletro.youcammakeup.kernelctrl.VenusHelper;
import com.torletro.youcammakeup.kernelctrl.BeautifierManager;
import com.torletro.youcammakeup.kernelctrl.TouchModes;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupLookSettings;
import com.torletro.youcammakeup.kernelctrl.status.ImageStateInfo;
import com.torletro.youcammakeup.kernelctrl.status.SessionManager;
import com.torletro.youcammakeup.kernelctrl.status.StatusManager;
import com.torletro.youcammakeup.kernelctrl.viewengine.ImageBufferWrapper;
import com.torletro.youcammakeup.kernelctrl.viewengine.ViewEngine;
import com.torletro.youperfect.kernelctrl.ContentAwareFill;
import com.torletro.youperfect.kernelctrl.panzoomviewer.ImageViewer;
import com.torletro.youperfect.kernelctrl.panzoomviewer.PanZoomViewer;
import com.torletro.youperfect.widgetpool.panel.BaseEffectFragment;
import com.google.common.base.Stopwatch;
import com.pf.common.android.PackageUtils;
import com.pf.common.concurrent.CallingThread;
import com.pf.common.utility.Log;
import com.pf.ymk.model.YMKFeatures;

import app.background.BackgroundPanel;

import app.editflow.Session;

import face.FaceData;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.ListenableFutures;

import app.util.ResourceUtils;

import app.imagecache.ImageBufferUtils;

import app.response.CartSummary;

import makeup.state.BeautifierStateHelper;

import reshape.ReshapeIntensities;

import app.util.HangupListeners;

import app.common.DialogManager;

import compare.CompareFragment;

import entry.DataEntry;

import viewer.Landmark;

/**
 * Lives inside a RemovalPanelFragment parent; closing, purchase and web-store actions reach that
 * parent through instanceof checks, so under any other parent they do nothing.
 */
public class RemovalFragment extends BaseEffectFragment
{
	public ImageViewer panZoomViewer;
	public ContentAwareFill contentAwareFill;
	/**
	 * Mirrors the mode last pushed to ContentAwareFill; setBrushMode compares against it to skip
	 * repeated switches.
	 */
	public ContentAwareFill.brushMode brushMode;
	public View brushBtn;
	public View eraseBtn;
	public View removeBtn;
	public View undoBtn;
	public View redoBtn;
	public Fragment compareFragment;
	/**
	 * Created in initViews and registered with StatusManager in initListeners; removeListeners
	 * unregisters it before releaseResources sets it to null.
	 */
	public ImageStateListener stateListener;
	public final boolean isEnabled = true;
	/**
	 * Last values applied by setButtonsVisibility; an argument of -1 leaves both the view and
	 * these records unchanged.
	 */
	public int undoVisibility = View.INVISIBLE;
	public int redoVisibility = View.INVISIBLE;
	public int mainVisibility = View.INVISIBLE;

	/**
	 * Starts in add-brush mode, matching the brush button that initViews marks as selected.
	 */
	public RemovalFragment() {
		brushMode = ContentAwareFill.brushMode.ADD_BRUSH_STATE;
	}

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The fill engine is a shared instance; this field is set here and nulled in
		// releaseResources, so it is usable only between onCreateView and onDestroyView.
		contentAwareFill = ContentAwareFill.getInstance();
		panelView = inflater.inflate(R.layout.panel_removal, container, false);
		//build view into variable
		bindButtons();
		// Needs contentAwareFill assigned above, since entering pan-zoom mode also puts the fill
		// engine into brush mode.
		setPanZoomMode(true);
		contentAwareFill.setPanel(this);
		contentAwareFill.registerListeners();
		return panelView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initViews must come first: it creates stateListener and finds the brush, erase and
		// remove buttons that initListeners attaches handlers to.
		initViews();
		initListeners();
		refreshButtons();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Restores default touch mode and resets fill state while contentAwareFill is still set;
		// releaseResources, which nulls it and panelView, runs last because removeListeners still
		// reads panelView.
		setPanZoomMode(false);
		contentAwareFill.setPanel(null);
		contentAwareFill.unregisterListeners();
		removeListeners();
		releaseResources();
		StatusManager.getInstance().clearTempState();
	}

	public int getPanelHeight() {
		return ResourceUtils.dimenPx(R.dimen.t91dp);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Trial data is refreshed before refreshButtons reads the remaining free-trial count;
		// without in-app purchase the tip is just hidden.
		if(IAPInfo.getInstance().isIapEnabled()) {
			PremiumFeatureFreeTrialUtils.refreshTrialData();
			refreshButtons();
		}else{
			setTipVisible(false);
		}
	}

	@Override
	public boolean isEmpty() {
		// Used as the panel's close action: it asks the parent to close and returns true in every
		// case, and both success and failure of applyRemoval call it.
		Fragment parent = getParentFragment();
		if (parent instanceof RemovalPanelFragment) {
			((RemovalPanelFragment) parent).closePanel();
		}
		return true;
	}

	@Override
	public boolean containsEntry(DataEntry entry) {
		// Shows the purchase dialog and returns false only when purchases are enabled, the removal
		// export setting is set, the free trial has expired and no purchase is found; every other
		// combination applies the removal and returns true.
		boolean hasSku = IAPInfo.getInstance().checkPurchaseState();
		if (IAPInfo.getInstance().isIapEnabled() && !CloudExportHelper.isRemovalExportSettingUnset() && RemovalGate.isFreeTrialExpired() && !hasSku) {
			showPurchaseDialog();
			return false;
		}
		else {
			applyRemoval();
		}
		return true;
	}

	public void applyRemoval() {
		long imageID = StatusManager.getInstance().getImageId();
		long reverseImageID = StatusManager.getInstance().getReverseImageId();
		// The apply is dropped with just a warning if the id is neither valid nor special, the
		// reverse id is -1, or there is no viewer.
		if(!ViewEngine.ImageId.isValid(imageID) && !ViewEngine.ImageIds.isSpecialId(imageID) || reverseImageID == -1 || imageViewer == null)
		{
			Log.warn("Removal", "Removal: Apply fail: imageID: " + imageID + ", reverseImageID: " + reverseImageID);
			return;
		}
		ImageBufferWrapper removedImage = contentAwareFill.getResultBuffer();
		FragmentActivity activity = getActivity();
		// No result buffer, a dead activity or a host that is not EditViewActivity closes the
		// panel without applying anything.
		if(removedImage == null || !HangupListeners.isActivityAlive(activity) || !(activity instanceof EditViewActivity))
		{
			isEmpty();
			return;
		}
		EditViewActivity editViewActivity = (EditViewActivity) activity;
		// The session is closed in reportRemovalEvent, which doFinally runs after either success
		// or error.
		final Session session = editViewActivity.openSession(0L, 0);
		Stopwatch stopwatch = Stopwatch.createStarted();
		// defer starts runRemoval only on subscription, on the io scheduler; results come back on
		// the main thread, where both outcomes close the panel, and the subscription is tied to
		// the activity's disposables.
		editViewActivity.addDisposable(io.reactivex.Completable
			.defer(() -> runRemoval(removedImage, editViewActivity))
			.doOnComplete(() -> Log.debug("Removal", "[onApply][" + stopwatch.elapsed(TimeUnit.MILLISECONDS) + "ms] onComplete"))
			.doOnError(e -> Log.errorThrowable("Removal", "[onApply][" + stopwatch.elapsed(TimeUnit.MILLISECONDS) + "ms] onError", e))
			.subscribeOn(io.reactivex.schedulers.Schedulers.io())
			.observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
			.doFinally(() -> reportRemovalEvent(editViewActivity, session))
			.subscribe(this::isEmpty, this::onApplyFailed)
		);
	}


	public static io.reactivex.CompletableSource runRemoval(ImageBufferWrapper removedImage, EditViewActivity editViewActivity) throws Exception {

		// The last committed state supplies the target size, the prior face list and the metadata
		// for the new state.
		ImageStateInfo imageStateInfo =  BeautifierStateHelper.getLastCommit();

		ImageBufferWrapper bufferWrapper = removedImage;
		// Large photos are resized to the committed size, so a committed 4000x3000 state yields a
		// 4000x3000 buffer whatever the result size; the unresized result is what
		// saveOriginalPhoto keeps.
		if (PhotoQuality.isLargePhoto(StatusManager.getInstance().getImageId())) {
			Log.debug("Removal", "Export Large Photo");
			bufferWrapper = removedImage.resize((int) imageStateInfo.width, (int) imageStateInfo.height);
		}
		// Returns an empty path for photos that are not large.
		String saveOriginalPath = saveOriginalPhoto(StatusManager.getInstance().getImageId(), removedImage);
		String imageLoadingPath = ImageBufferUtils.save(bufferWrapper, StatusManager.getImageFolder());
		// Faces are detected again on the new pixels, seeded with the prior faces; a null result
		// becomes an empty list so the state builder gets a list either way.
		List<FaceData> faceDataList = VenusHelper.getInstance().detectFaces(bufferWrapper, imageStateInfo.faceList);
		if (faceDataList == null) {
			faceDataList = Collections.emptyList();
		}
		EditViewActivity.prepareEdit();

		BeautifierTaskInfo beautifierTaskInfo = BeautifierTaskInfo.builder().withDefaults()
			.build();

		// The same empty MakeupLookSettings drives the style task and becomes the current edit data after
		// the save. This keeps the rendering and the stored edit data starting with no effects on
		// the new base image.
		MakeupLookSettings clearAllData = new MakeupLookSettings();
		Stylist.StyleTask styleTask = new Stylist.StyleTask.StyleTaskBuilder(clearAllData, beautifierTaskInfo).build();

		// Describes the new base image: same image id, orientation 0, no mask, a new cart summary,
		// marked edited, path at the saved buffer and original path at the large-photo copy or
		// empty.
		ImageStateInfo imageInfo = ImageStateInfo.builder()
			.setImageId(StatusManager.getInstance().getImageId())
			.setWidth(bufferWrapper.getWidth())
			.setHeight(bufferWrapper.getHeight())
			.setOrientation(UIImageOrientation.ImageRotate0)
			.setFaces(faceDataList)
			.setOriginalFaces(faceDataList)
			.setMask(null)
			.setMaskInfo(null)
			.setMetadata(imageStateInfo.metadata)
			.setPath(imageLoadingPath)
			.setCartSummary(new CartSummary())
			.setOriginalPath(saveOriginalPath)
			.setType(ImageStateInfo.Type.GLOBAL)
			.markEdited()
			.build();

		// Copies the current session tags and appends the object-removal key once, so repeated
		// applies add no duplicate.
		List<String> effectIds = new ArrayList<>(BeautifierStateHelper.statusManager.getCurrentSession().getCurrentSessionState().getTags());
		final String entry = PremiumFeatureFreeTrialUtils.FreeTrialFeature.OBJECT_REMOVAL.getKey();
		if (!effectIds.contains(entry)) {
			effectIds.add(entry);
		}
		// Reshape intensities go back to defaults together with the empty makeup settings.
		ReshapeIntensities.resetDefault();
		ImageBufferWrapper finalBufferWrapper = bufferWrapper;
		// The style task's future becomes an Rx source, work moves to the io scheduler, and its
		// task info feeds applyRemovalResult.
		return ListenableFutures.fromListenableFuture(Stylist.instance().submit(styleTask), CallingThread.ANY)
			.observeOn(io.reactivex.schedulers.Schedulers.io())
			.flatMapCompletable(taskInfo -> applyRemovalResult(finalBufferWrapper, editViewActivity, imageInfo, effectIds, clearAllData, taskInfo));
	}

	public static io.reactivex.CompletableSource applyRemovalResult(ImageBufferWrapper bufferWrapper, EditViewActivity editViewActivity, ImageStateInfo imageInfo, List<String> effectIds, MakeupLookSettings clearAllData, BeautifierTaskInfo taskInfo) throws Exception {
		// The new buffer is stored under the current image id before the look is reported and the
		// image is prepared.
		ViewEngine.getInstance().putImage(StatusManager.getInstance().getImageId(), bufferWrapper);
		editViewActivity.onLookApplied(taskInfo);

		return VenusHelper.getInstance().prepareImage(bufferWrapper, false)
			.flatMapCompletable(prepared -> runRemovalTask(imageInfo, bufferWrapper, effectIds, clearAllData, prepared));
	}

	public static io.reactivex.CompletableSource runRemovalTask(ImageStateInfo imageInfo, ImageBufferWrapper finalBufferWrapper, List<String> effectIds, MakeupLookSettings clearAllData, Boolean aBoolean) throws Exception {
		// The state is saved on AsyncTask's serial executor, so it queues behind other serial
		// tasks; the nanoTime prefix makes each file name distinct, and the future's result is
		// delivered on the main thread.
		return ListenableFutures.fromListenableFuture(
			StatusManager.getInstance().saveImageStateAsync(imageInfo, finalBufferWrapper, AsyncTask.SERIAL_EXECUTOR, null, effectIds, false, System.nanoTime() + "_" + BackgroundPanel.CUTOUT_FILE_NAME, SessionManager.RemoveType.NONE)
			, CallingThread.MAIN
		).flatMapCompletable(savedInfo -> restoreImageState(clearAllData, savedInfo));
	}

	public static io.reactivex.CompletableSource restoreImageState(MakeupLookSettings clearAllData, ImageStateInfo savedInfo) throws Exception {
		// After saving, Venus is refreshed and the empty settings become the current edit data.
		BeautifierManager.getInstance().refreshVenusAsync();
		StatusManager.getInstance().setDataEditCenter(clearAllData);
		return io.reactivex.Completable.complete();
	}

	public static void reportRemovalEvent(EditViewActivity editViewActivity, Session session) throws Exception {
		// The session close and the tryout event happen only while the activity is alive.
		if (HangupListeners.isActivityAlive(editViewActivity)) {
			editViewActivity.runOnUiThread(session::close);
			YMKTryoutEvent tryoutEvent = new YMKTryoutEvent(YMKFeatures.EventFeature.Removal, YMKTryoutEvent.Page.FEATURE_ROOM);
			YMKApplyBaseEvent.addRemovalEvent(tryoutEvent);
			tryoutEvent.send();
		}
	}

	/**
	 * For large photos this saves a copy in the temp folder, creating one directory level if
	 * needed, and returns its path; otherwise it returns an empty string.
	 */
	public static String saveOriginalPhoto(Long imageID, ImageBufferWrapper wrapper) {
		if (PhotoQuality.isLargePhoto(imageID)) {
			String localPhotoTempPath = StatusManager.getLocalPhotoTempFolder();
			File localPhotoTempDirectory = new File(localPhotoTempPath);
			if (!localPhotoTempDirectory.exists()) {
				localPhotoTempDirectory.mkdir();
			}
			return ImageBufferUtils.save(wrapper, localPhotoTempPath);
		} else {
			return "";
		}
	}

	/**
	 * True only when the removal export setting is set, the user is not subscribed, the build is
	 * official and the store is not China; it controls the trial toast and tip.
	 */
	public static boolean isRemovalAvailable() {
		return (
			!CloudExportHelper.isRemovalExportSettingUnset() && !IAPInfo.getInstance().isSubscribed() && PackageUtils.isOfficialBuild() && !StoreProvider.CURRENT.isChina()
		);
	}

	public void refreshButtons() {
		if(!isRemovalAvailable())
		{
			setTipVisible(false);
		}
		else {
			// Shows the remaining free-trial count, then shows the tip if the fill engine asks for
			// it.
			showTryoutToast(RemovalGate.getFreeTrialRemaining());
			setTipVisible(contentAwareFill.shouldShowTip());
		}
	}

	public final void showPurchaseDialog() {
		Fragment parent = getParentFragment();
		// The purchase flow goes through the parent, and only while the parent is alive.
		if (parent instanceof RemovalPanelFragment && HangupListeners.isFragmentAlive(parent)) {
			((RemovalPanelFragment) parent).handlePremiumClick(null);
		}
	}

	/**
	 * Pressing shows the compare overlay and releasing removes it, through showCompare and
	 * hideCompare.
	 */
	@Override
	public void onTouchPressed() {
		showCompare();
	}

	@Override
	public void onTouchReleased() {
		hideCompare();
	}

	
	@Override
	public void onFeatureAction(Activity context, String action) {
		Fragment parent = getParentFragment();
		if (parent instanceof RemovalPanelFragment && HangupListeners.isFragmentAlive(parent)) {
			((RemovalPanelFragment) parent).openWebStore(action);
		}
	}

	/**
	 * Undo and redo are wired here, early; their handlers ignore clicks until StatusManager is
	 * ready.
	 */
	public final void bindButtons() {
		undoBtn = panelView.findViewById(R.id.EditViewUndoBtn);
		redoBtn = panelView.findViewById(R.id.EditViewRedoBtn);
		undoBtn.setOnClickListener(undoClickListener);
		redoBtn.setOnClickListener(redoClickListener);
	}

	public final void initViews() {
		// The viewer comes from the parent's view, so the parent must already have one.
		View parent = requireParentFragment().requireView();
		imageViewer = (ImageViewer) parent.findViewById(R.id.panZoomViewer);
		initBaseValue(BaseEffectFragment.SliderMode.SLIDER_NONE, BaseEffectFragment.ButtonMode.BTN_SHOW, BaseEffectFragment.ButtonMode.BTN_HIDE);

		onItemSelected(this, R.string.common_Removal);
		setButtonsVisibility(View.VISIBLE, View.INVISIBLE, View.VISIBLE, View.VISIBLE, View.INVISIBLE);

		stateListener = new ImageStateListener();
		brushBtn = panelView.findViewById(R.id.removalPanelBrushBtn);
		eraseBtn = panelView.findViewById(R.id.removalPanelEraseBtn);
		if (brushBtn != null && eraseBtn != null) {
			eraseBtn.setSelected(false);
			brushBtn.setSelected(true);
		}
		removeBtn = panelView.findViewById(R.id.removeBtn);

		// The remove button stays hidden until the viewer has loaded (onTouchReleasedImage) and
		// disabled until updateRemoveButton sees mask history.
		removeBtn.setVisibility(View.GONE);
		removeBtn.setEnabled(false);

		setButtonEnabled(BaseEffectFragment.ButtonType.APPLY, false);

		setButtonEnabled(BaseEffectFragment.ButtonType.COMPARE, false);

		touchActive = false;
		View panel = panelView.findViewById(R.id.UndoRedoPanel);
		if (panel != null) {
			panel.setVisibility(View.VISIBLE);
		}
	}

	public final void initListeners() {
		panZoomViewer = (ImageViewer) requireParentFragment().requireView().findViewById(R.id.panZoomViewer);
		// If the viewer has not finished its session the button appears from the load callback;
		// otherwise it is shown at once.
		if(!panZoomViewer.getInitSessionDone()){
			panZoomViewer.setLoadImageCompleteListener(this::onTouchReleasedImage);
		}
		else{
			onTouchReleasedImage();
		}
		StatusManager.getInstance().addFlagListener(stateListener);
		if(brushBtn != null && eraseBtn != null) {
			brushBtn.setOnClickListener(this::onBrushTouch);
			eraseBtn.setOnClickListener(this::onEraseTouch);
		}
		if(removeBtn != null) {
			removeBtn.setOnClickListener(this::onRemoveClick);
		}
		if(compareButton != null) {
			compareButton.setOnTouchListener(compareTouchListener);
		}
		setTipAction("photoedit_removal_free_try_message");
	}

	private void onBrushTouch(View v) {
		setBrushMode(true);
	}

	private void onEraseTouch(View v) {
		setBrushMode(false);
	}

	private void onRemoveClick(View v) {
		showModelDownload();
	}

	public View.OnClickListener undoClickListener = v -> {
		if(!StatusManager.getInstance().isReady()){
			return;
		}
		ContentAwareFill.getInstance().undo();
	};
	public View.OnClickListener redoClickListener = v -> {
		if(!StatusManager.getInstance().isReady()){
			return;
		}
		ContentAwareFill.getInstance().redo();
	};

	/**
	 * Does nothing when the requested mode is already current: true while in ADD_BRUSH_STATE
	 * returns at once. Otherwise it updates the field, the fill engine and the selection of both
	 * buttons.
	 */
	public final void setBrushMode(boolean mode) {
		if(brushMode == ContentAwareFill.brushMode.ADD_BRUSH_STATE && mode ||
			brushMode == ContentAwareFill.brushMode.DEL_BRUSH_STATE && !mode){
			return;
		}
		brushMode = mode ? ContentAwareFill.brushMode.ADD_BRUSH_STATE : ContentAwareFill.brushMode.DEL_BRUSH_STATE;
		contentAwareFill.setBrushMode(mode ? ContentAwareFill.brushMode.ADD_BRUSH_STATE : ContentAwareFill.brushMode.DEL_BRUSH_STATE);
		if(brushBtn != null && eraseBtn != null) {
			eraseBtn.setSelected(!mode);
			brushBtn.setSelected(mode);
		}
		Log.debug("Removal", "[Removal][setMode] BrushMode:" + brushMode);
	}

	public void setButtonsEnabled(boolean compareEnabled,boolean undoEnabled, boolean redoEnabled, boolean removeButtonEnabled) {
		if(compareButton != null){
			compareButton.setEnabled(compareEnabled);
		}
		if(undoBtn != null) {
			undoBtn.setEnabled(undoEnabled);
		}
		if(redoBtn != null) {
			redoBtn.setEnabled(redoEnabled);
		}
	}

	/**
	 * An argument of -1 skips that view; compareButton comes from the base class and may be
	 * absent.
	 */
	public void setButtonsVisibility(int compareButtonVisibility,int removeButtonVisibility,int undoBtnVisibility, int redoBtnVisibility, int maskVisibility) {
		if(compareButton != null && compareButtonVisibility != -1){
			compareButton.setVisibility(compareButtonVisibility);
			mainVisibility = compareButtonVisibility;
		}
		if(undoBtn != null && undoBtnVisibility != -1) {
			undoBtn.setVisibility(undoBtnVisibility);
			undoVisibility = undoBtnVisibility;
		}
		if(redoBtn != null && redoBtnVisibility != -1) {
			redoBtn.setVisibility(redoBtnVisibility);
			redoVisibility = redoBtnVisibility;
		}
	}

	/**
	 * touchActive is set before setCompareEnabled(false), so the compare touch listener stays
	 * attached during the press while undo and redo lose clickability; commitAllowingStateLoss
	 * avoids throwing after state is saved.
	 */
	public final void showCompare() {
		FragmentManager manager = getFragmentManager();
		if(manager == null)
		{
			return;
		}
		FragmentTransaction transaction = manager.beginTransaction();
		touchActive = true;
		setCompareEnabled(false);
		compareFragment = new CompareFragment();
		transaction.replace(R.id.compareView, compareFragment);
		transaction.commitAllowingStateLoss();
	}

	public final void hideCompare() {
		FragmentManager manager = getFragmentManager();
		if(manager == null)
		{
			return;
		}
		// touchActive is cleared first, so the later setCompareEnabled(true) restores the listener
		// and clickability; compareFragment is nulled only if the commit does not throw.
		touchActive = false;
		if(compareFragment == null)
		{
			return;
		}
		FragmentTransaction transaction = manager.beginTransaction();
		((CompareFragment) compareFragment).release();
		transaction.remove(compareFragment);
		try {
			transaction.commitAllowingStateLoss();
			compareFragment = null;
		}
		catch (Exception e) {
			Log.debug("Removal", "Compare exception: " + e);
		}
		setCompareEnabled(true);
		Fragment parent = getParentFragment();
		if(parent instanceof RemovalPanelFragment)
		{
			((RemovalPanelFragment) parent).setPageHidden(false);
		}
	}

	/**
	 * Enabling restores the touch listener; disabling detaches it only when no press is active.
	 * During a press clickability is left alone, and undo and redo are made unclickable whenever
	 * the button is disabled or pressed.
	 */
	public void setCompareEnabled(boolean enable) {
		if(compareButton == null || redoBtn == null)
		{
			return;
		}
		if(enable){
			compareButton.setOnTouchListener(compareTouchListener);
		}else if(!touchActive){
			compareButton.setOnTouchListener(null);
		}
		if(!touchActive){
			compareButton.setClickable(enable);
		}
		if(!enable || touchActive) {
			disableClick(undoBtn);
			disableClick(redoBtn);
		}else{
			undoBtn.setClickable(true);
			redoBtn.setClickable(true);
		}
	}

	public final void removeListeners() {
		StatusManager.getInstance().removeFlagListener(stateListener);
		if(brushBtn != null)
		{
			brushBtn.setOnClickListener(null);
		}
		if(eraseBtn != null)
		{
			eraseBtn.setOnClickListener(null);
		}
		if(compareButton != null)
		{
			compareButton.setOnTouchListener(null);
		}
		if(removeBtn != null)
		{
			removeBtn.setOnClickListener(null);
		}
		// Undo and redo are looked up again from panelView rather than through the fields.
		View undoBtn = panelView.findViewById(R.id.EditViewUndoBtn);
		if(undoBtn != null) {
			undoBtn.setOnClickListener(null);
		}
		View redoBtn = panelView.findViewById(R.id.EditViewRedoBtn);
		if(undoBtn != null) {
			redoBtn.setOnClickListener(null);
		}
		panZoomViewer.setLoadImageCompleteListener(null);
	}

	public final void onTouchReleasedImage() {
		removeBtn.setVisibility(View.VISIBLE);
	}

	/**
	 * Reacts to StatusManager loading changes: loading hides the compare button and tip and blocks
	 * the tool buttons; finishing restores them. It acts only when all four views exist.
	 */
	public class ImageStateListener implements StatusManager.FlagListener {
		@Override
		public void onLoadingChanged(boolean flagEnable) {
			boolean flagVisible = !flagEnable;
			applyState(flagVisible);
		}

		public final void applyState(boolean flagVisible) {
			if(brushBtn != null && eraseBtn != null && removeBtn != null && compareButton != null) {
				if(flagVisible){
					compareButton.setOnTouchListener(compareTouchListener);
					compareButton.setAlpha(1);
					setTipAlpha(1);
				}else if(!touchActive){
					compareButton.setOnTouchListener(null);
					compareButton.setAlpha(0);
					setTipAlpha(0);
				}
				if(!touchActive){
					compareButton.setClickable(flagVisible);
				}
				if(!flagVisible || touchActive) {
					resetPressed(brushBtn);
					resetPressed(eraseBtn);
					resetPressed(removeBtn);
				}
				// Tool buttons are clickable only when not loading and no compare press is active.
				brushBtn.setClickable(flagVisible && !touchActive);
				eraseBtn.setClickable(flagVisible && !touchActive);
				removeBtn.setClickable(flagVisible && !touchActive);

			}
		}
	}

	public final void resetPressed(View view) {
		if(view.isPressed()){
			view.setPressed(false);
		}
	}

	/**
	 * Clears the pressed state before disabling, so the view is not left drawn as pressed.
	 */
	public static void disableClick(View v) {
		if(v.isPressed()){
			v.setPressed(false);
		}
		v.setClickable(false);
	}

	public void updateRemoveButton() {
		if(removeBtn != null) {
			// Remove is enabled and selected exactly when the fill engine has mask history.
			boolean enable = contentAwareFill.hasHistory();
			removeBtn.setEnabled(enable);
			removeBtn.setSelected(enable);
		}
	}

	/**
	 * true switches the viewer to fill touch mode and the engine to brush mode; false restores the
	 * viewer's default mode and resets the engine.
	 */
	public final void setPanZoomMode(boolean enabled) {
		Landmark panZoomLandmark = viewHolder.landmark;
		if (enabled) {
			panZoomLandmark.setTouchMode(TouchModes.fillMode);
			contentAwareFill.enterBrushMode();
		} else {
			panZoomLandmark.setTouchMode(PanZoomViewer.defaultMode);
			contentAwareFill.resetState();
		}
	}

	public void setApplyEnabled(String itemName, boolean enabled, boolean isSkipped) {
		if(panelView == null) {
			return;
		}
		View view = null;
		// Only "Apply" maps to a view (removeBtn); other names only affect the editing flag
		// through isSkipped.
		if ("Apply".equals(itemName)) {
			view = panelView.findViewById(R.id.removeBtn);
		}
		if (view != null) {
			view.setEnabled(enabled);
		}
		if(isSkipped)
		{
			StatusManager.getInstance().setEditing(true);
		}
	}

	private void onApplyFailed(Throwable e) throws Exception {
		isEmpty();
	}

	/**
	 * Runs last in onDestroyView; ends an active compare press, then drops the view, listener,
	 * viewer and engine references.
	 */
	public final void releaseResources() {
		setButtonEnabled(BaseEffectFragment.ButtonType.APPLY, false);
		hideAllViews();
		if(touchActive) {
			hideCompare();
			touchActive = false;
		}
		panelView = null;
		stateListener = null;
		panZoomViewer = null;
		contentAwareFill = null;
	}

	private void resetFillState() {
		StatusManager.getInstance().setEditing(false);
		// Null-checked because the fill may start from a download callback that arrives after the
		// view is destroyed.
		if(contentAwareFill != null) {
			contentAwareFill.startFill();
		}
	}

	public final void showModelDownload()
	{
		// Needs StatusManager ready and a painted mask; with the model present the fill starts at
		// once, otherwise a dialog that cannot be cancelled downloads it first.
		if(StatusManager.getInstance().isReady())
		{
			boolean hasMask = contentAwareFill.hasHistory();
			if(hasMask)
			{
				final Runnable resetFillState = this::resetFillState;
				if(contentAwareFill.isModelDownloaded())
				{
					resetFillState.run();
				}
				else
				{
					ModelDownloadDialog dialog = new ModelDownloadDialog(ModelDownloadDialog.ModelType.AiRemoval, Integer.valueOf(R.string.removal_model_download_description));
					dialog.setCallback(result -> onModelDownloaded(resetFillState, result));
					DialogManager.showFragmentNoCancel(getParentFragmentManager(), dialog, ModelDownloadDialog.class.getName());
				}
			}
		}
	}

	public static void onModelDownloaded(Runnable resetFillState, boolean result) {
		// A failed download leaves the mask and fill state untouched.
		if (result) {
			resetFillState.run();
		}
	}
}
