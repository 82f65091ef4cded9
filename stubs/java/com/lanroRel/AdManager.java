// Stand-in for the PF ads module's ad manager listener (com.lanroRel; module not in this build).
package com.lanroRel;

public final class AdManager {
    private AdManager() {
    }

    public interface Listener extends AdEvents.Callback {
    }
}
