/*
 * Placeholder banner with nothing to download or cancel. Binding shows the shared default image
 * and reports success.
 */
package app.banner;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.banner.launcher.Type;

import app.futures.DefaultFutureCallback;

import java.io.File;

public class EmptyBanner extends LauncherBanner {

  public EmptyBanner(String bUrl, String cUrl, Type type, String id) {
    super(bUrl, cUrl, type, id);
  }

  @Override
  public void fetchPrimary(final DefaultFutureCallback<File> defaultFutureCallback, final LauncherBannerRequest.CompletionCallback completionCallback) {

    //Do nothing
  }

  @Override
  public boolean bindToView(Activity activity, final ImageView imageView, View bannerImgLayout) {
    LauncherBanner.setDefaultImage2(activity, imageView);
    return true;
  }

  @Override
  public long getDisplayDuration() {
    // A zero duration gives this placeholder no display time of its own, unlike item banners,
    // which use their rotation time.
    return 0;
  }

  @Override
  public void cancelDownloads() {
    //Do nothing
  }

  @Override
  public boolean isEmptyBanner() {
    return true;
  }
}
