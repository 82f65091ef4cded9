/*
 * Lets a Deferred or a Thunk act as a Kotlin property delegate. Each accessor checks that its
 * receiver and property are non-null, ignores thisRef, and returns whatever the wrapped
 * computation's invoke produces on that call.
 */
package app.functional;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.reflect.KProperty;

public final class DelegatesKt {

    @NotNull
    public static final <T> T getValue(@NotNull Deferred<? extends T> receiver$0, @Nullable Object thisRef, @NotNull KProperty<?> property) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(receiver$0, "$receiver");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(property, "p");
        return receiver$0.invoke();
    }

    /**
     * Unlike getValue, the result here is annotated nullable.
     */
    @Nullable
    public static final <T> T getNullableValue(@NotNull Thunk<? extends T> receiver$0, @Nullable Object thisRef, @NotNull KProperty<?> property) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(receiver$0, "$receiver");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(property, "p");
        return receiver$0.invoke();
    }
}
