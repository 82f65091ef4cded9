/*
 * Room access to editor choice rows, observed as LiveData sorted by the MAXFLURRYCOUNT column from
 * highest to lowest; inserts replace rows whose keys clash, and clearAll deletes every row.
 */
package app.content.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import app.database.bc.DatabaseBCEditorChoice as EditorChoiceEntity

@Dao
interface EditorChoiceDao {
    @Query("SELECT * FROM ${EditorChoiceEntity.TABLE_NAME} ORDER BY ${EditorChoiceEntity.MAXFLURRYCOUNT} DESC")
    fun observeEditorChoices(): LiveData<List<EditorChoiceEntity>>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertEditorChoices(editorChoice: List<EditorChoiceEntity>)

    @Query("DELETE FROM ${EditorChoiceEntity.TABLE_NAME}")
    suspend fun clearAll()
}
