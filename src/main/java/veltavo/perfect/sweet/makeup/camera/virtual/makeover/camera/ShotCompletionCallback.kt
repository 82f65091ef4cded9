/*
 * Future callback whose cleanup completes the given future with null, which releases anything
 * waiting on it.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera

import com.google.common.util.concurrent.SettableFuture
import app.futures.DefaultFutureCallback

class ShotCompletionCallback (private val future: SettableFuture<Void?>)
    : DefaultFutureCallback<Void?>() {
    override fun cleanup() {
        future.set(null)
    }
    
}
