package app.content;

import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewTreeObserver;

import io.reactivex.disposables.Disposable;

import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import io.reactivex.disposables.Disposables;
import io.reactivex.subjects.PublishSubject;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import rx.ErrorConsumers;

import app.util.Exceptions;
import app.util.ViewSet;

/**
 * Track visible view with PublishSubject from inputView.
 * In order to make track feature well, please recheck if view scroll to visible.
 */
public class VisibleViewTracker {

    /**
     * Views that have been seen on screen.
     */
    public final Set<View> visibleViews = new HashSet<>();

    /**
     * Emits [x, y, width, height] of the tracked view on each scroll.
     */
    public final PublishSubject<int[]> scrollSubject = PublishSubject.create();
    public final View view;
    public final ViewSet viewHelper;
    public final int screenWidth;
    public final int screenHeight;
    public final ViewTreeObserver.OnScrollChangedListener scrollListener = new ViewTreeObserver.OnScrollChangedListener() {
        // These arrays are reused, so every emission is the same array instance and must be read
        // immediately.
        public final int location[] = new int[2];
        public final int bounds[] = new int[4];

        @Override
        public void onScrollChanged() {
            view.getLocationInWindow(location);
            bounds[0] = location[0];
            bounds[1] = location[1];
            bounds[2] = view.getWidth();
            bounds[3] = view.getHeight();
            scrollSubject.onNext(bounds);
        }
    };

    public final Action visibilityChecker = new Action() {
        public final int pos[] = new int[2];

        // Bounds are inclusive and tested against display size, so a partly visible view counts as
        // on screen.
        public final boolean isOnScreen(int left, int top, int right, int bottom) {
            return right  >= 0            &&
                   left   <= screenWidth  &&
                   bottom >= 0            &&
                   top    <= screenHeight
                   ;
        }

        @Override
        public void run() {
            // Views are only added here; removal happens through recheck and reset.
            for (final View child : viewHelper) {
                // skip views already seen, hidden or without size
                if (visibleViews.contains(child)
                        || !child.isShown()
                        || child.getWidth() == 0
                        || child.getHeight() == 0) {
                    continue;
                }

                child.getLocationInWindow(pos);
                // Right and bottom are the last pixel: left 100 with width 50 gives right 149.
                if (isOnScreen(pos[0], pos[1]
                        , pos[0] + child.getWidth() - 1
                        , pos[1] + child.getHeight() - 1)) {
                    visibleViews.add(child);
                }
            }
        }
    };

    public Disposable subscription = Disposables.disposed();
    public final ViewTreeObserver observer;

    /**
     * Check first time if this tracker should be set up.<br/>
     * This check is done against the observer returned by:<br/>
     *   <code>view.getViewTreeObserver()</code>;<br/>
     * if the observer is not alive, no tracking job will be set up.<br/>
     * In that case, this tracker will be treat as a view set that any single view passed to the
     * constructor should <strong>NOT</strong> visible.<br/>
     * Call {@link VisibleViewTracker#isViewVisible} to amend the seen view set with the input view
     * and return true if the input view is already added to the seen view set.
     */
    public VisibleViewTracker(View view, Object... viewOrGroups) {
        this.view = view;
        DisplayMetrics metrics = view.getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;

        observer = view.getViewTreeObserver();
        if (!observer.isAlive()) {
            // With a dead observer nothing is tracked, so isViewVisible always returns false.
            viewHelper = ViewSet.EMPTY;
            return;
        }

        viewHelper = ViewSet.ofView(view, viewOrGroups);
        observer.addOnScrollChangedListener(scrollListener);
        subscription = scrollSubject.distinctUntilChanged(new Function<int[], Long>() {
            @Override
            public Long apply(int[] pos) {
                // Folds position and size into one long: x=0, y=10, width=0, height=0 gives 10.
                return ((long)pos[0] << 32 | pos[1]) ^
                       ((long)pos[2] << 32 | pos[3])
                       ;
            }
        }).subscribe(new Consumer<int[]>() {
            @Override
            public void accept(int[] bounds) throws Exception {
                visibilityChecker.run();
            }
        }, ErrorConsumers.errorLogger);
    }

    public boolean isViewVisible(View v) {
        // Removing v first means it is reported only if it is on screen now.
        recheck(v);
        return visibleViews.contains(v);
    }

    /**
     * This tracker will <b>no longer</b> take any tracking job and should not be used anymore.
     */
    public void detach() {
        // The listener is removed from the original and the current observer while they are
        // alive; the subscription is always disposed.
        ViewTreeObserver current = view.getViewTreeObserver();
        if (observer.isAlive()) {
            observer.removeOnScrollChangedListener(scrollListener);
        }
        if (current != observer && current.isAlive()) {
            current.removeOnScrollChangedListener(scrollListener);
        }

        subscription.dispose();
    }

    public void recheck(View v) {
        visibleViews.remove(v);
        try {
            visibilityChecker.run();
        } catch (Throwable t) {
            throw Exceptions.propagate(t);
        }
    }

    /**
     * <p>Reset the seen view set.</p>
     * <p>Any views visible at the time of calling should become part of the SET,<br/>
     *    Any views not in the SET should be invisible.</p>
     */
    public void reset() {
        visibleViews.clear();
        try {
            visibilityChecker.run();
        } catch (Throwable t) {
            throw Exceptions.propagate(t);
        }
    }

    public Set<View> getVisibleViewSet() {
        // A read-only view that still reflects later changes to the set.
        return Collections.unmodifiableSet(visibleViews);
    }
}
