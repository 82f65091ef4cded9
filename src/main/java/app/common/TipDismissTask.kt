/*
 * Starts the tip's bounce and reports onTipFinished at once, before the bounce ends.
 */
package app.common

class TipDismissTask(private val tipController: TipController) : Runnable {
    override fun run() {
        tipController.bounce()
        tipController.action.onTipFinished()
    }
}
