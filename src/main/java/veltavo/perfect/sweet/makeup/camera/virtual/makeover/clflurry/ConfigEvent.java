/*
 * Holds a process-wide session tag, plus a nameless event base for subclasses.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry;

public class ConfigEvent extends FlurryEvent {

    public static String sessionTag = "";

    public static void setSessionTag(String tag) {
        ConfigEvent.sessionTag = tag;
    }

    protected ConfigEvent() {
        // The cast selects the String constructor; a bare null would be ambiguous with the Builder
        // overload.
        super((String)null);
    }
}
