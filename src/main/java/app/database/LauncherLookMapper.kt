package app.database

import app.launcher2.LauncherLookItem

/**
 * Converts each row to a LookItem in order. An empty list gives an empty list.
 */
fun List<DatabaseLauncherLook>.toLauncherLooks(): List<LauncherLookItem> {
    return map { LauncherLookItem(it.id, it.type, it.guid, it.name, it.description, it.thumbnailURL,
                               it.editMode, it.liveMode) }
}
