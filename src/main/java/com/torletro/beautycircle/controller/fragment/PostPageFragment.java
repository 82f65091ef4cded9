/*
 * Hosts a swipeable ViewPager of posts inside PostActivity and reports viewing analytics as the
 * user moves between them. onCreateView takes the post source from the fragment arguments or the
 * activity intent. It then either adopts a pre-loaded list handed over through the static
 * Intents.postListAdapter or queries a single post by id. The inner PagerAdapter builds page views
 * through PostViewHelper and asks for the next page of 20 when the last post is instantiated. The
 * page-change listener, refresh, onPause and onResume share the timing fields viewStartTime,
 * videoWatchStart and totalViewTime, emitting events and resetting them on each page switch or
 * pause.
 */
package com.torletro.beautycircle.controller.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.network.response.BaseResponse;
import app.resources.ConfigManager;
import app.resources.LayoutRes2;
import app.resources.ViewIds;
import app.util.BooleanUtils;
import analytics.HowToEvent;
import analytics.PostDurationEvent;
import analytics.PostEvent;
import analytics.PostPageViewEvent;
import com.torletro.beautycircle.BaseActivity;
import com.torletro.beautycircle.BaseArcMenuActivity;
import com.torletro.beautycircle.Intents;
import com.torletro.beautycircle.controller.activity.PostActivity;
import com.torletro.beautycircle.controller.adapter.PostDataSource;
import com.torletro.beautycircle.model.AdPost;
import com.torletro.beautycircle.model.BCTileImage;
import com.torletro.beautycircle.model.Creator;
import com.torletro.beautycircle.model.Post;
import com.torletro.beautycircle.utility.RefreshManager;
import com.torletro.beautycircle.utility.VideoUtils;
import com.torletro.beautycircle.utility.post.PostActionHost;
import com.torletro.beautycircle.utility.post.PostUtility;
import com.torletro.beautycircle.utility.post.PostViewHelper;
import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;
import com.renvivel.model.Model;
import com.pf.common.utility.Log;
import com.pf.common.utility.PromisedTask;
import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.Iterator;

import org.checkerframework.checker.nullness.compatqual.NullableDecl;

public class PostPageFragment extends Fragment implements PostActionHost {
    /**
     * Static, so one value is shared by every instance of this fragment. It records how the
     * current page was reached ("click", "swipe" or "resume"), is sent as the source in post view
     * events, and is what getTitle returns.
     */
    public static String sourceType = "click";
    @Nullable public PostViewHelper postHelper;
    @Nullable public ViewPager viewPager;
    @Nullable public View rootView;
    /**
     * Static flag that lets refresh report a view only once until onPause clears it; shared across
     * all instances of this fragment.
     */
    public static boolean postViewShown = false;
    /**
     * Backing list for pagerAdapter; an index here is the same as the ViewPager position and the
     * PostViewHelper page index.
     */
    public final ArrayList<Post> posts = new ArrayList<>();
    /**
     * Position of the page being shown; updated in onPageSelected and used by most callbacks to
     * look up the active page view.
     */
    public int currentIndex = 0;
    public PostDataSource adapter;
    /**
     * Timing fields in milliseconds from System.currentTimeMillis. viewStartTime marks when the
     * current page's viewing session began, totalViewTime accumulates video watch time, and
     * videoWatchStart is the start of a running watch interval, with 0 meaning none.
     */
    public Long viewStartTime = 0L;
    public Long totalViewTime = 0L;
    public Long videoWatchStart = 0L;
    /**
     * Set whenever a post with an extLookUrl is shown, in refresh and onPageSelected.
     */
    public Long extLookStartTime = 0L;
    /**
     * postId of the last post for which a how-to show event was sent from onPageSelected; used
     * there to avoid resending for the same post.
     */
    public long lastPostKey;
    public String sourceTag;
    public String sourceCampaign;
    public PostActivity postActivity;
    public boolean fromAppTutorial;
    /**
     * Set through setPostId from the PostActionHost interface; it is separate from the local
     * postId that onCreateView resolves.
     */
    public long postId;
    public long userId;

