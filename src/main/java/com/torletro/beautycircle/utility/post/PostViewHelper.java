/*
 * Holds the per-screen state and click handlers for a post viewer. The host and player host are
 * kept by weak references, and post item views are registered in postViews keyed by position. Each
 * handler looks up the item at the host's current position before it acts. The constructor parses
 * the launch intent into PostIntentParams, then wires the retry layout, the comment send button
 * and the comment text field. bindCommentView renders a comment's time, like and reply line as
 * spans.
 */
package com.torletro.beautycircle.utility.post;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torletro.beautycircle.BaseActivity;
import com.torletro.beautycircle.BaseArcMenuActivity;
import com.torletro.beautycircle.BcLib;
import com.torletro.beautycircle.Intents;
import com.torletro.beautycircle.controller.fragment.PlayerFragment;
import com.torletro.beautycircle.model.Comment;
import com.torletro.beautycircle.model.Contest;
import com.torletro.beautycircle.model.Post;
import com.torletro.beautycircle.model.PostBase;
import com.torletro.beautycircle.model.network.NetworkContest;
import com.torletro.beautycircle.utility.AccountManager;
import com.torletro.beautycircle.utility.CountTextFormatter;
import com.torletro.beautycircle.utility.DialogUtils;
import com.torletro.beautycircle.view.widgetpool.video.VideoPlayCtrl;
import com.pf.common.android.PackageUtils;
import com.pf.common.utility.Log;
import com.pf.common.utility.PromisedTask;

import app.appinfo.PfCommons;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import app.resources.DrawableIds;
import app.resources.StringResources;
import app.resources.ViewIds;
import text.LinkText;
import app.ui.ToastHelper;
import app.util.ResourceUtils;

import analytics.PostDurationEvent;
import analytics.PostEvent;
import analytics.RegisterEvent;

import tracking.EventLogger;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.TreeMap;

public final class PostViewHelper {

    /** Empty implement for type of PostPlayerHost */
    public static final PostPlayerHost EMPTY_CALLBACKS = new PostPlayerHost() {
        @Override
        public VideoPlayCtrl getVideoPlayCtrl() {
            return null;
        }

        @Override
        public void setPostBase(PostBase postBase) {
        }

        @Override
        public PlayerFragment getPlayerFragment() {
            return null;
        }
    };

    /**
     * Launch options read once from the starting Intent. Every field is final except sourceType
     * and source.
     */
    public static class PostIntentParams {
        public final boolean slide;
        public final boolean showTopPanel;
        /** If true, inherit the related posts from intent. **/
        public final boolean inheritRelatedPost;

        public final String sourceId;
        public final int scrollPosition;
        public final String channel;
        public final boolean backTargetFinish;
        public final long liveId;

        public final boolean hideRelatedPost;

        public String sourceType;
        public String source;

        public PostIntentParams(Intent intent) {
            slide = intent.getBooleanExtra("Slide", false);
            // ShowTopPanel defaults to true when the extra is absent; the other booleans default
            // to false.
            showTopPanel = intent.getBooleanExtra("ShowTopPanel", true);
            inheritRelatedPost = intent.getBooleanExtra("inheritRelatedPost", false);
            // Related posts are hidden on the ymk4b platform whatever the extra says.
            hideRelatedPost = PackageUtils.isYmk4bPlatform() || intent.getBooleanExtra("ForceHideRelatedPost", false);
            sourceType = intent.getStringExtra("SourceType");
            if (TextUtils.isEmpty(sourceType)) { // fall back to the lowercase key
                sourceType = intent.getStringExtra("sourceType");
            }
            sourceId = intent.getStringExtra("SourceId");

            // Source resolution: a "notification" campaign with no lSrc gives "Notification", and
            // a "Result_Page" campaign gives "Result_Page". Anything else keeps lSrc, which may be
            // null; a notification campaign that does carry lSrc also keeps lSrc.
            String lSrc = intent.getStringExtra("lSrc");
            String campaign = intent.getStringExtra("referrerCampaign");
            boolean isFromNotification = "notification".equals(campaign);
            if (isFromNotification && lSrc == null) {
                source = "Notification";
            } else if ("Result_Page".equals(campaign)) {
                source = "Result_Page";
            } else {
                source = lSrc;
            }
            // The channel depends only on the campaign. "notification" gives push_notification;
            // every other value, including a missing campaign, gives in_app.
            channel = isFromNotification ? "push_notification" : "in_app";

            scrollPosition = intent.getIntExtra("ScrollPosition", 0);
            backTargetFinish = intent.getBooleanExtra("backTargetFinish", false);
            liveId = intent.getLongExtra("LiveId", 0);
        }
    }

