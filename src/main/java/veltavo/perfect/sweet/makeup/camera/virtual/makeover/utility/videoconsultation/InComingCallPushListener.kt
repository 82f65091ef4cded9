/*
 * Turns a video-consultation push into one of two outcomes: an insistent full-screen call
 * notification, or a direct run of the action URL. The notification is kept only while a server
 * check keeps succeeding. onPushMessage picks the path, and showIncomingNotification calls
 * getNotification, which builds the notification once and starts a CallStatePoller. The poller
 * repeats a client-exists request 500 ms after each success, on its own HandlerThread. When the
 * user taps or removes the notification, the receiver writes its id into the shared pendingIds
 * list, and the next poll or getNotification call tears everything down through
 * cancelNotification. notification, notificationId and pollingTask are changed only under this
 * instance's lock.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.videoconsultation

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.HandlerThread
import android.os.Message

import androidx.core.app.NotificationCompat

import app.appinfo.PfCommons
import app.content.LauncherFragmentBinding
import app.push.PushIdGenerator
import app.share.CameraFeatureFlags

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.Globals
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.SplashActivity
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.ActionUrlHelper
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.VideoConsultationUtility

import com.torletro.beautycircle.model.network.FeatureFlags
import com.torletro.beautycircle.utility.AccountManager
import com.torletro.beautycircle.utility.doserver.DoNetworkBA
import com.torletro.beautycircle.utility.doserver.DoNetworkCall
import com.torletro.beautycircle.utility.doserver.DoNetworkManager
import com.pf.common.push.PushRegistry
import com.pf.common.utility.Log

import java.util.Collections

import io.reactivex.Single
/**
 * Listener for incoming call push notifications
 */
class InComingCallPushListener {

    companion object {
        private const val TAG = "InComingCallPushListener"

        // ids of call notifications the user has already opened or dismissed
        val pendingIds = Collections.synchronizedList(ArrayList<Int>())
    }

    /**
     * -1 while no call notification is held; buildNotification replaces it with a new id and
     * clearState puts -1 back.
     */
    private var notificationId = -1
    /**
     * Built once per call; getNotification reuses it while non-null, and cancelNotification does
     * nothing when it is null.
     */
    private var notification: Notification? = null
    /**
     * At most one poller exists: startPolling creates it only when this is null, and stopPolling
     * nulls it after shutting it down.
     */
    private var pollingTask: CallStatePoller? = null

