package store;

import android.database.sqlite.SQLiteDatabase;

import app.ids.YmkDatabase;
import app.makeup.MakeupCategory;
import app.makeup.MakeupCategoryStore;

/**
 * Whether a store category has content the user has not seen: the category sync marks a category
 * changed when the server's copy is newer (MakeupCategory.isChanged), and opening the store clears
 * the mark.
 */
public final class NewContentChecker {

    private NewContentChecker() {
    }

    /**
     * @param categoryType the kind of category (for the log only: the id alone finds the row)
     * @param categoryId   the category's id in the MakeupCategoryCache table
     */
    public static boolean hasNewContent(String categoryType, long categoryId) {
        SQLiteDatabase db = YmkDatabase.getReadableDatabase();
        if (db == null) {
            return false;
        }
        MakeupCategory category = MakeupCategoryStore.get(db, categoryId);
        return category != null && category.isChanged();
    }

    /** The user has seen the category: its new mark goes. */
    public static void markSeen(long categoryId) {
        SQLiteDatabase db = YmkDatabase.getWritableDatabase();
        MakeupCategory category = db != null ? MakeupCategoryStore.get(db, categoryId) : null;
        if (category != null && category.isChanged()) {
            category.setChanged(false);
            MakeupCategoryStore.update(db, category);
        }
    }
}
