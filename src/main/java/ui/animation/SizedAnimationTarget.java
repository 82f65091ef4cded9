/*
 * Keeps the last size given to setSize in public fields and makes onReset a no-op by default.
 */
package ui.animation;

public abstract class SizedAnimationTarget implements AnimationTarget
{
    public int width;
    public int height;

    @Override
    public void setSize(int width, int height)
    {
        this.width = width;
        this.height = height;
    }

    @Override
    public void onReset()
    {
        // optional
    }
}
