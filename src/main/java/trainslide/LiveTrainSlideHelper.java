/*
 * Keeps the training slide and the views around it in step with one flag. The nested Builder
 * gathers the views, any of which may be left unset, and build() hands them to the constructor.
 * showSlide() and hideSlide() only set the flag and then call apply(), which pushes it to every
 * view that was given. The views therefore always match the last call, and calling either method
 * twice gives the same result as calling it once.
 */
package trainslide;

import android.view.View;

import androidx.annotation.Nullable;

import ycl.daltarex.pages.live.LiveFreeTextViewHolder;
import ycl.daltarex.pages.live.slide.TrainingSlideView;

/**
 * Shows and hides the training slide of a live show: while the slide shows, the views it would
 * cover (brand logo, right-side icons, chat) step aside; hiding it brings them back.
 */
public class LiveTrainSlideHelper {
    @Nullable
    private final View closeContainer;
    @Nullable
    private final View brandLogo;
    @Nullable
    private final TrainingSlideView trainingSlide;
    @Nullable
    private final View playContainer;
    @Nullable
    private final View rightIcons;
    @Nullable
    private final LiveFreeTextViewHolder messageBar;
    /**
     * The only state kept here: false until showSlide() runs, read by isShowing() and by apply().
     */
    private boolean showing;

    /**
     * Every setter is optional and returns the builder for chaining; setting one view twice keeps
     * the last one, and a view never set stays null, so apply() skips it.
     */
    public static class Builder {
        private View closeContainer;
        private View brandLogo;
        private TrainingSlideView trainingSlide;
        private View playContainer;
        private View rightIcons;
        private LiveFreeTextViewHolder messageBar;

        public Builder setCloseContainer(View view) {
            closeContainer = view;
            return this;
        }

        public Builder setBrandLogo(View view) {
            brandLogo = view;
            return this;
        }

        public Builder setTrainingSlide(TrainingSlideView view) {
            trainingSlide = view;
            return this;
        }

        public Builder setPlayContainer(View view) {
            playContainer = view;
            return this;
        }

        public Builder setRightIcons(View view) {
            rightIcons = view;
            return this;
        }

        public Builder setMessageBar(LiveFreeTextViewHolder holder) {
            messageBar = holder;
            return this;
        }

        public LiveTrainSlideHelper build() {
            return new LiveTrainSlideHelper(this);
        }
    }

    /**
     * The references are copied once into final fields, so setting views on the builder after
     * build() does not reach this helper.
     */
    LiveTrainSlideHelper(Builder builder) {
        closeContainer = builder.closeContainer;
        brandLogo = builder.brandLogo;
        trainingSlide = builder.trainingSlide;
        playContainer = builder.playContainer;
        rightIcons = builder.rightIcons;
        messageBar = builder.messageBar;
    }

    public boolean isShowing() {
        return showing;
    }

    public void showSlide() {
        showing = true;
        apply();
    }

    public void hideSlide() {
        showing = false;
        apply();
    }

    /**
     * Both show and hide end here, so the slide, the logo, the icons and the chat are always set
     * together from the same flag.
     */
    private void apply() {
        if (trainingSlide != null) {
            trainingSlide.setVisibility(showing ? View.VISIBLE : View.GONE);
        }
        // The covered views take the slide's opposite: while showing, the slide is VISIBLE and the
        // logo and icons are GONE; after hideSlide() it is the other way round.
        int covered = showing ? View.GONE : View.VISIBLE;
        if (brandLogo != null) {
            brandLogo.setVisibility(covered);
        }
        if (rightIcons != null) {
            rightIcons.setVisibility(covered);
        }
        // Runs on both show and hide, raising the close container within its parent's child order
        // each time.
        if (closeContainer != null) {
            closeContainer.bringToFront();
        }
        if (playContainer != null) {
            playContainer.requestLayout();
        }
        // The chat is visible exactly when the slide is not; the second argument is true on both
        // paths.
        if (messageBar != null) {
            messageBar.setChatVisible(!showing, true);
        }
    }
}
