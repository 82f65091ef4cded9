/*
 * Builds a settings row by inflating a layout into this FrameLayout and filling optional parts
 * found by id: left label, icon, right value text, selection mark, alert mark, disable mask and a
 * toggle. PreferenceViewBuilder collects the options in public fields, and build() passes the
 * builder to the row constructor, which applies them once. Afterwards each setter looks its part
 * up again by id and does nothing when the inflated layout lacks it. When a checked-change
 * listener is given, the toggle is shown and tagged with its owning row, so fromView can map a
 * toggle back to its row inside the listener.
 */
package w;

import android.annotation.TargetApi;
import android.os.Build;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import app.util.StringUtils2;
import app.resources.ViewIds;
import app.resources.LayoutRes2;

public class PreferenceView extends FrameLayout
{
    /**
     * One resource id serves two roles: it is the key under which the toggle stores its owning
     * row, and it is the builder's default layout.
     */
    public static final int viewTagKey = LayoutRes2.pf_preference_view;
    /**
     * Listener handed to the toggle at build time; setCheckedWithoutListner reattaches this same
     * one after a silent change.
     */
    public CompoundButton.OnCheckedChangeListener checkedChangeListener;

    public static int getTagKey()
    {
        return viewTagKey;
    }

    /**
     * Fluent builder in which every setter stores one value and returns the builder. leftMargin,
     * iconRes and clickToToggle are read by the row constructor but have no setters, so they are
     * set only through their public fields.
     */
    public static class PreferenceViewBuilder
    {
        public final Context context;
        @LayoutRes
        public int layoutRes = getTagKey();
        public CharSequence leftText;
        public int leftMargin;
        @DrawableRes
        public int iconRes;
        public CharSequence rightText;
        public boolean selectedVisible;
        public boolean clickToToggle;
        public boolean alert;
        public boolean checked;
        public CompoundButton.OnCheckedChangeListener checkedListener;
        public View.OnClickListener onClickListener;

        public PreferenceViewBuilder(Context context)
        {
            this.context = context;
        }

        /**
         * Resolves the string at once through the builder's context, so the row receives plain
         * text.
         */
        public PreferenceViewBuilder setLeftTextRes(@StringRes int textRes)
        {
            this.leftText = getString(textRes);
            return this;
        }

        public PreferenceViewBuilder setLeftText(CharSequence leftText)
        {
            this.leftText = leftText;
            return this;
        }

        public final CharSequence getString(@StringRes int textRes)
        {
            return context.getResources().getString(textRes);
        }

        public PreferenceViewBuilder setLeftText(String leftText)
        {
            this.leftText = leftText;
            return this;
        }

        public PreferenceViewBuilder setRightTextRes(@StringRes int rightTextRes)
        {
            this.rightText = getString(rightTextRes);
            return this;
        }

        public PreferenceViewBuilder setRightText(CharSequence rightText)
        {
            this.rightText = rightText;
            return this;
        }

        public PreferenceViewBuilder setRightText(String rightText)
        {
            this.rightText = rightText;
            return this;
        }

        public PreferenceViewBuilder setAlert(boolean alert)
        {
            this.alert = alert;
            return this;
        }

        public PreferenceViewBuilder setCheckedValue(boolean checked)
        {
            this.checked = checked;
            return this;
        }

        /**
         * Writes the same field as setCheckedValue. The constructor uses it as the toggle state
         * when a checked listener is set, and as the row's selected state otherwise.
         */
        public PreferenceViewBuilder setSelected(boolean checked)
        {
            this.checked = checked;
            return this;
        }

        public PreferenceViewBuilder setSelectedVisible(boolean selectedVisible)
        {
            this.selectedVisible = selectedVisible;
            return this;
        }

        public PreferenceViewBuilder setLayoutRes(@LayoutRes int layoutRes)
        {
            this.layoutRes = layoutRes;
            return this;
        }

        public PreferenceViewBuilder setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener)
        {
            this.checkedListener = listener;
            return this;
        }

        public PreferenceViewBuilder setOnClickListener2(View.OnClickListener onClickListener)
        {
            this.onClickListener = onClickListener;
            return this;
        }

