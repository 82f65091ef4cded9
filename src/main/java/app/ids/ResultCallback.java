/*
 * Deprecated callback with three outcomes (result, failure, cancellation), each carrying its own
 * generic type.
 */
package app.ids;

@Deprecated
public interface ResultCallback<T_Result, T_Error, T_Cancel> {

    @Deprecated
    void onResult(T_Result srcPhoto);

    @Deprecated
    void onFailure(T_Error errCode);

    @Deprecated
    void onCancelled(T_Cancel result);
}
