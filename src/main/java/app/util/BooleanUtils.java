package app.util;

import androidx.annotation.Nullable;

import java.util.Objects;

/**
 * Unboxing of nullable server values: a missing (null) number reads as 0, a missing flag as
 * false, a missing string as "".
 */
public final class BooleanUtils {

    private BooleanUtils() {
    }

    public static boolean isTrue(@Nullable Boolean b) {
        return b != null && b;
    }

    public static boolean toBoolean(@Nullable Boolean b) {
        return isTrue(b);
    }

    public static long toLong(@Nullable Number n) {
        return n == null ? 0L : n.longValue();
    }

    public static long unbox(@Nullable Number n) {
        return toLong(n);
    }

    public static long longValue(@Nullable Number n) {
        return toLong(n);
    }

    public static long longOrDefault(@Nullable Number n) {
        return toLong(n);
    }

    public static long longValueOrZero(@Nullable Number n) {
        return toLong(n);
    }

    /** The user id to check the follow state of; 0 when unknown. */
    public static long isFollowing(@Nullable Number userId) {
        return toLong(userId);
    }

    public static int toInt(@Nullable Number n) {
        return n == null ? 0 : n.intValue();
    }

    public static int intOrZero(@Nullable Number n) {
        return toInt(n);
    }

    public static int hashCodeOf(@Nullable Object o) {
        return Objects.hashCode(o);
    }

    public static String normalize(@Nullable String s) {
        return s == null ? "" : s;
    }
}
