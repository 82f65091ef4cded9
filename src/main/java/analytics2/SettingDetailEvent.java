/*
 * Builds a settings event with the photo quality and GPS setting, through a builder. The event
 * passes the builder's own map straight to mergeSessionParams, without newBaseParams() or a
 * version key. submit() calls logDelayed rather than logSync.
 */
package analytics2;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.FlurryEvent;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.setting.PhotoQuality;

import java.util.HashMap;
import java.util.Map;

public class SettingDetailEvent extends FlurryEvent
{
    public SettingDetailEvent(SettingDetailBuilder builder)
    {
        super("Setting_Detail");

        mergeSessionParams(builder.getParams());
    }

    public static final class SettingDetailBuilder
    {
        public Map<String, String> params;

        public SettingDetailBuilder(PhotoQuality photoQuality, boolean enableGps)
        {
            params = new HashMap<>();
            // The enum constant's name is logged, and enableGps becomes "true" or "false". A null
            // photoQuality throws NullPointerException.
            params.put("photoQuality", photoQuality.name());
            params.put("gpsOnOff", String.valueOf(enableGps));
        }

        public Map<String, String> getParams()
        {
            return params;
        }

        public void submit()
        {
            SettingDetailEvent detailEvent = new SettingDetailEvent(this);
            detailEvent.logDelayed();
        }
    }
}
