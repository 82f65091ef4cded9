/*
 * Builds the event for a notification URL being opened, through a chained builder. The constructor
 * and every setter store a value only when it is non-null and non-empty, so unset fields are
 * absent rather than blank. submit() passes the builder to the event constructor, which copies its
 * map over newBaseParams() and merges session parameters. submit() then calls logSync().
 */
package analytics2;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.FlurryEvent;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class NotificationUrlOpenEvent extends FlurryEvent
{

    public NotificationUrlOpenEvent(NotificationUrlOpenBuilder builder)
    {
        super("YMK_Notification_URL_Open", "1");

        Map<String, String> logParams = newBaseParams();
        logParams.putAll(NotificationUrlOpenBuilder.getParams(builder));
        mergeSessionParams(logParams);
    }

    public static final class NotificationUrlOpenBuilder
    {
        public final Map<String, String> params;

        public NotificationUrlOpenBuilder(@NonNull String browserType)
        {
            params = Collections.synchronizedMap(new HashMap<String, String>());

            // An empty browser type is skipped despite the @NonNull annotation, which leaves
            // browser_type absent.
            if (!TextUtils.isEmpty(browserType))
            {
                params.put("browser_type", browserType);
            }

        }

        public NotificationUrlOpenBuilder setInitialId(String initialId)
        {
            // Setting "" after a real value keeps the real value, because empty input never
            // reaches put.
            if (!TextUtils.isEmpty(initialId))
            {
                params.put("initial_id", initialId);
            }
            return this;
        }

        public NotificationUrlOpenBuilder setNid(String nid)
        {
            if (!TextUtils.isEmpty(nid))
            {
                params.put("Nid", nid);
            }
            return this;
        }

        public NotificationUrlOpenBuilder setUrl(String url)
        {
            if (!TextUtils.isEmpty(url))
            {
                params.put("url", url);
            }
            return this;
        }

        public static Map<String, String> getParams(NotificationUrlOpenBuilder builder)
        {
            return builder.params;
        }

        public void submit()
        {
            new NotificationUrlOpenEvent(this).logSync();
        }
    }
}
