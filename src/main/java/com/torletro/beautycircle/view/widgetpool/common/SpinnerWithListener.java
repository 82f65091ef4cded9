/*
 * Extends the platform Spinner so callers can learn when its dropdown closes. At construction,
 * reflection reaches three things: the spinner's popup, the popup window inside it and that
 * window's dismiss listener. On each click the existing listener is read and stored in a shared
 * DismissDispatcher, which is then installed in its place. The dispatcher forwards a dismissal to
 * the old listener and then to every registered callback.
 */
package com.torletro.beautycircle.view.widgetpool.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListPopupWindow;
import android.widget.PopupWindow;
import android.widget.Spinner;

import com.pf.common.utility.Log;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Derived from standard Spinner and supports OnDismissListener call.
 */

public class SpinnerWithListener extends Spinner {

    /**
     * Handles resolved once by initReflection; if a lookup fails, that field and the ones after it
     * stay null.
     */
    public Field listPopupField;
    public Field spinnerPopupField;
    public Field dismissListenerField;
    public final DismissDispatcher dismissDispatcher = new DismissDispatcher();

    public SpinnerWithListener(Context context, AttributeSet attrs) {
        super(context, attrs);
        initReflection();
    }

    public SpinnerWithListener(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initReflection();
    }


    /**
     * Looks up three private fields and opens each for access: the popup on the direct superclass
     * (the platform Spinner), the inner popup window of ListPopupWindow and the dismiss listener
     * of PopupWindow. A missing field is only logged.
     */
    public final void initReflection() {
        try {
            Class<?> clazz = getClass().getSuperclass();
            Objects.requireNonNull(clazz);
            spinnerPopupField = clazz.getDeclaredField("mPopup");
            spinnerPopupField.setAccessible(true);
            listPopupField = ListPopupWindow.class.getDeclaredField("mPopup");
            listPopupField.setAccessible(true);
            dismissListenerField = PopupWindow.class.getDeclaredField("mOnDismissListener");
            dismissListenerField.setAccessible(true);
        } catch (NoSuchFieldException e) {
            Log.errorThrowable("SpinnerWithListener", "init", e);
        }
    }

    @Override
    public boolean performClick() {
        // The superclass opens the dropdown first, so the popup objects read below are the ones
        // being shown.
        super.performClick();
        //Set to selected status because dropdown list was opened.
        setSelected(true);

        // Delegate our listener into PopupWindow's listener.
        try {
            Object spinnerPopup = spinnerPopupField.get(this);
            Object listPopup = listPopupField.get(spinnerPopup);
            // The current listener must be read before the dispatcher is installed; read
            // afterwards it would be the dispatcher itself, which would then forward dismissals to
            // itself.
            PopupWindow.OnDismissListener delegate = (PopupWindow.OnDismissListener) dismissListenerField.get(listPopup);
            DismissDispatcher.setDelegateOf(dismissDispatcher, delegate);
            // The cast assumes the spinner is in dropdown mode, whose popup is a ListPopupWindow.
            ListPopupWindow popupWindow = (ListPopupWindow) spinnerPopup;
            popupWindow.setOnDismissListener(dismissDispatcher);
        } catch (IllegalAccessException e) {
            Log.errorThrowable("SpinnerWithListener", "performClick", e);
        }
        // Reports the click as handled whatever the reflection outcome.
        return true;
    }

    public void addOnDismissListener(DismissCallback listener) {
        dismissDispatcher.addListener(listener);
    }

    /**
     * Listener for the case that the Spinner's dropdown was dismissed.
     */
    public interface DismissCallback {
        void onDismiss();
    }

    /**
     * One instance per spinner: the delegate is replaced on every click, while registered
     * callbacks persist across clicks.
     */
    public static class DismissDispatcher implements PopupWindow.OnDismissListener {
        public PopupWindow.OnDismissListener delegate = null;
        public final List<DismissCallback> listeners = new ArrayList<>();

        public void addListener(DismissCallback listener) {
            // Null callbacks and ones already present (by equals) are ignored, so each runs once
            // per dismissal.
            if(listener != null && !listeners.contains(listener)) {
                listeners.add(listener);
            }
        }

        @Override
        public void onDismiss() {
            // Callbacks run only when a delegate was captured, after it and in registration order.
            if (delegate != null) {
                delegate.onDismiss();
                for(DismissCallback listener : listeners) {
                    listener.onDismiss();
                }
            }
        }

        public static void setDelegateOf(DismissDispatcher dispatcher, PopupWindow.OnDismissListener delegate) {
            dispatcher.setDelegate(delegate);
        }

        public final void setDelegate(PopupWindow.OnDismissListener delegate) {
            this.delegate = delegate;
        }
    }


}
