package backgrounds;

import background.BackgroundInfo;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.ymk.background.BackgroundUsageType;

import java.util.Collections;
import java.util.Set;

/**
 * The backgrounds built into the app rather than stored: the photo's own (original) background,
 * the first item of the background pages (BackgroundPanel.ORIGINAL_KEY).
 */
public final class DefaultBackgrounds {

    public static final class Guids {
        public static final String ORIGINAL = "default_original_background";
        public static final Set<String> ALL = Collections.singleton(ORIGINAL);

        private Guids() {
        }
    }

    private DefaultBackgrounds() {
    }

    /** The info of a built-in background: free, with no files of its own (version 2, as the custom image). */
    public static BackgroundInfo create(String guid) {
        return new BackgroundInfo.BackgroundInfoBuilder().setGuid(guid)
                .setUsageType(BackgroundUsageType.FREE)
                .setVersion(2).build();
    }
}
