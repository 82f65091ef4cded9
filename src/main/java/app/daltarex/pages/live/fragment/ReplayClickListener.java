/*
 * Opens the replay survey on tap. It asks the fragment for the survey URL under "replay" and
 * passes it to the page launcher, doing nothing when either the URL or the launcher is null.
 */
package app.daltarex.pages.live.fragment;

import android.view.View;

public class ReplayClickListener implements View.OnClickListener {
    public final LiveInfoResponseCallback callback;

    public ReplayClickListener(LiveInfoResponseCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        final String url = callback.fragment.getSurveyUrl("replay");
        if (url != null) {
            if (callback.fragment.pageLauncher != null) {
                callback.fragment.pageLauncher.onSurveyRequested(url);
            }
        }
    }
}
