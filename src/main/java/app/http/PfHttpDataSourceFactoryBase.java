/*
 * Holds the user agent, transfer listener, timeouts and redirect flag that subclasses hand to each
 * data source they create. All of them are final and are set once in the constructor.
 */
package app.http;

import com.pf.base.exoplayer2.upstream.HttpDataSource;

import zp.DataSource2;
import zp.TransferListener;

public class PfHttpDataSourceFactoryBase extends HttpDataSource.BaseFactory {
    public final String userAgent;
    public final TransferListener<? super DataSource2> transferListener;

    /**
     * Base timeouts in milliseconds. Each created PfHttpDataSource widens its own copies, while
     * these factory values stay fixed.
     */
    public final int connectTimeoutMs;
    public final int readTimeoutMs;
    public final boolean allowCrossProtocolRedirects;

    public PfHttpDataSourceFactoryBase(String userAgent, TransferListener<? super DataSource2> transferListener, int connectTimeoutMs, int readTimeoutMs, boolean allowCrossProtocolRedirects) {
        this.userAgent = userAgent;
        this.transferListener = transferListener;
        this.connectTimeoutMs = connectTimeoutMs;
        this.readTimeoutMs = readTimeoutMs;
        this.allowCrossProtocolRedirects = allowCrossProtocolRedirects;
    }
}
