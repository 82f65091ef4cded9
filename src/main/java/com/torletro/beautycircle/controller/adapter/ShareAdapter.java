package com.torletro.beautycircle.controller.adapter;

/**
 * The share targets a community share sheet lists.
 */
public final class ShareAdapter {
    /** Which apps a share sheet may offer: all, or the ones an event page allows. */
    public enum ShareListMode {
        All, EventWhiteList
    }

    private ShareAdapter() {
    }
}
