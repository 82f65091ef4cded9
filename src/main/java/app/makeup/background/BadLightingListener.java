/*
 * Callback for bad-lighting reports. NO_OP discards every report, giving callers a non-null
 * listener.
 */
package app.makeup.background;

import com.torletro.youcammakeup.jniproxy.VN_BadLightingReport;

public interface BadLightingListener {
    void onBadLighting(VN_BadLightingReport report);

    BadLightingListener NO_OP = new BadLightingListener() {
        @Override
        public void onBadLighting(VN_BadLightingReport report) {

        }
    };
}
