/*
 * Recursive deletion plus dot-based name splitting. With no dot, extension is empty and
 * nameWithoutExtension is the whole name.
 */
package fileio

import java.io.File

public fun File.deleteRecursively(): Boolean {
    // Bottom-up walking deletes children before their directories. An entry counts as success if
    // deleted or already gone, and the walk continues past failures, so the result is true only if
    // all entries are gone.
    return walkBottomUp().fold(true) { res, it -> (it.delete() || !it.exists()) && res }
}

public fun File.extension(): String = name.substringAfterLast('.', "")
public fun File.nameWithoutExtension(): String = name.substringBeforeLast(".")
