/*
 * Converts BCHowTo DTOs to database entities one for one, in the same order; a null image_url
 * becomes an empty string.
 */
package bc.mapper

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.network.dto.bc.BCHowTo
import app.database.bc.DatabaseBCHowTo as HowToEntity

fun List<BCHowTo>.toHowTos() = map { how ->
    HowToEntity(
        how.id,
        how.type,
        how.title,
        how.image_url ?: "",
        how.video_url,
        how.link
    )
}
