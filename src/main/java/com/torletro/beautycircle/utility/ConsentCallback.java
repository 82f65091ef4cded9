package com.torletro.beautycircle.utility;

/**
 * A {@link BipaDialogCallback} in the screens' words: the consent was accepted, declined, or not
 * required.
 */
public interface ConsentCallback extends BipaDialogCallback {
    void onAccepted();

    void onDeclined();

    void onNotRequired();

    @Override
    default void onAgree() {
        onAccepted();
    }

    @Override
    default void onCancel() {
        onDeclined();
    }

    @Override
    default void onSkipped() {
        onNotRequired();
    }
}
