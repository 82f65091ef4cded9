/*
 * Supplies fixed network settings: two retries, ten-second timeout.
 */
package network;

public final class RetryConfig {

    public static int getRetryCount() {
        return 2;
    }

    public static int getTimeoutSeconds() {
        return 10;
    }
}