        public PreferenceView build()
        {
            return new PreferenceView(this);
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public PreferenceView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        this(context, attrs, defStyleAttr, 0);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public PreferenceView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Returns the row stored under the tag key, or null when the view has no such tag or holds
     * something else. Only the toggle is tagged, so passing the CompoundButton from an
     * OnCheckedChangeListener callback yields its row.
     */
    public static PreferenceView fromView(View v)
    {
        Object data = v.getTag(getTagKey());
        return (data instanceof PreferenceView) ? (PreferenceView) data : null;
    }

    public PreferenceView(@NonNull final PreferenceViewBuilder builder)
    {
        super(builder.context);

        final LayoutInflater inflater = (LayoutInflater) builder.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is true, so the layout's views become children of this FrameLayout and the
        // findViewById calls below search them.
        inflater.inflate(builder.layoutRes, this, true);

        // Without left text the whole row is hidden with GONE and takes no space, though the
        // remaining parts are still filled in.
        if (builder.leftText != null)
        {
            setVisibility(View.VISIBLE);
            TextView textView = (TextView) findViewById(ViewIds.item_goto_left_text);
            textView.setText(builder.leftText);

            // Only a positive margin is applied, so 0 keeps the layout's own value; the cast
            // requires the label's layout params to be MarginLayoutParams.
            if ((builder.leftMargin) > 0)
            {
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) textView.getLayoutParams();
                params.leftMargin = builder.leftMargin;
            }
        }
        else
            setVisibility(GONE);

        // 0 is the no-icon value and leaves the icon view as the layout defines it.
        if (builder.iconRes != 0)
            setIconResource(builder.iconRes);

        if (builder.rightText != null)
            setValue(builder.rightText);

        if (builder.selectedVisible)
        {
            View view = findViewById(ViewIds.item_selected_image);
            if (view != null)
                view.setVisibility(View.VISIBLE);
        }

        setAlert(builder.alert);

        checkedChangeListener = builder.checkedListener;
        // A checked listener selects toggle mode. In that mode onClickListener is not used, and a
        // click on the row flips the toggle only when clickToToggle is set.
        if (builder.checkedListener != null)
        {
            final CompoundButton switchButton = (CompoundButton) findViewById(ViewIds.item_switch);
            // The state is set before the listener is attached, so the initial value does not fire
            // the listener.
            switchButton.setChecked(builder.checked);
            switchButton.setVisibility(View.VISIBLE);
            switchButton.setTag(getTagKey(), this);
            switchButton.setOnCheckedChangeListener(checkedChangeListener);
            if (builder.clickToToggle)
            {
                setOnClickListener(new OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // Flipping through setChecked fires the attached listener just as a direct
                        // tap on the toggle would.
                        switchButton.setChecked(!switchButton.isChecked());
                    }
                });
            }
        }
        else
        {
            if (builder.onClickListener != null)
                setOnClickListener(builder.onClickListener);
            // Without a toggle, the checked value becomes the row's selected state.
            setSelected(builder.checked);
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the alert mark's space, so the layout does not shift when
     * the mark toggles.
     */
    public void setAlert(boolean show)
    {
        View view = findViewById(ViewIds.item_goto_alert);
        if (view != null)
            view.setVisibility(show ? VISIBLE : INVISIBLE);
    }

    @Override
    public void setEnabled(boolean enabled)
    {
        super.setEnabled(enabled);
        // A disabled row shows the mask view over its content; enabling hides the mask with GONE.
        View view = findViewById(ViewIds.item_disable_mask);
        if (view != null)
            view.setVisibility(enabled ? GONE : VISIBLE);
    }

    public final CharSequence getValue()
    {
        TextView view = (TextView) findViewById(ViewIds.item_goto_right_text);
        // Returns empty text, not null, when the layout has no right-hand text view.
        return (view != null) ? view.getText() : "";
    }

    public final void setValue(CharSequence value)
    {
        TextView view = (TextView) findViewById(ViewIds.item_goto_right_text);
        if (view != null)
            view.setText(value);
    }

    public void setValueFromHtml(String html)
    {
        TextView view = (TextView) findViewById(ViewIds.item_goto_right_text);
        if (view != null)
            view.setText(StringUtils2.fromHtml(html));
    }

    public final void setValueMaxLines(int maxlines)
    {
        TextView view = (TextView) findViewById(ViewIds.item_goto_right_text);
        if (view != null)
            view.setMaxLines(maxlines);
    }

    public final void setIconResource(int iconResource)
    {
        ImageView iconImageView = (ImageView) findViewById(ViewIds.item_icon_image);
        if (iconImageView != null)
        {
            // An id of 0 hides the icon with GONE instead of clearing the image.
            if (iconResource != 0)
            {
                iconImageView.setImageResource(iconResource);
                iconImageView.setVisibility(View.VISIBLE);
            }
            else
                iconImageView.setVisibility(View.GONE);
        }
    }

    public final void setChecked(boolean checked)
    {
        final CompoundButton switchButton = (CompoundButton) findViewById(ViewIds.item_switch);
        if (switchButton != null)
        {
            switchButton.setChecked(checked);
        }
    }

    public final boolean isChecked()
    {
        final CompoundButton switchButton = (CompoundButton) findViewById(ViewIds.item_switch);
        // Reports false when the layout has no toggle.
        return switchButton != null && switchButton.isChecked();
    }

    public final void setCheckedWithoutListner(boolean checked)
    {
        final CompoundButton switchButton = (CompoundButton) findViewById(ViewIds.item_switch);
        if (switchButton != null)
        {
            // Detaching the listener first keeps this change from reaching it. The stored builder
            // listener is reattached afterwards, or null when none was given.
            switchButton.setOnCheckedChangeListener(null);
            switchButton.setChecked(checked);
            switchButton.setOnCheckedChangeListener(checkedChangeListener);
        }
    }

}
