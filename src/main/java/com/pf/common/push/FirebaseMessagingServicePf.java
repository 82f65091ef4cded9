/*
 * Turns incoming Firebase Cloud Messaging traffic into the app's push types. Each received
 * RemoteMessage is wrapped in a FirebaseMessage, logged, and passed to the handler PushRegistry
 * currently holds, tagged with the FIREBASE provider. Each new registration token goes to the same
 * handler through a supplier. FirebaseMessage reads its fields from named keys in the message's
 * data map.
 */
package com.pf.common.push;

import android.net.Uri;
import android.text.TextUtils;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.pf.common.utility.Log;

import java.util.Map;

/**
 * Service for processing firebase push messages.
 *
 */
public class FirebaseMessagingServicePf extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(final RemoteMessage message) {
        FirebaseMessage fMessage = new FirebaseMessage(message);

        Log.debug("FirebaseMessagingServicePf", "onMessageReceived " + fMessage);

        // The handler is looked up on every message, so a handler installed later by
        // PushRegistry.setupProviders applies to the next message; its boolean result is not used
        // here.
        PushRegistry.getHandler().handleMessage(PfPushProviders.FIREBASE, this, fMessage);
    }

    @Override
    public void onNewToken(final String token) {
        PushRegistry.getHandler().registerToken(PfPushProviders.FIREBASE, new PushRegistry.TokenSupplier.TokenSupplierBase() {
            @Override
            public String get() {
                return token;
            }
        });
    }

    public static class FirebaseMessage extends PushMessage {
        public final RemoteMessage message;

        public FirebaseMessage(RemoteMessage message) {
            this.message = message;
        }


        @Override
        public String getId() {
            // A null message yields an empty id instead of failing.
            return message != null ? message.getMessageId() : "";
        }

        @Override
        public String getTitle() {
            return getDataValue("Title", "");
        }

        @Override
        public String getBody() {
            return getDataValue("Msg", "");
        }

        @Override
        public String getTicker() {
            return getDataValue("TickerText", "");
        }

        @Override
        public String getNid() {
            return getDataValue("Nid", "");
        }

        @Override
        public String getIid() {
            return getDataValue("iid", "");
        }

        @Override
        public String getIcon() {
            return getDataValue("icon", "");
        }

        @Override
        public Map<String, String> getData() {
            return message.getData();
        }

        @Override
        public Object getRawData() {
            return message;
        }

        @Override
        public boolean isSilent() {
            try {
                // parseBoolean gives true only for "true" in any letter case, so "TRUE" is silent
                // while "yes" or an absent key is not.
                return Boolean.parseBoolean(getDataValue("IsSilent", "false"));
            } catch (Throwable th) {
                // an unreadable value counts as not silent
            }
            return false;
        }

        @Override
        public Uri getUri() {
            String uri = getDataValue("Link", "");
            // isEmpty covers both a missing key and an empty string, so either gives a null Uri.
            if (!TextUtils.isEmpty(uri)) {
                return Uri.parse(uri);
            }

            return null;
        }


        public final boolean isAvailable() {
            return message != null && message.getData() != null;
        }

        public final String getDataValue(String key, String value) {
            if (isAvailable()) {
                // When a data map exists, its entry replaces the default even if the entry is
                // null, so the default applies only when isAvailable is false.
                value = message.getData().get(key);
            }
            return value;
        }
    }
}
