/*
 * A WebViewerExActivity that only changes the reported activity type, SINGLE_TOP_WEB_VIEWER, and
 * the page name.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.Globals;

public class SingleTopWebViewerExActivity extends WebViewerExActivity {

  @Override
  public Globals.ActivityType getActivityType() {
    return Globals.ActivityType.SINGLE_TOP_WEB_VIEWER;
  }

  @Override
  public String getPageName() {
    return "singleTopWebViewerActivity";
  }
}
