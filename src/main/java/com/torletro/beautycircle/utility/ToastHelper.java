/*
 * Builds app-wide toasts from two static colors, one for the text and one for the background. Each
 * show call makes a new builder, so a color change applies to every later toast.
 */
package com.torletro.beautycircle.utility;

import android.view.Gravity;

import androidx.annotation.ColorInt;
import androidx.annotation.StringRes;

import app.appinfo.PfCommons;

public class ToastHelper {
    /**
     * Both stay null until their setter is called, and the null is passed to the builder as it is.
     */
    public static Integer backgroundColor;
    public static Integer textColor;

    /**
     * Called once per toast, so the colors are read at show time, not cached.
     */
    public static app.ui.ToastHelper.ToastBuilder createToastBuilder() {
        return new app.ui.ToastHelper.ToastBuilder()
                .setTextColor(textColor)
                .setBackgroundRes(backgroundColor);
    }

    public static void showCenteredToast(@StringRes int resId) {
        createToastBuilder()
                .setGravity(Gravity.CENTER)
                .setMessage(PfCommons.getAppContext()
                        .getResources()
                        .getText(resId))
                .show();
    }

    public static void showToast(@StringRes int resId) {
        createToastBuilder()
                .setMessage(PfCommons.getAppContext()
                        .getResources()
                        .getText(resId))
                .show();
    }

    public static void showText(CharSequence charSequence) {
        createToastBuilder()
                .setMessage(charSequence)
                .show();
    }

    public static void setBackgroundColor(int color) {
        backgroundColor = color;
    }

    public static void setTextColor(@ColorInt int color) {
        textColor = color;
    }
}
