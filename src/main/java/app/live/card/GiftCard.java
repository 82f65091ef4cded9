/*
 * Shows one gift event on a live-stream card and folds repeats of the same gift from the same
 * viewer into a combo count. updateCombo has to run before showGift, because showGift replaces the
 * gift it compares against; onSendClick then takes the path chosen by the flag updateCombo left. A
 * fresh gift runs the 400 ms show slide, then a count bounce and a short slide-in of the gift
 * image, and then schedules a hide for the gift's duration. A combo only bounces the count and
 * pushes that hide back. The exit slide ends by hiding the card and resetting its count and
 * current gift.
 */
package app.live.card;

import android.animation.Animator;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.ImageView;
import android.widget.TextView;

import com.pf.common.utility.ViewAnimationUtils;

import app.daltarex.ViewIds;

public class GiftCard extends ViewerCard<GiftCard.Gift2>
{
    /**
     * Passed as both value lists to createBounceAnimator in setupCountAnimator; the last step is
     * 1.0.
     */
    public final static float[] SCALES = new float[]{1.3f, 0.5f, 1.5f, 1.0f};
    /**
     * These three sets and countAnimator are assigned by setupAnimations while the ViewerCard
     * constructor runs. They have no initializers, and that keeps those values, because an
     * initializer would run afterwards and overwrite them.
     */
    public AnimationSet showAnimation;
    public AnimationSet appearAnimation;
    public AnimationSet exitAnimation;
    /**
     * Filled by findViews during the base constructor, so the same no-initializer rule applies.
     */
    public TextView totalView;
    public TextView giftName;
    public ImageView giftImage;
    /**
     * Starts as DEFAULT (viewer id -1, gift id 0) and returns to it when the exit animation ends,
     * so later gifts are compared against that placeholder.
     */
    public Gift2 currentGift = Gift2.DEFAULT;
    public Animator countAnimator;
    /**
     * Cleared when a fresh gift starts showing and set again only when the exit animation ends, so
     * false means the card is occupied; isExitIdle needs it false for a combo.
     */
    public boolean visible = true;
    /**
     * Set only by updateCombo and read by onSendClick to choose between a combo and a full show.
     */
    public boolean isCombo;
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the card, so
     * hideRunnable runs on that thread.
     */
    public final Handler handler = new Handler();
    public View backgroundView;
    /**
     * Milliseconds the card stays up after the entry finishes or after the latest combo, copied
     * from the gift's duration.
     */
    public long delay;
    public int count = 1;

    public static class Gift2 extends ViewerData
    {
        /**
         * Placeholder used as currentGift when no gift is shown: viewer id -1, empty name and
         * avatar URL, and other fields left at Java defaults, so giftId 0, count 0 and a null
         * image URL.
         */
        public static final Gift2 DEFAULT = new GiftBuilder(-1, "", "").build();
        public final int giftId;
        public final int count;
        public final String imageUrl;
        public final String giftName;
        public final long duration;
        public final Drawable background;

        public static class GiftBuilder extends ViewerDataBase
        {
            public int giftId;
            public int count;
            public String imageUrl;
            public String giftName;
            /**
             * Display time used when withDuration is not called.
             */
            public long duration = 2000;
            public Drawable background;

            public static long durationOf(final GiftBuilder builder)
            {
                return builder.duration;
            }

            public static Drawable backgroundOf(final GiftBuilder builder)
            {
                return builder.background;
            }

            public static int countOf(final GiftBuilder builder)
            {
                return builder.count;
            }

            public static String giftNameOf(final GiftBuilder builder)
            {
                return builder.giftName;
            }

            public static int giftIdOf(final GiftBuilder builder)
            {
                return builder.giftId;
            }

            public static String imageUrlOf(final GiftBuilder builder)
            {
                return builder.imageUrl;
            }

            /**
             * This form leaves the icon null.
             */
            public GiftBuilder(final long id, final String name, final String avatarUrl)
            {
                super(id, name, avatarUrl, null);
            }

