package bridge.channel;

import java.util.Map;

/**
 * Stand-in for the Flutter embedding's MethodCall (not served), under the name bridge/sqlite uses:
 * a method name and its arguments (a map, or null).
 */
public final class PluginCall {
    public final String method;
    public final Object arguments;

    public PluginCall(String method, Object arguments) {
        this.method = method;
        this.arguments = arguments;
    }

    /** The argument named key, or null when there is none or the arguments are not a map. */
    @SuppressWarnings("unchecked")
    public <T> T getArgument(String key) {
        if (arguments instanceof Map) {
            return (T) ((Map<?, ?>) arguments).get(key);
        }
        return null;
    }
}
