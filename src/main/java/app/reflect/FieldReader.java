/*
 * Reads a long field by reflection; a missing or inaccessible field is logged and gives 0, the
 * same as a real zero.
 */
package app.reflect;

import android.util.Log;

import java.lang.reflect.Field;

public class FieldReader {

    public static final String TAG = "b";

    public static long readLongField(Class clz, Object obj, String fieldName) {
        try {
            // getDeclaredField searches only clz, not its superclasses.
            Field field = clz.getDeclaredField(fieldName);
            field.setAccessible(true);

            return field.getLong(obj);
        } catch (NoSuchFieldException e) {
            Log.e(TAG, "No such field: " + fieldName + " in class: " + clz.getName());
        } catch (IllegalAccessException e) {
            Log.e(TAG, "Cannot access such field: " + fieldName + " in class: " + clz.getName());
        }

        return 0;
    }
}
