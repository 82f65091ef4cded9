package veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry;

import java.util.Map;

/**
 * The before/after collage page: shown, shared, printed, saved, left, and the templates the user
 * swiped to or picked (each reported by its log id).
 */
public final class YMKBeforeAfterEvent extends FlurryEvent {
    public enum Operation {
        SHOW("show"),
        SHARE("share"),
        PRINT("print"),
        GET_QR_CODE("get_qrcode"),
        SAVE("save"),
        EDIT("edit"),
        BACK("back"),
        HOME("home");

        private final String name;

        Operation(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    private static boolean swiped;

    /**
     * Whether the user swiped between templates since the page opened.
     */
    public static void setSwiped(boolean hasSwiped) {
        swiped = hasSwiped;
    }

    public YMKBeforeAfterEvent(Operation operation, String styleId) {
        super("YMK_Before_After", "4");
        final Map<String, String> params = newOperationParams(operation.getName());
        params.put("style_id", styleId);
        params.put("swipe", yesNo(swiped));
        mergeSessionParams(params);
    }

    /**
     * The user picked the template with this log id for editing.
     */
    public YMKBeforeAfterEvent(String selectedLogId) {
        this(Operation.EDIT, selectedLogId);
    }

    public void post() {
        logAsync();
    }
}