    /**
     * Guard shared by commentListener and circleItListener. It is set when one of them starts and
     * cleared on its failure and early-exit paths.
     */
    public boolean busy;
    /**
     * Held weakly so the helper does not keep the host alive. Each handler re-reads it and stops
     * when it has been cleared.
     */
    public final WeakReference<PostActionHost> ownerRef;
    public final WeakReference<PostPlayerHost> callbackRef;
    public RelativeLayout tutorialPanel;
    public boolean showTutorial;
    /**
     * Bound to the looper of the thread that builds the helper. It is used only to delay hiding
     * the tutorial panel.
     */
    public final Handler handler = new Handler();
    public final PostIntentParams intentParams;
    public TextView commentButton;
    public EditText commentText;
    /**
     * Item views keyed by list position. The TreeMap keeps them ordered by position, and
     * addPostView overwrites any item already at a position.
     */
    public final TreeMap<Integer, PostUtility.PostItemView> postViews = new TreeMap<>();

    public final View.OnClickListener commentListener = new CommentButtonListener(this);

    public final View.OnClickListener addCommentListener = new AddCommentButtonListener(this);

    /**
     * For a contest post in its vote period, the tap casts a vote and the circle-it flow is
     * skipped. Otherwise it logs analytics and requires login before opening circle-it.
     */
    public final View.OnClickListener circleItListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (busy) {
                return;
            }
            setBusy(true);
            final PostActionHost owner = ownerRef.get();
            if (owner == null) {
                setBusy(false);
                return;
            }
            final PostUtility.PostItemView item = getPostView(owner.getPosition());
            if (item == null) {
                setBusy(false);
                return;
            }

            // A null or false isVotePeriod, or a missing contest info, falls through to the
            // circle-it path.
            if ("contest".equals(item.getPost().postSource) //
                    && item.getContestInfo() != null //
                    && item.getContestInfo().isVotePeriod != null //
                    && Boolean.TRUE.equals(item.getContestInfo().isVotePeriod)) {
                // The item is marked voted and its count incremented before the request returns.
                // onErrorCode later decrements the count if the vote does not succeed.
                item.setVoted(true);
                final Long postId = item.getPost().postId;
                if (postId == null) {
                    setBusy(false);
                    return;
                }
                item.updateVoteCount(1);
                // The request completes asynchronously, and busy stays set until onResult or
                // onErrorCode clears it.
                NetworkContest.vote(postId).chainTo(new PromisedTask.ResultTask<NetworkContest.ContestResult>() {
                    @Override
                    public void onResult(NetworkContest.ContestResult result) {
                        Log.infoArgs("Vote: ", postId, ", response=", result.result);
                        Contest.ContestResponse response = result.result;
                        // Every outcome other than "OK" goes through onErrorCode with the same
                        // constant. That constant makes onErrorCode decrement the count but keep
                        // the voted mark, and it shows no code toast.
                        if (response == null) {
                            onErrorCode(-2147483647);
                        } else if ("OK".equals(response.status)) {
                            ToastHelper.show5("Vote Succeed.");
                        } else if ("Repeat".equals(result.result.status)) {
                            ToastHelper.show5("Vote Repeated.");
                            onErrorCode(-2147483647);
                        } else {
                            onErrorCode(-2147483647);
                        }
                        setBusy(false);
                    }

                    @Override
                    public void onErrorCode(int errorCode) {
                        Log.warnArgs("Vote Fail: ", postId, ", code=", errorCode);
                        // Any other error code shows a toast and also clears the voted mark.
                        if (errorCode != -2147483647) {
                            ToastHelper.show5("Vote Fail: code=" + errorCode);
                        }
                        item.updateVoteCount(-1);
                        if (errorCode != -2147483647) {
                            item.setVoted(false);
                        }
                        setBusy(false);
                        // The superclass handling still runs after the local rollback.
                        super.onErrorCode(errorCode);
                    }
                });
                // Voting ends the tap here, so the circle-it login below never runs for a voting
                // post.
                return;
            }

