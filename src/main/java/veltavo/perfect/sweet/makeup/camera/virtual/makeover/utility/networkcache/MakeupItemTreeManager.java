/*
 * Holds three parsed parts of a makeup catalogue for each DisplayMakeupType (All, Edit, Live):
 * category status, category tree and mk status. It also keeps a map from each category id to the
 * largest mk id found beneath it. The enum constructor loads each part from the type's
 * JsonCacheSource. updateType replaces the parts in memory, recomputes max ids, and writes the
 * three parts back as one JSON object under the keys status, tree and mk_status. Query methods
 * walk the stored tree breadth first to answer version checks, category details, child lists and
 * item lists, and the query and update methods are synchronized on the singleton.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.networkcache;

import androidx.annotation.Nullable;

import app.response.BeautyProfile;
import app.response.GetTreeResponse;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.ymk.makeup.MKCategoryV2Status;

import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public enum MakeupItemTreeManager {
    INSTANCE;

    /**
     * Filled by getCategoryInfo and getCategoryList: maxId takes the category's lastModified, and
     * mode and visible keep their defaults when the status has no matching category.
     */
    public static class CategoryDetail {
        public long categoryId;
        public long maxId;
        public boolean visible;
        public MKCategoryV2Status.CategoryMode mode;
    }

    /**
     * Filled by getCategoryItems, where itemName receives the item reference's guid and
     * itemVersion its lastModified.
     */
    public static class CategoryItem {
        public long itemId;
        public long itemVersion;
        public String itemName = "";
    }

    /**
     * A parentNodeId of -1 returns the top-level list. Otherwise the search goes breadth first and
     * returns the subcategories of the first match, or null when no category matches; null entries
     * are skipped. For example, with A (id 1) holding B (id 5), asking for 5 visits A, queues B,
     * then returns B's subcategories.
     */
    @Nullable
    public static List<GetTreeResponse.MakeupCategory> findChildren(final GetTreeResponse.MakeupTree tree, long parentNodeId) {
        final List<GetTreeResponse.MakeupCategory> categories = tree.getCategories();
        if (parentNodeId == -1) {
            return categories;
        }

        LinkedList<GetTreeResponse.MakeupCategory> next = new LinkedList<>(categories);
        while (!next.isEmpty()) {
            GetTreeResponse.MakeupCategory category = next.pollFirst();
            if (null == category) {
                continue;
            }
            if (category.getCategoryId() == parentNodeId) {
                return category.getSubCategories();
            }

            List<GetTreeResponse.MakeupCategory> sub = category.getSubCategories();
            if (null != sub && !sub.isEmpty()) {
                next.addAll(sub);
            }
        }

        return null;
    }

    /**
     * Breadth-first search by category id that returns the first match or null. Each polled node
     * is dereferenced, so the list and every subcategory list must hold no null entries.
     */
    public static GetTreeResponse.MakeupCategory findNodeById(List<GetTreeResponse.MakeupCategory> book, long cid) {
        LinkedList<GetTreeResponse.MakeupCategory> next = new LinkedList<>(book);
        while (!next.isEmpty()) {
            GetTreeResponse.MakeupCategory node = next.pollFirst();
            if (node.getCategoryId() == cid) {
                return node;
            }
            List<GetTreeResponse.MakeupCategory> children = node.getSubCategories();
            if (null != children && !children.isEmpty()) {
                next.addAll(children);
            }
        }
        return null;
    }

    public static GetTreeResponse.MakeupCategory findNodeInRoot(final GetTreeResponse.MakeupTree tree, long cid) {
        return findNodeById(tree.getCategories(), cid);
    }

    /**
     * Same breadth-first walk over the status category map and each category's sub-map, skipping
     * null entries; null when no id matches.
     */
    @Nullable
    public static MKCategoryV2Status.Category findStatusById(final MKCategoryV2Status status, long categoryId) {
        Map<Long, MKCategoryV2Status.Category> categoryMap = status.getCategoryMap();
        LinkedList<MKCategoryV2Status.Category> next = new LinkedList<>(categoryMap.values());
        while (!next.isEmpty()) {
            MKCategoryV2Status.Category category = next.pollFirst();
            if (null == category) {
                continue;
            }

            if (category.getCategoryId() == categoryId) {
                return category;
            }

            Map<Long, MKCategoryV2Status.Category> subMap = category.getSubCategoryMap();
            if (null != subMap && !subMap.isEmpty()) {
                next.addAll(subMap.values());
            }
        }
        return null;
    }

    /**
     * Category id to the largest mk id in that category's subtree; computeMaxId adds or overwrites
     * entries, and nothing here removes them.
     */
    private final Map<Long, Long> mCategoryMaxIdMap;

    private final Map<DisplayMakeupType, MKCategoryV2Status> mLocalStatusMap = new EnumMap<>(DisplayMakeupType.class);
    private final Map<DisplayMakeupType, GetTreeResponse.MakeupTree> mLocalTreeMap = new EnumMap<>(DisplayMakeupType.class);
    private final Map<DisplayMakeupType, BeautyProfile.MkStatus> mMKStatus = new EnumMap<>(DisplayMakeupType.class);

    /**
     * Returns null when the key is missing, the JSON is null or parsing throws, so one bad part
     * never stops loading the others.
     */
    public static MKCategoryV2Status parseStatus(JSONObject json) {
        try {
            return new MKCategoryV2Status(json.getJSONObject("status"));
        } catch (Exception ignored) {
            return null;
        }
    }

    public static BeautyProfile.MkStatus parseMkStatus(JSONObject json) {
        try {
            return new BeautyProfile.MkStatus(json.getJSONObject("mk_status"));
        } catch (Exception ignored) {
            return null;
        }
    }

    public static GetTreeResponse.MakeupTree parseTree(JSONObject json) {
        try {
            return new GetTreeResponse.MakeupTree(json.getJSONObject("tree"));
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * Each type's cached JSON is split into three parts, each parsed on its own, so a missing part
     * only leaves that map entry absent. The max-id map is created after loading and before any
     * recordMaxIds call, which writes into it.
     */
    MakeupItemTreeManager() {
        for (DisplayMakeupType type : DisplayMakeupType.values()) {
            JSONObject cached = type.getCache().load();
            MKCategoryV2Status status = parseStatus(cached);
            if (status != null) {
                mLocalStatusMap.put(type, status);
            }
            GetTreeResponse.MakeupTree tree = parseTree(cached);
            if (tree != null) {
                mLocalTreeMap.put(type, tree);
            }
            BeautyProfile.MkStatus mkStatus = parseMkStatus(cached);
            if (mkStatus != null) {
                mMKStatus.put(type, mkStatus);
            }
        }

        mCategoryMaxIdMap = new HashMap<>();
        for (DisplayMakeupType type : DisplayMakeupType.values()) {
            if (mLocalTreeMap.get(type) == null) {
                continue;
            }
            recordMaxIds(mLocalTreeMap.get(type));
        }
    }

    /**
     * Post-order recursion: the result is the largest mk id among the node's own items and every
     * descendant's result, and each visited category records its value. For example, items 3 and 7
     * plus a child holding item 12 record 12 for the child and 12 for the node; a null node gives
     * 0.
     */
    public final long computeMaxId(GetTreeResponse.MakeupCategory root) {
        if (null == root) {
            return 0;
        }

        long maxId = 0;
        List<GetTreeResponse.MakeupItemRef> itemRefs = root.getItems();
        List<GetTreeResponse.MakeupCategory> children = root.getSubCategories();
        if (itemRefs != null && !itemRefs.isEmpty()) {
            for (GetTreeResponse.MakeupItemRef ref : itemRefs) {
                if (ref.getMkId() > maxId) {
                    maxId = ref.getMkId();
                }
            }
        }
        if (children != null && !children.isEmpty()) {
            for (GetTreeResponse.MakeupCategory child : children) {
                long childMax = computeMaxId(child);
                if (childMax > maxId) {
                    maxId = childMax;
                }
            }
        }

        mCategoryMaxIdMap.put(root.getCategoryId(), maxId);
        return maxId;
    }

    /**
     * Wraps the top-level categories in a new parent so that one computeMaxId call covers the
     * whole tree.
     */
    public final void recordMaxIds(GetTreeResponse.MakeupTree tree) {
        GetTreeResponse.MakeupCategory root = new GetTreeResponse.MakeupCategory();
        root.setSubCategories(findChildren(tree, -1));
        computeMaxId(root);
    }

    /**
     * -1 when no status is loaded, so any requested version of 0 or more compares as newer.
     */
    public final synchronized long getLocalVersion(DisplayMakeupType type) {
        MKCategoryV2Status status = mLocalStatusMap.get(type);
        if (status == null) {
            return -1;
        }
        return status.getLastModified();
    }

    /**
     * -1 when no mk status is loaded, used by isUpToDate the same way as the local version.
     */
    public final synchronized long getMkVersion(DisplayMakeupType type) {
        BeautyProfile.MkStatus mkStatus = mMKStatus.get(type);
        if (mkStatus == null) {
            return -1;
        }
        return mkStatus.getVersion();
    }

    /**
     * Returns the id of the top-level category whose subtree contains categoryId, and a top-level
     * id maps to itself. When there is no tree, or no subtree contains it, the input id comes back
     * unchanged.
     */
    public synchronized long findTopLevelId(DisplayMakeupType type, long categoryId) {
        GetTreeResponse.MakeupTree tree = mLocalTreeMap.get(type);
        if (tree == null) {
            return categoryId;
        }

        for (GetTreeResponse.MakeupCategory category : tree.getCategories()) {
            if (findNodeById(Collections.singletonList(category), categoryId) != null) {
                return category.getCategoryId();
            }
        }
        return categoryId;
    }

    /**
     * A null profile or tree removes the stored part rather than keeping the old one. Max ids are
     * recomputed from the new tree, and the saved JSON uses an empty object for each missing part.
     */
    public synchronized void updateType(DisplayMakeupType type, BeautyProfile status, GetTreeResponse.MakeupTree tree) throws JSONException {
        MKCategoryV2Status stats = status != null ? status.getCategoryStatus() : null;
        BeautyProfile.MkStatus mkStatus = status != null ? status.getMkStatus() : null;
        if (stats != null) {
            mLocalStatusMap.put(type, stats);
        } else {
            mLocalStatusMap.remove(type);
        }

        if (tree != null) {
            mLocalTreeMap.put(type, tree);
        } else {
            mLocalTreeMap.remove(type);
        }

        if (mkStatus != null) {
            mMKStatus.put(type, mkStatus);
        } else {
            mMKStatus.remove(type);
        }

        if (mLocalTreeMap.get(type) != null) {
            recordMaxIds(mLocalTreeMap.get(type));
        }

        JSONObject json = new JSONObject();
        json.put("mk_status", mkStatus != null ? mkStatus.getJson() : new JSONObject());
        json.put("status", stats != null ? stats.getJson() : new JSONObject());
        json.put("tree", tree != null ? tree.getJson() : new JSONObject());
        type.getCache().save(json);
    }

    /**
     * Drops the tree and status maps, the MAKEUP_TREE_VERSION preference, and each type's stored
     * JSON through clear(); resetCache does the same but calls reset() on each source.
     */
    public synchronized void clearCache() {
        mLocalTreeMap.clear();
        mLocalStatusMap.clear();
        PreferenceHelper.removePreference("MAKEUP_TREE_VERSION");

        for (DisplayMakeupType type : DisplayMakeupType.values()) {
            type.getCache().clear();
        }
    }

    public void cleanCache() {
        clearCache();
    }

    public synchronized void resetCache() {
        mLocalTreeMap.clear();
        mLocalStatusMap.clear();
        PreferenceHelper.removePreference("MAKEUP_TREE_VERSION");

        for (DisplayMakeupType type : DisplayMakeupType.values()) {
            type.getCache().reset();
        }
    }

    /**
     * Requires all three parts to be present and both local versions to be at least the requested
     * ones; for example, a local status of 100 against a requested 120 gives false.
     */
    public synchronized boolean isUpToDate(DisplayMakeupType type, long version, long mkVersion) {
        return mLocalTreeMap.get(type) != null &&
                mLocalStatusMap.get(type) != null &&
                mMKStatus.get(type) != null &&
                getLocalVersion(type) >= version &&
                getMkVersion(type) >= mkVersion;
    }

    /**
     * Null when the tree or status is missing, or when the category is not found anywhere in the
     * tree.
     */
    public synchronized CategoryDetail getCategoryInfo(DisplayMakeupType type, long categoryId) {
        GetTreeResponse.MakeupTree tree = mLocalTreeMap.get(type);
        final MKCategoryV2Status status = mLocalStatusMap.get(type);
        if (tree == null || status == null) {
            return null;
        }

        CategoryDetail ret = null;
        GetTreeResponse.MakeupCategory node = findNodeInRoot(tree, categoryId);

        if (null != node) {
            ret = new CategoryDetail();
            ret.categoryId = node.getCategoryId();
            ret.maxId = node.getLastModified();
            MKCategoryV2Status.Category cs = findStatusById(status, ret.categoryId);
            if (null != cs) {
                ret.mode = cs.getMode();
                ret.visible = cs.isShowNew();
            }
        }

        return ret;
    }

    /**
     * Lists the direct children of categoryId, with -1 meaning the top level. It returns an empty
     * list, never null, when data is missing or the category is not found.
     */
    public synchronized List<CategoryDetail> getCategoryList(DisplayMakeupType type, long categoryId) {
        GetTreeResponse.MakeupTree tree = mLocalTreeMap.get(type);
        MKCategoryV2Status status = mLocalStatusMap.get(type);
        if (tree == null || status == null) {
            return new ArrayList<>();
        }

        List<CategoryDetail> ret = new ArrayList<>();
        final List<GetTreeResponse.MakeupCategory> list = findChildren(tree, categoryId);
        if (null != list) {
            for (int i = 0, count = list.size(); i < count; ++i) {
                GetTreeResponse.MakeupCategory category = list.get(i);
                if (null != category) {
                    CategoryDetail categoryDetail = new CategoryDetail();
                    categoryDetail.categoryId = category.getCategoryId();
                    categoryDetail.maxId = category.getLastModified();
                    MKCategoryV2Status.Category subs = findStatusById(status, categoryDetail.categoryId);
                    if (null != subs) {
                        categoryDetail.mode = subs.getMode();
                        categoryDetail.visible = subs.isShowNew();
                    }
                    ret.add(categoryDetail);
                }
            }
        }

        return ret;
    }

    /**
     * Lists the items directly under the category, not those of its subcategories; returns an
     * empty list when data is missing, the category is absent or it has no items.
     */
    public synchronized List<CategoryItem> getCategoryItems(DisplayMakeupType type, long categoryId) {
        GetTreeResponse.MakeupTree tree = mLocalTreeMap.get(type);
        MKCategoryV2Status status = mLocalStatusMap.get(type);
        if (tree == null || status == null) {
            return new ArrayList<>();
        }

        List<CategoryItem> ret = new ArrayList<>();
        final GetTreeResponse.MakeupCategory root = findNodeInRoot(tree, categoryId);
        if (null != root) {
            final List<GetTreeResponse.MakeupItemRef> items = root.getItems();
            if (null == items || items.isEmpty()) {
                return ret;
            }

            for (int i = 0, count = items.size(); i < count; ++i) {
                GetTreeResponse.MakeupItemRef itemRef = items.get(i);
                if (null != itemRef) {
                    CategoryItem categoryItem = new CategoryItem();
                    categoryItem.itemId = itemRef.getMkId();
                    categoryItem.itemName = itemRef.getGuid();
                    categoryItem.itemVersion = itemRef.getLastModified();
                    ret.add(categoryItem);
                }
            }
        }

        return ret;
    }

    /**
     * Returns the internal map itself, so callers see later recomputations.
     */
    public synchronized Map<Long, Long> getCategoryMaxIds() {
        return mCategoryMaxIdMap;
    }

    /**
     * Each constant is bound to its own JsonCacheSource from
     * CacheProviders.JSONCacheProviders.INSTANCE, which the manager loads from, saves to and
     * clears.
     */
    public enum DisplayMakeupType {
        All(CacheProviders.JSONCacheProviders.INSTANCE.fullTree),
        Edit(CacheProviders.JSONCacheProviders.INSTANCE.editTree),
        Live(CacheProviders.JSONCacheProviders.INSTANCE.liveTree);

        private final JsonCacheSource mCache;

        DisplayMakeupType(JsonCacheSource cache) {
            mCache = cache;
        }

        public JsonCacheSource getCache() {
            return mCache;
        }
    }
}
