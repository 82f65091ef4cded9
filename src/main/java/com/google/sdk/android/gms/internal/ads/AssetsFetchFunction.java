/*
 * Second step of an asset fetch: once the cache service is connected, it sends the request and
 * returns a future that the service's descriptor callback completes.
 */
package com.google.sdk.android.gms.internal.ads;

final class AssetsFetchFunction implements AsyncFunction2 {
    final HttpAssetsRequest request;

    @Override
    public final ListenableFuture2 apply(Object input) throws Exception {
        HttpAssetsCacheServiceProxy proxy = (HttpAssetsCacheServiceProxy) input;
        SettableFuture2 future = new SettableFuture2();
        // The returned future stays pending until onDescriptorReady fires.
        proxy.requestAssets(request, new DescriptorCallbackAdapter(this, future));
        return future;
    }

    AssetsFetchFunction(RemoteHttpAssetsCache cache, HttpAssetsRequest request) {
        this.request = request;
    }
}
