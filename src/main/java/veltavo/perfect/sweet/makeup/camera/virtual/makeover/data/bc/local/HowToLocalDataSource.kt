/*
 * Serves how-to metadata from the local database, ordered by a stored list of item ids. The save
 * methods replace whole tables inside Room transactions. getHowTos reads the first stored order,
 * looks up its item ids and returns LiveData of the matching metadata as domain models. Each read
 * also raises that order's impression count.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.data.bc.local

import androidx.lifecycle.map
import androidx.room.withTransaction
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.BCDatabase
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.network.dto.bc.BCHowTo
import com.pf.common.utility.Log
import app.database.bc.toDomainModels
import app.database.bc.DatabaseBCHowToOrder as HowToOrderEntity
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import bc.mapper.toHowTos
import bc.mapper.toOrderItems

class HowToLocalDataSource(
    private val bcDatabase: BCDatabase,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO
) {
    suspend fun getHowTos() = withContext(ioDispatcher) {
        bcDatabase.withTransaction {
            // Only the first stored order is used, and reading it, updating its counter and
            // building the query all run in one transaction.
            val orderEntity = bcDatabase.collectionDao().getHowToOrders().firstOrNull()
            if (orderEntity != null) {
                val itemEntities = bcDatabase.itemDao().getHowTosByOrder(orderEntity.id)
                val howTos = ArrayList<Long>().apply {
                    itemEntities.forEach {
                        add(it.itemId)
                    }
                }
                // Every call to getHowTos increments the count and writes it back, so each read
                // counts as one impression of that order.
                orderEntity.impressionCount++
                bcDatabase.collectionDao().updateHowToOrder(orderEntity)
                // The returned LiveData follows the metadata rows for these ids and maps them to
                // domain models whenever they are emitted.
                bcDatabase.metadataDao().observeHowTos(howTos).map { entities ->
                    entities.toDomainModels()
                }
            } else {
                // No stored order: observe an id that matches nothing
                bcDatabase.metadataDao().observeHowTos(listOf(-1L)).map { entities ->
                    entities.toDomainModels()
                }
            }
        }
    }

    suspend fun saveHowToOrders(orders: List<List<Long>>): Any =
        withContext(ioDispatcher) {
            try {
                bcDatabase.withTransaction {
                    val collectionDao = bcDatabase.collectionDao()
                    // Both tables are cleared first, so the new orders replace all old ones, and
                    // if any step throws, Room rolls the whole transaction back.
                    collectionDao.clearAll()
                    val itemDao = bcDatabase.itemDao()
                    itemDao.clearAll()
                    orders.map {
                        // Each inner list becomes one order row, and its generated id links its
                        // items; for example, [[3,5],[7]] gives two orders, the first holding
                        // items 3 and 5.
                        val collectionId = collectionDao.insertHowToOrder(HowToOrderEntity())
                        val itemEntities = it.toOrderItems(collectionId)
                        itemDao.insertHowTos(itemEntities)
                    }
                    collectionDao
                }
            } catch (error: Throwable) {
                // Errors are logged here and not rethrown.
                Log.errorThrowable(
                    TAG,
                    "saveHowToOrders error!",
                    error
                )
            }
        }

    suspend fun saveHowTos(howTos: List<BCHowTo>): Any =
        withContext(ioDispatcher) {
            try {
                bcDatabase.withTransaction {
                    val metadataDao = bcDatabase.metadataDao()
                    // Metadata is replaced as a whole, so how-tos missing from the new list no
                    // longer reach observers of getHowTos.
                    metadataDao.clearAll()
                    val entities = howTos.toHowTos()

                    metadataDao.insertHowTos(entities)
                    metadataDao
                }
            } catch (error: Throwable) {
                Log.errorThrowable(
                    TAG,
                    "saveHowTos error!",
                    error
                )
            }
        }

    companion object {
        private const val TAG = "HowToLocalDataSource"
    }
}
