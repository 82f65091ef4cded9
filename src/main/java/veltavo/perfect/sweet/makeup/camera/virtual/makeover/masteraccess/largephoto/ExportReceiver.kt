/*
 * Tracks export tasks in a map keyed by startNanos and relays broadcasts from the export service
 * process to each task's resultSubject. The first register creates and registers a receiver for
 * three actions and starts a watchdog. The last unregister removes that receiver and stops the
 * watchdog. Error broadcasts call onError, and progress broadcasts emit results without a file.
 * Done broadcasts emit the file and then complete.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.masteraccess.largephoto

import android.app.ActivityManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import androidx.annotation.MainThread
import androidx.annotation.WorkerThread
import app.appinfo.PfCommons
import app.makeup.config.ExportLauncher.ExportTask
import app.makeup.config.ExportResult
import app.util.CollectionUtils
import com.pf.common.utility.Log
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables
import io.reactivex.internal.functions.Functions
import rx.ErrorConsumers
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit

/**
 * Receives the broadcasts of the export service process and forwards them to the registered tasks.
 */
class ExportReceiver: BroadcastReceiver() {
    /**
     * State shared by register, unregister, the watchdog and onReceive lives here, so one receiver
     * serves every task.
     */
    companion object TaskRegistry{
        @JvmStatic
        private var instance: ExportReceiver? = null

        @JvmStatic
        @MainThread
        fun register(context: Context, task: ExportTask) {

            // A startNanos already present is ignored, so registering the same task twice adds no
            // second receiver.
            if (tasks.containsKey(task.startNanos)) return
            val map = tasks
            // Computed before inserting, so only the change from empty to one task registers the
            // receiver and starts the watchdog.
            val isFirstTask = map.isEmpty()
            map[task.startNanos] = task

            if (isFirstTask) {
                val intFilt = IntentFilter()
                intFilt.addAction("EXPORT_DONE")
                intFilt.addAction("EXPORT_PROGRESS")
                intFilt.addAction("EXPORT_ERROR")
                instance = ExportReceiver()
                // On API 33 and later the receiver is registered as not exported, so broadcasts
                // from other apps are not delivered.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    context.registerReceiver(instance, intFilt, Context.RECEIVER_NOT_EXPORTED)
                } else {
                    context.registerReceiver(instance, intFilt)
                }
                // Kept so the unregister that empties the map can stop the watchdog.
                disposable = startWatchdog()
            }
        }


        /**
         * Keyed by startNanos; onReceive looks tasks up by the EXPORT_TASK_ID extra, so the sender
         * must use that value as the id.
         */
        private val tasks  = ConcurrentHashMap<Long, ExportTask>()

        /**
         * Starts as already disposed, so disposing it before any watchdog exists does nothing.
         */
        private var disposable: Disposable = Disposables.disposed()

        private fun startWatchdog(): Disposable {
            // Ticks first after 10 seconds and then every 10 seconds on the io scheduler. Ticks
            // are ignored after the check runs, and any error goes to errorLogger.
            return Observable.interval(10, 10,
                    TimeUnit.SECONDS, Schedulers.io())
                    .doOnNext { t -> checkProcessKilled(t) }
                    .ignoreElements()
                    .subscribe(Functions.EMPTY_ACTION, ErrorConsumers.errorLogger)
        }

        private fun checkProcessKilled(l: Long) {
            val processName = PfCommons.getAppContext().packageName + ":csservice" // ExportService process name

            // Each registered task gets onError on every tick while the process is missing,
            // because tasks are removed only by unregister.
            if (!isProcessRunning(processName) && !tasks.isEmpty()) {
                for (v in tasks.values) {
                    v.resultSubject.onError(Throwable("ExportService been killed by system!"))
                }
            }
        }

        @WorkerThread
        private fun isProcessRunning(processName: String): Boolean {
            val activityMgr = PfCommons.getAppContext()
                    .getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            val processList = activityMgr.runningAppProcesses
            // Returns true only on an exact process-name match; an empty list yields false.
            if (!CollectionUtils.isEmpty(processList)) {
                val count = processList.size
                for (i in 0 until count) {
                    if (processList[i].processName == processName)
                        return true
                }
            }
            return false
        }

        @JvmStatic
        @MainThread
        fun unregister(context: Context, task: ExportTask) {
            if (tasks.containsKey(task.startNanos)) {
                tasks.remove(task.startNanos)

                // When the last task leaves, the receiver is unregistered and the watchdog
                // disposed. It is then reset to a disposed value, so the next first register
                // starts a new watchdog.
                if (tasks.isEmpty()) {
                    context.unregisterReceiver(instance)

                    disposable.dispose()
                    disposable = Disposables.disposed()
                }
            }
        }
    }

    private fun isNotExportAction(intent: Intent): Boolean {
        val act = intent.action

        if (act != "EXPORT_DONE" && act != "EXPORT_PROGRESS" && act != "EXPORT_ERROR") return true
        return false
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent == null || isNotExportAction(intent)) return
        // Defaults to -1 when absent; an id not present in tasks turns every safe call below into
        // a no-op.
        val taskId = intent.getLongExtra("EXPORT_TASK_ID", -1L)
        Log.debug("ExportReceiver", "EXPORT_TASK_ID=$taskId")
        if (intent.action == "EXPORT_ERROR") {
            val errorStr = intent.getStringExtra("EXPORT_ERROR_MSG")
            (tasks[taskId])?.resultSubject?.onError(Throwable(errorStr))
        } else {
            // Read for both remaining actions, but only the done branch builds a File from it.
            val filePath = intent.getStringExtra("EXPORT_IMAGE_PATH")
            Log.debug("ExportReceiver", "EXPORT_IMAGE_PATH=$filePath")
            val progress = intent.getIntExtra("EXPORT_PROGRESS", 0)

            Log.debug("ExportReceiver", "EXPORT_PROGRESS=$progress")
            if (intent.action == "EXPORT_PROGRESS") {
                val isFinished = tasks[taskId]?.finished?.get() ?: false

                // Progress is forwarded only when it is positive and the finished flag is already
                // set. For example, progress 40 with finished false is dropped.
                if (progress > 0 && isFinished)
                    (tasks[taskId])?.resultSubject?.onNext(
                            ExportResult(file = null, progress = progress))
            } else {
                ((tasks[taskId])?.resultSubject)?.onNext(
                        ExportResult(file = File(filePath), progress = progress))
                (tasks[taskId])?.resultSubject?.onComplete()
            }
        }
    }
}
