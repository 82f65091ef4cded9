/*
 * Builds a notice page view event that carries only the event name and no own parameters.
 */
package analytics2;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.FlurryEvent;

public class NoticePageViewEvent extends FlurryEvent
{
    public NoticePageViewEvent()
    {
        super("YMK_PageView_Notice");
    }
}
