package store;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.MakeupCollectionDownloader;

/** The collection downloads' listener when the caller names none: it takes no part. */
public final class DefaultListener implements MakeupCollectionDownloader.Listener {
}
