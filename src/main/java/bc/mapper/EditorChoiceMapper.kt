/*
 * Maps each BCEditorChoice DTO to an entity, passing postId, title, imageUrl and id by position.
 */
package bc.mapper

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.network.dto.bc.BCEditorChoice
import app.database.bc.DatabaseBCEditorChoice as EditorChoiceEntity

fun List<BCEditorChoice>.toEditorChoices() = map {
    EditorChoiceEntity(it.postId, it.title, it.imageUrl, it.id)
}
