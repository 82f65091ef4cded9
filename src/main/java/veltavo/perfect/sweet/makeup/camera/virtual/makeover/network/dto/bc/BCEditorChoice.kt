/*
 * Describes one editor's-choice item, where the JSON keys targetId and image fill postId and
 * imageUrl.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.network.dto.bc

import androidx.annotation.Keep
import com.squareup.moshi.Json

@Keep
data class BCEditorChoice(
    @Json(name = "targetId")
    val postId: Long,
    val title: String = "",
    @Json(name = "image")
    val imageUrl: String,
    var id: Long = 0
)
