/*
 * Initializes the Google Mobile Ads SDK, and AppLovin after it, once per process and tells callers
 * when that has finished. doMobileAdInitialize is the entry point. The first call sets
 * initStarted, queues its callback and runs doInitialize on the RxJava io scheduler. Calls made
 * during that run only queue their callback, and calls made after it run their callback at once.
 * When the background work ends, onInitializeComplete fires the queued callbacks and clears
 * initializing, with all callback-set access held under the object's monitor.
 */
package app.ads2

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.webkit.WebView
import com.google.android.gms.ads.MobileAds
import com.pf.common.utility.Log
import java.util.concurrent.atomic.AtomicBoolean

object AdInitializeUtil {
    private const val TAG = "AdInitializeUtil"
    private val initStarted = AtomicBoolean(false)
    private val initializing = AtomicBoolean(false)
    private val callbacks = HashSet<InitCallback>()

    fun interface InitCallback {
        fun onComplete()
    }

    private fun doInitialize(context: Context) {
        Log.debug(TAG, "[doInitialize] MobileAds.initialize start")

        // On Android P and later, a secondary process (one whose name differs from the package
        // name) needs its own WebView data directory suffix before WebView is used there; any
        // failure, such as WebView already being in use, is ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            try {
                val applicationInfo = context.applicationContext.applicationInfo
                val processName = applicationInfo.processName
                val packageName = applicationInfo.packageName

                if (processName != null && processName != packageName) {
                    // App contains multiple processes
                    WebView.setDataDirectorySuffix(processName)
                }
            } catch (e: Throwable) {
                // ignore
            }
        }

        MobileAds.initialize(context.applicationContext)
        MobileAds.setAppMuted(true)
        AppLovinUtils.initialize(context.applicationContext)
        Log.debug(TAG, "[doInitialize] MobileAds.initialize end")
    }

    @Synchronized
    private fun onInitializeComplete() {
        Log.debug(TAG, "[doInitialize] MobileAds.initialize complete")
        notifyCallbacks()
        // initializing is cleared only after the callbacks have run. This method and
        // doMobileAdInitialize share one lock, so a caller arriving meanwhile waits, then runs its
        // callback directly instead of queuing it into a set that has already been drained.
        initializing.set(false)
    }

    @JvmStatic
    fun doMobileAdInitialize(context: Context, callback: InitCallback) {
        synchronized(this) {
            if (initStarted.compareAndSet(false, true)) {
                // Start initialize
                Log.debug(TAG, "[doMobileAdInitialize] Call doInitialize")
                addCallback(callback)
                startInitialize(context)
            } else if (initializing.get()) {
                // Waiting for initialize complete
                Log.debug(TAG, "[doMobileAdInitialize] Wait for initialize complete")
                addCallback(callback)
            } else {
                // Initialize complete
                Log.debug(TAG, "[doMobileAdInitialize] Initialize complete, run directly")
                callback.onComplete()
            }
        }
    }

    @JvmStatic
    @Synchronized
    fun removeCallback(callback: InitCallback) {
        callbacks.remove(callback)
    }

    @Synchronized
    private fun addCallback(callback: InitCallback) {
        callbacks.add(callback)
    }

    @SuppressLint("CheckResult")
    private fun startInitialize(context: Context) {
        if (initializing.compareAndSet(false, true)) {
            Log.debug(TAG, "[doInitialize] call MobileAds.initialize")
            // onErrorComplete turns an exception from doInitialize into completion, so queued
            // callbacks still fire if initialization fails. They run on the io thread, not the
            // main thread.
            io.reactivex.Completable.fromAction { doInitialize(context) }
                    .onErrorComplete()
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .subscribe { onInitializeComplete() }
        } else {
            Log.debug(TAG, "[doInitialize] Wait for MobileAds.initialize")
        }
    }

    @Synchronized
    private fun notifyCallbacks() {
        // Iterates a copy, so a callback that calls removeCallback on this thread (the monitor is
        // reentrant) does not change the set while it is being iterated.
        val callbackArray = callbacks.toTypedArray()
        callbackArray.forEach { cb -> cb.onComplete() }
        callbacks.clear()
    }
}
