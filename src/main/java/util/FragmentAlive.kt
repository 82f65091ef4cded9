package util

import androidx.fragment.app.Fragment
import app.util.HangupListeners

/**
 * True while the fragment is added and its activity is neither finishing nor destroyed, so a
 * late callback may still touch its views.
 */
val Fragment.isFragmentAndActivityAlive: Boolean
    get() = HangupListeners.isFragmentAndActivityAlive(this)
