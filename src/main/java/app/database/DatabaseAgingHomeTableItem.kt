package app.database

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * [@Entity] annotation tells Room that each instance of [DatabaseAgingHomeTableItem] represents
 * (is to be stored in) an entry in a table with the same name.
 */
@Entity(tableName = DatabaseAgingHomeTableItem.TABLE_NAME)
data class DatabaseAgingHomeTableItem(
        val labelListJsonString: String,
        val landingVideoPath: String,
        val timeTravelVideoPath: String,

        /**
         * [@PrimaryKey] annotation tells Room that the following field represents the PK in the
         * table.
         */
        @PrimaryKey(autoGenerate = true)
        var id: Long = 0
) {
    companion object {
        const val TABLE_NAME = "aging_home"
    }
}
