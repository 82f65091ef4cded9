/*
 * Supplies the maximum animation count, chosen from the device's total RAM.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover

import com.torletro.youperfect.utility.CommonUtils

internal object MaxAnimationLimitCountInit : () -> Int {
    override operator fun invoke(): Int {
        // Fewer animated photos on devices with less total RAM
        return with(CommonUtils.getTotalRam()) {
            // Bands are below 2,097,152, below 3,145,728, and the rest, in getTotalRam's units;
            // for example 2,500,000 falls in the second band and gives 6.
            when {
                this < 1024 * 1024 * (2 + 0) -> 4
                this < 1024 * 1024 * (2 + 1) -> 6
                else -> 9
            }
        }
    }
}
