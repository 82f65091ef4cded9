/*
 * Drives the lipstick editing panel: a tab row and a horizontal palette list fed by the SKU unit,
 * both filled on the database query scheduler and shown on the main thread. On creation the tab is
 * first guessed from whether the edit data holds a lip art setting, then corrected by finding the
 * edit data's palette among all palettes and asking TabCategory.of for its tab. Choosing a tab
 * reloads the palette list; choosing a palette loads its colours, rewrites the lip setting through
 * applyEffects and starts a lips-only beautifier task. The tabCategory field picks the palette
 * list, the reported beauty mode and whether lip art counts as selected.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.ng.lipstick;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.annotation.WorkerThread;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.PanelDataCenter;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuPanel;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuUnit2;

import app.beautifier.EditingSessionPanel;
import app.colorlist.ColorItemAdapter;
import app.colorlist.SelectableAdapter;
import app.editflow.ScrollHelper;
import app.futures.FutureCallbacks;
import app.futures.DefaultFutureCallback;
import app.ids.YmkDatabase;

import com.torletro.youcammakeup.kernelctrl.BeautifierTaskInfo;
import com.torletro.youcammakeup.kernelctrl.Stylist;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupLookSettings;
import com.pf.makeupcam.camera.LiveSettings;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.YMKPrimitiveData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;

import rx.ErrorConsumers;

/**
 * The photo editor's lipstick panel. Its tabs (one colour, two colours, ombre, lip art) sort the
 * palettes of the lipstick SKU unit; picking a palette writes the lip setting into the edit data
 * and runs the beautifier on the lips. The camera's lipstick panel shares the tabs and the static
 * helpers.
 */
public final class LipstickPanel extends EditingSessionPanel {
    private static final String TAG = "LipstickPanel";

    /** Which palettes a tab lists: their colour count and lipstick style family. */
    public static final class PaletteCategory {
        public final int colorCount;
        public final YMKPrimitiveData.LipstickStyle.Style style;

        /**
         * Each TabCategory builds one of these from its own colour count and style.
         */
        PaletteCategory(int colorCount, YMKPrimitiveData.LipstickStyle.Style style) {
            this.colorCount = colorCount;
            this.style = style;
        }
    }

    /**
     * Tabs show in declaration order, since initTabs lists values(). ONE_COLOR and LIP_ART carry
     * the same count and style, so paletteCategory alone cannot tell them apart; a palette's tab
     * comes from of(), which checks the beauty mode first.
     */
    public enum TabCategory {
        ONE_COLOR(R.string.lipstick_tab_one_color, 1, YMKPrimitiveData.LipstickStyle.Style.NONE),
        TWO_COLORS(R.string.hair_dye_multi_color_tab_two_colors, 2, YMKPrimitiveData.LipstickStyle.Style.TWO_COLORS),
        OMBRE(R.string.hair_dye_multi_color_tab_ombre, 2, YMKPrimitiveData.LipstickStyle.Style.OMBRE),
        LIP_ART(R.string.lipstick_tab_lip_art, 1, YMKPrimitiveData.LipstickStyle.Style.NONE);

        @StringRes
        public final int textRes;
        public final PaletteCategory paletteCategory;

        TabCategory(@StringRes int textRes, int colorCount, YMKPrimitiveData.LipstickStyle.Style style) {
            this.textRes = textRes;
            this.paletteCategory = new PaletteCategory(colorCount, style);
        }

        /**
         * The tab a palette belongs on: lip art palettes on LIP_ART, palettes of at most one colour
         * on ONE_COLOR, and multi-colour ones on TWO_COLORS when their style says two colours,
         * else on OMBRE.
         */
        @WorkerThread
        public static TabCategory of(@NonNull SkuUnit2.PaletteItem palette) {
            YMKPrimitiveData.PaletteData data = palette.getPaletteData();
            if (data.getBeautyMode() == BeautyMode.LIP_ART) {
                return LIP_ART;
            }
            // A palette with zero colours also lands on ONE_COLOR.
            if (data.getColorCount() <= 1) {
                return ONE_COLOR;
            }
            // The style is looked up by the palette's GUID, which is why the method must run off
            // the main thread. A missing style sends a multi-colour palette to OMBRE.
            YMKPrimitiveData.LipstickStyle style = PanelDataCenter.getPaletteLipstickStyle(palette.getGuid());
            return style != null && style.getColorMode() == YMKPrimitiveData.LipstickStyle.Style.TWO_COLORS ? TWO_COLORS : OMBRE;
        }
    }

