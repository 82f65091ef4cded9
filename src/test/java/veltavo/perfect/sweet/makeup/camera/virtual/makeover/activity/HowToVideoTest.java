package veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;
import com.torletro.beautycircle.CommunityServer;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import localserver.LocalServer;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.LocalServerSetup;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;

/** Tutorials: the home lists the how-to videos the community server sets, and the first one plays in its tile. */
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
    public void homeListsTheHowToVideosAndPlaysTheFirst() throws Exception {
        LocalServer server = LocalServerSetup.start();
        CommunityServer.start();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

        LauncherActivity home = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        LauncherFragment2 launcher = (LauncherFragment2) home.getSupportFragmentManager().findFragmentById(R.id.launcherContainer);
        RecyclerView howTos = launcher.getBinding().filterList;
        for (int i = 0; i < 100 && (howTos.getChildCount() == 0 || playerViewIn(howTos.getChildAt(0)).getPlayer() == null); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(30);
        }

        assertEquals(2, howTos.getAdapter().getItemCount());
        Player player = playerViewIn(howTos.getChildAt(0)).getPlayer();
        assertNotNull(player);
        assertEquals(server.baseUrl() + "/files/howto/natural_look.mp4",
                player.getCurrentMediaItem().localConfiguration.uri.toString());
    }
}
