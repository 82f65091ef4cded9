/*
 * Logs launcher analytics events by matching each known event name to its event class, building
 * that event from the parameters and calling logSync inside a suspending call. The coroutine
 * resumes only after the synchronous log call returns.
 */
package analytics3

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.EditorPickEvent
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.LauncherFeaturedEvent
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.LauncherHowtoEvent
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.LauncherLookEvent
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.LauncherRetouchEvent
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.LauncherYoucamAppsEvent
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKLauncherNewBannerBottomEvent

import java.util.HashMap

import kotlin.coroutines.resume

import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Implements EventSender. The parameters map goes unchanged to the create method of whichever
 * event class matches.
 */
class LauncherEventSender : EventSender {
    override suspend fun sendEvent(eventName: String, parameters: HashMap<String, String>) {
        // The block runs at once on the caller's thread, so logSync finishes before resume is
        // called. An unknown event name matches no branch, logs nothing and still resumes with
        // Unit.
        suspendCancellableCoroutine<Unit> { continuation ->
            when(eventName) {
                "YMK_Launcher_Banner_Bottom" -> YMKLauncherNewBannerBottomEvent.create(parameters).logSync()
                "YMK_Launcher_Youcam_Apps" -> LauncherYoucamAppsEvent.create(parameters).logSync()
                "YMK_Launcher_Featured" -> LauncherFeaturedEvent.create(parameters).logSync()
                "YMK_Launcher_Retouch" -> LauncherRetouchEvent.create(parameters).logSync()
                "YMK_Launcher_Howto" -> LauncherHowtoEvent.create(parameters).logSync()
                "YMK_Editor_Pick" -> EditorPickEvent.create(parameters).logSync()
                "YMK_Launcher_Look" -> LauncherLookEvent.create(parameters).logSync()
            }
            continuation.resume(Unit)
        }
    }
}
