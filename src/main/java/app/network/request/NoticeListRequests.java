/*
 * Builds the paged notice-list request and turns its response text into a NoticeListResponse.
 * noticeListTask wraps buildNoticeListRequest in a lambda for NetworkRequestProvider, so the
 * parameters are read when that lambda runs. noticeListParser supplies the matching converter.
 */
package app.network.request;

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkRequestProvider;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.Value;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.pf.common.utility.ApiRequest;

import app.util.Exceptions;

import com.pf.common.network.RequestProvider;
import com.pf.common.network.ResponseConverter;
import app.response.NoticeListResponse;

import app.content.LocaleHelper;

import java.util.Date;

public final class NoticeListRequests {
    public static RequestProvider noticeListTask(final Date beginDate, final int startIndex, final int count) {
        return new NetworkRequestProvider(() -> buildNoticeListRequest(beginDate, startIndex, count));
    }

    /**
     * One page of the notices published since beginDate (sent in milliseconds), newest first.
     */
    public static ApiRequest buildNoticeListRequest(final Date beginDate, final int startIndex, final int count) {
        final ApiRequest request = new ApiRequest(YMKNetworkAPI.serviceUrl("getNoticeList"));

        YMKNetworkAPI.addCommonParameters(request);

        request.addParameter("lang", Value.getLanguage());
        // getTime gives milliseconds since the epoch, so a date one second after the epoch is sent
        // as "1000". A null beginDate fails here, when the lambda runs, not when noticeListTask is
        // called.
        request.addParameter("beginDate", String.valueOf(beginDate.getTime()));
        request.addParameter("sindex", String.valueOf(startIndex));
        request.addParameter("count", String.valueOf(count));
        LocaleHelper.addRegionTo(request, "country");

        return request;
    }

    public static ResponseConverter<NoticeListResponse> noticeListParser() {
        return new ResponseConverter<NoticeListResponse>() {
            @Override
            public NoticeListResponse convert(final String inString) {
                try {
                    return new NoticeListResponse(inString);
                }
                catch (final Throwable th) {
                    // The override declares no throws clause, so any failure from the
                    // NoticeListResponse constructor, checked or not, goes out through
                    // Exceptions.propagate instead.
                    throw Exceptions.propagate(th);
                }
            }
        };
    }
}
