/*
 * Wraps the base HTTP data source so that each socket timeout during a read lengthens the connect
 * and read timeouts used by later connections on the same instance. read counts the timeouts in
 * timeoutRetryCount. makeConnection turns that count into new timeouts through the two compute
 * methods. It writes the results into the inherited timeout fields before delegating.
 */
package app.http;

import android.util.Log;

import aq.Predicate2;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

import zp.TransferListener;

public class PfHttpDataSource extends BaseHttpDataSource {

    /**
     * The base values are the constructor arguments. The max values are base plus 4000 ms, which
     * is the level reached after two timeouts.
     */
    public final int baseConnectTimeoutMs;
    public final int maxConnectTimeoutMs;
    public final int baseReadTimeoutMs;
    public final int maxReadTimeoutMs;

    /**
     * Counts the socket timeouts seen by read on this instance. It persists across connections, so
     * the longer timeouts apply to every later makeConnection.
     */
    public int timeoutRetryCount;

    public PfHttpDataSource(String userAgent, Predicate2<String> contentTypePredicate, TransferListener<? super BaseHttpDataSource> listener, int connectTimeoutMillis, int readTimeoutMillis, boolean allowCrossProtocolRedirects, RequestProperties defaultRequestProperties) {
        super(userAgent, contentTypePredicate, listener, connectTimeoutMillis, readTimeoutMillis, allowCrossProtocolRedirects, defaultRequestProperties);
        this.baseConnectTimeoutMs = connectTimeoutMillis;
        this.maxConnectTimeoutMs = connectTimeoutMillis + 4* 1000;

        this.baseReadTimeoutMs = readTimeoutMillis;
        this.maxReadTimeoutMs = readTimeoutMillis + 4* 1000;
    }

    @Override
    public HttpURLConnection makeConnection(URL url, byte[] postBody, long position, long length, boolean allowGzip, boolean followRedirects) throws IOException {
        // Recomputed on each connection, so a timeout counted by an earlier read takes effect here
        // rather than on the connection that failed.
        this.connectTimeoutMs = computeConnectTimeoutMs();
        this.readTimeoutMs = computeReadTimeoutMs();

        return super.makeConnection(url, postBody, position, length, allowGzip, followRedirects);
    }

    @Override
    public int read(byte[] buffer, int readOffset, int readLength) throws HttpDataSourceException {
        try {
            return super.read(buffer, readOffset, readLength);
        } catch (HttpDataSourceException exception) {
            // Only socket timeouts raise the count. Other failures are just logged and rethrown
            // unchanged.
            if (exception.getCause() instanceof SocketTimeoutException) {
                timeoutRetryCount ++;

                Log.d("PfHttpDataSource", exception.getMessage() + ", next connection timeoutMs:" + computeConnectTimeoutMs() + ", next read timeoutMs: " + computeReadTimeoutMs());
            }

            Log.d("PfHttpDataSource", "exception read: offset:" + readOffset + ", length:" + readLength);
            Log.d("PfHttpDataSource", "exception data:" + exception.dataSpec.toString());

            throw exception;
        }
    }

    // Timeouts grow by 2s per socket timeout, capped at the base value plus 4s.
    public final int computeConnectTimeoutMs() {
        // Example with base 8000: a count of 0 gives 8000, 1 gives 10000, 2 gives 12000, and 3 or
        // more return maxConnectTimeoutMs, also 12000. The step formula and the cap meet at a
        // count of 2.
        return timeoutRetryCount > 2 ? maxConnectTimeoutMs : baseConnectTimeoutMs + timeoutRetryCount* 2000;
    }

    public final int computeReadTimeoutMs() {
        return timeoutRetryCount > 2 ? maxReadTimeoutMs : baseReadTimeoutMs + timeoutRetryCount* 2000;
    }
}
