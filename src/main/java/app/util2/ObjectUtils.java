package app.util2;

import androidx.annotation.DoNotInline;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import java.util.Objects;

public class ObjectUtils {
    /**
     * Returns true if the arguments are equal to each other and false otherwise.
     * Consequently, if both arguments are null, true is returned and if exactly one argument is
     * null, false is returned. Otherwise, equality is determined by using the equals method of the
     * first argument.
     *
     * @param a an object
     * @param b an object to be compared with a for equality
     * @return true if the arguments are equal to each other and false otherwise
     */
    public static boolean equals(@Nullable Object a, @Nullable Object b) {
        // Both null gives true; otherwise a.equals(b) decides whenever a is non-null.
        return ObjectsHelper.equals(a, b);
    }

    /**
     * Generates a hash code for a sequence of input values. The hash code is generated as if all
     * the input values were placed into an array, and that array were hashed by calling {@link
     * java.util.Arrays#hashCode(Object[])}.
     *
     * <b>Warning: When a single object reference is supplied, the returned value does not equal the
     * hash code of that object reference.</b>
     *
     * @param values the values to be hashed
     * @return a hash value of the sequence of input values
     */
    public static int hash(@Nullable Object... values) {
        // Varargs always wraps the arguments, so a single non-null object o hashes to 31 +
        // o.hashCode(), not o.hashCode().
        return ObjectsHelper.hash(values);
    }

    /**
     * Checks that the specified object reference is not {@code null}. This method is designed
     * primarily for doing parameter validation in methods and constructors, as demonstrated below:
     *
     * <blockquote><pre>
     * public Foo(Bar bar) {
     *   this.bar = requireNonNull(bar);
     * }
     * </pre></blockquote>
     *
     * @param obj the object reference to check for nullity
     * @param <T> the type of the reference
     * @return {@code obj} if not {@code null}
     * @throws NullPointerException if {@code obj} is {@code null}
     */
    @NonNull
    public static <T> T requireNonNull(@Nullable T obj) {
        // Returns the argument so the check can sit inside an assignment.
        if (obj == null) {
            throw new NullPointerException();
        } else {
            return obj;
        }
    }

    /**
     * Checks that the specified object reference is not {@code null} and throws a customized {@link
     * NullPointerException} if it is. This method is designed primarily for doing parameter
     * validation in methods and constructors with multiple parameters, as demonstrated below:
     *
     * <blockquote><pre>
     * public Bar(Foo foo, Baz baz) {
     *   this.foo = requireNonNullWithMessage(foo, "foo must not be null");
     *   this.baz = requireNonNullWithMessage(baz, "baz must not be null");
     * }
     * </pre></blockquote>
     *
     * @param obj     the object reference to check for nullity
     * @param message detail message to be used in the event that a {@code NullPointerException} is
     *                thrown
     * @param <T>     the type of the reference
     * @return {@code obj} if not {@code null}
     * @throws NullPointerException if {@code obj} is {@code null}
     */
    @NonNull
    public static <T> T requireNonNullWithMessage(@Nullable T obj, @NonNull String message) {
        if (obj == null) {
            // message becomes the detail message of the exception as given.
            throw new NullPointerException(message);
        } else {
            return obj;
        }
    }

    @RequiresApi
    public static class ObjectsHelper {
        @DoNotInline
        public static boolean equals(Object a, Object b) {
            return Objects.equals(a, b);
        }

        @DoNotInline
        public static int hash(Object... objects) {
            // objects is passed as the array itself, so Objects.hash hashes its elements and not
            // the array reference.
            return Objects.hash(objects);
        }
    }
}
