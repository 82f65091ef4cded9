package app.editflow;

import androidx.annotation.Nullable;

import java.io.Closeable;

/**
 * Something opened for a while (a busy indicator, a loading view, a back handler, a camera shot's
 * resources) that its opener must close. Closing twice does nothing more.
 */
public interface Session extends Closeable {
    @Override
    void close();

    /**
     * Holds at most one session, so a screen can close whatever it still has open.
     */
    final class SessionHolder implements Session {
        @Nullable
        private Session session;

        /**
         * Holds session in place of the one held before, which is closed first.
         */
        public synchronized void set(@Nullable Session session) {
            if (this.session != null && this.session != session) {
                this.session.close();
            }
            this.session = session;
        }

        public synchronized boolean hasSession() {
            return session != null;
        }

        /**
         * Closes the held session, if any, and lets it go.
         */
        @Override
        public synchronized void close() {
            final Session held = session;
            session = null;
            if (held != null) {
                held.close();
            }
        }
    }
}
