/*
 * Supplies per-request session parameters and request signing through ConnectionListener.
 * getUrlForId starts a session on first use, counts requests in it, adds an active-user flag from
 * the previous request time kept in shared preferences, then stores the current time. Cache key,
 * file path and session id are read from the same counters.
 */
package com.torletro.uma;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import metrics.analytics.RequestSigner;

import app.net.ConnectionListener;
import app.net.SneakyThrow;
import app.util.PreferencesWrapper;

import java.io.UnsupportedEncodingException;
import java.net.URLConnection;
import java.net.URLEncoder;

public final class SessionExtraData implements ConnectionListener
{
    /**
     * Both start at -1 for no request yet, so getCacheKey before the first getUrlForId returns -1
     * values.
     */
    public long sessionId = -1;
    public int sessionIdx = -1;
    public final String vendorParam;

    public SessionExtraData(Context context, @Nullable String vendorInfo) {
        try {
            if (!TextUtils.isEmpty(vendorInfo))
                vendorParam = "&vendor_info=" + URLEncoder.encode(vendorInfo, "UTF-8");
            else
                vendorParam = "";
        } catch (UnsupportedEncodingException e) {
            throw SneakyThrow.rethrow(e);
        }
    }

    // Signs the post data and sends the signature in the UMA-H header.
    @Override
    public void onConnection(String postData, URLConnection conn) {
        // Without a signer no UMA-H header is set; a signing failure is only logged and the method
        // returns normally.
        RequestSigner requestSigner = RequestSigner.getInstance();
        if (requestSigner == null)
            return;

        try {
            final String signStr = requestSigner.signString(postData);
            conn.setRequestProperty("UMA-H", signStr);
        } catch (Throwable tr) {
            UMA.Logger2.e("UMAExtraData", "", tr);
        }
    }

    @Override
    public String getUrlForId(long nowMs) {
        try {
            // Session id is whole seconds of the first call, e.g. nowMs 5250 gives 5; sessionIdx
            // then runs 0, 1, 2 on successive calls.
            if (sessionId < 0)
                sessionId = nowMs / 1000;

            sessionIdx++;

            final String sess_id_param = "&session_id=" + sessionId;
            final String sess_id_idx_param = "&session_id_idx=" + sessionIdx;

            return getActiveUserParam(nowMs) + sess_id_param + sess_id_idx_param;
        } finally {
            // In finally so the time is saved even if building the params throws; it runs after
            // getActiveUserParam has read the previous value.
            saveLastSeen(nowMs);
        }
    }

    @Override
    public String getCacheKey(){
        return "&session_id=" + sessionId + "&session_id_idx=" + sessionIdx;
    }

    @Override
    public String getFilePath() {
        return "" + sessionId;
    }

    @Override
    public String getToken() {
        return vendorParam;
    }

    @Override
    public String getSessionId() {
        return "" + sessionIdx;
    }

    // ACTIVE USER METHODS /////////////////////////

    public final String getActiveUserParam(long nowMs) {
        // A user counts as new until the first saveLastSeen writes the key.
        if (isNewUser())
            return "&new_user=1&qmwd_active_user="+ UMAActiveUser.newUserValue;

        final long lastSeenMs = getLastSeenMs();
        // Clock moved backwards: omit the active-user parameter instead of calling valueFor with a
        // later last-seen time.
        if (nowMs < lastSeenMs) {
            UMA.Logger2.d("UMAExtraData", "The seen time is in the future. System clock has been adjusted to past?");
            return "";
        }

        return "&qmwd_active_user="+ UMAActiveUser.valueFor(nowMs, lastSeenMs);
    }

    public final boolean isNewUser() {
        return !getPrefs().contains("LAST_SEEN_EPOCH_MS");
    }

    public final long getLastSeenMs() {
        return getPrefs().getLong("LAST_SEEN_EPOCH_MS", Long.MIN_VALUE);
    }

    public final void saveLastSeen(long nowMs) {
        getPrefs().edit().putLong("LAST_SEEN_EPOCH_MS", nowMs).apply();
    }

    public final SharedPreferences getPrefs() {
        return new PreferencesWrapper("UMAExtraData", 0);
    }
}
