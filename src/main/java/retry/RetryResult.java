package retry;

/**
 * One failed attempt of a retried download: the error, paired with the number of the retry it
 * failed on (a stream's errors zipped with the retry policy's counts).
 */
public final class RetryResult {
    public final Throwable error;
    public final Integer count;

    private RetryResult(Throwable error, Integer count) {
        this.error = error;
        this.count = count;
    }

    public static RetryResult of(Throwable error, Integer count) {
        return new RetryResult(error, count);
    }
}
