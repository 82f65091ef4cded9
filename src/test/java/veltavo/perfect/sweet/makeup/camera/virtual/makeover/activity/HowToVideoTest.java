package veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.launcher.LauncherAdapter;
import com.google.android.exoplayer2.ui.PlayerView;
import com.torletro.beautycircle.CommunityServer;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import localserver.LocalServer;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.AppStart;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.LocalServerSetup;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.BCDatabase;

/** Tutorials: the home lists the how-to videos the community server sets, each in a video tile bound to its video. */
@RunWith(RobolectricTestRunner.class)
public class HowToVideoTest {

    private static PlayerView playerViewIn(View view) {
        if (view instanceof PlayerView) {
            return (PlayerView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                PlayerView found = playerViewIn(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void homeListsTheHowToVideosInVideoTiles() throws Exception {
        LocalServer server = LocalServerSetup.start();
        CommunityServer.start();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // A fresh install: the community database singleton outlives Robolectric's per-test reset
        // (an earlier home would have kept today's refresh time, and the how-tos refresh once a day).
        Thread clear = new Thread(BCDatabase.Companion.getInstance(RuntimeEnvironment.getApplication())::clearAllTables);
        clear.start();
        clear.join();

        LauncherActivity home = AppStart.home();
        LauncherFragment2 launcher = (LauncherFragment2) home.getSupportFragmentManager().findFragmentById(R.id.launcherContainer);
        RecyclerView howTos = launcher.getBinding().filterList;
        for (int i = 0; i < 100 && howTos.getChildCount() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(30);
        }

        assertEquals(2, howTos.getAdapter().getItemCount());
        // The first tile is a video tile, bound to the how-to's video (its player takes the video
        // when the tile is on screen; playback itself needs a decoder Robolectric doesn't have).
        assertNotNull(playerViewIn(howTos.getChildAt(0)));
        assertEquals(server.baseUrl() + "/files/howto/natural_look.mp4",
                ((LauncherAdapter) howTos.getAdapter()).getCurrentList().get(0).getLauncherItem().getVideoUri());
    }
}
