// Stand-in for the Flutter embedding (io.flutter; not served by the registry).
package io.flutter.embedding.engine.loader;

public class FlutterLoader {
    /** No Dart bundle ships with this build. */
    public String findAppBundlePath() {
        return "";
    }
}
