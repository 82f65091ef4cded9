/*
 * Iterates a char progression from first to last by step, yielding each value and stopping once
 * last is returned.
 */
package range

class CharProgressionIterator(first: Char, last: Char, val step: Int) : CharIterator() {
    private val finalElement: Int = last.code
    private var hasNext: Boolean = if (step > 0) first <= last else first >= last
    /**
     * An empty progression points next at finalElement, so the first nextChar call finds hasNext
     * false and throws.
     */
    private var next: Int = if (hasNext) first.code else finalElement

    override fun hasNext(): Boolean = hasNext

    override fun nextChar(): Char {
        val value = next
        // Stopping on equality needs last reachable from first by whole steps. Example: 'a' to 'g'
        // by 3 yields a, d, g.
        if (value == finalElement) {
            if (!hasNext) throw kotlin.NoSuchElementException()
            hasNext = false
        }
        else {
            next += step
        }
        return value.toChar()
    }
}
