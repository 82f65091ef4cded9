/*
 * Keeps SavedObjectInfo snapshots of several layers, keyed by objectId, for undoing texture
 * changes. prepareItems records each layer and returns a Single of the layers once any missing
 * texture files have been cached. removeUndoTextures later builds one TextureRectangle per
 * recorded id from those snapshots.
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
class UndoTextureTask : ImageRecordProcessTask() {

    private val savedInfos = HashMap<Int, SavedObjectInfo>()

    fun addUndoItem(layer: ImageLayer) {
        objectIds.add(layer.objectId)
        savedInfos[layer.objectId] = layer.saveObjectInformation()
    }

    @SuppressLint("CheckResult")
    fun prepareItems(items: ArrayList<out ImageLayer>): Single<List<ImageLayer>> {
        val futures: MutableList<Single<ImageLayer>> = java.util.ArrayList()
        for (item in items) {
            addUndoItem(item)

            val file = getTextureFile(item.textureUUID)
            // Only layers that need a cached texture whose file is missing are cached; the rest
            // are passed through with Single.just.
            val needPreloadItem = item.needCacheTexture() && !file.exists()

            if (needPreloadItem) {
                Log.infoWithCode("Id: " + item.objectId + " uuid: " + item.textureUUID)
                futures.add(cacheTextureAsync(item, file))
            } else {
                futures.add(Single.just(item))
            }
        }

        return ListenableFutures.successfulAsList(futures)
    }

    override fun reset() {
        // objectIds is kept, so after reset canUndo finds no snapshots and returns false.
        savedInfos.clear()
    }

    override fun canUndo(): Boolean {
        // The last saved object decides the result.
        var canUndo = false
        // The last id with a snapshot decides: with ids 1 and 2, where 1 needs a missing texture
        // and 2 needs none, the result is true.
        for (id in objectIds) {
            val info: SavedObjectInfo = savedInfos[id] ?: continue
            canUndo = !info.needCacheTexture() || getTextureFile(info.textureUUID).exists()
        }
        return canUndo
    }

    fun removeUndoTextures(c: Context): Single<List<TextureRectangle>> {
        val futures: MutableList<Single<TextureRectangle>> = java.util.ArrayList()
        // Ids without a snapshot are skipped; the results are combined with successfulAsList.
        for (id in objectIds) {
            Log.infoWithCode("remove undo Id: " + id)
            val info: SavedObjectInfo? = savedInfos[id]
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
}
