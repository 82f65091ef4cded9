/*
 * Decides whether the live PeltaRel feature may run together with makeup on this device. A
 * one-time check combines a fixed model list, the device year class and a measured frame rate,
 * saves the answer in preferences and marks it done. isBothTestConfig then returns that saved
 * answer unless a test configuration overrides it, and every tier accessor derives from it. It
 * also builds sized thread pools tied to a FragmentManager.
 */
package app.content

import android.os.Build
import androidx.fragment.app.FragmentManager
import app.appinfo.PfCommons
import com.torletro.youcammakeup.kernelctrl.TestConfigHelper
import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper
import com.facebook.device.yearclass.YearClass
import com.google.common.collect.ImmutableSet
import com.pf.ymk.model.BeautyMode
import app.threading.PfThreadPoolExecutor
import app.threading.ThreadFactories
import java.util.concurrent.Executor
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

/**
 * These helper methods determine if the current Android device is high-performance.
 */
object DeviceTierHelper {
    /**
     * Keys must match Build.MANUFACTURER exactly, case included, and each list holds exact
     * Build.MODEL strings.
     */
    private val HIGH_END_MODELS: Map<String, List<String>> = mapOf(
            "Google" to listOf("Pixel 2", "Pixel 2 XL", "Pixel 3 XL", "Pixel 3a XL", "Pixel 4", "Pixel 4 XL", "Pixel 4a"
                    , "Pixel 5"),
            "samsung" to listOf("SM-N960F", "SM-N950F", "SM-G965F", "SM-G975F", "SM-G975U1"),
            "HUAWEI" to listOf("CLT-L29"),
            "Xiaomi" to listOf("MI 8", "POCOPHONE F1"),
            "OnePlus" to listOf("ONEPLUS A6000")
    )

    /**
     * Completes at once, doing nothing, when the test configuration is not BY_BENCHMARK or a
     * result is already saved; otherwise the check runs on the io scheduler only once the caller
     * subscribes.
     */
    @JvmStatic
    fun scheduleHighEndCheck(cpuFps: Float): io.reactivex.Completable {
        if (isBenchmarkConfig()) {
            return io.reactivex.Completable.complete()
        }

        if (PreferenceHelper.hasCheckedSupportedDevices()) {
            // The user has saved the high-end flag. Abort the scheduling.
            return io.reactivex.Completable.complete()
        }

        return io.reactivex.Completable.fromRunnable {
            saveHighEndFlag(cpuFps)
        }.subscribeOn(io.reactivex.schedulers.Schedulers.io())
    }

    fun saveHighEndFlag(fps: Float) {
        // && binds tighter than ||, so a listed model passes outright while others need year class
        // 2015 or later and at least 30 fps; year class 2016 at 29.5 fps stores false. Marking it
        // checked afterwards stops later scheduling.
        PreferenceHelper.setLivePeltaRelWithMakeupSupported(isHighEndDevice() ||
                YearClass.get(PfCommons.getAppContext()) >= 2015 && fps >= 30)
        PreferenceHelper.markSupportedDevicesChecked()
    }

    /**
     * Based on the device information determine if this device is one of high-end devices.
     *
     *
     * @return true, if a high-end device.
     */
    fun isHighEndDevice(): Boolean {
        val manufacturer = Build.MANUFACTURER
        val model = Build.MODEL
        return HIGH_END_MODELS.containsKey(manufacturer) &&
                HIGH_END_MODELS.getValue(manufacturer).contains(model)
    }

    @JvmStatic fun isBothTestConfig(): Boolean {
        // Outside BY_BENCHMARK the test configuration decides alone, true only for BOTH; under
        // BY_BENCHMARK the flag saved by saveHighEndFlag is read.
        if (isBenchmarkConfig()) {
            return TestConfigHelper.HairAndMakeup.BOTH == TestConfigHelper.getInstance().liveApplyHairAndMakeup
        }

        return PreferenceHelper.isLivePeltaRelWithMakeupSupported()
    }

    fun createPeltaRelExecutor(fragmentManager: FragmentManager): Executor {
        // Twice the cores minus one, e.g. 7 on a 4-core device, used as both core and maximum
        // size; the unbounded queue holds extra tasks rather than adding threads.
        val numThreads = Runtime.getRuntime().availableProcessors() * 2 - 1
        val peltaRelExecutor: ThreadPoolExecutor = PfThreadPoolExecutor(
                numThreads, numThreads,
                10L, TimeUnit.SECONDS,
                LinkedBlockingQueue(),
                ThreadFactories.createNamedFactory("PeltaRelDrawableExecutor#"),
                ThreadPoolExecutor.DiscardPolicy(),
                fragmentManager
        )
        // Lets core threads exit after 10 idle seconds, so an idle pool holds none.
        peltaRelExecutor.allowCoreThreadTimeOut(true)
        return peltaRelExecutor
    }

    fun isBenchmarkConfig(): Boolean {
        // True for every configuration value except BY_BENCHMARK.
        return TestConfigHelper.HairAndMakeup.BY_BENCHMARK != TestConfigHelper.getInstance().liveApplyHairAndMakeup
    }

    @JvmStatic val supportedModes: Set<BeautyMode>
        get() = ImmutableSet.of<BeautyMode>(BeautyMode.HAIR_DYE, BeautyMode.EARRINGS)

    /** Whether live hair color may run with makeup on this device (isBothTestConfig). */
    @JvmStatic fun isHighTier(): Boolean = isBothTestConfig()

    @JvmStatic fun isLowTier(): Boolean = !isBothTestConfig()

    @JvmStatic fun isLowEndDevice(): Boolean = !isBothTestConfig()

    /**
     * Builds a new executor on each call; nothing here caches or shuts it down.
     */
    @JvmStatic fun getBackgroundExecutor(fragmentManager: FragmentManager): Executor = createPeltaRelExecutor(fragmentManager)

    object Performance {
        @JvmStatic fun isLow(): Boolean = !isBothTestConfig()
    }
}
