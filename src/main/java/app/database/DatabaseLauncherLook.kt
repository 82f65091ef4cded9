package app.database

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * [@Entity] annotation tells Room that each instance of [DatabaseLauncherLook] represents an entry
 * in a table with the same name.
 */
@Entity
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
        @PrimaryKey
        var id: Long = 0
)
