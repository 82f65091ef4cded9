/*
 * Shows a viewer's chat message on a card that scrolls across its parent. showMessage binds the
 * base avatar and name and sets the text. startSlide then runs one linear ten-second slide in from
 * the right and out to the left over the whole card, and isAnimationIdle lets a caller check
 * whether the card is free for another message.
 */
package app.live.card;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import com.pf.common.utility.ViewAnimationUtils;

import app.daltarex.ViewIds;

public class UserMessageCard extends ViewerCard<UserMessageCard.UserMessage>
{
    public Animation slideAnimation;
    public TextView message;

    /**
     * Inside this method, message is the parameter; this.message is the TextView field.
     */
    public void showMessage(final UserMessage message)
    {
        super.bind(message);
        this.message.setText(message.getText());
    }

    public static class UserMessage extends ViewerData
    {
        public final String text;

        public static class UserMessageBuilder extends ViewerDataBase
        {
            public String text;

            public UserMessageBuilder(long id, String name, String avatarUrl)
            {
                super(id, name, avatarUrl, null);
            }

            public UserMessageBuilder withText(final String text)
            {
                this.text = text;
                return this;
            }

            public UserMessage build()
            {
                return new UserMessage(this);
            }

            public static String textOf(final UserMessageBuilder builder)
            {
                return builder.text;
            }
        }

        /**
         * Uses the three-argument base constructor, so a UserMessage always has a null icon and
         * bind leaves the avatar background alone.
         */
        public UserMessage(final UserMessageBuilder builder)
        {
            super(builder.id, builder.name, builder.avatarUrl);
            this.text = UserMessageBuilder.textOf(builder);
        }

        public String getText()
        {
            return text;
        }
    }

    public UserMessageCard(View view, ViewerClickListener listener)
    {
        super(view, listener);
    }

    @Override
    public void setupAnimations()
    {
        initAnimation();
    }

    @Override
    public void findViews()
    {
        message = getView().findViewById(ViewIds.user_message);
    }

    public final void initAnimation()
    {
        slideAnimation = ViewAnimationUtils.createSlideAnimation(ViewAnimationUtils.SlideDirection.RIGHT_IN_LEFT_OUT_FROM_PARENT, 10000L);
        slideAnimation.setInterpolator(new LinearInterpolator());
    }

    /**
     * True before the first slide and after one finishes; false only while a slide is running.
     */
    public boolean isAnimationIdle()
    {
        return !slideAnimation.hasStarted() || slideAnimation.hasEnded();
    }

    public void startSlide()
    {
        getView().startAnimation(slideAnimation);
    }
}
