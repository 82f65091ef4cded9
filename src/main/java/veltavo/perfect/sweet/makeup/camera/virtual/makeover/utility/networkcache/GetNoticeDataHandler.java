/*
 * Cache handler for the notice list under a key the caller supplies, tied to the notice summary in
 * the cached status profile. Both getState and convert run refreshNoticeState, which compares the
 * profile's notice time with the stored one.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.networkcache;

import androidx.annotation.NonNull;

import app.cache.CachePolicy;
import app.response.BeautyProfile;
import app.response.NoticeListResponse;

import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper;

public class GetNoticeDataHandler extends SimpleCacheHandler<NoticeListResponse, NoticeListResponse> {

    public GetNoticeDataHandler(String key) {
        super(new CacheProviders.NoticeCache(key));
    }

    @NonNull
    @Override
    public String toString() {
        return "[GetNoticeDataHandler, key:" + provider.key + "]";
    }

    @Override
    public CachePolicy getState() {
        // The || evaluates refreshNoticeState first, so its side effects run on every call, and
        // file expiry is checked only when it returns false.
        return new CachePolicy.Builder().forceUpdate(refreshNoticeState() || provider.getFileCache().getStatus().expired).build();
    }

    @Override
    public NoticeListResponse convert(NoticeListResponse from) {
        refreshNoticeState();
        NoticeListResponse result = super.convert(from);
        PreferenceHelper.setNoticeTotalCount(result.getTotalCount());
        return result;
    }

    // Clears the cached notices when the server reports a newer notice time; returns true if it changed.
    public final boolean refreshNoticeState() {
        BeautyProfile beautyProfile = CacheProviders.JSONCacheProviders.INSTANCE.statusHelper.get();

        BeautyProfile.Summary summary = beautyProfile == null ? null : beautyProfile.getNoticeSummary();

        long updatedTime = summary == null ? 0L : summary.getLastModified();

        long lastModified = PreferenceHelper.getNoticeLastModified(0);
        if (lastModified < updatedTime) {
            // A stored value of zero means no time was ever recorded. For example, stored 0 and
            // server 500 just stores 500 without clearing the file cache.
            if (lastModified != 0) {
                provider.getFileCache().clear();
            }
            PreferenceHelper.setNoticeLastModified(updatedTime);
            return true;
        }
        return false;
    }
}
