package app.database.bc

import app.launcher2.EditorChoiceItem

fun List<DatabaseBCEditorChoice>.toDomainModels(): List<EditorChoiceItem> =
    this.map {
        EditorChoiceItem(
            id = it.postId,
            title = it.title,
            imageUrl = it.imageUrl,
            deepLink = "ymkbc://post/${it.postId}"
        )
    }
