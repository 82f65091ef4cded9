package veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity;

import android.view.View;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.ad.AdController;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.banner.BannerUtils;

import com.google.common.util.concurrent.Futures;
import com.pf.common.concurrent.CallingThread;

import data.CacheUtils;

import app.futures.ChainedFuture;

public class TestSettingActivity$ApplyClickListener implements View.OnClickListener
{
    public final TestSettingActivity activity;

    public TestSettingActivity$ApplyClickListener(TestSettingActivity activity)
    {
        this.activity = activity;
    }

    /**
     * The result of the previous step is ignored and null is always returned. This is the second
     * step of the apply chain.
     */
    public static Object resetCaches(Object result)
    {
        AdController.clearCache();
        TestSettingActivity.clearCaches();
        BannerUtils.clearCache();
        CacheUtils.clearAll();
        return null;
    }

    public final ChainedFuture<?> buildApplyFuture()
    {
        // SKU and cache cleanup runs only when a country or IP country override is set. Otherwise
        // an already-completed null future keeps the chain the same, so the four caches are still
        // cleared.
        ChainedFuture<?> actionOnApply = ChainedFuture.wrap(TestSettingActivity.isCountryOverridden(activity) || TestSettingActivity.isIpCountryOverridden(activity) ? CountryPickerActivity.cleanSkuAndCaches() : Futures.immediateFuture(null))
                .transformOn(result -> resetCaches(result), CallingThread.ANY);
        return actionOnApply;
    }

    public final void applyAndDisable()
    {
        TestSettingActivity.saveSettings(activity);
        TestSettingActivity.getApplyButton(activity).setEnabled(false);
    }

    public static void runApply(TestSettingActivity$ApplyClickListener listener)
    {
        listener.applyAndDisable();
    }

    @Override
    public void onClick(View v)
    {
        // Settings are reloaded and the button is disabled only from the callback, which is
        // attached after the cache clearing is chained.
        buildApplyFuture().addCallback(new TestSettingActivity$ApplyClickListener$ApplyCallback(this));
    }
}
