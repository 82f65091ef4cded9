// Stand-in for the PF ads module's loader listener PFAdLoader (com.lanroRel; module not in this build).
package com.lanroRel;

public final class PFAdLoader {
    private PFAdLoader() {
    }

    public interface Listener extends AdCallbacks.AdStateListener {
    }
}
