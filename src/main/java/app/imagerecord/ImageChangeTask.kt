/*
 * Records one layer's image content before and after a change as SavedObjectInfo, so undo and redo
 * can reload the bitmap and reapply that info. recordUndo and recordRedo snapshot the layer and
 * then make sure its texture file is cached through prepareItem; only recordRedo adds the layer's
 * id to objectIds. Undo and redo load the bitmap asynchronously and act only when exactly one
 * layer is given; a load failure is only logged and leaves the layer untouched. canUndo and
 * canRedo need the matching snapshot and, when it needs a cached texture, an existing texture
 * file.
 */
package app.imagerecord

import android.graphics.Bitmap
import com.torletro.youperfect.pfphotoedit.recordsystem.task.ImageRecordProcessTask
import com.pf.common.utility.Log
import datastruct.SavedObjectInfo
import app.layer.ImageLayer
import app.layer.LayerListener
import app.ui.ToastHelper

class ImageChangeTask : ImageRecordProcessTask() {
    var redoInfo: SavedObjectInfo? = null
    var undoInfo: SavedObjectInfo? = null

    override fun redo(targetList: ArrayList<ImageLayer>) {

        // With zero or several layers nothing is loaded, and a null redoInfo also does nothing.
        if (isSingleTarget(targetList)) {
            redoInfo?.let { info ->
                loadBitmap(info).subscribe(
                    { bitmap -> applyRedoBitmap(targetList, info, bitmap) },
                    { e -> logRedoError(e) }
                )
            }
        }
    }

    override fun undo(targetList: ArrayList<ImageLayer>) {

        if (isSingleTarget(targetList)) {
            undoInfo?.let { info ->
                loadBitmap(info).subscribe(
                    { bitmap -> applyUndoBitmap(targetList, info, bitmap) },
                    { e -> logUndoError(e) }
                )
            }
        }
    }

    /**
     * Only the redo snapshot's texture file is released; undoInfo's texture is left as it is.
     */
    override fun reset() {
        redoInfo?.run {
            releaseTextureFile(textureUUID)
        }
    }

    override fun canRedo(): Boolean {
        val info = redoInfo ?: return false
        // A snapshot that needs no cached texture can always be redone; otherwise redo depends on
        // the texture file being on disk.
        if (!info.needCacheTexture()) {
            return true
        }
        return getTextureFile(info.textureUUID).exists()
    }

    override fun canUndo(): Boolean {
        val info = undoInfo ?: return false
        if (!info.needCacheTexture()) {
            return true
        }

        return getTextureFile(info.textureUUID).exists()
    }

    fun prepareItem(item: ImageLayer, listener: LayerListener?) {
        val layer = item
        val file = getTextureFile(layer.textureUUID)
        // The texture is cached only when the layer needs one and its file is missing; in that
        // case the listener goes to cacheTexture instead of being notified here.
        if (layer.needCacheTexture() && !file.exists()) {
            Log.infoWithCode("Id: " + layer.objectId + " uuid: " + layer.textureUUID)
            cacheTexture(layer, file, listener)
        } else listener?.onLayerChanged(layer)
    }

    fun isSingleTarget(imageLayers: ArrayList<ImageLayer>): Boolean {
        return if (imageLayers.isEmpty() || imageLayers.size > 1) {
            ToastHelper.show5("Unexpected task. size:" + imageLayers.size + "  ")
            false
        } else {
            true
        }
    }

    fun recordUndo(item: ImageLayer, listener: LayerListener?) {
        undoInfo = item.saveObjectInformation()
        prepareItem(item, listener)
    }

    fun recordRedo(item: ImageLayer, listener: LayerListener?) {
        objectIds.add(item.objectId)
        redoInfo = item.saveObjectInformation()
        prepareItem(item, listener)
    }

    companion object {

        private fun logUndoError(e: Throwable) {
            Log.errorThrowable("ImageRecord", "Image Change load failed.", e)
        }

        private fun logRedoError(e: Throwable) {
            Log.errorThrowable("ImageRecord", "Image Change load failed.", e)
        }

        private fun applyUndoBitmap(
            targetList: ArrayList<ImageLayer>,
            info: SavedObjectInfo,
            bitmap: Bitmap
        ) {
            val layer = targetList[0]
            layer.uploadBitmap(bitmap)
            layer.applyObjectInfo(info)
        }

        private fun applyRedoBitmap(
            targetList: ArrayList<ImageLayer>,
            info: SavedObjectInfo,
            bitmap: Bitmap
        ) {
            val layer = targetList[0]
            layer.uploadBitmap(bitmap)
            layer.applyObjectInfo(info)
        }
    }
}
