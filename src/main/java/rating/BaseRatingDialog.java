/*
 * Builds the dialog's layout in code: a title, a five-step star bar and one action button. The
 * star bar holds the only state. Each change re-runs updateAction, and both the button click and
 * Back read getStars at that moment, so subclasses get the count the user last saw.
 */
package rating;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.StringRes;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;

/**
 * Asks the user to rate the app with five stars. Four or five stars lead to the store page (write
 * a review), fewer to feedback; leaving with Back reports the stars chosen so far. Subclasses log
 * each outcome with the star count; source names where the dialog was opened from.
 */
public abstract class BaseRatingDialog extends Dialog {
    public final Activity activity;
    public final String source;
    public final RatingBar ratingBar;
    public final Button actionButton;

    public BaseRatingDialog(Activity activity, boolean isShowStarAnim, String source, @StringRes int titleRes) {
        super(activity);
        this.activity = activity;
        this.source = source;
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        // Converts 20dp of padding to pixels; at a density of 3.0 that is 60px.
        int padding = (int) (20 * activity.getResources().getDisplayMetrics().density);
        root.setPadding(padding, padding, padding, padding);
        TextView title = new TextView(activity);
        title.setText(titleRes);
        title.setTextSize(18);
        root.addView(title);
        ratingBar = new RatingBar(activity);
        ratingBar.setNumStars(5);
        ratingBar.setStepSize(1f);
        // With the animation the stars start full, so the user lowers them; otherwise empty.
        ratingBar.setRating(isShowStarAnim ? 5f : 0f);
        root.addView(ratingBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        actionButton = new Button(activity);
        // Runs once before the listener is attached so the button starts in the right state. With
        // the animation it shows 5 stars and reads write review; without it, 0 stars leaves it
        // disabled.
        updateAction();
        ratingBar.setOnRatingBarChangeListener((bar, rating, fromUser) -> updateAction());
        actionButton.setOnClickListener(v -> {
            // The count is read once and passed to the callback, so it matches what the button was
            // labelled for. The subclass callback runs before the store page is opened.
            int stars = getStars();
            dismiss();
            if (isGoodRating(stars)) {
                onWriteReview(stars);
                openStorePage();
            } else {
                onSendFeedback(stars);
            }
        });
        root.addView(actionButton);
        setContentView(root);
    }

    public final int getStars() {
        // The bar steps by whole stars, so rounding only settles float values such as 3.9999 to 4.
        // The result is 0 to 5.
        return Math.round(ratingBar.getRating());
    }

    public static boolean isGoodRating(int stars) {
        // 4 and 5 are good ratings; 0 to 3 are not.
        return stars >= 4;
    }

    private void updateAction() {
        int stars = getStars();
        // At 0 stars there is nothing to report, so the button stays disabled. For example, 3
        // stars shows send feedback and 4 shows write review.
        actionButton.setEnabled(stars > 0);
        actionButton.setText(isGoodRating(stars) ? R.string.rate_us_write_review : R.string.rate_us_send_feedback);
    }

    private void openStorePage() {
        // Tries the store app's market scheme first. If no activity handles it, the same details
        // page is opened over https.
        Uri uri = Uri.parse("market://details?id=" + activity.getPackageName());
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName())));
        }
    }

    @Override
    public void onBackPressed() {
        // onBack receives the stars before the default Back handling cancels the dialog.
        onBack(getStars());
        super.onBackPressed();
    }

    public abstract void onBack(int stars);

    public abstract void onSendFeedback(int stars);

    public abstract void onWriteReview(int stars);
}
