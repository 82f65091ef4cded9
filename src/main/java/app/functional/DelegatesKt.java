package app.functional;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import rv.i_2;

public final class DelegatesKt {

    @NotNull
    public static final <T> T getValue(@NotNull Deferred<? extends T> receiver$0, @Nullable Object thisRef, @NotNull i_2<?> property) {
        kv.i_2.h(receiver$0, "$receiver");
        kv.i_2.h(property, "p");
        return receiver$0.b();
    }

    @Nullable
    public static final <T> T getNullableValue(@NotNull Thunk<? extends T> receiver$0, @Nullable Object thisRef, @NotNull i_2<?> property) {
        kv.i_2.h(receiver$0, "$receiver");
        kv.i_2.h(property, "p");
        return receiver$0.b();
    }
}
