/*
 * Runs an image export in a separate Android service and exposes the outcome as an Rx stream. Each
 * ExportTask first prepares VenusHelper on the beautifier scheduler. Then, on the main thread, it
 * registers itself with ExportReceiver and starts ExportService, passing the JSON-encoded
 * ExportSetting and a task id taken from its creation time. Results are read from the task's
 * resultSubject. The receiver is unregistered on the UI thread whenever the stream ends, fails or
 * is disposed, and a task can be started only once.
 */
package app.makeup.config

import android.content.Context
import android.content.Intent
import app.appinfo.PfCommons
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.masteraccess.largephoto.ExportReceiver
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.masteraccess.largephoto.ExportService
import com.torletro.youcammakeup.kernelctrl.BeautifierManager
import com.torletro.youcammakeup.kernelctrl.VenusHelper
import io.reactivex.subjects.PublishSubject
import java.util.concurrent.atomic.AtomicBoolean
import json.GsonHelper
import io.reactivex.Observable
import io.reactivex.Single
class ExportLauncher {

    class ExportTask(
        private val context: Context,
        private val exportSetting: ExportSetting
    ) {
        private var started: Boolean = false
        /**
         * Creation time in nanoseconds, which is also the task id sent to the service as
         * EXPORT_TASK_ID.
         */
        val startNanos: Long

        init {
            this.startNanos = System.nanoTime()
        }

        val resultSubject: io.reactivex.subjects.Subject<ExportResult>
        var finished: AtomicBoolean
            private set

        init {
            // The subject is serialized so that emissions from different threads reach subscribers
            // one at a time. As a PublishSubject it replays no earlier items, but an error pushed
            // before anyone subscribes is still delivered to a later subscriber.
            resultSubject = PublishSubject.create<ExportResult>().toSerialized()
            finished = AtomicBoolean(false)
        }

        /**
         * singleOrError succeeds only if the subject emits exactly one result and then completes;
         * an empty completion or a second result becomes an error. The outer subscribeOn makes the
         * whole chain start on the main thread.
         */
        fun startSingle(): Single<ExportResult> {
            // A second call on the same task returns an error instead of starting another export.
            if (started) {
                return Single.error<ExportResult>(IllegalStateException("Already started!!"))
            }
            started = true

            return io.reactivex.Completable.fromRunnable { VenusHelper.getInstance().prepare() }
                .subscribeOn(BeautifierManager.getInstance().getScheduler())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .andThen(io.reactivex.Completable.fromRunnable { startService() })
                .andThen(resultSubject.singleOrError())
                .doFinally { PfCommons.runOnUiThread { ExportReceiver.unregister(context, this) } }
                .subscribeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
        }

        /**
         * Unlike startSingle, this passes on every result the subject emits until it completes or
         * fails, and it adds no main-thread subscribeOn around the chain.
         */
        fun startForResult(): Observable<ExportResult> {
            if (started) {
                return Observable.error(IllegalStateException("Already started!!"))
            }
            started = true
            finished = AtomicBoolean(true)

            return io.reactivex.Completable.fromRunnable { VenusHelper.getInstance().prepare() }
                .subscribeOn(BeautifierManager.getInstance().getScheduler())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .andThen(io.reactivex.Completable.fromRunnable { startService() })
                .andThen(resultSubject)
                .doFinally { PfCommons.runOnUiThread { ExportReceiver.unregister(context, this) } }
        }

        /**
         * Any failure here, including in registration, undoes the registration and pushes the
         * error into resultSubject. The subject keeps that error, so the andThen that subscribes
         * to it next still receives it.
         */
        fun startService() {
            try {
                ExportReceiver.register(context, this)
                val intent = Intent(context, ExportService::class.java)
                // The setting travels as a JSON string whose keys are ExportSetting's
                // @SerializedName names.
                intent.putExtra("EXPORT_SETTING", GsonHelper.JsonCodec.toJson(exportSetting))
                intent.putExtra("EXPORT_TASK_ID", startNanos)
                context.startService(intent)
            } catch (e: Throwable) {
                ExportReceiver.unregister(context, this)
                resultSubject.onError(e)
            }
        }
    }

    companion object {
        /**
         * Each call builds a new task, so the once-only guard never rejects these entry points.
         */
        @JvmStatic
        fun start(context: Context, exportSetting: ExportSetting): Single<ExportResult> {
            return ExportTask(context, exportSetting).startSingle()
        }

        @JvmStatic
        fun startForResult(context: Context, exportSetting: ExportSetting): Observable<ExportResult> {
            return ExportTask(context, exportSetting).startForResult()
        }
    }
}
