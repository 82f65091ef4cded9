package app.network.request

import android.text.TextUtils
import app.download.cache.PathDownloadTask
import json.GsonHelper
import app.response.SkuListResponse
import app.response.SkuListResponse.Tag
import app.response.SkuListResponse.TagGroup
import app.util.CollectionUtils
import app.util.StringUtils2
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.SkuTemplateUtils
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.networkcache.CacheProviders
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.networkcache.Factory
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI.PathInfo
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities.DownloadFolderHelper
import com.torletro.youcammakeup.kernelctrl.preference.QuickLaunchPreferenceHelper
import com.pf.common.network.NetworkTaskManager
import com.pf.common.utility.CacheStrategies
import com.pf.common.utility.Log
import com.pf.ymk.model.BeautyMode
import com.pf.ymk.model.ItemSubType
import java.io.File
import java.net.URI
import kotlin.jvm.JvmStatic
import io.reactivex.ObservableSource
import io.reactivex.Single
import io.reactivex.SingleSource
/**
 * Fetches tagging data for a brand and keeps the last response that had sku types in memory. Every
 * lookup below reads only that cached copy, so they all return an empty list or null until such a
 * response has arrived.
 */
object TaggingRequest {

    /**
     * Cached result of the last tagging request that returned sku types.
     */
    @Volatile private var cachedResponse: SkuListResponse? = null

    @JvmStatic
    fun requestTagging2(brandId: String): io.reactivex.Completable {
        val imageMap: HashMap<String, String?>
        val defaultMap: Map<String, String?>? =
            GsonHelper.googleGson.fromJson(QuickLaunchPreferenceHelper.getTaggingImageMapping(), object: com.google.gson.reflect.TypeToken<Map<String, String?>>() {}.getType())
        // A null mapping from the preference gives an empty map, so every tag image counts as not
        // yet downloaded. The map is keyed by image URL, with the local path as value.
        imageMap = defaultMap?.let { HashMap(defaultMap) } ?: HashMap()
        val space = brandId

        // ALWAYS_NETWORK always asks the server; the tagging JSON cache is read only in
        // fallbackToCachedTagging.
        val requestTask = Factory.GetTaggingBuilder(space)
            .setCacheStrategy(CacheStrategies.Strategy.ALWAYS_NETWORK)
            .setPriority(NetworkTaskManager.TaskPriority.NORMAL)
            .build()

        // Every stage shares this one imageMap: downloads add entries and saveImageMap writes it
        // out, so its contents at save time decide which images are skipped on the next run.
        val completable = requestTask
            // On error, use the cache.
            .onErrorResumeNext(io.reactivex.functions.Function { throwable: Throwable -> fallbackToCachedTagging(throwable) })

            // Update cache and collect the images to download.
            .map { taggingResponse ->
                collectImageDownloads(imageMap, taggingResponse)
            }.flattenAsObservable<PathInfo> { it }.flatMap { downloadInfo ->
                downloadImage(imageMap, downloadInfo)
            }.toList()

            // Save image mapping to preference.
            .map { results ->
                saveImageMap(imageMap, results)
            }.ignoreElement()
        return completable
    }

    /**
     * The error is logged and replaced by a response built from the tagging JSON cache, so the
     * chain goes on with stored data instead of failing.
     */
    private fun fallbackToCachedTagging(throwable: Throwable): SingleSource<SkuListResponse> {
        Log.errorThrowable(TAG, "requestTagging.onErrorResumeNext(): Error! Use cache.", throwable)
        return Single.just(
            CacheProviders.JSONCacheProviders.INSTANCE.getTaggingCacheHelper.get()
        )
    }

    private fun collectImageDownloads(
        imageMap: HashMap<String, String?>,
        taggingResponse: SkuListResponse): MutableList<PathInfo> {
        Log.debug(TAG, "requestTagging(): result.skyType.size = ${taggingResponse.result.skuTypes.size}")

        val downloadInfoList: MutableList<PathInfo> = mutableListOf()

        // An empty sku type list neither replaces cachedResponse nor queues downloads, so an
        // earlier good response stays in use.
        if (taggingResponse.result.skuTypes.isNotEmpty()) {
            cachedResponse = taggingResponse
            for (skyType in taggingResponse.result.skuTypes) {
                for (tagGroup in skyType.tagGroups) {
                    for (mappingTag in tagGroup.tags) {
                        val hasImage = !StringUtils2.isEmpty(mappingTag.imgURL)
                        // Tags with no image URL, or whose URL is already a key in the map, are
                        // skipped. A URL repeated across tags in one response is queued once per
                        // tag, because the map only gains entries after a download.
                        val mappingDownloaded = imageMap.containsKey(mappingTag.imgURL)
                        if (hasImage && !mappingDownloaded) {
                            downloadInfoList.add(
                                PathInfo(
                                    DownloadFolderHelper.getConsultationTaggingFolder(),
                                    mappingTag.imageFileName,
                                    URI.create(mappingTag.imgURL)
                                )
                            )
                        }
                    }
                }
            }
        }

        return downloadInfoList
    }

