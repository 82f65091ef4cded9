package app.database

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * [@Entity] annotation tells Room that each instance of [DatabaseLauncherLook] represents an entry
 * in a table with the same name.
 */
@Entity(tableName = DatabaseLauncherLook.TABLE_NAME)
data class DatabaseLauncherLook(
        val type: String,
        val guid: String,
        val name: String,
        val description: String,
        val thumbnailURL: String,
        val editMode: Boolean,
        val liveMode: Boolean,

        /**
         * [@PrimaryKey] annotation tells Room that the following field represents the PK in the
         * table called "DatabaseLauncherLook".
         */
        @PrimaryKey(autoGenerate = true)
        var id: Long = 0
) {
    companion object {
        const val TABLE_NAME = "launcher_look"
    }
}
