package event;

import androidx.annotation.Nullable;

import java.util.Map;

/**
 * A live-show analytics event as its builders make it: a name, its parameters (null for none) and
 * how many times it happened.
 */
public final class LiveConfig {
    private final String name;
    @Nullable
    private final Map<String, String> parameters;
    private final int count;

    public LiveConfig(String name, @Nullable Map<String, String> parameters, int count) {
        this.name = name;
        this.parameters = parameters;
        this.count = count;
    }

    public String getName() {
        return name;
    }

    @Nullable
    public Map<String, String> getParameters() {
        return parameters;
    }

    public int getCount() {
        return count;
    }
}
