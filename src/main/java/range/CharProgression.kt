package range

import progression.ProgressionMath

/**
 * A progression of values of type [Char].
 *
 * @property first The first element in the progression.
 * @property last The last element in the progression.
 * @property step The step of the progression.
 */
public open class CharProgression
internal constructor(
    start: Char,
    endInclusive: Char,
    step: Int
) : Iterable<Char> {

    init {
        if (step == 0) throw kotlin.IllegalArgumentException("Step must be non-zero.")
        // Negating Int.MIN_VALUE overflows back to itself.
        if (step == Int.MIN_VALUE) throw kotlin.IllegalArgumentException("Step must be greater than Int.MIN_VALUE to avoid overflow on negation.")
    }

    public val first: Char = start
    // This is the last element actually reached. With 'a'..'f' and step 2, the elements are a, c,
    // e, so last is 'e'.
    public val last: Char = ProgressionMath.lastElement(start.code, endInclusive.code, step).toChar()
    public val step: Int = step

    public override fun iterator(): CharIterator = CharProgressionIterator(first, last, step)

    public companion object
}
