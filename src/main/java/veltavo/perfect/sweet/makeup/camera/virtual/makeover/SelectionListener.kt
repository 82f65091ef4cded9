/*
 * Handles selection changes on the photo edit canvas for MultiLayerPage and picks which panel, tab
 * and buttons the multi-layer panel shows. onItemSelected takes an object index, with -1 meaning
 * nothing is selected. Outside effect mode it only enters, selects or leaves object mode; in
 * effect mode it routes through animation, object, opacity, dialog-showing or default handling and
 * then updates panel and button visibility. showAnimationPanel builds the AnimationMultiLayer on
 * first use, wiring AnimationCallback and AnimationListener and consuming any animation extras on
 * the activity intent, while pendingAnimation and firstSelect carry state between calls.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.EditViewActivity
import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper
import com.torletro.youperfect.pfphotoedit.GLPhotoEditView
import com.torletro.youperfect.pfphotoedit.PhotoClip
import com.torletro.youperfect.pfphotoedit.PhotoFrameClip
import com.torletro.youperfect.pfphotoedit.TextBubbleClip
import com.torletro.youperfect.widgetpool.common.SwipeTabBar
import com.torletro.youperfect.widgetpool.panel.addphotopanel.AnimationMultiLayer
import com.torletro.youperfect.widgetpool.panel.addphotopanel.MultiLayerPanel
import com.pf.common.utility.Log
import app.ids.ViewIds
import app.effect.slider.AdvancedEraserFragment
import listeners.CameraBasePanel
import app.util.ResourceUtils

class SelectionListener(private val page: MultiLayerPage) : CameraBasePanel {

    /**
     * Set by AnimationCallback when eraser mode toggles, and read by showAnimationPanel when
     * choosing the slider state.
     */
    var pendingAnimation: Boolean = false
    /**
     * The first effect-mode selection only clears this flag; later selections hide the tip layout
     * and disable the background tip preference.
     */
    var firstSelect = true

    /**
     * Example: i = 3 outside effect and object mode enters object mode for 3, selects it and
     * returns; a later i = -1 leaves object mode unless a selection change is in progress.
     */
    override fun onItemSelected(i: Int) {
        Log.debug("MultiLayerPage", "Select: $i")
        val isSelect = i != -1
        if (!page.isEffectModeFlag) {
            page.updateSelection(i)
            if (isSelect) {
                if (!page.isObjectMode) {
                    page.enterObjectMode(i)
                }
                page.selectObject(i)
            } else if (!page.isChangingSelection && page.isObjectMode) {
                page.leaveObjectMode()
            }
            return
        }
        // From here on the page is in effect mode, and any queued page action runs before the new
        // selection is handled.
        if (page.hasPendingAction) {
            page.runPendingAction()
        }
        val isSelectText = isTextSelected
        // A var because animation mode overrides it with ANIMATION_BAR below; a selected text
        // bubble gives TEXT_BAR even when an index is selected.
        var panelIndex = getPanelIndex(isSelectText, isSelect)
        // disable tip panel.
        if (isSelect && !firstSelect) {
            (page.findCachedViewById(ViewIds.tip_layout) as LinearLayout).visibility = View.GONE
            PreferenceHelper.disableBackgroundTip()
        } else if (isSelect) {
            firstSelect = false
        }
        // Modes are checked in a fixed order (animation, object, opacity, the dialog-showing path,
        // then the default), and only the first match is handled.
        if (page.isAnimationMode) {
            panelIndex = MultiLayerPanel.PanelIndex.ANIMATION_BAR
            showAnimationPanel(isSelect)
        } else if (page.isObjectMode) {
            if (!isSelect) {
                page.closeObjectMode()
                page.switchTab(-1)
            } else {
                page.selectObject(i)
            }
        } else {
            if (page.isOpacityMode) {
                if (!isSelect) {
                    page.closeOpacityMode()
                    page.switchTab(-1)
                } else {
                    // reset progress to the selected object's alpha.
                    page.effectSeekBar.progress =
                        ((page.findCachedViewById(ViewIds.photoEditView) as GLPhotoEditView).getObjectAt(i).alpha * 100).toInt()
                    // The label mirrors the seek bar, which holds the selected object's alpha
                    // times 100 truncated, so alpha 0.756 shows 75.
                    page.sliderPanelValue.text = page.effectSeekBar.progress.toString()
                }
            } else if (page.isDialogShowingFlag) {
                if (!isSelect) {
                    page.exitBlendMode()
                    page.switchTab(
                        -1
                    )
                } else {
                    // reset status when blend / text mode selected object.
                    page.multiLayerPanel?.statusHolder?.let {
                        // Moves the blend tab bar to the selected object's blend mode; if the
                        // panel, its status holder or the bar is null, this step is skipped.
                        val bar1 = it.getCachedView(ViewIds.blenderSwipeTabBar) as SwipeTabBar?
                        bar1?.selectTab(
                            (page.findCachedViewById(ViewIds.photoEditView) as GLPhotoEditView).getObjectAt(i).blendMode,
                            false,
                            false,
                            null
                        )
                    }
                    page.effectSeekBar.progress =
                        ((page.findCachedViewById(ViewIds.photoEditView) as GLPhotoEditView).getObjectAt(i).alpha * 100).toInt()
                    page.sliderPanelValue.text = page.effectSeekBar.progress.toString()
                }
            } else {
                // Default path: add-text mode is left first when the Add Text tab is current, and
                // then the tab is cleared.
                if (page.currentTab == R.id.AddTextBtn) {
                    page.exitAddText()
                }
                page.switchTab(-1)
            }
        }
        // Runs after every effect-mode branch, so the chosen panel is shown even when a branch has
        // already switched tabs.
        page.multiLayerPanel?.showPanel(panelIndex, true)
        // Layer buttons appear only when smart brush is on, no frame is selected and animation
        // mode is off.
        val isSmartSelection = page.isSmartBrushFlag && !this.isFrameSelected && !page.isAnimationMode
        // Up and down show for any selection or selected text, but duplicate on the next line
        // shows only for a non-text selection.
        page.multiLayerPanel?.setViewsVisibility(
            (isSelect || isSelectText) && isSmartSelection,
            R.id.layerUpBtn,
            R.id.layerDownBtn
        )
        page.multiLayerPanel?.setViewsVisibility(isSelect && !isSelectText && isSmartSelection, R.id.layerDuplicateBtn)
        page.multiLayerPanel?.setStickersVisible(this.isClipAnimated)
        page.multiLayerPanel?.updateEditButtons(isFrameSelected)
        // close plus / close hint.
        if (!isSelect && !isSelectText) {
            page.multiLayerPanel?.hidePlusBubbleHint()
        }
        // Update status
        page.updateSelection(i)
    }

    /**
     * Undo and redo follow the edit view's stroke history. Apply and clear are enabled when a
     * stroke can be redone, and clear is also enabled while an AdvancedEraserFragment animation
     * panel is restoring.
     */
    override fun refreshPanels() {
        val photoEditView = page.findCachedViewById(ViewIds.photoEditView) as GLPhotoEditView
        page.multiLayerPanel?.apply {
            setUndoEnabled(photoEditView.canUndoStroke())
            setRedoEnabled(photoEditView.canRedoStroke())
            setApplyEnabled(photoEditView.canRedoStroke())
            setClearEnabled(
                photoEditView.canRedoStroke() || ((page.animationPanel as? AdvancedEraserFragment)?.restoring ?: false)
            )
        }
        (page.findCachedViewById(ViewIds.previewBtn) as ImageView).run {
            isEnabled = photoEditView.canRedoStroke()
            // A disabled preview button is also deselected, and the view's compare mode is
            // switched off with it.
            if (!isEnabled) {
                isSelected = false
                photoEditView.isCompareMode = false
            }
        }
    }

    /**
     * Text selection takes priority, then any object selection, else the empty bar.
     */
    fun getPanelIndex(isText: Boolean, isSelect: Boolean): MultiLayerPanel.PanelIndex = when {
        isText -> MultiLayerPanel.PanelIndex.TEXT_BAR
        isSelect -> MultiLayerPanel.PanelIndex.EDIT_BAR
        else -> MultiLayerPanel.PanelIndex.EMPTY_BAR
    }

    /**
     * isFirst receives onItemSelected's selection flag, true when an object is selected; nothing
     * happens if the page has no multi-layer panel.
     */
    fun showAnimationPanel(isFirst: Boolean) {
        page.multiLayerPanel?.let { panel ->
            if (page.animationMultiLayer == null) {
                page.hasObjects = false
                val topScroller = page.findCachedViewById(ViewIds.photoEditView) as GLPhotoEditView?
                topScroller?.setPhotoAnimationListener { updateHasObjects(page) }
                page.animationMultiLayer = AnimationMultiLayer()
                page.animationMultiLayer?.apply {
                    rootFragment = page.rootFragment
                    page.sliderPanelText.text = ResourceUtils.getString(R.string.animation_play_speed)
                    // AnimationCallback keeps the isFirst value from this first call as its
                    // pendingAnimation.
                    init(
                        panel, page.editPanelView,
                        AnimationCallback(page, isFirst, this@SelectionListener, this),
                        page.findCachedViewById(ViewIds.photoEditView) as GLPhotoEditView
                    )
                    setCallback(AnimationListener(page, this))
                    val intent = page.activity!!.intent
                    val effect =
                        intent.getSerializableExtra("EXTRA_KEY_ANIMATION_EFFECT") as? EditViewActivity.EditDownloadedExtra
                    val sticker =
                        intent.getSerializableExtra("EXTRA_KEY_ANIMATION_STICKER") as? EditViewActivity.AnimationStickerDownloadExtra
                    val tab = intent.getStringExtra("EXTRA_KEY_ANIMATION_TAB")
                    // Extras are removed after reading so they are not picked up again from this
                    // intent.
                    intent.removeExtra("EXTRA_KEY_ANIMATION_EFFECT")
                    intent.removeExtra("EXTRA_KEY_ANIMATION_STICKER")
                    intent.removeExtra("EXTRA_KEY_ANIMATION_TAB")
                    // open the sticker effect tab if download animation sticker
                    val isStickerTab = (tab?.let { "sticker".equals(it, true) })
                        ?: ((effect != null || sticker != null) && effect == null && sticker != null)
                    openTab(if (isStickerTab) 1 else 0, effect, sticker)
                    setPanelListener(page.panelListener)
                    setPlaybackListener(page.pageListener)
                }
            }
            // A selected object forces animation mode on; otherwise the mode follows whether the
            // layer is in sticker mode.
            page.setAnimationModeEnabled(
                if (isFirst) true else page.animationMultiLayer?.isStickerMode ?: false
            )
            if (page.isStickerAnimation) {
                page.animationMultiLayer?.openTab(1, null, null)
            }
            panel.setBottomBarsVisible(true)
            // adjust panel height
            val panelHeight = ResourceUtils.getDimensionPixelSize(R.dimen.multi_layer_panel_height_expand)
            panel.panelHeight = panelHeight
            page.updatePanelHeight(panelHeight)
            page.switchTab(
                if (isFirst || page.isStickerAnimation) R.id.animationStickerTab else R.id.animationEffectTab
            )
            // The slider panel is enabled for a sticker animation with a selection, or for an
            // effect animation while pendingAnimation is set.
            page.updateSliderPanel((page.isStickerAnimation && isFirst) || (!page.isStickerAnimation && pendingAnimation))
            page.updateAnimationProgress(page.animationMultiLayer?.hasEffect() ?: false)
            page.isAnimationPanelShown = true
        }
    }

    override fun onDismiss() {
        page.closeLayerPanel()
    }

    override fun onRefreshRequest() {
        page.refreshEditState()
    }

    /**
     * These getters read the edit view's current selection at each access, so they reflect the
     * latest pick; isClipAnimated is false when the selection is not a PhotoClip.
     */
    val isFrameSelected get() = (page.findCachedViewById(ViewIds.photoEditView) as GLPhotoEditView).selectedTextureRectangle is PhotoFrameClip

    val isClipAnimated get() = ((page.findCachedViewById(ViewIds.photoEditView) as GLPhotoEditView).selectedTextureRectangle as? PhotoClip)?.isAnimated ?: false

    val isTextSelected get() = (page.findCachedViewById(ViewIds.photoEditView) as GLPhotoEditView).selectedTextureRectangle is TextBubbleClip

    companion object {
        /**
         * Used as the photo animation listener set in showAnimationPanel; a count of zero sets
         * hasObjects to false.
         */
        fun updateHasObjects(page: MultiLayerPage) {
            page.hasObjects =
                (page.findCachedViewById(ViewIds.photoEditView) as GLPhotoEditView).currentObjCount != 0
        }

    }
}
