/*
 * Holds one shared executor for database work: four worker threads draw from an unbounded queue,
 * and every submitted task is wrapped so any thrown error is logged instead of escaping the
 * worker.
 */
package app.content.dao

import app.threading.PfThreadPoolExecutor
import app.threading.ThreadFactories
import com.pf.common.utility.Log
import java.util.concurrent.Executor
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

object RoomQueryExecutor {
    val executor: Executor = object : PfThreadPoolExecutor(
        4,
        4,
        10,
        TimeUnit.SECONDS,
        LinkedBlockingQueue(),
        ThreadFactories.newThreadFactory("RoomDatabaseQueryExecutor")
    ) {
        @Suppress("TooGenericExceptionCaught")
        private fun runSafely(command: Runnable) {
            try {
                command.run()
            } catch (e: Throwable) {
                Log.errorThrowable("PfThreadPoolExecutor", "command run failed", e)
            }
        }

        override fun execute(command: Runnable) {
            super.execute { runSafely(command) }
        }
    }.apply {
        // Lets even the core threads exit after 10 idle seconds, so the pool holds no threads
        // while no work arrives.
        allowCoreThreadTimeOut(true)
    }
}
