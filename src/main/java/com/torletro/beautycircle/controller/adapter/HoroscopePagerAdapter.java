/*
 * Builds the pages of a daily horoscope pager, one page per post of a DailyHoroscope. Wrapped page
 * index i uses the i-th entries of the HoroscopeUtils sign arrays. instantiateItem fills each page
 * with the sign image and name, the date, text, tips, up to three random related posts and,
 * outside launcher mode, like, comment and circle buttons. When looping, the pager reports a huge
 * count and each raw position is reduced modulo the number of posts. setCallback arms a counter
 * that runs a callback once the related post images of one raw pager position have all reported a
 * change. currentIndex tracks the shown sign for playAnimationAt and openHoroscope.
 */
package com.torletro.beautycircle.controller.adapter;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.torletro.beautycircle.Intents;
import com.torletro.beautycircle.model.Post;
import com.torletro.beautycircle.model.Tags;
import com.torletro.beautycircle.utility.HoroscopeUtils;
import com.torletro.beautycircle.view.widgetpool.common.PostContentTextView;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import androidx.viewpager.widget.PagerAdapter;

import app.resources.DimenIds;
import app.resources.LayoutRes2;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import app.resources.ViewIds;

import app.util.BooleanUtils;
import app.util.CollectionUtils;
import app.util.RandomSource;
import app.util.ResourceUtils;

import w.PfImageView;

/**
 * The pager adapter of the daily horoscope cards.
 */
public class HoroscopePagerAdapter extends PagerAdapter {
    /**
     * Receives clicks on a page's post and on its related posts, after the adapter has already
     * opened the matching screen.
     */
    public interface OnHoroscopeActionListener {
        void onPostClick(Post post);
        void onRelatedPostClick(Tags.RelatedPosts relatedPost);

        /**
         * No-op default, so listener is never null unless set that way.
         */
        OnHoroscopeActionListener EMPTY = new OnHoroscopeActionListener() {
            @Override
            public void onPostClick(Post post) {
            }

            @Override
            public void onRelatedPostClick(Tags.RelatedPosts relatedPost) {
            }
        };
    }

    /**
     * Empty when the daily horoscope or its post list is null; otherwise post i belongs to sign i.
     */
    public final List<Post> posts;
    /**
     * Date shown on every page; falls back to the current time when no horoscope was given.
     */
    public final Long timeStamp;
    public final Activity activity;

    public OnHoroscopeActionListener listener = OnHoroscopeActionListener.EMPTY;

    /**
     * Picks the launcher card layout, shows the see-more button, hides the post buttons and makes
     * the whole page open the horoscope on click.
     */
    public final boolean launcherMode;
    /**
     * Wrapped index (0 to posts.size()-1) of the sign currently shown.
     */
    public int currentIndex;
    // Whether a click on the page opens the horoscope in launcher mode
    public boolean clickEnabled;
    // Whether the pages repeat endlessly
    public boolean looping;

    /**
     * Sign animations by wrapped index, filled as pages are built; allocated only when a horoscope
     * was given.
     */
    public AnimationDrawable[] animationDrawables;
    /**
     * Shared source used to pick related posts at random.
     */
    public static final SecureRandom random = RandomSource.getSecureRandom();

    // Runs once all related post images of the target page have loaded
    public Runnable loadCallback;
    /**
     * Raw, unwrapped pager position whose image loads are counted; -1 when no callback is armed.
     */
    public int targetPosition = -1;
    /**
     * Image loads still outstanding for targetPosition; counted only while loadCallback is set.
     */
    public int pendingCount;

    /** The signed-in user changed: the pages are made again for the new account. */
    public void refresh() {
        // getItemPosition returns POSITION_NONE, so this makes the pager drop and rebuild every
        // page.
        notifyDataSetChanged();
    }

