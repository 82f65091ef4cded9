/*
 * Immutable pair of active and visible flags; only visible has an accessor.
 */
package app.makeup.background;

public final class FlagPair {
    public final boolean active;
    public final boolean visible;

    public FlagPair(boolean active, boolean visible) {
        this.active = active;
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }
}
