/*
 * Displays a full-screen background chosen by the launching intent, optionally blurred, under a
 * dimming overlay. onCreate reads the BACKGROUND_URL extra. A null value hides both image views.
 * An empty string falls back to a bundled drawable. Any other value is parsed as a URI and loaded
 * by Glide. The BACKGROUND_WITH_BLUR_EFFECT extra decides whether a blur transformation is applied
 * before display.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.videoconsultation;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.BaseFragmentActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;

import blur.BackgroundBlurTransformation;

import com.pf.common.utility.Log;

import com.bumptech.glide.request.RequestOptions;

/**
 * Shows a background image with or without blur effect.
 */
public class DummyImageViewActivity extends BaseFragmentActivity {

    private static final String TAG = "DummyImageViewActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dummy_imageview);

        String backgroundUrl = getIntent().getStringExtra("BACKGROUND_URL");
        ImageView ivBackground = findViewById(R.id.background);
        ImageView imgBlackGlass = findViewById(R.id.blackGlass);

        Log.debug(TAG, "backgroundUrl: " + backgroundUrl);

        // Only a missing extra hides the views; an empty string still shows them and loads the
        // fallback drawable below.
        if (backgroundUrl == null) {
            ivBackground.setVisibility(View.GONE);
            imgBlackGlass.setVisibility(View.GONE);
        } else {
            ivBackground.setVisibility(View.VISIBLE);
            imgBlackGlass.setVisibility(View.VISIBLE);
            // Image alpha runs from 0 to 255, so 102 keeps the overlay about 40% opaque, dimming
            // the background behind it.
            imgBlackGlass.setImageAlpha(102);
            boolean shouldShowBlurEffect = getIntent()
                    .getBooleanExtra("BACKGROUND_WITH_BLUR_EFFECT", false);

            if (shouldShowBlurEffect) {
                Log.debug(TAG, "with BlurEffect");
                // The percent is turned into a fraction before it reaches the transformation: 10 /
                // 100f gives 0.1f.
                final int percent = 10;
                // The null case was handled above, so isEmpty() can be called directly; an empty
                // string loads R.drawable.bc_avatar_mugshot instead of a parsed URI.
                com.bumptech.glide.Glide.with(this)
                        .load(backgroundUrl.isEmpty() ?
                                Integer.valueOf(R.drawable.bc_avatar_mugshot) : Uri.parse(backgroundUrl))
                        .apply(new RequestOptions().transform(new BackgroundBlurTransformation(this, (float) percent / 100, 32)))
                        .into(ivBackground);
            } else {
                Log.debug(TAG, "without BlurEffect");
                com.bumptech.glide.Glide.with(this)
                        .load(backgroundUrl.isEmpty() ?
                                Integer.valueOf(R.drawable.bc_avatar_mugshot) : Uri.parse(backgroundUrl))
                        .into(ivBackground);
            }
        }
    }
}
