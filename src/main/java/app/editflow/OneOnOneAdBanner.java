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
import androidx.annotation.NonNull;

import app.util.ResourceUtils;
import banner.ConsultationBanner;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;

/**
 * The camera's one-on-one consultation entry: a phone icon at the bottom end of the panel
 * container. It starts hidden and collapsed; the first tap expands it to show its label (the
 * expand listener runs), a tap on the expanded entry collapses it again and runs the collapse
 * listener, which opens the consultation.
 */
public final class OneOnOneAdBanner implements ConsultationBanner {
    public final LinearLayout entryView;
    public final TextView label;
    public final Runnable expandListener;
    public final Runnable collapseListener;
    public boolean expanded;

    private OneOnOneAdBanner(@NonNull Builder builder) {
        final Activity activity = builder.activity;
        expandListener = builder.expandListener;
        collapseListener = builder.collapseListener;
        entryView = new LinearLayout(activity);
        entryView.setOrientation(LinearLayout.HORIZONTAL);
        entryView.setGravity(Gravity.CENTER_VERTICAL);
        ImageView icon = new ImageView(activity);
        icon.setImageResource(R.drawable.ico_1on1_phone_white_m);
        entryView.addView(icon);
        label = new TextView(activity);
        label.setText(R.string.beauty_advisor_one_on_one);
        label.setVisibility(View.GONE);
        entryView.addView(label);
        entryView.setVisibility(View.GONE);
        entryView.setOnClickListener(v -> onEntryClicked());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.END);
        params.bottomMargin = ResourceUtils.getDimensionPixelSize(builder.bottomMargin);
        ((ViewGroup) activity.findViewById(builder.rootViewId)).addView(entryView, params);
    }

    private void onEntryClicked() {
        expanded = !expanded;
        label.setVisibility(expanded ? View.VISIBLE : View.GONE);
        (expanded ? expandListener : collapseListener).run();
    }

    @Override
    public void show() {
        entryView.setVisibility(View.VISIBLE);
    }

    /** Hides the entry and folds it back. */
    @Override
    public void hide() {
        expanded = false;
        label.setVisibility(View.GONE);
        entryView.setVisibility(View.GONE);
    }

    @Override
    public boolean isVisible() {
        return entryView.getVisibility() == View.VISIBLE;
    }

    public static final class Builder {
        public final Activity activity;
        @DimenRes
        public final int bottomMargin;
        @IdRes
        public final int rootViewId;
        public Runnable expandListener = () -> {
        };
        public Runnable collapseListener = () -> {
        };

        /** The distance from the bottom is a dimension resource; the root view must be a FrameLayout. */
        public Builder(Activity activity, @DimenRes int distanceFromScreenBottom, @IdRes int rootViewId) {
            this.activity = activity;
            this.bottomMargin = distanceFromScreenBottom;
            this.rootViewId = rootViewId;
        }

        public Builder setExpandListener(@NonNull Runnable listener) {
            this.expandListener = listener;
            return this;
        }

        public Builder setCollapseListener(@NonNull Runnable listener) {
            this.collapseListener = listener;
            return this;
        }

        public OneOnOneAdBanner build() {
            return new OneOnOneAdBanner(this);
        }
    }
}
