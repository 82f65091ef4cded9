/*
 * Turns an HTML string into styled text and replaces each link span with a subclass whose click
 * chooses between the in-app web view and the default URLSpan behaviour. LinkMovementMethod, set
 * in every constructor, is what lets these spans receive taps. linkBcSession is read at tap time,
 * not when the text is set, so changing it also affects links already shown.
 */
package com.torletro.beautycircle.view.widgetpool.common;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.torletro.beautycircle.Intents;

import app.util.StringUtils2;

/**
 * Text of a post or notice with tappable links: setTextViewHTML renders HTML; links open in the
 * app's web viewer while the link opens a beauty-circle session (the default), else as the
 * system opens them.
 */
public class PostContentTextView extends AppCompatTextView {
    /**
     * True unless setLinkBcSession(false) is called.
     */
    private boolean linkBcSession = true;

    public PostContentTextView(Context context) {
        super(context);
        setMovementMethod(LinkMovementMethod.getInstance());
    }

    public PostContentTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMovementMethod(LinkMovementMethod.getInstance());
    }

    public PostContentTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setMovementMethod(LinkMovementMethod.getInstance());
    }

    public void setLinkBcSession(boolean linkBcSession) {
        this.linkBcSession = linkBcSession;
    }

    public void setTextViewHTML(@Nullable String html) {
        // Null becomes an empty string before StringUtils2.fromHtml; the builder is what allows
        // spans to be removed and added.
        final SpannableStringBuilder text = new SpannableStringBuilder(StringUtils2.fromHtml(html == null ? "" : html));
        for (final URLSpan span : text.getSpans(0, text.length(), URLSpan.class)) {
            final int start = text.getSpanStart(span);
            final int end = text.getSpanEnd(span);
            // The old span is removed before its replacement goes over the same start and end, so
            // each link range carries one click handler.
            text.removeSpan(span);
            text.setSpan(new URLSpan(span.getURL()) {
                @Override
                public void onClick(@NonNull View widget) {
                    // Unwraps the widget's context to reach an activity; if none is found,
                    // super.onClick is used instead.
                    final Activity activity = findActivity(widget.getContext());
                    if (linkBcSession && activity != null) {
                        Intents.openWebView(activity, getURL(), 0, 0L, null, false);
                    } else {
                        super.onClick(widget);
                    }
                }
            }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        setText(text);
    }

    @Nullable
    private static Activity findActivity(Context context) {
        // Unwraps ContextWrapper layers until an Activity turns up; a context that is not a
        // wrapper ends the loop and returns null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
