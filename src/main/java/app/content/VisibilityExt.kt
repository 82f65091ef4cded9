package app.content

import android.view.View

/**
 * A view visibility from a flag: VISIBLE when true, GONE when false.
 */
fun Boolean.selectInt(): Int = if (this) View.VISIBLE else View.GONE
