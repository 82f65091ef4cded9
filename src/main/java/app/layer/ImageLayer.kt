/*
 * Contract for an image layer: applying undo and redo with an ObjectState, exporting its texture
 * as a Bitmap through a Single, loading a Bitmap back, and capturing position, blend, alpha,
 * border and object snapshots.
 */
package app.layer

import android.graphics.Bitmap
import java.util.UUID
import io.reactivex.Single
import datastruct.AlphaState
import datastruct.BlendModeState
import datastruct.BorderState
import datastruct.PositionState
import datastruct.SavedObjectInfo

interface ImageLayer {
    fun redo(state: ObjectState?)

    fun undo(state: ObjectState?)

    fun needCacheTexture(): Boolean

    val textureUUID: UUID

    fun saveTextureToImage(): Single<Bitmap>

    fun uploadBitmap(btp: Bitmap)

    fun savePosition(): PositionState

    fun saveBlendMode(): BlendModeState

    fun saveAlpha(): AlphaState

    fun saveObjectInformation(): SavedObjectInfo

    fun saveBorderParam(): BorderState

    fun applyObjectInfo(objectInfo: SavedObjectInfo)

    val objectId: Int

    var downLayerObjectId: Int
}
