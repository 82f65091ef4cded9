package com.torletro.beautycircle.model.network;

import androidx.annotation.Nullable;

import com.pf.common.utility.ApiRequest;

/**
 * The beauty-circle server's events (challenges). The page of a challenge comes from the init
 * answer's event group.
 */
public class NetworkEvent {

    /**
     * The web page of a challenge (the init answer's challenge detail page with the event id, and
     * the locale and source when given); null until the init answer names the page.
     */
    @Nullable
    public static String getChallengeUrl(long eventId, @Nullable String locale, @Nullable String source) {
        Key.Init.Response response = FeatureFlags.response;
        if (response == null || response.event == null || response.event.challengeDetailPageUrl == null) {
            return null;
        }
        ApiRequest request = new ApiRequest(response.event.challengeDetailPageUrl);
        request.addParam("eventId", eventId);
        if (locale != null) {
            request.addParam("locale", locale);
        }
        if (source != null) {
            request.addParam("source", source);
        }
        return request.getUrl();
    }
}
