/*
 * Maps each editor's choice row, in the same order, to a LauncherEditorChoiceItem.
 */
package app.database.bc

import app.launcher2.LauncherEditorChoiceItem

fun List<DatabaseBCEditorChoice>.toDomainModels(): List<LauncherEditorChoiceItem> =
    this.map {
        // For example, postId 42 gives id 42 and a link ending in post/42.
        LauncherEditorChoiceItem(
            id = it.postId,
            title = it.title,
            src = it.imageUrl,
            link = "ymkbc://post/${it.postId}"
        )
    }
