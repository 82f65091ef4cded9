package com.torletro.youperfect.widgetpool.panel.bodytunerpanel

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.SeekBar
import android.widget.TextView
import app.effect.slider.ListenerUtils
import app.effect.slider.SingleLayerPanelFragment
import app.effect.slider.ValueSliderFragment
import app.makeup.tools.Tool
import app.makeup.tools.ToolPresets
import com.torletro.youperfect.pfphotoedit.view.PFGLPhotoEditLiteView
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R

/**
 * The body tuner's bottom panel (PriviLixFragment puts it under PriviLixPage): one slider for the
 * selected body tool. It takes input once the page has loaded the cover image, reports each tool
 * the user moved as a premium feature for the subscription events, and lets apply run only when a
 * tool holds a value other than its start.
 */
class PriviLixSingleLayerPanel : SingleLayerPanelFragment() {

    private var imageHelper: Any? = null
    private var coverLoaded = false
    private var selectedTool: Tool = ToolPresets.firstTool
    private val progressByTool = mutableMapOf<Long, Int>()

    /**
     * The page's image helper (PriviLixPage's CoverImageLoader, which loads the cover and exports
     * the applied image). Kept untyped: the panel holds it for the page while it is shown, and
     * typing it would tie the panel to the photo-edit export code.
     */
    fun setImageHelper(helper: Any) {
        imageHelper = helper
    }

    override fun onDestroyView() {
        super.onDestroyView()
        imageHelper = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        currentFeature = featureKey(selectedTool)
        // Input waits for the cover unless the page loaded it before this view existed.
        busy = !coverLoaded
        // Apply and close are wired when the panel layout carries the bottom toolbar.
        if (view.findViewById<View>(R.id.toolBarApplyBtn) != null && view.findViewById<View>(R.id.toolBarCloseBtn) != null) {
            bindToolbar()
        }
    }

    override fun createPanel(): ValueSliderFragment = BodySliderFragment()

    override fun isSingleLayerOnly(): Boolean = true

    override fun isApplyEnabled(): Boolean = progressByTool.values.any { it != 0 }

    override fun onSeekProgressChanged(bar: SeekBar?, progress: Int, fromUser: Boolean) {
        progressByTool[selectedTool.toolId] = progress
        selectedTool.seekBarProgress = progress
        (panel as? ValueSliderFragment)?.setValueText(progress)
        if (fromUser) {
            markFeatureUsed(featureKey(selectedTool))
        }
    }

    override fun onSeekStart(bar: SeekBar?) {
        (panel as? ValueSliderFragment)?.showValueLabel()
    }

    override fun onSeekStop(bar: SeekBar?) {
        (panel as? ValueSliderFragment)?.hideValueLabel()
    }

    override fun onCoverLoaded(view: PFGLPhotoEditLiteView) {
        coverLoaded = true
        super.onCoverLoaded(view)
    }

    override fun onApplyFinished() {
        // The edit is in the image now: every tool starts again from zero.
        progressByTool.clear()
        ToolPresets.allTools.forEach { it.seekBarProgress = 0 }
        (panel as? ValueSliderFragment)?.animateProgress(0, false)
        super.onApplyFinished()
    }

    /** The slider of the selected tool: a seek bar over the tool's range and its value label. */
    class BodySliderFragment : ValueSliderFragment() {
        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
            val context = inflater.context
            val root = FrameLayout(context)
            val bar = SeekBar(context).apply { max = ToolPresets.firstTool.seekBarProgressMax }
            val label = TextView(context).apply { visibility = View.GONE }
            root.addView(bar, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL))
            root.addView(label, FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL or Gravity.TOP))
            mPanel = root
            valueText = label
            bindSliderViews(root, bar)
            return root
        }

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)
            // The seek bar exists only now: hand it to the panel's listener.
            (parentFragment as? SingleLayerPanelFragment)?.let { ListenerUtils.bindSeekBar(it.seekBar, it.seekListener) }
        }
    }

    companion object {
        /** The "_use" of the tryout event sent from the body tuner's edit panel. */
        const val BODY_TUNER_EDIT_PANEL = "body_tuner_edit_panel"

        private val usedFeatures = linkedSetOf<String>()

        /** The tool on the panel now; "" once the body tuner closed (the used list goes with it). */
        @JvmStatic
        var currentFeature: String = ""
            set(value) {
                field = value
                if (value.isEmpty()) {
                    usedFeatures.clear()
                }
            }

        /** The body tools the user moved in this body tuner session, else the one on the panel. */
        @JvmStatic
        val premiumFeature: String
            get() = if (usedFeatures.isEmpty()) currentFeature else usedFeatures.joinToString(",")

        private fun markFeatureUsed(feature: String) {
            if (feature.isNotEmpty()) {
                usedFeatures.add(feature)
            }
        }

        private fun featureKey(tool: Tool): String = when (tool.toolId) {
            1L -> "enhance"
            2L -> "slim"
            3L -> "waist"
            4L -> "arm"
            5L -> "leg"
            6L -> "protect"
            else -> ""
        }
    }
}
