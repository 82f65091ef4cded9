package veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity;

import app.futures.DefaultFutureCallback;

/**
 * Defers to the listener, which reloads settings and then disables the apply button of the second
 * settings screen.
 */
public class TestSettingActivity2$ApplyClickListener$ApplyCallback extends DefaultFutureCallback<Object>
{
    public final TestSettingActivity2$ApplyClickListener listener;

    public TestSettingActivity2$ApplyClickListener$ApplyCallback(TestSettingActivity2$ApplyClickListener listener)
    {
        this.listener = listener;
    }

    @Override
    public void cleanup()
    {
        TestSettingActivity2$ApplyClickListener.runApply(listener);
    }
}
