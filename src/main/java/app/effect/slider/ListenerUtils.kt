package app.effect.slider

import android.view.View
import android.widget.SeekBar
import com.torletro.youperfect.widgetpool.panel.addphotopanel.ClickListeners

/**
 * Listener wiring for the slider panels: toolbar clicks go through the repeat-tap guard of
 * [ClickListeners], and a seek bar that is not there yet (its slider fragment has no view) is skipped.
 */
object ListenerUtils {
    @JvmStatic
    fun wrapClick(onClick: (View) -> Unit): View.OnClickListener =
        ClickListeners.wrap { view -> onClick(view) }

    @JvmStatic
    fun bindSeekBar(seekBar: SeekBar?, listener: SeekBar.OnSeekBarChangeListener?) {
        seekBar?.setOnSeekBarChangeListener(listener)
    }
}
