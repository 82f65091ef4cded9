package analytics3

import java.util.HashMap

/**
 * Sends a named analytics event with its parameters.
 */
interface EventSender {
    /**
     * Suspends the caller, so it must be called from a coroutine; parameters are string pairs.
     */
    suspend fun sendEvent(eventName: String, parameters: HashMap<String, String>)
}
