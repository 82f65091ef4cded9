package veltavo.perfect.sweet.makeup.camera.virtual.makeover.domain.countly

import analytics3.EventSender
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.domain.UseCase
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

/**
 * sendEvent runs on the injected dispatcher, Dispatchers.IO by default; executeSafely turns any
 * exception from the sender into Result2.Failure.
 */
open class CountlyUseCase (private val endpoint: EventSender,
                           dispatcher : CoroutineDispatcher= Dispatchers.IO
)
    : UseCase<HashMap<String, String>, Unit>(dispatcher)  {

    /**
     * The actual work, may throw any exception
     */
    override suspend fun execute(eventName: String, parameters: HashMap<String, String>) {
        endpoint.sendEvent(eventName, parameters)
    }
}
