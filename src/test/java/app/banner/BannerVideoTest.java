/*
 * Binds a video view to each of two video banners, builds the pager adapter over them inside an
 * attached fragment, and makes the calls a swipe makes. Each view's isPlayVideoAfterPrepare flag
 * is what the test observes: resumeCurrentVideo sets it on the current banner's view and
 * pauseCurrentVideo clears it. Pausing before setCurrentBanner therefore shows the pause reaches
 * the banner being left, while the resume reaches the new one.
 */
package app.banner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.banner.launcher.Type;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.AsyncTextureVideoView;

/** Home's video banners: the one on screen plays, and a swipe to another pauses the one left. */
@RunWith(RobolectricTestRunner.class)
public class BannerVideoTest {

    /** As the pager calls it on a swipe: drag (pause), the new page selected, then settled (resume). */
    @Test
    public void aSwipeToTheNextVideoBannerPausesTheOneLeftAndPlaysTheNext() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Fragment home = new Fragment();
        // commitNow adds the fragment at once, so it is already attached to the activity when the
        // adapter is built on it.
        activity.getSupportFragmentManager().beginTransaction().add(home, "home").commitNow();
        LauncherBanner first = new LauncherBanner(Type.VIDEO_BANNER, "first");
        LauncherBanner second = new LauncherBanner(Type.VIDEO_BANNER, "second");
        AsyncTextureVideoView firstVideo = bindVideo(activity, first);
        AsyncTextureVideoView secondVideo = bindVideo(activity, second);
        BannerPagerAdapter adapter = new BannerPagerAdapter(home, Arrays.asList(first, second), false);

        adapter.setCurrentBanner(first);
        adapter.resumeCurrentVideo();
        assertTrue(firstVideo.isPlayVideoAfterPrepare());

        // The order follows a swipe: pause while the first banner is still current, then switch,
        // then resume. After that, only the second view keeps the play flag.
        adapter.pauseCurrentVideo();
        adapter.setCurrentBanner(second);
        adapter.resumeCurrentVideo();
        assertFalse(firstVideo.isPlayVideoAfterPrepare());
        assertTrue(secondVideo.isPlayVideoAfterPrepare());
    }

    /**
     * Marks the banner as having video and gives it a controller built from the activity alone. It
     * then binds a fresh view that already carries RelativeLayout params (full width, zero height)
     * before bindVideoView sees it.
     */
    private static AsyncTextureVideoView bindVideo(Activity activity, LauncherBanner banner) {
        banner.hasVideo = true;
        banner.setVideoController(new LauncherBannerController(activity, null, null, null, null));
        AsyncTextureVideoView video = new AsyncTextureVideoView(activity, null);
        video.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        banner.bindVideoView(activity, video);
        return video;
    }
}