    /**
     * Clears the busy state of postHelper after returning from either of two request codes; does
     * nothing when the helper has not been created yet.
     */
    public final void handleRequestCode(int requestCode) {
        if (postHelper != null) {
            if (requestCode == 48163 ||
                    requestCode == Intents.REQUEST_CIRCLE_IT) {
                postHelper.setBusy(false);
            }
        }
    }

    /**
     * Dispatches activity results by request code to the page view at currentIndex. Depending on
     * the code, it refreshes the page after an update, marks it edited, closes the page via
     * finishPost for edit result 48257, applies a circle-in result, or reloads it.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.infoArgs("requestCode: ", String.valueOf(requestCode),
                ", resultCode: ", String.valueOf(resultCode),
                ", data: ", data);

        super.onActivityResult(requestCode, resultCode, data);

        // Runs before the dispatch below, so the busy flag is cleared whatever the result code is.
        handleRequestCode(requestCode);

        if ((requestCode == 48149 ||
                requestCode == 48163) && resultCode == Activity.RESULT_OK) {
            PostUtility.PostItemView postView = postHelper.getPostView(currentIndex);
            if (postView != null) {
                postView.onUpdated();
            }
        }
        else if (requestCode == 48150) {
            if (resultCode == Activity.RESULT_OK) {
                PostUtility.PostItemView postView = postHelper.getPostView(currentIndex);
                if (postView != null) {
                    postView.onEdited();
                }
            }
            else if (resultCode == 48257) {
                finishPost();
            }
        } else if (requestCode == Intents.REQUEST_CIRCLE_IT) {
            // For the circle-in request, only the RESULT_LOGIN result code is acted on. The
            // returned data carries the shared post as JSON under ShareInPost.
            if (resultCode == Intents.RESULT_LOGIN) {
                postActivity.handleShareResult(postActivity, data);
                if (data != null) {
                    Post post = Model.parseFromJSON(Post.class, data.getStringExtra("ShareInPost"));
                    PostUtility.PostItemView postView = postHelper.getPostView(currentIndex);
                    if (postView != null) {
                        // The circle-in count is a boxed value that may be null, so it is
                        // incremented only when present; isCircled is set either way.
                        if (postView.getPost().circleInCount != null) {
                            postView.getPost().circleInCount++;
                        }
                        postView.getPost().isCircled = true;
                        // The page's post is changed in place and then pushed back through
                        // updatePost and bindPost, so the page redraws with the new count and
                        // circle state.
                        postView.updatePost(postView.getPost());
                        postView.bindPost(postView.getPost());
                        PostUtility.refreshCircleState(postView, true);
                    }
                    // The post parsed from the result, not the page's own post, is passed to
                    // BCTileImage; a parse that yields null skips this.
                    if (post != null) {
                        BCTileImage.updateSharedPost(post);
                    }
                }
            }
        } else if (requestCode == 48148 ||
                requestCode == 48176) {
            PostUtility.PostItemView postView = postHelper.getPostView(currentIndex);
            if (postView != null) {
                postView.reload();
            }
        }
    }

    public RefreshManager.RefreshListener refreshListener;

    /**
     * Registers a follow-change listener. onDestroy removes this same instance, so the
     * refreshListener field must not be reassigned in between.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        refreshListener = new RefreshManager.RefreshListener() {
            @Override
            public void onRefreshEvent(Bundle param) {
                // The Bundle carries followFlag; a missing key reads as false, the default of
                // Bundle.getBoolean.
                if (param != null) {
                    boolean followFlag = param.getBoolean("followFlag");
                    PostUtility.PostItemView postView = postHelper.getPostView(currentIndex);
                    if (postView != null) {
                        postView.setFollowFlag(followFlag);
                        postView.reload();
                    }
                }
            }
        };
        RefreshManager.followChangeEvent.addListener(refreshListener);
    }

    /**
     * Closes the page when the post-not-found dialog is cancelled; onCreateView passes it to
     * showPostNotFound.
     */
    public final DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            finishPost();
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated before the activity check, so a view is returned even when no PostActivity is
        // found.
        rootView = inflater.inflate(LayoutRes2.bc_unit_post, container, false);

        postActivity = (PostActivity)getActivity();

        if (postActivity == null) {
            Log.wtfThrowable("PostFragment", new RuntimeException("Cannot find PostActivity"));
            return rootView;
        }

