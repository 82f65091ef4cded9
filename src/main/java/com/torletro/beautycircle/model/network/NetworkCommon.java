package com.torletro.beautycircle.model.network;

import com.renvivel.model.Model;

/**
 * Models shared by several beauty-circle answers.
 */
public class NetworkCommon {

    /**
     * A feed page's "evtMeta" object (the event the page belongs to). The app keeps it as parsed
     * and reads none of its fields.
     */
    public static class EvtMeta extends Model {
    }
}