    private fun downloadImage(imageMap: HashMap<String, String?>, downloadInfo: PathInfo): ObservableSource<File> {
        return PathDownloadTask(downloadInfo).fetchFile()
            .doOnSuccess { file ->
                onImageDownloaded(imageMap, downloadInfo, file)
            }.toObservable()
    }

    private fun onImageDownloaded(imageMap: HashMap<String, String?>, downloadInfo: PathInfo, file: File) {
        Log.debug(TAG, "download image success. " + file.absolutePath)
        // The key is the URI's string form, which for a URI made by URI.create is the imgURL text.
        // That lets the containsKey check above find it next time.
        imageMap[downloadInfo.uri.toString()] = file.absolutePath
    }

    private fun saveImageMap(imageMap: HashMap<String, String?>, results: List<File>) {
        // results is not read; the whole map is saved, including entries loaded from the
        // preference at the start.
        QuickLaunchPreferenceHelper.ConsultationPrefs.setTaggingImageMapping(GsonHelper.googleGson.toJson(imageMap))
    }

    /**
     * Returns all guids, except for eyebrow and face contour, where only the guids that are
     * also in validGuids are kept.
     */
    fun filterGuidsByMode(
        allGuids: List<String>,
        validGuids: List<String>,
        featureType: String
    ): List<String> {
        // The order of allGuids is kept and duplicates stay. For eyebrow, allGuids [a, b, c] with
        // validGuids [b] gives [b].
        val result: MutableList<String> = mutableListOf()
        when (SkuTemplateUtils.getBeautyMode(featureType)) {
            BeautyMode.FACE_CONTOUR, BeautyMode.EYE_BROW -> {
                for (guid in allGuids) {
                    if (validGuids.contains(guid)) {
                        result.add(guid)
                    }
                }
            }
            else -> {
                result.addAll(allGuids)
            }
        }
        return result
    }

    /**
     * Get supported guids from cache
     */
    fun getValidGuids(featureType: String, itemSubType: ItemSubType?): List<String> {
        // A cached response with no sku types counts as absent.
        val response = cachedResponse?.let { response ->
            if (CollectionUtils.isEmpty(response.result.skuTypes)) {
                null
            } else {
                response
            }
        } ?: return emptyList()

        // The face contour mode reads guidSettings.subTypeMap. Any other mode takes guid3Ds of the
        // first sku type whose skuType equals featureType.
        return when (BeautyMode.FACE_CONTOUR) {
            SkuTemplateUtils.getBeautyMode(featureType) -> {
                response.result.info.items.let { config ->
                    val subTypeGuidList = mutableListOf<String>()
                    // A key is kept when its subType equals the requested sub type or the
                    // highlight contour sub type. With a null itemSubType, entries whose subType
                    // is null also match.
                    config.keys.forEach { key ->
                        if (config[key]?.subType == itemSubType?.typeName
                            || config[key]?.subType == ItemSubType.HIGHLIGHT_CONTOUR.typeName
                        ) {
                            subTypeGuidList.add(key)
                        }
                    }
                    subTypeGuidList
                }
            }
            else -> {
                response.result.skuTypes.forEach {
                    if (featureType == it.skuType) {
                        // Returns a new ArrayList, so callers cannot change the cached guid list.
                        return@getValidGuids ArrayList(it.guid3Ds)
                    }
                }

                return@getValidGuids emptyList()
            }
        }
    }

    /**
     * Get all valid tag groups support the input featureType
     * @param featureType cosmetic type of current feature
     * @return A list of tag groups support the cosmetic type
     */
    @JvmStatic
    fun getTagGroups(featureType: String, itemSubType: ItemSubType?): List<TagGroup> {
        val response = cachedResponse?.let { response ->
            if (CollectionUtils.isEmpty(response.result.skuTypes)) {
                // if response is null or tag groups are empty
                null
            } else {
                response
            }
        } ?: return emptyList()

        for (skyType in response.result.skuTypes) {
            // A sku type matches by feature type or by the sub type's name; only the first match
            // is used.
            if (featureType == skyType.skuType || skyType.skuType == itemSubType?.typeName) {
                // Got the target cosmetic type
                val unlockedTagGroups: MutableList<TagGroup> = mutableListOf()
                // Guids are looked up by the matched skuType, which can differ from featureType
                // when the match came through the sub type, while the filtering mode below still
                // follows featureType.
                val validGuids = getValidGuids(skyType.skuType, itemSubType)

                for (tagGroup in skyType.tagGroups) {
                    // Keep tags that still have guids after filtering
                    val validTags = mutableListOf<Tag>()
                    for (tag in tagGroup.tags) {
                        // A tag counts when at least one guid survives. For an eyebrow tag with
                        // guids [a, b] and validGuids [b] it stays; with empty validGuids it is
                        // dropped.
                        val filteredGuid = filterGuidsByMode(tag.guids, validGuids, featureType)
                        if (!CollectionUtils.isEmpty(filteredGuid)) {
                            validTags.add(tag)
                        }
                    }

                    // Filter empty, unnamed and free tag groups
                    if (!CollectionUtils.isEmpty(validTags)
                        && !TextUtils.isEmpty(tagGroup.tagGroup)
                        && !tagGroup.isFreeTag
                    ) {
                        // The group is added with all its tags, including tags just filtered out;
                        // getValidItems filters them again.
                        unlockedTagGroups.add(tagGroup)
                    }
                }
                return unlockedTagGroups
            }
        }

        return emptyList()
    }

