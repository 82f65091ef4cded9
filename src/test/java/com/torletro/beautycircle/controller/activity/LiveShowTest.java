package com.torletro.beautycircle.controller.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.torletro.beautycircle.CommunityServer;
import com.torletro.beautycircle.model.network.NetworkUser;
import com.torletro.beautycircle.utility.AccountManager;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.AppStart;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.CameraLiveAudienceActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.CameraPostActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.LauncherActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.LauncherFragment2;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.ui.launcher.LiveShowAdapter;
import app.ui.binding.LiveShowBinding;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import localserver.LocalServer;

/**
 * Watching a live show: the show guide (EPG) lists the ended shows from the local live server,
 * and an ended show's row opens the show's post, which plays its replay; home's live card of the
 * show on air opens the show (the room travels in a ymk://camera_live_audience link, which
 * ActionUrlHelper sends to CameraLiveAudienceActivity) and its product list, opened from the
 * product cabinet, shows the show's products from the store; home's card of an ended show opens
 * its replay page (LiveReplayActivity) on the recording.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveShowTest {

    @Test
    public void watchShowWithItsProducts() throws Exception {
        CommunityServer.start();
        LiveEpgActivity epg = Robolectric.buildActivity(LiveEpgActivity.class).setup().get();
        RecyclerView shows = epg.findViewById(R.id.past_streaming_vertical_recyclerview);
        CommunityServer.waitFor(() -> shows.getChildCount() >= 2);
        assertEquals("Smoky eyes in five minutes", text(shows, 0, R.id.past_streaming_title));
        assertEquals("Everyday lips: nude to red", text(shows, 1, R.id.past_streaming_title));

        // An ended show's row opens the show's post (its replay): the post page shows the show
        // and its host, and plays the recording.
        shows.getChildAt(0).performClick();
        CommunityServer.waitFor(() -> shadowOf(epg).peekNextStartedActivity() != null);
        PostActivity replay = Robolectric.buildActivity(PostActivity.class, shadowOf(epg).getNextStartedActivity()).setup().get();
        CommunityServer.waitFor(() -> replay.getPlayerFragment() != null);
        assertEquals("Smoky eyes in five minutes", ((TextView) replay.findViewById(R.id.post_title)).getText().toString());
        assertEquals("Amy", ((TextView) replay.findViewById(R.id.post_author)).getText().toString());
        VideoView video = (VideoView) replay.getPlayerFragment().getView();
        assertTrue(shadowOf(video).getVideoURIString().endsWith("/files/live/replay-201.mp4"));

        // Home's live cards (its live banner unit is served): the show on air first, then the
        // recorded ones. The show on air opens as a ymk://camera_live_audience link, which
        // ActionUrlHelper sends to CameraLiveAudienceActivity.
        LauncherActivity home = AppStart.home();
        RecyclerView cards = ((LauncherFragment2) home.getLauncherFragment()).binding.footerList;
        LiveShowAdapter shown = (LiveShowAdapter) cards.getAdapter();
        CommunityServer.waitFor(() -> shown.getItemCount() == 3);
        assertEquals("Smoky eyes in five minutes", shown.getCurrentList().get(1).getLiveInfo().title);
        tapCard(cards, 0);
        CommunityServer.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent link = shadowOf(home).getNextStartedActivity();
        assertEquals("camera_live_audience", link.getData().getHost());
        LiveAudienceActivity show = Robolectric.buildActivity(CameraLiveAudienceActivity.class,
                new Intent(home, CameraLiveAudienceActivity.class).putExtras(link)).setup().get();
        assertEquals("Spring glow: a soft pink look", show.roomInfo.live.title);

        CommunityServer.waitFor(() -> show.findViewById(R.id.cabinet_shop_list_entry_container) != null);
        show.findViewById(R.id.cabinet_shop_list_entry_container).performClick();
        CommunityServer.waitFor(() -> show.findViewById(R.id.live_shopping_list_recyclerview) != null
                && ((RecyclerView) show.findViewById(R.id.live_shopping_list_recyclerview)).getChildCount() >= 2);
        RecyclerView products = show.findViewById(R.id.live_shopping_list_recyclerview);
        assertEquals("Velvet Matte Lipstick Ruby", text(products, 0, R.id.shopping_description));
        assertEquals("Soft Glow Blush Peach", text(products, 1, R.id.shopping_description));

        // Back home, the user swipes to the next card, an ended show: it opens the replay page on
        // the show's recording.
        tapCard(cards, 1);
        CommunityServer.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        CameraPostActivity replayPage = Robolectric.buildActivity(CameraPostActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        CommunityServer.waitFor(() -> replayPage.audienceFragment.getLiveRoomInfo().live.hostAvatar != null);
        assertEquals("Smoky eyes in five minutes", replayPage.audienceFragment.getLiveRoomInfo().live.title);
        assertTrue(replayPage.audienceFragment.getLiveRoomInfo().playUrl.endsWith("/files/live/replay-201.mp4"));
    }

    /** Home's card of an ended show gives its viewers under the watch icon and its hearts under the like icon. */
    @Test
    public void endedShowCardCountsViewersAndHearts() throws Exception {
        CommunityServer.start();
        LauncherActivity home = AppStart.home();
        RecyclerView cards = ((LauncherFragment2) home.getLauncherFragment()).binding.footerList;
        CommunityServer.waitFor(() -> cards.getAdapter().getItemCount() == 3);
        cards.scrollToPosition(1);
        CommunityServer.waitFor(() -> cards.findViewHolderForAdapterPosition(1) != null
                && cards.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.replay_info_item_watch) != null
                && ((TextView) cards.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.replay_info_item_watch)).length() > 0);
        View card = cards.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("310", ((TextView) card.findViewById(R.id.replay_info_item_watch)).getText().toString());
        assertEquals("900", ((TextView) card.findViewById(R.id.replay_info_item_like)).getText().toString());
    }

    /** A signed-in viewer taps the follow button by the host's name on the show on air: the server gets the follow and the button goes. */
    @Test
    public void viewerFollowsHostFromShow() throws Exception {
        LocalServer server = CommunityServer.start();
        NetworkUser.SignInResult ben = CommunityServer.await(NetworkUser.signIn("ben@bc.example", "ben-pass"));
        AccountManager.updateUserInfo(ben.token, ben.userInfo, true);
        LauncherActivity home = AppStart.home();
        tapCard(((LauncherFragment2) home.getLauncherFragment()).binding.footerList, 0);
        CommunityServer.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        LiveAudienceActivity show = Robolectric.buildActivity(CameraLiveAudienceActivity.class,
                new Intent(home, CameraLiveAudienceActivity.class).putExtras(shadowOf(home).getNextStartedActivity())).setup().get();

        // The top toolbar's row: the host's name (Amy, 1001), then the follow button ("+").
        ViewGroup hostRow = (ViewGroup) ((ViewGroup) show.findViewById(R.id.live_top_toolbar)).getChildAt(0);
        TextView follow = (TextView) hostRow.getChildAt(1);
        assertTrue(follow.isShown() && "+".contentEquals(follow.getText()));
        follow.performClick();
        CommunityServer.waitFor(() -> !server.received("/bc/api/user/followUser").isEmpty() && !follow.isShown());
        assertEquals("1001", server.received("/bc/api/user/followUser").get(0).param("targetId"));
    }

    /** Swipes the cards to the one at position and taps it (its card, shown on the list). */
    static void tapCard(RecyclerView cards, int position) throws Exception {
        cards.scrollToPosition(position);
        CommunityServer.waitFor(() -> cards.findViewHolderForAdapterPosition(position) != null);
        View card = cards.findViewHolderForAdapterPosition(position).itemView;
        View tapArea = DataBindingUtil.<LiveShowBinding>getBinding(card).dividerView;
        // (its listener is bound with the card's next frame)
        CommunityServer.waitFor(tapArea::hasOnClickListeners);
        assertTrue(card.isShown() && tapArea.getHeight() > 0);
        tapArea.performClick();
    }

    private static String text(RecyclerView list, int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }
}
