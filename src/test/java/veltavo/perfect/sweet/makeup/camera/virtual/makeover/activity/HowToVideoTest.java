package veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.widget.NestedScrollView;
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

/** Tutorials: the home lists the how-to videos the community server sets; a tile scrolled into view plays its video. */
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
    public void aHowToTileScrolledIntoViewPlaysItsVideo() throws Exception {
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
        assertEquals(server.baseUrl() + "/files/howto/natural_look.mp4",
                ((LauncherAdapter) howTos.getAdapter()).getCurrentList().get(0).getLauncherItem().getVideoUri());

        // The how-to row is below the fold (home's top area fills the screen): the user scrolls
        // down to it, and the shown tile's player takes its video from the server (playback itself
        // needs a decoder Robolectric doesn't have).
        NestedScrollView scroller = launcher.getBinding().scrollContent;
        int[] tile = new int[2];
        for (int i = 0; i < 5; i++) {
            howTos.getChildAt(0).getLocationOnScreen(tile);
            if (tile[1] >= 0 && tile[1] < 200) {
                break;
            }
            scroller.scrollTo(0, scroller.getScrollY() + tile[1] - 80);
            for (int j = 0; j < 20; j++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(30);
            }
        }
        for (int j = 0; j < 50 && server.received("/files/howto/natural_look.mp4").isEmpty(); j++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(30);
        }
        assertNotNull(playerViewIn(howTos.getChildAt(0)).getPlayer());
        assertFalse(server.received("/files/howto/natural_look.mp4").isEmpty());
    }
}
