/*
 * Binds live-stream polls into RecyclerView rows that show a title, a "new" icon and a vote label.
 * A click marks the poll as seen in a static list shared by every adapter instance and, when
 * PollParams is set, builds a request URL and passes it to the listener inside an Intent. setData
 * must run before the rows bind, and the caller has to trigger the refresh itself, because setData
 * does not notify observers.
 */
package app.daltarex.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.daltarex.LayoutIds;
import app.daltarex.ViewIds;
import app.util.BooleanUtils;
import app.util.CollectionUtils;
import app.util.LocaleUtils2;

import com.pf.common.utility.ApiRequest;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import ycl.daltarex.model.Live;
import app.daltarex.pages.live.fragment.AudienceFragment;

public class PollListAdapter extends RecyclerView.Adapter<PollListAdapter.PollViewHolder>
{
    /**
     * Receives the Intent built on a click; when it is null, a click only marks the poll as seen.
     */
    public AudienceFragment.Listener listener;
    public final WeakReference<Activity> activityRef;
    /**
     * Extra keys under which the click Intent carries the URL, browser mode, zoom flag and row
     * position.
     */
    public String browserModeKey = "BrowserMode";
    public String forceDisableZoomKey = "ForceDisableZoomButton";
    public String positionKey = "Position";
    public String redirectUrlKey = "RedirectUrl";
    /**
     * Compared with poll.status to choose the marquee and new-icon state.
     */
    public final String statusPending = "Pending";
    public final String statusStarted = "Started";
    public final String statusEnded = "Ended";
    public ArrayList<Live.Poll> polls;
    /**
     * Only used to build the seen key; the liveId sent in the request comes from params instead.
     */
    public Long liveId;
    public PollParams params;
    /**
     * Static, so seen state is shared by all adapters and lasts as long as the class stays loaded;
     * lookups scan it one entry at a time.
     */
    public static ArrayList<String> seenPollIds = new ArrayList<>();

    public class PollViewHolder extends RecyclerView.ViewHolder
    {
        public TextView pollContent;
        public TextView voteText;
        public ImageView newIcon;

        public PollViewHolder(@NonNull View itemView)
        {
            super(itemView);
        }
    }

    /**
     * Request parameters for the poll URL; each with method sets one field and returns the same
     * object, so calls can be chained.
     */
    public static class PollParams 
    {
        public String deviceLocale;
        public Long liveId;
        public Long userId;
        public String ap;

        public PollParams withAp(String ap) {
            this.ap = ap;
            return this;
        }

        public PollParams withLiveId(Long liveId) {
            this.liveId = liveId;
            return this;
        }

        public PollParams withDeviceLocale(String deviceLocale) {
            this.deviceLocale = deviceLocale;
            return this;
        }

        public PollParams withUserId(Long userId) {
            this.userId = userId;
            return this;
        }
    }

    public PollListAdapter(Activity activity, Long liveId){
        activityRef = new WeakReference<>(activity);
        this.liveId = liveId;
    }

    /**
     * Compares against every stored key in a linear scan and returns true only when none of them
     * is equal.
     */
    public final boolean isUnseen(String pollId){
        for (String seenPollId: seenPollIds){
            if(pollId.equals(seenPollId)) return false;
        }
        return true;
    }

    @Override
    public void onBindViewHolder(@NonNull PollViewHolder pollViewHolder, final int i)
    {
        // polls must be non-null here; getItemCount reports 0 for a null or empty list, so no bind
        // happens in that case.
        final Live.Poll poll = polls.get(i);
        // Key combines live and poll id as text: liveId 12 and poll.id 3 give "12:3". A null liveId
        // yields the text "null:" followed by the poll id.
        final String pollId = "" + liveId + ":" + poll.id;

        if(statusEnded.equals(poll.status)){
            // 使title跑馬燈
            pollViewHolder.pollContent.setSelected(true);
        } else{
            // Resets selection explicitly because holders are recycled and may still carry the
            // marquee state of an Ended poll.
            pollViewHolder.pollContent.setSelected(false);
        }
        pollViewHolder.pollContent.setText(poll.title);

        boolean isPollDone = BooleanUtils.isTrue(poll.done);
        // The icon shows only for an unseen, not-done poll whose status is "Started". For example,
        // a Started poll with done false whose key is missing from seenPollIds shows the icon;
        // after a click adds the key, the rebind hides it.
        pollViewHolder.newIcon.setVisibility(isUnseen(pollId) && !isPollDone && statusStarted.equals(poll.status) ? View.VISIBLE : View.GONE);
        // Depends only on done, whatever the status is.
        pollViewHolder.voteText.setVisibility(isPollDone ? View.VISIBLE : View.GONE);

        // The listener captures i and pollId as they were at bind time.
        pollViewHolder.pollContent.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // 如果這個Poll還沒看過, 則看過, 並移除new icon.
                if(!seenPollIds.contains(pollId)) {
                    seenPollIds.add(pollId);
                    // Rebinds the row so the new-icon visibility is computed again from
                    // seenPollIds.
                    notifyItemChanged(i);
                }

                // Without params, a click only marks the poll as seen and builds no request.
                if (null != params)
                {
                    // The request locale comes from params, while the deviceLocale query parameter
                    // is taken from the system default tag.
                    ApiRequest request = new ApiRequest(params.deviceLocale);
                    request.addParam("liveId", params.liveId);
                    request.addParam("userId", params.userId);
                    request.addParam("pollId", poll.id);
                    request.addParam("ap", params.ap);
                    request.addParam("deviceLocale", LocaleUtils2.getDefaultLocaleTag());

                    Intent intent = new Intent();
                    intent.putExtra(redirectUrlKey, request.buildUrl());
                    intent.putExtra(browserModeKey, 4);
                    intent.putExtra(forceDisableZoomKey, true);
                    intent.putExtra(positionKey, i);

                    if (listener != null)
                    {
                        listener.handleIntent(intent);
                    }
                }
            }
        });
    }

    /**
     * Ignores the view type and looks up the three child views once per holder, so binding does
     * not repeat findViewById.
     */
    @NonNull
    @Override
    public PollViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i)
    {
        Context context = viewGroup.getContext();
        View view = LayoutInflater.from(context).inflate(LayoutIds.daltarex_poll_item_view, viewGroup, false);
        PollViewHolder pollViewHolder = new PollViewHolder(view);
        pollViewHolder.newIcon = view.findViewById(ViewIds.poll_new_icon);
        pollViewHolder.voteText = view.findViewById(ViewIds.vote_text);
        pollViewHolder.pollContent = view.findViewById(ViewIds.poll_content);

        return pollViewHolder;
    }

    /**
     * Stores the references as given; nothing is copied and no change notification is sent.
     */
    public void setData(ArrayList<Live.Poll> pollsParam, PollParams p) {
        polls = pollsParam;
        params = p;
    }

    public void setListener(AudienceFragment.Listener listener)
    {
        this.listener = listener;
    }

    @Override
    public int getItemCount()
    {
        // A null or empty list gives 0.
        return CollectionUtils.isEmpty(polls) ? 0 : polls.size();
    }

    /**
     * Returns the adapter's own list, not a copy.
     */
    public ArrayList<Live.Poll> getPolls()
    {
        return polls;
    }
}
