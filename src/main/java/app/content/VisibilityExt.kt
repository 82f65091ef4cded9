package app.content

import android.view.View

/**
 * A view visibility from a flag: trueValue (VISIBLE unless given) when true, falseValue
 * (INVISIBLE unless given) when false.
 */
fun Boolean.selectInt(trueValue: Int = View.VISIBLE, falseValue: Int = View.INVISIBLE): Int =
    if (this) trueValue else falseValue
