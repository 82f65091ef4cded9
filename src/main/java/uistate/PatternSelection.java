package uistate;

import androidx.annotation.NonNull;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The pattern position a panel last selected, kept per panel state (weakly, so it goes with the
 * panel), so a meeting's panel can put its pattern selection back.
 */
public final class PatternSelection {
    private static final Map<Object, Integer> POSITIONS = Collections.synchronizedMap(new WeakHashMap<>());

    private PatternSelection() {
    }

    public static void setPosition(@NonNull Object panelState, int position) {
        POSITIONS.put(panelState, position);
    }

    /** The saved position as a one-item list; empty while nothing was selected. */
    @NonNull
    public static List<Integer> getPositions(@NonNull Object panelState) {
        Integer position = POSITIONS.get(panelState);
        return position == null ? Collections.emptyList() : Collections.singletonList(position);
    }
}
