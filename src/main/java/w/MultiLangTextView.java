/*
 * Scales the font size by a per-language factor taken from the muiScaleRatio attribute. Both
 * constructors call applyAttributes, which parses the attribute with parseRatioMap into a
 * language-to-ratio map, looks up the default locale's language and multiplies the pixel text size
 * by that language's ratio. Failures are logged and leave the size unchanged.
 */
package w;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.google.common.base.Splitter;
import com.pf.common.utility.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import app.util.LocaleUtils2;

public final class MultiLangTextView extends TextView {

    public MultiLangTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyAttributes(context, attrs);
    }

    public MultiLangTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(context, attrs);
    }

    public final void applyAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MultiLangTextView);

        String scaleRatioExp = a.getString(R.styleable.MultiLangTextView_muiScaleRatio);
        // The string is copied out first, so the TypedArray can be recycled before any parsing.
        a.recycle();

        if (TextUtils.isEmpty(scaleRatioExp)) {
            return;
        }

        try {
            Map<String, Float> map = parseRatioMap(scaleRatioExp);

            String key = LocaleUtils2.getDefaultLocale().getLanguage();
            Float v = map.get(key);
            // A missing, zero or negative ratio changes nothing. A ratio of 1.1 turns a 20px size
            // into 22px, and the result is set in pixels to match what getTextSize returns.
            if (v != null && v > 0) {
                setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextSize() * v);
            }
        } catch (Throwable e) {
            Log.warnThrowable(MultiLangTextView.class.getSimpleName(), scaleRatioExp, e);
        }
    }

    public static Map<String, Float> parseRatioMap(CharSequence scaleRatioExp) {
        // expression format: <code-list>:<ratio>
        // <code-list> is a comma separated list of language codes sharing the same ratio.
        // Multiple expressions are separated by ;
        // Example: "en,ar:1.1;zh:0.9"

        Iterable<String> expressions = Splitter.on(";").trimResults().omitEmptyStrings().split(scaleRatioExp);

        Map<String, Float> map = new HashMap<>();

        for (String expression : expressions) {
            // For "en,ar:1.1" this yields ["en,ar", "1.1"], so both en and ar map to 1.1. A code
            // that appears again in a later expression is overwritten.
            List<String> list = Splitter.on(":").trimResults().omitEmptyStrings().splitToList(expression);
            try {
                Iterable<String> codes = Splitter.on(",").trimResults().omitEmptyStrings().split(list.get(0));
                // A missing or non-numeric ratio throws here and is caught below, so only that one
                // expression is skipped.
                Float ratio = Float.parseFloat(list.get(1));
                for (String code : codes) {
                    map.put(code, ratio);
                }
            } catch (Throwable e) {
                Log.warnThrowable(MultiLangTextView.class.getSimpleName(), expression, e);
            }
        }

        return map;
    }
}
