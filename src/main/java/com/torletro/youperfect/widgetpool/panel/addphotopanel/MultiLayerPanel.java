/*
 * Drives the bottom editing panel of the multi-layer photo editor: it inflates the panel layout,
 * caches its bars and buttons, and turns each tap into a call on the EditorListener, which does
 * the actual layer work. showPanel chooses which stacked bottom bar is in view by moving the
 * others up by their own height, and records the result in currentPanel. Boolean entry flags in
 * the fragment arguments choose the panel height and the top-bar title. The color picker flow
 * shares the colorPickerOpen and subPanelOpen flags with back handling, the apply and close
 * buttons and setBottomBarsVisible. Sub-menu fragments are swapped in the TextSubOptionBar
 * container through the child fragment manager, and currentSubFragment tracks the one in front;
 * findViews must run before any bar or button method.
 */
package com.torletro.youperfect.widgetpool.panel.addphotopanel;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.ids.ViewIds;
import com.torletro.youperfect.pfphotoedit.GLPhotoEditView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import io.reactivex.disposables.Disposable;

import app.common.AnimatorEventAdapter;
import app.appinfo.PfCommons;
import app.blender.BlenderFragment;
import entry.DataEntry;
import app.ui.ToastHelper;
import app.util.ResourceUtils;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.Globals;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.MultiLayerPage;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPInfo;

import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper;
import com.torletro.youcammakeup.kernelctrl.status.StatusManager;
import com.torletro.youperfect.widgetpool.ColorPickerView;
import com.torletro.youperfect.widgetpool.panel.BaseEffectFragment;
import com.torletro.youperfect.widgetpool.textbubble.submenu.EffectSubMenuFragment;
import com.torletro.youperfect.widgetpool.textbubble.submenu.StickerSubMenuFragment;
import com.torletro.youperfect.widgetpool.textbubble.submenu.TextSubMenu;
import com.pf.common.utility.Log;

import org.jetbrains.annotations.NotNull;

/**
 * Panel state is held in public fields that callers may read or set directly, so the flags below
 * can also change outside this class's own methods.
 */
@SuppressWarnings("unused")
public class MultiLayerPanel extends EditPanel {
    /**
     * Static, so one value is shared by every instance; isEnabled reads it.
     */
    public static boolean sEnabled = true;
    public EditorListener listener;
    /**
     * While false, onClick returns at once, so every button routed through it is ignored,
     * including clicks forwarded by onHintClick and clickCloseButton.
     */
    public boolean inputEnabled = true;
    public View addLayerBar;
    public View editToolBar;
    public View textOptionBar;
    public View instaFitBar;
    public View textSubOptionBar;
    public View animationOptionBar;
    public View extendFunctionPanel;
    public View colorPickerLayout;
    /**
     * Disposed in onDestroyView; null means there is nothing to dispose.
     */
    public Disposable disposable;
    public View colorPickerShowingView;
    public View statusEditBar;
    public View blenderNewIcon;
    public ColorPickerView colorPicker;
    public TextSubMenu textSubMenu;
    @Nullable
    public Fragment currentSubFragment;
    /**
     * False until the first showPanel call finishes, so the first bar is always placed without
     * animation.
     */
    public boolean panelShown = false;
    /**
     * Read only in setupClickListeners, so it must be set before the views are wired for the
     * Template button to appear.
     */
    public boolean templateEnabled;
    /**
     * The bar passed to the last showPanel call; the next call compares against it to decide which
     * transitions animate.
     */
    public PanelIndex currentPanel = PanelIndex.EMPTY_BAR;
    /**
     * Set when the picker tab or the dropper flow runs. Cleared by resetSubPanel and by the
     * add-color button. handleBack uses it when the picker is closed.
     */
    public boolean subPanelOpen;
    /**
     * While true, setBottomBarsVisible does nothing, and the close, apply and back actions act on
     * the picker rather than on the panel.
     */
    public boolean colorPickerOpen;
    public View disableMaskView;
    /**
     * Shown by the Template button and by the add-bar hide button in template mode. onHide sets it
     * to null, so it must be assigned again before either button is tapped.
     */
    public Fragment templateFragment;
    public BlenderFragment statusHolder;
    public View optionsBar;
    public View adjustPanelContainer;
    public ImageView undoButton;
    public PanelCallback callback;
    public MultiLayerPage page;
    public boolean effectApplied;
    /**
     * Set to true only in setupClickListeners, when the KEY_ENABLE_TOP_UNDO_REDO argument is true.
     */
    public boolean topBarEnabled;

    /**
     * The animation flag is checked first, so arguments that set both the animation and insta-fit
     * flags give the expanded height. Background or insta-fit alone gives the large height, and
     * any other mode gives the default height.
     */
    public int getPanelHeight() {
        if (isEnterAnimation()) {
            return ResourceUtils.getDimensionPixelSize(R.dimen.multi_layer_panel_height_expand);
        }
        else if (isEnterBackgroundMode() || isEnterInstaFit()) {
            return ResourceUtils.getDimensionPixelSize(R.dimen.multi_layer_panel_height_large);
        } else {
            return ResourceUtils.getDimensionPixelSize(R.dimen.multi_layer_panel_height);
        }
    }

    public static boolean isEnabled() {
        return sEnabled;
    }

    /**
     * Each isEnter check reads a single boolean from the fragment arguments. A missing bundle or a
     * missing key gives false, so a panel created without arguments acts as the plain mode.
     */
    public final boolean isEnterSticker() {
        Bundle args = getArguments();
        return args != null && args.getBoolean("KEY_ENTER_STICKER");
    }

    public final boolean isEnterBackgroundMode() {
        Bundle args = getArguments();
        return args != null && args.getBoolean("KEY_ENTER_BACKGROUND");
    }

    public final boolean isEnterTemplate() {
        Bundle args = getArguments();
        return args != null && args.getBoolean("KEY_ENTER_TEMPLATE");
    }

    public final boolean isEnterInstaFit() {
        Bundle args = getArguments();
        return args != null && args.getBoolean("KEY_ENTER_INSTA_FIT");
    }

    public final boolean isEnterAnimation() {
        Bundle args = getArguments();
        return args != null && args.getBoolean("KEY_ENTER_ANIMATION");
    }

