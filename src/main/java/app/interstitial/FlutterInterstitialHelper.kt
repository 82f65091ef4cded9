/*
 * Manages one cached Flutter engine that every interstitial usage shares, along with the message
 * channel and listeners bound to it. preload and syncFromServer create the engine on demand and
 * record a usage. startPromoteSubscribe records a usage and asks Dart whether the interstitial can
 * show, then stores that answer for createPlayer to pass to a FlutterInterstitialPlayer.
 * releasePreload drops a usage and its answer, and the engine is torn down once no usage remains.
 */
package app.interstitial

import android.content.Context
import android.content.Intent
import androidx.fragment.app.FragmentActivity
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.BaseFragmentActivity
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.banner.BannerUtils
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.interstitial.Usage
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.Value
import com.pf.common.debug.NotAnError
import com.pf.common.utility.Log
import app.appinfo.PfCommons
import io.flutter.FlutterInjector
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.embedding.engine.dart.DartExecutor
import app.flutter.cache.FlutterEngineCache
import io.reactivex.subjects.ReplaySubject
import app.network.request.BannerRequests
import app.threading.ThreadChecks
import app.content.DisplayAspectUtils
import app.content.LocaleHelper
import io.reactivex.Single
/**
 * Key under which the engine is stored in FlutterEngineCache; FlutterInterstitialPlayer builds its
 * fragment from the same key.
 */
const val FLUTTER_INTERSTITIAL_ENGINE_ID: String = "IAP_INTERSTITIAL_ENGINE"
const val FLUTTER_INTERSTITIAL_TAG = "FlutterInterstitial"

class FlutterInterstitialHelper : InterstitialController {

    /**
     * Created together with the engine in initEngine and cleared when the engine is destroyed;
     * hasEngine treats null as not ready.
     */
    var channel: InterstitialMessages.InterstitialApi? = null
        private set
    var bannerListener: BannerClickListener? = null
        private set
    var showListener: ShowStateListener? = null
        private set
    /**
     * A set, so adding the same usage twice still takes only one releasePreload to remove it; the
     * engine lives while this set is non-empty.
     */
    private val usages: MutableCollection<Usage> = LinkedHashSet()
    /**
     * One can-show answer per usage, filled by preloadCanShow; a later call for the same usage
     * replaces the earlier Single.
     */
    private val canShowByUsage: MutableMap<Usage, Single<Boolean>> =
        LinkedHashMap()

    init {
        Log.debug(FLUTTER_INTERSTITIAL_TAG, "create FlutterInterstitialHelper")
    }

    override fun preload(usage: Usage) {
        if (!FlutterEngineCache.getInstance().hasEngine(FLUTTER_INTERSTITIAL_ENGINE_ID)) {
            val hostContext = PfCommons.getApplicationContext()
            initEngine(hostContext)
        }

        addUsage(usage)
    }

    override fun syncFromServer() {
        // SYNC_SERVER stays in usages until the reply is handled, so this also blocks a second
        // sync while one is in flight.
        if (usages.contains(Usage.SYNC_SERVER)) {
            // has sync, do nothing
            return
        }

        Log.debug(FLUTTER_INTERSTITIAL_TAG, "sync flutter interstitial from server")
        val hostContext = PfCommons.getApplicationContext()
        initEngine(hostContext)
        // This usage keeps the engine alive until onSyncResult releases it.
        addUsage(Usage.SYNC_SERVER)
        val request = InterstitialMessages.SyncRequest()
        val adUnitType = BannerUtils.BannerAdUnitType.PROMOTE_SUBSCRIPTION
        request.adUnitIds = adUnitType.adUnitIds

        val screenRatio = DisplayAspectUtils.getScreenAspectRatio()
        request.screenRatio = screenRatio

        // Only this banner request's URL and parameters are used; they are copied into the sync
        // request passed to Dart.
        val networkTask = BannerRequests.createBannerRequest(adUnitType, "", "")
        request.url = networkTask.get().getUrl()

        // Parameters become an ordered map; if a name repeats, the last value wins.
        request.body = LinkedHashMap()
        for (pair in networkTask.get().getParameters()) {
            request.body.put(pair.first, pair.second)
        }
        Log.verbose(FLUTTER_INTERSTITIAL_TAG, "app request url=" + networkTask.get().buildUrl())

        Log.verbose(
            FLUTTER_INTERSTITIAL_TAG,
            "app request country=" + LocaleHelper.getSavedRegion() + ", language=" + Value.getLanguage()
        )
        request.country = LocaleHelper.getSavedRegion()
        request.language = Value.getLanguage()
        // The reply goes to onSyncResult, which releases SYNC_SERVER whether or not the sync
        // succeeded.
        channel!!.syncInterstitialFromServer(request) { syncResult ->
            onSyncResult(
                this@FlutterInterstitialHelper,
                syncResult
            )
        }
    }

