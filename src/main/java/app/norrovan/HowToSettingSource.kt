/*
 * Fetches the how-to setting as a Single by passing the URL read from the cached feature-flag
 * response to the network factory.
 */
package app.norrovan

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.networkcache.Factory
import com.torletro.beautycircle.model.network.FeatureFlags
import io.reactivex.Single
object HowToSettingSource {

    fun fetchHowToSettingTask(): Single<String> {
        return Factory.getHowToTaskBuilder(getHowToSettingUrl())
    }


    private fun getHowToSettingUrl(): String? {
        // A missing response or event makes this null, and that null is passed on to the builder.
        return FeatureFlags.response?.event?.getHowToSetting
    }

}
