package app.editflow;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.DimenRes;
import androidx.annotation.IdRes;
import androidx.annotation.Nullable;

import app.util.ResourceUtils;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;

/**
 * The camera's 1:1 consultation banner: a phone icon near the screen's end edge, hidden until
 * show(). A tap on the icon unfolds the text (the expand listener is told); a tap on the unfolded
 * banner folds it and starts the consultation (the collapse listener).
 */
public class OneOnOneAdBanner {
    private final View bannerView;
    private final TextView textView;
    @Nullable
    private final Runnable expandListener;
    @Nullable
    private final Runnable collapseListener;
    private boolean expanded;

    private OneOnOneAdBanner(Builder builder) {
        expandListener = builder.expandListener;
        collapseListener = builder.collapseListener;
        Activity activity = builder.activity;
        LinearLayout banner = new LinearLayout(activity);
        banner.setOrientation(LinearLayout.HORIZONTAL);
        banner.setGravity(Gravity.CENTER_VERTICAL);
        ImageView icon = new ImageView(activity);
        icon.setImageResource(R.drawable.ico_1on1_phone_white_m);
        textView = new TextView(activity);
        textView.setText(R.string.start_video_consultation_with_beauty_adviser);
        textView.setVisibility(View.GONE);
        banner.addView(icon);
        banner.addView(textView);
        banner.setVisibility(View.GONE);
        banner.setOnClickListener(v -> onClick());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END);
        params.bottomMargin = ResourceUtils.getDimensionPixelSize(builder.bottomMargin);
        ((ViewGroup) activity.findViewById(builder.rootViewId)).addView(banner, params);
        bannerView = banner;
    }

    private void onClick() {
        if (!expanded) {
            expanded = true;
            textView.setVisibility(View.VISIBLE);
            if (expandListener != null) {
                expandListener.run();
            }
        } else {
            expanded = false;
            textView.setVisibility(View.GONE);
            if (collapseListener != null) {
                collapseListener.run();
            }
        }
    }

    public void show() {
        bannerView.setVisibility(View.VISIBLE);
    }

    /** Hides the banner, folded. */
    public void hide() {
        expanded = false;
        textView.setVisibility(View.GONE);
        bannerView.setVisibility(View.GONE);
    }

    public boolean isVisible() {
        return bannerView.getVisibility() == View.VISIBLE;
    }

    public static final class Builder {
        private final Activity activity;
        @DimenRes
        private final int bottomMargin;
        @IdRes
        private final int rootViewId;
        @Nullable
        private Runnable expandListener;
        @Nullable
        private Runnable collapseListener;

        /** The banner goes into the FrameLayout rootViewId, distanceFromScreenBottom above its bottom. */
        public Builder(Activity activity, @DimenRes int distanceFromScreenBottom, @IdRes int rootViewId) {
            this.activity = activity;
            this.bottomMargin = distanceFromScreenBottom;
            this.rootViewId = rootViewId;
        }

        public Builder setExpandListener(@Nullable Runnable listener) {
            expandListener = listener;
            return this;
        }

        public Builder setCollapseListener(@Nullable Runnable listener) {
            collapseListener = listener;
            return this;
        }

        public OneOnOneAdBanner build() {
            return new OneOnOneAdBanner(this);
        }
    }
}
