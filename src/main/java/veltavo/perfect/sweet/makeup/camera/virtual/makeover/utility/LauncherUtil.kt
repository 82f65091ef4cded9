/*
 * Works out A/B test groups for launcher text, price and IAP web layout, fetches fresh group
 * assignments from the server, and logs group-info events. Each group value is read once from the
 * preference storage on first use, then cached for the rest of the process. Groups that
 * handleABTestingResponse writes during the same run are therefore not seen by a getter that has
 * already been read. requestABResultIfNeeded is the entry point: it reports request events, then
 * requestABTesting delivers the server reply to handleABTestingResponse or handleABTestingError,
 * and both report through reportGetGroupResult.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility

import app.util.CollectionUtils
import app.util.StringUtils2
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.Globals
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.LauncherFragment
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.LauncherFragment2
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKGroupInfoEvent
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.networkcache.Factory
import com.torletro.beautycircle.controller.fragment.BasePagingFragment
import com.torletro.youcammakeup.kernelctrl.TestConfigHelper
import com.torletro.youcammakeup.kernelctrl.data.prefs.LauncherSharedPreferenceStorage
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkTaskHelper
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.response.GetCaseResultResponse
import com.google.common.collect.ImmutableList
import com.pf.common.android.PackageUtils
import com.pf.common.network.NetworkTaskManager
import com.pf.common.utility.CacheStrategies
import com.pf.common.utility.Log
import com.pf.common.utility.NetworkUtils
import java.util.Locale

object LauncherUtil {

    /**
     * Global instance is only needed on first access; every group value, setter and getter below
     * goes through this single storage object.
     */
    private val launcherSharedPreferenceStorage: Lazy<LauncherSharedPreferenceStorage> = lazy {
        LauncherSharedPreferenceStorage.getInstance(Globals.getInstance())
    }

    /**
     * Index 1 forces "A", index 0 uses the stored group string, and any other index forces "B";
     * for example, index 2 gives "B" whatever the server stored.
     */
    private val iapWebLayoutABGroup: Lazy<String> = lazy {
        when(launcherSharedPreferenceStorage.value.getIapWebLayoutGroupIndex()) {
            1 -> "A"
            0 -> launcherSharedPreferenceStorage.value.getIapWebLayoutGroup()
            else -> "B"
        }
    }

    /**
     * Same index rule as the IAP web layout group, applied to the price test.
     */
    private val priceABGroup: Lazy<String> = lazy {
        when(launcherSharedPreferenceStorage.value.getPriceGroupIndex()) {
            1 -> "A"
            0 -> launcherSharedPreferenceStorage.value.getPriceGroup()
            else -> "B"
        }
    }

    /**
     * Any value other than "A" or "B", including an empty stored group when the index is 0, maps
     * to the _o tag.
     */
    private val priceCountlyGroup: Lazy<String> = lazy {
        when(priceABGroup.value) {
            "A" -> "ymk_6.0.0_202208_pricechange_a"
            "B" -> "ymk_6.0.0_202208_pricechange_b"
            else -> "ymk_6.0.0_202208_pricechange_o"
        }
    }

    /**
     * Same index rule again, for the launcher text test.
     */
    private val launcherTextABGroup: Lazy<String> = lazy {
        when(launcherSharedPreferenceStorage.value.getLauncherTextGroupIndex()) {
            1 -> "A"
            0 -> launcherSharedPreferenceStorage.value.getLauncherTextGroup()
            else -> "B"
        }
    }

    /**
     * As with the price tag, anything but "A" or "B" falls through to the _o variant.
     */
    private val launcherTextCountlyGroup: Lazy<String> = lazy {
        when(launcherTextABGroup.value) {
            "A" -> "2209_Launcher_photomakeup_makeupcam_textstring_a"
            "B" -> "2209_Launcher_photomakeup_makeupcam_textstring_b"
            else -> "2209_Launcher_photomakeup_makeupcam_textstring_o"
        }
    }

    /**
     * Holds only the price tag; the launcher text tag is not included here.
     */
    private val countlyGroupList: Lazy<String> = lazy {
        priceCountlyGroup.value
    }

    /**
     * Both test cases are asked for in one request that always goes to the network at high
     * priority. Work runs on the IO scheduler and results arrive on the main thread; the caller
     * holds the returned Disposable.
     */
    fun requestABTesting(): io.reactivex.disposables.Disposable {
        return Factory.GetCaseResultRequest(NetworkTaskHelper.getNetworkManager(),
            ImmutableList.of("2209_Launcher_photomakeup_makeupcam_textstring", "ymk_android_v6_00_202208ChangePrice"))
            .strategy(CacheStrategies.Strategy.ALWAYS_NETWORK)
            .priority(NetworkTaskManager.TaskPriority.HIGH)
            .webApi().subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(
            { response -> handleABTestingResponse(response) },
            { throwable -> handleABTestingError(throwable) }
        )
    }

    fun handleABTestingResponse(response: GetCaseResultResponse) {
        Log.verbose("LauncherUtil","requestIAPABTesting onSuccess")
        // An empty case list returns without reporting any result for either group.
        if(CollectionUtils.isEmpty(response.getCases())) return

        response.getCases().forEach {
            // The stored group keeps its original case, while the reported one is lowercased with
            // Locale.US so the result does not depend on the device locale.
            val lowerCaseGroupName = it.getGroup().lowercase(Locale.US)
            // Case names are compared ignoring case; a case whose name matches neither test is
            // skipped.
            when {
                "ymk_android_v6_00_202208ChangePrice".equals(it.getName(), true) -> {
                    launcherSharedPreferenceStorage.value.setPriceGroup(it.getGroup())
                    reportGetGroupResult(YMKGroupInfoEvent.Group.PRICE_CHANGE.type, lowerCaseGroupName)
                }
                "2209_Launcher_photomakeup_makeupcam_textstring".equals(it.getName(), true) -> {
                    launcherSharedPreferenceStorage.value.setLauncherTextGroup(it.getGroup())
                    reportGetGroupResult(YMKGroupInfoEvent.Group.LAUNCHER_TEXT_STRING.type, lowerCaseGroupName)
                }
            }
        }
    }

    fun handleABTestingError(throwable: Throwable) {
        // The result is chosen from current connectivity, not from the throwable, and both groups
        // get the same value.
        val errorType = if (NetworkUtils.isNetworkAvailable()) "others" else "no_network"
        reportGetGroupResult(YMKGroupInfoEvent.Group.PRICE_CHANGE.type, errorType)
        reportGetGroupResult(YMKGroupInfoEvent.Group.LAUNCHER_TEXT_STRING.type, errorType)
    }

    @JvmStatic
    fun getLauncherFragmentClass2(): Class<out BasePagingFragment> {
        Log.debug(
            "LauncherUtil",
            "getLauncherFragmentClass(): TestConfigHelper.getInstance().launcherABTesting = " +
                    TestConfigHelper.getInstance().launcherABTesting
        )
        // An explicit A or B in the test config wins; otherwise the platform check decides.
        val group = when (TestConfigHelper.getInstance().launcherABTesting) {
            TestConfigHelper.LauncherABTesting.A -> {
                "A"
            }
            TestConfigHelper.LauncherABTesting.B -> {
                "B"
            }
            else -> {
                if (PackageUtils.isYmk4bPlatform()) "A" else "B"
            }
        }.also { Log.debug("LauncherUtil", "getLauncherFragmentClass() group = $it") }

        // Only "B" yields LauncherFragment2; "A" and any other value yield LauncherFragment.
        return when (group) {
            "B" -> LauncherFragment2::class.java
            else -> LauncherFragment::class.java
        }
    }

    fun setLauncherTimestamp(timeStamp: Long) {
        launcherSharedPreferenceStorage.value.setLauncherTimestamp(timeStamp)
    }

    fun setLauncherGroupIndex(index: Int) {
        launcherSharedPreferenceStorage.value.setLauncherGroupIndex(index)
    }

    @JvmStatic
    fun isUsingLauncherFragment2(): Boolean {
        // Recomputes the choice, and logs it again, on every call instead of caching it.
        return getLauncherFragmentClass2() == LauncherFragment2::class.java
    }

    @JvmStatic
    fun requestABResultIfNeeded(): io.reactivex.disposables.Disposable? {
        // Alt-store builds skip both request events and the network call, so callers must handle a
        // null Disposable.
        return if (!PackageUtils.isAltStoreBuild()) {
            reportRequestGroupEvent(YMKGroupInfoEvent.Group.PRICE_CHANGE.type)
            reportRequestGroupEvent(YMKGroupInfoEvent.Group.LAUNCHER_TEXT_STRING.type)
            requestABTesting()
        } else {
            Log.verbose("LauncherUtil","requestABResult no need to request")
            null
        }
    }

    fun getCountlyGroupList(): String {
        return countlyGroupList.value
    }

    @JvmStatic
    fun getIapWebLayoutABGroup(): String {
        return iapWebLayoutABGroup.value
    }

    @JvmStatic
    fun getLauncherSharedPreferenceStorage(): LauncherSharedPreferenceStorage {
        return launcherSharedPreferenceStorage.value
    }

    @JvmStatic
    fun getLauncherTextABGroup(): String {
        return launcherTextABGroup.value
    }

    @JvmStatic
    fun getLauncherTextCountlyGroup(): String {
        return launcherTextCountlyGroup.value
    }

    @JvmStatic
    fun getPriceABGroup(): String {
        return priceABGroup.value
    }

    fun getPriceCountlyGroup(): String {
        return priceCountlyGroup.value
    }

    fun reportGetGroupResult(group: String, result: String) {
        // An empty result is replaced with a connectivity-based value, so the event never carries
        // an empty result.
        val nResult = if(StringUtils2.isEmpty(result)) {
            if (NetworkUtils.isNetworkAvailable()) "others" else "no_network"
        } else {
            result
        }
        val map: HashMap<String, String> = HashMap<String, String>().apply {
            put("operation", YMKGroupInfoEvent.Operation.GET.type)
            put("result", nResult)
            // A user counts as an upgrade when a stored version exists, otherwise as new.
            val type = if (VersionUtils.hasStoredVersion()) YMKGroupInfoEvent.User.UPGRADE else YMKGroupInfoEvent.User.NEW
            put("user_type", type.type)
            put("group_type", group)
        }
        YMKGroupInfoEvent.create(map).logSync()
    }

    fun reportRequestGroupEvent(group: String) {
        // Connectivity at request time is logged as yes or no, unlike the result events, which log
        // a result string.
        val networkAvailable = if (NetworkUtils.isNetworkAvailable()) "yes" else "no"
        val map: HashMap<String, String> = HashMap<String, String>().apply {
            put("operation", YMKGroupInfoEvent.Operation.REQUEST.type)
            put("network", networkAvailable)
            val type = if (VersionUtils.hasStoredVersion()) YMKGroupInfoEvent.User.UPGRADE else YMKGroupInfoEvent.User.NEW
            put("user_type", type.type)
            put("group_type", group)
        }
        YMKGroupInfoEvent.create(map).logSync()
    }
}