            public GiftBuilder(final long id, final String name, final String avatarUrl, final Drawable icon)
            {
                super(id, name, avatarUrl, icon);
            }

            public GiftBuilder withCount(final int count)
            {
                this.count = count;
                return this;
            }

            public GiftBuilder withImageUrl(final String imageUrl)
            {
                this.imageUrl = imageUrl;
                return this;
            }

            public GiftBuilder withGiftName(final String giftName)
            {
                this.giftName = giftName;
                return this;
            }

            public GiftBuilder withDuration(final long duration)
            {
                this.duration = duration;
                return this;
            }

            public GiftBuilder withBackground(final Drawable background)
            {
                this.background = background;
                return this;
            }

            public Gift2 build()
            {
                return new Gift2(this);
            }
        }

        /**
         * Copies every builder field, so later changes to the builder do not reach a built Gift2,
         * though the Drawable is shared by reference.
         */
        public Gift2(final GiftBuilder builder)
        {
            super(builder.id, builder.name, builder.avatarUrl, builder.icon);
            this.giftId = GiftBuilder.giftIdOf(builder);
            this.imageUrl = GiftBuilder.imageUrlOf(builder);
            this.giftName = GiftBuilder.giftNameOf(builder);
            this.count = GiftBuilder.countOf(builder);
            this.background = GiftBuilder.backgroundOf(builder);
            this.duration = GiftBuilder.durationOf(builder);
        }

        public long getDuration()
        {
            return duration;
        }

        public int getCount()
        {
            // Counts below 1 become 1, so an unset count (0) or -3 displays as 1, while 5 stays 5.
            return count < 1 ? 1 : count;
        }

        public String getImageUrl()
        {
            return imageUrl;
        }

        public int getGiftId()
        {
            return giftId;
        }

        public String getGiftName()
        {
            return giftName;
        }

        public Drawable getBackground()
        {
            return background;
        }
    }

    /**
     * Fade-in and slide in the given direction over the same duration; passing true makes both
     * children use the set's accelerate-decelerate interpolator.
     */
    public static AnimationSet createSlideSet(final ViewAnimationUtils.SlideDirection direction, final long duration)
    {
        final AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(ViewAnimationUtils.createFadeInAnimation(duration));
        animationSet.addAnimation(ViewAnimationUtils.createSlideAnimation(direction, duration));
        animationSet.setInterpolator(new AccelerateDecelerateInterpolator());
        return animationSet;
    }

    public GiftCard(final View view, final ViewerClickListener listener)
    {
        super(view, listener);
    }

    /**
     * Binds avatar and name through the base class, then fills the gift views and takes count and
     * hide delay from the gift; it starts no animation itself.
     */
    public void showGift(final Gift2 gift)
    {
        super.bind(gift);
        this.currentGift = gift;
        this.giftName.setText(gift.getGiftName());
        this.giftImage.setImageURI(Uri.parse(gift.getImageUrl()));
        count = gift.getCount();
        totalView.setText("x " + count);
        backgroundView.setBackground(gift.getBackground());
        delay = gift.getDuration();
    }

    /**
     * A combo only refreshes the count. Otherwise visible is cleared here rather than waiting for
     * the show animation's start callback, which marks the card occupied at once.
     */
    public void onSendClick()
    {
        if (isCombo) {
            playCombo();
        } else {
            visible = false;
            getView().startAnimation(showAnimation);
        }
    }

    /**
     * Removing the pending hide first keeps only one queued, so each call moves the exit to delay
     * ms from now; with 2000 ms, a combo 1500 ms into the countdown moves the exit from 2000 to
     * 3500 ms after the entry ended.
     */
    public final void scheduleHide()
    {
        cancelHide();
        handler.postDelayed(hideRunnable, delay);
    }

    /**
     * Shows the count set by showGift, bounces it and restarts the display time.
     */
    public void playCombo()
    {
        totalView.setText("X" + count);
        countAnimator.start();
        scheduleHide();
    }

