package com.torletro.beautycircle.controller.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torletro.beautycircle.CommunityServer;
import com.torletro.beautycircle.controller.adapter.DiscoverListAdapter;
import com.torletro.beautycircle.controller.fragment.DiscoverFragment;
import com.torletro.beautycircle.model.Post;

import java.util.ArrayList;
import java.util.List;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.LauncherActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.LauncherFragment2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Home, the community: the launcher's how-to "see all" entry opens the beauty circle's main page
 * on its discover tab, whose trending feed lists the posts on the local community server.
 */
@RunWith(RobolectricTestRunner.class)
public class CommunityHomeTest {

    @Test
    public void launcherEntryOpensTheTrendingFeed() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        CommunityServer.start();
        LauncherActivity home = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((LauncherFragment2) home.getLauncherFragment()).binding.caption1.performClick();
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, opened).setup().get();
        assertEquals(MainActivity.TabPage.DISCOVERY, main.currentPage);
        RecyclerView feed = main.findViewById(R.id.bc_list_view);
        DiscoverListAdapter trending = ((DiscoverFragment) main.getSupportFragmentManager()
                .findFragmentByTag(MainActivity.TabPage.DISCOVERY.name())).discoverAdapter;
        CommunityServer.waitFor(() -> titles(trending.getItems()).contains("Three nude lips to try"));
        List<String> titles = titles(trending.getItems());
        int rosy = titles.indexOf("Rosy cheeks for spring");
        assertEquals(rosy + 1, titles.indexOf("Three nude lips to try"));
        feed.scrollToPosition(rosy);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shownTitles(feed).contains("Rosy cheeks for spring"));
    }

    private static List<String> titles(List<Post> posts) {
        List<String> titles = new ArrayList<>();
        for (Post post : posts) {
            titles.add(post.title);
        }
        return titles;
    }

    private static List<String> shownTitles(RecyclerView feed) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < feed.getChildCount(); i++) {
            View title = feed.getChildAt(i).findViewById(R.id.post_title);
            if (title instanceof TextView) {
                titles.add(((TextView) title).getText().toString());
            }
        }
        return titles;
    }
}
