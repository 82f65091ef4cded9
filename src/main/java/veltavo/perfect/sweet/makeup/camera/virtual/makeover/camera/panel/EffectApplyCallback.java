/*
 * Bridges the camera controller's apply menu back to the look panel. Showing the menu turns on the
 * adapter's favorite mode and re-applies the pending item, and dismissing it turns the mode off.
 * The action button adds or removes the favorite, based on the state captured at construction.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.CameraCtrl;

class EffectApplyCallback implements CameraCtrl.CameraCallback
{
    private final LookApplyRunnable runnable;
    /**
     * Copy of item.isFavorite() taken in applyLook; onActionClicked toggles from this value, not
     * from the item's current state.
     */
    private final boolean favorite;
    private final LookEffectItem item;

    EffectApplyCallback(LookApplyRunnable runnable, boolean favorite, LookEffectItem item)
    {
        this.runnable = runnable;
        this.favorite = favorite;
        this.item = item;
    }

    @Override
    public void onMenuDismissed()
    {
        if (LookEffectPanel.getAdapter(runnable.touchListener.panel).isFavoriteMode())
        {
            LookEffectPanel.getAdapter(runnable.touchListener.panel).setFavoriteMode(false);
        }
    }

    @Override
    public void onMenuShown()
    {
        // If favorite mode is already on, this showing was already handled, so the look is not
        // applied a second time.
        if (LookEffectPanel.getAdapter(runnable.touchListener.panel).isFavoriteMode())
        {
            return;
        }

        LookEffectPanel.getAdapter(runnable.touchListener.panel).setFavoriteMode(true);

        runnable.touchListener.panel.applyAt(runnable.touchListener.getPendingPosition());
    }

    @Override
    public void onActionClicked()
    {
        if (favorite)
        {
            LookApplyRunnable.removeFavoriteOf(runnable, item);
        }
        else
        {
            LookApplyRunnable.addFavoriteOf(runnable, item);
        }
    }
}
