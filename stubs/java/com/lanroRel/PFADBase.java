// Stand-in for the PF ads module's listener holder PFADBase (com.lanroRel; module not in this build).
package com.lanroRel;

public final class PFADBase {
    private PFADBase() {
    }

    public interface AdListener extends AdCallbacks.AdStateListener {
    }
}
