/*
 * Defines page events for the sendYoucamEvent JavaScript function. Each is a Model subclass whose
 * type field names the event and whose other public fields become the JSON payload. The static
 * helpers wrap one event and hand it to a JSEventHandler, which delivers it once the page is
 * ready.
 */
package com.torletro.beautycircle.utility.js;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renvivel.model.Model;

import java.util.Locale;

public final class YouCamEvent implements JSEventHandler.JsEvent {
    public final Model model;

    public YouCamEvent(Model model) {
        this.model = model;
    }

    @Override
    public final String toScript() {
        return "javascript:sendYoucamEvent(" + Model.toJson(model) + ")";
    }

    public static void sendSessionCreated(@NonNull JSEventHandler eventHandler, @Nullable Long userId, @Nullable String token, @Nullable String source, String sourceType) {
        // A session-created event is never sent without both a user id and a non-empty token.
        if (userId == null || TextUtils.isEmpty(token)) {
            return;
        }
        eventHandler.sendEvent(new YouCamEvent(new YouCamEvent.SessionCreatedEvent(userId, token, source, sourceType)));
    }

    public static void sendSessionDeleted(@NonNull JSEventHandler eventHandler) {
        eventHandler.sendEvent(new YouCamEvent(new YouCamEvent.SessionDeletedEvent()));
    }

    public static void sendCartUpdated(@NonNull JSEventHandler eventHandler, String cartId, long numberOfItems) {
        eventHandler.sendEvent(new YouCamEvent(new YouCamEvent.CartUpdatedEvent(cartId, numberOfItems)));
    }

    public static void sendViewShowed(@NonNull JSEventHandler eventHandler) {
        eventHandler.sendEvent(new YouCamEvent(new YouCamEvent.ViewShowedEvent()));
    }

    public static void sendViewHided(@NonNull JSEventHandler eventHandler) {
        eventHandler.sendEvent(new YouCamEvent(new YouCamEvent.ViewHidedEvent()));
    }

    public static void sendCountryUpdated(@NonNull JSEventHandler eventHandler, String country) {
        eventHandler.sendEvent(new YouCamEvent(new YouCamEvent.CountryUpdatedEvent(country)));
    }

    public static void sendUrlChanged(@NonNull JSEventHandler eventHandler, String url) {
        eventHandler.sendEvent(new YouCamEvent(new YouCamEvent.UrlChangedEvent(url)));
    }

    /**
     * The type value is a field initializer, so every instance carries it into the serialized JSON
     * without the constructor setting it.
     */
    @SuppressWarnings("unused")
    public static final class SessionCreatedEvent extends Model {
        public String type = "session.created";
        public long userId;
        public String source;
        public String token;
        public String sourceType;

        public SessionCreatedEvent(long userId, String token, String source, String sourceType) {
            this.userId = userId;
            // Locale.US keeps the lowercasing independent of the device language, for example
            // "Facebook" becomes "facebook". Null or empty sources are kept as they are.
            this.source = TextUtils.isEmpty(source) ? source : source.toLowerCase(Locale.US);
            this.token = token;
            this.sourceType = sourceType;
        }
    }

    @SuppressWarnings("unused")
    public static final class SessionDeletedEvent extends Model {
        public String type = "session.deleted";

        /**
         * The private constructor means only the static helpers in this class create this event.
         */
        private SessionDeletedEvent() {}
    }

    @SuppressWarnings("unused")
    public static final class CartUpdatedEvent extends Model {
        public String type = "cart.updated";
        public String cartId;
        public long numberOfItems;

        /**
         * The cart id and item count are sent as given, with no validation.
         */
        public CartUpdatedEvent(String cartId, long numberOfItems) {
            this.cartId = cartId;
            this.numberOfItems = numberOfItems;
        }
    }

    @SuppressWarnings("unused")
    public static final class PipClosedEvent extends Model {
        public String type;
        public String actor;
    }

    @SuppressWarnings("unused")
    public static final class CountryUpdatedEvent extends Model {
        public String type = "country.updated";
        public String country;

        public CountryUpdatedEvent(String country) {
            this.country = country;
        }
    }

    @SuppressWarnings("unused")
    public static final class ViewShowedEvent extends Model {
        public String type = "view.showed";

        private ViewShowedEvent() {}
    }

    @SuppressWarnings("unused")
    public static final class ViewHidedEvent extends Model {
        public String type = "view.hided";

        private ViewHidedEvent() {}
    }

    @SuppressWarnings("unused")
    public static final class UrlChangedEvent extends Model {
        public String type = "url.changed";
        public String url;

        public UrlChangedEvent(String url) {
            this.url = url;
        }
    }
}
