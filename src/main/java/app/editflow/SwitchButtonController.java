package app.editflow;

import android.view.View;

import androidx.annotation.NonNull;

/**
 * An on/off switch made of a view (its container): a tap flips it and tells
 * {@link #onToggled(boolean)}; the view shows the state as selected.
 */
public abstract class SwitchButtonController {
    private final View container;
    private boolean checked;

    public SwitchButtonController(@NonNull View container) {
        this.container = container;
        container.setOnClickListener(v -> {
            setChecked(!checked);
            onToggled(checked);
        });
    }

    /** The user flipped the switch; isOn is its new state. */
    public abstract void onToggled(boolean isOn);

    /** Sets the state without telling onToggled. */
    public void setChecked(boolean checked) {
        this.checked = checked;
        container.setSelected(checked);
        container.setActivated(checked);
    }

    public boolean isChecked() {
        return checked;
    }

    /** While disabled, taps do nothing. */
    public void setClickableState(boolean enabled) {
        container.setClickable(enabled);
        container.setEnabled(enabled);
    }
}
