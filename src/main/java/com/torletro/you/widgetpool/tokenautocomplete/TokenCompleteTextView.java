package com.torletro.you.widgetpool.tokenautocomplete;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;

/**
 * The app's token field: TokenAutoComplete's view (com.tokenautocomplete), whose listener also
 * hears the text typed (TokenTextListener.onTextChanged: the whole text, tokens included).
 */
public abstract class TokenCompleteTextView<T> extends com.tokenautocomplete.TokenCompleteTextView<T> {

    /** TokenAutoComplete's TokenListener (a token was added or removed), which also hears the text changed. */
    public interface TokenTextListener<T> extends TokenListener<T> {
        void onTextChanged(String text);
    }

    private TokenTextListener<T> listener;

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
                    listener.onTextChanged(s.toString());
                }
            }
        });
    }

    public void setTokenListener(TokenTextListener<T> listener) {
        this.listener = listener;
        super.setTokenListener(listener);
    }

}
