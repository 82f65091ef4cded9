package com.torletro.beautycircle.utility;

/**
 * The outcome of the BIPA consent step, as {@link BipaDialogBridge} hands it on: no dialog was
 * needed, the user cancelled, or the user agreed.
 */
public interface BipaDialogCallback {
    void onSkipped();

    void onCancel();

    void onAgree();
}
