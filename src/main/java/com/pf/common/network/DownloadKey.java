/*
 * An enum with no constants, used only to hold two DownloadTask2.DownloadTaskKey kinds. StringKey
 * compares by its string value. NULL_KEY equals nothing but itself.
 */
package com.pf.common.network;

import androidx.annotation.NonNull;

import checks.Preconditions2;

public enum DownloadKey {
    ;

    public static class StringKey extends DownloadTask2.DownloadTaskKey {
        public final String value;

        public StringKey(@NonNull String value) {
            // A null value is rejected here, so equals and hashCode can use value without null
            // checks.
            this.value = Preconditions2.checkNotNull(value);
        }

        public static DownloadTask2.DownloadTaskKey of(final String value) {
            return new StringKey(value);
        }

        public String getValue() {
            return value;
        }

        @Override
        public boolean equals(final Object obj) {
            // The test uses instanceof, so a subclass instance with the same string also counts as
            // equal.
            return obj instanceof StringKey && value.equals(((StringKey) obj).value);
        }

        @Override
        public int hashCode() {
            return value.hashCode();
        }

        @NonNull
        @Override
        public String toString() {
            return "key=" + value;
        }
    }

    /**
     * Equality and hash are tied to this one object. DownloadUnitHolder refuses this key outright.
     */
    public static final DownloadTask2.DownloadTaskKey NULL_KEY = new DownloadTask2.DownloadTaskKey() {
        public final Object identity = new Object();

        @Override
        public boolean equals(final Object obj) {
            return obj == this;
        }

        @Override
        public int hashCode() {
            // The hash comes from a private object, so it stays consistent with the identity-only
            // equals.
            return identity.hashCode();
        }
    };

}