    override fun createPlayer(
        usage: Usage,
        stateCallback: InterstitialStateCallback,
        eventCallback: InterstitialEventCallback,
        containerId: Int,
        activity: FragmentActivity,
        support: BaseFragmentActivity.Support
    ): InterstitialPlayer {
        // A usage with no stored answer, for example one never passed to startPromoteSubscribe or
        // already released, gets a Single that emits false, so its player never shows.
        var canShowSingle: Single<Boolean>? = canShowByUsage[usage]
        Log.debug(FLUTTER_INTERSTITIAL_TAG, "createInterstitialPlayer Can show usage=" + usage + ", single=" + canShowSingle)
        if (canShowSingle == null) {
            canShowSingle = Single.just(false)
        }

        val player: InterstitialPlayer = FlutterInterstitialPlayer(
            this@FlutterInterstitialHelper, canShowSingle,
            usage,
            stateCallback,
            eventCallback,
            containerId,
            activity,
            support
        )
        return player
    }

    override fun startPromoteSubscribe(
        context: Context,
        intent: Intent,
        usage: Usage
    ) {
        Log.debug(FLUTTER_INTERSTITIAL_TAG, "startPromoteSubscribeActivity")

        addUsage(usage)
        // The answer is requested before the activity starts, so it may already be available when
        // a player is created.
        preloadCanShow(usage)

        // The usage is passed as its ordinal, so the receiver must map it back using the same enum
        // order.
        intent.putExtra("INTERSTITIAL_USAGE", usage.ordinal)
        context.startActivity(intent)
    }

    override fun releasePreload(usage: Usage) {
        Log.debug(FLUTTER_INTERSTITIAL_TAG, "releasePreload by usage: $usage")
        // Removes the usage and its answer together; releasing an unknown usage only runs the
        // engine check.
        usages.remove(usage)
        canShowByUsage.remove(usage)
        Log.debug(FLUTTER_INTERSTITIAL_TAG, "releasePreload remain users: $usages")
        destroyEngineIfUnused()
    }

    private fun addUsage(usage: Usage) {
        Log.debug(FLUTTER_INTERSTITIAL_TAG, "add usage $usage")
        usages.add(usage)
    }

    private fun preloadCanShow(usage: Usage) {
        // A replay size of 1 keeps the single answer for subscribers that arrive after Dart has
        // replied.
        val subject: io.reactivex.subjects.Subject<Boolean> = ReplaySubject.createWithSize(1)

        // This does not create the engine: unless preload or a sync has already set it up, the
        // answer is false at once.
        if (!hasEngine()) {
            subject.onNext(false)
            subject.onComplete()
        } else {
            val setup = InterstitialMessages.InterstitialSetup()
            // Only the first PROMOTE_SUBSCRIPTION ad unit is asked about.
            setup.adUnitId = BannerUtils.BannerAdUnitType.PROMOTE_SUBSCRIPTION.adUnitIds.get(0)
            setup.country = LocaleHelper.getSavedRegion()
            setup.language = Value.getLanguage()
            channel!!.canShowInterstitial(setup) { result -> emitCanShow(subject, result) }
        }

        val canShowSingle = subject.singleOrError()
        canShowByUsage.put(usage, canShowSingle)
    }

