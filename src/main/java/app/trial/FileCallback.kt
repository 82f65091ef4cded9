/*
 * Callbacks for a file job: start, stage updates and readiness checks.
 */
package app.trial

interface FileCallback {
  fun onStart()

  fun onStage(stage: String)

  fun isFileReady(path: String, guid: String): Boolean
}
