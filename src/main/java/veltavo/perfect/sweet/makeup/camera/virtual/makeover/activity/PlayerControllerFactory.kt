/*
 * Private function object whose invoke returns a new PlayerController on each call.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity

import app.launcher.PlayerController

private object PlayerControllerFactory : () -> PlayerController {
    override fun invoke(): PlayerController {
        return PlayerController()
    }
}
