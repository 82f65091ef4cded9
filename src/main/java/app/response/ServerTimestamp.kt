/*
 * Wraps a single timestamp number, which is zero when the input omits it.
 */
package app.response

import com.pf.common.gson.Gsonlizable

@Gsonlizable
class ServerTimestamp(val timestamp: Long = 0L)
