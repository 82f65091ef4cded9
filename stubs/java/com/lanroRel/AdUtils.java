// Stand-in for the PF ads module's listener holder AdUtils (com.lanroRel; module not in this build).
package com.lanroRel;

public final class AdUtils {
    private AdUtils() {
    }

    public interface AdListener extends AdCallbacks.AdStateListener {
    }
}
