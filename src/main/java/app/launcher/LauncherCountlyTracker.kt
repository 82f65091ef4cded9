/*
 * Sends launcher analytics events through CountlyUseCase at most once per status until that status
 * is reset. Each event type maps to its own MutableLiveData status, which starts as NEW. track
 * looks up that status, and sendOnce flips it to SENT before calling executeSafely, so later calls
 * for that type skip sending. reset puts a type's status back to NEW, so the next track sends
 * again.
 */
package app.launcher

import androidx.lifecycle.MutableLiveData
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.domain.countly.CountlyUseCase
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.ui.launcher.LauncherCounltyStatus
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.ui.launcher.LauncherCountlyEvent

class LauncherCountlyTracker(private val countlyUseCase: CountlyUseCase) {

    private val defaultStatus = MutableLiveData(LauncherCounltyStatus.NEW)

    private val featuredStatus = MutableLiveData(LauncherCounltyStatus.NEW)

    private val bcItemStatus = MutableLiveData(LauncherCounltyStatus.NEW)

    private val makeupStatus = MutableLiveData(LauncherCounltyStatus.NEW)

    private val howToSeeAllStatus = MutableLiveData(LauncherCounltyStatus.NEW)

    private val launcherLookSeeAllStatus = MutableLiveData(LauncherCounltyStatus.NEW)

    private val retouchStatus = MutableLiveData(LauncherCounltyStatus.NEW)

    private val liveShowSeeAllStatus = MutableLiveData(LauncherCounltyStatus.NEW)

    private val editorPickSeeAllStatus = MutableLiveData(LauncherCounltyStatus.NEW)

    // Sends the event only while its status is still NEW, then marks it as SENT
    suspend fun sendOnce(status: MutableLiveData<LauncherCounltyStatus>, eventName: String, event:HashMap<String,String>){
        if(status.value == LauncherCounltyStatus.NEW){
            // postValue lets this suspend function run off the main thread, but the switch to SENT
            // is applied later on the main thread, not at once.
            status.postValue(LauncherCounltyStatus.SENT)
            countlyUseCase.executeSafely(eventName, event)
        }
    }

    private fun statusFor(type: LauncherCountlyEvent):MutableLiveData<LauncherCounltyStatus>{
        // The when has no else branch, so it covers every LauncherCountlyEvent value; NONE uses
        // defaultStatus, which getDefaultStatus also exposes.
        return when(type){
            LauncherCountlyEvent.NONE -> defaultStatus
            LauncherCountlyEvent.LIVE_SHOW_SEE_ALL_CLICK -> liveShowSeeAllStatus
            LauncherCountlyEvent.HOW_TO_SEE_ALL_CLICK -> howToSeeAllStatus
            LauncherCountlyEvent.LAUNCHER_LOOK_SEE_ALL_CLICK -> launcherLookSeeAllStatus
            LauncherCountlyEvent.EDITOR_PICK_SEE_ALL_CLICK -> editorPickSeeAllStatus
        }
    }

    fun getDefaultStatus(): MutableLiveData<LauncherCounltyStatus> {
        return defaultStatus
    }

    fun resetStatus(status: MutableLiveData<LauncherCounltyStatus>){
        // Assigning value updates it synchronously, which LiveData only permits on the main
        // thread.
        status.value = LauncherCounltyStatus.NEW
    }

    fun reset(type: LauncherCountlyEvent){
        resetStatus(statusFor(type))
    }

    suspend fun track(type: LauncherCountlyEvent, event: HashMap<String,String>) {
        // The event name comes from the enum constant itself, and the map is passed on as given.
        sendOnce(statusFor(type), type.eventName, event)
    }
}
