/*
 * Describes one how-to entry with a link; image_url and video_url are nullable, so a JSON null
 * there decodes without error.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.network.dto.bc

import androidx.annotation.Keep
import com.squareup.moshi.Json

@Keep
data class BCHowTo(
    val id: Long,
    val type: String,
    val title: String,
    @Json(name = "image_url")
    val image_url: String?,
    @Json(name = "video_url")
    val video_url: String?,
    val link: String
)
