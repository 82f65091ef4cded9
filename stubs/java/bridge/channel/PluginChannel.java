package bridge.channel;

/**
 * Stand-in for the Flutter embedding's MethodChannel (not served), under the name the sqflite
 * copy in bridge/sqlite uses; only its Reply (MethodChannel.Result) is called.
 */
public final class PluginChannel {

    private PluginChannel() {
    }

    /** The answer to one method call: a result or an error. */
    public interface Reply {
        void success(Object result);

        void error(String errorCode, String errorMessage, Object errorDetails);

        void notImplemented();
    }
}
