package ycl.daltarex.pages.live.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The live show's list of polls (its adapter is PollListAdapter), opened over the video by the poll
 * button and closed by a tap outside or back.
 */
public class PollRecyclerView extends RecyclerView {

    public PollRecyclerView(Context context) {
        this(context, null);
    }

    public PollRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context));
    }

    /** Shows the list; over a training slide it is drawn in front of the slide. */
    public void showPolls(boolean overSlide) {
        setVisibility(View.VISIBLE);
        if (overSlide) {
            bringToFront();
        }
        scrollToPosition(0);
    }

    public void hidePolls() {
        setVisibility(View.GONE);
    }
}
