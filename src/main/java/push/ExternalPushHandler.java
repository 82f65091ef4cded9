package push;

import com.pf.common.push.PfPushProviders;
import com.torletro.youcammakeup.kernelctrl.preference.QuickLaunchPreferenceHelper;

/**
 * The push token the app's servers reach this install with (consultation calls, chat).
 */
public final class ExternalPushHandler {
    private ExternalPushHandler() {
    }

    /**
     * The Firebase token PushListener kept; "" until one has arrived.
     */
    public static String getToken() {
        return QuickLaunchPreferenceHelper.getRegistrationId(PfPushProviders.FIREBASE.name());
    }
}
