/*
 * Compares the app's hard-coded resource id tables with the ids in the generated R classes. The
 * first test requires every public field of the two ViewIds tables to have an R.id field with the
 * same name and value. The second reads every int field of the other tables, public or private,
 * and picks the R class from the id's type byte through TYPES. It compares only when both that
 * class and a field of the same name exist.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;
import java.util.Map;

import org.junit.Test;

/**
 * The numeric resource ids the code keeps (view ids, strings, colours, styles...) are the ids aapt
 * gives, for every such resource the app has. (anim and attr can't be pinned with aapt v1.)
 */
public class ViewIdsTest {

    private static final Map<Integer, Class<?>> TYPES = Map.of(0x0a, R.id.class, 0x12, R.string.class,
            0x06, R.color.class, 0x13, R.style.class, 0x10, R.plurals.class, 0x11, R.raw.class);

    @Test
    public void viewIdsEqualResourceIds() throws Exception {
        for (Class<?> table : new Class<?>[] {app.ids.ViewIds.class, app.resources.ViewIds.class}) {
            for (Field f : table.getFields()) {
                // getField throws NoSuchFieldException when R.id has no field of that name, which
                // fails the test.
                assertEquals(f.getName(), R.id.class.getField(f.getName()).getInt(null), f.getInt(null));
            }
        }
    }

    @Test
    public void otherResourceTablesEqualResourceIds() throws Exception {
        for (Class<?> table : new Class<?>[] {app.resources.StringResources.class, app.daltarex.StringResources.class,
                app.daltarex.ViewIds.class, app.cardview.res.CardViewColor.class, app.cardview.res.CardViewStyle.class,
                app.db.RawRes.class, heartbeat.ResourceIds.class}) {
            for (Field f : table.getDeclaredFields()) {
                if (f.getType() != int.class) {
                    continue;
                }
                // Needed because getDeclaredFields also returns private fields.
                f.setAccessible(true);
                int id = f.getInt(null);
                // The type byte sits in bits 16 to 23 of an id shaped 0xPPTTEEEE: 0x7f0a0012 >> 16
                // is 0x7f0a, which masks to 0x0a, and TYPES maps that to R.id.
                Class<?> type = TYPES.get((id >> 16) & 0xff);
                Field r = type == null ? null : find(type, f.getName());
                if (r != null) {
                    assertEquals(table.getSimpleName() + "." + f.getName(), r.getInt(null), id);
                }
            }
        }
    }

    private static Field find(Class<?> type, String name) {
        try {
            return type.getField(name);
        } catch (NoSuchFieldException absent) {
            return null;
        }
    }
}