    /**
     * This returns the tags of the given tag group that still have guids after filtering
     *
     * @param featureType cosmetic type of current feature
     * @param targetGroup tag group that describes item
     * @return A list of tags of the tag group that still have guids after filtering
     */
    @JvmStatic
    fun getValidItems(featureType: String, targetGroup: String, itemSubType: ItemSubType?): List<Tag> {

        // Only groups that passed getTagGroups are searched, so a free, unnamed or empty group
        // gives an empty list.
        for (group in getTagGroups(featureType, itemSubType)) {
            if (group.tagGroup != targetGroup) {
                continue
            }

            val validItems = mutableListOf<Tag>()

            val validGuids = getValidGuids(featureType, itemSubType)
            for (tag in group.tags) {
                // Filter guids in the tag
                val filteredGuid = filterGuidsByMode(tag.guids, validGuids, featureType)

                if (!CollectionUtils.isEmpty(filteredGuid)) {
                    validItems.add(tag)
                }
            }
            return validItems
        }
        return emptyList()
    }

    /**
     * This returns the filtered guids of the item in the given tag group whose tag matches the input tag
     *
     * @param featureType cosmetic type of current feature
     * @param tagGroup tag group that describes item
     * @param targetTag tag that describes item
     * @return A list of filtered guids of the item whose tag equals the given tag
     */
    @JvmStatic
    fun getGuidsByTag(
        featureType: String,
        tagGroup: String,
        targetTag: String,
        itemSubType: ItemSubType?
    ): List<String> {
        for (item in getValidItems(featureType, tagGroup, itemSubType)) {
            if (item.tag == targetTag) {
                val validGuids = getValidGuids(featureType, itemSubType)
                // Only the first tag with this name is used, and its guids are filtered the same
                // way as in getValidItems.
                return filterGuidsByMode(item.guids, validGuids, featureType)
            }
        }

        return emptyList()
    }

    /**
     * This returns the found item that support featureType, is in given tag group, and has the
     * guid among guids of the item
     *
     * @param featureType cosmetic type of current feature
     * @param targetGroup tag group that describes item
     * @param targetGuid guid of the item
     * @return found item, if failed to find, null is returned
     */
    @JvmStatic
    fun findItemContainingGuid(featureType: String, targetGroup: String, targetGuid: String, itemSubType: ItemSubType?): Tag? {
        for (item in getValidItems(featureType, targetGroup, itemSubType)) {
            // getGuidsByTag walks the valid items again for each item; the first item whose
            // filtered guids hold targetGuid wins.
            for (currentGuid in getGuidsByTag(featureType, targetGroup, item.tag, itemSubType)) {
                if (currentGuid == targetGuid) {
                    return item
                }
            }
        }

        return null
    }

    /**
     * This returns the found tag group
     * Note that even if the tag group exists in the cached data, result is null when
     * getTagGroups filtered it out
     *
     * @param featureType cosmetic type of current feature
     * @param targetGroup tag group name
     * @return found tag group, if none, result is null
     */
    @JvmStatic
    fun findTagGroup(featureType: String, targetGroup: String, itemSubType: ItemSubType?): TagGroup? {
        for (currentTagGroup in getTagGroups(featureType, itemSubType)) {
            if (currentTagGroup.tagGroup == targetGroup) {
                return currentTagGroup
            }
        }

        return null
    }

    /**
     * Null until a request has returned sku types.
     */
    fun getCachedResponse(): SkuListResponse? = cachedResponse

    /**
     * True when the brand's tagging lists neither the SKU nor its item for the feature (and sub
     * type): the item is one of the app's default SKUs, not a tagged one.
     */
    @JvmStatic
    fun isDefaultSku(featureType: String, skuGuid: String?, itemGuid: String?, itemSubType: ItemSubType?): Boolean {
        val validGuids = getValidGuids(featureType, itemSubType)
        return !validGuids.contains(skuGuid) && !validGuids.contains(itemGuid)
    }

    private const val TAG = "TaggingRequest"
}
