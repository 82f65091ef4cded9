/*
 * Parses one page of notices and appends it to notices already loaded, so repeated requests build
 * up one combined list; the total comes from the totalCount field.
 */
package app.response;

import app.notice.Notice;

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.pf.common.utility.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoticeListResponse extends ApiResponse {

    public static final String TAG = "r1";

    public Collection<Notice> notices;

    public long totalCount;

    public NoticeListResponse() {}
    
    /**
     * Builds a fresh list with the earlier notices first and then each parsed entry, so 20 earlier
     * notices plus a page of 10 give 30; entries that fail to parse are logged and dropped.
     */
    public final void parseNotices(final Collection<Notice> origNotices, final int origNumItems) throws IOException, JSONException {
        if (status != YMKNetworkAPI.ResponseStatus.OK) {
            notices = null;
            totalCount = -1;
            return;
        }

        final JSONObject json = this.json;

        // parse notices
        final JSONArray noticeArray = json.getJSONArray("notices");
        notices = new ArrayList<>();
        // An origNumItems of 0 skips the copy, which is what keeps a null origNotices from being
        // dereferenced.
        if (origNumItems != 0) {
            notices.addAll(origNotices);
        }
        for (int i = 0; i < noticeArray.length(); i++) {
            try {
                final JSONObject noticeJSON = (JSONObject) noticeArray.get(i);
                final Notice notice = new Notice(noticeJSON);
                notices.add(notice);
            }
            catch (final Exception e) {
                Log.debugThrowable(TAG, "parse notice metadata exception", e);
            }
        }

        // parse total items
        totalCount = json.getInt("totalCount");
    }

    public NoticeListResponse(final String page) throws IOException, JSONException {
        // Passing null means there are no earlier notices, so only this page is kept.
        this(page, null);
    }

    public NoticeListResponse(final String page, final Collection<Notice> origNotices) throws IOException, JSONException {
        super(page);
        parseNotices(origNotices, origNotices != null ? origNotices.size() : 0);
    }

    public Collection<Notice> getNotices() {
        return notices;
    }
    
    public long getTotalCount() {
        return totalCount;
    }
}
