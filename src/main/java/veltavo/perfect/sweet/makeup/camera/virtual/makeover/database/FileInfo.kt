/*
 * Serializable record of a media file's id, video flag, path and duration; defaults of -1 and
 * empty strings mean unset.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.database

import java.io.Serializable

data class FileInfo(
    val id: Long = -1,
    val isVideo: Boolean = false,
    val filePath: String = "",
    val duration: String = ""
                    ) : Serializable {

    constructor(fileId: Long) : this(fileId, false, "", "")

    constructor(fileId: Long, isVideo: Boolean, filePath: String) : this(fileId, isVideo, filePath, "")
}
