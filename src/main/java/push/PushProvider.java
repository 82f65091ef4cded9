package push;

import android.content.Context;

import androidx.annotation.NonNull;

/**
 * A push service the app receives messages from (its constants are in PfPushProviders).
 */
public interface PushProvider {
    /**
     * The provider's name as the analytics events report it.
     */
    String name();

    void setup(@NonNull Context context);

    /**
     * False when the provider can't be switched on or off.
     */
    boolean enable(boolean enable);
}
