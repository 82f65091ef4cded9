package app.net;

public final class SneakyThrow {

    /**
     * Never returns normally. The RuntimeException return type lets callers write "throw
     * rethrow(t)" so the compiler sees the path end.
     */
    public static RuntimeException rethrow(Throwable throwable) {
        sneakyThrow(throwable);
        return null;
    }

    /**
     * The same as rethrow: the throwable leaves unchanged, checked or not.
     */
    public static RuntimeException propagate(Throwable throwable) {
        return rethrow(throwable);
    }

    public static void sneakyThrow(final Throwable throwable) {
        SneakyThrow.<RuntimeException>throwUnchecked(throwable);
    }

    /**
     * Generic erasure turns the cast into a no-op, so a checked exception leaves without being
     * declared or wrapped.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Throwable> void throwUnchecked(Throwable e) throws T {
        throw (T) e;
    }

}
