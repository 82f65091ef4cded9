/*
 * Exposes the marker value that a suspending function returns when it suspends.
 */
@file:JvmName("a_2")

package cv

import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED

public fun c(): Any = COROUTINE_SUSPENDED