    public SkuUnit2 skuUnit;
    public RecyclerView tabRecyclerView;
    public RecyclerView paletteRecyclerView;
    public LipstickTabCategoryAdapter tabAdapter;
    public LipstickPaletteAdapter paletteAdapter;
    /**
     * Only the default until onActivityCreated sets the guess and the query sets the palette's
     * real tab.
     */
    public TabCategory tabCategory = TabCategory.ONE_COLOR;
    /**
     * Handed out through getSkuPanelState.
     */
    public final SkuPanel.SkuCallback skuCallback = new PanelActions(this);

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.panel_lipstick, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The tab starts on the one of the lip setting already in the edit data.
        tabCategory = getEditData().getLipArtSetting() != null ? TabCategory.LIP_ART : TabCategory.ONE_COLOR;
        // skuUnit must exist before the query below reads its palettes.
        skuUnit = new SkuUnit2.Builder(this).build();
        // initTabs selects tabCategory, so the guess above has to be set first.
        initTabs();
        // Set up here because showPalettes later sets its adapter.
        paletteRecyclerView = (RecyclerView) findViewByIdCompat(R.id.paletteRecyclerView);
        paletteRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false));
        // No item animator, so adapter swaps and selection changes don't animate.
        paletteRecyclerView.setItemAnimator(null);
        MakeupLookSettings.BaseSetting lipSetting = getLipSetting(getEditData());
        // The GUID is read on the main thread and captured, so the worker thread only walks the
        // palette list.
        final String lipPaletteGuid = lipSetting != null ? lipSetting.getPaletteGuid() : null;
        // On error the chain only logs, and no palettes load from here; the list stays empty until
        // a tab click loads one.
        addDisposable(Single.fromCallable(() -> getInitialTabCategory(lipPaletteGuid))
                .subscribeOn(YmkDatabase.queryScheduler)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(category -> {
                    tabCategory = category;
                    tabAdapter.selectTabCategory(category);
                    loadPalettes(category);
                }, ErrorConsumers.LOG));
    }

    @WorkerThread
    private TabCategory getInitialTabCategory(@Nullable String paletteGuid) {
        if (!TextUtils.isEmpty(paletteGuid)) {
            for (SkuUnit2.PaletteItem palette : skuUnit.getAllPalettes()) {
                if (paletteGuid.equals(palette.getGuid())) {
                    return TabCategory.of(palette);
                }
            }
        }
        // Falls back to the guess from onActivityCreated, for example when the edit data's palette
        // GUID is not among the unit's palettes. A lipstick setting whose palette style says two
        // colours yields TWO_COLORS instead.
        return tabCategory;
    }

    @Override
    public BeautyMode getBeautyMode() {
        // Only the LIP_ART tab reports LIP_ART; the other three tabs report LIP_STICK.
        return tabCategory == TabCategory.LIP_ART ? BeautyMode.LIP_ART : BeautyMode.LIP_STICK;
    }

    @Override
    public SkuPanel.SkuCallback getSkuPanelState() {
        return skuCallback;
    }

    public final void initTabs() {
        tabRecyclerView = (RecyclerView) findViewByIdCompat(R.id.tabRecyclerView);
        tabRecyclerView.setItemAnimator(null);
        tabRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false));
        List<TabCategory> tabs = new ArrayList<>();
        // All four tabs are always shown.
        Collections.addAll(tabs, TabCategory.values());
        tabAdapter = new LipstickTabCategoryAdapter(getActivity(), LipstickTabCategoryAdapter.Mode.EDIT, tabs);
        // Clicking the current tab changes nothing; another tab becomes tabCategory and reloads
        // the palettes. Every click is accepted.
        tabAdapter.setClickActionForAll(new SelectableAdapter.ClickPredicate() {
            @Override
            public boolean accepts(SelectableAdapter.SelectableViewHolder holder) {
                TabCategory category = tabAdapter.getItem(holder.getAdapterPosition()).getTabCategory();
                if (category != tabCategory) {
                    tabCategory = category;
                    loadPalettes(category);
                }
                return true;
            }
        });
        // Called before the row is laid out, so the widths usually arrive later through the layout
        // listener in setupTabRecyclerView.
        setupTabRecyclerView(tabRecyclerView, tabAdapter);
        tabRecyclerView.setAdapter(tabAdapter);
        // Highlights the guessed tab; the query in onActivityCreated may move it.
        tabAdapter.selectTabCategory(tabCategory);
    }

    /** Lists the palettes of the tab; the one in the edit data, if any, is selected. */
    public final void loadPalettes(final TabCategory category) {
        // Each call adds its own subscription, and each result builds a new adapter in
        // showPalettes.
        addDisposable(Single.fromCallable(() -> getPaletteItems(category))
                .subscribeOn(YmkDatabase.queryScheduler)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showPalettes, ErrorConsumers.LOG));
    }

    @WorkerThread
    public final List<SkuUnit2.PaletteItem> getPaletteItems(TabCategory category) {
        List<SkuUnit2.PaletteItem> all = skuUnit.getAllPalettes();
        // Gives the same list as filtering with of(), which sends exactly the LIP_ART beauty mode
        // palettes to LIP_ART, but skips the style lookups.
        if (category == TabCategory.LIP_ART) {
            return filterLipArtPalettes(all, false);
        }
        List<SkuUnit2.PaletteItem> result = new ArrayList<>();
        for (SkuUnit2.PaletteItem palette : all) {
            // For multi-colour palettes of() queries the style, one lookup per palette.
            if (TabCategory.of(palette) == category) {
                result.add(palette);
            }
        }
        return result;
    }

    private void showPalettes(List<SkuUnit2.PaletteItem> palettes) {
        // A fresh adapter per load, so the old list's selection does not carry over.
        paletteAdapter = new LipstickPaletteAdapter(getActivity(), palettes);
        paletteAdapter.setClickActionForAll(new SelectableAdapter.ClickPredicate() {
            @Override
            public boolean accepts(SelectableAdapter.SelectableViewHolder holder) {
                int position = holder.getAdapterPosition();
                paletteAdapter.setSelectedPosition(position);
                applyPaletteAt(position);
                return true;
            }
        });
        paletteRecyclerView.setAdapter(paletteAdapter);
        // The selection is restored from the edit data rather than from the previous adapter.
        MakeupLookSettings.BaseSetting setting = getLipSetting(getEditData());
        selectPalette(setting != null ? setting.getPaletteGuid() : null);
    }

    public final void selectPalette(@Nullable String paletteGuid) {
        // Without an adapter or GUID the current selection is left as it is.
        if (paletteAdapter == null || TextUtils.isEmpty(paletteGuid)) {
            return;
        }
        for (int i = 0; i < paletteAdapter.getItemCount(); i++) {
            if (paletteGuid.equals(paletteAdapter.getItem(i).getSku().getGuid())) {
                paletteAdapter.setSelectedPosition(i);
                ScrollHelper.postScrollIntoViewDefault(paletteRecyclerView, i);
                return;
            }
        }
        // No match clears the selection: after moving from ONE_COLOR to OMBRE while the edit data
        // holds a one-colour palette, the OMBRE list shows nothing selected.
        paletteAdapter.clearSelection();
    }

    /** Loads the palette's colours, writes the lip setting and renders the lips. */
    public final void applyPaletteAt(int position) {
        // The item is taken before the async load, so later list changes do not alter which
        // palette is applied.
        final ColorItemAdapter.ColorItemWrapper item = paletteAdapter.getItem(position);
        addDisposable(ColorItemAdapter.loadColorsObservable(item)
                .subscribeOn(YmkDatabase.queryScheduler)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(colors -> {
                    SkuUnit2.PaletteItem palette = item.getSku();
                    // The asset path is null here, so a lip art palette picked in this panel gets
                    // an art setting with no material IDs.
                    applyEffects(palette.getPaletteData(), palette.getPattern().getGuid(), null, getEditData(), colors);
                    // Runs only after the edit data is rewritten, so the task is built from the
                    // new lip setting.
                    runBeautifierTask();
                }, ErrorConsumers.LOG));
    }

    public final void runBeautifierTask() {
        Stylist.getInstance().cancelPending();
        // The task covers the lips only.
        BeautifierTaskInfo info = BeautifierTaskInfo.builder().withLips().build();
        MakeupLookSettings setting = new MakeupLookSettings(getEditData());
        Stylist.StyleTask.StyleTaskBuilder taskBuilder = new Stylist.StyleTask.StyleTaskBuilder(setting, info);
        // The result goes to a default callback; nothing here reads it.
        FutureCallbacks.addCallback(beautifyFromStylist(taskBuilder.setNotify(true).setListener(Stylist.getInstance().taskListener).build()),
                new DefaultFutureCallback<BeautifierTaskInfo>());
    }

    @Nullable
    public static MakeupLookSettings.BaseSetting getLipSetting(MakeupLookSettings state) {
        // Lip art wins when both settings exist; applyEffects itself leaves only one of the two
        // set.
        MakeupLookSettings.BaseSetting lipArt = state.getLipArtSetting();
        return lipArt != null ? lipArt : state.getLipstickSetting();
    }

    /**
     * Puts the lip effect of a palette into the state: a lipstick of the palette's colours, or for
     * a lip art palette the same lipstick under the art layer. assetPath, when given, names the
     * art's material. The lipstick of the other kind is taken off.
     */
    @WorkerThread
    public static void applyEffects(YMKPrimitiveData.PaletteData palette, String patternGuid, @Nullable String assetPath,
                                    MakeupLookSettings state) {
        // The colours come from the palette's effects group through PanelDataCenter, which is why
        // this overload is marked for a worker thread.
        applyEffects(palette, patternGuid, assetPath, state, PanelDataCenter.getEffectsForGroup(palette));
    }

    public static void applyEffects(YMKPrimitiveData.PaletteData palette, String patternGuid, @Nullable String assetPath,
                                    MakeupLookSettings state, List<YMKPrimitiveData.ColorData> colors) {
        // Without a style the lip setting gets an empty style GUID.
        YMKPrimitiveData.LipstickStyle style = PanelDataCenter.getPaletteLipstickStyle(palette.getGuid());
        // The lipstick default intensity is used for lip art palettes too.
        int intensity = (int) LiveSettings.defaultIntensity(BeautyMode.LIP_STICK);
        MakeupLookSettings.LipColorSetting lipColor = new MakeupLookSettings.LipColorSetting(null, patternGuid,
                palette.getGuid(), style != null ? style.getGuid() : "", colors, intensity, 0, null);
        // Lip art wraps the same lipColor as a plain lipstick, with the art layer added.
        if (palette.getBeautyMode() == BeautyMode.LIP_ART) {
            MakeupLookSettings.FaceArtSetting art = new MakeupLookSettings.FaceArtSetting();
            if (!TextUtils.isEmpty(assetPath)) {
                art.setMaterialIds(Collections.singletonList(assetPath));
            }
            state.setLipArtSetting(new MakeupLookSettings.LipArtSetting(lipColor, art));
            // Clearing the other kind leaves getLipSetting exactly one setting to find.
            state.setLipstickSetting(null);
        } else {
            state.setLipstickSetting(lipColor);
            // Same rule for a plain lipstick: any lip art setting is dropped.
            state.setLipArtSetting(null);
        }
    }

    /** The lip art palettes of the list; none while recording video, where lip art is not drawn. */
    public static List<SkuUnit2.PaletteItem> filterLipArtPalettes(List<SkuUnit2.PaletteItem> palettes, boolean videoMode) {
        List<SkuUnit2.PaletteItem> result = new ArrayList<>();
        // In video mode the result is always empty, whatever the input.
        if (videoMode) {
            return result;
        }
        for (SkuUnit2.PaletteItem palette : palettes) {
            if (palette.getPaletteData().getBeautyMode() == BeautyMode.LIP_ART) {
                result.add(palette);
            }
        }
        return result;
    }

    /** The tabs share the row's width equally, once the row is laid out. */
    public static void setupTabRecyclerView(final RecyclerView recyclerView, final LipstickTabCategoryAdapter adapter) {
        int count = adapter.getItemCount();
        // The usable width excludes the row's horizontal padding.
        int width = recyclerView.getWidth() - recyclerView.getPaddingLeft() - recyclerView.getPaddingRight();
        // With no tabs nothing is measured and no listener is added.
        if (count == 0) {
            return;
        }
        // Before the first layout the width is zero, so a one-shot listener waits for a non-zero
        // width, removes itself and retries through post, so the retry runs after the layout pass.
        if (width <= 0) {
            recyclerView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                           int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    if (right - left > 0) {
                        v.removeOnLayoutChangeListener(this);
                        v.post(() -> setupTabRecyclerView(recyclerView, adapter));
                    }
                }
            });
            return;
        }
        List<Integer> widths = new ArrayList<>();
        // For 1000 px and 4 tabs every tab gets 250; for 1003 px the first three get 250 and the
        // last 1003 - 750 = 253.
        for (int i = 0; i < count; i++) {
            // The last tab takes the pixels the division leaves over.
            widths.add(i < count - 1 ? width / count : width - width / count * (count - 1));
        }
        adapter.setItemWidths(widths);
        // Rows already bound by a retry after layout take the widths only when rebound.
        adapter.notifyDataSetChanged();
    }

    public static SkuUnit2 getLipstickSkuUnit(LipstickPanel panel) {
        return panel.skuUnit;
    }

    /**
     * Follows the selected tab only, not whether the edit data holds a lip art setting.
     */
    public static boolean isLipArtSelected(LipstickPanel panel) {
        return panel.tabCategory == TabCategory.LIP_ART;
    }
}
