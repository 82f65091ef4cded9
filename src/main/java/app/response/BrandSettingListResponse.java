/*
 * Fills a brand-setting list from the response JSON only when the status is OK; otherwise the list
 * stays empty, so callers never see null.
 */
package app.response;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.consultation.ConsultationModeUnit;

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;

public class BrandSettingListResponse extends ApiResponse {
    public final List<ConsultationModeUnit.BrandSetting> brandSettings = new LinkedList<>();

    public BrandSettingListResponse(String response) throws IOException, JSONException {
        super(response);

        if (status != YMKNetworkAPI.ResponseStatus.OK) {
            return;
        }

        brandSettings.addAll(ConsultationModeUnit.BrandSetting.parseBrandList(json));
    }

    /**
     * Returns the live mutable list, so a change made by one caller is seen by every other holder
     * of this response.
     */
    public List<ConsultationModeUnit.BrandSetting> getBrandSettings() {
        return brandSettings;
    }
}
