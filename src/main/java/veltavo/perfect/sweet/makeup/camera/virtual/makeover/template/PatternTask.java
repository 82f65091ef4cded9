/*
 * A Runnable whose run method returns at once without doing anything.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.template;

public class PatternTask implements Runnable {
    @Override
    public void run() {
    }
}