            if (item.getPost().creator != null) {
                // Reports intentParams.sourceId as the source id, where the comment handlers use
                // BaseActivity.getCurrentSourceId().
                new PostEvent("postview", "circlein", item.postId, item.getPost().creator.userId, owner.getTitle(), null, null, null, intentParams.channel, intentParams.source, intentParams.sourceId, item.getPost());
            }
            RegisterEvent.setSourceType("circle");
            String postCreatorSource = PostUtility.getCreatorSource(item.getPost());
            if (postCreatorSource != null) {
                new PostDurationEvent(postCreatorSource, 0, "circleIt", intentParams.slide, 0, 0);
            }

            // Without an activity there is no login prompt, so the else branch clears busy at
            // once.
            final Activity activity = owner.getActivity3();
            if (activity != null) {
                AccountManager.requestAccountToken(
                        activity,
                        ResourceUtils.getString(StringResources.bc_promote_register_title_circle_it),
                        new AccountManager.LoginCallback() {
                            @Override
                            public void onFail() {
                                ToastHelper.show5("(onCircleItBtnClickListener) Get AccountToken Fail");
                                setBusy(false);
                            }

                            @Override
                            public void onCancel() {
                                ToastHelper.show5("(onCircleItBtnClickListener) Get AccountToken Cancel");
                                setBusy(false);
                            }

                            @Override
                            public void onSuccess(String accountToken) {
                                // Runs directly on the callback's thread; the comment callbacks
                                // post to the UI thread instead.
                                if (activity instanceof BaseArcMenuActivity) {
                                    BaseArcMenuActivity arcMenuActivity = (BaseArcMenuActivity) activity;
                                    arcMenuActivity.performPostAction(BaseArcMenuActivity.PostAction.CIRCLE_IT, item.getPost().postId, "postview");
                                }
                                Intents.openCircleIt(activity, item.getPost());
                            }
                        }
                );
            } else {
                setBusy(false);
            }
        }
    };

    /**
     * Reloads the item at the current position and does not touch busy.
     */
    public final View.OnClickListener retryListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final PostActionHost owner = ownerRef.get();
            if (owner == null) {
                return;
            }
            final PostUtility.PostItemView item = getPostView(owner.getPosition());
            if (item != null) {
                item.reload();
            }
        }
    };

    /**
     * tutorialPanel must already have been found by updateTutorial. This is posted only from
     * tutorialCloseListener, which updateTutorial installs only when the panel was found.
     */
    public final Runnable hideTutorialRunnable = new Runnable() {
        @Override
        public void run() {
            tutorialPanel.setVisibility(View.GONE);
        }
    };

    public final View.OnClickListener tutorialCloseListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The first-post flag is cleared at once, so later updateTutorial calls keep the panel
            // hidden; the visible hide waits 800 ms.
            BcLib.setFirstPost(false);
            handler.postDelayed(hideTutorialRunnable, 800);
        }
    };

    public final TextWatcher commentWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // The send button is enabled only while the field has text. Whitespace-only text still
            // counts as text.
            if (commentText != null && commentButton != null) {
                String text = commentText.getText().toString();
                commentButton.setEnabled(!text.isEmpty());
            }
        }
    };

    public static PostViewHelper create(PostActionHost owner, PostPlayerHost callbacks, Intent intent) {
        return new PostViewHelper(owner, callbacks, intent);
    }

    /**
     * ownerRef, callbackRef and intentParams are assigned before initViews runs. initViews
     * dereferences owner.getView2(), so the host's view must already exist.
     */
    public PostViewHelper(PostActionHost owner, PostPlayerHost host, Intent intent) {
        this.ownerRef = new WeakReference<>(owner);
        this.callbackRef = new WeakReference<>(host);
        this.intentParams = new PostIntentParams(intent);
        initViews(owner);
    }

    /**
     * Finds the key by an identity scan and removes only the first match. It then attaches the
     * three shared click listeners to the item again.
     */
    public void removePostView(PostUtility.PostItemView item) {
        Integer key = null;
        for (Map.Entry<Integer, PostUtility.PostItemView> entry : postViews.entrySet()) {
            if (entry.getValue() == item) {
                key = entry.getKey();
                break;
            }
        }
        if (key != null) {
            postViews.remove(key);
        }
        item.setCommentClickListener(commentListener);
        item.setAddCommentClickListener(addCommentListener);
        item.setCircleItClickListener(circleItListener);
    }

    /**
     * Returns null for a position with no registered item.
     */
    public PostUtility.PostItemView getPostView(int position) {
        if (!postViews.containsKey(position)) {
            return null;
        }
        return postViews.get(position);
    }

    public TextView getCommentButton() {
        return commentButton;
    }

    public EditText getCommentText() {
        return commentText;
    }

    public void setBusy(boolean busy) {
        this.busy = busy;
    }

    public boolean hasPostViews() {
        return postViews.size() > 0;
    }

    /**
     * The panel is shown only when showTutorial is set, the post is non-null and not BUYABLE, and
     * BcLib still reports the first post. Both the panel and its close view must exist in the
     * activity layout.
     */
    public void updateTutorial(Post post) {
        PostActionHost owner = ownerRef.get();
        if (owner == null) {
            return;
        }
        if (showTutorial && post != null && !"BUYABLE".equals(post.postType)) {
            tutorialPanel = (RelativeLayout) owner.getActivity3().findViewById(ViewIds.bc_sharein_tutorial_panel);
            View tutorialClose = owner.getActivity3().findViewById(ViewIds.bc_sharein_tutorial_close);

            if (tutorialPanel != null && tutorialClose != null) {
                tutorialPanel.setVisibility(BcLib.isFirstPost() ? View.VISIBLE : View.GONE);
                tutorialClose.setOnClickListener(tutorialCloseListener);
            }
        }
    }

    /**
     * Called from the constructor. The send button starts disabled, and commentWatcher enables it
     * as text is typed.
     */
    public final void initViews(final PostActionHost host) {
        showRetry(host, retryListener);

        View v = host.getView2();
        commentButton = (TextView)v.findViewById(ViewIds.post_comment_btn);
        if (commentButton != null) {
            commentButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final PostUtility.PostItemView item = getPostView(host.getPosition());
                    if (item == null) {
                        return;
                    }

                    // The analytics below are logged right after sendComment returns.
                    item.sendComment();

                    RegisterEvent.setSourceType("comment");
                    String postCreatorSource = PostUtility.getItemCreatorSource(item);
                    if (postCreatorSource != null) {
                        new PostDurationEvent(postCreatorSource, 0, "comment", intentParams.slide, 0, 0);
                    }

                    // bsrc and spid come from the host's adapter and are null when the host has
                    // none.
                    String bsrc = host.getAdapter() != null ? host.getAdapter().getBsrc() : null;
                    String spid = host.getAdapter() != null ? host.getAdapter().getSpid() : null;
                    if (item.getPost().creator != null) {
                        new PostEvent("postview", "comment", item.postId, item.getPost().creator.userId, null, null, bsrc, spid, intentParams.channel, intentParams.source, BaseActivity.getCurrentSourceId(), item.getPost());
                    }
                }
            });
            commentButton.setEnabled(false);
        }
        commentText = (EditText)v.findViewById(ViewIds.post_comment_text);
        if (commentText != null) {
            commentText.addTextChangedListener(commentWatcher);
        }
    }

    /**
     * Each new item gets the shared comment, add-comment and circle-it listeners. Those listeners
     * find the item again through its position key in postViews.
     */
    public void addPostView(ViewGroup postContainer, int position, Post post, boolean initLoad) {
        if (ownerRef == null) {
            throw new IllegalStateException("owner is null");
        }
        final PostUtility.PostItemView item = new PostUtility.PostItemView(ownerRef.get(), this, callbackRef.get(), postContainer, post, initLoad);
        item.setCommentClickListener(commentListener);
        item.setAddCommentClickListener(addCommentListener);
        item.setCircleItClickListener(circleItListener);
        postViews.put(position, item);
    }

    public void showRetry(PostActionHost owner, View.OnClickListener retryListener) {
        DialogUtils.setupEmptyLayout(owner.getView2().findViewById(ViewIds.empty_layout), StringResources.bc_tap_to_retry, true, retryListener);
    }

    /**
     * When enabled, the source id comes from the first available of: the data URI's affiliateType,
     * its SourceId query parameter, EventLogger's source package, then intentParams.sourceId. For
     * example, a URI with SourceId=abc and no affiliateType gives abc.
     */
    public void trackSource(boolean enable) {
        if (enable) {
            String source = intentParams.source;
            String sourceId = intentParams.sourceId;
            final PostActionHost host = ownerRef.get();
            if (host == null) {
                return;
            }

            final String packageName = EventLogger.getSourcePackage();
            Activity activity = host.getActivity3();
            if (activity == null) {
                return;
            }
            Intent intent = activity.getIntent();
            String affiliateType = null;
            String paramSourceId = null;
            Uri uri = intent.getData();
            if (uri != null) {
                affiliateType = uri.getQueryParameter("affiliateType");
                paramSourceId = uri.getQueryParameter("SourceId");
            }
            // query parameters take precedence over the intent's source id
            if (affiliateType != null) {
                sourceId = affiliateType;
            } else if (paramSourceId != null) {
                sourceId = paramSourceId;
            } else if (packageName != null) {
                sourceId = packageName;
            }
            // Only the source is normalized; sourceId is passed on as chosen above.
            source = normalizeSource(source);
            PostEvent.setSourceInfo(source, sourceId);
        } else {
            // Disabling clears the source info that PostEvent holds statically.
            PostEvent.setSourceInfo(null, null);
        }
    }

    /**
     * Maps "Search" to "bc_search"; every other value, including null, is returned unchanged.
     */
    public final String normalizeSource(String source) {
        if ("Search".equals(source)) {
            source = "bc_search";
        }
        return source;
    }

    /**
     * This is an inner class, not a static one. Subclasses defined elsewhere must therefore supply
     * a helper instance, as CommentSpan and ReplyClickSpan do with helper.super(text).
     */
    public abstract class NoUnderlineClickableSpan extends ClickableSpan {
        public String text;
        public NoUnderlineClickableSpan(String text) {
            this.text = text;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // The super call is skipped, so ClickableSpan's link color is not applied either, only
            // the missing underline.
            ds.setUnderlineText(false);
        }
    }

    public DynamicDrawableSpan timeIconSpan;
    public DynamicDrawableSpan unlikeIconSpan;
    /**
     * Replaces the whole text of textView with four parts: a time icon with the relative time, the
     * like text as a toggle, an optional highlighted like count that opens the liked users, and a
     * reply link. A null view or comment leaves the view untouched.
     */
    public void bindCommentView(TextView textView, Comment comment) {
        if (textView == null || comment == null) {
            return;
        }
        textView.setTag(comment);

        // Icons are 80% of the text size; for example, 40 px text gives 32 px icons, and the cast
        // truncates any fraction.
        final int iconSize = (int) (textView.getTextSize() * 0.8);
        // Created once per helper. Its drawable bounds use the iconSize captured by the call that
        // created it, so every later view reuses that size.
        if (timeIconSpan == null) {
            timeIconSpan = new DynamicDrawableSpan(DynamicDrawableSpan.ALIGN_BASELINE) {
                @Override
                public Drawable getDrawable() {
                    Drawable drawable = PfCommons.getAppContext().getResources().getDrawable(DrawableIds.bc_issue_comment_time);
                    if (drawable != null) {
                        drawable.setBounds(0, 0, iconSize, iconSize);
                    }
                    return drawable;
                }
            };
        }
        // The text starts with two spaces. The icon span covers index 0 only, replacing the first
        // space with the drawable and leaving one space before the time.
        final int firstSpanTextLength = 1;
        SpannableString lastLayer = new SpannableString("  " + CountTextFormatter.formatTimeAgo(comment.createdTime));
        lastLayer.setSpan(timeIconSpan, 0, firstSpanTextLength, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        textView.setText(lastLayer);

        String replyText = PostUtility.getLikeText(comment.isLiked, comment.likeCount);
        SpannableString replySpan = new SpannableString(replyText);
        // The span covers the text from getLikeText, so a tap on it goes to ReplyClickSpan, which
        // toggles the like.
        replySpan.setSpan(new ReplyClickSpan(this, replyText), 0, replySpan.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        textView.append(replySpan);
        // LinkMovementMethod is what lets the clickable spans receive taps.
        textView.setMovementMethod(LinkMovementMethod.getInstance());

        // The count segment is left out when likeCount is zero.
        if (comment.likeCount > 0) {
            if (unlikeIconSpan == null) {
                unlikeIconSpan = new DynamicDrawableSpan(DynamicDrawableSpan.ALIGN_BASELINE) {
                    @Override
                    public Drawable getDrawable() {
                        Drawable drawable = PfCommons.getAppContext().getResources().getDrawable(DrawableIds.bc_issue_comment_unlike);
                        if (drawable != null) {
                            drawable.setColorFilter(PfCommons.getAppContext().getResources().getColor(R.color.bc_color_main_style_hightlight), PorterDuff.Mode.MULTIPLY);
                            drawable.setBounds(0, 0, iconSize, iconSize);
                        }
                        return drawable;
                    }
                };
            }
            // Laid out like the time segment: icon at index 0, then a space and the count. For
            // example, likeCount 12 gives "  12", shown as icon, space, "12".
            SpannableString likeSpan = new SpannableString("  " + comment.likeCount);
            CommentSpan span = new CommentSpan(this, replyText, comment);
            likeSpan.setSpan(new ForegroundColorSpan(PfCommons.getAppContext().getResources().getColor(R.color.bc_color_main_style_hightlight)), 0, likeSpan.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            likeSpan.setSpan(unlikeIconSpan, 0, firstSpanTextLength, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            // The color and the CommentSpan both cover the whole segment, icon included, so a tap
            // on the icon also opens the liked-users list.
            likeSpan.setSpan(span, 0, likeSpan.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            textView.append(likeSpan);
            // A no-break space and a normal space separate the count from the reply link.
            textView.append("\u00A0 ");
        }

        // A bullet, a no-break space and a space come before the localized reply label.
        final String replyString = "\u2022" + "\u00A0 " + PfCommons.getAppContext().getString(StringResources.bc_post_comment_reply);
        textView.append(new LinkText.Builder(replyString, new LinkText.ClickListener() {
            @Override
            public void onClick(View v) {
                // Casts the clicked view to TextView. The owner passed on may be null if the host
                // has been cleared.
                TextView tv = (TextView) v;
                PostActionHost owner = ownerRef.get();
                PostUtility.replyToComment(owner, PostViewHelper.this, tv);
            }
        }));
    }
}
