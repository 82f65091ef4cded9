/*
 * Repository for launcher looks that reads the list from local storage and refreshes it from a
 * remote source. Both calls run on the injected dispatcher, which defaults to IO and can be
 * replaced through the constructor.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.repository.nonbc

import androidx.lifecycle.LiveData
import app.content.isSuccess
import app.launcher2.LauncherLookItem
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.data.bc.local.LauncherLookLocalDataSource
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.data.bc.remote.LauncherLookRemoteDataSource
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class LauncherLookRepository(
    private val remoteDataSource: LauncherLookRemoteDataSource,
    private val localDataSource: LauncherLookLocalDataSource,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO,
) {

    suspend fun getLauncherLooks(): LiveData<List<LauncherLookItem>> =
        withContext(ioDispatcher) {
            return@withContext localDataSource.getLauncherLookItemList()
        }

    suspend fun refreshLauncherLooks() {
        withContext(ioDispatcher) {
            val responseStatus = remoteDataSource.getLauncherLooks()

            // Only a successful response overwrites the local items, and on failure the stored
            // list stays. A success with null data throws at the !!.
            if (responseStatus.isSuccess()) {
                val launcherLookItemList = responseStatus.data!!
                localDataSource.saveLauncherLooks(launcherLookItemList)

            }
            return@withContext
        }
    }
}
