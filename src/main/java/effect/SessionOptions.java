package effect;

/**
 * Options kept with an image state (ImageStateInfo.options): a face switch's state is enabled when
 * the face it leaves carried edits, which its pixels keep.
 */
public class SessionOptions {
    private boolean enabled;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
