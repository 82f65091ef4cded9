/*
 * Copies characters from a Reader to a Writer through a fixed buffer, and reads a whole Reader
 * into a String.
 */
package fileio

import java.io.Reader
import java.io.StringWriter
import java.io.Writer

public fun Reader.copyTo(out: Writer, bufferSize: Int = DEFAULT_BUFFER_SIZE): Long {
    var charsCopied: Long = 0
    val buffer = CharArray(bufferSize)

    var chars = read(buffer)
    // Loops until read returns -1 at end of stream; a read of zero characters just repeats.
    while (chars >= 0) {
        out.write(buffer, 0, chars)
        charsCopied += chars
        chars = read(buffer)
    }
    // Total characters written, kept as Long so large streams don't overflow.
    return charsCopied
}

public fun Reader.readText(): String {
    val buffer = StringWriter()
    copyTo(buffer)
    return buffer.toString()
}
