/*
 * Logs a photo QR-code event with an operation, a source and ver "2". The builder takes both
 * values at construction, send creates the event, and each enum writes its own key into the
 * parameter map. A Source can also be passed through an Intent: putInto stores its string together
 * with the enum's class name as a marker, and fromIntent reads it back.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry;

import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import checks.Preconditions2;

import java.util.HashMap;
import java.util.Map;

public final class YMKPhoto_QrcodeEvent extends FlurryEvent {

    public enum Operation {
        SHOW("show");

        private final String name;

        private Operation(String name) {
            this.name = name;
        }

        /**
         * Writes this constant's string under the "operation" key, replacing any earlier value.
         */
        public void addTo(Map<String, String> params) {
            params.put("operation", this.name);
        }
    }

    public static final class QrcodeBuilder {

        public final Operation operation;
        public final Source source;

        public QrcodeBuilder(@NonNull Operation operation, @NonNull Source source) {
            this.operation = Preconditions2.checkNotNull(operation);
            this.source = Preconditions2.checkNotNull(source);
        }

        public static Operation getOperation(QrcodeBuilder builder) {
            return builder.operation;
        }

        public static Source getSource(QrcodeBuilder builder) {
            return builder.source;
        }

        public void send() {
            new YMKPhoto_QrcodeEvent(this).logSync();
        }
    }

    public static enum Source {
        RESULT_PAGE_QR_CODE("resultpage_qrcode"),
        RESULT_PAGE_CLICK("resultpage_qrcode_click"),
        B_A_CARD("b_a_card");

        private final String name;

        private Source(String name) {
            this.name = name;
        }

        /**
         * Scans the constants for a match on the stored string, not on the enum constant name. An
         * unmatched name ends in AssertionError rather than null: "b_a_card" gives B_A_CARD, but
         * "B_A_CARD" throws.
         */
        public static Source fromName(String name) {
            for (Source source : values()) {
                if (source.name.equals(name)) {
                    return source;
                }
            }

            throw new AssertionError();
        }

        @Nullable
        public static Source fromIntent(Intent intent) {
            // The class-name marker decides whether decoding happens. An Intent without it, or
            // with a different class name, yields null; only a matching Intent reaches fromName.
            String sourceClassName = intent.getStringExtra("SourceClassName");
            return Source.class.getName().equals(sourceClassName) ? fromName(intent.getStringExtra("Source")) : null;
        }

        public void putInto(Intent intent) {
            intent.putExtra("Source", this.name);
            intent.putExtra("SourceClassName", Source.class.getName());
        }

        public void addTo(Map<String, String> params) {
            params.put("source", this.name);
        }
    }

    public YMKPhoto_QrcodeEvent(QrcodeBuilder builder) {
        super("YMK_Photo_Qrcode");
        Map<String, String> params = new HashMap<>();
        QrcodeBuilder.getOperation(builder).addTo(params);
        QrcodeBuilder.getSource(builder).addTo(params);
        params.put("ver", "2");
        this.mergeSessionParams(params);
    }
}
