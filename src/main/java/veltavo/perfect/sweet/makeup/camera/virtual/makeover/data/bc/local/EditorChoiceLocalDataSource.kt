/*
 * Stores and exposes editor choices on the injected dispatcher. getEditorChoice maps the DAO's
 * observed rows to domain models, and saveEditorChoice converts network DTOs to entities and
 * replaces all existing rows.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.data.bc.local

import androidx.lifecycle.map
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.network.dto.bc.BCEditorChoice
import com.pf.common.utility.Log
import app.content.dao.EditorChoiceDao
import app.database.bc.toDomainModels
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import bc.mapper.toEditorChoices

class EditorChoiceLocalDataSource(
    private val bcEditorChoiceDao: EditorChoiceDao,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO
) {

    suspend fun getEditorChoice() =
        withContext(ioDispatcher) {
            bcEditorChoiceDao.observeEditorChoices().map {
                it.toDomainModels()
            }
        }

    suspend fun saveEditorChoice(editorChoice: List<BCEditorChoice>): Any? =
        withContext(ioDispatcher) {
            try {
                bcEditorChoiceDao.apply {
                    // Removing every row first means the table afterwards holds only this list,
                    // with no merge of older items.
                    clearAll()
                    // The conversion sits inside the try, so its exceptions are logged the same
                    // way as DAO errors.
                    val posts = editorChoice.toEditorChoices()

                    insertEditorChoices(posts)
                }
            } catch (e: java.lang.Exception) {
                Log.infoArgs(e)
            }
        }


}
