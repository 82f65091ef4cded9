/*
 * Queues incoming gifts and chat messages and shows each on one of two gift cards or two bullet
 * cards, and also shows a timed pop-up text. The enqueue methods only add to the queues. Two
 * self-reposting runnables, started by the constructor, wake every 150 ms and each take at most
 * one item per queue off its head once a card is free. Gifts whose id equals the host's user id go
 * to their own queue, which is served first. The no-argument Handlers bind to the looper of the
 * thread that builds this object, so the loops and the pop-up run there until stopLoops is called.
 */
package app.fullscreen;

import android.os.Handler;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.live.card.GiftCard;
import app.live.card.UserMessageCard;
import app.live.card.ViewerCard;
import app.daltarex.DaltaRexConfig;
import app.daltarex.ViewIds;

import com.pf.common.utility.Log;
import com.pf.common.utility.ViewAnimationUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class LivePaidTextViewHolder {

    /**
     * Gifts from anyone but the host; giftLoop drains this only on ticks where the host's own
     * queue did not stall.
     */
    final private BlockingQueue<GiftCard.Gift2> giftQueue = new LinkedBlockingQueue<>();
    final private BlockingQueue<UserMessageCard.UserMessage> bulletQueue = new LinkedBlockingQueue<>();
    final private BlockingQueue<GiftCard.Gift2> selfGiftQueue = new LinkedBlockingQueue<>();
    /**
     * Holds only the pending fade-out of the pop-up, so showPopUpText can cancel everything on it
     * with one call.
     */
    private final Handler popUpHandler = new Handler();
    private final Handler giftHandler = new Handler();
    private final Handler bulletHandler = new Handler();
    // gift views
    private final GiftCard giftMessage1;
    private final GiftCard giftMessage2;
    private final List<GiftCard> giftViews;
    // bullet views
    private final UserMessageCard bulletMessage1;
    private final UserMessageCard bulletMessage2;
    private final List<UserMessageCard> bulletViews;
    // pop up message view
    private final TextView popUpText;
    final private View view;

    public void enqueueGift(GiftCard.Gift2 gift) {
        queueGift(gift);
    }

    public void enqueueBullet(UserMessageCard.UserMessage bullet) {
        queueBullet(bullet);
    }

    private static void displayGift(GiftCard giftCard, GiftCard.Gift2 gift2) {
        giftCard.showGift(gift2);
        giftCard.onSendClick();
    }


    private static void displayBullet(UserMessageCard bulletCard, UserMessageCard.UserMessage userMessage) {
        bulletCard.showMessage(userMessage);
        bulletCard.startSlide();
    }

    private void queueGift(GiftCard.Gift2 giftItem) {
        // placed in selfGiftQueue if self gift else giftQueue
        try {
            // If requireHost or the id lookup throws, the error is logged and the gift falls
            // through to the normal queue.
            if (DaltaRexConfig.requireHost().getUserId().longValue() == giftItem.getId()) {
                selfGiftQueue.add(giftItem);
                return;
            }
        } catch (Throwable e) {
            Log.error("LivePaidTextViewHolder", e + "");
        }
        giftQueue.add(giftItem);
    }

    private void queueBullet(UserMessageCard.UserMessage bulletItem) {
        bulletQueue.add(bulletItem);
    }

    /**
     * Returns the first idle card in list order, so bulletMessage1 wins over bulletMessage2, or
     * null if both are busy, in which case bulletLoop leaves the message queued.
     */
    @Nullable
    private UserMessageCard findIdleBulletView() {
        for (UserMessageCard bulletMessage : this.bulletViews) {
            if (bulletMessage.isAnimationIdle()) {
                return bulletMessage;
            }
        }
        return null;
    }

    @Nullable
    private GiftCard findIdleGiftView() {
        for (GiftCard giftMessage : this.giftViews) {
            if (giftMessage.isExitIdle()) {
                return giftMessage;
            }
        }
        return null;
    }

    /**
     * A card already matching this gift is preferred over an idle one, so a repeated gift lands on
     * the card that shows it rather than a second card.
     */
    @Nullable
    private GiftCard findGiftViewFor(GiftCard.Gift2 giftItem) {
        for (GiftCard giftMessage : this.giftViews) {
            if (giftMessage.matches(giftItem)) {
                return giftMessage;
            }
        }
        return null;
    }

    public LivePaidTextViewHolder(View view, ViewerCard.ViewerClickListener clickListener) {
        this.view = view;
        // gift messages
        this.giftMessage1 = new GiftCard(view.findViewById(ViewIds.gift_message_1), clickListener);
        this.giftMessage2 = new GiftCard(view.findViewById(ViewIds.gift_message_2), clickListener);
        // bullet messages
        this.bulletMessage1 = new UserMessageCard(view.findViewById(ViewIds.bullet_message_1), clickListener);
        this.bulletMessage2 = new UserMessageCard(view.findViewById(ViewIds.bullet_message_2), clickListener);
        // pop up message
        this.popUpText = view.findViewById(ViewIds.daltarex_pop_up_text);
        // gift views
        this.giftViews = new ArrayList<>(Arrays.asList(this.giftMessage1, this.giftMessage2));
        // bullet views
        this.bulletViews = new ArrayList<>(Arrays.asList(this.bulletMessage1, this.bulletMessage2));
        // make loops active
        this.giftHandler.postDelayed(this.giftLoop, 150);
        this.bulletHandler.postDelayed(this.bulletLoop, 150);
    }

    private final Runnable giftLoop = new Runnable() {
        private boolean ready = true;

        // Peeks rather than polls so the gift stays queued when no card is free. Once a card is
        // found the gift is removed even if the view is not visible, so a hidden view drops gifts
        // instead of storing them. Callers only pass a non-empty queue, since peek would give null
        // otherwise. Returns whether the head was consumed.
        private boolean drain(BlockingQueue<GiftCard.Gift2> giftQueue) {
            GiftCard.Gift2 gift2 = giftQueue.peek();
            GiftCard giftCard = LivePaidTextViewHolder.this.findGiftViewFor(gift2);
            if (giftCard == null) {
                giftCard = LivePaidTextViewHolder.this.findIdleGiftView();
            }
            if (giftCard != null) {
                if (LivePaidTextViewHolder.this.view.getVisibility() == View.VISIBLE) {
                    displayGift(giftCard, gift2);
                }
                giftQueue.poll();
                return true;
            } else {
                return false;
            }
        }

        @Override
        public void run() {
            // Example: a host gift is waiting but both cards are busy and neither matches, so
            // drain returns false, ready becomes false, and the normal queue is skipped this tick
            // so it cannot take the card first. If the host gift is shown, one normal gift may
            // also go in the same tick.
            ready = true;
            // selfGiftQueue has priority
            if (!selfGiftQueue.isEmpty()) {
                ready = drain(selfGiftQueue);
            }
            if (!giftQueue.isEmpty() && ready) {
                drain(giftQueue);
            }
            LivePaidTextViewHolder.this.giftHandler.postDelayed(this, 150);
        }
    };

    /**
     * Drops only the host's own pending gifts; gifts already on a card keep playing.
     */
    public void clearSelfGifts() {
        selfGiftQueue.clear();
    }

    /** Drops every gift and message not shown yet (the replay starts over). */
    public void clear() {
        giftQueue.clear();
        selfGiftQueue.clear();
        bulletQueue.clear();
    }

    /**
     * GONE, not INVISIBLE; while gone, drain still consumes gifts without showing them.
     */
    public void setVisible(boolean visible) {
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private final Runnable bulletLoop = new Runnable() {
        @Override
        public void run() {
            if (!LivePaidTextViewHolder.this.bulletQueue.isEmpty()) {
                UserMessageCard bulletCard = LivePaidTextViewHolder.this.findIdleBulletView();
                if (bulletCard != null) {
                    // The head is shown, then removed. Unlike gifts, bullets are shown whatever
                    // the view's visibility.
                    displayBullet(bulletCard, LivePaidTextViewHolder.this.bulletQueue.peek());
                    LivePaidTextViewHolder.this.bulletQueue.poll();
                }
            }
            LivePaidTextViewHolder.this.bulletHandler.postDelayed(this, 150);
        }
    };

    /**
     * Only removes pending runs; queued items stay, and nothing here restarts the loops.
     */
    public void stopLoops() {
        giftHandler.removeCallbacks(giftLoop);
        bulletHandler.removeCallbacks(bulletLoop);
    }

    /**
     * Cancels the previous call's pending fade-out and any running animation, so each call
     * restarts the full cycle: a 400 ms fade and slide in from the left, 10 s on screen, then a
     * 400 ms fade and slide up, after which the view is GONE.
     */
    public void showPopUpText(String text) {
        popUpHandler.removeCallbacksAndMessages(null);
        popUpText.clearAnimation();

        AnimationSet animationSetEnd = new AnimationSet(true);
        animationSetEnd.addAnimation(ViewAnimationUtils.createFadeOutAnimation(400));
        animationSetEnd.addAnimation(ViewAnimationUtils.createSlideAnimation(ViewAnimationUtils.SlideDirection.UP_OUT, 400));
        animationSetEnd.setInterpolator(new AccelerateDecelerateInterpolator());
        animationSetEnd.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                popUpText.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        AnimationSet animationSetStart = new AnimationSet(true);
        animationSetStart.addAnimation(ViewAnimationUtils.createFadeInAnimation(400));
        animationSetStart.addAnimation(ViewAnimationUtils.createSlideAnimation(ViewAnimationUtils.SlideDirection.LEFT_IN, 400));
        animationSetStart.setInterpolator(new AccelerateDecelerateInterpolator());
        animationSetStart.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Keeps the text shown after the entry animation, then schedules the exit 10,000
                // ms later on popUpHandler so a later call can cancel it.
                popUpText.setVisibility(View.VISIBLE);
                popUpHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        popUpText.startAnimation(animationSetEnd);
                    }
                }, 1000 * 10);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        popUpText.setText(text);
        popUpText.setVisibility(View.VISIBLE);
        popUpText.startAnimation(animationSetStart);
    }
}
