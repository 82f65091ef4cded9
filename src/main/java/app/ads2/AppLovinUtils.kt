/*
 * Starts the AppLovin SDK once per process and, in debug mode, registers this device's advertising
 * ID as an AppLovin test device; it also supplies an AdRequest extra that mutes AppLovin-mediated
 * audio.
 */
package app.ads2

import android.content.Context
import app.cpu.DebugFlags
import com.applovin.mediation.AppLovinExtras
import com.applovin.mediation.ApplovinAdapter
import com.applovin.sdk.AppLovinSdk
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.pf.common.utility.Log
import java.util.concurrent.atomic.AtomicBoolean

object AppLovinUtils {
    private val initialized = AtomicBoolean(false)

    @JvmStatic
    fun initialize(context: Context) {
        // The flag is set before the SDK call, so a failed initialization is logged and never
        // retried.
        if (initialized.compareAndSet(false, true)) {
            try {
                val appLovinSdk = AppLovinSdk.getInstance(context)
                appLovinSdk.initializeSdk()

                if (DebugFlags.isDebugMode()) {
                    // The advertising ID lookup blocks and must not run on the main thread, so it
                    // runs on the io scheduler with its errors dropped.
                    io.reactivex.Completable.fromCallable { fetchAdvertisingIds(context, appLovinSdk) }
                            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                            .onErrorComplete()
                            .subscribe()
                }

            } catch (e : Throwable) {
                Log.errorArgs(e)
            }
        }
    }

    private fun fetchAdvertisingIds(context: Context, appLovinSdk: AppLovinSdk): Any {
        return try {
            val result = AdvertisingIdClient.getAdvertisingIdInfo(context)
            // Replaces the test device list with this device's ID alone.
            appLovinSdk.settings.testDeviceAdvertisingIds = mutableListOf(result.id)
            Log.debugArgs("[AppLovinUtils] testDeviceAdvertisingIds${appLovinSdk.settings.testDeviceAdvertisingIds}")
        } catch (e: Throwable) {
            // Yields Unit on failure, so the callable still returns a non-null value.
            Unit
        }

    }

    @JvmStatic
    fun addMuteExtras(builder: AdRequest.Builder) {
        builder.addNetworkExtrasBundle(
                ApplovinAdapter::class.java,
                AppLovinExtras.Builder()
                        .setMuteAudio(true)
                        .build())
    }
}
