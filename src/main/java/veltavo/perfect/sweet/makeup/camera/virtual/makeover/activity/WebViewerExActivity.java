package veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity;

import com.torletro.beautycircle.controller.activity.WebViewerActivity;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.Globals;

/**
 * The makeup app's web viewer: the page viewer (WebViewerActivity) for the app's own pages, which
 * extend it for their own buttons, bridges and back behaviour.
 */
public class WebViewerExActivity extends WebViewerActivity {

    @Override
    public boolean isBcWebPage() {
        return false;
    }

    @Override
    public String getPageName() {
        return "WebViewerExActivity";
    }

    /** Which of the app's pages this is (Globals keeps the open one of each type). */
    public Globals.ActivityType getActivityType() {
        return Globals.ActivityType.WebViewer;
    }
}
