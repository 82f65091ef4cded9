/*
 * Handles a tap on a live banner fragment. It logs the click through the base listener, then
 * either opens the live stream the fragment is previewing or falls back to
 * LiveIntentUtils.openEpg. Each branch first sets the analytics source.
 */
package app.banner;

import android.app.Activity;
import android.view.View;

import com.torletro.beautycircle.utility.LiveIntentUtils;

import analytics.LiveVideoEvent;
import analytics.VideoWallEvent;

import app.live.banner.BannerFragmentFactory;

public class FragmentClickListener extends LauncherBanner.BaseClickListener {

  private final LauncherBanner.FragmentBanner fragmentBanner;
  private final Activity activity;

  public FragmentClickListener(LauncherBanner.FragmentBanner banner, Activity activity) {
    banner.super();
    this.fragmentBanner = banner;
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {
    super.onClick(v);
    Long id = BannerFragmentFactory.getVideoFrameId(fragmentBanner.fragment);
    // The id unboxes here, so a null id throws NullPointerException. A live stream opens only for
    // a positive id whose preview cover is hidden; an id of 0 or a visible cover goes to openEpg.
    if (id > 0 && BannerFragmentFactory
        .isPreviewCoverHidden(fragmentBanner.fragment)) {
      LiveVideoEvent.setSource("YMK_Launcher_Banner");
      LiveIntentUtils.newLiveIntentBuilder(activity)
          .setLiveId(id)
          .startLive();
    } else {
      VideoWallEvent.setSources("YMK_Launcher_Banner");
      LiveIntentUtils.openEpg(activity);
    }
  }
}
