/*
 * Builds the "YMK_Get_Photo" event about a card or photo. The builder's Type decides which key
 * gets the value. An optional Operation, share target and page index are added when present.
 * Parameters start from newBaseParams rather than an empty map.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.util.Map;

public final class YMKGetPhotoEvent extends FlurryEvent {

    public YMKGetPhotoEvent(final GetPhotoBuilder builder) {
        super("YMK_Get_Photo", "6");
        Map<String, String> params = newBaseParams();
        // The QRCODE_SHOW type stores its value under "card_show", not under its own key. The
        // other types use the key from getKey.
        if (builder.type != Type.QRCODE_SHOW) {
            params.put(builder.type.getKey(), builder.value);
        } else {
            params.put("card_show", builder.value);
        }
        if (builder.operation != null) {
            builder.operation.putInto(params);
        }

        // share_to is attached only for SHARE and only if it is non-empty; otherwise a share
        // target that was set is ignored.
        if (builder.operation == Operation.SHARE && !TextUtils.isEmpty(builder.shareTo)) {
            params.put("share_to", builder.shareTo);
        }

        if (!TextUtils.isEmpty(builder.pageIndex)) {
            params.put("page_index", builder.pageIndex);
        }

        mergeSessionParams(params);
    }

    public enum Operation {
        SEND("send"), SHARE("share"), PRINT("print"), QRCODE_SHOW("qrcode_show");

        private final String name;

        Operation(final String name) {
            this.name = name;
        }

        public void putInto(@NonNull final Map<String, String> params) {
            params.put("operation", name);
        }
    }

    public enum Type {
        CARD_SHOW("card_show"), CARD_USED("card_used"), QRCODE_SHOW("qrcode show");

        private final String name;

        Type(final String name) {
            this.name = name;
        }

        public final String getKey() {
            return name;
        }
    }

    public static final class GetPhotoBuilder {

        private final Type type;
        private String shareTo;
        private String pageIndex;
        private Operation operation;

        /**
         * value stays null unless setValue or setCardId is called, and would then be stored as
         * null.
         */
        private String value;


        public GetPhotoBuilder(@NonNull final Type type) {
            this.type = type;
        }

        public GetPhotoBuilder setValue(@NonNull final String value) {
            this.value = value;
            return this;
        }

        /** The card (photo) the event is about: the type's value. */
        public GetPhotoBuilder setCardId(@NonNull final String cardId) {
            return setValue(cardId);
        }

        public GetPhotoBuilder setOperation(@NonNull final Operation operation) {
            this.operation = operation;
            return this;
        }

        public GetPhotoBuilder setPageIndex(@NonNull final String pageIndex) {
            this.pageIndex = pageIndex;
            return this;
        }

        public GetPhotoBuilder setShareTo(@NonNull final String shareTo) {
            this.shareTo = shareTo;
            return this;
        }

        public void send() {
            new YMKGetPhotoEvent(this).logSync();
        }
    }
}
