/*
 * Wraps a launcher-look DAO. Reads return the stored rows as LiveData, converted to
 * LauncherLookItem. Writes replace the whole stored list with a converted network list. Both run
 * on the injected dispatcher, which is IO by default.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.data.bc.local

import androidx.lifecycle.LiveData
import androidx.lifecycle.map

import app.content.dao.LauncherLookListDao
import app.database.toLauncherLooks
import app.database.toLauncherLookList

import app.launcher2.LauncherLookItem

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.network.dto.nonbc.LauncherLook

import com.pf.common.utility.Log

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class LauncherLookLocalDataSource(
    private val launcherLookDao: LauncherLookListDao,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO,
) {

    companion object {
        private const val TAG = "LauncherLookLocalDataSource"
    }

    //Get launcher look list
    suspend fun getLauncherLookItemList(): LiveData<List<LauncherLookItem>> =
        withContext(ioDispatcher) {
            // withContext only covers building the mapped LiveData; the toLauncherLooks conversion
            // runs on each later emission, outside that dispatcher.
            launcherLookDao.observeLauncherLooks().map { launcherLooks ->
                launcherLooks.toLauncherLooks()
            }
        }

    //Save launcher look list; yields the dao on success, the log result on failure
    suspend fun saveLauncherLooks(
        launcherLookList: List<LauncherLook>,
    ): Any = withContext(ioDispatcher) {
        try {
            // clearAll runs before insertion so the stored list is replaced, not appended to.
            launcherLookDao.apply {
                clearAll()
                insertLauncherLooks(launcherLookList.toLauncherLookList())
            }
        } catch (e: Exception) {
            // Any exception from either DAO call is logged and not rethrown, so callers only see
            // failure through the returned value.
            Log.errorThrowable(TAG, "saveLauncherLooks() error!", e)
        }
    }
}
