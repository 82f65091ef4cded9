/*
 * Deprecated callback with success, cancel and release hooks.
 */
package app.ids;

@Deprecated
public interface TaskCallback {

    @Deprecated
    void onSucceed();

    @Deprecated
    void cancel();

    @Deprecated
    void release();
}
