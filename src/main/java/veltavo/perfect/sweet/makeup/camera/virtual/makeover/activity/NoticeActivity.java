/*
 * Lists server notices in a ListView. onCreate builds the views and calls loadNotices, which
 * requests one page off the main thread and hands the response to showNotices, or the failure to
 * showError, on the main thread. The notices list is shared by the adapter, the row click handler
 * and showNotices, so it must change only on the main thread, before notifyDataSetChanged. Tapping
 * a row goes through openNotice, which logs the tap and follows the notice's link.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity;

import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.BaseFragmentActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.ActionUrlHelper;

import analytics2.NoticeItemClickEvent;
import analytics2.NoticeItemUrlClickEvent;
import analytics2.NoticePageViewEvent;

import app.notice.Notice;
import app.response.NoticeListResponse;

import com.pf.common.utility.Log;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.requests.RequestBuilderHelper;
import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import network.NetworkTaskProvider;

/**
 * The notices (news from the app's server) of the last 90 days, newest first. Opening a notice
 * logs it and follows its link, when it has one.
 */
public class NoticeActivity extends BaseFragmentActivity {
    private static final String TAG = "NoticeActivity";
    /**
     * At most this many notices are requested, and loadNotices always asks from offset 0, so
     * notices past the first 30 are not listed.
     */
    private static final int PAGE_SIZE = 30;
    /**
     * Start of the fetch window: 90 days is 7,776,000,000 ms before the current time.
     */
    private static final long LISTED_DAYS = 90;

    public final List<Notice> notices = new ArrayList<>();
    public final NoticeAdapter adapter = new NoticeAdapter();
    public ListView listView;
    public TextView emptyView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice);
        findViewById(R.id.notice_back).setOnClickListener(v -> finish());
        emptyView = findViewById(R.id.notice_empty);
        listView = findViewById(R.id.notice_list);
        listView.setAdapter(adapter);
        // The position indexes notices directly, which matches the rows because the adapter reads
        // the same list.
        listView.setOnItemClickListener((parent, view, position, id) -> openNotice(notices.get(position)));

        new NoticePageViewEvent().logAsync();
        loadNotices();
    }

    public final void loadNotices() {
        final Date beginDate = new Date(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(LISTED_DAYS));
        // The subscription is registered through addDisposable. submit runs the request on the io
        // scheduler, and observeOn brings both success and error back to the main thread, where
        // the views are touched.
        addDisposable(RequestBuilderHelper.fetchByDate(beginDate, 0, PAGE_SIZE)
                .submit(NetworkTaskProvider.getTaskManager(), io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(this::showNotices, this::showError));
    }

    public final void showNotices(NoticeListResponse response) {
        // The rows are replaced rather than appended, so a repeated load does not duplicate them;
        // a null notice list leaves the rows empty.
        notices.clear();
        if (response.getNotices() != null) {
            notices.addAll(response.getNotices());
        }
        // The server's total count is kept in preferences even when it differs from the number of
        // rows received.
        PreferenceHelper.setNoticeTotalCount(response.getTotalCount());
        adapter.notifyDataSetChanged();
        // The empty view also holds the error text, so its text is reset here after a possible
        // earlier failure.
        emptyView.setText(R.string.notice_empty);
        emptyView.setVisibility(notices.isEmpty() ? View.VISIBLE : View.GONE);
        listView.setVisibility(notices.isEmpty() ? View.GONE : View.VISIBLE);
    }

    public final void showError(Throwable throwable) {
        Log.warnThrowable(TAG, "notices not loaded", throwable);
        emptyView.setText(R.string.notice_load_failed);
        emptyView.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
    }

    public final void openNotice(Notice notice) {
        new NoticeItemClickEvent(notice.getId()).logAsync();
        // Every tapped notice logs an item click; the URL click event is logged only for notices
        // with a link.
        if (!notice.hasLink()) {
            return;
        }
        new NoticeItemUrlClickEvent(notice.getId()).logAsync();
        // Any failure while opening the link is logged and swallowed, so a bad action URL does not
        // crash the list.
        try {
            ActionUrlHelper.startActivityByActionUrl(notice.actionUrl, this, getIntent(), false);
        } catch (Throwable t) {
            Log.warnThrowable(TAG, "notice link not opened: " + notice.actionUrl, t);
        }
    }

    public final class NoticeAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return notices.size();
        }

        @Override
        public Notice getItem(int position) {
            return notices.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The notice id serves as the row id.
            return notices.get(position).getId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final View view = convertView != null ? convertView
                    : LayoutInflater.from(parent.getContext()).inflate(R.layout.item_notice, parent, false);
            final Notice notice = getItem(position);
            ((TextView) view.findViewById(R.id.notice_item_title)).setText(notice.title);
            ((TextView) view.findViewById(R.id.notice_item_description)).setText(notice.description);
            ((TextView) view.findViewById(R.id.notice_item_date)).setText(notice.publishTime > 0
                    ? DateFormat.getDateFormat(parent.getContext()).format(new Date(notice.publishTime)) : "");
            return view;
        }
    }
}
