/*
 * Caches the makeup item tree for one display type, each instance in its own MakeupTreeCache.
 * getState demands network when needsRefresh reports the tree as stale, or when the cache's own
 * policy already asks for network.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.networkcache;

import androidx.annotation.NonNull;

import app.cache.CachePolicy;
import app.response.BeautyProfile;
import app.response.GetTreeResponse;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.ymk.makeup.MKCategoryV2Status;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.TemplateUtils;

import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper;

public class GetTreeDataHandler extends ProviderCacheHandler<GetTreeResponse, GetTreeResponse> {
    public final MakeupItemTreeManager.DisplayMakeupType displayType;

    public GetTreeDataHandler(MakeupItemTreeManager.DisplayMakeupType type) {
        super(new CacheProviders.MakeupTreeCache(type));
        this.displayType = type;
    }

    /**
     * Reads the shared BeautyProfile status on each call. Any missing profile, category status or
     * tree version is replaced by Long.MAX_VALUE before the comparison.
     */
    public final boolean needsRefresh() {
        BeautyProfile profile = CacheProviders.JSONCacheProviders.INSTANCE.statusHelper.get();
        MKCategoryV2Status status = profile != null ? profile.getCategoryStatus() : null;
        BeautyProfile.TreeVersion version = profile != null ? profile.getTreeVersion() : null;

        // Returns not stale only when both conditions hold. First, MakeupItemTreeManager must
        // report this type current against both timestamps. Second, the stored
        // MAKEUP_TREE_VERSION, which reads as 0.0f when unset, must be at least
        // TemplateUtils.minVersion.
        return !(MakeupItemTreeManager.INSTANCE.isUpToDate(displayType,
                status != null ? status.getLastModified() : Long.MAX_VALUE,
                version != null ? version.getLastModified() : Long.MAX_VALUE)
                &&
                TemplateUtils.minVersion <= PreferenceHelper.getFloatPreference("MAKEUP_TREE_VERSION", 0.0f)
                );
    }

    @Override
    public CachePolicy getState() {
        return new CachePolicy.Builder()
                .setAlwaysNetwork(
                        needsRefresh() || provider.getCache().getCachePolicy().alwaysNetwork
                )
                .build();
    }

    @NonNull
    @Override
    public String toString() {
        return "[GetTreeDataHandler, key:" + displayType.name() + "]";
    }
}
