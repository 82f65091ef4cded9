/*
 * Reads and replaces stored ad unit content through the DAO on the injected dispatcher. get maps
 * the DAO's observed query to domain models, and save replaces all stored rows with the given
 * list.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.data.bc.local

import androidx.lifecycle.map
import com.pf.common.utility.Log
import app.content.dao.AdUnitContentDao
import app.database.bc.DatabaseBCADUnitItem as AdUnitItemEntity
import app.database.bc.toDomainModels
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ADUnitLocalDataSource(
    private val bcADUnitContentDao: AdUnitContentDao,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO){

    suspend fun get(
        adUnitIDs: List<String>, limit: Int) =
        withContext(ioDispatcher) {
            // Only the setup of the observed query runs inside withContext, while the mapping
            // lambda runs again on each later emission.
            bcADUnitContentDao.observeAdUnitContents(adUnitIDs,
                limit).map {
                it.toDomainModels()

            }
        }

    suspend fun save(adUnit: List<AdUnitItemEntity>): Any? =
        withContext(ioDispatcher) {
            try {
                // apply returns the DAO itself, so a successful save yields the DAO as its Any?
                // result.
                bcADUnitContentDao.apply {
                    // Clear old data before inserting the new items
                    clearAll()

                    insertAdUnitContents(adUnit)
                }
            } catch (e: java.lang.Exception) {
                // An exception from clearing or inserting is only logged, not rethrown.
                Log.infoArgs(e)
            }
        }
}
