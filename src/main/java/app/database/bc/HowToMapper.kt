package app.database.bc

import app.launcher.BCItem
import app.launcher2.LauncherBcItem

/**
 * Each row is wrapped in ItemWithId; type goes through asSource, and a null videoUrl stays null.
 */
fun List<DatabaseBCHowTo>.toDomainModels(): List<BCItem> =
    this.map {
        BCItem.ItemWithId(
            LauncherBcItem(
                id = it.howToId,
                imageUrl = it.imageUrl,
                title = it.title,
                link = it.link,
                video = it.videoUrl,
                bcItemSource = LauncherBcItem.asSource(it.type)
            )
        )
    }
