/*
 * Builds a photo detail event from the builder's mail and URL values, plus the entries that the
 * last makeup state's toClfMap builds with the "_item_guid" suffix. The constructor fills
 * newBaseParams(), adds mail and url, appends those entries, and then calls addExtraParams rather
 * than mergeSessionParams. submit() and its alias send() both end in logSync().
 * skipsInitialSource() answers true for this event.
 */
package analytics2;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.FlurryEvent;

import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupLookSettings;

import java.util.Map;

import makeup.state.BeautifierStateHelper;

/**
 * Event Name: YMK_Photo_Detail
 */

public final class PhotoDetailEvent extends FlurryEvent
{
    public PhotoDetailEvent(PhotoDetailBuilder builder)
    {
        super("YMK_Photo_Detail", "1");

        Map<String, String> params = newBaseParams();
        params.put("mail", PhotoDetailBuilder.getMail(builder));
        params.put("url", PhotoDetailBuilder.getUrl(builder));
        // This runs after mail and url are stored, so a settings entry with either key would
        // replace them.
        putItemGuid(params);
        addExtraParams(params);
    }

    public static final class PhotoDetailBuilder
    {
        public final String mail;
        public final String url;

        public PhotoDetailBuilder(String mail, String url)
        {
            this.mail = mail;
            this.url = url;
        }

        public static String getMail(PhotoDetailBuilder builder)
        {
            return builder.mail;
        }

        public static String getUrl(PhotoDetailBuilder builder)
        {
            return builder.url;
        }

        public void submit()
        {
            new PhotoDetailEvent(this).logSync();
        }

        public void send()
        {
            submit();
        }
    }

    public static void putItemGuid(Map<String, String> logParams)
    {
        // The last makeup state must be non-null here, or the toClfMap call throws
        // NullPointerException.
        MakeupLookSettings settings = BeautifierStateHelper.getLastMakeupState();

        // Create item_guid logging params from settings
        Map<String, String> settingsToGuidParams = settings.toClfMap(
                settings.getModeSettings(),
                "_item_guid"
        );

        logParams.putAll(settingsToGuidParams);
    }

    @Override
    public boolean skipsInitialSource()
    {
        return true;
    }
}
