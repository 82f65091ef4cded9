/*
 * Gathers makeup collection listings for the in-app store from several sources, and turns the
 * saved collections into CollectionEntry objects, each holding metadata for its sub-items.
 * loadCollections reads the saved collections and decodes each one's meta JSON into a Payload. It
 * then fetches metadata for all payloads at once, pairs each payload with its own sub-item
 * metadata and read flag, and reverses the order. collectionGuids is a static list shared across
 * threads: addCollectionGuid appends to it and isStoredGuidMissing reads it. Metadata for a single
 * item is read from a JSON map kept in preferences.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.ymk.makeup.MakeupItemMetadata;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.PanelDataCenter;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.event.shop.ShopItem;

import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper;
import com.google.common.collect.Lists;
import com.pf.common.utility.Log;
import com.pf.ymk.model.YMKPrimitiveData;

import schedulers.IoScheduler;
import json.GsonHelper;
import app.store.IapCategoryPromotionHelper;
import app.util.CollectionUtils;

import makeup.collection.MakeupCollection;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import io.reactivex.Single;
import io.reactivex.SingleSource;

public final class IAPListingHelper {

    /**
     * A CopyOnWriteArrayList lets addCollectionGuid add while isStoredGuidMissing iterates on
     * another thread without a ConcurrentModificationException; each loop walks a snapshot taken
     * when it starts.
     */
    public static final List<String> collectionGuids = new CopyOnWriteArrayList<>();

    /**
     * The two lists run in parallel: payloads.get(i) was decoded from items.get(i) by
     * toPayloadWithItems, and fetchCollectionEntries depends on that index alignment.
     */
    public static final class PayloadWithItems {
        public final List<IAPWebStoreHelper.Payload> payloads;

        public final List<MakeupCollection> items;

        public PayloadWithItems(List<IAPWebStoreHelper.Payload> payloads, List<MakeupCollection> items) {
            this.payloads = payloads;
            this.items = items;
        }

        public List<IAPWebStoreHelper.Payload> getPayloads() {
            return payloads;
        }

        public List<MakeupCollection> getItems() {
            return items;
        }
    }

    /**
     * Pairs a payload with the metadata of its sub-items and a mutable selected flag, which
     * loadCollections fills from the saved collection's read state.
     */
    public static final class CollectionEntry {

        public final IAPWebStoreHelper.Payload payload;
        public final Map<String, MakeupItemMetadata> metadataMap;

        public CollectionEntry(IAPWebStoreHelper.Payload payload, boolean selected, Map<String, MakeupItemMetadata> metadataMap) {
            this.payload = payload;
            this.metadataMap = metadataMap;
            this.selected = selected;
        }

        /**
         * The guid checks below read collectionGUID from this result, so they need an entry with a
         * non-null payload, which EMPTY does not have.
         */
        public static IAPWebStoreHelper.Payload payloadOf(CollectionEntry entry) {
            return entry.payload;
        }

        /**
         * Shared instance with a null payload, a null metadata map and selected false.
         */
        public static final CollectionEntry EMPTY = new CollectionEntry(null, false, null);

        /**
         * Unlike the other fields this one is mutable and public, so a shared instance such as
         * EMPTY can be changed by any caller.
         */
        public boolean selected;

        public Map<String, MakeupItemMetadata> getMetadataMap() {
            return metadataMap;
        }

        public IAPWebStoreHelper.Payload getPayload() {
            return payload;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }
    }

    /** The store's listings are used only while in-app purchase is on for this build. */
    public static boolean isEnabled() {
        return IAPInfo.getInstance().isIapEnabled();
    }

    /**
     * Creates a list of all makeup collection items.
     *
     * @return List of makeup collection items.
     */
    public static List<CollectionEntry> getAllCollectionItems() {
        // Order of the result is natural-place downloads, costume-place downloads, category
        // promotion payloads, then promotion collections; an entry found in more than one source
        // appears more than once.
        List<CollectionEntry> result = new ArrayList<>();
        result.addAll(InplaceHelper.getDownloadsByPlace(ShopItem.PromotionPlace.PROMOTE_NATURAL));
        result.addAll(InplaceHelper.getDownloadsByPlace(ShopItem.PromotionPlace.PROMOTE_COSTUME));
        result.addAll(IapCategoryPromotionHelper.getPayloadInfos());
        result.addAll(PromotionHelper.getCollectionInfos());
        return result;
    }

    public static class PayloadBundle {
        public final Collection<IAPWebStoreHelper.Payload> payloads;
        public final Map<String, MakeupItemMetadata> metadataMap;

        public PayloadBundle(Collection<IAPWebStoreHelper.Payload> payloads, Map<String, MakeupItemMetadata> metadataMap) {
            this.payloads = payloads;
            this.metadataMap = metadataMap;
        }

        public Map<String, MakeupItemMetadata> getMetadataMap() {
            return metadataMap;
        }

        public Collection<IAPWebStoreHelper.Payload> getPayloads() {
            return payloads;
        }
    }

    /**
     * Payloads are concatenated with in-place ones first; in the metadata map the promotion
     * entries are added second, so they overwrite in-place entries with the same guid.
     */
    public static PayloadBundle getPayloadBundle() {
        PayloadBundle inplaceBundle = InplaceHelper.mergeDownloads();
        PayloadBundle promotionBundle = PromotionHelper.getCollectionSnapshot();

        List<IAPWebStoreHelper.Payload> mergedPayloads = new ArrayList<>();
        Map<String, MakeupItemMetadata> mergedMetadataMap = new HashMap<>();

        mergedPayloads.addAll(inplaceBundle.getPayloads());
        mergedPayloads.addAll(promotionBundle.getPayloads());

        mergedMetadataMap.putAll(inplaceBundle.getMetadataMap());
        mergedMetadataMap.putAll(promotionBundle.getMetadataMap());

        return new IAPListingHelper.PayloadBundle(mergedPayloads, mergedMetadataMap);
    }

    public static Single<Collection<CollectionEntry>> loadCollections() {
        // observeOn moves decoding and the metadata fetch onto the io scheduler; the final reverse
        // turns saved order [A, B, C] into [C, B, A].
        return PanelDataCenter.getSavedItemsAsync()
                .observeOn(io.reactivex.schedulers.Schedulers.io())
                .map(IAPListingHelper::toPayloadWithItems)
                .flatMap(IAPListingHelper::fetchCollectionEntries)
                .map(IAPListingHelper::reverseList);
    }

    public static MakeupItemMetadata getItemMetadata(String itemGuid) {
        // The whole stored JSON map is parsed on every call. The result is
        // MakeupItemMetadata.EMPTY when the map is missing, when the guid is absent, or when the
        // stored JSON fails to parse; parse failures are also logged.
        String json = PreferenceHelper.getItemMetadataJson();
        Map<String, String> metadataMap = GsonHelper.JsonCodec.fromJson(json, new com.google.gson.reflect.TypeToken<Map<String, String>>() {
        }.getType());

        if (metadataMap != null) {
            String metadataJson = metadataMap.get(itemGuid);

            if (metadataJson != null) {
                try {
                    JSONObject object = new JSONObject(metadataJson);

                    return new MakeupItemMetadata(object);
                }
                catch (JSONException | ParseException e) {
                    Log.errorThrowable("IAPListingHelper", "", e);
                }
            }
        }

        return MakeupItemMetadata.EMPTY;
    }

    public static Single<Collection<String>> loadCollectionGuids(List<PanelDataCenter.SupportMode> captures) {
        // Asks for the look guids of the MAKEUP_PREMIUM source for the given support modes off the
        // calling thread, then reverses their order.
        return Single.fromCallable(() -> fetchMakeupPremiumItems(captures)).subscribeOn(IoScheduler.io()).map(IAPListingHelper::reverseCollection);
    }

    public static boolean isStoredGuidMissing(CollectionEntry entry, Iterable<CollectionEntry> autoList) {
        // Returns true only when the entry's guid is tracked in collectionGuids and no entry in
        // autoList has it. For example, with collectionGuids [g1] and entry g1, an autoList of
        // [g2] gives true and one containing g1 gives false. An untracked guid gives false.
        for (String guid : IAPListingHelper.collectionGuids) {
            if (TextUtils.equals(CollectionEntry.payloadOf(entry).collectionGUID, guid)) {
                return !containsCollectionGuid(guid, autoList);
            }
        }

        return false;
    }

    public static boolean isFreeGuidMissing(CollectionEntry entry, Iterable<CollectionEntry> myLooks) {
        // Same rule as isStoredGuidMissing, but it checks against the free-try collection guids
        // kept in preferences.
        List<String> freeTryCollections = PreferenceHelper.getFreeMakeupCollections();

        for (String guid : freeTryCollections) {
            if (TextUtils.equals(CollectionEntry.payloadOf(entry).collectionGUID, guid)) {
                return !containsCollectionGuid(guid, myLooks);
            }
        }

        return false;
    }

    public static boolean containsCollectionGuid(CharSequence guid, Iterable<CollectionEntry> myLooks) {
        for (CollectionEntry myLook : myLooks) {
            // TextUtils.equals treats two nulls as equal, so a null guid matches an entry whose
            // collectionGUID is null.
            if (TextUtils.equals(CollectionEntry.payloadOf(myLook).collectionGUID, guid)) {
                return true;
            }
        }
        return false;
    }

    private static PayloadWithItems toPayloadWithItems(final List<MakeupCollection> makeupCollections) {
        // Builds one payload per collection in the same order, so both lists keep the same length
        // and order.
        List<IAPWebStoreHelper.Payload> payloads = Lists.newArrayList();

        for (MakeupCollection collection : makeupCollections) {
            IAPWebStoreHelper.Payload payload = GsonHelper.JsonCodec.fromJson(collection.getCollectionMeta(), IAPWebStoreHelper.Payload.class);
            payloads.add(payload);
        }

        return new PayloadWithItems(payloads, makeupCollections);
    }

    private static SingleSource<List<CollectionEntry>> fetchCollectionEntries(PayloadWithItems payloadWithItems) {
        List<CollectionEntry> collectionEntryList = Lists.newArrayList();
        // An empty or missing item list yields an empty result without requesting any metadata.
        if (CollectionUtils.isEmpty(payloadWithItems.getItems())) {
            return Single.just(collectionEntryList);
        }

        return InplaceHelper.fetchMetadataMap(payloadWithItems.getPayloads())
                .flatMap(metadataMap -> {
                    // Iterates by item count and indexes payloads with the same i, relying on the
                    // parallel lists built by toPayloadWithItems.
                    for (int i = 0; i < payloadWithItems.getItems().size(); i++) {
                        IAPWebStoreHelper.Payload payload = payloadWithItems.getPayloads().get(i);
                        // Analysis all item metadata
                        final Map<String, MakeupItemMetadata> subMetadataMap = new HashMap<>();
                        // Keeps only sub-items that have fetched metadata. For example, sub-items
                        // [s1, s2] with metadata only for s1 give a map of {s1}.
                        for (IAPWebStoreHelper.SubItemInfo subItemInfo : payload.subItems) {
                            if (metadataMap.containsKey(subItemInfo.guid)) {
                                String guid = subItemInfo.guid;
                                // containsKey passed, so this throws only if the map holds an
                                // explicit null value for the guid.
                                MakeupItemMetadata metadata = Objects.requireNonNull(metadataMap.get(guid));
                                subMetadataMap.put(guid, metadata);
                            }
                        }
                        // The saved collection's read flag becomes the entry's selected state.
                        collectionEntryList.add(new CollectionEntry(payload, payloadWithItems.getItems().get(i).isRead(), subMetadataMap));
                    }

                    return Single.just(collectionEntryList);
                });
    }

    public static List<String> getCollectionGuids() {
        // Returns the live shared list rather than a copy, so changes made by the caller also
        // change what isStoredGuidMissing sees.
        return IAPListingHelper.collectionGuids;
    }

    private static Collection<CollectionEntry> reverseList(final List<CollectionEntry> collectionEntryList) {
        // Lists.reverse returns a view backed by its argument; copying first detaches the result
        // from the list passed in.
        return Lists.reverse(Lists.newArrayList(collectionEntryList));
    }

    private static Collection<String> fetchMakeupPremiumItems(final List<PanelDataCenter.SupportMode> supportModeList) {
        return PanelDataCenter.getLookGuids(Collections.singletonList(YMKPrimitiveData.SourceType.MAKEUP_PREMIUM), supportModeList);
    }

    private static Collection<String> reverseCollection(Collection<String> collection) {
        // Copies before reversing so the returned view does not depend on the collection passed
        // in.
        return Lists.reverse(Lists.newArrayList(collection));
    }

    public static void addCollectionGuid(String guid) {
        IAPListingHelper.collectionGuids.add(guid);
    }

    public static Single<Boolean> isMakeupCollectionReady(@NonNull String guid) {
        return PanelDataCenter.getAvailabilityFuture(guid);
    }
}
