/*
 * Builds thread pools whose settings go through one path: every ThreadPoolExecutor constructor
 * calls createExecutorParams, which reads the low-end flag at that moment and yields the core
 * size, keep-alive and core-timeout flag. The primary constructor passes these to
 * ThreadPoolExecutor and applies the timeout flag. A non-null FragmentManager binds the pool on
 * the UI thread to a headless fragment found or added under a fixed tag. All pools bound through
 * one manager share that fragment, and its CompositeDisposable shuts each of them down with
 * shutdownNow in onDestroy.
 */
package app.threading

import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import app.utility.runOnUiThread
import io.reactivex.disposables.CompositeDisposable
import com.pf.common.utility.Log
import io.reactivex.disposables.Disposables
import java.util.concurrent.BlockingQueue
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.RejectedExecutionHandler
import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.SynchronousQueue
import java.util.concurrent.ThreadFactory
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

/**
 * Thread pool executor that can be bound to a fragment manager, so that it is shut down
 * when the fragment holding it is destroyed.
 *
 * On low-end devices the core pool size and the keep-alive time are reduced and core threads
 * are allowed to time out.
 */
open class PfThreadPoolExecutor : ThreadPoolExecutor {

    companion object {

        /**
         * Volatile because it is set and read on different threads; it affects only pools built
         * after it changes.
         */
        @Volatile
        private var lowEndDevice: Boolean = false

        @JvmStatic
        fun setLowEndDeviceMode(isLowEndDevice: Boolean) {
            lowEndDevice = isLowEndDevice
        }

        /**
         * On a low-end device only the core size shrinks, for example 8 becomes 4. With an
         * unbounded LinkedBlockingQueue the pool adds no threads beyond core, so it runs 4
         * threads.
         */
        @JvmStatic
        fun newFixedThreadPool(
            nThreads: Int,
            threadFactory: ThreadFactory?): PfThreadPoolExecutor =
            PfThreadPoolExecutor(nThreads, nThreads, 0L, TimeUnit.SECONDS, LinkedBlockingQueue(), threadFactory)

        @JvmStatic
        fun newCachedThreadPool(threadFactory: ThreadFactory?): PfThreadPoolExecutor =
            PfThreadPoolExecutor(0, Integer.MAX_VALUE, 60L, TimeUnit.SECONDS, SynchronousQueue(), threadFactory)

        @JvmStatic
        fun newSingleThreadExecutor(threadFactory: ThreadFactory?): PfThreadPoolExecutor =
            PfThreadPoolExecutor(1, 1, 0L, TimeUnit.SECONDS, LinkedBlockingQueue(), threadFactory)

        @JvmStatic
        fun newScheduledThreadPool(corePoolSize: Int, threadFactory: ThreadFactory): ScheduledThreadPoolExecutor {
            // Only the core size is reduced here; no keep-alive or core-timeout change is applied
            // to scheduled pools.
            val newCorePoolSize = getCoreSize(corePoolSize, lowEndDevice)
            return ScheduledThreadPoolExecutor(newCorePoolSize, threadFactory)
        }

        @JvmStatic
        fun newSingleThreadScheduledExecutor(threadFactory: ThreadFactory): ScheduledThreadPoolExecutor =
            newScheduledThreadPool(1, threadFactory)

        private fun createExecutorParams(
            corePoolSize: Int,
            keepAliveTime: Long,
            timeUnit: TimeUnit,
            isLowEndDevice: Boolean
        ): ExecutorParams {
            val newCorePoolSize = getCoreSize(corePoolSize, isLowEndDevice)
            return if (isLowEndDevice) {
                when {
                    // A keep-alive of 0 becomes 5 s, because ThreadPoolExecutor rejects enabling
                    // core timeout with a non-positive keep-alive.
                    keepAliveTime == 0L -> ExecutorParams(5L, TimeUnit.SECONDS, newCorePoolSize, isLowEndDevice)
                    // Keep-alives above 1 are halved, in the caller's unit, for example 60 s
                    // becomes 30 s; a value of 1 is kept.
                    keepAliveTime > 1L -> ExecutorParams(keepAliveTime / 2, timeUnit, newCorePoolSize, isLowEndDevice)
                    else -> ExecutorParams(keepAliveTime, timeUnit, newCorePoolSize, isLowEndDevice)
                }
            } else {
                return ExecutorParams(keepAliveTime, timeUnit, newCorePoolSize, isLowEndDevice)
            }
        }

        fun getCoreSize(corePoolSize: Int, isLowEndDevice: Boolean): Int {
            return if (isLowEndDevice) {
                // Halves the core size and clamps it to 1..4: 1 or 3 gives 1, 6 gives 3, and 10
                // gives 4.
                Math.max(1, Math.min(4, corePoolSize / 2))
            } else {
                corePoolSize
            }
        }

        private fun attachShutdownFragment(fragmentManager: FragmentManager, pool: PfThreadPoolExecutor) {
            if (fragmentManager.isDestroyed()) {
                // A destroyed manager cannot destroy the fragment later, so the pool is shut down
                // at once.
                pool.shutdownNow()
            }
            // The fixed tag makes every pool bound to this manager share one fragment, each adding
            // its own disposable.
            var fragment = fragmentManager.findFragmentByTag("PfThreadPoolExecutorFragment")
            if (fragment == null) {
                fragment = ExecutorFragment()
                fragmentManager.beginTransaction()
                    .add(fragment, "PfThreadPoolExecutorFragment")
                    .commitAllowingStateLoss()
            }
            (fragment as ExecutorFragment).getDisposables().add(
                Disposables.fromRunnable(Runnable { shutdownPool(pool) })
            )
        }

        private fun shutdownPool(pool: PfThreadPoolExecutor) {
            Log.verbose("PfThreadPoolExecutor", "shutdown thread pool executor")
            // shutdownNow interrupts running tasks and drops the queued ones, whose list is
            // ignored here.
            pool.shutdownNow()
        }
    }

