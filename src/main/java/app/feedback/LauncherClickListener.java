/*
 * Click listener that forwards each click, with the clicked view, to LauncherFragment2.onTileClick
 * and then writes a debug log line.
 */
package app.feedback;

import android.util.Log;
import android.view.View;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.LauncherFragment2;

public final class LauncherClickListener implements View.OnClickListener {
    public final LauncherFragment2 activity;

    public LauncherClickListener(LauncherFragment2 activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        LauncherFragment2.onTileClick(activity, v);
        Log.d("I am here.. hj", "I am here.. hj");
    }
}
