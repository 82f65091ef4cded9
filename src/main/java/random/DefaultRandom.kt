package random

import kotlin.random.Random

/**
 * A [Random] drawing from Kotlin's default generator; a separate instance, so callers may hold
 * and pass it like any other [Random].
 */
class DefaultRandom : Random() {
    override fun nextBits(bitCount: Int): Int = Random.Default.nextBits(bitCount)
}
