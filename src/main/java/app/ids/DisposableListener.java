package app.ids;

import au.b_2;

/**
 * Implementers take b_2 instances through these two methods; BaseDialogFragment collects added
 * ones.
 */
public interface DisposableListener {

    void removeDisposable(b_2 disposable);

    void addDisposable(b_2 disposable);
}
