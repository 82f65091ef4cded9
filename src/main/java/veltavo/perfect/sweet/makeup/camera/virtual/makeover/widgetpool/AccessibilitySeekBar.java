/*
 * Seek bar that strips Android's default accessibility text from its events and node info, then
 * speaks its own announcement, built from the content description and a converted progress value.
 * When an event of the accessibility-focused type is initialized, or one of the selected type is
 * populated, it posts an announcement through PfCommons.post instead of speaking inside the event
 * callback. A ProgressConverter maps the raw progress to the number that is spoken. Change
 * listeners go through a wrapper that forwards to the listener most recently passed in.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.SeekBar;

import com.pf.common.utility.Log;

import app.appinfo.PfCommons;
import app.content.AccessibilityUtils;

/******************************************************************************
 * File Name        : AccessibilitySeekBar.java                               *
 * Description      : Seek bar that announces its progress for accessibility. *
 *                                                                            *
 * Set a converter to change the progress value that is announced.            *
 ******************************************************************************/
@SuppressLint("AppCompatCustomView")
public class AccessibilitySeekBar extends SeekBar {
    /**
     * Shared default; setConverter falls back to it when given null, so a null argument never
     * becomes the converter.
     */
    public static final ProgressConverter IDENTITY_CONVERTER = AccessibilitySeekBar::identity;
    public ProgressConverter converter = IDENTITY_CONVERTER;
    /**
     * The wrapper reads this on every callback, so reassigning it takes effect without
     * reinstalling the wrapper, and null turns each callback into a no-op.
     */
    public SeekBar.OnSeekBarChangeListener userListener;

    @FunctionalInterface
    public interface ProgressConverter {
        int convert(int progress);
    }

    public static int identity(int x) {
        return x;
    }

    public void setConverter(ProgressConverter converter) {
        this.converter = converter != null ? converter : IDENTITY_CONVERTER;
    }

    public AccessibilitySeekBar(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public AccessibilitySeekBar(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onInitializeAccessibilityEvent(final AccessibilityEvent event) {
        super.onInitializeAccessibilityEvent(event);
        // Clears the text and description that super filled in and sets the item counts to -1, so
        // the event carries no progress text of its own; the spoken value comes only from the
        // posted announcement.
        event.setContentDescription(null);
        event.getText().clear();
        event.setItemCount(-1);
        event.setCurrentItemIndex(-1);
        if (event.getEventType() == AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED) {
            PfCommons.post(this::announceInitializedProgress);
        }
        Log.debug("AccessibilitySeekBar", "onInitializeAccessibilityEvent " + event.getEventType());
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(final AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        // Reports the node as a plain View rather than by the SeekBar class name, and clears its
        // description as the events do.
        info.setClassName(View.class.getName());
        info.setContentDescription(null);
    }

    @Override
    public void onPopulateAccessibilityEvent(final AccessibilityEvent event) {
        super.onPopulateAccessibilityEvent(event);
        event.setContentDescription(null);
        event.getText().clear();
        event.setItemCount(-1);
        event.setCurrentItemIndex(-1);
        // Selected events announce the current progress, just as focus events do in
        // onInitializeAccessibilityEvent.
        if (event.getEventType() == AccessibilityEvent.TYPE_VIEW_SELECTED) {
            PfCommons.post(this::announcePopulatedProgress);
        }
        Log.debug("AccessibilitySeekBar", "onPopulateAccessibilityEvent " + event.getEventType());
    }

    /**
     * Passing null still installs the wrapper, which then forwards nothing.
     */
    @Override
    public void setOnSeekBarChangeListener(final OnSeekBarChangeListener l) {
        this.userListener = l;
        super.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
                if (AccessibilitySeekBar.this.userListener != null) {
                    AccessibilitySeekBar.this.userListener.onProgressChanged(seekBar, progress, fromUser);
                }
            }

            @Override
            public void onStartTrackingTouch(final SeekBar seekBar) {
                if (AccessibilitySeekBar.this.userListener != null) {
                    AccessibilitySeekBar.this.userListener.onStartTrackingTouch(seekBar);
                }
            }

            @Override
            public void onStopTrackingTouch(final SeekBar seekBar) {
                if (AccessibilitySeekBar.this.userListener != null) {
                    AccessibilitySeekBar.this.userListener.onStopTrackingTouch(seekBar);
                }
            }
        });
    }

    /**
     * Spoken text is the description and a space, if there is a description, then the converted
     * progress. For example, "Size" at
     * progress 40 with converter p -> p - 50 is spoken as "Size -10".
     */
    private void announceInitializedProgress() {
        // With no description and the identity converter, progress 40 is spoken as just "40".
        AccessibilityUtils.announce(this, (getContentDescription() != null ? getContentDescription() + " " : "") + this.converter.convert(getProgress()));
    }

    /**
     * Builds the same text as announceInitializedProgress, but it is posted for selected events
     * instead of focus events.
     */
    private void announcePopulatedProgress() {
        AccessibilityUtils.announce(this, (getContentDescription() != null ? getContentDescription() + " " : "") + this.converter.convert(getProgress()));
    }
}
