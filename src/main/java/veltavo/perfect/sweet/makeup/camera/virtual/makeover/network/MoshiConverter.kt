/*
 * Provides two shared Moshi instances, each built once on first access and reused afterwards.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.network

import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory

object MoshiConverter {
    /**
     * Adds reflection-based Kotlin adapters, so data classes and their default parameter values
     * decode.
     */
    val moshiKotlinJsonConverter: Moshi by lazy {
        Moshi.Builder()
            .add(KotlinJsonAdapterFactory())
            .build()
    }

    val moshiConverter: Moshi by lazy {
        Moshi.Builder()
            .build()
    }
}
