package text;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.NonNull;

/** Text that acts as a link: a tap on it (in a TextView with LinkMovementMethod) runs the listener. */
public final class LinkText {
    public interface ClickListener {
        void onClick(View v);
    }

    private LinkText() {
    }

    /** The clickable text, to append to a TextView. */
    public static class Builder extends SpannableString {
        public Builder(String text, final ClickListener listener) {
            super(text);
            setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    listener.onClick(widget);
                }

                @Override
                public void updateDrawState(@NonNull TextPaint paint) {
                    paint.setColor(paint.linkColor);
                    paint.setUnderlineText(false);
                }
            }, 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }
}
