/*
 * Gives push messages one string form for logging, built from the id, title, body, ticker, nid,
 * iid and raw payload; icon, data, silence and link are not included.
 */
package com.pf.common.push;

public abstract class PushMessage implements PushRegistry.PushPayload {

    @Override
    public String toString() {
        return "PfPushMessage [id='" + getId() + "', title='" + getTitle()
                + "', body='" + getBody() + "', ticker='" + getTicker() + "', nid='" + getNid() +
                "', iid='" + getIid() + "', rawData=" + getRawData() + "]";
    }

    @Override
    public abstract String getIid();

    @Override
    public abstract String getTicker();

    @Override
    public abstract String getNid();

    public abstract String getId();

    @Override
    public abstract String getBody();

    @Override
    public abstract String getTitle();
}
