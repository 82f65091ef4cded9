/*
 * Callbacks for a slider's drag start and stop, enablement and progress changes.
 */
package app.effect.slider

import android.widget.SeekBar

interface SeekBarListener {
    fun onStart()
    fun onEnabledChanged(enabled: Boolean)
    fun onStop()
    fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean)
}
