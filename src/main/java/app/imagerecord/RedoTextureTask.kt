/*
 * Keeps SavedObjectInfo snapshots for several layers, keyed by objectId, so their textures can be
 * rebuilt for redo. addRedoItem stores each snapshot and id; redoTextures then builds one
 * TextureRectangle per stored id and combines them with ListenableFutures.successfulAsList. undo
 * makes sure each given layer's texture file is cached, or notifies the listener straight away
 * when no caching is needed.
 */
package app.imagerecord

import android.annotation.SuppressLint
import android.content.Context
import com.torletro.youperfect.pfphotoedit.TextureRectangle
import com.torletro.youperfect.pfphotoedit.recordsystem.task.ImageRecordProcessTask
import com.pf.common.utility.Log
import datastruct.SavedObjectInfo
import app.layer.ImageLayer
import rx.ListenableFutures
import io.reactivex.Single
class RedoTextureTask : ImageRecordProcessTask() {

    private val objectInfos = HashMap<Int, SavedObjectInfo>()

    fun redoTextures(c: Context): Single<List<TextureRectangle>> {
        val futures: MutableList<Single<TextureRectangle>> = java.util.ArrayList()
        // objectIds is a LinkedHashSet, so rectangles are requested in the order the layers were
        // added; ids without a snapshot are skipped.
        for (id in objectIds) {
            Log.infoWithCode("add redo Id: " + id)
            val info: SavedObjectInfo? = objectInfos[id]
            if (info != null) {
                futures.add(
                    createTextureRectangle(
                        c, info, id,
                        getTextureFile(info.textureUUID)
                    )
                )
            }
        }
        return ListenableFutures.successfulAsList(futures)
    }

    override fun reset() {
        // Releases every stored texture file but keeps the map entries.
        for ((_, value) in objectInfos) {
            releaseTextureFile(value.textureUUID)
        }
    }

    override fun canRedo(): Boolean {
        // The last saved object decides the result.
        var canRedo = false
        // Example: with ids 1 and 2, where 1 lacks its texture file and 2 needs no cache, the
        // result is true; with no stored snapshot it is false.
        for (id in objectIds) {
            val info: SavedObjectInfo = objectInfos[id] ?: continue
            canRedo = !(info.needCacheTexture() && !getTextureFile(info.textureUUID)
                .exists())
        }
        return canRedo
    }

    @SuppressLint("CheckResult")
    override fun undo(targetList: ArrayList<ImageLayer>) {
        for (layer in targetList) {
            val file = getTextureFile(layer.textureUUID)
            if (layer.needCacheTexture() && !file.exists()) {
                Log.infoWithCode("Id: " + layer.objectId + " uuid: " + layer.textureUUID)
                cacheTexture(layer, file, listener)
            } else {
                listener?.onLayerChanged(layer)
            }
        }
    }

    fun addRedoItem(layer: ImageLayer) {
        objectIds.add(layer.objectId)
        objectInfos[layer.objectId] = layer.saveObjectInformation()
    }
}
