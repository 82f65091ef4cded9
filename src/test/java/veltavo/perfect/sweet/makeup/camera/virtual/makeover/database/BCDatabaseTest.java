/*
 * Checks the BC database's how-to tables: orders inserted through suspend DAO calls, items
 * attached to them by generated id, and the order list's first entry changing after its impression
 * count is raised. Suspend calls are driven with runBlocking from Java, and the other DAO calls
 * and the table wipe run on a single worker thread. The tables are cleared first because the
 * database is one instance shared across the process.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.database;

import static org.junit.Assert.assertEquals;

import app.content.dao.HowToItemDao;
import app.content.dao.HowToOrderDao;
import app.database.bc.DatabaseBCHowToKeys;
import app.database.bc.DatabaseBCHowToOrder;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The launcher's how-to orders as the BC database keeps them: an order's rows come back by its
 * generated id, and the order shown least comes first, so bumping its impression count rotates
 * the orders.
 */
@RunWith(RobolectricTestRunner.class)
public class BCDatabaseTest {

    @Test
    public void howToOrdersRotateByImpressionCount() throws Exception {
        BCDatabase db = BCDatabase.Companion.getInstance(RuntimeEnvironment.getApplication());
        HowToOrderDao orders = db.collectionDao();
        HowToItemDao items = db.itemDao();
        // One worker thread carries every non-suspend DAO call and the table wipe, with get()
        // blocking until each finishes.
        ExecutorService worker = Executors.newSingleThreadExecutor();
        // The database is a process-wide singleton: rows another test's launcher stored stay in it.
        worker.submit(db::clearAllTables).get();

        // runBlocking drives the suspend insert through its continuation and returns an Object,
        // which is cast to the generated row id.
        long first = (Long) BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                (scope, cont) -> orders.insertHowToOrder(new DatabaseBCHowToOrder(0, 0), cont));
        long second = (Long) BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                (scope, cont) -> orders.insertHowToOrder(new DatabaseBCHowToOrder(0, 1), cont));
        // Items 11 and 12 are attached to the first order's id and item 21 to the second order's
        // id.
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, cont) -> items.insertHowTos(Arrays.asList(
                new DatabaseBCHowToKeys(11, first, 0), new DatabaseBCHowToKeys(12, first, 0),
                new DatabaseBCHowToKeys(21, second, 0)), cont));

        // Querying by the first order's id returns only its two items, 11 then 12.
        List<DatabaseBCHowToKeys> firstItems = worker.submit(() -> items.getHowTosByOrder(first)).get();
        assertEquals(Arrays.asList(11L, 12L), Arrays.asList(firstItems.get(0).getItemId(), firstItems.get(1).getItemId()));

        // Before any update, the first inserted order leads the list.
        DatabaseBCHowToOrder shown = worker.submit(() -> orders.getHowToOrders().get(0)).get();
        assertEquals(first, shown.getId());
        // Raising its impression count by 2 and saving the row moves it from the front, so the
        // second order leads.
        shown.setImpressionCount(shown.getImpressionCount() + 2);
        worker.submit(() -> orders.updateHowToOrder(shown)).get();
        assertEquals(second, worker.submit(() -> orders.getHowToOrders().get(0)).get().getId());
        // Shutting down the worker lets its thread end once the test is over.
        worker.shutdown();
    }
}
