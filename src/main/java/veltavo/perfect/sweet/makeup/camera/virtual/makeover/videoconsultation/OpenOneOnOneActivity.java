/*
 * Acts as a short-lived trampoline: it starts a video consultation from the intent it was launched
 * with, then closes itself without an exit animation. A missing MEETING_INFO extra sends the user
 * to the launcher instead. After the start, one guarded task finishes the activity. It runs on
 * whichever comes first: the activity pausing, a second resume, or a 4-second delay posted through
 * Globals.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.videoconsultation;

import android.os.Bundle;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.BaseFragmentActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.Globals;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.VideoConsultationUtility;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.videoconsultation.model.MeetingInfo;

import intents.ActivityLauncher;

/**
 * Starts a one on one video consultation from the given meeting info and finishes itself afterwards.
 */
public class OpenOneOnOneActivity extends BaseFragmentActivity {

    /**
     * Stays false until the first onResume completes, so the resume that follows onCreate is
     * ignored and only a later return to this screen finishes it.
     */
    public boolean resumedOnce;

    public final Runnable autoFinishTask = new Runnable() {
        // Guards finish so it runs at most once, even though the delayed post, onPause and
        // onResume can each run the task.
        public boolean finished;

        @Override
        public void run() {
            if (!finished) {
                finish();
                overridePendingTransition(0, 0);
                finished = true;
            }
        }
    };

    public final void runAutoFinish() {
        // Cancels the pending delayed run first, so the Globals post cannot fire again after this
        // direct call.
        Globals.removeCallbacks(autoFinishTask);
        autoFinishTask.run();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        MeetingInfo meetingInfo = getIntent().getParcelableExtra("MEETING_INFO");

        if (meetingInfo == null) {
            VideoConsultationUtility.Logger2.logWarning("OpenOneOnOneActivity", "meetingInfo is null");
            ActivityLauncher.startLauncher(this);
            finish();
            return;
        }

        VideoConsultationUtility.startVideoConsultation(this, getIntent());
        // Fallback: if the activity is neither paused nor resumed again, the task finishes it
        // after 4000 ms.
        Globals.postDelayed(autoFinishTask, 4000);
    }

    @Override
    public void onPause() {
        super.onPause();
        runAutoFinish();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (resumedOnce) {
            runAutoFinish();
        }
        resumedOnce = true;
    }
}
