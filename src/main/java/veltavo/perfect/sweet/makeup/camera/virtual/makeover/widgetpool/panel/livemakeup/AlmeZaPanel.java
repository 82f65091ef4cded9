/*
 * Drives a live-camera makeup panel for BeautyMode.EYE_CONTACT that pairs a pattern grid with a
 * color grid and sends the chosen pair to the camera renderer. createPatternCompletable chains
 * applyAlmeZa and onAlmeZaApplied. applyAlmeZa records the pattern, clears this mode's live effect
 * and asks getDeepLinkIndex for a matching color index. onAlmeZaApplied then selects that index in
 * the color grid and scrolls to it. loadPatternWorker runs on a worker thread and turns the
 * current selections into an effect configuration, stores its first setting in PanelDataCenter and
 * hands the built feature to the renderer. The color adapter is built off the main thread and
 * delivered on it.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.livemakeup;

import android.text.TextUtils;

import androidx.annotation.ColorInt;
import androidx.annotation.WorkerThread;

import app.beauty.settings.BeautyEffectBuilder;
import app.beauty.settings.BeautyToolPanelAdapter;
import app.beauty.settings.SimpleColorPanelAdapter;
import app.futures.FutureCallbacks;
import executor.AppSchedulers;
import app.threading.ThreadChecks;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.PanelDataCenter;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuPanel;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.ng.eyecolor.EyeColorPanel;

import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupLookSettings;
import com.pf.common.concurrent.CallingThread;
import com.pf.common.utility.Log;
import com.pf.makeupcam.camera.ApplyEffectCtrl;
import com.pf.makeupcam.camera.LiveSettings;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.YMKPrimitiveData.ColorData;

import java.util.Collections;
import java.util.List;
import java.util.NoSuchElementException;

import io.reactivex.Single;
import io.reactivex.SingleSource;

public final class AlmeZaPanel extends LivePatternColorPanel {

    /**
     * Built once with this panel as its enclosing instance, and returned by getDefaultSkuState.
     */
    public SkuPanel.SkuCallback skuPanelListener =  new EyeColorFeatureAction(this);

    /**
     * Runs inside Single.defer from createPatternCompletable, so these steps happen only at
     * subscription. A pattern whose view type is NULL also drops the color selection to
     * getNoSelectionIndex (-1). setColorSelection(-1) then leaves the pattern alone, because -1 is
     * not greater than -1.
     */
    private SingleSource<Integer> applyAlmeZa(final int position) throws Exception {
        patternAdapter.setSelectedPosition(position);
        if (patternAdapter.getItemViewType(position) == LiveAlmeZaPatternAdapter.ViewType.NULL.ordinal()) {
            setColorSelection(getNoSelectionIndex());
        }

        // Cleared before getDeepLinkIndex runs, because that method reads the first effect of this
        // same mode from LiveSettings to choose between matching a live color and loading the
        // color group from the database.
        LiveSettings.getInstance().setEffectForMode(BeautyMode.EYE_CONTACT, null);

        return getDeepLinkIndex();
    }

    /**
     * Clears the new state on both the item view and the adapter entry so the two stay in step.
     */
    private void resetItemSelection(final LivePatternItemView itemRoot, int selectedIndex) {
        itemRoot.setNewIconVisible(false);
        patternAdapter.setItemSelected(selectedIndex, false);
    }

    /**
     * Receives the index produced by getDeepLinkIndex, which is -1 in its no-match cases, and
     * passes it to the adapter and grid unchanged. The badge and flag reset is posted to the item
     * view, so it runs later on that view's message queue and not inside this callback.
     */
    private void onAlmeZaApplied(final LivePatternItemView itemRoot, final int pos, Integer index) throws Exception {
        colorAdapter.setSelectedPosition(index);
        colorGrid.setItemChecked(index, true);

        colorGrid.scrollToItem(index);

        itemRoot.post(()-> resetItemSelection(itemRoot, pos));
    }

    @Override
    public Single<? extends BeautyToolPanelAdapter> createColorAdapterSingle() {
        // Builds the adapter on the background scheduler and emits it on the Android main thread,
        // so subscribers can touch views directly.
        return Single.fromCallable(this::createPanelHelper)
                .subscribeOn(AppSchedulers.BACKGROUND)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                ;
    }

    @WorkerThread
    @Override
    public void loadPatternWorker() {
        ThreadChecks.checkWorkerThread();

        final int colorPosition = colorAdapter.getSelectedPosition();
        ColorData colorData = colorAdapter.getItem(colorPosition);

        // Check whether the current selected color and the color in live setting are the same.
        // If they are the same, override the color from live setting.
        final ColorData liveColor = LiveSettings.getInstance().getFirstEffect(getBeautyMode());
        if (liveColor != null && liveColor.equals(colorData)) {
            colorData = liveColor;
        }

        // With no color there is nothing to render, so the mode is switched off and no
        // configuration is built or sent.
        if (colorData == null) {
            deactivateCurrentMode();
            return;
        }

        // Intensity is reset to the mode default unless the live-setting color object is reused,
        // which keeps its value.
        if (colorData != liveColor) {
            colorData.setIntensity((int) LiveSettings.defaultIntensity(getBeautyMode()));
        }

        // A null pattern item becomes a null pattern id in the configuration rather than an error.
        final int selectedIndex = patternAdapter.getSelectedPosition();
        final LivePatternItemView.PatternItem data = patternAdapter.getItem(selectedIndex);

        final String colorKey = colorAdapter.getKeyAt(colorPosition);

        // Every part of the configuration gets the same pattern id, palette key and single color.
        ApplyEffectCtrl.ConfigurationBuilder configBuilder = applyEffectCtrl.newConfiguration(getBeautyMode())
                .setPatternIdForAll(data != null ? data.guid : null)
                .setPaletteIdForAll(colorKey)
                .setColorsForAll(Collections.singletonList(colorData));

        // The first part's setting is stored for this mode in PanelDataCenter before the feature
        // is built and sent to the renderer.
        PanelDataCenter.applyEffectToMode(getBeautyMode(), configBuilder.getSetting(0));

        final ApplyEffectCtrl.EffectFeature feature = configBuilder.build();

        // Returns without waiting for the renderer. applyCallback handles the result and is
        // attached with CallingThread.ANY rather than a fixed thread.
        FutureCallbacks.addCallbackOn(cameraCtrl.getRenderer().applyEffect(feature), applyCallback, CallingThread.ANY);
    }


    @Override
    public void setColorSelection(int pos) {
        colorAdapter.setSelectedPosition(pos);
        colorGrid.setItemChecked(pos, true);
        // A real color (index above -1) is never left paired with no pattern or with the null
        // pattern at index 0. Example: pos 3 while pattern 0 is selected moves both the adapter
        // and the grid to getDefaultPatternIndex.
        if (pos > getNoSelectionIndex() && patternAdapter.getSelectedPosition() <= 0) {
            int patternPosition = getDefaultPatternIndex();
            patternAdapter.setSelectedPosition(patternPosition);
            patternGrid.setItemChecked(patternPosition, true);
        }
    }

    @Override
    public io.reactivex.Completable createPatternCompletable(final int position, final LivePatternItemView itemRoot) {
        // defer delays applyAlmeZa until subscription and turns its checked exception into an
        // error signal. The color index is used by onAlmeZaApplied, then dropped by ignoreElement,
        // so subscribers see only completion or error.
        return Single.defer(()-> applyAlmeZa(position))
                .doOnSuccess((integer) -> onAlmeZaApplied(itemRoot, position, integer))
                .ignoreElement();
    }

    /**
     * Checks are made in this order. Enabled tips, no selected pattern, or an empty
     * pattern id each give -1. Otherwise a live color is matched in the color list, or, without
     * one, the pattern's color group is read from the database.
     */
    @Override
    public Single<Integer> getDeepLinkIndex() {
        return Single.just(isTipEnabled())
                .flatMap(new io.reactivex.functions.Function<Boolean, SingleSource<Integer>>() {
                    @Override
                    public SingleSource<Integer> apply(Boolean isTipEnabled) {
                        if (isTipEnabled) {
                            return Single.just(-1);
                        }

                        // The selected pattern's guid is the key for its color group. A selection
                        // of -1 or a null item leaves the key empty, and an empty key yields -1.
                        String rawColor = "";
                        if (patternAdapter.getSelectedPosition() > -1) {
                            LivePatternItemView.PatternItem item = patternAdapter.getItem(patternAdapter.getSelectedPosition());
                            rawColor = item != null ? item.guid : "";
                        }

                        if (TextUtils.isEmpty(rawColor)) {
                            return Single.just(-1);
                        }

                        // A live color for this mode is matched against the color list at once.
                        // Without one, the group is loaded from the database off the main thread.
                        final ColorData liveColor = LiveSettings.getInstance().getFirstEffect(getBeautyMode());
                        if (liveColor == null) {
                            return loadColorIndex(rawColor);
                        } else {
                            return Single.just(findColorIndex(liveColor.getColor()));
                        }
                    }

                    // Only the group's first color is matched, and an empty group gives -1.
                    private Integer toColorIndex(List<ColorData> colorSelection) throws Exception {
                        if (colorSelection.isEmpty()) {
                            return -1;
                        }
                        return findColorIndex(colorSelection.get(0).getColor());
                    }

                    // Linear scan that skips null items and returns the first index that
                    // EyeColorPanel.isSameColor accepts. For example, matches at positions 2 and 5
                    // return 2, and no match returns -1.
                    public int findColorIndex(@ColorInt int color) {
                        for (int i = 0; i < colorAdapter.getCount(); ++i) {
                            if (colorAdapter.getItem(i) != null && EyeColorPanel.isSameColor(colorAdapter.getItem(i).getColor(), color)) {
                                return i;
                            }
                        }
                        return -1;
                    }

                    public Single<Integer> loadColorIndex(final String colorKey) {
                        // The database read runs on the background scheduler, and the mapping to
                        // an index runs on the main thread, where the color adapter is read.
                        return Single.fromCallable(() -> loadColorSelection(colorKey))
                                .subscribeOn(AppSchedulers.BACKGROUND)
                                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                                .map((list) -> this.toColorIndex(list));
                    }

                    // A blank group id and a NoSuchElementException from the lookup both end as an
                    // empty list, which toColorIndex turns into -1. A missing group or color
                    // therefore gives -1 instead of an error.
                    private List<ColorData> loadColorSelection(final String colorKey) throws Exception {
                        try {
                            String colorGroupId = PanelDataCenter.getStringFromDb(colorKey);
                            if (TextUtils.isEmpty(colorGroupId)) {
                                return Collections.emptyList();
                            }
                            return PanelDataCenter.getEffectsForGroup(PanelDataCenter.getBeautyGroup(colorGroupId));
                        } catch (NoSuchElementException ignored) {
                            Log.debug("AlmeZaEffectPanel", "getDefaultColorSelection no such color.");
                            return Collections.emptyList();
                        }
                    }

                });
    }



    public boolean isTipEnabled() {
        return false;
    }

    @Override
    public ColorItemAdapter createPatternAdapter() {
        return new LiveAlmeZaPatternAdapter(getActivity(), getBeautyMode());
    }

    /**
     * Color index that means no color is chosen. A NULL pattern selects it, and setColorSelection
     * compares against it.
     */
    @Override
    public int getNoSelectionIndex() {
        return -1;
    }

    @Override
    public BeautyMode getBeautyMode() {
        return BeautyMode.EYE_CONTACT;
    }

    @Override
    public MakeupLookSettings.BaseSetting getDataEditor() {
        return BeautyEffectBuilder.createAlmeZaData();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.panel_camera_livemakeup_eye_contact;
    }

    @Override
    public void onSelectedIndexChanged(int position) {
    }

    @Override
    public SkuPanel.SkuCallback getDefaultSkuState() {
        return skuPanelListener;
    }

    /**
     * Pattern index of the null pattern. setColorSelection likewise treats a pattern selection of
     * 0 or less as empty.
     */
    @Override
    public int getNullIndex() {
        return 0;
    }



    /**
     * Returns 0 only when there is neither a live color nor a color selection. Otherwise the first
     * pattern whose guid equals the live primary color wins, and a missing primary color or no
     * match falls back to 1. Example: a primary color id matching the item at index 4 gives 4.
     */
    @Override
    public int getDefaultPatternIndex() {
        final ColorData liveColor = LiveSettings.getInstance().getFirstEffect(getBeautyMode());
        if (liveColor == null && colorAdapter.getSelectedPosition() == getNoSelectionIndex()) {
            return 0;
        }
        final String primaryColor = LiveSettings.getInstance().getPrimaryColor(getBeautyMode());
        if (primaryColor == null) {
            return 1;
        }
        for (int i = 0; i < patternAdapter.getCount(); ++i) {
            if (patternAdapter.getItem(i) != null && patternAdapter.getItem(i).guid.equals(primaryColor)) {
                return i;
            }
        }
        return 1;
    }

    /**
     * Called through Single.fromCallable in createColorAdapterSingle, so it runs on the background
     * scheduler.
     */
    private SimpleColorPanelAdapter createPanelHelper() throws Exception {
        return new SimpleColorPanelAdapter(getActivity(), getBeautyMode());
    }
}
