/*
 * Describes an unpacked animation folder as a FileRecord, mapping each FileType to a fixed PNG
 * path inside that folder, which callers fetch through getFile.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.ymk.unzipped

import android.content.ContentValues
import filerecord.FileRecord
import java.io.File

class UnzippedAnimationMetadata(folderPath: String, version: Int) : FileRecord(File(folderPath), version) {

    enum class FileType {
        THUMBNAIL,
        IMAGE
    }

    val files = LinkedHashMap<FileType, File>()

    /**
     * Paths are only built here, so either file may not exist on disk.
     */
    init {
        files[FileType.THUMBNAIL] = File(file, "thumbnail.png")
        files[FileType.IMAGE] = File(file, "image.png")
    }

    override fun fillValues(values: ContentValues?) {
    }

    fun getFile(type: FileType): File? {
        return files[type]
    }
}
