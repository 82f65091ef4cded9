// Stand-in for the PF ads module's loader listener PfAdLoader (com.lanroRel; module not in this build).
package com.lanroRel;

public final class PfAdLoader {
    private PfAdLoader() {
    }

    public interface Listener extends AdCallbacks.AdStateListener {
    }
}
