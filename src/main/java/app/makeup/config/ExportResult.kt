/*
 * Pairs an optional output file with an integer progress value; equality compares both.
 */
package app.makeup.config

import java.io.File

data class ExportResult(val file: File?, val progress: Int)
