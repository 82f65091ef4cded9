/*
 * Reads per-core CPU frequency limits from the Linux sysfs cpufreq files and finds the highest
 * maximum over all cores; each value read is divided by 1000.
 */
package app.cpu

import com.pf.common.utility.Log
import java.io.RandomAccessFile

class CpuFrequencyReader {

    val coreCount: Int
        get() = Runtime.getRuntime().availableProcessors()

    fun readMinMaxFreq(coreNumber: Int): Pair<Long, Long> {
        val minFreqPath = "/sys/devices/system/cpu/cpu$coreNumber/cpufreq/cpuinfo_min_freq"
        val maxFreqPath = "/sys/devices/system/cpu/cpu$coreNumber/cpufreq/cpuinfo_max_freq"

        return try {
            val minFreq = RandomAccessFile(minFreqPath, "r").use { reader ->
                reader.readLine().toLong() / 1000
            }
            val maxFreq = RandomAccessFile(maxFreqPath, "r").use { reader ->
                reader.readLine().toLong() / 1000
            }
            minFreq to maxFreq
        } catch (e: Exception) {
            Log.errorThrowable("CpuReader", "getMinMaxFreq", e)
            -1L to -1L
        }
    }

    fun getMaxFrequency(): Long {
        var maxFreq = 0L
        val cores = coreCount
        (0 until cores).forEach { core ->
            val (_, maxFrequency) = readMinMaxFreq(core)
            // A failed core's -1 never lowers the result, so if every core fails the result stays
            // 0.
            maxFreq = maxFrequency.coerceAtLeast(maxFreq)
        }
        return maxFreq
    }

    companion object
}
