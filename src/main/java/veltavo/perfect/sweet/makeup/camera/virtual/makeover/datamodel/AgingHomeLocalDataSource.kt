/*
 * Saves and reads the aging-home record through a DAO, running both calls on the IO dispatcher.
 * saveAgingHome clears the DAO, converts the given AgingHome and inserts the result.
 * getAgingHomeItemList maps the DAO's observed rows to LiveData that holds a value only for one
 * landing video. The DAO is built lazily from the app context on first use.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.datamodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.map
import app.appinfo.PfCommons
import app.aging.model.AgingHomeItem
import app.database.toAgingHomeData
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.AgingHomeDatabase
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.network.dto.nonbc.AgingHome
import com.pf.common.utility.Log
import converter.AgingHomeConverter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object AgingHomeLocalDataSource {

    private val agingHomeDaoLazy = lazy {
        AgingHomeDatabase.getInstance(PfCommons.getAppContext()).agingDao()
    }

    private val agingHomeDao get() = agingHomeDaoLazy.value

    private val ioDispatcherLazy = lazy {
        Dispatchers.IO
    }

    private val ioDispatcher get() = ioDispatcherLazy.value

    // Returns the DAO on success, or the log call's result on failure.
    suspend fun saveAgingHome(agingHome: AgingHome): Any {
        return withContext(ioDispatcher) {
            try {
                agingHomeDao.apply {
                    clearAll()

                    Log.debug("AgingHomeLocalDataSource", "saveAgingHome(): agingHome.landing = ${agingHome.landingVideoPath}")

                    val items = AgingHomeConverter.convert(listOf(agingHome))
                    insertLauncherLooks(items)
                }
            } catch (e: Exception) {
                Log.errorThrowable("AgingHomeLocalDataSource", "saveAgingHome() error!", e)
            }
        }
    }

    suspend fun getAgingHomeItemList(): LiveData<AgingHomeItem?> {
        return withContext(ioDispatcher) {
            agingHomeDao.observeLauncherLooks().map {
                // The value is null when the conversion gives null or when landingVideoPath lacks
                // the substring, e.g. a path without aging_landing_video_2 yields null.
                it.toAgingHomeData()?.takeIf {
                    it.landingVideoPath.contains("aging_landing_video_2")
                }
            }
        }
    }
}