    // Same sender and same gift while the card is still shown: count up instead of replaying the entry.
    public boolean updateCombo(final Gift2 gift)
    {
        // True only when both viewer id and gift id match currentGift and the card is occupied
        // with no exit running; once the exit has started, the gift gets a new full showing.
        isCombo = matches(gift) && isExitIdle();
        return isCombo;
    }

    public final boolean matchesId(final long viewerId)
    {
        return viewerId == currentGift.getId();
    }

    public final boolean matches(final Gift2 gift)
    {
        return matchesId(gift.getId()) && matchesGiftId(gift.getGiftId());
    }

    public final boolean matchesGiftId(final int giftId)
    {
        return giftId == currentGift.getGiftId();
    }

    public boolean isVisible()
    {
        return visible;
    }

    /**
     * True when the exit has not started or has already ended and visible is false; together these
     * hold only between the start of a showing and the start of its exit.
     */
    public final boolean isExitIdle()
    {
        return (!exitAnimation.hasStarted() || exitAnimation.hasEnded()) && !visible;
    }

    public final void cancelHide()
    {
        handler.removeCallbacks(hideRunnable);
    }

    public final Runnable hideRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            // Runs the exit on the whole card; its end listener hides and resets it.
            getView().startAnimation(exitAnimation);
        }
    };

    public final void clearCurrent()
    {
        currentGift = Gift2.DEFAULT;
    }

    /**
     * Restores the count to 1 and blanks the gift and viewer names for the next gift.
     */
    public final void resetCount()
    {
        count = 1;
        totalView.setText("X" + count);
        giftName.setText("");
        getNameView().setText("");
    }

    public final void setupExitAnimation()
    {
        // 400 ms fade-out combined with an upward slide off the card.
        exitAnimation = new AnimationSet(true);
        exitAnimation.addAnimation(ViewAnimationUtils.createFadeOutAnimation(400L));
        exitAnimation.addAnimation(ViewAnimationUtils.createSlideAnimation(ViewAnimationUtils.SlideDirection.UP_OUT, 400L));
        exitAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        exitAnimation.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation)
            {
            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                // Setting visible back to true makes isExitIdle false, so the next gift gets a
                // full show; clearing currentGift stops later gifts matching the old one.
                setCardVisibility(View.INVISIBLE);
                visible = true;
                resetCount();
                clearCurrent();
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {
            }
        });
    }

    public final void setupCountAnimator()
    {
        // Bounces totalView over 125 ms with SCALES; totalView comes from findViews, which
        // initialize runs before this.
        countAnimator = ViewAnimationUtils.createBounceAnimator(totalView, 125L, SCALES, SCALES);
    }

    public final void setupEnterAnimations()
    {
        // 50 ms entry of the gift image, played after the card's show slide; its end reveals the
        // image and starts the hide countdown.
        appearAnimation = createSlideSet(ViewAnimationUtils.SlideDirection.LEFT_IN_FROM_PARENT, 50L);
        appearAnimation.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation)
            {
            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                giftImage.setVisibility(View.VISIBLE);
                scheduleHide();
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {
            }
        });

        showAnimation = createSlideSet(ViewAnimationUtils.SlideDirection.LEFT_IN, 400L);
        showAnimation.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation)
            {
                // Hides the gift image until appearAnimation brings it in.
                visible = false;
                giftImage.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                // The count bounce and the gift-image entry start together once the card slide is
                // done.
                setCardVisibility(View.VISIBLE);
                countAnimator.start();
                giftImage.startAnimation(appearAnimation);
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {
            }
        });
    }

    @Override
    public void setupAnimations()
    {
        // Order matters: setupCountAnimator needs totalView, and each set must exist before its
        // listener refers to it.
        setupExitAnimation();
        setupCountAnimator();
        setupEnterAnimations();
    }

    @Override
    public void findViews()
    {
        backgroundView = getView().findViewById(ViewIds.window_background);
        giftName = getView().findViewById(ViewIds.gift_name);
        totalView = getView().findViewById(ViewIds.gift_total_text);
        giftImage = getView().findViewById(ViewIds.gift_image);
    }
}
