/*
 * Restricts typed and pasted text to hexadecimal digits in either case, serving as both key
 * listener and input filter.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity

import android.text.InputType
import android.text.method.NumberKeyListener

class HexKeyListener : NumberKeyListener() {
    // Plain text keyboard without suggestions
    override fun getInputType() = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS

    public override fun getAcceptedChars() = "0123456789abcdefABCDEF".toCharArray()
}
