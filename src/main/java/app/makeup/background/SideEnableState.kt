/*
 * Pairs two flags telling whether the left and right sides are enabled.
 */
package app.makeup.background

class SideEnableState(
  val enableLeft: Boolean, val enableRight: Boolean)
