package com.pf.common.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.google.common.collect.ImmutableSet;

import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The database-backed preferences many settings live in: committed values come back from the
 * database with their types, a value is not read as another type, and reads off the main thread
 * only.
 */
@RunWith(RobolectricTestRunner.class)
public class DatabaseSharedPreferencesTest {

    @Test
    public void committedValuesReadBackTyped_wrongTypeAndMainThreadAreRefused() throws Exception {
        DatabaseSharedPreferences prefs = DatabaseSharedPreferences.getInstance("DatabaseSharedPreferencesTest");
        ExecutorService worker = Executors.newSingleThreadExecutor();
        Set<String> tags = ImmutableSet.of("lipstick", "blush");

        assertTrue(worker.submit(() -> prefs.edit().putStringSet("tags", tags).putInt("count", 3).commit()).get());

        assertEquals(tags, worker.submit(() -> prefs.getStringSet("tags", null)).get());
        assertEquals(3, (int) worker.submit(() -> prefs.getInt("count", 0)).get());
        ExecutionException wrongType = assertThrows(ExecutionException.class,
                () -> worker.submit(() -> prefs.getString("count", null)).get());
        assertTrue(wrongType.getCause() instanceof UnsupportedOperationException);
        assertThrows(IllegalStateException.class, () -> prefs.getInt("count", 0));
        worker.shutdown();
    }
}
