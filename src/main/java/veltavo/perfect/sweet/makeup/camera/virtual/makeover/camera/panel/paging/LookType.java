package veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel.paging;

/**
 * Where a camera look entry comes from, or what role it plays in the list.
 */
public enum LookType {
    ORIGINAL,   // original look item
    BUILT_IN,   // cam look from built in
    DOWNLOADED, // downloaded camera look
    SHOP,       // from shop collection
    VIDEO_CONSULTATION,
    PLACEHOLDER,
    PREMIUM,
    MAKEUP_COLLECTION,
    DIVIDER,
    TREE,
    NFT,
}
