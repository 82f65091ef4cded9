package veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity;

import app.futures.DefaultFutureCallback;

/**
 * Hands control back to the listener so that reloading settings and disabling the apply button
 * happen in one place.
 */
public class TestSettingActivity$ApplyClickListener$ApplyCallback extends DefaultFutureCallback<Object>
{
    public final TestSettingActivity$ApplyClickListener listener;

    public TestSettingActivity$ApplyClickListener$ApplyCallback(TestSettingActivity$ApplyClickListener listener)
    {
        this.listener = listener;
    }

    @Override
    public void cleanup()
    {
        TestSettingActivity$ApplyClickListener.runApply(listener);
    }
}