        // Post id and intent come from the fragment arguments first; when the arguments hold no
        // intent, the activity's intent is used.
        Bundle bundle = getArguments();
        long postId = 0;
        Intent intent = null;
        if (bundle != null) {
            postId = bundle.getLong("PostId");
            intent = bundle.getParcelable("Intent");
        }
        if (intent == null) {
            intent = postActivity.getIntent();
        }
        // PostViewHelper parses the intent into intentParams. A non-empty source type is kept in
        // sourceTag and sourceCampaign, so onResume can put it back into BaseActivity.
        postHelper = PostViewHelper.create(this, postActivity, intent);
        if (!TextUtils.isEmpty(postHelper.intentParams.sourceType)) {
            sourceTag = postHelper.intentParams.sourceType;
            sourceCampaign = postHelper.intentParams.sourceId;
            BaseActivity.setSourceType(sourceTag);
            BaseActivity.setSourceId(postHelper.intentParams.sourceId);
        }

        if (intent != null) {
            Uri uri = intent.getData();
            // getBooleanQueryParameter gives false when the parameter is absent, and also for the
            // values "false" and "0".
            fromAppTutorial = uri != null && uri.getBooleanQueryParameter("fromAppTutorialAction", false);
        }
        // Reset here because sourceType is static and may still hold a value from another instance
        // or from a previous pause.
        sourceType = "click";
        // Must run before the list handoff below, which calls pagerAdapter.notifyDataSetChanged
        // and viewPager.setCurrentItem.
        initViewPager(rootView);

        String referrerCampaign =  intent != null ? intent.getStringExtra("referrerCampaign") : null;
        boolean isFromPush = "notification".equals(referrerCampaign);
        postActivity.launchSource = isFromPush ? "push_notification" : "in_app";

        boolean hasListAdapter;
        // A nonzero PostId in the arguments means a single-post page with no shared list;
        // otherwise the intent decides. Example: arguments PostId 0, no intent PostId, and intent
        // Post JSON with postId 42 gives postId 42, and that post becomes the activity's initial
        // post.
        if (postId == 0) {
            hasListAdapter = intent != null && intent.getBooleanExtra("HasListAdapter", false);
            postId = intent != null ? intent.getLongExtra("PostId", -1) : -1;
            if (postId == -1) {
                String postJson = intent != null ? intent.getStringExtra("Post") : null;
                if (postJson != null) {
                    Post post = Model.parseFromJSON(Post.class, postJson);
                    // If the JSON has no id or fails to parse, postId stays -1 and the query below
                    // is made with -1.
                    postId = (post != null && post.postId != null) ? post.postId : postId;

                    postActivity.setInitialPost(post);
                }
            }
        } else {
            hasListAdapter = false;
        }

        // Asks for the normal layout and hides the empty one; setFlags acts only once getView
        // returns a view.
        setFlags(true, false);

        if ("ymk".equals(BaseActivity.getSourceApp())) {
            HowToEvent.setFormerPage("ymk");
        }

        // The shared list in Intents.postListAdapter is used only when the intent asked for it;
        // otherwise it is cleared so an earlier list is not picked up.
        if (!hasListAdapter) {
            Intents.postListAdapter = null;
        }
        final PostDataSource pendingAdapter = Intents.postListAdapter;
        if (pendingAdapter != null) {
            adapter = pendingAdapter;
            // Cleared right after being taken, so the static handoff serves a single fragment.
            Intents.postListAdapter = null;
            // Keeps non-null posts whose id is above -100, and the loop below also drops AdPost
            // items. Example: ids 5, null, -100 and -99 keep 5 and -99.
            final Predicate<Post> filter = new Predicate<Post>() {
                @Override
                public boolean apply(@NullableDecl Post post) {
                    return post != null && (post.postId != null && post.postId > -100L);
                }
            };
            posts.addAll(Collections2.filter(pendingAdapter.getAll(), filter));
            Iterator<Post> itor = posts.iterator();
            while (itor.hasNext()) {
                if (itor.next() instanceof AdPost)
                    itor.remove();
            }
            pagerAdapter.notifyDataSetChanged();
            // Jumps without animation to the first post whose id, compared after
            // BooleanUtils.unbox, equals the requested one. If none matches, currentIndex stays 0.
            for (int i = 0; i < posts.size(); ++i) {
                if (BooleanUtils.unbox(posts.get(i).postId) == postId) {
                    currentIndex = i;
                    viewPager.setCurrentItem(currentIndex, false);
                    break;
                }
            }
        } else {
            // Copied to a final local because the callback needs the id and postId is reassigned
            // above.
            final long requestedPostId = postId;
            com.torletro.beautycircle.model.Post.queryPost(postId).chainTo(new PromisedTask.ResultTask<Post>() {
                @Override
                public void onResult(Post post) {
                    // A missing post is replaced by an empty Post carrying the requested id, so
                    // the pager still has one page. Cancelling the not-found dialog closes the
                    // page through cancelListener.
                    if (post == null) {
                        post = new Post();
                        post.postId = requestedPostId;
                        postActivity.showPostNotFound(cancelListener);
                    }
                    posts.add(post);
                    pagerAdapter.notifyDataSetChanged();
                }
            });
        }