    public HoroscopePagerAdapter(final Activity activity, HoroscopeUtils.DailyHoroscope dailyHoroscope, boolean launcherMode) {
        this.activity = activity;
        if (dailyHoroscope != null) {
            this.posts = dailyHoroscope.posts != null ? dailyHoroscope.posts : Collections.<Post>emptyList();
            animationDrawables = new AnimationDrawable[posts.size()];
            this.timeStamp = dailyHoroscope.timeStamp;
        } else {
            this.posts = Collections.emptyList();
            this.timeStamp = System.currentTimeMillis();
        }
        this.launcherMode = launcherMode;
    }

    /**
     * Open the corresponding horoscope details based on the current selection
     */
    public void openHoroscope() {
        // Post and sign are both looked up by currentIndex, so the sign sent in the URI matches
        // the shown page.
        Post post = posts.get(currentIndex);
        if (null != post) {
            final String host = activity.getString(R.string.bc_scheme) + "://" + activity.getString(R.string.bc_host_horoscope);
            final Uri uri = Uri.parse(host + "?sign=" + HoroscopeUtils.signs[currentIndex].toLowerCase(Locale.US));
            Intents.openUri(activity, uri, "", "");
            listener.onPostClick(post);
        }
    }

    /**
     * Start the animation at the position.
     * @return Whether there is such animation at the position.
     */
    public boolean playAnimationAt(int position) {
        // Wraps a raw looping position: with 12 posts, position 25 plays index 1. This needs at
        // least one post.
        currentIndex = position % posts.size();
        AnimationDrawable animationDrawable = animationDrawables[currentIndex];
        if (animationDrawable != null) {
            // Stopping first and resetting visibility makes the animation restart from its first
            // frame instead of continuing.
            animationDrawable.stop();
            animationDrawables[currentIndex].setVisible(true, true);
            animationDrawables[currentIndex].start();
            return true;
        }
        return false;
    }

    public String formatDate() {
        // Month and day without leading zeros, for example "3/5" for March 5.
        return new SimpleDateFormat("M/d", Locale.US).format(timeStamp).toUpperCase();
    }

    public final void incrementPending() {
        if (loadCallback != null) {
            ++pendingCount;
        }
    }

    public final void decrementPending() {
        if (loadCallback != null) {
            --pendingCount;
            // The callback runs when the count falls back to zero, that is, when the last counted
            // image has reported.
            if (pendingCount == 0) {
                loadCallback.run();
            }
        }
    }

    /**
     * Set the callback to be executed after the related post images of the target page are loaded.
     */
    public void setCallback(int targetPosition, Runnable callback) {
        this.loadCallback = callback;
        this.targetPosition = targetPosition;
        // Resets the count so loads counted for an earlier target do not delay the new callback.
        pendingCount = 0;
    }

