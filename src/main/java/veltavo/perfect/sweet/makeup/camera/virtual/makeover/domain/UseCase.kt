package veltavo.perfect.sweet.makeup.camera.virtual.makeover.domain

import com.pf.common.utility.Log
import app.content.Result2
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

/**
 * An abstraction to provide functionality given some arguments on a defined [coroutineDispatcher].
 * The sub classes must implement the method "execute" which can produce [R] result.
 *
 */
abstract class UseCase<in P, R>(private val coroutineDispatcher: CoroutineDispatcher) {

    /**
     * The method will never throws an exception other than [CancellationException]. The exception is wrapped by [Result2]
     */
    suspend fun executeSafely(eventName:String, parameters: P): Result2<R> {
        // Only Exception subclasses other than CancellationException become Result2.Failure; an Error thrown by execute still
        // propagates to the caller.
        return try {
            // execute runs on the dispatcher given to the constructor, not the caller's context.
            withContext(coroutineDispatcher) {
                Result2.Success(execute(eventName, parameters))
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Log.infoArgs(e)
            Result2.Failure(e)
        }
    }

    /**
     * The actual work, may throw an exception
     */
    @Throws(RuntimeException::class)
    protected abstract suspend fun execute(eventName:String, parameters: P): R
}
