package app.database.bc

import app.launcher.BCItem
import app.launcher2.LauncherBCItem

/**
 * Each row is wrapped in ItemWithId; type goes through parseItemSource, and a null videoUrl stays null.
 */
fun List<DatabaseBCHowTo>.toDomainModels(): List<BCItem> =
    this.map {
        BCItem.ItemWithId(
            LauncherBCItem(
                id = it.howToId,
                src = it.imageUrl,
                text = it.title,
                link = it.link,
                videoUri = it.videoUrl,
                itemSource = LauncherBCItem.parseItemSource(it.type)
            )
        )
    }
