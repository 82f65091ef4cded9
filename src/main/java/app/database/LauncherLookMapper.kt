package app.database

import app.launcher2.LauncherLookItem
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.network.dto.nonbc.LauncherLook

/**
 * Converts each row to a LookItem in order. An empty list gives an empty list.
 */
fun List<DatabaseLauncherLook>.toLauncherLooks(): List<LauncherLookItem> {
    return map { LauncherLookItem(it.id, it.type, it.guid, it.name, it.description, it.thumbnailURL,
                               it.editMode, it.liveMode) }
}

/**
 * Converts each launcher look from the server to a row, in order; the row's id is left for Room to
 * generate.
 */
fun List<LauncherLook>.toLauncherLookList(): List<DatabaseLauncherLook> {
    return map { DatabaseLauncherLook(it.type, it.guid, it.name, it.description, it.thumbnailURL,
                                      it.editMode, it.liveMode) }
}
