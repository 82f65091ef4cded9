package app.ids;

import io.reactivex.disposables.Disposable;

/**
 * Implementers take Disposable instances through these two methods; BaseDialogFragment collects added
 * ones.
 */
public interface DisposableListener {

    void removeDisposable(Disposable disposable);

    void addDisposable(Disposable disposable);
}
