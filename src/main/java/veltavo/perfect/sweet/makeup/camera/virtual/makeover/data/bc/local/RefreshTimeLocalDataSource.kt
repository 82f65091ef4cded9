/*
 * Reads and replaces one stored refresh-settings record through a DAO, on the injected dispatcher,
 * which is IO by default.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.data.bc.local

import app.content.dao.RefreshSettingsDao
import app.database.bc.DatabaseBCRefreshSettings as RefreshSettingsEntity

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class RefreshTimeLocalDataSource(
    private val bcRefreshSettingsDao: RefreshSettingsDao,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO
) {
    //get Refresh Settings
    suspend fun getRefreshSettings(): RefreshSettingsEntity? = withContext(ioDispatcher) {
        // Only the first returned row is used; an empty result gives null.
        bcRefreshSettingsDao.getRefreshSettings().firstOrNull()
    }

    //save Refresh Settings
    suspend fun saveRefreshSettings(settings: RefreshSettingsEntity) =
        withContext(ioDispatcher) {
            bcRefreshSettingsDao.apply {
                // Clearing before inserting lets the next read's firstOrNull see the new settings
                // rather than an older row.
                clearAll()
                insertRefreshSettings(settings)
            }
        }
}
