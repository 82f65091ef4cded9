/*
 * Keeps the latest viewer list of one live and tells registered runnables each time a fetch or
 * caller replaces it. The list is swapped whole through a volatile field, so a reader sees either
 * the old or the new list and never one being filled. Fetches run only while a schedule from
 * setExecutor is active.
 */
package liveui;

import android.content.Context;

import com.pf.common.utility.PromisedTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import ycl.daltarex.model.Live;
import ycl.daltarex.model.network.NetworkLive;

/**
 * The viewers of one live, as the top toolbar lists them. Once given the page's executor it asks
 * the server for the viewer list every 30 seconds; a new executor replaces the old schedule.
 */
public class ProductCache {
    public static final long REFRESH_SECONDS = 30;

    private final long liveId;
    private volatile List<Live.Viewer> viewers = new CopyOnWriteArrayList<>();
    private final List<Runnable> listeners = new CopyOnWriteArrayList<>();
    private ScheduledFuture<?> refresh;

    public static ProductCache create(Context context, long liveId) {
        return new ProductCache(liveId);
    }

    ProductCache(long liveId) {
        this.liveId = liveId;
    }

    /**
     * Synchronized so two calls cannot both see no schedule and leave two running; cancel(false)
     * lets a fetch already running finish.
     */
    public synchronized void setExecutor(ScheduledExecutorService executor) {
        if (refresh != null) {
            refresh.cancel(false);
            refresh = null;
        }
        // A shut-down executor or a zero live id leaves no schedule at all; the first fetch runs
        // at once, and each later one starts 30 seconds after the previous run returns.
        if (executor != null && !executor.isShutdown() && liveId != 0L) {
            refresh = executor.scheduleWithFixedDelay(new Runnable() {
                @Override
                public void run() {
                    fetch();
                }
            }, 0, REFRESH_SECONDS, TimeUnit.SECONDS);
        }
    }

    private void fetch() {
        NetworkLive.listLiveViewer(liveId).chainTo(new PromisedTask.ResultTask<Live.ListLiveViewerResponse>() {
            @Override
            public void onResult(Live.ListLiveViewerResponse result) {
                // A null response clears the list to empty.
                setViewers(result != null ? result.results : null);
            }
        });
    }

    public void setViewers(List<Live.Viewer> list) {
        // Null entries are dropped, so getViewer returns null only for an out-of-range position.
        List<Live.Viewer> next = new ArrayList<>();
        if (list != null) {
            for (Live.Viewer v : list) {
                if (v != null) {
                    next.add(v);
                }
            }
        }
        // The new list is in place before any listener runs, so listeners read the updated
        // viewers.
        viewers = new CopyOnWriteArrayList<>(next);
        for (Runnable r : listeners) {
            r.run();
        }
    }

    /** Null for a position outside the list. */
    public Live.Viewer getViewer(int position) {
        // A local copy keeps the bounds check and get on the same list if a refresh swaps it in
        // between.
        List<Live.Viewer> current = viewers;
        return position >= 0 && position < current.size() ? current.get(position) : null;
    }

    public int getViewerCount() {
        return viewers.size();
    }

    public List<Live.Viewer> getViewers() {
        // A copy, so the caller's list does not change when a later refresh replaces the viewers.
        return Collections.unmodifiableList(new ArrayList<>(viewers));
    }

    /** Runs after every change of the viewer list (on the thread that got the list). */
    public void addListener(Runnable listener) {
        listeners.add(listener);
    }

    public void removeListener(Runnable listener) {
        listeners.remove(listener);
    }
}
