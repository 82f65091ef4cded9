/*
 * Three plain states, NEW, READY and SENT, with no extra data.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.ui.launcher

enum class LauncherCounltyStatus  {
    NEW,
    READY,
    SENT;
}
