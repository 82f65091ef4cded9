// Stand-in for the PF ads module's listener holder PFAdBase (com.lanroRel; module not in this build).
package com.lanroRel;

public final class PFAdBase {
    private PFAdBase() {
    }

    public interface AdListener extends AdCallbacks.AdStateListener {
    }
}