    private fun initEngine(hostContext: Context) {
        Log.debug(FLUTTER_INTERSTITIAL_TAG, "initFlutterInterstitial, check cached engine before create")
        // Nothing is created when the engine is already cached, so the channel and listeners are
        // made once per engine lifetime and reused by every usage.
        if (!FlutterEngineCache.getInstance().hasEngine(FLUTTER_INTERSTITIAL_ENGINE_ID)) {
            Log.debugThrowable(
                FLUTTER_INTERSTITIAL_TAG,
                "initFlutterInterstitial, no cached engine, begin create engine",
                NotAnError()
            )
            val engine = FlutterEngine(hostContext)
            // Runs the Dart entrypoint interstitialMain from the app bundle before the engine is
            // cached.
            engine.dartExecutor
                .executeDartEntrypoint(DartExecutor.DartEntrypoint(FlutterInjector.instance().flutterLoader().findAppBundlePath(), "interstitialMain"))

            FlutterEngineCache.getInstance().putEngine(FLUTTER_INTERSTITIAL_ENGINE_ID, engine)
            channel = InterstitialMessages.InterstitialApi(engine.dartExecutor)

            bannerListener = BannerClickListener()
            showListener = ShowStateListener()

            // Registers the shared listeners so Dart events reach them; players attach their own
            // callbacks later through setCallback.
            InterstitialMessages.InterstitialEventCallback.setUp(engine.dartExecutor, bannerListener)
            InterstitialMessages.InterstitialStateCallback.setUp(engine.dartExecutor, showListener)
        }
    }

    fun hasEngine(): Boolean {
        // Both conditions must hold: a cached engine without a channel from this helper still
        // counts as not ready.
        if (channel == null || !FlutterEngineCache.getInstance().hasEngine(FLUTTER_INTERSTITIAL_ENGINE_ID)) {
            Log.error(
                FLUTTER_INTERSTITIAL_TAG,
                "hasn't init interstitial flutter, please check call sequence"
            )
            return false
        }
        return true
    }

    private fun destroyEngineIfUnused() {
        // Must run on the main thread, which is why sync replies release their usage through
        // PfCommons.post.
        ThreadChecks.checkMainThread()
        val engine = FlutterEngineCache.getInstance().getEngine(FLUTTER_INTERSTITIAL_ENGINE_ID)
        // The engine is destroyed only when no usage is left; any remaining usage keeps it, for
        // example SYNC_SERVER while a sync is pending.
        if (engine != null && usages.isEmpty()) {
            Log.debugThrowable(
                FLUTTER_INTERSTITIAL_TAG,
                "has cached engine and no one is using engine, destroy it",
                NotAnError()
            )
            // Listeners are unregistered and the channel cleared before destroy, so hasEngine
            // reports false and a later initEngine builds everything anew.
            InterstitialMessages.InterstitialEventCallback.setUp(engine.dartExecutor, null)
            InterstitialMessages.InterstitialStateCallback.setUp(engine.dartExecutor, null)
            channel = null
            engine.destroy()
            FlutterEngineCache.getInstance().removeEngine(FLUTTER_INTERSTITIAL_ENGINE_ID)
        }
    }

    companion object {
        private fun releaseSyncUsage(helper: FlutterInterstitialHelper) {
            helper.releasePreload(Usage.SYNC_SERVER)
        }

        private fun onSyncResult(
            helper: FlutterInterstitialHelper,
            syncResult: InterstitialMessages.SyncResult?
        ) {
            // A missing result counts as a failure, and a failure is only logged; the usage is
            // released in both cases.
            if (syncResult == null || syncResult.success != true) {
                Log.verbose(
                    FLUTTER_INTERSTITIAL_TAG,
                    "sync server failed, please check error msg=" + syncResult?.errorMsg + " \n" + " error call stack=" + syncResult?.errorStackMsg
                )
            }
            PfCommons.post { releaseSyncUsage(helper) }
        }

        private fun emitCanShow(
            subject: io.reactivex.subjects.Subject<Boolean>,
            canShowResult: InterstitialMessages.CanShowResult?
        ) {
            // Completing the subject after its one value is what lets singleOrError in
            // preloadCanShow emit.
            val canShow = canShowResult!!.canShow!!
            subject.onNext(canShow)
            subject.onComplete()
        }
    }
}
