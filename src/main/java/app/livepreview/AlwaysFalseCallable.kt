/*
 * Supplies a Callable whose call returns false every time.
 */
package app.livepreview

import java.util.concurrent.Callable

class AlwaysFalseCallable : Callable<Boolean> {
    override fun call() = false
}
