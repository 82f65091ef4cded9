/*
 * Pool factory that builds a new ExoPlayerResource, each with its own player, from the stored
 * context.
 */
package app.launcher

import android.content.Context
import app.launcher.ResourcePool.Poolable
import app.launcher.ResourcePool.ResourceFactory

class ExoPlayerResourceFactory(private val context: Context) : ResourceFactory<Poolable> {
    override fun create(): Poolable {
        return ExoPlayerResource(context)
    }
}
