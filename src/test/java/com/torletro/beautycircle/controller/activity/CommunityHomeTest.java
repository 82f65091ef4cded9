package com.torletro.beautycircle.controller.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torletro.beautycircle.CommunityServer;
import com.torletro.beautycircle.controller.adapter.DiscoverListAdapter;
import com.torletro.beautycircle.controller.adapter.PfPagingArrayAdapter;
import com.torletro.beautycircle.controller.fragment.DiscoverFragment;
import com.torletro.beautycircle.controller.fragment.PfPageNotificationsFragment;
import com.torletro.beautycircle.model.Post;
import com.torletro.beautycircle.model.network.NetworkUser;
import com.torletro.beautycircle.utility.AccountManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.AppStart;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.LauncherActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.LauncherFragment2;

import io.reactivex.plugins.RxJavaPlugins;
import localserver.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Home, the community: the launcher's how-to "see all" entry opens the beauty circle's main page
 * on its discover tab, whose trending feed lists the posts on the local community server. From
 * there: a post of the feed opens its page; the search button opens search, which finds a seeded
 * post; the notifications tab asks to sign in (RegisterActivity) and then lists who followed her
 * (a follow seeded through the server); that notice opens the follower's profile with its posts.
 */
@RunWith(RobolectricTestRunner.class)
public class CommunityHomeTest {

    @Test
    public void launcherEntryOpensTheTrendingFeed() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // What no one receives (an error a finished task chain signals again) would reach the main thread.
        List<Throwable> undelivered = new ArrayList<>();
        RxJavaPlugins.setErrorHandler(undelivered::add);
        LocalServer server = CommunityServer.start();
        NetworkUser.SignInResult brand = CommunityServer.await(NetworkUser.signIn("brand@bc.example", "brand-pass"));
        CommunityServer.await(NetworkUser.followUser(brand.token, 1001L));
        LauncherActivity home = AppStart.home();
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

        // The main page's screens, as a user opens them.
        CommunityServer.waitFor(() -> feed.getChildCount() > 0 && feed.getChildAt(0).getTag() instanceof Post);
        feed.getChildAt(0).performClick();
        Activity post = open(main);
        CommunityServer.waitFor(() -> texts(post).contains(((Post) feed.getChildAt(0).getTag()).title));

        main.findViewById(R.id.bc_home_search_btn).performClick();
        Activity search = open(main);
        EditText box = search.findViewById(R.id.search_src_text);
        box.setText("nude");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Activity found = open(search);
        CommunityServer.waitFor(() -> texts(found).contains("Three nude lips to try"));

        main.findViewById(R.id.bottom_bar_tab_notifications).performClick();
        PfPageNotificationsFragment notifications = (PfPageNotificationsFragment) main.getSupportFragmentManager()
                .findFragmentByTag(MainActivity.TabPage.NOTIFICATION.name());
        CommunityServer.waitFor(() -> notifications.promoteView != null);
        withText(notifications.promoteView, main.getString(R.string.bc_register_sign_in)).performClick();
        RegisterActivity signIn = (RegisterActivity) open(main);
        signIn.emailView.setText("amy@bc.example");
        signIn.passwordView.setText("amy-password");
        signIn.findViewById(R.id.register_accept_btn).performClick();
        TextView refused = signIn.findViewById(R.id.register_error);
        CommunityServer.waitFor(refused::isShown);
        assertEquals(signIn.getString(R.string.bc_register_failed), refused.getText().toString());
        signIn.passwordView.setText("amy-pass");
        signIn.findViewById(R.id.register_accept_btn).performClick();
        CommunityServer.waitFor(signIn::isFinishing);
        assertTrue(AccountManager.isSignedIn());
        main.findViewById(R.id.bc_notification_you).performClick();
        CommunityServer.waitFor(() -> texts(main).contains("Rosy Brand started following you"));
        withText(main.getWindow().getDecorView(), "Rosy Brand started following you").performClick();
        Activity profile = open(main);
        CommunityServer.waitFor(() -> texts(profile).contains("Rosy cheeks for spring"));
        // The follower's page is the follower's: its name and post count, and Follow follows the brand.
        CommunityServer.waitFor(() -> "Rosy Brand".equals(((TextView) profile.findViewById(R.id.bc_me_name)).getText().toString()));
        assertEquals("2", ((TextView) profile.findViewById(R.id.bc_me_post_count)).getText().toString());
        profile.findViewById(R.id.bc_me_follow_btn).performClick();
        // (the first follow was the brand's, above)
        CommunityServer.waitFor(() -> server.received("/bc/api/user/followUser").size() == 2);
        assertEquals("1003", server.received("/bc/api/user/followUser").get(1).param("targetId"));
        assertEquals("Amy", AccountManager.getUserInfo().displayName);

        // She makes a post from the add tab (a photo picked, a title and text): it shows on her page.
        main.findViewById(R.id.bottom_bar_tab_add).performClick();
        ShareInActivity share = (ShareInActivity) open(main);
        File photo = File.createTempFile("look", ".jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(share).receiveResult(shadowOf(share).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(photo)));
        share.titleText.setText("My coral look");
        share.contentText.setText("Coral lips for summer");
        share.findViewById(R.id.bc_share_in_post_btn).performClick();
        CommunityServer.waitFor(share::isFinishing);
        main.findViewById(R.id.bottom_bar_tab_me).performClick();
        CommunityServer.waitFor(() -> texts(main).contains("My coral look"));
        // Her follow feed (the discover page's "following" tab): the brand she follows, and her own post.
        main.findViewById(R.id.bottom_bar_tab_discover).performClick();
        main.findViewById(R.id.bc_home_following).performClick();
        CommunityServer.waitFor(() -> texts(main).contains("Rosy cheeks for spring") && texts(main).contains("My coral look"));
        // Home, started again, refreshes her account (her user info asked with her token) and keeps her signed in.
        String token = AccountManager.getAccountToken();
        int asked = server.received("/bc/api/user/userInfo").size();
        AppStart.home();
        CommunityServer.waitFor(() -> server.received("/bc/api/user/userInfo").size() > asked);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(token, AccountManager.getAccountToken());
        AccountManager.clearAccount(false, false, null);
        // The lists' page loads share one loader thread whose requests step on the main looper:
        // the test ends only once the loads it started have ended (the looper is not run after it).
        CommunityServer.await(PfPagingArrayAdapter.LOADER.submit(() -> { }));
        RxJavaPlugins.reset();
        assertEquals(new ArrayList<Throwable>(), undelivered);
    }

    private static Activity open(Activity from) {
        Intent opened = shadowOf(from).getNextStartedActivity();
        try {
            return Robolectric.buildActivity(Class.forName(opened.getComponent().getClassName()).asSubclass(Activity.class), opened).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static List<String> texts(Activity screen) {
        List<String> texts = new ArrayList<>();
        collect(screen.getWindow().getDecorView(), texts, null);
        return texts;
    }

    private static View withText(View root, String text) {
        List<View> views = new ArrayList<>();
        collect(root, new ArrayList<>(), views);
        for (View view : views) {
            if (((TextView) view).getText().toString().equals(text)) {
                return view;
            }
        }
        throw new AssertionError("no " + text);
    }

    private static void collect(View view, List<String> texts, List<View> views) {
        if (view instanceof TextView && view.isShown()) {
            texts.add(((TextView) view).getText().toString());
            if (views != null) {
                views.add(view);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts, views);
            }
        }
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
