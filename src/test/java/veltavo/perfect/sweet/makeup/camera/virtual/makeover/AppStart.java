package veltavo.perfect.sweet.makeup.camera.virtual.makeover;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.pf.common.restart.RestartService;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.LauncherActivity;

/**
 * The app's start as a user meets it, behind the splash's package check: My_New_Splashing's
 * Let's Start opens home (LauncherActivity), which, until the splash has set the app up for this
 * version, restarts the app through RestartService into SplashActivity; the splash runs its startup
 * tasks and goes on to the next screen.
 */
public final class AppStart {
    private static final long TIMEOUT_MS = 60_000;

    private AppStart() {
    }

    /**
     * A phone's storage: shared storage mounted, and free space in the data directory (Android's
     * /data, which doesn't exist on this host, so the splash's space check saw 0 MB).
     */
    public static void phoneStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ReflectionHelpers.setStaticField(Environment.class, "DIR_ANDROID_DATA", RuntimeEnvironment.getApplication().getDataDir());
    }

    /** Opens home as Let's Start does, on a phone's storage, and follows the app until home stays shown. */
    public static LauncherActivity home() throws Exception {
        return (LauncherActivity) open(new Intent(RuntimeEnvironment.getApplication(), LauncherActivity.class));
    }

    /**
     * Opens the screen the intent names, on a phone's storage; one that restarts the app first
     * (home, while the splash hasn't set the app up) is followed through the restart and the
     * splash until it stays shown.
     */
    public static Activity open(Intent intent) throws Exception {
        phoneStorage();
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        Activity shown = show(intent);
        if (shown.isFinishing() && shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null) {
            shown = restart();
        }
        while (!shown.getClass().getName().equals(intent.getComponent().getClassName()) || shown.isFinishing()) {
            shown = next(shown);
        }
        return shown;
    }

    /** Runs the restart the app asked for (RestartService in its own process) and shows the splash it opens. */
    public static Activity restart() {
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // what the killed process had opened
        }
        RestartService restartService = Robolectric.buildService(RestartService.class, service).create().get();
        restartService.onStartCommand(service, 0, 1);
        return show(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** Runs the main looper until the activity opens another, and shows that one. */
    public static Activity next(Activity from) throws Exception {
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        Intent next;
        while ((next = shadowOf(from).getNextStartedActivity()) == null) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError(from.getClass().getSimpleName() + " opened nothing");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(5);
        }
        return show(next);
    }

    @SuppressWarnings("unchecked")
    public static Activity show(Intent intent) {
        try {
            return Robolectric.buildActivity((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
