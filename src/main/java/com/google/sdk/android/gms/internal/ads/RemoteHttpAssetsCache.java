/*
 * Serves HTTP responses from a remote assets cache service. get copies the request's URL and
 * headers into an HttpAssetsRequest, connects a new client, sends the request once the client is
 * connected, and blocks until a file descriptor arrives or the chain fails or times out. The
 * descriptor is then parsed into an HttpAssetsResponse and turned into AdSettings. Interrupts and
 * failures of the future give null, while a response marked failed throws BaseAd with its message.
 * The client field is shared with the connection callbacks and DisconnectRunnable, and each call
 * to get replaces it.
 */
package com.google.sdk.android.gms.internal.ads;

import android.content.Context;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;

import com.google.sdk.android.gms.ads.internal.AdServiceRegistry;
import com.google.sdk.android.gms.ads.internal.util.AdLogger;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

public final class RemoteHttpAssetsCache implements NetworkCache {
    /**
     * Volatile because get writes it while the connection callbacks and DisconnectRunnable, which
     * may run on other threads, read it.
     */
    volatile CacheConnection client;
    private final Context context;

    public RemoteHttpAssetsCache(Context context) {
        this.context = context;
    }

    @Override
    public final AdSettings get(NetworkRequest2<?> request) throws BaseAd {
        Parcelable.Creator<HttpAssetsRequest> creator = HttpAssetsRequest.CREATOR;
        Map<String, String> headers = request.getHeaders();
        int size = headers.size();
        // Headers are split into two parallel arrays with matching indices: for {A=1, B=2} this
        // gives keys [A, B] and values [1, 2], in the map's iteration order.
        String[] strArr = new String[size];
        String[] strArr2 = new String[size];
        int index = 0;
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            strArr[index] = entry.getKey();
            strArr2[index] = entry.getValue();
            index++;
        }
        HttpAssetsRequest httpAssetsRequest = new HttpAssetsRequest(request.getUrl(), strArr, strArr2);
        long elapsedRealtime = AdServiceRegistry.getClock().elapsedRealtime();
        ParcelFileDescriptor descriptor;
        try {
            SettableFuture2 settableFuture2 = new SettableFuture2();
            CacheConnectionCallbacks cacheConnectionCallbacks = new CacheConnectionCallbacks(this, settableFuture2);
            CacheConnectionFailedListener cacheConnectionFailedListener = new CacheConnectionFailedListener(this, settableFuture2);
            // A new client is created on each call and stored before connecting, so that the
            // callbacks and DisconnectRunnable act on this call's client.
            this.client = new CacheConnection(this.context, AdServiceRegistry.getLooperProvider().getLooper(), cacheConnectionCallbacks, cacheConnectionFailedListener);
            this.client.checkAvailabilityAndConnect();
            // The chain runs in steps: the connection supplies the service, AssetsFetchFunction
            // sends the request, and the whole chain is limited by the TIMEOUT setting, in
            // milliseconds.
            ListenableFuture2 withTimeout = Futures2.withTimeout(Futures2.transform(settableFuture2, new AssetsFetchFunction(this, httpAssetsRequest), Executors2.EXECUTOR), AdOptions.getInstance().get(CacheConfigKeys.TIMEOUT).intValue(), TimeUnit.MILLISECONDS, Executors2.SCHEDULER);
            // The connection is released once the request has finished or timed out.
            withTimeout.addListener(new DisconnectRunnable(this), Executors2.EXECUTOR);
            // Blocks the calling thread until the descriptor arrives or the chain fails.
            descriptor = (ParcelFileDescriptor) withTimeout.get();
        } catch (InterruptedException e) {
            // An interrupt gives null and is not rethrown.
            return null;
        } catch (ExecutionException e2) {
            // Failures set on the future, such as a failed or suspended connection, end up here
            // and also give null.
            return null;
        } finally {
            // Runs on every exit, including the early null returns, so each attempt logs how long
            // it took.
            long finishedRealtime = AdServiceRegistry.getClock().elapsedRealtime();
            // Capacity 52 fits the 30-character prefix, up to 20 characters of a long such as
            // -9223372036854775808, and the 2-character unit.
            StringBuilder stringBuilder = new StringBuilder(52);
            stringBuilder.append("Http assets remote cache took ");
            stringBuilder.append(finishedRealtime - elapsedRealtime);
            stringBuilder.append("ms");
            AdLogger.log(stringBuilder.toString());
        }
        HttpAssetsResponse httpAssetsResponse = new ParcelReader(descriptor).read(HttpAssetsResponse.CREATOR);
        // If no response was read from the descriptor, the method returns null.
        if (httpAssetsResponse == null) {
            return null;
        }
        if (httpAssetsResponse.failed) {
            throw new BaseAd(httpAssetsResponse.errorMessage);
        } else if (httpAssetsResponse.keys.length != httpAssetsResponse.values.length) {
            return null;
        } else {
            Map<String, String> hashMap = new HashMap<>();
            int i = 0;
            while (i < httpAssetsResponse.keys.length) {
                // For a repeated key, the value with the highest index wins, because each later
                // put overwrites the earlier one.
                hashMap.put(httpAssetsResponse.keys[i], httpAssetsResponse.values[i]);
                i++;
            }
            return new AdSettings(httpAssetsResponse.statusCode, httpAssetsResponse.data, hashMap, httpAssetsResponse.timestamp, httpAssetsResponse.revalidate);
        }
    }
}