    // Polls the call state on a background thread while the call notification is shown
    private inner class CallStatePoller(private val notificationId: Int) {
        /**
         * Dedicated looper so the delayed poll messages run off the main thread;
         * dismissNotification ends it with quitSafely.
         */
        private val pollThread = HandlerThread("CallStatePollingTask")
        private val pollHandler: Handler

        /**
         * cache() makes network init, feature-flag init, the user lookup and the isBA request run
         * once per poller; every later pollOnce reuses the stored result and only repeats the
         * client check.
         */
        private val pollSource = SplashActivity.initNetworkAsync()
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .andThen(io.reactivex.Completable.fromAction(FeatureFlags::init))
            .andThen(Single.fromCallable(AccountManager::getUserInfo))
            .flatMap { userInfo ->
                DoNetworkBA.isBA(userInfo.id).toSingle()
            }
            .cache()

        /**
         * Written by dismissNotification and read from the Rx success callback on another thread,
         * hence volatile; once true no further poll is scheduled.
         */
        @Volatile
        var cancelled = false

        @SuppressLint("CheckResult")
        fun pollOnce() {
            pollSource.flatMapCompletable { result ->
                if (result.result == null) {
                    throw RuntimeException("result == null")
                }
                // The brand ids from the isBA response feed the client-exists request; a null
                // result is thrown and reaches the error branch, which cancels the notification.
                val isBA = result.result!!.brandIds
                // Success here means the call is still live; a null response or null client list
                // is thrown so the error branch removes the notification.
                DoNetworkCall.isClientExist("", isBA, 10001).toSingle()
                    .doOnSuccess { result ->
                        if (result == null || result.clients == null) {
                            throw RuntimeException("result == null || result.getClients() == null")
                        }
                    }
                    .ignoreElement()
            }.subscribe({
                Log.debug(TAG, "[CallStatePollingTask] tryReceiveCall success")
                // Polling repeats only while not cancelled and the receiver has not recorded the
                // id; when it has, cancelIfPending also tears the notification down.
                if (!cancelled && !cancelIfPending()) {
                    scheduleNextPoll()
                }
            }, {
                Log.debugThrowable(TAG, "[CallStatePollingTask] tryReceiveCall error", it)
                // Any failure, including the nulls thrown above, removes the notification and
                // stops polling under the outer instance's lock.
                cancelNotification()
            })
        }

        /**
         * Property initializers run first, so pollSource exists before the thread starts;
         * pollHandler is assigned here because it needs the started thread's looper.
         */
        init {
            pollThread.start()
            pollHandler = object : Handler(pollThread.looper) {
                override fun handleMessage(msg: Message) {
                    if (msg.what == 1) {
                        pollOnce()
                    }
                }
            }
        }

        /**
         * Cancels by this poller's own constructor id, because cancelNotification has already
         * reset the outer notificationId to -1 before stopPolling calls this.
         */
        fun dismissNotification() {
            val notificationManager = Globals.getInstance().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.cancel(notificationId)
            // quitSafely lets messages already due finish but drops pending delayed ones; the
            // cancelled flag separately stops an in-flight request from rescheduling.
            pollThread.quitSafely()
            cancelled = true
        }

        fun scheduleNextPoll() {
            // hasMessages keeps at most one poll queued, so repeated calls do not stack timers.
            if (!pollHandler.hasMessages(1)) {
                val msg = pollHandler.obtainMessage(1)
                pollHandler.sendMessageDelayed(msg, 500)
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.O)
    enum class NotificationChannelConfig(val id: String, val nameResId: Int, val importance: Int) {
        IN_COMING_CALL("In_Coming_Call", R.string.in_coming_call_notification_channel_name, NotificationManager.IMPORTANCE_HIGH);
    }

    @Synchronized
    fun getNotification(context: Context, uri: Uri): Notification {
        // Runs first so that a notification the user already handled is torn down, and this push
        // builds a fresh one instead of reusing it.
        cancelIfPending()
        if (notification == null) {
            buildNotification(context, uri)
            // Polling uses the id just assigned by buildNotification.
            startPolling(notificationId)
        }
        return notification!!
    }

    private fun buildNotification(context: Context, uri: Uri) {
        val ticker = context.getText(R.string.customer_is_calling)
        val message = context.getText(R.string.from_youcam_makeup)

        // Stored before the intents are made so both PendingIntents, the poller and notify all
        // carry the same id.
        notificationId = PushIdGenerator.nextId()

        val notifyIntent = createNotifyIntent(context, uri, notificationId)

        val leaveIntent = createLeaveIntent(context, uri, notificationId)

        val notificationBuilder = NotificationCompat.Builder(context)
                .setSmallIcon(R.mipmap.ic_stat_notification)
                .setLights(15085698, 1000, 1000)
                .setTicker(ticker)
                .setStyle(NotificationCompat.BigTextStyle().bigText(message))
                .setContentText(message)
                .setLargeIcon(BitmapFactory.decodeResource(context.resources, R.drawable.bc_avatar_mugshot))
                .setCategory(NotificationCompat.CATEGORY_CALL)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setFullScreenIntent(notifyIntent, true)
                .setDeleteIntent(leaveIntent)

        // Create notification channel (Android O or higher)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val config = NotificationChannelConfig.IN_COMING_CALL
            PfCommons.createChannelWithVibration(config.id,
                    context.getString(config.nameResId),
                    config.importance, longArrayOf(2000, 2000, 2000))?.let {
                notificationBuilder.setChannelId(it.id)
            }
        }

        notification = notificationBuilder.build().apply {
            // keep alerting until the notification is cancelled or opened
            flags = flags or Notification.FLAG_INSISTENT
        }
    }

    /**
     * Used as the full-screen intent; its broadcast has no LEAVE_CONSULT, so the receiver opens
     * the call screen.
     */
    private fun createNotifyIntent(context: Context, uri: Uri, notificationId: Int): PendingIntent {
        val notifyIntent = Intent(context, InComingCallReceiver::class.java).setData(uri)
        notifyIntent.putExtra(InComingCallReceiver.NOTIFICATION_ID, notificationId)
        // Request code 0 differs from the leave intent's 1, which keeps the two otherwise equal
        // intents as separate PendingIntents; FLAG_UPDATE_CURRENT swaps in the current id and uri.
        return PendingIntent.getBroadcast(
                context,
                0, notifyIntent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
    }

    /**
     * Used as the delete intent; LEAVE_CONSULT makes the receiver only record the id without
     * opening anything.
     */
    private fun createLeaveIntent(context: Context, uri: Uri, notificationId: Int): PendingIntent {
        val leaveIntent = Intent(context, InComingCallReceiver::class.java).setData(uri)
        leaveIntent.putExtra(InComingCallReceiver.NOTIFICATION_ID, notificationId)
        leaveIntent.putExtra(InComingCallReceiver.LEAVE_CONSULT, true)
        return PendingIntent.getBroadcast(
                context,
                1, leaveIntent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
    }

    // On Android Q and later the call is shown as a notification when the app is not in the
    // foreground; otherwise the action URL is run directly
    fun onPushMessage(context: Context, msg: PushRegistry.PushPayload): Boolean {
        // With no user info or a failed eligibility check, the push is reported as handled without
        // acting on it.
        if (AccountManager.getUserInfo() == null || !CameraFeatureFlags.isGoogleStoreEligible()) {
            return true
        }

        // A push without a uri is reported as not handled.
        val uri = msg.uri ?: return false
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q &&
                !LauncherFragmentBinding.getInstance().isInForeground()) {
            showIncomingNotification(context, uri)
        } else {
            executeSilentCommand(context, uri)
        }
    }

    private fun executeSilentCommand(context: Context, uri: Uri): Boolean {
        try {
            // Errors from the action command are logged and swallowed, so this path always reports
            // the push as handled.
            VideoConsultationUtility.Logger2.logInfo(TAG, "[LIFECYCLE]VideoConsultation push notification link: $uri")
            ActionUrlHelper.handleActionCommand(uri.toString(), context.applicationContext)
        } catch (e: Throwable) {
            DoNetworkManager.getInstance().log(TAG, "VideoConsultation push executeSilentCommand error:$e")
        }
        return true
    }

    private fun showIncomingNotification(context: Context, uri: Uri): Boolean {
        // Returns false for links that are not video consultation pushes, or when the utility
        // cannot take an action URL now.
        if (!ActionUrlHelper.isVideoConsultationPush(context, uri.host, uri.pathSegments)) {
            return false
        }
        if (!VideoConsultationUtility.canHandleActionUrl()) {
            return false
        }

        // Build the call notification and start polling the call state
        val shown = synchronized(this) {
            // The id is read under the same lock that getNotification takes, so the pair cannot
            // mix a new notification with an id reset by a concurrent cancel.
            val built = getNotification(context, uri)
            notificationId to built
        }

        // Because the id is reused while the notification is held, a repeated push replaces the
        // shown notification instead of adding another.
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE)
        (notificationManager as NotificationManager).notify(
                shown.first,
                shown.second)
        return true
    }

    private fun startPolling(notificationId: Int) {
        // Keeps a second push from starting a second poller while one runs.
        if (pollingTask == null) {
            pollingTask = CallStatePoller(notificationId).apply {
                scheduleNextPoll()
            }
        }
    }

    /**
     * Shuts the poller down before dropping the reference, so its thread and system notification
     * do not outlive it.
     */
    private fun stopPolling() {
        val task = pollingTask
        if (task != null) {
            task.dismissNotification()
            pollingTask = null
        }
    }

    @Synchronized
    private fun cancelNotification() {
        // Does nothing when no notification is held, so the poller's error path and
        // cancelIfPending have no further effect after the first teardown.
        notification?.let {
            clearState()
            stopPolling()
        }
    }

    private fun clearState() {
        notification = null
        notificationId = -1
    }

    @Synchronized
    private fun cancelIfPending(): Boolean {
        // Compares the held id with ids the receiver recorded; with nothing held the id checked is
        // -1.
        if (pendingIds.contains(notificationId)) {
            cancelNotification()
            return true
        }
        return false
    }
}
