package com.torletro.beautycircle.view.widgetpool.common;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.torletro.beautycircle.Intents;
import com.torletro.beautycircle.model.CampaignGroup;

import java.util.List;

/**
 * The banner slide show of a campaign group: shows the group's campaigns one after another (each
 * for its duration, 5 s by default) while it is visible; a tap opens the shown campaign's link. An
 * empty or missing group hides the view.
 */
public class SlideShowView extends FrameLayout {
    private static final long DEFAULT_DURATION_MS = 5000L;

    private final ImageView imageView;
    private final Handler handler = new Handler(Looper.getMainLooper());
    @Nullable
    private Activity activity;
    @Nullable
    private CampaignGroup group;
    private int index;
    private boolean visibleToUser = true;
    private boolean running;
    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            running = false;
            if (group != null && group.campaigns != null && !group.campaigns.isEmpty()) {
                index = (index + 1) % group.campaigns.size();
                showCurrent();
                schedule();
            }
        }
    };

    public SlideShowView(Context context) {
        this(context, null);
    }

    public SlideShowView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setOnClickListener(v -> openCurrent());
    }

    /** Shows the group's campaigns from the first (null: no campaigns, the view hides). */
    public void load(Activity activity, @Nullable CampaignGroup group) {
        stop();
        this.activity = activity;
        this.group = group;
        index = 0;
        List<CampaignGroup.Campaign> campaigns = group != null ? group.campaigns : null;
        if (campaigns == null || campaigns.isEmpty()) {
            setVisibility(View.GONE);
            return;
        }
        setVisibility(View.VISIBLE);
        showCurrent();
        schedule();
    }

    public void showCampaigns(Activity activity, @Nullable CampaignGroup group) {
        load(activity, group);
    }

    public void setCampaignGroup(Activity activity, @Nullable CampaignGroup group) {
        load(activity, group);
    }

    /** Whether the view can show a group now (it is attached to a window). */
    public boolean isReady() {
        return isAttachedToWindow();
    }

    /** Whether the shown group must be shown again (the view lost it or its images). */
    public boolean needsUpdate() {
        return group == null || imageView.getDrawable() == null;
    }

    /** Stops moving on to the next campaign. */
    public void stop() {
        handler.removeCallbacks(next);
        running = false;
    }

    /** The page scrolled the view into or out of sight: the slides run only while it is seen. */
    public void setIsVisible(boolean visible) {
        visibleToUser = visible;
        if (visible) {
            schedule();
        } else {
            stop();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        stop();
        super.onDetachedFromWindow();
    }

    private void schedule() {
        if (running || !visibleToUser || group == null || group.campaigns == null || group.campaigns.size() < 2) {
            return;
        }
        CampaignGroup.Campaign campaign = group.campaigns.get(index);
        running = true;
        handler.postDelayed(next, campaign.duration != null && campaign.duration > 0 ? campaign.duration : DEFAULT_DURATION_MS);
    }

    private void showCurrent() {
        CampaignGroup.Campaign campaign = group.campaigns.get(index);
        if (campaign.imgUrl != null && activity != null && !activity.isFinishing()) {
            Glide.with(activity).load(campaign.imgUrl).into(imageView);
        }
        setContentDescription(campaign.name);
    }

    private void openCurrent() {
        if (activity == null || group == null || group.campaigns == null || group.campaigns.isEmpty()) {
            return;
        }
        CampaignGroup.Campaign campaign = group.campaigns.get(index);
        if (campaign.link != null) {
            Intents.openUri(activity, campaign.link, "campaign", campaign.name);
        }
    }
}
