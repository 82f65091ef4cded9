/*
 * Template base for feedback screens. onCreate calls the hooks in a fixed order: preInit, then the
 * layout from getLayoutId, then initViews, initData and initEvents. onDestroy calls onCleanup
 * before the superclass runs. While the activity is paused, Globals holds its screen name. A
 * physical back press, like backClickListener, goes to handleBack, but only when no fragment is on
 * the back stack.
 */
package app.feedback;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import androidx.annotation.LayoutRes;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.BaseFragmentActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.Globals;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKSettingEvent;

import com.torletro.beautycircle.Intents;
import com.torletro.beautycircle.model.network.NetworkFeedback;

import java.util.Collections;

public abstract class BaseFeedbackActivity extends BaseFragmentActivity {

    public final View.OnClickListener backClickListener = this::goBack;
    public final View.OnClickListener sendFeedbackClickListener = this::sendFeedback;

    private void sendFeedback(View view) {
        // Does nothing when no feedback config is available; otherwise it clears any attachment
        // and starts the feedback flow with request code 0.
        final NetworkFeedback.FeedbackConfig feedbackConfig = Globals.getFeedbackConfig();

        if (feedbackConfig == null) {
            return;
        }

        feedbackConfig.attachmentPath = null;
        Intents.startFeedback(BaseFeedbackActivity.this, 0, feedbackConfig);
    }


    private void goBack(View view) {
        handleBack();
    }

    /**
     * @return The screen name recorded while the activity is paused.
     */
    abstract public String getScreenName();

    /**
     * @return The main layout id.
     */
    @LayoutRes
    abstract public int getLayoutId();

    public void initEvents() {
    }

    public void initData() {
    }

    public void initViews() {
    }

    /**
     * Preconditioning, called before {@code setContentView} and {@code initViews} if any.
     */
    public void preInit() {
    }

    public void onCleanup() {
    }

    public void onResumed() {
    }

    ////////////////////////////////////////////////////
    // Lifecycle
    ////////////////////////////////////////////////////

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(null);
        preInit();
        setContentView(getLayoutId());
        initViews();
        initData();
        initEvents();
    }

    @Override
    public void onDestroy() {
        onCleanup();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            // Tracking the first key-down is what lets onKeyUp see isTracking(). Key repeats are
            // not consumed here and go on to the superclass.
            event.startTracking();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // When fragments are on the back stack, the event goes to the superclass instead.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && getSupportFragmentManager().getBackStackEntryCount() == 0
                && event.isTracking()
                && !event.isCanceled()) {
            handleBack();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onPause() {
        // Recorded before super.onPause and cleared again in onResume.
        Globals.getInstance().setPausedScreenName(getScreenName());
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        new YMKSettingEvent.SettingBuilder(YMKSettingEvent.Operation.SHOW).send();

        Globals.getInstance().setPausedScreenName(null);

        // Subclass hook, run after the SHOW event is sent and the paused name is cleared.
        onResumed();
    }
}
