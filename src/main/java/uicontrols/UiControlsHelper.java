/*
 * Switches the replay page between its slide layout and its normal layout. A Builder collects the
 * views, any of which may be null, and a private constructor copies them. showSlideUi() and
 * hideSlideUi() each set the same group to opposite visibilities: the slide view on one side, the
 * brand logo, the SKU panel and the free-text holder on the other. Neither method keeps state, so
 * repeated calls just set the same visibilities again, and the methods can be called in any order.
 */
package uicontrols;

import android.view.View;

import androidx.annotation.Nullable;

import ycl.daltarex.pages.live.LiveFreeTextViewHolder;

/**
 * The replay page's parts that make way for the training slide: while a slide shows, the brand
 * logo, the SKU panel and the chat are hidden, and they come back when it goes. The top bar, the
 * survey button and the video stay as they are.
 */
public final class UiControlsHelper {
    @Nullable
    private final View topUi;
    @Nullable
    private final View surveyUi;
    @Nullable
    private final View trainingSlideUi;
    @Nullable
    private final View mainVideoUi;
    @Nullable
    private final View brandLogoUi;
    @Nullable
    private final View skuPanelUi;
    @Nullable
    private final LiveFreeTextViewHolder freeTextUi;

    /**
     * Private, so the only way in is Builder.build(); the view references are copied once and are
     * fixed from then on.
     */
    private UiControlsHelper(Builder builder) {
        topUi = builder.topUi;
        surveyUi = builder.surveyUi;
        trainingSlideUi = builder.trainingSlideUi;
        mainVideoUi = builder.mainVideoUi;
        brandLogoUi = builder.brandLogoUi;
        skuPanelUi = builder.skuPanelUi;
        freeTextUi = builder.freeTextUi;
    }

    /**
     * The slide view becomes VISIBLE and the logo and SKU panel become GONE. The free-text holder
     * is switched through its own setVisibility, because it is a view holder and not a View, so it
     * cannot go through setVisible.
     */
    public void showSlideUi() {
        setVisible(trainingSlideUi, true);
        setVisible(brandLogoUi, false);
        setVisible(skuPanelUi, false);
        if (freeTextUi != null) {
            freeTextUi.setVisibility(View.GONE);
        }
    }

    /**
     * Exactly mirrors showSlideUi(), so a show followed by a hide puts these four parts back to
     * visible, with the slide hidden.
     */
    public void hideSlideUi() {
        setVisible(trainingSlideUi, false);
        setVisible(brandLogoUi, true);
        setVisible(skuPanelUi, true);
        if (freeTextUi != null) {
            freeTextUi.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A hidden view is set to GONE rather than INVISIBLE, so it also gives up its space in the
     * layout; a null view is skipped.
     */
    private static void setVisible(@Nullable View view, boolean visible) {
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Every setter accepts null and returns the builder for chaining. A builder with nothing set
     * still builds a helper whose methods do nothing, because every view is checked for null
     * before it is used.
     */
    public static final class Builder {
        private View topUi;
        private View surveyUi;
        private View trainingSlideUi;
        private View mainVideoUi;
        private View brandLogoUi;
        private View skuPanelUi;
        private LiveFreeTextViewHolder freeTextUi;

        public Builder setTopUi(@Nullable View view) {
            topUi = view;
            return this;
        }

        public Builder setSurveyUi(@Nullable View view) {
            surveyUi = view;
            return this;
        }

        public Builder setTrainingSlideUi(@Nullable View view) {
            trainingSlideUi = view;
            return this;
        }

        public Builder setMainVideoUi(@Nullable View view) {
            mainVideoUi = view;
            return this;
        }

        public Builder setBrandLogoUi(@Nullable View view) {
            brandLogoUi = view;
            return this;
        }

        public Builder setSkuPanelUi(@Nullable View view) {
            skuPanelUi = view;
            return this;
        }

        public Builder setFreeTextUi(@Nullable LiveFreeTextViewHolder holder) {
            freeTextUi = holder;
            return this;
        }

        public UiControlsHelper build() {
            return new UiControlsHelper(this);
        }
    }
}
