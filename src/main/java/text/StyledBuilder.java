/*
 * A SpannableStringBuilder whose editing methods return StyledBuilder so calls can be chained. It
 * adds helpers that append text and attach one or more spans to exactly the appended range.
 * SpanSpec pairs a span object with its flags and defaults to exclusive on both ends.
 */
package text;

import android.text.SpannableStringBuilder;
import android.text.Spanned;

public final class StyledBuilder extends SpannableStringBuilder
{
    @Override
    public StyledBuilder append(final char text)
    {
        super.append(text);
        return this;
    }

    @Override
    public StyledBuilder append(final CharSequence text)
    {
        super.append(text);
        return this;
    }

    @Override
    public StyledBuilder append(final CharSequence text, final int start, final int end)
    {
        super.append(text, start, end);
        return this;
    }

    @Override
    public StyledBuilder append(final CharSequence text, final Object what, final int flags)
    {
        // The start is read before appending so the span covers only the new text: appending "abc"
        // to a builder of length 5 spans 5 to 8. Empty text gives a zero-length span.
        final int start = length();
        append(text);
        setSpan(what, start, length(), flags);
        return this;
    }

    public StyledBuilder appendSpans(final CharSequence text, final SpanSpec... specs)
    {
        int start = length();
        append(text);
        int end = length();

        // Every spec gets the same range, and with no specs the text is appended unstyled. Passing
        // one span object twice moves it rather than adding a copy, as setSpan does for any span
        // already attached.
        for (SpanSpec spec : specs)
        {
            setSpan(SpanSpec.getSpan(spec), start, end, SpanSpec.getFlags(spec));
        }

        return this;
    }

    @Override
    public StyledBuilder delete(final int start, final int end)
    {
        super.delete(start, end);
        return this;
    }

    @Override
    public StyledBuilder insert(final int where, final CharSequence tb)
    {
        super.insert(where, tb);
        return this;
    }

    @Override
    public StyledBuilder insert(final int where, final CharSequence tb, final int start, final int end)
    {
        super.insert(where, tb, start, end);
        return this;
    }

    @Override
    public StyledBuilder replace(final int start, final int end, final CharSequence tb)
    {
        super.replace(start, end, tb);
        return this;
    }

    @Override
    public StyledBuilder replace(final int start, final int end, final CharSequence tb, final int tbstart, final int tbend)
    {
        super.replace(start, end, tb, tbstart, tbend);
        return this;
    }

    public static final class SpanSpec
    {
        public final Object span;
        public final int flags;

        public SpanSpec(Object span)
        {
            // With exclusive-exclusive flags, text inserted later at either edge of the range is
            // not styled.
            this(span, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        public SpanSpec(Object span, int flags)
        {
            this.span = span;
            this.flags = flags;
        }

        public static Object getSpan(SpanSpec spec)
        {
            // A null spec throws a NullPointerException here.
            return spec.span;
        }

        public static int getFlags(SpanSpec spec)
        {
            return spec.flags;
        }
    }
}
