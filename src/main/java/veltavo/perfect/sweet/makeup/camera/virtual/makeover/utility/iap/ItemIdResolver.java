/*
 * Declares four lookups, each turning one kind of IAPWebStoreHelper deep link (SKU, makeup
 * collection, beauty mode, universal) into a string id.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap;

public interface ItemIdResolver {
    String resolveQueryId(IAPWebStoreHelper.SkuDeepLink deepLink);

    String resolveLinkId(IAPWebStoreHelper.MakeupCollectionDeepLink deepLink);

    String resolveEntryId(IAPWebStoreHelper.BeautyModeDeepLink deepLink);

    String resolveMetadataId(IAPWebStoreHelper.UniversalDeepLink deepLink);
}
