/*
 * Pairs each Long in the list with the given orderId as a key entity.
 */
package bc.mapper

import app.database.bc.DatabaseBCHowToKeys as SkuCacheHelper

fun List<Long>.toOrderItems(orderId: Long) = map { SkuCacheHelper(it, orderId) }
