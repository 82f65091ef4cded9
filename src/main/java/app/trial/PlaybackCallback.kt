/*
 * Callbacks for playback: start, stages, toggle, visibility and file readiness.
 */
package app.trial

interface PlaybackCallback {
  fun onStart()

  fun onStage(stage: String)

  fun onEnabledChanged(enable: Boolean)

  fun onVisibilityChanged(visible: Boolean)

  fun onFileReady(path: String, jsonFilePath: String, guid: String): Boolean
}
