package rx;

import android.os.PowerManager;

import androidx.annotation.Nullable;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import io.reactivex.annotations.NonNull;

import java.util.concurrent.Callable;

/**
 * An acquire-release WakeLock management class that guards against
 * releasing a WakeLock that was not acquired.
 */
public class WakeLockGuard
{
    /**
     * Null is allowed. tryAcquire then yields false, so release never touches the lock.
     */
    @Nullable
    public final PowerManager.WakeLock wakeLock;

    /**
     * Acquires the WakeLock; yields false when there is no WakeLock or acquiring fails.
     */
    public final Callable<Boolean> tryAcquire = new Callable<Boolean>()
    {
        @Override
        public Boolean call()
        {
            if(wakeLock == null)
            {
                return false;
            }

            // Any throwable from acquire becomes false, so the matching release skips the lock.
            try
            {
                wakeLock.acquire();
                return true;
            }
            catch (Throwable e)
            {
                return false;
            }
        }
    };

    /**
     * Releases the WakeLock only when given the TRUE result of a successful acquire.
     */
    public final Consumer<Boolean> release = new Consumer<Boolean>()
    {
        @Override
        public void accept(Boolean b) throws Exception
        {
            // Only TRUE releases the lock; false or null does nothing. Pass each release the
            // result of its own tryAcquire, so a lock that was not acquired is never released.
            if(Boolean.TRUE.equals(b))
            {
                wakeLock.release();
            }
        }
    };

    public WakeLockGuard(@Nullable PowerManager.WakeLock wakeLock)
    {
        this.wakeLock = wakeLock;
    }

    /**
     * Drops the Boolean it is given and returns whatever the action returns.
     */
    public static <T> Function<Boolean, T> ignoreBoolean(final Callable<T> action)
    {
        return new Function<Boolean, T>()
        {
            @Override
            public T apply(@NonNull Boolean aBoolean) throws Exception
            {
                return action.call();
            }
        };
    }
}
