/*
 * Receives photo-clip callbacks from the AnimationMultiLayer and acts on the page's
 * GLPhotoEditView. Cancel strips all animation effects and masks, and a path change drops one
 * animation by guid. Applying a clip records its guid, logs a tryout event and forwards the clip
 * to the page's applyAnimation callback.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKApplyBaseEvent
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKTryoutEvent
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities.AnimatedHelper
import com.torletro.youperfect.pfphotoedit.GLPhotoEditView
import com.torletro.youperfect.pfphotoedit.PhotoClip
import com.torletro.youperfect.widgetpool.panel.addphotopanel.AnimationMultiLayer
import com.pf.ymk.model.YMKFeatures
import app.ids.PhotoClipCallback
import app.ids.ViewIds

class AnimationListener(private val page: MultiLayerPage, private val layer: AnimationMultiLayer) :
    PhotoClipCallback {
    override fun onCancel() {
        (page.findCachedViewById(ViewIds.photoEditView) as GLPhotoEditView).removeAnimationEffects()
        (page.findCachedViewById(ViewIds.photoEditView) as GLPhotoEditView).removeMasks()
    }

    override fun onPathChanged(guid: String) {
        (page.findCachedViewById(ViewIds.photoEditView) as GLPhotoEditView).removeAnimationByGuid(
            guid
        )
    }

    /**
     * Returns false with no side effects once the page reports its animation limit is reached;
     * otherwise returns true after the clip is registered, logged and forwarded.
     */
    override fun applyPhotoClip(
        path: String,
        type: PhotoClip.Type,
        guid: String,
        jsonPath: String?,
        stickerPos: ArrayList<String>?
    ): Boolean = if (page.isAnimationLimitReached()) false else {
        // Stickers and effects are tracked separately, both in their own fragment and in
        // AnimatedHelper's current-sticker or current-effect record.
        if (type == PhotoClip.Type.animation_sticker) {
            layer.stickerFragment?.addAnimatedContent(guid)
            AnimatedHelper.addCurrentSticker(guid)
        } else {
            layer.effectFragment?.notifyAnimatedHelper(guid)
            AnimatedHelper.addCurrentEffect(guid)
        }
        val event = YMKTryoutEvent(YMKFeatures.EventFeature.Animation, YMKTryoutEvent.Page.FEATURE_ROOM)
        YMKApplyBaseEvent.addStickerOrEffectGuid(guid, type, event)
        event.submit().logSync()
        // The sticker count is read from the edit view at call time, and the boolean argument
        // marks whether this clip is a sticker.
        page.callbacks.applyAnimation(
            listOf(path),
            type,
            (page.findCachedViewById(ViewIds.photoEditView) as GLPhotoEditView).animationStickerCount,
            type == PhotoClip.Type.animation_sticker,
            guid,
            stickerPos,
            jsonPath
        )
        true
    }
}
