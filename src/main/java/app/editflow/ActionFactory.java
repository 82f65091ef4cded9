/*
 * Declares two ways to get a Session: one with a delay in milliseconds and a string resource
 * message, and one empty.
 */
package app.editflow;

import androidx.annotation.StringRes;

/**
 * Creates {@link Session} instances.
 */
public interface ActionFactory {
    Session createAction(long delayMs, @StringRes int messageRes);

    Session createEmptyAction();
}
