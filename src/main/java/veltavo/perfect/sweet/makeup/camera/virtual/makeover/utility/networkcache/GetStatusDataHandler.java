/*
 * Handles the beauty profile status response through the shared status helper, and on each
 * conversion feeds its modification times into the new-badge state. It records the beauty tip time
 * together with a revision for each category id, then the extra content time.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.networkcache;

import androidx.annotation.NonNull;

import app.cache.CachePolicy;
import app.category.CategoryEntry;
import app.response.BeautyProfile;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.ymk.makeup.MKCategoryV2Status;

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.state.NewBadgeState;

import network.NetworkManager2;

import java.util.Collection;
import java.util.HashMap;

public class GetStatusDataHandler extends ProviderCacheHandler<BeautyProfile, BeautyProfile> {

    public GetStatusDataHandler() {
        super(CacheProviders.JSONCacheProviders.INSTANCE.statusHelper);
    }

    @NonNull
    @Override
    public String toString() {
        return "[GetStatusDataHandler]";
    }

    @Override
    public CachePolicy getState() {
        return super.getState();
    }

    @Override
    public BeautyProfile convert(BeautyProfile result) {
        // The superclass conversion runs first, but the badge data below is read from the raw
        // result, not from the converted one.
        BeautyProfile converted = super.convert(result);
        NetworkManager2 networkManager2 = NetworkManager2.getInstance();
        final long beautyTipLastModified = result.getBeautyTipLastModified();

        {
            final HashMap<Long, Long> categoryBadges = new HashMap<>();
            final Collection<CategoryEntry> categories = result.getCategories();
            // With no categories, an empty badge map is still passed, so the beauty tip time is
            // recorded either way.
            if(categories != null) {
                for (CategoryEntry categoryEntry : categories) {
                    final long revision = categoryEntry.getRevision();
                    // A repeated category id keeps the revision from its last entry.
                    categoryBadges.put(categoryEntry.getId(), revision);
                }
            }
            networkManager2.getNewBadgeState().setCategoryLastModified(NewBadgeState.BadgeDataType.BeautyTip,
                    beautyTipLastModified, "BeautyCategory", categoryBadges);
        }

        final long lastModified = result.getExtraLastModified();
        networkManager2.getNewBadgeState().setLastModified(NewBadgeState.BadgeDataType.Extra, lastModified);

        clearStatusData(converted);
        return converted;
    }

    public final void clearStatusData(BeautyProfile result) {
        // A null profile or a missing part leaves the matching local null, and its branch below is
        // skipped.
        MKCategoryV2Status mkCategoryV2Status = result != null ? result.getMakeupCategoryStatus() : null;
        BeautyProfile.TipData beautyTipStatus = result != null ? result.getTipData() :null;

        if(beautyTipStatus != null){
            beautyTipStatus.getLastModified();
        }

        if(mkCategoryV2Status != null){
            mkCategoryV2Status.getLastModified();
        }
    }

}
