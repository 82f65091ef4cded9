package com.torletro.you.widgetpool.tokenautocomplete;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;

/**
 * The app's token field: TokenAutoComplete's view (com.tokenautocomplete) under the names the app
 * calls, whose listener also hears the text typed (h_2.a: the whole text, tokens included).
 */
public abstract class TokenCompleteTextView<T> extends com.tokenautocomplete.TokenCompleteTextView<T> {

    /** a: the text changed; b: a token was added; c: a token was removed. */
    public interface h_2<T> extends TokenListener<T> {
        void a(String text);

        void b(T token);

        void c(T token);

        @Override
        default void onTokenAdded(T token) {
            b(token);
        }

        @Override
        default void onTokenRemoved(T token) {
            c(token);
        }
    }

    private h_2<T> listener;

    public TokenCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (listener != null) {
                    listener.a(s.toString());
                }
            }
        });
    }

    public void setTokenListener(h_2<T> listener) {
        this.listener = listener;
        super.setTokenListener(listener);
    }

    /** Adds the token (addObject). */
    public void s(T token) {
        addObject(token);
    }

    /** Removes the token (removeObject). */
    public void N(T token) {
        removeObject(token);
    }
}
