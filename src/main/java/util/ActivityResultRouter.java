package util;

import android.content.Intent;

import androidx.annotation.Nullable;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Hands an activity result to the handler registered for its request code (a sign-in or share
 * flow that started the other activity). A result nobody registered for is left to the activity.
 */
public final class ActivityResultRouter {

    /** Takes the result of the request it was registered for; true if it consumed it. */
    public interface Handler {
        boolean onActivityResult(int requestCode, int resultCode, @Nullable Intent data);
    }

    private static final Map<Integer, Handler> HANDLERS = new ConcurrentHashMap<>();

    private ActivityResultRouter() {
    }

    public static void register(int requestCode, Handler handler) {
        HANDLERS.put(requestCode, handler);
    }

    public static void unregister(int requestCode) {
        HANDLERS.remove(requestCode);
    }

    /** True when a registered handler consumed the result. */
    public static boolean route(int requestCode, int resultCode, @Nullable Intent data) {
        Handler handler = HANDLERS.get(requestCode);
        return handler != null && handler.onActivityResult(requestCode, resultCode, data);
    }
}
