/*
 * Holds one app-wide boolean LiveData, starting false, which toggleVisibility flips on the main
 * thread.
 */
package app.launcher

import androidx.annotation.MainThread
import androidx.lifecycle.MutableLiveData

object PlaybackVisibility {
    val visibility: MutableLiveData<Boolean> = MutableLiveData(false)

    @MainThread
    @JvmStatic
    fun toggleVisibility() {
        visibility.value = !visibility.value!!
    }

}
