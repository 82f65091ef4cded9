/*
 * Keeps a view and a context only through weak references, so the holder does not keep them alive;
 * each helper checks for a cleared reference and then returns null or does nothing.
 */
package app.fullscreen;

import android.content.Context;
import android.view.View;

import java.lang.ref.WeakReference;

public abstract class WeakViewHolder {
    public final WeakReference<View> viewRef;
    public final WeakReference<Context> contextRef;

    public WeakViewHolder(Context context, View view) {
        this.viewRef = new WeakReference<>(view);
        this.contextRef = new WeakReference<>(context);
    }

    public final View findView(int id) {
        final View view = viewRef.get();
        if (view != null) {
            return view.findViewById(id);
        }
        return null;
    }

    public void setViewVisible(boolean visible) {
        final View view = viewRef.get();
        if (view != null) {
            // Hiding uses INVISIBLE, so the view keeps its layout space.
            view.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    public void show() {
        setViewVisible(true);
    }

    public void hide() {
        setViewVisible(false);
    }
}
