package com.torletro.youperfect.pfphotoedit.recordsystem.task

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.RectF
import app.imagerecord.BaseRecordTask
import app.layer.ImageLayer
import app.layer.LayerListener
import com.pf.common.utility.Log
import com.torletro.youperfect.pfphotoedit.TextureRectangle
import datastruct.SavedObjectInfo
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import app.layer.HistoryManager
import com.torletro.youperfect.utility.CommonUtils
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.UUID

/**
 * History tasks that keep layer pictures: a layer whose pixels can't be rebuilt from its state
 * (needCacheTexture) is saved as a PNG named after its texture id in the history cache folder
 * (HistoryManager empties it for each new history), and read back on undo or redo.
 */
abstract class ImageRecordProcessTask : BaseRecordTask() {

    /**
     * By default the layers are only reported as changed: tasks that rebuild or remove layers do
     * it through their own calls (redoTextures, removeUndoTextures) and override what they need.
     */
    override fun redo(targetList: ArrayList<ImageLayer>) {
        targetList.forEach { listener?.onLayerChanged(it) }
    }

    override fun undo(targetList: ArrayList<ImageLayer>) {
        targetList.forEach { listener?.onLayerChanged(it) }
    }

    fun getTextureFile(textureUUID: UUID?): File = File(textureFolder, "$textureUUID.png")

    fun releaseTextureFile(textureUUID: UUID?) {
        val file = getTextureFile(textureUUID)
        if (file.exists() && !file.delete()) {
            Log.error(TAG, "cannot delete $file")
        }
    }

    /** The saved picture of info, decoded off the main thread and delivered on it. */
    fun loadBitmap(info: SavedObjectInfo): Single<Bitmap> =
        Single.fromCallable { decode(getTextureFile(info.textureUUID)) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())

    /** Saves layer's picture into file, then tells listener the layer changed. */
    fun cacheTexture(layer: ImageLayer, file: File, listener: LayerListener?) {
        cacheTextureAsync(layer, file)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ listener?.onLayerChanged(it) }, { e -> Log.errorThrowable(TAG, "cache texture failed", e) })
    }

    /** Saves layer's picture into file; emits the layer once the file is written. */
    fun cacheTextureAsync(layer: ImageLayer, file: File): Single<ImageLayer> =
        layer.saveTextureToImage()
            .observeOn(Schedulers.io())
            .map { bitmap ->
                write(bitmap, file)
                layer
            }

    /** A new layer rebuilt from a saved state and its picture file. */
    fun createTextureRectangle(context: Context, info: SavedObjectInfo, objectId: Int, file: File): Single<TextureRectangle> =
        Single.fromCallable { decode(file) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map { bitmap ->
                TextureRectangle(context, RectF(-1f, 1f, 1f, -1f)).apply {
                    setObjectId(objectId)
                    uploadBitmap(bitmap)
                    applyObjectInfo(info)
                }
            }

    companion object {
        private const val TAG = "ImageRecordProcessTask"

        private val textureFolder: File by lazy {
            File(CommonUtils.getCacheRoot(), HistoryManager.HISTORY_FOLDER_NAME).apply { mkdirs() }
        }

        private fun decode(file: File): Bitmap =
            BitmapFactory.decodeFile(file.path) ?: throw IOException("cannot read $file")

        private fun write(bitmap: Bitmap, file: File) {
            FileOutputStream(file).use { out ->
                if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                    throw IOException("cannot write $file")
                }
            }
        }
    }
}
