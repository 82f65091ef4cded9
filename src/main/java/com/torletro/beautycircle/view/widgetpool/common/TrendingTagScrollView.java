/*
 * Shows a horizontal strip of trending tags fetched from the network. The constructor inflates a
 * layout holding the tag container. loadTrendingTags records the activity and requests the top
 * keywords. When they arrive, the callback rebuilds the container with one clickable item per
 * keyword that opens a tag search. The activity field must be set by loadTrendingTags before the
 * callback reads it, and the static getters give the anonymous classes access to the current
 * fields.
 */
package com.torletro.beautycircle.view.widgetpool.common;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.resources.LayoutRes2;
import app.resources.ViewIds;
import app.util.CollectionUtils;
import app.util.HangupListeners;
import app.util.StringUtils2;

import com.torletro.beautycircle.Intents;
import com.torletro.beautycircle.model.Post;
import com.torletro.beautycircle.model.network.NetworkPost;
import com.torletro.beautycircle.utility.AccountManager;
import com.pf.common.utility.PromisedTask;

import java.util.ArrayList;

public class TrendingTagScrollView extends w.HorizontalScrollView {
    public LinearLayout tagContainer;
    public Activity activity;

    public TrendingTagScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public void loadTrendingTags(Activity activity) {
        this.activity = activity;
        // The account token goes with the request; the result is handled asynchronously by the
        // chained task below.
        NetworkPost.listTopKeywords(AccountManager.getAccountToken(), 10, 1)
                .chainTo(new PromisedTask.ResultTask<ArrayList<Post.TopKeyword>>() {
                    @Override
                    public void onResult(final ArrayList<Post.TopKeyword> topKeywords) {
                        // Skips the update if the activity is gone by the time the response
                        // arrives.
                        if (!HangupListeners.activityAlive(getActivity(TrendingTagScrollView.this)).isAlive()) return;
                        // A null or empty result returns before clearing, so previously shown tags
                        // remain.
                        if (CollectionUtils.isEmpty(topKeywords) || getTagContainer(TrendingTagScrollView.this) == null) return;
                        // Clears earlier tags so repeated loads don't append duplicates.
                        getTagContainer(TrendingTagScrollView.this).removeAllViews();
                        LayoutInflater inflater = (LayoutInflater) getTagContainer(TrendingTagScrollView.this).getContext().
                                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        if (inflater == null) return;
                        for (final Post.TopKeyword keyword : topKeywords) {
                            // Inflated without attaching; added to the container at the end of
                            // each iteration.
                            View tagItem = inflater.inflate(LayoutRes2.bc_view_item_trending_tag, getTagContainer(TrendingTagScrollView.this), false);
                            TextView textView = (TextView) tagItem.findViewById(ViewIds.trending_tag_text);
                            textView.setText(keyword.tag);
                            tagItem.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Blank tags open nothing; others are trimmed, so " lipstick "
                                    // searches for "lipstick".
                                    if (!StringUtils2.isEmpty(keyword.tag)) {
                                        String hashtag = keyword.tag.trim();
                                        // The final argument labels the search as coming from the
                                        // trending strip.
                                        Intents.startTagSearchActivity(getActivity(TrendingTagScrollView.this), true, hashtag, false, "trending_tag");
                                    }
                                }
                            });
                            getTagContainer(TrendingTagScrollView.this).addView(tagItem);
                        }
                    }
                }
                );
    }

    public final void initViews(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater == null) return;
        // A scroll view holds one child: a second call (the page's, with its activity) replaces
        // the views the constructor inflated.
        removeAllViews();
        // The two-argument inflate attaches the layout to this view as its single child.
        inflater.inflate(LayoutRes2.bc_widget_discover_tab_srcoll_view, this);
        // Container that loadTrendingTags fills; it is null if the layout lacks the id, which the
        // callback checks before use.
        tagContainer = (LinearLayout) findViewById(ViewIds.tab_container);
    }

    public static Activity getActivity(TrendingTagScrollView act) {
        return act.activity;
    }

    public static LinearLayout getTagContainer(TrendingTagScrollView act) {
        return act.tagContainer;
    }
}
