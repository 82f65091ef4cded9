/*
 * A Lock whose lock and unlock do nothing, for code that takes a Lock but needs no mutual
 * exclusion; NO_LOCK is one shared instance.
 */
package app.functional;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;

import org.jetbrains.annotations.NotNull;

public class NoOpLock implements Lock {
    public static final Lock NO_LOCK = new NoOpLock();

    public void lock() {
    }

    /**
     * The interruptible, try and condition methods all throw UnsupportedOperationException, so
     * callers may use only lock and unlock.
     */
    public void lockInterruptibly() throws InterruptedException {
        throw new UnsupportedOperationException("Should not be called");
    }

    public boolean tryLock(long time, @NotNull TimeUnit unit) throws InterruptedException {
        throw new UnsupportedOperationException("Should not be called");
    }

    public boolean tryLock() {
        throw new UnsupportedOperationException("Should not be called");
    }

    public void unlock() {
    }

    @NotNull
    public Condition newCondition() {
        throw new UnsupportedOperationException("Should not be called");
    }
}