        return rootView;
    }

    /**
     * Unregisters the listeners added in onCreate and initViewPager.
     */
    @Override
    public void onDestroy() {
        RefreshManager.followChangeEvent.removeListener(refreshListener);
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(pageChangeListener);
        }
        super.onDestroy();
    }

    /**
     * Closes the current page's viewing session. It emits duration, page view and post events
     * measured from viewStartTime, then resets the timers so the next session starts at pause
     * time. Example: viewStartTime 10000 and now 25000 report 15000 ms.
     */
    @Override
    public void onPause() {
        PostUtility.PostItemView currentPostView = postHelper.getPostView(currentIndex);
        if (currentPostView != null) {
            Long now = System.currentTimeMillis();
            Post post = currentPostView.getPost();
            // A duration event is sent only for posts in at least one circle that map to a
            // business id.
            if (post != null && post.circles != null && !post.circles.isEmpty()) {
                String businessId = PostUtility.getBusinessId(post);

                if (businessId != null) {
                    new PostDurationEvent(
                            businessId,
                            (now - viewStartTime),
                            "postview",
                            postHelper.intentParams.slide,
                            0L,
                            0L);
                }
            }
            new PostPageViewEvent(Long.toString(currentPostView.postId), BaseActivity.getSourceApp(), viewStartTime, now);

            // Adds any open video watch interval to totalViewTime before reporting.
            if (videoWatchStart > 0) {
                totalViewTime += (System.currentTimeMillis() - videoWatchStart);
            }

            String postType = post != null ? post.postType : null;
            String postCategory = post != null ? post.getCategory() : null;
            // For video posts only, reads a watch time stored in ConfigManager under
            // VIDEO_WATCH_TIME; that value is reset to 0 after the event is built.
            Long postWatchTime = (post != null && VideoUtils.isVideoUri(post.getMediaUri())) ?
                    ConfigManager.getInstance().getLong("VIDEO_WATCH_TIME") : null;

            new PostEvent(
                    now - viewStartTime,
                    postWatchTime,
                    totalViewTime,
                    postType,
                    postCategory,
                    postHelper.intentParams.source,
                    BaseActivity.getSourcePage(),
                    currentPostView.getSourceInfo());

            ConfigManager.getInstance().putLong("VIDEO_WATCH_TIME", 0L);
            // Restarting at the current time rather than 0 keeps later durations measured from
            // this pause.
            viewStartTime = System.currentTimeMillis();
            videoWatchStart = 0L;
            totalViewTime = 0L;

            currentPostView.onPause();
        }
        // Marks the next show as a resume and lets refresh report the view again when the fragment
        // returns.
        sourceType = "resume";
        postViewShown = false;
        super.onPause();
    }

    /**
     * Restores the source saved in onCreateView into BaseActivity before refresh reports the view,
     * then resumes the current page.
     */
    @Override
    public void onResume() {
        BaseActivity.setSourceType(sourceTag);
        BaseActivity.setSourceId(sourceCampaign);
        refresh();
        super.onResume();
        PostUtility.PostItemView currentPostView = postHelper.getPostView(currentIndex);
        if (currentPostView != null) {
            currentPostView.onResume();
        }
    }

    /**
     * Attaches the listener and adapter fields to the pager. Both are set at construction, so they
     * exist by the time onCreateView calls this.
     */
    public final void initViewPager(View view) {
        viewPager = (ViewPager) view.findViewById(ViewIds.post_view_pager);
        viewPager.addOnPageChangeListener(pageChangeListener);
        viewPager.setAdapter(pagerAdapter);
    }

    /**
     * Drives the per-page session: on selection it ends the session of the page being left and
     * starts one for the new page.
     */
    public ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Any scroll marks the next selection as a swipe; onPause later sets "resume", and
            // onCreateView or setPost set "click".
            sourceType = "swipe";
        }

        @Override
        public void onPageSelected(int position) {
            Log.debugArgs(position);
            // currentIndex still points to the page being left, because it is updated only after
            // this block.
            PostUtility.PostItemView currentPostView = postHelper.getPostView(currentIndex);
            if (currentPostView != null) {
                if (videoWatchStart > 0) {
                    totalViewTime += (System.currentTimeMillis() - videoWatchStart);
                }
                Long now = System.currentTimeMillis();
                // A post event for the page being left is sent only when some video watch time was
                // accumulated.
                if (totalViewTime > 0) {
                    String postType = currentPostView.getPost() != null ? currentPostView.getPost().postType : null;
                    String postCategory = currentPostView.getPost() != null ? currentPostView.getPost().getCategory() : null;
                    new PostEvent(
                            now - viewStartTime,
                            null,
                            totalViewTime,
                            postType,
                            postCategory,
                            postHelper.intentParams.source,
                            BaseActivity.getSourcePage(),
                            currentPostView.getSourceInfo());
                }
                videoWatchStart = 0L;
                totalViewTime = 0L;
                currentPostView.onHide();
            }
            // From here on, currentIndex refers to the newly selected page.
            currentIndex = position;
            currentPostView = postHelper.getPostView(position);

            if (currentPostView != null) {
                currentPostView.onShow();
                // Loads the content only if instantiateItem has not already done so.
                if (!currentPostView.isLoaded() ) {
                    currentPostView.load();
                }
                Long now = System.currentTimeMillis();
                // The page view event uses the previous viewStartTime, so it spans from the last
                // reset up to this selection.
                new PostPageViewEvent(Long.toString(currentPostView.postId), BaseActivity.getSourceApp(), viewStartTime, now);
                Creator creator = currentPostView.getPost().creator;
                if (creator != null) {
                    Post post = currentPostView.getPost();
                    String businessId = PostUtility.hasAppSource(post) ? PostUtility.getAppSource(post.appName, post.postSource) : null;
                    new PostEvent(
                            "postview",
                            "show",
                            currentPostView.postId,
                            creator.userId,
                            sourceType,
                            null,
                            null,
                            null,
                            PostPageFragment.this.postActivity.launchSource,
                            postHelper.intentParams.source,
                            BaseActivity.getSourcePage(),
                            currentPostView.getPost(),
                            businessId);
                }
                // The new page's viewing session starts here.
                viewStartTime = System.currentTimeMillis();

                Post post = posts.get(currentIndex);

                // A how-to show event is sent only for posts with an extLookUrl whose id differs
                // from lastPostKey, so selecting the same post again right away does not resend
                // it.
                if (post != null && post.extLookUrl != null && !post.extLookUrl.isEmpty() &&
                        lastPostKey != BooleanUtils.unbox(post.postId)) {
                    extLookStartTime = System.currentTimeMillis();
                    if (VideoUtils.isVideoUri(post.getMediaUri())) {
                        new HowToEvent(BaseActivity.getSourceApp(), "show", "video", post.postId, 0L);
                    } else {
                        new HowToEvent(BaseActivity.getSourceApp(), "show", "picture", post.postId, 0L);
                    }
                    lastPostKey = BooleanUtils.unbox(post.postId);
                }

                // Tells PostActivity which post is current, then starts playback on the new page.
                openPost(post);
                currentPostView.play();
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {}
    };

    /**
     * Reports the current post as shown, at most once until onPause clears postViewShown, and
     * returns early when no posts have arrived yet. The how-to event is sent before the loaded
     * check. The post view events and the POSTVIEW action follow only once the page view exists
     * and is loaded.
     */
    @Override
    public void refresh() {
        if (posts.isEmpty() || postViewShown) {
            return;
        }

        Post post = posts.get(currentIndex);
        if (post != null && post.extLookUrl != null && !post.extLookUrl.isEmpty()) {
            extLookStartTime = System.currentTimeMillis();
            if (VideoUtils.isVideoUri(post.getMediaUri())) {
                new HowToEvent(BaseActivity.getSourceApp(), "show", "video", post.postId, 0L);
            } else {
                new HowToEvent(BaseActivity.getSourceApp(), "show", "picture", post.postId, 0L);
            }
            lastPostKey = BooleanUtils.unbox(post.postId);
        }

        PostUtility.PostItemView currentPostView = postHelper.getPostView(currentIndex);
        if (currentPostView == null || !currentPostView.isLoaded()) {
            return;
        }

        // Related-post events are sent only when the page view reports both isFromPostList and
        // isFromPostView. A horoscope event is added when the post has a horoscope tag id.
        if (post != null && post.creator != null && currentPostView.isFromPostList() && currentPostView.isFromPostView()) {
            new PostEvent(
                    "postview",
                    "related_post_show",
                    post.postId,
                    post.creator.userId,
                    sourceType,
                    null,
                    null,
                    null,
                    this.postActivity.launchSource,
                    postHelper.intentParams.source,
                    BaseActivity.getSourcePage(),
                    post);
            if (post.tags != null && post.tags.horoscopeTag != null && post.tags.horoscopeTag.horoscopeId != null) {
                new PostEvent(
                        "postview",
                        "horoscope_post",
                        post.postId,
                        post.creator.userId,
                        sourceType,
                        null,
                        null,
                        null,
                        null,
                        postHelper.intentParams.source,
                        BaseActivity.getSourcePage(),
                        null,
                        post.tags.horoscopeTag.horoscopeId,
                        post.postType
                );
            }
        }

        // Restarts the view timer, so onPause measures from this report.
        viewStartTime = System.currentTimeMillis();

        if (post != null && post.creator != null) {
            Post currentPost = currentPostView.getPost();
            String businessId = PostUtility.hasAppSource(currentPost) ? PostUtility.getAppSource(currentPost.appName, currentPost.postSource) : null;
            new PostEvent(
                    "postview",
                    "show",
                    post.postId,
                    post.creator.userId,
                    sourceType,
                    null,
                    null,
                    null,
                    this.postActivity.launchSource,
                    postHelper.intentParams.source,
                    BaseActivity.getSourcePage(),
                    currentPost,
                    businessId);
            // The group id of the shared list, if there is one, goes with the POSTVIEW action; it
            // is null for single-post pages.
            PostDataSource adapter = this.adapter;
            String group = adapter != null ? adapter.getGroupId() : null;
            postActivity.sendPostAction(BaseArcMenuActivity.PostAction.POSTVIEW, post.postId, "postview", group);
        }
        // Set even when the post had no creator, so refresh does nothing more until onPause.
        postViewShown = true;
    }

    /**
     * Pages are PostItemView objects held by postHelper and indexed by their position in posts;
     * the pager count follows the size of posts.
     */
    public final PagerAdapter pagerAdapter = new PagerAdapter() {
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the page's view from the pager and drops it from postHelper, so a later
            // instantiateItem builds it again.
            if (object instanceof PostUtility.PostItemView) {
                PostUtility.PostItemView postView = (PostUtility.PostItemView)object;
                container.removeView(postView.view);
                postHelper.removePostView(postView);
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            Log.debugArgs(position);

            PostUtility.PostItemView postView = null;
            // A position beyond posts returns null as the page object.
            if (position < posts.size()) {
                postView = postHelper.getPostView(position);
                if (postView == null) {
                    Post post = posts.get(position);
                    postHelper.addPostView(container, position, post, fromAppTutorial);
                    postView = postHelper.getPostView(position);

                }
                // Only the page at currentIndex is loaded and played here; neighbouring pages the
                // ViewPager creates off-screen wait for onPageSelected.
                if (postView != null && position == currentIndex) {
                    Log.debugArgs("PostId = ", postView.postId);
                    if (!postView.isLoaded()) {
                        postView.load();
                        postView.play();
                    }
                }
            }

            // Load the next page when the last loaded post is reached
            if (adapter != null && position == posts.size()-1) {
                // A fetch fires each time the last position is instantiated, asking for the page
                // after it with 20 items. Example: with 40 posts, position 39 calls fetchPage(40,
                // 20).
                new PromisedTask<Void, Void, ArrayList<Post>>() {
                    @Override
                    public ArrayList<Post> doWork(Void input) {
                        // Rechecks the adapter when the background work actually runs.
                        if (null == adapter) {
                            return null;
                        }
                        // This local posts shadows the posts field only inside doWork.
                        BaseResponse<Post> posts = adapter.fetchPage(position+1, 20);
                        return posts != null ? posts.results : null;
                    }
                }.execute2(null).chainTo(new PromisedTask.ResultTask<ArrayList<Post>>() {
                    @Override
                    public void onResult(ArrayList<Post> result) {
                        // A null response or null results end here without changing the list.
                        if (result == null) {
                            return;
                        }

                        final Predicate<Post> filter = new Predicate<Post>() {
                            @Override
                            public boolean apply(@NullableDecl Post post) {
                                return post != null && (post.postId != null && post.postId > -100L);
                            }
                        };

                        // Applies the same id filter as onCreateView before appending, then tells
                        // the pager the count changed.
                        posts.addAll(Collections2.filter(result, filter));
                        pagerAdapter.notifyDataSetChanged();
                    }
                });
            }
            return postView;
        }

        @Override
        public int getCount() {
            return posts.size();
        }

        // A child view belongs to a page object when the view's tag equals that object's hashCode,
        // boxed as an Integer.
        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view.getTag().equals(object.hashCode());
        }
    };

    /**
     * Replaces the post only on a single-post page and only when the ids match; otherwise the call
     * is ignored. The replacement is then reported as a click through refresh, which still returns
     * early while postViewShown is set.
     */
    @Override
    public void setPost(Post post) {
        if (posts.size() == 1) {
            Post oldPost = posts.get(0);

            if (oldPost != null && oldPost.postId != null && oldPost.postId.equals(post.postId)) {
                posts.set(0, post);
                sourceType = "click";
                refresh();
            }
        }
    }

    @Override
    public void setPostId(long postId) {
        this.postId = postId;
    }

    @Override
    public long getPostId() {
        return postId;
    }

    @Override
    public long getUserId() {
        return userId;
    }

    @Override
    public PostDataSource getAdapter() {
        return adapter;
    }

    @Override
    public int getPosition() {
        return currentIndex;
    }

    /**
     * Casts the host activity; like getActivity, it yields null when the fragment is detached.
     */
    @Override
    public BaseActivity getActivity3() {
        return (BaseActivity)super.getActivity();
    }

    @Override
    public View getView2() {
        return rootView;
    }

    /**
     * Returns the static sourceType value rather than a display title.
     */
    @Override
    public String getTitle() {
        return sourceType;
    }

    @Override
    public void setUserId(long userId) {
        this.userId = userId;
    }

    public PostUtility.PostItemView getCurrentPostItem() {
        return postHelper.getPostView(currentIndex);
    }

    public PostViewHelper getPostHelper() {
        return postHelper;
    }

    public void openPost(Post post) {
        postActivity.setCurrentPost(post);
    }

    /**
     * Switches between the empty and normal layouts. The normal layout is made INVISIBLE rather
     * than GONE, so it keeps its space. Does nothing before the fragment's view exists.
     */
    @Override
    public void setFlags(boolean showNormal, boolean showEmpty) {
        View rootView = getView();
        if (rootView != null) {
            View empty = rootView.findViewById(ViewIds.empty_layout);
            if (empty != null) {
                empty.setVisibility(showEmpty ? View.VISIBLE : View.GONE);
            }

            View normal = rootView.findViewById(ViewIds.normal_layout);
            if (normal != null) {
                normal.setVisibility(showNormal ? View.VISIBLE : View.INVISIBLE);
            }
        }
    }

    /**
     * Returns the same field as getPostId, which is 0 if setPostId was never called.
     */
    @Override
    public long getPostIdOrNull() {
        return postId;
    }

    /**
     * Asks PostActivity to close the page and always reports true.
     */
    public boolean finishPost() {
        postActivity.closePage();
        return true;
    }
}
