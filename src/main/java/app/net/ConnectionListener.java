/*
 * Callback for HTTP-style connections that also supplies cache, file, URL, token and session
 * strings. DEFAULT is a shared no-op implementation that ignores onConnection and returns "" from
 * every getter, usable wherever no listener is needed.
 */
package app.net;

import java.net.URLConnection;

public interface ConnectionListener {
    ConnectionListener DEFAULT = new NoOpConnectionListener();

    void onConnection(String method, URLConnection urlConnection);

    String getCacheKey();

    String getFilePath();

    String getUrlForId(long position);

    String getToken();

    String getSessionId();

    class NoOpConnectionListener implements ConnectionListener {

        @Override
        public void onConnection(String method, URLConnection urlConnection) {
            // do nothing.
        }

        @Override
        public String getCacheKey() {
            return "";
        }

        @Override
        public String getFilePath() {
            return "";
        }

        @Override
        public String getUrlForId(long position) {
            return "";
        }

        @Override
        public String getToken() {
            return "";
        }

        @Override
        public String getSessionId() {
            return "";
        }
    }
}
