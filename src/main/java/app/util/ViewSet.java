/*
 * Groups views so that one call can change the visibility, state or background of all of them, or
 * run custom actions on each; every setter returns the same set for chaining. The static factories
 * resolve a mix of view ids, views and other ViewSets against an activity, dialog, view or
 * fragment through a ViewFinder, keeping argument order. The views are fixed at construction, and
 * no method of the class adds or removes views afterwards.
 */
package app.util;

import android.annotation.TargetApi;
import android.os.Build;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public final class ViewSet implements Iterable<View> {

    /**
     * EMPTY is built from null, so it holds no views.
     */
    public static final ViewSet     EMPTY      = new ViewSet(null);
    public final        Iterable<View> views;

    public ViewSet(Iterable<? extends View> views) {
        // A null iterable becomes an empty set, so the loops in the setters never see null.
        if (views == null) {
            this.views = Collections.emptySet();
        } else {
            this.views = Iterables2.wrap((Iterable<View>) views);
        }
    }

    public static ViewSet resolve(final ViewFinder finder, Object... objects) {
        // An ArrayList keeps argument order and keeps duplicates, so a view given twice is updated
        // twice.
        List<View> views = new ArrayList<>();
        for (Object obj : objects) {
            if (obj != null) {
                View view = null;
                // Any Number counts as an id and is truncated through intValue.
                if (obj instanceof Number) {
                    int id = ((Number) obj).intValue();
                    view = finder.findView(id);
                } else if (obj instanceof View) {
                    view = (View) obj;
                } else if (obj instanceof ViewSet) {
                    // Views from a nested ViewSet are flattened in at this position.
                    ViewSet viewSet = (ViewSet) obj;
                    Iterables2.addAll(views, viewSet.views);
                } else {
                    // Anything that is not null, a Number, a View or a ViewSet is rejected; null
                    // arguments are skipped.
                    throw new IllegalArgumentException("Invalid argument " + obj);
                }

                // An id that finds no view is dropped without error.
                if (view != null) {
                    views.add(view);
                }
            }
        }
        return of(views);
    }

    public static ViewSet ofActivity(final Activity activity, Object... objects) {
        return resolve(new ViewFinder() {
            @Override
            public View findView(final int id) {
                return activity.findViewById(id);
            }
        }, objects);
    }

    public static ViewSet ofDialog(final Dialog dialog, Object... objects) {
        return resolve(new ViewFinder() {
            @Override
            public View findView(final int id) {
                return dialog.findViewById(id);
            }
        }, objects);
    }

    public static ViewSet ofView(final View view, Object... objects) {
        return resolve(new ViewFinder() {
            @Override
            public View findView(final int id) {
                return view.findViewById(id);
            }
        }, objects);
    }

    public static ViewSet ofFragment(final Fragment fragment, Object... objects) {
        // When id arguments are given, the fragment's view must already exist, because lookups go
        // through fragment.getView().
        return ofView(fragment.getView(), objects);
    }

    public static ViewSet of(final Iterable<? extends View> views) {
        return new ViewSet(views);
    }

    public static ViewSet ofViews(final View... views) {
        return of(Arrays.asList(views));
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static void setBackgroundCompat(final View view, final Drawable background) {
        // Calls View.setBackground directly; the annotation marks it for JELLY_BEAN and later.
        view.setBackground(background);
    }
    public ViewSet setActivated(final boolean activated) {
        for (View view : views) {
            view.setActivated(activated);
        }
        return this;
    }

    public ViewSet setSelected(final boolean selected) {
        for (View view : views) {
            view.setSelected(selected);
        }
        return this;
    }

    public ViewSet setBackground(final Drawable d) {
        for (View view : views) {
            setBackgroundCompat(view, d);
        }
        return this;
    }

    public ViewSet setClickable(final boolean clickable) {
        for (View view : views) {
            view.setClickable(clickable);
        }
        return this;
    }

    public ViewSet setEnabled(final boolean enabled) {
        for (View view : views) {
            view.setEnabled(enabled);
        }
        return this;
    }

    public ViewSet setPressed(final boolean pressed) {
        for (View view : views) {
            view.setPressed(pressed);
        }
        return this;
    }

    public ViewSet setVisibility(final int visibility) {
        for (View view : views) {
            view.setVisibility(visibility);
        }
        return this;
    }

    public interface ViewFinder {
        View findView(int id);
    }

    @Override
    public Iterator<View> iterator() {
        return views.iterator();
    }

    public ViewSet applyActions(final Iterable<? extends ViewAction> actions) {
        // Views form the outer loop, so each view receives every action in order before the next
        // view starts, and actions is iterated once per view.
        for (View view : views) {
            for (final ViewAction action : actions) {
                action.accept(view);
            }
        }
        return this;
    }

    public ViewSet applyActions(final ViewAction... actions) {
        return applyActions(Arrays.asList(actions));
    }

    public interface ViewAction {
        void accept(View view);
    }

    public ViewSet show() {
        return setVisibility(View.VISIBLE);
    }

    public ViewSet hide() {
        // GONE frees the layout space, unlike makeInvisible, which uses INVISIBLE and keeps it.
        return setVisibility(View.GONE);
    }

    /**
     * Shows the views, or makes them invisible (keeping their layout space).
     */
    public ViewSet show(boolean visible) {
        return visible ? show() : makeInvisible();
    }

    /**
     * Brings back the views hide() took away.
     */
    public ViewSet restore() {
        return show();
    }

    public ViewSet makeInvisible() {
        return setVisibility(View.INVISIBLE);
    }
}