    public final boolean isTopUndoRedoEnabled() {
        Bundle args = getArguments();
        return args != null && args.getBoolean("KEY_ENABLE_TOP_UNDO_REDO");
    }

    /**
     * Static entry point so that the hint animation's listener can hide the hint on a given panel.
     */
    public static void dismissHint(MultiLayerPanel panel) {
        panel.hideAutoDetectHint();
    }

    /**
     * Clearing the animation as well as setting GONE stops a hint animation that is still running.
     */
    public final void hideAutoDetectHint() {
        if (rootView != null) {
            View autoDetectFaceHint = rootView.findViewById(R.id.autoDetectFaceHint);
            autoDetectFaceHint.setVisibility(View.GONE);
            autoDetectFaceHint.clearAnimation();
        }
    }

    private void setAddBarVisibility(boolean visible) {
        addLayerBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * On the animated path, animateSlide decides when visibility changes. The direct path sets
     * visibility at once and does not touch translationY.
     */
    public final void setAddBarVisible(boolean visible, boolean animate) {
        if (animate) {
            animateSlide(visible, addLayerBar, () -> setAddBarVisibility(visible));
        } else {
            addLayerBar.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Slides the view along Y between its resting place and an offset equal to its own height over
     * 300 ms. For example, a 180 px view goes from 180 to 0 when shown and from 0 to 180 when
     * hidden. A view that is not laid out yet has height 0, so it does not move, but the event
     * still runs.
     */
    public final void animateSlide(final boolean show, View v, final Runnable event) {
        float start = show ? v.getHeight() : 0.0f;
        float end = show ? 0.0f : v.getHeight();
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(v, View.TRANSLATION_Y, new float[]{start, end});
        objectAnimator.setDuration(300L);
        objectAnimator.setInterpolator(new DecelerateInterpolator());
        // the event runs before a slide-in and after a slide-out
        objectAnimator.addListener(new AnimatorEventAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (show) {
                    event.run();
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!show) {
                    event.run();
                }
            }
        });
        objectAnimator.start();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        globals = Globals.getInstance();
        panelView = (inflater.inflate(R.layout.panel_multi_layer, container, false));

        return panelView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        findViews();
        setupClickListeners();
        super.onActivityCreated(savedInstanceState);
        onPanelRefresh();

        if (listener != null) {
            listener.onViewReady();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (disposable != null) {
            disposable.dispose();
        }
        onDestroyPanel();
        onHide();
    }

    public void setListener(EditorListener listener) {
        this.listener = listener;
    }

    public void setPage(MultiLayerPage mPage) {
        page = mPage;
    }

    public MultiLayerPage getPage() {
        return page;
    }

    /**
     * In replace mode, Replace is the only one of these four buttons shown. Otherwise Replace is
     * hidden and Border, Crop and Eraser are shown.
     */
    public void updateEditButtons(boolean isReplace) {
        editToolBar.findViewById(R.id.ReplacePhotoBtn).setVisibility(isReplace ? View.VISIBLE : View.GONE);
        editToolBar.findViewById(R.id.BorderBtn).setVisibility(isReplace ? View.GONE : View.VISIBLE);
        editToolBar.findViewById(R.id.CropBtn).setVisibility(isReplace ? View.GONE : View.VISIBLE);
        editToolBar.findViewById(R.id.EraserBtn).setVisibility(isReplace ? View.GONE : View.VISIBLE);
    }

    public void setLayerButtonsEnabled(boolean upEnabled, boolean downEnabled) {
        // Guarded because this can be called before the view exists, in which case it does
        // nothing.
        if (panelView != null) {
            panelView.findViewById(R.id.layerUpBtn).setEnabled(upEnabled);
            panelView.findViewById(R.id.layerDownBtn).setEnabled(downEnabled);
        }
    }

    public final void setNewIconBackground(@NonNull View newIcon) {
        // A hidden badge keeps its background unchanged.
        if (newIcon.getVisibility() == View.VISIBLE) {
            newIcon.setBackgroundResource(R.drawable.ico_new);
        }
    }

    public void hidePlusBubbleHint() {
        Log.debug("XOXO", "hidePlusBubbleHint: ");
    }

    public void showPlusBubbleHint(boolean isShow) {
        Log.debug("XOXO", "showPlusBubbleHint: ");
    }

    public void showAutoDetectHint(final View anchor) {
        // Returns without effect when the root view or the hint view is missing.
        if (rootView == null || rootView.findViewById(R.id.autoDetectFaceHint) == null) {
            return;
        }
        final View autoDetectFaceHint = rootView.findViewById(R.id.autoDetectFaceHint);
        View hintArrow = rootView.findViewById(R.id.hintArrow);
        final int[] loc = new int[2];
        anchor.getLocationInWindow(loc);
        // Aligns the hint arrow with the anchor's x position in the window, shifted by the f4dp
        // dimension. For example, an anchor at x 300 and a 12 px dimension put the arrow at 312.
        hintArrow.setX(loc[0] + ResourceUtils.getDimensionPixelSize(R.dimen.f4dp));

        if (shouldShowHint()) {
            Animation animation = AnimationUtils.loadAnimation(Globals.getInstance(), R.anim.btn_radio_to_on_mtrl_dot_group_animation);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    // The hint goes away when one run of the animation ends, so it stays on screen
                    // only for the animation's length.
                    dismissHint(MultiLayerPanel.this);
                }

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });

            autoDetectFaceHint.startAnimation(animation);
            autoDetectFaceHint.setVisibility(View.VISIBLE);
        } else {
            hideAutoDetectHint();
        }
    }

    /**
     * The hint keeps showing until the IS_ANIMATION_FACE_ICON_CLICK preference becomes true; an
     * unset preference counts as false.
     */
    public static boolean shouldShowHint() {
        return !PreferenceHelper.getBooleanPreference("IS_ANIMATION_FACE_ICON_CLICK", false);
    }

    /**
     * Clears the selected state of five edit tools only; Stickers, Border, Opacity, Blender and
     * Replace keep theirs.
     */
    public void clearToolSelection() {
        editToolBar.findViewById(R.id.EraserBtn).setSelected(false);
        editToolBar.findViewById(R.id.EffectsBtn).setSelected(false);
        editToolBar.findViewById(R.id.CropBtn).setSelected(false);
        editToolBar.findViewById(R.id.CutoutBtn).setSelected(false);
        editToolBar.findViewById(R.id.AdjustBtn).setSelected(false);
    }

    public void onColorPickerShown() {
    }

    public void hideToolBarButtons() {
        // Sets all twelve listed toolbar buttons to GONE; each id must exist in panelView.
        setViewsVisibility(false, R.id.UndoBtn, R.id.RedoBtn, R.id.ClearBtn, R.id.InvertMaskBtn,
                R.id.FaceDetectBtn, R.id.layerUpBtn, R.id.layerDownBtn, R.id.layerPlusBtn,
                R.id.BlenderApplyBtn, R.id.toolBarHintBtn, R.id.trashBtn, R.id.layerDuplicateBtn);
    }

    @Override
    public void findViews() {
        initBaseValue(BaseEffectFragment.SliderMode.SLIDER_IN_MULTILAYER_WITHOUT_SHOW, BaseEffectFragment.ButtonMode.BTN_HIDE, BaseEffectFragment.ButtonMode.BTN_HIDE);
        onItemSelected(this, 0);
        setMainTutorialBtnVisibility(View.VISIBLE, false, !isEnterInstaFit() &&
                (!isEnterSticker() || isTopUndoRedoEnabled()) && !isEnterAnimation());
        addLayerBar = panelView.findViewById(R.id.addLayerBarContainer);
        editToolBar = panelView.findViewById(R.id.editBottomToolBar);
        textOptionBar = panelView.findViewById(R.id.TextOptionBottomBar);
        instaFitBar = panelView.findViewById(R.id.InstaFitBottomBar);
        textSubOptionBar = panelView.findViewById(R.id.TextSubOptionBar);

        colorPickerLayout = (panelView.findViewById(R.id.colorPickerLayout));
        colorPicker = (panelView.findViewById(R.id.colorPickerView));
        colorPickerShowingView = (panelView.findViewById(R.id.colorPickerShowingView));

        extendFunctionPanel = panelView.findViewById(R.id.ExtendFunctionPanel);
        // The extend-function panel is always made visible here; toggleColorPickerPanel later
        // decides whether tapping it acts like BlenderApplyBtn.
        extendFunctionPanel.setVisibility(View.VISIBLE);
        disableMaskView = panelView.findViewById(R.id.disable_function_mask_store);
        statusEditBar = panelView.findViewById(R.id.statusEditControlBar);
        animationOptionBar = panelView.findViewById(R.id.animationOptionTabBar);
        optionsBar = panelView.findViewById(R.id.OptionsBottomBar);
        adjustPanelContainer = panelView.findViewById(R.id.adjustPanelContainer);
        undoButton = (ImageView) panelView.findViewById(R.id.UndoBtn);

    }

    public void setStickersVisible(boolean visible) {
        editToolBar.findViewById(R.id.StickersBtn).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setupClickListeners() {
        // Every panel button funnels into onClick. Undo, Redo and layer up, down and duplicate are
        // bound directly; the others go through ClickListeners.wrap. The color picker controls
        // have their own handlers.
        panelView.findViewById(R.id.toolBarApplyBtn).setOnClickListener(ClickListeners.wrap(this::onClick));
        panelView.findViewById(R.id.toolBarCloseBtn).setOnClickListener(ClickListeners.wrap(this::onClick));
        panelView.findViewById(R.id.UndoBtn).setOnClickListener(this::onClick);
        panelView.findViewById(R.id.RedoBtn).setOnClickListener(this::onClick);
        panelView.findViewById(R.id.ClearBtn).setOnClickListener(ClickListeners.wrap(this::onClick));
        panelView.findViewById(R.id.BorderEraserBtn).setOnClickListener(ClickListeners.wrap(this::onClick));
        panelView.findViewById(R.id.InvertMaskBtn).setOnClickListener(ClickListeners.wrap(this::onClick));
        panelView.findViewById(R.id.FaceDetectBtn).setOnClickListener(ClickListeners.wrap(this::onClick));
        panelView.findViewById(R.id.layerUpBtn).setOnClickListener(this::onClick);
        panelView.findViewById(R.id.layerDownBtn).setOnClickListener(this::onClick);
        panelView.findViewById(R.id.layerDuplicateBtn).setOnClickListener(this::onClick);
        panelView.findViewById(R.id.layerPlusBtn).setOnClickListener(ClickListeners.wrap(this::onClick));
        panelView.findViewById(R.id.trashBtn).setOnClickListener(ClickListeners.wrap(this::onClick));
        panelView.findViewById(R.id.toolBarHintBtn).setOnClickListener(ClickListeners.wrap(this::onClick));
        addLayerBar.findViewById(R.id.AddPhotoBtn).setOnClickListener(ClickListeners.wrap(this::onClick));
        addLayerBar.findViewById(R.id.AddTextBtn).setOnClickListener(ClickListeners.wrap(this::onClick));
        addLayerBar.findViewById(R.id.AddStickerBtn).setOnClickListener(ClickListeners.wrap(this::onClick));
        addLayerBar.findViewById(R.id.addLayerBarHideBtn).setOnClickListener(ClickListeners.wrap(this::onClick));
        // The Template button is shown and bound only if templateEnabled is true at this moment;
        // setting it later has no effect on the button.
        if (templateEnabled) {
            addLayerBar.findViewById(R.id.TemplateBtn).setVisibility(View.VISIBLE);
            addLayerBar.findViewById(R.id.TemplateBtn).setOnClickListener(ClickListeners.wrap(this::onClick));
        }
        editToolBar.findViewById(R.id.EraserBtn).setOnClickListener(ClickListeners.wrap(this::onClick));
        editToolBar.findViewById(R.id.EffectsBtn).setOnClickListener(ClickListeners.wrap(this::onClick));
        editToolBar.findViewById(R.id.CropBtn).setOnClickListener(ClickListeners.wrap(this::onClick));
        editToolBar.findViewById(R.id.CutoutBtn).setOnClickListener(ClickListeners.wrap(this::onClick));
        editToolBar.findViewById(R.id.AdjustBtn).setOnClickListener(ClickListeners.wrap(this::onClick));
        editToolBar.findViewById(R.id.StickersBtn).setOnClickListener(ClickListeners.wrap(this::onClick));
        editToolBar.findViewById(R.id.BorderBtn).setOnClickListener(ClickListeners.wrap(this::onClick));
        editToolBar.findViewById(R.id.OpacityBtn).setOnClickListener(ClickListeners.wrap(this::onClick));
        editToolBar.findViewById(R.id.BlenderBtn).setOnClickListener(ClickListeners.wrap(this::onClick));
        editToolBar.findViewById(R.id.ReplacePhotoBtn).setOnClickListener(ClickListeners.wrap(this::onClick));
        blenderNewIcon = editToolBar.findViewById(R.id.blenderNewICon);
        // The badge is shown from a preference. A Blender tap writes the preference and hides the
        // badge.
        blenderNewIcon.setVisibility(PreferenceHelper.isLayerBlenderButtonNew() ? View.VISIBLE : View.GONE);
        setNewIconBackground(blenderNewIcon);

        colorPicker.setOnColorChangedListener(this::onColorPicked);
        panelView.findViewById(R.id.colorPickerDropper).setOnClickListener(ClickListeners.wrap(this::onColorDropperClick));
        panelView.findViewById(R.id.colorPickerAddColor).setOnClickListener(ClickListeners.wrap(this::onColorPickerAddClick));
        panelView.findViewById(R.id.colorPickerTab).setOnClickListener(ClickListeners.wrap(this::onColorPickerTabClick));

        // set top undo & redo
        if (isTopUndoRedoEnabled()) {
            topBarEnabled = true;
            setTopUndoRedoPanelVisibility(View.VISIBLE);
            setTopUndoBtnVisibility(View.VISIBLE);
            setTopRedoBtnVisibility(View.VISIBLE);
        }
    }

    public void setColorPickerVisible(boolean visible, boolean animate) {
        // On the animated path, the picker layout slides and toggleColorPickerPanel runs at the
        // slide's start or end. Apply and close follow the requested state. On the direct path,
        // only the layout's visibility changes.
        if (animate) {
            animateSlide(visible, colorPickerLayout, () -> toggleColorPickerPanel(visible));
            panelView.findViewById(R.id.toolBarApplyBtn).setVisibility(visible ? View.VISIBLE : View.GONE);
            panelView.findViewById(R.id.toolBarCloseBtn).setVisibility(visible ? View.VISIBLE : View.GONE);
        } else {
            colorPickerLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
        // The insta-fit bar always takes the opposite state to the picker.
        instaFitBar.setVisibility(visible ? View.GONE : View.VISIBLE);
        // Runs before colorPickerOpen is updated, so it sees the previous state. When the picker
        // was open, the early return in setBottomBarsVisible leaves the bars as they are, which is
        // why callers clear the flag first.
        setBottomBarsVisible(!visible);
        // For example, hiding the picker in background or insta-fit mode restores the large
        // height; any other mode gets the default height.
        int mHeight = !isEnterInstaFit() && !isEnterBackgroundMode() ?
                ResourceUtils.getDimensionPixelSize(R.dimen.multi_layer_panel_height)
                : ResourceUtils.getDimensionPixelSize(R.dimen.multi_layer_panel_height_large);
        setPanelHeight(visible ? ResourceUtils.getDimensionPixelSize(R.dimen.t206dp) : mHeight);

        colorPickerOpen = visible;
        // The picker title is used when the picker is shown or a sub panel is open, and the
        // layer-plus button is hidden then. Otherwise updateTitle restores the mode's title.
        if (visible || subPanelOpen) {
            onColorPickerShown();
            setTopBarTitle(ResourceUtils.getString(R.string.insta_fit_color));
            setViewsVisibility(false, R.id.layerPlusBtn);
        } else {
            updateTitle();
        }
    }

    /**
     * The layout stays VISIBLE in both cases, because the slide offset is what moves it out of
     * view. When closed, BlenderApplyBtn appears and a tap on the extend panel acts as that
     * button. When open, both are removed.
     */
    private void toggleColorPickerPanel(boolean open) {
        colorPickerLayout.setVisibility(View.VISIBLE);
        if (!open) {
            setViewsVisibility(true, R.id.BlenderApplyBtn);
            extendFunctionPanel.setOnClickListener(this::onHintClick);
        } else {
            setViewsVisibility(false, R.id.BlenderApplyBtn);
            extendFunctionPanel.setOnClickListener(null);
        }
    }

    private void onHintClick(View v) {
        // Forwarding the BlenderApplyBtn view sends the tap through the same id switch, including
        // the inputEnabled check.
        onClick(panelView.findViewById(R.id.BlenderApplyBtn));
    }

    @Override
    public void onClick(@NotNull View view) {
        if (!inputEnabled) {
            return;
        }
        if (listener != null) {
            switch (view.getId()) {
                case R.id.AddPhotoBtn:
                    listener.onAddPhoto();
                    break;
                case R.id.AddTextBtn:
                    listener.onAddText(true);
                    break;
                case R.id.AddStickerBtn:
                    listener.onAddSticker();
                    break;
                case R.id.TemplateBtn:
                    // showSubMenuFragment makes templateFragment the current sub fragment and
                    // commits at once, so isHidden is already accurate and
                    // setTemplateFragmentVisible, which acts on currentSubFragment, unhides that
                    // same fragment. templateFragment must be set, since onHide clears it.
                    showSubMenuFragment(templateFragment);
                    if (templateFragment.isHidden()) {
                        setTemplateFragmentVisible(true);
                    }
                    showPanel(PanelIndex.INSTA_BAR, true);
                    break;
                case R.id.addLayerBarHideBtn:
                    // In template mode, closing the add bar brings back the template sub-menu and
                    // the insta bar. Otherwise it returns to the empty bar.
                    if (isEnterTemplate()) {
                        setBottomBarsVisible(true);
                        setTemplateFragmentVisible(true);
                        showSubMenuFragment(templateFragment);
                        showPanel(PanelIndex.INSTA_BAR, true);
                    }
                    else {
                        showPanel(PanelIndex.EMPTY_BAR, true);
                    }
                    break;
                case R.id.EffectsBtn:
                    listener.onFunctionSelected(Function.EFFECT);
                    break;
                case R.id.CropBtn:
                    listener.onFunctionSelected(Function.CROP);
                    break;
                case R.id.ReplacePhotoBtn:
                    listener.onFunctionSelected(Function.REPLACEPHOTO);
                    break;
                case R.id.CutoutBtn:
                    listener.onFunctionSelected(Function.CUTOUT);
                    break;
                case R.id.AdjustBtn:
                    listener.onFunctionSelected(Function.ADJUST);
                    break;
                case R.id.StickersBtn:
                    listener.onFunctionSelected(Function.STICKER);
                    break;
                case R.id.BorderBtn:
                    listener.onFunctionSelected(Function.BORDER);
                    break;
                case R.id.OpacityBtn:
                    listener.onFunctionSelected(Function.OPACITY);
                    break;
                case R.id.BlenderBtn:
                    // The preference is written and the badge hidden before the function is
                    // selected, so the badge does not come back the next time setupClickListeners
                    // runs.
                    PreferenceHelper.setLayerBlenderButtonNew();
                    blenderNewIcon.setVisibility(View.GONE);
                    listener.onFunctionSelected(Function.BLENDER);
                    break;
                case R.id.ClearBtn:
                    listener.onClear();
                    break;
                case R.id.BorderEraserBtn:
                    listener.onFunctionSelected(Function.BOTTOM_ERASER);
                    break;
                case R.id.EraserBtn:
                    listener.onFunctionSelected(Function.ERASER);
                    break;
                case R.id.toolBarCloseBtn:
                    // With the picker open, close cancels the picker edit instead of the panel.
                    // The flag is cleared before setColorPickerVisible so the bottom bars are
                    // restored, and the layer-plus button returns. Otherwise the panel closes, the
                    // status bar goes transparent and the hint is hidden.
                    if (colorPickerOpen) {
                        listener.onCancelApply();
                        colorPickerOpen = false;
                        setColorPickerVisible(false, false);
                        ToastHelper.cancelPrevious();
                        setViewsVisibility(true, R.id.layerPlusBtn);
                    } else {
                        listener.onClose();
                        setStatusBarColor(ResourceUtils.getColor(R.color.transparent));

                        hideAutoDetectHint();
                    }
                    break;
                case R.id.toolBarApplyBtn:
                    // With the picker open, apply keeps the color. Otherwise onApply runs only
                    // when canApply() returns true.
                    if (colorPickerOpen) {
                        listener.setApplyMode(false);
                        // Cleared before setColorPickerVisible for the same reason as on close: it
                        // lets the bottom bars be shown again.
                        colorPickerOpen = false;
                        setColorPickerVisible(false, false);
                        ToastHelper.cancelPrevious();
                    } else {
                        if (listener.canApply()) {
                            listener.onApply();
                        }
                    }
                    break;
                case R.id.trashBtn:
                    listener.onTrash();
                    break;
                case R.id.layerUpBtn:
                    listener.onLayerUp();
                    break;
                case R.id.layerDownBtn:
                    listener.onLayerDown();
                    break;
                case R.id.layerDuplicateBtn:
                    listener.onLayerDuplicate();
                    break;
                case R.id.layerPlusBtn:
                    listener.onLayerPlus();
                    break;
                case R.id.toolBarHintBtn:
                    listener.onTextBubble();
                    break;
                case R.id.FaceDetectBtn:
                    listener.onFaceDetect();
                    break;
                case R.id.InvertMaskBtn:
                    listener.onInvertMask();
                    break;
                case R.id.UndoBtn:
                    listener.onUndo();
                    break;
                case R.id.RedoBtn:
                    listener.onRedo();
                    break;
                case R.id.BlenderApplyBtn:
                    // Also reached through onHintClick when the extend panel is tapped while the
                    // picker is closed.
                    resetSubPanel();
                    listener.onBackFromSubMenu();
                    break;
            }
        }
    }

    public void setPanelBackgroundColor(int color) {
        panelView.setBackgroundColor(color);
    }

    public void setViewsVisibility(boolean visible, final int... ids) {
        // Hidden views use GONE, not INVISIBLE, so they give up their layout space. For example,
        // setViewsVisibility(false, R.id.UndoBtn, R.id.RedoBtn) removes both buttons.
        int visibility = visible ? View.VISIBLE : View.GONE;
        for (int id : ids) {
            panelView.findViewById(id).setVisibility(visibility);
        }
    }

    public void setInvertMaskIcon(boolean isInvert) {
        // The inverted state shows the out icon, and the normal state shows the in icon.
        ImageView invertMaskButton = (ImageView) panelView.findViewById(R.id.InvertMaskBtn);
        if (isInvert) {
            invertMaskButton.setImageResource(R.drawable.image_selector_mosaic_invert_out_btn);
        } else {
            invertMaskButton.setImageResource(R.drawable.image_selector_mosaic_invert_in_btn);
        }
    }

    @Override
    public void onHide() {
        // Uses the same tutorial-button flag as findViews. Only the references to the sub
        // fragments are cleared; the fragments stay in the child fragment manager.
        super.onHide();
        setMainTutorialBtnVisibility(View.GONE, false, !isEnterInstaFit() &&
                (!isEnterSticker() || isTopUndoRedoEnabled()) && !isEnterAnimation());
        currentSubFragment = null;
        templateFragment = null;
    }

    public void showPanel(final PanelIndex index, boolean animate) {
        // wait for the bars to be laid out before reading their heights
        if (editToolBar.getHeight() == 0 && (textOptionBar.getHeight() == 0 || instaFitBar.getHeight() == 0 ||
                animationOptionBar.getHeight() == 0) ) {
            // The wait happens only when editToolBar and at least one other bar still measure
            // zero. The listener removes itself and repeats the call with the same arguments after
            // editToolBar's next layout.
            final boolean animateCopy = animate;
            editToolBar.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    v.removeOnLayoutChangeListener(this);
                    showPanel(index, animateCopy);
                }
            });
            return;
        }
        // Each bar other than the target gets the negative of its own height, which moves it up
        // out of its resting place; the target keeps 0. For example, TEXT_BAR with a 150 px edit
        // bar gives editToolY = -150 and textOptionY = 0.
        int editToolY = 0, textOptionY = 0, instaFitBarY = 0, animationOptionY = 0;

        switch (index) {
            case EDIT_BAR:
                // Switching away from ADD_BAR to this bar never animates the bar offsets.
                animate = animate && currentPanel != PanelIndex.ADD_BAR;
                textOptionY = -textOptionBar.getHeight();
                instaFitBarY = -instaFitBar.getHeight();
                animationOptionY = -animationOptionBar.getHeight();
                setAddBarVisible(false, false);
                break;
            case ADD_BAR:
                editToolY = -editToolBar.getHeight();
                textOptionY = -textOptionBar.getHeight();
                instaFitBarY = -instaFitBar.getHeight();
                animationOptionY = -animationOptionBar.getHeight();
                // The add bar slides in only from EMPTY_BAR or INSTA_BAR; from any other bar it
                // appears at once. This slide does not depend on the animate argument.
                setAddBarVisible(true, currentPanel == PanelIndex.EMPTY_BAR || currentPanel == PanelIndex.INSTA_BAR);
                break;
            case TEXT_BAR:
                animate = animate && currentPanel != PanelIndex.ADD_BAR;
                editToolY = -editToolBar.getHeight();
                instaFitBarY = -instaFitBar.getHeight();
                animationOptionY = -animationOptionBar.getHeight();
                setAddBarVisible(false, false);
                break;
            case INSTA_BAR:
                animate = animate && currentPanel != PanelIndex.ADD_BAR;
                editToolY = -editToolBar.getHeight();
                textOptionY = -textOptionBar.getHeight();
                animationOptionY = -animationOptionBar.getHeight();
                // The add bar slides out only when the current bar is already INSTA_BAR; otherwise
                // it is hidden at once.
                setAddBarVisible(false, currentPanel == PanelIndex.INSTA_BAR);
                break;
            case ANIMATION_BAR:
                animate = animate && currentPanel != PanelIndex.ADD_BAR;
                editToolY = -editToolBar.getHeight();
                textOptionY = -textOptionBar.getHeight();
                instaFitBarY = -instaFitBar.getHeight();
                setAddBarVisible(false, false);
                break;
            // Reached only for EMPTY_BAR, since the other five values have their own cases. The
            // add bar slides out only when leaving ADD_BAR.
            default:
                editToolY = -editToolBar.getHeight();
                textOptionY = -textOptionBar.getHeight();
                instaFitBarY = -instaFitBar.getHeight();
                animationOptionY = -animationOptionBar.getHeight();
                setAddBarVisible(false, currentPanel == PanelIndex.ADD_BAR && index == PanelIndex.EMPTY_BAR);
                break;
        }

        // Offsets animate only when animation was requested, a bar was shown before, and the
        // target is not ANIMATION_BAR. In every other case the bars jump to place.
        if (animate && panelShown && index != PanelIndex.ANIMATION_BAR) {
            editToolBar.animate().translationY(editToolY)
                    .setDuration(300)
                    .setInterpolator(new DecelerateInterpolator())
                    .start();
            textOptionBar.animate().translationY(textOptionY)
                    .setDuration(300)
                    .setInterpolator(new DecelerateInterpolator())
                    .start();
            instaFitBar.animate().translationY(instaFitBarY)
                    .setDuration(300)
                    .setInterpolator(new DecelerateInterpolator())
                    .start();
            animationOptionBar.animate().translationY(animationOptionY)
                    .setDuration(300)
                    .setInterpolator(new DecelerateInterpolator())
                    .start();
        } else {
            editToolBar.setTranslationY(editToolY);
            textOptionBar.setTranslationY(textOptionY);
            instaFitBar.setTranslationY(instaFitBarY);
            animationOptionBar.setTranslationY(animationOptionY);
        }

        // Of the text, insta and animation bars, only the target stays visible. The edit bar is
        // always VISIBLE and is moved away by its offset instead.
        textOptionBar.setVisibility(index == PanelIndex.TEXT_BAR ? View.VISIBLE : View.GONE);
        editToolBar.setVisibility(View.VISIBLE);
        instaFitBar.setVisibility(index == PanelIndex.INSTA_BAR ? View.VISIBLE : View.GONE);
        animationOptionBar.setVisibility(index == PanelIndex.ANIMATION_BAR ? View.VISIBLE : View.GONE);
        // Recorded last, so the next call compares against this bar.
        panelShown = true;
        currentPanel = index;
    }

    public boolean handleBack() {
        // Returns true when the back press was consumed. An open picker is cancelled first;
        // otherwise an open sub panel is reset. Without a listener it always returns false.
        if ((listener != null) && colorPickerOpen) {
            listener.onCancelApply();
            colorPickerOpen = false;
            setColorPickerVisible(false, false);
            // check if the sub panel is opened, and reset it
        } else if ((listener != null) && subPanelOpen) {
            resetSubPanel();
            listener.onBackFromSubMenu();
        } else {
            return false;
        }
        return true;
    }

    /**
     * Clears the sub-panel flag, then slides the picker in with animation. setColorPickerVisible
     * sets colorPickerOpen to true and shows the apply and close buttons, and
     * toggleColorPickerPanel runs at the slide's start.
     */
    public final void resetSubPanel() {
        subPanelOpen = false;
        setColorPickerVisible(true, true);
    }

    /**
     * Only these three buttons reflect the selection. Any other function, or null, leaves all
     * three unselected.
     */
    public void updateFunctionSelection(Function f) {
        View opacityBtn = editToolBar.findViewById(R.id.OpacityBtn);
        View borderBtn = editToolBar.findViewById(R.id.BorderBtn);
        View blenderBtn = editToolBar.findViewById(R.id.BlenderBtn);
        opacityBtn.setSelected(Function.OPACITY == f);
        borderBtn.setSelected(Function.BORDER == f);
        blenderBtn.setSelected(Function.BLENDER == f);
    }

    @Override
    public void showBusy() {
        // Busy state is forwarded to the listener and has no effect when none is set.
        if (listener != null) {
            listener.setBusy(true);
        }
    }

    @Override
    public void hideBusy() {
        if (listener != null) {
            listener.setBusy(false);
        }
    }

    public void setCallback(PanelCallback c) {
        callback = c;
    }

    public void setClearEnabled(boolean enabled) {
        // This and the following enable setters dereference panelView, so they need the view to
        // exist.
        panelView.findViewById(R.id.ClearBtn).setEnabled(enabled);
    }

    public void setUndoEnabled(boolean enabled) {
        panelView.findViewById(R.id.UndoBtn).setEnabled(enabled);
    }

    public void setRedoEnabled(boolean enabled) {
        panelView.findViewById(R.id.RedoBtn).setEnabled(enabled);
    }

    public void setTopUndoBtnEnable(boolean enabled) {
        Log.debug("XOXO", "setTopUndoBtnEnable: ");
    }

    public void setTopRedoBtnEnable(boolean enabled) {
        Log.debug("XOXO", "setTopRedoBtnEnable: ");
    }

    public void setBottomEraserEnabled(boolean enabled) {
        panelView.findViewById(R.id.BorderEraserBtn).setEnabled(enabled);
    }

    public void setApplyEnabled(boolean enabled) {
        panelView.findViewById(R.id.toolBarApplyBtn).setEnabled(enabled);
    }

    /** Whether the effect chosen in the animation room is on the photo. */
    public void setEffectApplied(boolean applied) {
        effectApplied = applied;
    }

    public boolean isEffectApplied() {
        return effectApplied;
    }

    /** The photo layers view of the page, null before the page is bound. */
    @Nullable
    public GLPhotoEditView getLayerView() {
        // Looks up the cached photo-edit view from the page and casts it; returns null when no
        // page is set.
        return page != null ? (GLPhotoEditView) page.findCachedViewById(ViewIds.photoEditView) : null;
    }

    @Nullable
    public <T extends View> T findViewOf(int id) {
        return panelView.findViewById(id);
    }

    public View getDisableMaskView() {
        return disableMaskView;
    }

    /** Shows or hides the mask over the panel's functions (shown while they can't be used). */
    public void setDisableMaskVisible(boolean visible) {
        if (disableMaskView != null) {
            disableMaskView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onDestroyPanel() {
        hidePlusBubbleHint();
    }

    @Override
    public boolean onBackPressed() {
        // Refreshes the edit view before finishing and always reports the press as consumed. This
        // path does not go through handleBack.
        StatusManager.getDefault().refreshEditView();
        finishPanel();
        return true;
    }

    public void setTemplateFragmentVisible(boolean visible) {
        // Acts on currentSubFragment, not on templateFragment, so the result depends on which
        // sub-menu was shown last.
        showSubFragment(currentSubFragment, visible);
    }

    public void showSubFragment(@Nullable Fragment fragment, boolean show) {
        // Does nothing unless both this panel and the target fragment are added. It shows or hides
        // the fragment only when its state differs, but commits the transaction either way.
        try {
            if (isAdded()) {
                FragmentManager fm = getChildFragmentManager();
                if (fragment != null && fragment.isAdded()) {
                    FragmentTransaction ft = fm.beginTransaction();
                    if (show) {
                        if (fragment.isHidden()) {
                            ft.show(fragment);
                        }
                    } else {
                        if (!fragment.isHidden()) {
                            ft.hide(fragment);
                        }
                    }
                    // commitAllowingStateLoss does not throw after state has been saved. Any other
                    // Throwable is caught below and only logged.
                    ft.commitAllowingStateLoss();
                }
            }
        } catch (Throwable e) {
            Log.debug("AddPhotoPanel", e.toString());
        }
    }

    public void removeSubFragment(@Nullable Fragment fragment) {
        try {
            if (isAdded()) {
                // The reference is cleared even when the fragment is not added, so
                // showSubMenuFragment will not later try to hide a removed fragment.
                if (currentSubFragment == fragment) {
                    currentSubFragment = null;
                }
                FragmentManager fm = getChildFragmentManager();
                if (fragment != null && fragment.isAdded()) {
                    FragmentTransaction ft = fm.beginTransaction();
                    ft.remove(fragment);
                    ft.commitAllowingStateLoss();
                }
            }
        } catch (Throwable e) {
            Log.debug("AddPhotoPanel", e.toString());
        }
    }

    public boolean showSubMenuFragment(@NonNull Fragment subMenu) {
        // Hides the previous sub-menu, then adds the new one to TextSubOptionBar on first use or
        // shows it again. commitNow applies this at once, so isAdded and isHidden are accurate
        // when the method returns.
        if (subMenu != currentSubFragment) {
            FragmentManager fragmentManager = getChildFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            if (currentSubFragment != null) {
                transaction.hide(currentSubFragment);
            }

            if (!subMenu.isAdded()) {
                transaction.add(R.id.TextSubOptionBar, subMenu);
            } else {
                transaction.show(subMenu);
            }
            currentSubFragment = subMenu;
            transaction.commitNowAllowingStateLoss();
        }
        // isAssignableFrom is true when the sub-menu's class is exactly one of these two classes
        // or a superclass of them; a subclass of them would not match. Only these expand the
        // panel, and other sub-menus keep the current height.
        if (subMenu.getClass().isAssignableFrom(EffectSubMenuFragment.class) || subMenu.getClass().isAssignableFrom(StickerSubMenuFragment.class)) {
            setPanelHeight(ResourceUtils.getDimensionPixelSize(R.dimen.multi_layer_panel_height_expand));
        }
        // Always returns true.
        return true;
    }

    public void setPanelHeight(int height) {
        // Needs layout params, so the panel view must already be attached to a parent.
        ViewGroup.LayoutParams params = panelView.getLayoutParams();
        params.height = height;
        panelView.setLayoutParams(params);
    }

    @Nullable
    public Fragment getCurrentSubFragment() {
        return currentSubFragment;
    }

    public void setTopUndoBtnVisibility(int visibility) {
        Log.debug("XOXO", "setTopUndoBtnVisibility: ");
    }

    public void setTopRedoBtnVisibility(int visibility) {
        Log.debug("XOXO", "setTopRedoBtnVisibility: ");
    }

    public void setTopUndoRedoPanelVisibility(int visibility) {
        Log.debug("XOXO", "setTopUndoRedoPanelVisibility: ");
    }

    private void onColorPicked(int color, boolean fromUser, boolean rightInBar) {
        // Updates the preview swatch and forwards the color. The fromUser and rightInBar flags are
        // not read.
        colorPickerShowingView.setBackgroundColor(color);
        listener.onBackgroundColor(color);
    }

    private void onColorDropperClick(View v) {
        // resetSubPanel is handed to the listener to run later rather than called here. The toast
        // background variant is chosen by comparing the device model string with two fixed names.
        listener.postRunnable(this::resetSubPanel);
        int bgRes = TextUtils.equals(Build.MODEL, "Redmi Note 7") ||
                TextUtils.equals(Build.MODEL, "Redmi Note 8 Pro") ?
                R.drawable.image_selector_toast_lite_with_padding : R.drawable.image_selector_toast_lite;
        new ToastHelper.ToastBuilder()
                .setMessage(PfCommons.getAppContext().getResources().getText(R.string.insta_fit_color_picker_toast))
                .setBackgroundRes(bgRes)
                .setTextColor(Color.WHITE)
                .setShortDuration()
                .setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER)
                .show();
        showColorPicker();
        // Must follow showColorPicker, because that call makes the insta-fit bar visible again.
        instaFitBar.setVisibility(View.GONE);
        setBottomBarsVisible(false);
    }

    public final void showColorPicker() {
        // Marks the sub panel open, then slides the picker layout out. The open sub panel makes
        // setColorPickerVisible set the picker title and hide layer-plus.
        subPanelOpen = true;
        setColorPickerVisible(false, true);
    }

    private void onColorPickerAddClick(View v) {
        // Does nothing while canStartTrial() returns true.
        if (IAPInfo.getInstance().canStartTrial()) {
            return;
        }
        listener.setApplyMode(true);
        // Both flags are cleared before the picker is closed without animation, so the bottom bars
        // come back.
        colorPickerOpen = false;
        subPanelOpen = false;
        setColorPickerVisible(false, false);
    }

    private void onColorPickerTabClick(View v) {
        // Same picker switch as the dropper, without the toast or the deferred reset. Hiding the
        // insta-fit bar after setColorPickerVisible overrides the visibility that call set.
        subPanelOpen = true;
        setColorPickerVisible(false, true);
        instaFitBar.setVisibility(View.GONE);
        setBottomBarsVisible(false);
    }

    public void setBottomBarsVisible(boolean visible) {
        // A no-op while the picker is open. Otherwise the text sub-option bar, the options bar and
        // the text red dot share one visibility, and textRedDot must exist in panelView.
        if (colorPickerOpen) {
            return;
        }

        int visibility = visible ? View.VISIBLE : View.GONE;
        if (textSubOptionBar != null) {
            textSubOptionBar.setVisibility(visibility);
        }
        if (optionsBar != null) {
            optionsBar.setVisibility(visibility);
        }

        panelView.findViewById(R.id.textRedDot).setVisibility(visibility);
    }

    public void setMainTutorialBtnVisibility(int visibility, boolean isNewBadgeShown, boolean isConstant) {
        Log.debug("XOXO", "setMainTutorialBtnVisibility: ");
    }

    public void setInputEnabled(boolean isEnable) {
        // Gates every tap handled by onClick.
        inputEnabled = isEnable;
    }

    public void setTopBarTitle(String title) {
        // Looks in rootView rather than panelView. It does nothing when the root view or the title
        // view is missing.
        if (rootView != null) {
            TextView titleTextView = rootView.findViewById(R.id.topbarTextView);
            if (titleTextView != null) {
                titleTextView.setText(title);
            }
        }
    }

    @Override
    public boolean canHandleEntry(DataEntry entry) {
        // Accepts every entry.
        return true;
    }

    public void clickCloseButton() {
        // callOnClick goes through the bound listener, so inputEnabled and ClickListeners.wrap
        // still apply. It then closes either the picker or the panel, depending on
        // colorPickerOpen.
        panelView.findViewById(R.id.toolBarCloseBtn).callOnClick();
    }

    public boolean isEditing() {
        // False when no listener is set.
        return listener != null && listener.isEditing();
    }

    public final boolean updateTitle() {
        // Sticker mode wins over insta fit, which wins over animation. Inside insta fit,
        // background wins over template. Returns false, leaving the title unchanged, when no mode
        // flag is set.
        if (isEnterSticker()) {
            setTopBarTitle(ResourceUtils.getString(R.string.common_Sticker));
            return true;
        } else if (isEnterInstaFit()) {
            if (isEnterBackgroundMode()) {
                setTopBarTitle(ResourceUtils.getString(R.string.insta_fit_background));
            } else if (isEnterTemplate()) {
                setTopBarTitle(ResourceUtils.getString(R.string.insta_fit_template));
            } else {
                setTopBarTitle(ResourceUtils.getString(R.string.common_instafit));
            }
            return true;
        } else if (isEnterAnimation()) {
            setTopBarTitle(ResourceUtils.getString(R.string.common_animation));
            return true;
        }
        return false;
    }

    @Override
    public void onEditingChanged() {
        isEditing();
    }

    public final void setStatusBarColor(int color) {
        // Colors the status edit bar's background, not the system status bar.
        statusEditBar.setBackgroundColor(color);
    }

    /**
     * Receives each action the panel's buttons and picker produce. setBusy is driven by showBusy
     * and hideBusy, and postRunnable is used by the dropper to defer the sub-panel reset.
     */
    public interface EditorListener {
        void onApply();

        void onCancelApply();

        void onClear();

        void onClose();

        void onFunctionSelected(@NonNull Function function);

        void onBackgroundColor(int color);

        void onAddText(boolean forceShowIAP);

        void onAddPhoto();

        void onAddSticker();

        void onTextBubble();

        boolean isEditing();

        void onInvertMask();

        void onFaceDetect();

        void onBackFromSubMenu();

        boolean canApply();

        void onRedo();

        void onUndo();

        void onLayerUp();

        void onLayerDown();

        void onLayerDuplicate();

        void onLayerPlus();

        void onTrash();

        void setBusy(boolean isBusy);

        void onViewReady();

        void setApplyMode(boolean isApply);

        void postRunnable(Runnable r);
    }

    public interface PanelCallback {
    }

    /**
     * Passed to onFunctionSelected by the edit-tool buttons; BOTTOM_ERASER comes from
     * BorderEraserBtn. updateFunctionSelection highlights only OPACITY, BORDER and BLENDER.
     */
    public enum Function {
        ERASER, EFFECT, CROP, CUTOUT, ADJUST, STICKER, BOTTOM_ERASER, BORDER, OPACITY, BLENDER, REPLACEPHOTO
    }

    public enum EntryRoom {
        ADD_PHOTO,
        STICKER,
        TEXT,
        INSTA_FIT,
        ANIMATION,
        MIRROR,
        TEMPLATE,
        ADJUST
    }

    /**
     * The bar targeted by showPanel. EMPTY_BAR moves all four translatable bars out of view.
     */
    public enum PanelIndex {
        EMPTY_BAR, ADD_BAR, EDIT_BAR, TEXT_BAR, INSTA_BAR, ANIMATION_BAR
    }

}
