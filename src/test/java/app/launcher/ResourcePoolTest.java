package app.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

/**
 * The pool behind the launcher's video players: it never hands out more than its size, reuses a
 * released resource after resetting it, and refuses a resource it did not hand out.
 */
public class ResourcePoolTest {

    static final class Player implements ResourcePool.Poolable {
        int resets;
        int recycles;

        @Override
        public void reset() {
            resets++;
        }

        @Override
        public void onRecycle() {
            recycles++;
        }
    }

    @Test
    public void handsOutAtMostItsSizeAndReusesReleasedResources() {
        int[] created = {0};
        ResourcePool<Player> pool = new ResourcePool<>(() -> {
            created[0]++;
            return new Player();
        }, 2);

        Player first = pool.acquire().get();
        Player second = pool.acquire().get();
        assertFalse("a third player while two are out", pool.acquire().isPresent());

        pool.release(first);
        assertEquals(1, first.resets);
        assertEquals(1, first.recycles);
        assertSame(first, pool.acquire().get());
        assertEquals("released players are reused, not rebuilt", 2, created[0]);
        assertTrue(second != first);
    }

    @Test
    public void refusesAResourceItDidNotHandOut() {
        ResourcePool<Player> pool = new ResourcePool<>(Player::new, 1);
        try {
            pool.release(new Player());
            fail("a foreign resource was taken back");
        } catch (IllegalArgumentException expected) {
            // the code's own error path
        }
    }
}
