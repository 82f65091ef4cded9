/*
 * Serves aging home content from a local store and refreshes it from a remote source on the IO
 * dispatcher. Readers get LiveData from the local source. A refresh fetches the remote copy and
 * writes it locally only when the response succeeds. triggerAgingHomeDataUpdateNonStop starts a
 * refresh from non-suspending code, and any exception it throws is logged.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.repository.nonbc

import androidx.lifecycle.LiveData
import app.aging.model.AgingHomeItem
import app.content.isSuccess
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.datamodel.AgingHomeLocalDataSource
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.datamodel.AgingHomeRemoteDataSource
import com.pf.common.utility.Log
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object AgingHomeRepository {

    suspend fun getAgingHome(): LiveData<AgingHomeItem?> =
        withContext(ioDispatcher) {
            return@withContext AgingHomeLocalDataSource.getAgingHomeItemList()
        }

    /**
     * Logs uncaught coroutine failures under the repository tag, so a failed fire-and-forget
     * refresh only produces a log entry.
     */
    private class LoggingExceptionHandler : AbstractCoroutineContextElement(CoroutineExceptionHandler),
        CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            Log.errorThrowable(
                "AgingHomeRepository",
                "Coroutine exception!",
                exception
            )
        }
    }

    suspend fun refreshAgingHome() {
        withContext(ioDispatcher) {
            val responseStatus =
                AgingHomeRemoteDataSource
                    .getAgingHome()
            // On failure the stored data stays as it is. A successful status must carry data,
            // because the !! throws otherwise.
            if (responseStatus.isSuccess()) {
                AgingHomeLocalDataSource
                    .saveAgingHome(responseStatus.data!!)
            }
        }
    }

    private val ioDispatcher = Dispatchers.IO

    private val exceptionHandler: CoroutineExceptionHandler = LoggingExceptionHandler()

    @JvmStatic
    fun triggerAgingHomeDataUpdateNonStop() {
        // Each call creates a new scope that is never cancelled here. The network and storage work
        // moves to IO inside refreshAgingHome.
        CoroutineScope(Dispatchers.Main + exceptionHandler).launch {
            refreshAgingHome()
        }
    }
}
