/*
 * Builds the YMK_Daily_Horoscope event. A Builder holds a required Operation plus optional card
 * keys. The constructor lets the operation write operation and log_in first, copies the builder's
 * card keys, then adds ver 4 and merges into the session. send constructs and logs the event
 * synchronously.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry;

import androidx.annotation.NonNull;

import com.torletro.beautycircle.utility.AccountManager;

import java.util.HashMap;
import java.util.Map;

import checks.Preconditions2;

public final class YMKDailyHoroscopeEvent extends FlurryEvent {

    public YMKDailyHoroscopeEvent(final Builder builder) {
        super("YMK_Daily_Horoscope");

        final Map<String, String> params = new HashMap<>();
        Operation operation = Builder.getOperation(builder);
        operation.applyTo(params);

        params.putAll(Builder.getParams(builder));
        params.put("ver", "4");
        mergeSessionParams(params);
    }

    public enum Card {
        DAILY_HOROSCOPE("daily_horoscope", "beautytip"),
        TARGET_ACTION("action_1"),
        FEATURE_ROOM_ACTION("action_2"),
        TRENDING("bc_trending"),
        ;

        private final String card;
        private final String cardShow;
        /**
         * The one-argument form uses the same string for card and card_show; for example, TRENDING
         * sends "bc_trending" for both.
         */
        private Card(String card) {
            this(card, card);
        }
        /**
         * The first argument is the card_show value and the second is the card value, so
         * DAILY_HOROSCOPE gives card_show "daily_horoscope" and card "beautytip".
         */
        private Card(String cardShow, String card) {
            this.cardShow = cardShow;
            this.card = card;
        }
        public static String getCard(Card type) { return type.card; }
        public static String getCardShow(Card type) { return type.cardShow; }
    }

    public enum Operation {
        UNLOCK("unlock"),
        CLICK_POST("click_post"),
        SEE_MORE_HOROSCOPE("see_more_horoscope"),
        FIND_INSPIRATION("find_inspiration"),
        SLIP("slip"),
        /**
         * Runs the shared applyTo to get log_in, then drops the operation key, so the event
         * carries no operation at all rather than an empty one.
         */
        NONE("") {
            @Override
            public void applyTo(Map<String, String> params) {
                super.applyTo(params);
                params.remove("operation");
            }
        };

        private final String name;

        private Operation(String name) {
            this.name = name;
        }

        public void applyTo(Map<String, String> params) {
            params.put("operation", name);
            // log_in is yes exactly when AccountManager currently returns user info. It is
            // evaluated when the event is built, not when the builder is created.
            params.put("log_in", yesNo(AccountManager.getUserInfo() != null));
        }
    }

    public static final class Builder {
        public final Map<String, String> params;
        public final Operation operation;

        public Builder(@NonNull Operation operation) {
            this.params = new HashMap<>();
            this.operation = Preconditions2.checkNotNull(operation);
        }

        public static Operation getOperation(Builder builder) {
            return builder.operation;
        }

        public static Map getParams(Builder builder) {
            return builder.params;
        }

        /**
         * withCardShow and withCardShowEnd read the card_show string, while withCard reads the
         * card string, so one Card can log different values under these keys.
         */
        public Builder withCardShow(@NonNull final Card card) {
            params.put("card_show", Card.getCardShow(card));
            return this;
        }

        public Builder withCardShowEnd(@NonNull final Card card) {
            params.put("card_show_end", Card.getCardShow(card));
            return this;
        }

        public Builder withCard(@NonNull final Card card) {
            params.put("card", Card.getCard(card));
            return this;
        }

        public void send() {
            new YMKDailyHoroscopeEvent(Builder.this).logSync();
        }

    }

}
