package app.dynamiclink;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pf.common.utility.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The app's index of what the user is looking at (the home screen, the camera, a product): each
 * screen describes itself by a deep link, a title and a description, starts that description while
 * it is on screen and ends it when it leaves. No indexing service is reachable here, so the queue
 * keeps the described screens itself: the ones started while connected are the active ones, and
 * ones started before connecting wait until the connection is made.
 */
public final class ImageRequestQueue {
    private static final String TAG = "ImageRequestQueue";
    private static final ImageRequestQueue SHARED = new ImageRequestQueue();

    /** One screen's description: the deep link that reopens it, its title and a description. */
    public static final class ImageRequest {
        public final Uri uri;
        public final String title;
        public final String description;

        public ImageRequest(@NonNull Uri uri, @Nullable String title, @Nullable String description) {
            this.uri = uri;
            this.title = title;
            this.description = description;
        }

        @Override
        public String toString() {
            return title + " <" + uri + ">";
        }
    }

    private final Set<ImageRequest> active = new LinkedHashSet<>();
    private final List<ImageRequest> waiting = new ArrayList<>();
    private boolean connected;

    public static ImageRequestQueue create() {
        return new ImageRequestQueue();
    }

    /** The queue shared by screens that keep no queue of their own. */
    public static ImageRequestQueue getInstance() {
        return SHARED;
    }

    public ImageRequest createRequest(@NonNull Uri uri, @Nullable String title, @Nullable String description) {
        return new ImageRequest(uri, title, description);
    }

    /** Connects and starts the requests that waited for it. */
    public synchronized void connect() {
        connected = true;
        for (ImageRequest request : waiting) {
            active.add(request);
            Log.debug(TAG, "start " + request);
        }
        waiting.clear();
    }

    /** Ends every request and disconnects. */
    public synchronized void disconnect() {
        active.clear();
        waiting.clear();
        connected = false;
    }

    public synchronized void start(@Nullable ImageRequest request) {
        if (request == null) {
            return;
        }
        if (connected) {
            active.add(request);
            Log.debug(TAG, "start " + request);
        } else if (!waiting.contains(request)) {
            waiting.add(request);
        }
    }

    public synchronized void end(@Nullable ImageRequest request) {
        if (request == null) {
            return;
        }
        waiting.remove(request);
        if (active.remove(request)) {
            Log.debug(TAG, "end " + request);
        }
    }

    public synchronized boolean isConnected() {
        return connected;
    }

    public synchronized Set<ImageRequest> getActiveRequests() {
        return Collections.unmodifiableSet(new LinkedHashSet<>(active));
    }
}
