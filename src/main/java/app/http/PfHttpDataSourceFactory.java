/*
 * Builds a new PfHttpDataSource on each createDataSourceInternal call from the settings stored in
 * its base class, passing along the default request properties it is given.
 */
package app.http;

import com.pf.base.exoplayer2.upstream.HttpDataSource;

import zp.DataSource2;
import zp.TransferListener;

public final class PfHttpDataSourceFactory extends PfHttpDataSourceFactoryBase {
    public PfHttpDataSourceFactory(String userAgent, TransferListener<? super DataSource2> transferListener, int connectTimeoutMillis, int readTimeoutMillis, boolean allowCrossProtocolRedirects) {
        super(userAgent, transferListener, connectTimeoutMillis, readTimeoutMillis, allowCrossProtocolRedirects);
    }

    @Override
    public HttpDataSource createDataSourceInternal(HttpDataSource.RequestProperties defaultRequestProperties) {
        // Passes null as the content-type predicate. Each new source starts with a timeout count
        // of zero, so it uses the base timeouts.
        return new PfHttpDataSource(userAgent, null, transferListener, connectTimeoutMs, readTimeoutMs, allowCrossProtocolRedirects, defaultRequestProperties);
    }
}
