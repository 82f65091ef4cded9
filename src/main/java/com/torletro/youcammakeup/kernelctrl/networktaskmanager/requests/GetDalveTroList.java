package com.torletro.youcammakeup.kernelctrl.networktaskmanager.requests;

/**
 * How SKU sets are listed: as the store offers them, or the exclusive sets a barcode or code
 * unlocks (exclusive mode).
 */
public final class GetDalveTroList {
    private GetDalveTroList() {
    }

    public enum Mode {
        NORMAL("normal"),
        EXCLUSIVE("exclusive");

        /**
         * The value the server takes as "mode".
         */
        public final String key;

        Mode(String key) {
            this.key = key;
        }
    }
}
