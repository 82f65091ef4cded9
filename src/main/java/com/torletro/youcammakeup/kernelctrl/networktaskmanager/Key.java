package com.torletro.youcammakeup.kernelctrl.networktaskmanager;

/**
 * Names and values of the app's init service.
 */
public final class Key {
    private Key() {
    }

    public static final class Init {
        private Init() {
        }

        public static final class Parameter {
            private Parameter() {
            }

            /**
             * How this init's parameters compare with the last init's: sent as "status".
             */
            public enum Status {
                NEW,
                SAME,
                UPDATE
            }
        }
    }
}
