package com.torletro.beautycircle.utility;

/** Constants of the live-show screens. */
public final class LiveConst {
    private LiveConst() {
    }

    /** Which part of the live shows guide (EPG) opens: the shows on now and to come, or the past shows. */
    public enum LiveEpgMode {
        SCHEDULE, REPLAY
    }
}
