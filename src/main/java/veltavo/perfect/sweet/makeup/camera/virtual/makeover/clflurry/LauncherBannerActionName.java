/*
 * Lists four launcher banner actions, each returning its constant name as its label through the
 * abstract getLabel, so MoreInfo gives "MoreInfo".
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry;

public enum LauncherBannerActionName {
        Shopping {
            @Override
            public String getLabel() {
                return "Shopping";
            }
        },
        MoreInfo {
            @Override
            public String getLabel() {
                return "MoreInfo";
            }
        },
        FreeSample {
            @Override
            public String getLabel() {
                return "FreeSample";
            }
        },
        Hidden {
            @Override
            public String getLabel() {
                return "Hidden";
            }
        };

        /**
         * Every constant overrides this, so callers get the label without a switch over the
         * constants.
         */
        public abstract String getLabel();
    }
