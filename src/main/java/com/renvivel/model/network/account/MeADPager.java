package com.renvivel.model.network.account;

/**
 * The parts of a user's page: the user's own list (Me) and the promoted content beside it.
 */
public final class MeADPager {
    /** What a part of a user's page shows. */
    public enum DisplayType {
        Me, Ad
    }

    private MeADPager() {
    }
}
