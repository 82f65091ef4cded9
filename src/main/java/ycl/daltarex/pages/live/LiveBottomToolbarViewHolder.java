package ycl.daltarex.pages.live;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.Set;

import app.fullscreen.WeakViewHolder;

/**
 * The live page's bottom toolbar: one button per action the viewer has in this kind of live (Mode),
 * added to the toolbar container in Button order. A tap goes to the on...Clicked method the page
 * overrides; the try-look button shows a badge (its activated state) while a new look waits.
 */
public class LiveBottomToolbarViewHolder extends WeakViewHolder {

    /** Which viewer this is: with or without the point (coin) system, or in a practice/training live. */
    public enum Mode {LIVE_AUDIENCE, LIVE_AUDIENCE_NO_POINT, PRACTICE_AUDIENCE, TRAINING_AUDIENCE}

    public enum Button {PublicChat, Caption, Poll, Quiz, TryLook, Gift, Share}

    private final Map<Button, View> buttons = new EnumMap<>(Button.class);

    public LiveBottomToolbarViewHolder(Context context, View toolbar, Mode mode) {
        super(context, toolbar);
        if (toolbar instanceof ViewGroup) {
            ViewGroup container = (ViewGroup) toolbar;
            container.removeAllViews();
            int size = Math.round(40 * context.getResources().getDisplayMetrics().density);
            for (final Button button : buttonsOf(mode)) {
                ImageView view = new ImageView(context);
                view.setContentDescription(button.name());
                view.setBackgroundColor(0x66000000);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
                params.setMargins(size / 5, 0, size / 5, 0);
                view.setLayoutParams(params);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dispatch(button, v);
                    }
                });
                container.addView(view);
                buttons.put(button, view);
            }
        }
    }

    /** No gift without the point system; practice lives have no gifts or looks to try. */
    public static Set<Button> buttonsOf(Mode mode) {
        switch (mode) {
            case LIVE_AUDIENCE_NO_POINT:
                return EnumSet.complementOf(EnumSet.of(Button.Gift));
            case PRACTICE_AUDIENCE:
                return EnumSet.complementOf(EnumSet.of(Button.Gift, Button.TryLook));
            case TRAINING_AUDIENCE:
            case LIVE_AUDIENCE:
            default:
                return EnumSet.allOf(Button.class);
        }
    }

    private void dispatch(Button button, View v) {
        switch (button) {
            case PublicChat:
                onMessageClicked(v);
                break;
            case Caption:
                onCaptionClicked(v);
                break;
            case Poll:
                onPollClicked(v);
                break;
            case Quiz:
                onQuizClicked(v);
                break;
            case TryLook:
                onTryLookClicked(v);
                break;
            case Gift:
                onGiftClicked(v);
                break;
            case Share:
                onShareClicked(v);
                break;
        }
    }

    /** The button's view, or null when this mode has no such button. */
    public View getButton(Button button) {
        return buttons.get(button);
    }

    public void setButtonVisible(Button button, boolean visible) {
        View view = buttons.get(button);
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void setTryLookBadge(boolean badge) {
        View view = buttons.get(Button.TryLook);
        if (view != null) {
            view.setActivated(badge);
        }
    }

    public void onMessageClicked(View view) {
    }

    public void onCaptionClicked(View view) {
    }

    public void onPollClicked(View view) {
    }

    public void onQuizClicked(View view) {
    }

    /** The badge goes once the viewer looked. */
    public void onTryLookClicked(View view) {
        setTryLookBadge(false);
    }

    public void onGiftClicked(View view) {
    }

    public void onShareClicked(View view) {
    }
}
