/*
 * Thin wrappers over Guava and java.util for null checks, exception propagation, equality and
 * hashing. The several null-check names are aliases with identical behaviour, each returning the
 * argument or throwing NullPointerException.
 */
package checks;

import androidx.annotation.Nullable;

import com.google.common.base.Objects;
import com.google.common.base.Preconditions;
import com.google.common.base.Throwables;

import java.util.Arrays;

/**
 * Argument checks and small equality helpers. The null checks return their argument and throw
 * NullPointerException (with the message, if given) when it is null.
 */
public final class Preconditions2 {

    private Preconditions2() {
    }

    public static <T> T checkNotNull(@Nullable T reference) {
        return Preconditions.checkNotNull(reference);
    }

    public static <T> T checkNotNull(@Nullable T reference, @Nullable Object errorMessage) {
        return Preconditions.checkNotNull(reference, errorMessage);
    }

    public static <T> T checkNotNull(@Nullable T reference, String errorMessageTemplate, Object... errorMessageArgs) {
        return Preconditions.checkNotNull(reference, errorMessageTemplate, errorMessageArgs);
    }

    /**
     * Alias of checkNotNull without a message.
     */
    public static <T> T requireNonNull(@Nullable T reference) {
        return Preconditions.checkNotNull(reference);
    }

    public static <T> T requireNonNull(@Nullable T reference, @Nullable Object errorMessage) {
        return Preconditions.checkNotNull(reference, errorMessage);
    }

    public static <T> T requireNotNull(@Nullable T reference) {
        return Preconditions.checkNotNull(reference);
    }

    public static <T> T notNull(@Nullable T reference) {
        return Preconditions.checkNotNull(reference);
    }

    /** Runtime exceptions and errors are rethrown as they are; checked ones wrapped. */
    public static RuntimeException propagate(Throwable throwable) {
        // Runtime exceptions and errors are rethrown here unchanged; the RuntimeException return
        // type lets callers write "throw propagate(e)" so the compiler sees the branch end.
        Throwables.throwIfUnchecked(throwable);
        // A checked exception is wrapped, and its cause is kept for the stack trace.
        throw new RuntimeException(throwable);
    }

    public static boolean equal(@Nullable Object a, @Nullable Object b) {
        // True when both are null, or when a.equals(b); a single null gives false.
        return Objects.equal(a, b);
    }

    public static boolean equalsSafe(@Nullable Object a, @Nullable Object b) {
        return Objects.equal(a, b);
    }

    public static boolean isSamePath(@Nullable String a, @Nullable String b) {
        return Objects.equal(a, b);
    }

    /**
     * Compares element by element with equals, not deeply into nested arrays; two null arrays are
     * equal.
     */
    public static boolean arraysEqual(@Nullable Object[] a, @Nullable Object[] b) {
        return Arrays.equals(a, b);
    }

    public static int hash(@Nullable Object... objects) {
        // Guava's varargs hash equals Arrays.hashCode, so hash and hashCode agree: no values gives
        // 1, and a null array gives 0.
        return Objects.hashCode(objects);
    }

    /** A hash of the values together (as Objects.hash). */
    public static int hashCode(@Nullable Object... values) {
        // Same result as hash for the same values.
        return java.util.Arrays.hashCode(values);
    }
}
