package com.torletro.youperfect.widgetpool.panel.addphotopanel

import android.view.View
import androidx.fragment.app.Fragment
import app.appinfo.PfCommons
import app.effect.slider.StrokeModeListener
import app.ids.PhotoClipCallback
import com.torletro.youperfect.pfphotoedit.GLPhotoEditView
import com.torletro.youperfect.pfphotoedit.MaskedPhotoClip
import com.torletro.youperfect.widgetpool.textbubble.submenu.EffectSubMenuFragment
import com.torletro.youperfect.widgetpool.textbubble.submenu.StickerSubMenuFragment
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.MultiLayerPage
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.EditViewActivity
import java.io.File

/**
 * The animation layer of the multi-layer photo editor: where its effects and stickers live. The
 * bundled ones are app assets under animation/, the downloaded ones are unzipped into the app's
 * files, one folder per item guid.
 */
class AnimationMultiLayer {
    /** The feature room fragment that hosts the page. */
    var rootFragment: Fragment? = null
    var stickerFragment: StickerSubMenuFragment? = null
    var effectFragment: EffectSubMenuFragment? = null

    /** Whether the sticker tab (1) is open rather than the effect tab (0). */
    var isStickerMode = false
        private set

    private var panel: MultiLayerPanel? = null
    private var editPanelView: View? = null
    private var strokeListener: StrokeModeListener? = null
    private var editView: GLPhotoEditView? = null
    private var callback: PhotoClipCallback? = null
    private var panelListener: MultiLayerPage.PanelListener? = null
    private var playbackListener: MultiLayerPage.PlaybackListener? = null
    private var panelExpanded = true

    fun init(panel: MultiLayerPanel, editPanelView: View?, strokeListener: StrokeModeListener, editView: GLPhotoEditView) {
        this.panel = panel
        this.editPanelView = editPanelView
        this.strokeListener = strokeListener
        this.editView = editView
    }

    /** Told when a sticker or effect is picked, its file changes, or the panel is cancelled. */
    fun setCallback(callback: PhotoClipCallback?) {
        this.callback = callback
    }

    fun setPanelListener(listener: MultiLayerPage.PanelListener?) {
        panelListener = listener
    }

    fun setPlaybackListener(listener: MultiLayerPage.PlaybackListener?) {
        playbackListener = listener
    }

    /**
     * Opens the effect (0) or sticker (1) tab, making its list fragment on first use; an effect
     * asked for by a deep link is downloaded in its list.
     */
    fun openTab(index: Int, effect: EditViewActivity.EditDownloadedExtra?, sticker: EditViewActivity.AnimationStickerDownloadExtra?) {
        val view = editView ?: return
        isStickerMode = index == 1
        if (isStickerMode) {
            if (stickerFragment == null) {
                stickerFragment = StickerSubMenuFragment(view).also { f -> panel?.let { f.setMultiLayerPanel(it) } }
            }
        } else if (effectFragment == null) {
            effectFragment = EffectSubMenuFragment(view)
        }
        val fragment: Fragment? = if (isStickerMode) stickerFragment else effectFragment
        val host = rootFragment ?: panel
        val container = editPanelView
        if (fragment != null && host != null && container != null && container.id != View.NO_ID && host.isAdded) {
            host.childFragmentManager.beginTransaction().replace(container.id, fragment).commitAllowingStateLoss()
        }
        // A deep-linked effect starts downloading in its list; failures show there.
        effect?.let { extra -> effectFragment?.downloadEffect(extra.guid)?.subscribe({ }, { }) }
        playbackListener?.onPlaybackChanged(hasEffect())
    }

    /** Whether the photo holds an animated clip. */
    fun hasEffect(): Boolean = editView?.textureRectangleList?.any { it is MaskedPhotoClip && it.isAnimated } ?: false

    /** Folds the panel down to its bar after a stroke, or opens it again. */
    fun togglePanelState() {
        panelExpanded = !panelExpanded
        val height = if (panelExpanded) panel?.panelHeight ?: 0 else 0
        panelListener?.onPanelHeightChanged(height)
    }

    companion object {
        /** The bundled items, as a file URI under the asset root (22 characters of scheme and root). */
        @JvmStatic
        @get:JvmName("assetAnimationDirPath")
        val assetAnimationDir: String
            get() = "file:///android_asset/animation/"

        /** The downloaded items. */
        @JvmStatic
        @get:JvmName("localAnimationDirPath")
        val localAnimationDir: String
            get() = PfCommons.getAppContext().filesDir.absolutePath + File.separator + "animation" + File.separator

        @JvmStatic
        fun getAssetAnimationDir(): String = assetAnimationDir

        @JvmStatic
        fun getLocalAnimationDir(): String = localAnimationDir
    }
}
