/*
 * Builds a FileTreeWalk from a file in a given direction, with bottom-up shorthand.
 */
package fileio

import java.io.File

public fun File.walk(direction: FileWalkDirection): FileTreeWalk = FileTreeWalk(this, direction)

public fun File.walkBottomUp(): FileTreeWalk = walk(FileWalkDirection.BOTTOM_UP)
