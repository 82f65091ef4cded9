package veltavo.perfect.sweet.makeup.camera.virtual.makeover;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;

import org.junit.Test;

/** The numeric view ids the code keeps (app.ids.ViewIds, app.resources.ViewIds) are the ids aapt gives. */
public class ViewIdsTest {

    @Test
    public void viewIdsEqualResourceIds() throws Exception {
        for (Class<?> table : new Class<?>[] {app.ids.ViewIds.class, app.resources.ViewIds.class}) {
            for (Field f : table.getFields()) {
                assertEquals(f.getName(), R.id.class.getField(f.getName()).getInt(null), f.getInt(null));
            }
        }
    }
}
