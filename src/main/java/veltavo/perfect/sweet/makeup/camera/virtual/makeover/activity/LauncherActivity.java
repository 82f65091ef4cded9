package veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;

/** The home screen. Its content, LauncherFragment, is shown in R.id.launcherContainer. */
public class LauncherActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launcher);
    }

    /** Whether the home page (the fragment in R.id.launcherContainer) is showing. */
    public boolean isLauncherFragmentShown() {
        androidx.fragment.app.Fragment page = getSupportFragmentManager().findFragmentById(R.id.launcherContainer);
        return page != null && page.isVisible();
    }
}
