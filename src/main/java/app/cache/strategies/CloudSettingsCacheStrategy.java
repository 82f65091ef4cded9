/*
 * Saves each fresh cloud-settings response through CloudSettingUtils and CloudExportHelper, while
 * inheriting NoOpCacheStrategy's behaviour of always being expired and having no cached copy to
 * read.
 */
package app.cache.strategies;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.CloudExportHelper;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.CloudSettingUtils;

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.response.GetCloudSettingsResponse;

public class CloudSettingsCacheStrategy extends NoOpCacheStrategy<GetCloudSettingsResponse> {
    @Override
    public GetCloudSettingsResponse convert(GetCloudSettingsResponse r) {
        // A null r throws NullPointerException at r.toString() before anything is saved; the saved
        // request time is the wall-clock millis at the moment of conversion.
        CloudSettingUtils util = CloudSettingUtils.INSTANCE;
        util.saveResponse(r.toString());
        util.saveRequestTime(System.currentTimeMillis());
        util.saveRequestCountry();
        CloudExportHelper.setCloudExport(r);
        return r;
    }
}
