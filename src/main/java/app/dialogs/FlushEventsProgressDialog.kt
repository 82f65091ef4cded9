/*
 * Shows a progress dialog while queued analytics events are uploaded, then asks the user to
 * confirm and runs doneAction on Yes. Constructing the dialog registers a Landmark flush listener,
 * and show() starts the upload through UMA.flushEvents(). The listener keeps a running estimate of
 * the total event count in totalEvents and lastQueueSize, and posts percentage updates to the main
 * thread. When the flush ends, or nothing was pending, dismissal is posted one second later, and
 * dismiss() removes the listener and opens the completion prompt.
 */
package app.dialogs

import analytics.Landmark
import android.app.Activity
import android.widget.ProgressBar
import android.widget.TextView
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R
import com.torletro.uma.UMA
import com.pf.common.utility.Log
import ad.dialog.BaseDialog
import app.appinfo.PfCommons as MainHandler
import w.dialogs.AlertDialog

class FlushEventsProgressDialog(activity: Activity, private val doneAction: Runnable) : BaseDialog(activity, R.layout.flush_events_progress_dialog) {
    private val statusText: TextView = findViewById(R.id.download_text)
    private val progressBar: ProgressBar = findViewById(R.id.progress_bar)

    private var totalEvents = 0
    private var lastQueueSize = 0

    private val flushListener: Landmark.FlushListener = object : Landmark.FlushListener {
        override fun onProgress(remainingQueueSize: Int) {
            // Remaining event + uploading event
            if (totalEvents == 0) {
                // On the first report, the remaining queue plus the event being uploaded make the
                // total, so a first report of 9 gives a total of 10.
                totalEvents = remainingQueueSize + 1
            } else {
                // A queue that did not shrink means new events arrived: last 4, now 6, adds 3 (2
                // new events plus the one just sent).
                if (remainingQueueSize >= lastQueueSize) {
                    totalEvents += (remainingQueueSize - lastQueueSize) + 1
                }
            }
            MainHandler.post {
                Log.debug(TAG, "remainingQueueSize: $remainingQueueSize")
                // Integer percentage of events sent: total 10 with 9 remaining gives 10.
                progressBar.progress = (totalEvents - remainingQueueSize) * 100 / totalEvents
                setProgressText(progressBar.progress)
            }
            lastQueueSize = remainingQueueSize
        }

        override fun onFlushDone() {
            Log.debug(TAG, "onFlushDone")
            // Waits one second so the final progress stays visible before dismiss() shows the
            // prompt.
            MainHandler.postDelayed({ dismiss() }, 1000)
        }
    }

    init {
        statusText.text = String.format(activity.resources.getString(R.string.data_sending), 0)
        progressBar.max = 100
        Landmark.addFlushListener(flushListener)
    }

    override fun dismiss() {
        super.dismiss()
        // Detaches the listener so later flush reports no longer touch this dismissed dialog.
        Landmark.removeFlushListener(flushListener)
        showCompletePrompt()
    }

    private fun showCompletePrompt() {
        AlertDialog.StyledBuilder(activity)
                .setNoTitle()
                .setMessageRes(R.string.flush_events_complete_prompt)
                .setPositiveButtonRes(R.string.btn_yes) { _, _ -> doneAction.run() }
                .show()
    }

    override fun show() {
        super.show()
        Log.debug(TAG, "Countly.hasPendingEvents(): ${Landmark.hasPendingEvents()}")
        if (Landmark.hasPendingEvents()) {
            // Progress now arrives through flushListener, which also posts the dismissal.
            UMA.flushEvents()
        } else {
            // With nothing pending, the bar jumps straight to full and the dialog closes after one
            // second.
            progressBar.progress = 100
            setProgressText(progressBar.progress)
            MainHandler.postDelayed({ dismiss() }, 1000)
        }
    }

    private fun setProgressText(progress: Int) {
        statusText.text = String.format(activity.resources.getString(R.string.data_sending), progress)
    }

    companion object {
        private const val TAG = "FlushEventsProgressDialog"
    }
}
