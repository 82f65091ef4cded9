// Stand-in for the Flutter embedding (io.flutter; not served by the registry). There is no Dart side
// here: messages sent to Flutter get the empty (null) reply Flutter gives when nothing listens.
package io.flutter.embedding.android;

import androidx.fragment.app.Fragment;

/** An empty screen where the Flutter page would be drawn. */
public class FlutterFragment extends Fragment {
    private String engineId;

    public static CachedEngineFragmentBuilder withCachedEngine(String engineId) {
        return new CachedEngineFragmentBuilder(engineId);
    }

    public void onBackPressed() {
    }

    public void onNewIntent(android.content.Intent intent) {
    }

    public void onPostResume() {
    }

    public void onTrimMemory(int level) {
    }

    public void onUserLeaveHint() {
    }

    public String getCachedEngineId() {
        return engineId;
    }

    public static class CachedEngineFragmentBuilder {
        private final String engineId;

        CachedEngineFragmentBuilder(String engineId) {
            this.engineId = engineId;
        }

        public <T extends FlutterFragment> T build() {
            FlutterFragment fragment = new FlutterFragment();
            fragment.engineId = engineId;
            @SuppressWarnings("unchecked") T t = (T) fragment;
            return t;
        }
    }
}
