/*
 * Shows horoscope posts in a vertical list, one row per entry picked from the server's "Monthly"
 * board. Call setMonthIndex before loading, because loadPosts takes the entry at monthIndex from
 * each monthly list. fetchMonthlyPosts requests the board page by page: the shared seq field holds
 * the cursor, and each response moves it on. The binding step hides the usual post header parts
 * and labels each row with a month counted back from the current one by the row's position.
 */
package com.torletro.beautycircle.controller.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.resources.ViewIds;
import app.network.response.BaseResponse;
import app.util.CollectionUtils;

import com.torletro.beautycircle.Intents;
import com.torletro.beautycircle.model.Post;
import com.torletro.beautycircle.model.network.FeatureFlags;
import com.torletro.beautycircle.model.network.NetworkPost;
import com.torletro.beautycircle.utility.AccountManager;
import com.torletro.beautycircle.utility.HoroscopeUtils;
import com.pf.common.database.CacheStore;
import com.pf.common.utility.Log;
import com.pf.common.utility.PromisedTask;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

@SuppressLint("ViewConstructor")
public class HoroscopePostListAdapter extends PfBasePostListAdapter {
    /**
     * Index into every monthly list. It must lie between 0 and HoroscopeUtils.TYPES.length - 1,
     * otherwise loadPosts returns null instead of a response.
     */
    public int monthIndex;

    public HoroscopePostListAdapter(Activity activity, ViewGroup parentView, int layoutId, PostAdapterListener listener) {
        super(activity, parentView, layoutId, HoroscopePostListAdapter.class.getName(), listener, true);
        // Sets the inherited page size to three for this list.
        pageSize = 3;
    }

    @Override
    public void onBindPostViewHolder(Post post, int position, PostListViewHolder holder) {
        super.onBindPostViewHolder(post, position, holder);
        holder.root.findViewById(ViewIds.post_top_panel).setVisibility(View.GONE);
        holder.root.findViewById(ViewIds.post_title).setVisibility(View.GONE);
        holder.root.findViewById(ViewIds.post_horoscope_header).setVisibility(View.VISIBLE);
        // Only the first row shows the section title; every row still gets its own month label
        // below.
        if (position == 0) {
            holder.root.findViewById(ViewIds.post_horoscope_header_title).setVisibility(View.VISIBLE);
        } else {
            holder.root.findViewById(ViewIds.post_horoscope_header_title).setVisibility(View.GONE);
        }

        Calendar c = Calendar.getInstance();
        int nowYear = c.get(Calendar.YEAR);
        // Position counts months back from now. Example: on a date in March, position 2 gives
        // January of the same year, and position 3 gives December of the previous year, which
        // takes the two-digit-year format.
        c.add(Calendar.MONTH, -position);
        String dateText;
        if (c.get(Calendar.YEAR) == nowYear) {
            // Locale.US keeps the month abbreviation in English whatever the device locale is, and
            // the result is then upper-cased.
            dateText = new SimpleDateFormat("MMM", Locale.US).format(c.getTime()).toUpperCase(Locale.US);
        } else {
            dateText = new SimpleDateFormat("MMM yy", Locale.US).format(c.getTime()).toUpperCase(Locale.US);
        }
        ((TextView) holder.root.findViewById(ViewIds.post_horoscope_header_index)).setText(dateText);
    }

    @Override
    public BaseResponse<Post> loadPosts(int offset, int limit, boolean pullFreshData) {
        Long accountId = AccountManager.getUserId();

        // An out-of-range index gives null, not an empty response, so callers see it differently
        // from "no posts".
        if (monthIndex < 0 || monthIndex >= HoroscopeUtils.TYPES.length)
            return null;

        BaseResponse<Post> response = new BaseResponse<>();
        response.results = new ArrayList<>();

        NetworkPost.BoardPostsResponse feeds = fetchMonthlyPosts(limit, "Monthly", accountId);
        // A failed fetch or an empty board gives a response with an empty results list.
        if (feeds == null || CollectionUtils.isEmpty(feeds.results))
            return response;

        // Pick the entry at the selected index from every monthly list
        for (ArrayList<Post> monthly : feeds.results) {
            // Null lists, and lists too short to hold the selected index, add no row for that
            // month.
            if (monthly == null || monthIndex >= monthly.size())
                continue;
            response.results.add(monthly.get(monthIndex));
        }


        return response;
    }

    @Override
    public void onPostSelected(Post post) {
        if (post.postId != null) {
            Intents.openPostDetail(activity, post.postId, true, 0, null, null, "Horoscope_Fortune");
        }
    }

    public void setMonthIndex(int monthIndex) {
        this.monthIndex = monthIndex;
    }

    /**
     * The list's address is cached (under "listHoroscope") only when every link from FeatureFlags.response down is non-null.
     * Otherwise nothing is stored.
     */
    public void cacheHoroscope() {
        if (FeatureFlags.response != null && FeatureFlags.response.post != null && FeatureFlags.response.post.listHoroscope != null) {
            CacheStore.getInstance().put("listHoroscope", FeatureFlags.response.post.listHoroscope);
        }
    }

    public final NetworkPost.BoardPostsResponse fetchMonthlyPosts(int size, String boardName, Long accountId) {
        NetworkPost.BoardPostsResponse monthlyPosts = null;
        try {
            // Sends the current seq cursor with the current time and the account id; the task
            // chain stores the new cursor, then applies the base error check, and its result is
            // returned.
            monthlyPosts = (NetworkPost.BoardPostsResponse) NetworkPost.listBoardPosts(seq, size, boardName, System.currentTimeMillis(), accountId, false)
                    .setNext(new PromisedTask<NetworkPost.BoardPostsResponse, Object, NetworkPost.BoardPostsResponse>() {
                        @Override
                        public NetworkPost.BoardPostsResponse doWork(NetworkPost.BoardPostsResponse monthlyPosts) {
                            // Advancing the shared cursor here makes the next call fetch the
                            // following page rather than the same one.
                            seq = monthlyPosts.seq;
                            return monthlyPosts;
                        }
                    })
                    .setNext(createErrorCheckTask(activity))
                    .get2();
        } catch (Exception e) {
            // On any exception the method returns null, which loadPosts turns into an empty
            // response.
            Log.errorThrowable("PfHoroscopeListAdapter", "", e);
        }
        return monthlyPosts;
    }

    @Override
    public RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(context);
    }
}
