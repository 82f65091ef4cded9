/*
 * Lists the reviews of one product in a vertical list, paging with the server cursor kept in seq.
 * Binding extends the base post row. It fires a "review_show" event on the first bound row, hides
 * the issue options, and hides the cover when an attachment is marked as the default cover.
 * resetReviewTip lets the event fire again on the next bind.
 */
package com.torletro.beautycircle.controller.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import analytics.ProductInfoEvent;

import app.resources.ViewIds;
import app.network.response.BaseResponse;

import com.torletro.beautycircle.BaseActivity;
import com.torletro.beautycircle.model.Post;
import com.torletro.beautycircle.model.PostBase;
import com.torletro.beautycircle.utility.AccountManager;
import com.pf.common.utility.Log;
import com.pf.common.utility.PromisedTask;

public class ProductReviewListAdapter extends PfBasePostListAdapter {

    public Long productId = null;
    /**
     * Set on the first bind so the show event fires once until resetReviewTip clears it.
     */
    public boolean reviewTipShown = false;

    public ProductReviewListAdapter(Activity activity, ViewGroup parentView, int layoutId, PostAdapterListener listener, boolean scrollEnabled, long productId) {
        // The cache key combines the class name with the user id at construction time and the product id.
        super(activity, parentView, layoutId, ProductReviewListAdapter.class.getName() + "_" + AccountManager.getUserId() + "_" + productId, listener, scrollEnabled);
        this.productId = productId;
    }

    @Override
    public BaseResponse<Post> loadPosts(int offset, int limit, boolean pullFreshData) {
        // Counts every post requested so far. Example: offset 20 and limit 10 give 30.
        requestedCount = offset + limit;
        try {
            // Get post data
            return Post.listProductReviews(productId, seq, limit)
                    .setNext(new PromisedTask<BaseResponse<Post>, Void, BaseResponse<Post> >() {
                        @Override
                        public BaseResponse<Post> doWork(BaseResponse<Post> response) throws PromisedTask.TaskError {
                            // Keeps the server cursor for the next page.
                            seq = response.seq;
                            return response;
                        }

                        @Override
                        public void onErrorCode(int errorCode) {
                            super.onErrorCode(errorCode);
                            // Error codes reach the activity only when it is a BaseActivity.
                            if (activity instanceof BaseActivity) {
                                ((BaseActivity) activity).handleErrorCode(errorCode);
                            }
                        }
                    })
                    .get2();
        } catch (Exception e) {
            Log.errorThrowable("PfProductReviewListAdapter", "", e);
        }
        // Failures are logged above, and the page loads as null.
        return null;
    }

    @Override
    public void onBindPostViewHolder(Post post, int updatePos, PostListViewHolder viewHolder) {
        super.onBindPostViewHolder(post, updatePos, viewHolder);
        if (!reviewTipShown) {
            reviewTipShown = true;
            // Creating the event object is the whole call; its result is not kept.
            new ProductInfoEvent("review_show");
        }

        final View issueBottom = viewHolder.root.findViewById(ViewIds.issue_bottom_option);
        // findViewById returns null when the row layout lacks this view, so the hide is skipped
        // for such layouts.
        if (issueBottom != null) {
            issueBottom.setVisibility(View.GONE);
        }

        // The cover is hidden when any attachment is marked as the default cover
        boolean isCoverVisible = true;
        if (post.attachments != null && post.attachments.files != null) {
            for (PostBase.PostAttachmentFile file : post.attachments.files) {
                // isDefaultCover equal to 1 hides the cover; 0 or null leaves it visible. Null
                // files or null metadata count as not marked.
                if (file != null && file.parseMetadata() != null && file.parseMetadata().isDefaultCover != null && file.parseMetadata().isDefaultCover == 1) {
                    isCoverVisible = false;
                }
            }
        }
        // Prefers the adjusted cover panel; the plain cover view is used only when that panel is
        // absent from the layout.
        final View coverPanel = viewHolder.root.findViewById(ViewIds.post_cover_adjusted_panel);
        if (coverPanel != null) {
            coverPanel.setVisibility(isCoverVisible ? View.VISIBLE : View.GONE);
        } else {
            final View cover = viewHolder.root.findViewById(ViewIds.post_cover);
            if (cover != null) {
                cover.setVisibility(isCoverVisible ? View.VISIBLE : View.GONE);
            }
        }

        // Runs after the visibility changes, passing the holder and the post.
        bindExtraViews(viewHolder, post);
    }

    @Override
    public RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(context);
    }

    /**
     * Clears the flag so the next bound row sends "review_show" again.
     */
    public void resetReviewTip() {
        reviewTipShown = false;
    }
}