    @Override
    public int getCount() {
        if (looping) {
            // With two or more posts, the pager gets an effectively endless range of positions.
            // With one post or none it keeps the real size, so a single page does not repeat.
            return posts.size() > 1 ? Integer.MAX_VALUE : posts.size();
        }
        return posts.size();
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    @Override
    public Object instantiateItem(ViewGroup collection, int position) {
        // The launcher layout lacks some views of the normal one, which is why every view lookup
        // below is null-checked.
        final int resId = launcherMode ? LayoutRes2.bc_item_daily_horscope_launcher : LayoutRes2.bc_item_daily_horscope;
        View view = View.inflate(activity, resId, null);
        if (!posts.isEmpty()) {
            // Pager position before wrapping around the posts
            final int requestedPosition = position;
            // Wraps the raw position to the post and sign index, for example 13 % 12 = 1.
            position = position % posts.size();
            final Post post = posts.get(position);
            Tags.HoroscopeTag hbTag = getHoroscopeTag(post);

            ImageView headImage = (ImageView) view.findViewById(ViewIds.daily_horo_title_image);
            TextView star = (TextView) view.findViewById(ViewIds.daily_horo_constellation_name);
            ViewGroup overall = (ViewGroup) view.findViewById(ViewIds.daily_horo_overall);
            TextView date = (TextView) view.findViewById(ViewIds.daily_horo_date);
            PostContentTextView description = (PostContentTextView) view.findViewById(ViewIds.daily_horo_description);
            TextView unlock_title = (TextView) view.findViewById(ViewIds.bc_unlock_daily_horoscope_title);
            LinearLayout photos = (LinearLayout) view.findViewById(ViewIds.daily_horo_imgs);
            View seeMore = view.findViewById(ViewIds.daily_horo_see_more_btn);

            if (headImage != null) {
                headImage.setImageResource(HoroscopeUtils.signImageIds[position]);
                // The sign image is expected to be an AnimationDrawable. It is stored by wrapped
                // index so playAnimationAt can restart it later.
                animationDrawables[position] = (AnimationDrawable) headImage.getDrawable();
            }
            if (star != null) {
                star.setText(HoroscopeUtils.signNameIds[position]);
            }
            for (int i = 0; i < overall.getChildCount(); ++i) {
                // Makes the first planeIdx children fully opaque; the rest keep their layout
                // alpha. For example, planeIdx 3 lights children 0, 1 and 2.
                if (hbTag != null && hbTag.planeIdx != null && i < hbTag.planeIdx) {
                    overall.getChildAt(i).setAlpha(1.f);
                }
            }
            if (seeMore != null) {
                seeMore.setVisibility(launcherMode ? View.VISIBLE : View.GONE);
            }
            if (unlock_title != null) {
                String unlock = activity.getString(R.string.bc_daily_horoscope_unlock_title);
                String sign = activity.getString(HoroscopeUtils.signNameIds[position]);
                // The unlock title resource is a format string that takes the localized sign name.
                unlock_title.setText(String.format(Locale.US, unlock, sign));
            }

            if (date != null) {
                date.setText(formatDate());
            }
            if (description != null) {
                String content = TextUtils.isEmpty(post.content) ? "" : post.content;

                if (hbTag != null && hbTag.tips != null) {
                    // Horoscope tips are appended after the post text, separated by a space.
                    content += " " + hbTag.tips;
                }
                description.setTextViewHTML(content);
            }

            // A copy, so removing the randomly picked items leaves the tag's list untouched.
            final List<Tags.RelatedPosts> relatedPosts = new ArrayList<>();
            if (hbTag != null && hbTag.relatedPosts != null) {
                relatedPosts.addAll(hbTag.relatedPosts);
            }
            if (photos != null) {
                // Screen width minus two 2dp margins, split into three square cells.
                final int dimen = ResourceUtils.getScreenWidth() - ResourceUtils.getDimen(DimenIds.t2dp) * 2;
                final int photoSize = dimen / 3;
                // Clears earlier children so the row never holds more than three cells.
                photos.removeAllViews();
                // Set up unlocked posts
                for (int i = 0; i < 3; ++i) {
                    if (relatedPosts.isEmpty()) {
                        break;
                    }
                    final View header = View.inflate(activity, LayoutRes2.bc_item_daily_horoscope_unlock_post, null);
                    header.setLayoutParams(new ViewGroup.LayoutParams(photoSize, photoSize));
                    PfImageView img = (PfImageView) header.findViewById(ViewIds.daily_horo_unlock_post_image);
                    View tryItBtn = header.findViewById(ViewIds.daily_horo_unlock_post_try_it);

                    // Removing each pick from the copy means no related post appears twice; fewer
                    // than three cells are shown if fewer related posts exist.
                    final Tags.RelatedPosts relatedPost = relatedPosts.remove(random.nextInt(relatedPosts.size()));
                    // Clears any previous change listener so only loads of the armed target page
                    // reach the counter.
                    img.setImageChangeListener(null);
                    // Compares the raw position, so setCallback must be given the pager position
                    // itself, not the wrapped index.
                    if (loadCallback != null && targetPosition == requestedPosition) {
                        // Counted before the image is requested, so the count already includes
                        // this image when its change is reported.
                        incrementPending();
                        img.setImageChangeListener(new PfImageView.ImageChangeListener() {
                            @Override
                            public void onImageChanged(ImageView imageView) {
                                decrementPending();
                            }
                        });
                    }
                    img.setImageURI(relatedPost.url);
                    img.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            String ref = launcherMode ? "YMK_Launcher_Card" : "Horoscope_Fortune";
                            Intents.openPostDetail(activity, relatedPost.id, true, 0, null, ref, ref);
                            listener.onRelatedPostClick(relatedPost);
                        }
                    });
                    // The try-it button is shown and wired only when the related post has a
                    // non-empty look URI.
                    if (relatedPost.lookUrl != null && !TextUtils.isEmpty(relatedPost.lookUrl.toString())) {
                        tryItBtn.setVisibility(View.VISIBLE);
                        tryItBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intents.openUri(activity, relatedPost.lookUrl, "", "");
                            }
                        });
                    }
                    photos.addView(header);
                }
            }

            // Set up the like, comment and circle buttons of the post
            final View bottomOption = view.findViewById(ViewIds.issue_bottom_option);
            // Post buttons belong only to the full page; the launcher card shows none of them.
            if (!launcherMode && bottomOption != null) {
                bottomOption.setVisibility(View.VISIBLE);

                final View btnLike = bottomOption.findViewById(ViewIds.issue_btn_like);
                if (btnLike != null) {
                    PfBasePostListAdapter.updateLikeButton(btnLike, BooleanUtils.toBoolean(post.isLiked), false);
                    btnLike.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PfBasePostListAdapter.onLikeClick(activity, v, post);
                        }
                    });
                    final TextView likeCount = (TextView) btnLike.findViewById(ViewIds.like_text);
                    PfBasePostListAdapter.setCountText(likeCount, post.likeCount);
                }

                final View btnComment = bottomOption.findViewById(ViewIds.issue_btn_comment);
                if (btnComment != null) {
                    btnComment.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PfBasePostListAdapter.openComments(activity, post);
                        }
                    });
                    final TextView commentCount = (TextView) btnComment.findViewById(ViewIds.issue_btn_comment_text);
                    PfBasePostListAdapter.setCountText(commentCount, post.commentCount);
                }

                final View btnCircleIt = bottomOption.findViewById(ViewIds.issue_btn_circle_it);
                if (btnCircleIt != null) {
                    btnCircleIt.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PfBasePostListAdapter.circleIt(activity, post);
                        }
                    });
                    final TextView circleItCount = (TextView) btnCircleIt.findViewById(ViewIds.issue_btn_circle_it_text);
                    PfBasePostListAdapter.setCountText(circleItCount, post.circleInCount);
                }
            }

            if (launcherMode) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Launcher pages open the horoscope only after clicks are enabled through
                        // setClickEnabled.
                        if (clickEnabled) {
                            openHoroscope();
                        }
                    }
                });
            }
        }
        // The view itself is returned as the page key, which is what isViewFromObject compares
        // against.
        collection.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup collection, int position, Object view) {
        collection.removeView((View) view);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    public void setCurrentIndex(int currentIndex) {
        if (!CollectionUtils.isEmpty(posts)) {
            // Wraps raw pager positions like playAnimationAt does, and is ignored when there are
            // no posts.
            this.currentIndex = currentIndex % posts.size();
        }
    }

    public void setListener(@NonNull OnHoroscopeActionListener listener) {
        this.listener = listener;
    }

    public void setClickEnabled(boolean clickEnabled) {
        this.clickEnabled = clickEnabled;
    }

    @Override
    public int getItemPosition(Object object) {
        // -2 is PagerAdapter.POSITION_NONE, so after notifyDataSetChanged each existing page is
        // destroyed and built again.
        return -2;
    }

    @Nullable
    public final Tags.HoroscopeTag getHoroscopeTag(Post post) {
        Tags.HoroscopeTag hbTag = null;
        // Returns null unless the post, its tags and the horoscope tag are all present, so callers
        // must check for null.
        if (post != null && post.tags != null && post.tags.horoscopeTag != null) {
            hbTag = post.tags.horoscopeTag;
        }
        return hbTag;
    }
}
