package ycl.daltarex.network;

import androidx.annotation.Nullable;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import ycl.daltarex.model.Gift;
import ycl.daltarex.model.network.GiftApi;

/**
 * The live shows' gift catalog as the app keeps it: loaded once from the gift API (all gifts), then
 * answered from memory by id.
 */
public final class SimpleDb {
    private static final SimpleDb INSTANCE = new SimpleDb();
    private static final long PAGE = 200L;

    private final Map<Long, Gift.GiftItem> gifts = new ConcurrentHashMap<>();
    @Nullable
    private volatile List<Gift.GiftItem> catalog;

    private SimpleDb() {
    }

    public static SimpleDb getInstance() {
        return INSTANCE;
    }

    /** The gift with this id, null until the catalog is loaded or when there is none. */
    @Nullable
    public Gift.GiftItem getGift(long giftId) {
        return gifts.get(giftId);
    }

    /** The catalog (loaded from the gift API the first time). */
    public ListenableFuture<List<Gift.GiftItem>> loadGifts() {
        final SettableFuture<List<Gift.GiftItem>> future = SettableFuture.create();
        final List<Gift.GiftItem> loaded = catalog;
        if (loaded != null) {
            future.set(loaded);
            return future;
        }
        GiftApi.listGifts(0L, PAGE, true).toSingle().subscribe(response -> {
            final List<Gift.GiftItem> list = response.results != null ? new ArrayList<>(response.results) : new ArrayList<>();
            for (Gift.GiftItem item : list) {
                if (item.id != null) {
                    gifts.put(item.id, item);
                }
            }
            catalog = list;
            future.set(list);
        }, future::setException);
        return future;
    }

    public ListenableFuture<List<Gift.GiftItem>> getGiftItems() {
        return loadGifts();
    }
}