    /**
     * allowCoreThreadTimeOut is simply the low-end flag, so only low-end pools let idle core
     * threads exit.
     */
    class ExecutorParams(
        private val time: Long,
        private val timeUnit: TimeUnit,
        private val corePoolSize: Int,
        private val allowCoreThreadTimeOut: Boolean) {

        fun getAllowCoreThreadTimeOut() = allowCoreThreadTimeOut
        fun getCorePoolSize() = corePoolSize
        fun getKeepAliveTime() = time
        fun getTimeUnit() = timeUnit
    }

    constructor(
        maximumPoolSize: Int,
        executorParams: ExecutorParams,
        workQueue: BlockingQueue<Runnable>?,
        threadFactory: ThreadFactory?,
        handler: RejectedExecutionHandler?,
        fragmentManager: FragmentManager?
    ) : super (
            executorParams.getCorePoolSize(),
            maximumPoolSize,
            executorParams.getKeepAliveTime(),
            executorParams.getTimeUnit(),
            workQueue,
            threadFactory,
            handler
        ) {
        // Applied after the superclass constructor; on low-end devices keep-alive is already
        // positive, so enabling timeout does not throw.
        allowCoreThreadTimeOut(executorParams.getAllowCoreThreadTimeOut())

        if (fragmentManager != null) {
            bindFragmentManager(fragmentManager)
        }
    }

    /**
     * Uses AbortPolicy, so a task that a saturated or shut-down pool cannot take throws
     * RejectedExecutionException.
     */
    constructor(corePoolSize: Int, maximumPoolSize: Int
                , keepAliveTime: Long, unit: TimeUnit
                , workQueue: BlockingQueue<Runnable>?, threadFactory: ThreadFactory?
    ) : this (corePoolSize, maximumPoolSize
            , keepAliveTime, unit
            , workQueue, threadFactory
            , ThreadPoolExecutor.AbortPolicy(), null
    )

    @JvmOverloads
    constructor(corePoolSize: Int, maximumPoolSize: Int, keepAliveTime: Long, unit: TimeUnit
                , workQueue: BlockingQueue<Runnable>?, threadFactory: ThreadFactory?
                , handler: RejectedExecutionHandler?, fragmentManager: FragmentManager? = null
    ) : this (
            maximumPoolSize,
            createExecutorParams(corePoolSize, keepAliveTime, unit, lowEndDevice),
            workQueue,
            threadFactory,
            handler,
            fragmentManager
        )


    // After set the value to true, the core thread could be removed if idle
    final override fun allowCoreThreadTimeOut(value: Boolean) {
        // Because the method is final, the call from the constructor always reaches this body and
        // never a subclass override.
        super.allowCoreThreadTimeOut(value)
    }

    /**
     * automatically clean up the pool when the fragment manager destroy.
     *
     * @param fragmentManager the fragment manager which would be used to be the pool's lifecycle
     */
    fun bindFragmentManager(fragmentManager: FragmentManager) {
        val pool = this
        // Fragment transactions must run on the main thread, so the binding may happen after the
        // constructor returns.
        runOnUiThread {
            Companion.attachShutdownFragment(fragmentManager, pool)
        }
    }

    internal class ExecutorFragment : Fragment() {
        private val disposables = CompositeDisposable()
        private var viewCache = mutableMapOf<Int, View>()

        override fun onDestroy() {
            super.onDestroy()
            // Disposing runs each bound pool's shutdown Runnable once.
            disposables.dispose()
        }

        override fun onDestroyView() {
            super.onDestroyView()
            clearViewCache()
        }

        fun clearViewCache() {
            viewCache.clear()
        }

        fun getDisposables(): CompositeDisposable {
            return disposables
        }
    }
}
