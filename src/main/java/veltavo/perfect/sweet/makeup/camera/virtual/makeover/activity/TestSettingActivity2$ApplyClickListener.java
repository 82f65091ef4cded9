package veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity;

import android.view.View;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.ad.AdController;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.banner.BannerUtils;

import com.google.common.util.concurrent.Futures;
import com.pf.common.concurrent.CallingThread;

import data.CacheUtils;

import app.futures.ChainedFuture;

public class TestSettingActivity2$ApplyClickListener implements View.OnClickListener
{
    public final TestSettingActivity2 activity;

    public TestSettingActivity2$ApplyClickListener(TestSettingActivity2 activity)
    {
        this.activity = activity;
    }

    /**
     * Clears the ad, screen, banner and data caches. The incoming result is ignored and null is
     * returned.
     */
    public static Object resetCaches(Object result)
    {
        AdController.clearCache();
        TestSettingActivity2.clearCaches();
        BannerUtils.clearCache();
        CacheUtils.clearAll();
        return null;
    }

    public final ChainedFuture<?> buildApplyFuture()
    {
        // The SKU cleanup future is used only when a country or IP country override is active.
        // Otherwise an immediate null future lets the cache clearing run the same way.
        ChainedFuture<?> actionOnApply = ChainedFuture.wrap(TestSettingActivity2.isCountryOverridden(activity) || TestSettingActivity2.isIpCountryOverridden(activity) ? CountryPickerActivity.cleanSkuAndCaches() : Futures.immediateFuture(null))
                .transformOn(result -> resetCaches(result), CallingThread.ANY);
        return actionOnApply;
    }

    public final void applyAndDisable()
    {
        TestSettingActivity2.reloadSettings(activity);
        TestSettingActivity2.getApplyButton(activity).setEnabled(false);
    }

    public static void runApply(TestSettingActivity2$ApplyClickListener listener)
    {
        listener.applyAndDisable();
    }

    @Override
    public void onClick(View v)
    {
        // Reload and button disabling are left to the callback so that they follow the chained
        // cache work.
        buildApplyFuture().addCallback(new TestSettingActivity2$ApplyClickListener$ApplyCallback(this));
    }
}
