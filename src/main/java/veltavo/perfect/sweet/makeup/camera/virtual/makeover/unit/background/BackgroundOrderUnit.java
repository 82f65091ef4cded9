package veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.background;

import androidx.annotation.NonNull;

import java.util.ArrayList;

import app.ids.YmkDatabase;
import background.BackgroundInfo;
import background.BackgroundInfoDao;
import io.reactivex.Single;

/**
 * The order the camera's background list shows the stored (downloaded, not deleted) backgrounds
 * in: the database's order, one item a background guid.
 */
public final class BackgroundOrderUnit {

    private BackgroundOrderUnit() {
    }

    public static final class Order {
        private Order() {
        }

        /** One background of the list, keyed by its guid. */
        public static final class Item {
            @NonNull
            private final String key;

            public Item(@NonNull String key) {
                this.key = key;
            }

            @NonNull
            public String getKey() {
                return key;
            }
        }
    }

    /** The stored backgrounds in list order, read from the database when subscribed. */
    public static Single<ArrayList<Order.Item>> getOrder() {
        return Single.fromCallable(() -> {
            ArrayList<Order.Item> items = new ArrayList<>();
            for (BackgroundInfo info : BackgroundInfoDao.INSTANCE.getBackgrounds(YmkDatabase.getReadableDatabase(), true)) {
                items.add(new Order.Item(info.guid));
            }
            return items;
        });
    }
}
