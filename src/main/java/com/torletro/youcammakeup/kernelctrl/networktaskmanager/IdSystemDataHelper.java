/*
 * Fetches makeup pattern definitions from the ID system by guid, downloads every file those
 * definitions reference into a folder per guid, turns them into template rows and inserts those
 * rows into the database. getDownloadIDSystemSingle is the outer entry point: it runs
 * getIdSystemData2 for each ID_SYSTEM component. getIdSystemData2 skips ids already downloaded,
 * requests the rest in groups, checks the reply, downloads files through downloadPatternImages2
 * and builds one PatternResult. The URL-keyed DownloadTarget entries made by
 * getDownloadComponents2 link the stages: through getLocalPath, the same entry decides where a
 * file is saved and where makePatternData later looks for it. Database inserts run on the single
 * worker thread behind scheduler, and requestCounter numbers each call so its log lines can be
 * told apart.
 */
package com.torletro.youcammakeup.kernelctrl.networktaskmanager;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.PanelDataCenter;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.TemplateUtils;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.networkcache.Factory;

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities.DownloadFolderHelper;
import com.google.common.collect.Collections2;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.util.concurrent.MoreExecutors;
import com.pf.common.network.DownloadTask2;
import com.pf.common.network.NetworkTaskManager;
import com.pf.common.utility.Log;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.YMKPrimitiveData;
import com.pf.ymk.template.TemplateConsts;

import io.reactivex.functions.Function;
import app.ids.YmkDatabase;
import network.NetworkTaskProvider;
import rx.ListenableFutures;
import app.zendemex.LookParams;
import app.zendemex.ItemDetails;
import makeup.mask.MaskInfo;
import idsystem.IdSystemResponse;
import makeup.pattern.PatternData;
import app.look.meta.LookLocalizedNames;
import app.look.meta.MakeupConfig;
import makeup.mask.TattooMaskInfo;
import app.threading.NamedThreadFactoryBuilder;
import app.threading.PfThreadPoolExecutor;
import app.util.CollectionUtils;
import app.util.Exceptions;
import app.util.Iterables2;
import io.reactivex.schedulers.Schedulers;

import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.SingleSource;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

public final class IdSystemDataHelper {
    /**
     * Incremented once by each call to downloadPatternImages2, getDownloadIDSystemSingle and
     * getIdSystemData2, and the value taken tags that call's log lines as "[#n]". One outer call
     * therefore logs under several numbers, one per nested call. AtomicInteger keeps the numbers
     * distinct across threads.
     */
    public static final AtomicInteger requestCounter = new AtomicInteger();
    /**
     * Unbounded queue feeding insertExecutor; because the pool never grows past one thread, every
     * submitted insert waits here and runs in submission order.
     */
    public static final BlockingQueue<Runnable> taskQueue = new LinkedBlockingQueue<>();
    /**
     * Shared by every caller, so inserts from concurrent requests never run at the same time.
     */
    public static final ThreadPoolExecutor insertExecutor;
    /**
     * Rx view of insertExecutor; getDownloadIDSystemSingle switches to it with observeOn before
     * writing to the database.
     */
    public static final Scheduler scheduler;

    // Single worker thread used to insert downloaded ID system data into the database.
    static {
        // Core and maximum size are both 1 with a one-minute keep-alive, so at most one thread
        // runs the queued work; it carries a fixed name and maximum thread priority.
        insertExecutor = new PfThreadPoolExecutor(
                1,
                1,
                1, TimeUnit.MINUTES,
                taskQueue, new NamedThreadFactoryBuilder().setNameFormat("IdSystemDataHelperInsertDBThread").setPriority(Thread.MAX_PRIORITY).build());
        scheduler = Schedulers.from(insertExecutor);
        // Lets even the single core thread end after one idle minute; the next submitted task
        // starts a new one, so no thread is held here while idle.
        insertExecutor.allowCoreThreadTimeOut(true);
    }

    /**
     * Adds one entry keyed by the raw URL from the config, so a URL added twice keeps only the
     * last DownloadTarget put. The file name is the prefix, an underscore and the URL's last path
     * segment; for example, prefix pattern_mask_2 with url a/b/eye.png gives
     * pattern_mask_2_eye.png. Null or empty URLs are skipped, so a later lookup by an unset
     * attribute finds nothing.
     */
    public static void addDownloadTarget(Map<String, DownloadTarget> downloadTargets, String url, String prefix) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // File is used only to split off the last path segment; nothing is read or created on disk
        // here.
        File file = new File(url);
        downloadTargets.put(url, new DownloadTarget(prefix + "_" + file.getName(), url));
    }

    /**
     * Collects the eleven file attributes of one mask layer into a fresh map, skipping unset ones;
     * if two attributes name the same URL they collapse into one entry with the shared prefix.
     */
    public static Map<String, DownloadTarget> getMaskDownloadTargets(MakeupConfig.MaskLayer maskLayer, String prefix) {
        Map<String, DownloadTarget> downloadTargets = new HashMap<>();
        addDownloadTarget(downloadTargets, maskLayer.attr_src, prefix);
        addDownloadTarget(downloadTargets, maskLayer.attr_imagesrc, prefix);
        addDownloadTarget(downloadTargets, maskLayer.attr_shapesrc, prefix);
        addDownloadTarget(downloadTargets, maskLayer.attr_secondsrc, prefix);
        addDownloadTarget(downloadTargets, maskLayer.attr_thumbnail, prefix);
        addDownloadTarget(downloadTargets, maskLayer.attr_obb_path, prefix);
        addDownloadTarget(downloadTargets, maskLayer.attr_occluder_path, prefix);
        addDownloadTarget(downloadTargets, maskLayer.attr_left_obb_path, prefix);
        addDownloadTarget(downloadTargets, maskLayer.attr_right_obb_path, prefix);
        addDownloadTarget(downloadTargets, maskLayer.attr_shapesrc3d, prefix);
        addDownloadTarget(downloadTargets, maskLayer.attr_feathersrc3d, prefix);
        return downloadTargets;
    }

    /**
     * Gathers every file the config refers to: the pattern thumbnail first, then the layers of
     * pattern, tattoo and colored masks in that order. Because putAll overwrites by URL, a URL
     * shared by several layers ends up with the file name from the last layer visited. Downloading
     * and the later path lookup both use that surviving entry, so the saved name and the looked-up
     * name agree.
     */
    public static Map<String, DownloadTarget> getDownloadComponents2(MakeupConfig makeupConfig) {
        Map<String, DownloadTarget> downloadTargets = new HashMap<>();
        addDownloadTarget(downloadTargets, makeupConfig.attr_thumbnail, FileNamePrefix.PATTERN_THUMBNAIL.name);

        for (MakeupConfig.PatternMask patternMask : makeupConfig.pattern_mask) {
            for (int i = 0; i < patternMask.mask.size(); i++) {
                MakeupConfig.MaskLayer maskLayer = patternMask.mask.get(i);
                // The layer number in the prefix is 1-based and restarts in each PatternMask
                // group, so the third layer of any group gets pattern_mask_3.
                downloadTargets.putAll(getMaskDownloadTargets(maskLayer, FileNamePrefix.PATTERN_MASK.name + "_" + (i + 1)));
            }
        }

        // Tattoo layers use the same numbering with their own prefix; a URL already added for a
        // pattern layer is replaced here under a tattoo_mask name.
        for (MakeupConfig.TattooMask tattooMask : makeupConfig.tattoo_mask) {
            for (int i = 0; i < tattooMask.mask.size(); i++) {
                MakeupConfig.MaskLayer maskLayer = tattooMask.mask.get(i);
                downloadTargets.putAll(getMaskDownloadTargets(maskLayer, FileNamePrefix.TATTOO_MASK.name + "_" + (i + 1)));
            }
        }

        for (MakeupConfig.ColoredMask coloredMask : makeupConfig.colored_mask) {
            for (int i = 0; i < coloredMask.mask.size(); i++) {
                MakeupConfig.MaskLayer maskLayer = coloredMask.mask.get(i);
                downloadTargets.putAll(getMaskDownloadTargets(maskLayer, FileNamePrefix.COLORED_MASK.name + "_" + (i + 1)));
            }
        }
        return downloadTargets;
    }

    /**
     * Returns the absolute path of the target's file inside a folder named after id, under the ID
     * system data folder, and creates that folder even when the call is only a lookup. A null
     * target, as from a map lookup on a URL that was never added, gives an empty string and
     * creates nothing.
     */
    public static String getLocalPath(String id, @Nullable DownloadTarget downloadTarget) {
        if (downloadTarget == null) {
            return "";
        }

        File idDir = new File(DownloadFolderHelper.getIdSystemDataFolder(), id);
        idDir.mkdirs();
        File imageFile = new File(idDir, downloadTarget.fileName);
        return imageFile.getAbsolutePath();
    }

    /**
     * Makes one download request per distinct URL, saves it under the pattern's guid directory and
     * downloads it with the app's task manager. A config with no file attributes yields an empty map.
     */
    public static Observable<Map<String, DownloadTarget>> downloadPatternImages2(MakeupConfig config, NetworkTaskManager.TaskPriority taskPriority) {
        final int requestId = requestCounter.getAndIncrement();
        Log.debug("IdSystemDataHelper", "[#" + requestId + "] #downloadPatternImages(); begin");

        // Keys are the config's raw URLs; this same map is emitted as the result, so callers can
        // map a URL back to its saved file.
        Map<String, DownloadTarget> component2DownloadTarget = getDownloadComponents2(config);
        Log.debug("IdSystemDataHelper", "[#" + requestId + "] #getDownloadComponents(); component count=" + component2DownloadTarget.size());

        // flatMapSingle subscribes to all downloads at once, so they run in parallel; if any
        // download fails, the error ends the whole stream and no map is emitted.
        return Observable.fromIterable(component2DownloadTarget.values())
                .flatMapSingle(downloadTarget -> {
                    // The request goes to the address that YMKNetworkAPI.getDownloadUrl makes from
                    // the config URL, while the file is saved at getLocalPath for this config's
                    // guid, the same path makePatternData computes later.
                    DownloadTask2 downloadTask = new DownloadTask2.DownloadTaskBuilder(
                            java.net.URI.create(YMKNetworkAPI.getDownloadUrl(downloadTarget.url)),
                            new File(getLocalPath(config.attr_guid, downloadTarget)))
                            .setPriority(taskPriority)
                            .build();
                    Log.debug("IdSystemDataHelper", "[#" + requestId + "] #downloadPatternImages(); DownloadTask2 enqueue");
                    // The future from enqueue becomes a Single; with directExecutor, its
                    // completion is handled on whatever thread completes the future.
                    return ListenableFutures.fromListenable(NetworkTaskProvider.getTaskManager().enqueue(downloadTask), MoreExecutors.directExecutor());
                })
                .toList()
                .map(results -> {
                    // The individual download results are dropped; toList only waits until every
                    // download has succeeded before the map is emitted.
                    Log.debug("IdSystemDataHelper", "[#" + requestId + "] #downloadPatternImages(); done");
                    return component2DownloadTarget;
                })
                .toObservable();
    }

    /**
     * Loads every ID_SYSTEM component through one getIdSystemData2 call per guid, then inserts all
     * results into the database on the insert thread; components of other types are ignored. A
     * component whose guid is already downloaded yields an empty Maybe and adds nothing to the
     * list. If any lookup or download fails, the Single fails and nothing is inserted.
     * flatMapMaybe runs the lookups concurrently, so the list order need not follow the input
     * order.
     */
    public static Single<List<TemplateUtils.PatternResult>> getDownloadIDSystemSingle(
            Collection<TemplateUtils.DownloadComponent> downloadComponents,
            NetworkTaskManager.TaskPriority taskPriority) {
        final int requestId = requestCounter.getAndIncrement();
        Log.debug("IdSystemDataHelper", "[#" + requestId + "] #getDownloadIDSystemSingle(); downloadComponents.size()=" + downloadComponents.size());

        return Observable.fromIterable(downloadComponents)
                .filter(component -> component.getType() == TemplateUtils.DownloadComponent.Type.ID_SYSTEM)
                .flatMapMaybe(component -> {
                    Log.debug("IdSystemDataHelper", "[#" + requestId + "] component#getDownloadMaybe()");
                    // TemplateUtils.TEMPLATE_VERSION is passed as the colorVal argument, so it
                    // ends up in every ItemDetails built for this component.
                    return getIdSystemData2(Collections.singletonList(component.getGuid()), component.mode, component.sourceType, TemplateUtils.TEMPLATE_VERSION, taskPriority);
                })
                .toList()
                .observeOn(scheduler)
                .map(patternResults -> {
                    // Because of the observeOn just above, this runs on the single insert thread,
                    // so writes coming from parallel requests happen one after another.
                    Log.debug("IdSystemDataHelper", "[#" + requestId + "] insert pattern/palette to DB from ID system");
                    try {
                        for (TemplateUtils.PatternResult patternResult : patternResults) {
                            if (patternResult == null) {
                                continue;
                            }
                            // The loop stops at the first failing insert, so results later in the
                            // list are not written.
                            TemplateUtils.insertToDatabase(YmkDatabase.getWritableDatabase(), patternResult);
                        }
                        return patternResults;
                    } catch (Throwable e) {
                        // The failure is logged with the request number and then rethrown, so the
                        // Single ends with the same error.
                        Log.errorThrowable("IdSystemDataHelper", "[#" + requestId + "] insert to database failed", e);
                        throw e;
                    }
                });
    }

    /**
     * Skips ids already downloaded, fetches the rest in groups, drops 3D patterns, downloads their
     * files and builds one PatternResult. Fails with IdSystemDataNotFoundException when no config
     * comes back or a requested id that was not already downloaded has no matching config.
     */
    public static Maybe<TemplateUtils.PatternResult> getIdSystemData2(
            @NonNull final List<String> ids,
            @NonNull final BeautyMode beautyMode,
            @NonNull final YMKPrimitiveData.SourceType sourceType,
            final float colorVal,
            @NonNull final NetworkTaskManager.TaskPriority taskPriority) {

        // The tag for the beauty mode, stamped on every ItemDetails and color row this call
        // builds.
        final String tagName = TemplateConsts.toTagName(beautyMode);

        final int requestId = requestCounter.getAndIncrement();
        Log.debug("IdSystemDataHelper", "[#" + requestId + "] #getIdSystemData(); ids.size()=" + ids.size());

        // Only ids not already downloaded are requested, and the completeness check further down
        // covers only these ids.
        final List<String> requestIds = filterDownloadedIds(ids, requestId);
        // With nothing left to fetch, the Maybe completes empty: no request, no download and no
        // PatternResult.
        if (requestIds.isEmpty()) {
            return Maybe.empty();
        } else {

            // Ids go to the server in consecutive groups of at most 30; for example, 65 ids become
            // requests of 30, 30 and 5. concatMap sends each group only after the previous one
            // completes and keeps the group order, and toList then gathers every parsed pattern.
            return Observable.fromIterable(Lists.partition(requestIds, 30))
                    .concatMap(subIds -> {
                        Log.debug("IdSystemDataHelper", "[#" + requestId + "] Factory#GetIdSystemDataBuilder(); idGroup.size()=" + subIds.size());
                        return new Factory.GetIdSystemDataBuilder(subIds).priority(taskPriority).build().toObservable();
                    })
                    .toList()
                    .flatMap(new Function<List<IdSystemResponse.ParsedPattern>, SingleSource<PatternLoadResult>>() {
                        // Checks the combined reply, drops unsupported configs and downloads the
                        // files of the rest, then emits those configs together with the merged map
                        // from URL to saved file.
                        @Override
                        public SingleSource<PatternLoadResult> apply(final List<IdSystemResponse.ParsedPattern> parsedPatterns) throws Exception {
                            Log.debug("IdSystemDataHelper", "[#" + requestId + "] IdSystemParser.Response::getValidPatterns");
                            // Each ParsedPattern contributes the configs from getConfig, flattened
                            // across all groups into one immutable list.
                            final ImmutableList<MakeupConfig> patternList = ImmutableList.copyOf(Iterables2.concat(Collections2.transform(parsedPatterns, IdSystemResponse.ParsedPattern::getConfig)));

                            // An empty reply counts as an error, so callers get
                            // IdSystemDataNotFoundException rather than an empty result.
                            if (patternList.isEmpty()) {
                                return Single.error(new YMKNetworkAPI.IdSystemDataNotFoundException("[#" + requestId + "] no valid pattern. ids=" + ids));
                            }

                            // Every requested id must appear as a config guid, while extra guids
                            // in the reply are allowed; for example, requesting a and b and
                            // receiving only a fails here.
                            if (!hasAllIds(requestIds, patternList)) {
                                return Single.error(new YMKNetworkAPI.IdSystemDataNotFoundException("[#" + requestId + "] result is invalid. ids=" + ids));
                            }

                            // Collections2.filter returns a live view rather than a copy, so the
                            // predicate runs again on every pass over it. size, isEmpty, the
                            // download stream and makePatternData each re-evaluate it, and the
                            // same 3D guid may be logged several times.
                            final Collection<MakeupConfig> filteredPatterns = Collections2.filter(patternList, new com.google.common.base.Predicate<MakeupConfig>() {
                                @Override
                                public boolean apply(MakeupConfig input) {
                                    // Configs whose texture supported mode is 3D are dropped with
                                    // an error log; requireNonNull makes a null config fail the
                                    // stream with NullPointerException.
                                    boolean res = YMKPrimitiveData.TextureSupportedMode.of(Objects.requireNonNull(input).attr_texture_supported_mode).is3d();
                                    if (res) {
                                        Log.error("IdSystemDataHelper", "Unsupported 3D pattern. id=" + input.attr_guid);
                                    }
                                    return !res;
                                }
                            });

                            Log.debug("IdSystemDataHelper", "[#" + requestId + "] filteredPatterns.size()=" + filteredPatterns.size());
                            // When every config was 3D, the result has no configs and no files,
                            // which later produces an empty PatternResult rather than an error.
                            if (filteredPatterns.isEmpty()) {
                                return Single.just(new PatternLoadResult(filteredPatterns, Collections.emptyMap()));
                            }

                            Log.debug("IdSystemDataHelper", "[#" + requestId + "] trigger #downloadPatternImages(); start");
                            // Each remaining config downloads its own files through flatMap, so
                            // configs download in parallel; one failed download fails the whole
                            // call.
                            return Observable.fromIterable(filteredPatterns)
                                    .flatMap((MakeupConfig pattern) -> downloadPatternImages2(pattern, taskPriority))
                                    .toList()
                                    .map(patternDownloads -> {
                                        // The per-config maps are merged by URL; if two configs
                                        // name the same URL, the map merged later supplies the
                                        // DownloadTarget used by both configs' lookups.
                                        Map<String, DownloadTarget> downloadTargets = new HashMap<>();
                                        for (Map<String, DownloadTarget> map : patternDownloads) {
                                            downloadTargets.putAll(map);
                                        }
                                        Log.debug("IdSystemDataHelper", "[#" + requestId + "] trigger #downloadPatternImages(); done");
                                        return new PatternLoadResult(filteredPatterns, downloadTargets);
                                    });
                        }

                        // True when the set of returned guids contains every required id;
                        // duplicate ids in either collection make no difference.
                        public boolean hasAllIds(Collection<String> requiredIds, Collection<MakeupConfig> patterns) {
                            return new HashSet<>(Collections2.transform(patterns, pattern -> Objects.requireNonNull(pattern).attr_guid)).containsAll(requiredIds);
                        }
                    })
                    .flatMap(new Function<PatternLoadResult, SingleSource<TemplateUtils.PatternResult>>() {
                        @Override
                        public SingleSource<TemplateUtils.PatternResult> apply(PatternLoadResult patternLoadResult) throws Exception {
                            // One PatternResult holds the rows for every config of this call;
                            // makePatternData fills its TemplateData in place.
                            TemplateUtils.PatternResult patternResult = new TemplateUtils.PatternResult();
                            Log.debug("IdSystemDataHelper", "[#" + requestId + "] #makePatternData(); begin");
                            makePatternData(patternResult.getData(), patternLoadResult);
                            Log.debug("IdSystemDataHelper", "[#" + requestId + "] #makePatternData(); end");
                            return Single.just(patternResult);
                        }

                        // Builds database rows for each config: mask and tattoo entries, color and
                        // palette rows, and one ItemDetails. A config becomes invalid when a
                        // required mask file is missing, which stops the reading of its remaining
                        // masks; its masks, tattoo masks and ItemDetails are then left out. Local
                        // paths are recomputed with getLocalPath from the config guid and the
                        // merged URL map, so they match where downloadPatternImages2 saved the
                        // files. A JSONException from building mask JSON fails the Single.
                        public void makePatternData(TemplateUtils.TemplateData templateData, PatternLoadResult patternLoadResult) throws JSONException {
                            Map<String, DownloadTarget> downloadTargets = patternLoadResult.downloadTargets;
                            for (MakeupConfig pattern : patternLoadResult.patterns) {
                                String patternGuid = pattern.attr_guid;
                                // Falls back to EDIT when the config gives no supported mode; the
                                // enum constant's name is what gets stored.
                                String supportMode = (!TextUtils.isEmpty(pattern.attr_supported_mode)
                                        ? PanelDataCenter.SupportMode.fromXml(pattern.attr_supported_mode)
                                        : PanelDataCenter.SupportMode.EDIT).name();
                                // A thumbnail URL that is unset or not in the map gives an empty
                                // path here, which the thumbnail check below accepts.
                                String thumbnailPath = getLocalPath(patternGuid, downloadTargets.get(pattern.attr_thumbnail));
                                String textureSupportedMode = pattern.attr_texture_supported_mode;
                                String hiddenInRoom = pattern.attr_hidden_in_room;
                                String wigColoringMode = pattern.attr_wig_coloring_mode;
                                String faceArtLayer2 = pattern.attr_face_art_layer2;
                                String wigModelMode = pattern.attr_wig_model_mode;
                                String widthEnlarge = pattern.width_enlarge;
                                String upperEnlarge = pattern.upper_enlarge;
                                String lowerEnlarge = pattern.lower_enlarge;
                                boolean isPremium = pattern.is_premium;
                                boolean isNft = pattern.is_nft;
                                List<MaskInfo> masks = new ArrayList<>();
                                List<TattooMaskInfo> tattooMasks = new ArrayList<>();
                                YMKPrimitiveData.LipstickInfo lipstickInfo = YMKPrimitiveData.LipstickInfo.getDefault();
                                YMKPrimitiveData.EyebrowMode eyebrowMode = YMKPrimitiveData.EyebrowMode.NONE;
                                JSONObject extraInfo = new JSONObject();
                                // Only the first name entry is used, passed through
                                // LookLocalizedNames.extractLookNames and stored in its string
                                // form; with no names the value is empty.
                                String name = !CollectionUtils.isEmpty(pattern.name) ? LookLocalizedNames.extractLookNames(pattern.name.get(0)).toString() : "";
                                // Overwritten by each pattern-mask layer in turn, so the last such
                                // layer's default color and guid reach the ItemDetails; tattoo and
                                // colored layers never set them.
                                String defaultColorGuid = "";
                                String defaultColor = "";
                                boolean isValid = true;
                                // Bitwise OR of the position flags of all pattern-mask layers
                                // read. Each flag is taken before that layer's file check, so a
                                // layer that makes the config invalid still adds its flag.
                                int positionFlags = 0;

                                // Once a layer marks the config invalid, the inner break leaves
                                // the current group and this check skips the remaining groups; the
                                // tattoo and colored loops below test the same flag first.
                                for (MakeupConfig.PatternMask patternMask : pattern.pattern_mask) {
                                    if (!isValid) {
                                        break;
                                    }
                                    for (int maskIndex = 0; maskIndex < patternMask.mask.size(); maskIndex++) {
                                        MakeupConfig.MaskLayer maskLayer = patternMask.mask.get(maskIndex);
                                        String src = maskLayer.attr_src;
                                        String srcPath = getLocalPath(patternGuid, downloadTargets.get(src));
                                        String imageSrc = maskLayer.attr_imagesrc;
                                        String imageSrcPath = getLocalPath(patternGuid, downloadTargets.get(imageSrc));
                                        String obbPath = getLocalPath(patternGuid, downloadTargets.get(maskLayer.attr_obb_path));
                                        String occluderPath = getLocalPath(patternGuid, downloadTargets.get(maskLayer.attr_occluder_path));
                                        String leftObbPath = getLocalPath(patternGuid, downloadTargets.get(maskLayer.attr_left_obb_path));
                                        String rightObbPath = getLocalPath(patternGuid, downloadTargets.get(maskLayer.attr_right_obb_path));
                                        positionFlags |= TemplateConsts.PatternPosition.fromName(maskLayer.attr_position).getFlag();
                                        // Because && binds tighter than ||, the layer is invalid
                                        // when src is set but its file is missing, or when
                                        // imagesrc is set but its file is missing; attributes that
                                        // are unset are not required.
                                        if (!TextUtils.isEmpty(src) && !TemplateUtils.fileExists(srcPath)
                                                || !TextUtils.isEmpty(imageSrc) && !TemplateUtils.fileExists(imageSrcPath)) {
                                            isValid = false;
                                            break;
                                        }
                                        defaultColor = maskLayer.attr_defaultcolor;
                                        defaultColorGuid = maskLayer.attr_defaultcolorguid;
                                        int hairWarpingStrength = TemplateConsts.parseHairWarpingStrength(maskLayer.attr_hair_warping_strength);
                                        JSONObject maskInfo = new JSONObject();
                                        maskInfo.put("position", maskLayer.attr_position);
                                        maskInfo.put("eyeleft", maskLayer.attr_eyeleft);
                                        maskInfo.put("eyetop", maskLayer.attr_eyetop);
                                        maskInfo.put("eyeright", maskLayer.attr_eyeright);
                                        maskInfo.put("eyebottom", maskLayer.attr_eyebottom);
                                        maskInfo.put("eyeshadowside", maskLayer.attr_eyeshadowside);
                                        // File attributes are stored through
                                        // TemplateUtils.toDbPath, while plain attributes are
                                        // copied unchanged; a file with no download target passes
                                        // an empty path to toDbPath.
                                        maskInfo.put("shapesrc", TemplateUtils.toDbPath(getLocalPath(patternGuid, downloadTargets.get(maskLayer.attr_shapesrc))));
                                        maskInfo.put("browhead", maskLayer.attr_browhead);
                                        maskInfo.put("browtop", maskLayer.attr_browtop);
                                        maskInfo.put("browtail", maskLayer.attr_browtail);
                                        maskInfo.put("basicbrowhead", maskLayer.attr_basicbrowhead);
                                        maskInfo.put("basicbrowtop", maskLayer.attr_basicbrowtop);
                                        maskInfo.put("basicbrowtail", maskLayer.attr_basicbrowtail);
                                        maskInfo.put("basiceyehead", maskLayer.attr_basiceyehead);
                                        maskInfo.put("basiceyetop", maskLayer.attr_basiceyetop);
                                        maskInfo.put("basiceyetail", maskLayer.attr_basiceyetail);
                                        maskInfo.put("shapesrc3d", TemplateUtils.toDbPath(getLocalPath(patternGuid, downloadTargets.get(maskLayer.attr_shapesrc3d))));
                                        maskInfo.put("browhead3d", maskLayer.attr_browhead3d);
                                        maskInfo.put("browtop3d", maskLayer.attr_browtop3d);
                                        maskInfo.put("browtail3d", maskLayer.attr_browtail3d);
                                        maskInfo.put("browpositionx", maskLayer.attr_browpositionx);
                                        maskInfo.put("browpositiony", maskLayer.attr_browpositiony);
                                        maskInfo.put("browthickness", maskLayer.attr_browthickness);
                                        maskInfo.put("browcurvature", maskLayer.attr_browcurvature);
                                        maskInfo.put("browdefinition", maskLayer.attr_browdefinition);
                                        maskInfo.put("oversizedratio", maskLayer.attr_oversizedratio);
                                        maskInfo.put("upperhead3d", maskLayer.attr_upperhead3d);
                                        maskInfo.put("uppermiddle3d", maskLayer.attr_uppermiddle3d);
                                        maskInfo.put("uppertail3d", maskLayer.attr_uppertail3d);
                                        maskInfo.put("lowerhead3d", maskLayer.attr_lowerhead3d);
                                        maskInfo.put("lowermiddle3d", maskLayer.attr_lowermiddle3d);
                                        maskInfo.put("lowertail3d", maskLayer.attr_lowertail3d);
                                        maskInfo.put("feathersrc3d", TemplateUtils.toDbPath(getLocalPath(patternGuid, downloadTargets.get(maskLayer.attr_feathersrc3d))));
                                        maskInfo.put("browgoldenratio", maskLayer.attr_browgoldenratio);
                                        maskInfo.put("browmatchthickness", maskLayer.attr_browmatchthickness);
                                        maskInfo.put("browheadlocation", maskLayer.attr_browheadlocation);
                                        maskInfo.put("browtaillocation", maskLayer.attr_browtaillocation);
                                        maskInfo.put("imagesrc", TemplateUtils.toDbPath(imageSrcPath));
                                        maskInfo.put("modelanchorleft", maskLayer.attr_modelanchorleft);
                                        maskInfo.put("modelanchorright", maskLayer.attr_modelanchorright);
                                        maskInfo.put("modelanchorlefttop", maskLayer.attr_modelanchorlefttop);
                                        maskInfo.put("modelanchorleftbottom", maskLayer.attr_modelanchorleftbottom);
                                        maskInfo.put("modelanchorrighttop", maskLayer.attr_modelanchorrighttop);
                                        maskInfo.put("modelanchorrightbottom", maskLayer.attr_modelanchorrightbottom);
                                        maskInfo.put("eyewearwidth", maskLayer.attr_eyewearwidth);
                                        maskInfo.put("secondsrc", TemplateUtils.toDbPath(getLocalPath(patternGuid, downloadTargets.get(maskLayer.attr_secondsrc))));
                                        maskInfo.put("modelanchorlefteye", maskLayer.attr_modelanchorlefteye);
                                        maskInfo.put("modelanchorrighteye", maskLayer.attr_modelanchorrighteye);
                                        maskInfo.put("modelanchorleftface", maskLayer.attr_modelanchorleftface);
                                        maskInfo.put("modelanchorrightface", maskLayer.attr_modelanchorrightface);
                                        maskInfo.put("wigshadowstrength", maskLayer.attr_wigshadowstrength);
                                        // left_obb_path and right_obb_path are written as the
                                        // absolute paths from getLocalPath, without going through
                                        // toDbPath.
                                        maskInfo.put("left_obb_path", leftObbPath);
                                        maskInfo.put("right_obb_path", rightObbPath);
                                        String maskInfoString = maskInfo.toString();
                                        // The layer number is 1-based and restarts in each group,
                                        // matching the number used in the saved file name. Obb and
                                        // occluder paths go into MaskInfo directly, while the
                                        // thumbnail and color guid fields stay empty for pattern
                                        // layers.
                                        masks.add(new MaskInfo(patternGuid, String.valueOf(maskIndex + 1), srcPath, maskInfoString, "", "", obbPath, occluderPath, hairWarpingStrength));
                                    }
                                }

                                // A tattoo layer always requires its src file, with no emptiness
                                // check first; a layer with no src gets an empty path from
                                // getLocalPath, and fileExists is asked about that empty path.
                                for (MakeupConfig.TattooMask tattooMask : pattern.tattoo_mask) {
                                    if (!isValid) {
                                        break;
                                    }
                                    for (int maskIndex = 0; maskIndex < tattooMask.mask.size(); maskIndex++) {
                                        MakeupConfig.MaskLayer maskLayer = tattooMask.mask.get(maskIndex);
                                        String srcPath = getLocalPath(patternGuid, downloadTargets.get(maskLayer.attr_src));
                                        JSONObject maskInfo = new JSONObject();
                                        maskInfo.put("eyeleft", maskLayer.attr_eyeleft);
                                        maskInfo.put("eyetop", maskLayer.attr_eyetop);
                                        maskInfo.put("eyeright", maskLayer.attr_eyeright);
                                        maskInfo.put("eyebottom", maskLayer.attr_eyebottom);
                                        maskInfo.put("browhead", maskLayer.attr_browhead);
                                        maskInfo.put("browtop", maskLayer.attr_browtop);
                                        maskInfo.put("browtail", maskLayer.attr_browtail);
                                        maskInfo.put("side", maskLayer.attr_side);
                                        maskInfo.put("position", maskLayer.attr_position);
                                        maskInfo.put("blend_mode", maskLayer.attr_blend_mode);
                                        maskInfo.put("intensity", maskLayer.attr_intensity);
                                        String maskInfoString = maskInfo.toString();
                                        // Only src is checked; the other tattoo attributes are
                                        // copied as data and need no file.
                                        if (!TemplateUtils.fileExists(srcPath)) {
                                            isValid = false;
                                            break;
                                        }
                                        // The two trailing empty strings leave the thumbnail and
                                        // color guid fields empty for tattoo rows.
                                        tattooMasks.add(new TattooMaskInfo(patternGuid, String.valueOf(maskIndex + 1), srcPath, maskInfoString, "", ""));
                                    }
                                }

                                for (MakeupConfig.ColoredMask coloredMask : pattern.colored_mask) {
                                    if (!isValid) {
                                        break;
                                    }
                                    for (int maskIndex = 0; maskIndex < coloredMask.mask.size(); maskIndex++) {
                                        MakeupConfig.MaskLayer maskLayer = coloredMask.mask.get(maskIndex);
                                        String srcPath = getLocalPath(patternGuid, downloadTargets.get(maskLayer.attr_src));
                                        String secondSrc = maskLayer.attr_secondsrc;
                                        String maskThumbnail = maskLayer.attr_thumbnail;
                                        String maskThumbnailPath = getLocalPath(patternGuid, downloadTargets.get(maskThumbnail));
                                        String secondSrcPath = getLocalPath(patternGuid, downloadTargets.get(secondSrc));
                                        int hairWarpingStrength = TemplateConsts.parseHairWarpingStrength(maskLayer.attr_hair_warping_strength);
                                        // A colored layer needs its src file, and needs its
                                        // secondsrc file only when secondsrc is set.
                                        if (!TemplateUtils.fileExists(srcPath)
                                                || !TextUtils.isEmpty(secondSrc) && !TemplateUtils.fileExists(secondSrcPath)) {
                                            isValid = false;
                                            break;
                                        }
                                        JSONObject maskInfo = new JSONObject();
                                        maskInfo.put("modelanchorleft", maskLayer.attr_modelanchorleft);
                                        maskInfo.put("modelanchorright", maskLayer.attr_modelanchorright);
                                        maskInfo.put("modelanchorlefttop", maskLayer.attr_modelanchorlefttop);
                                        maskInfo.put("modelanchorleftbottom", maskLayer.attr_modelanchorleftbottom);
                                        maskInfo.put("modelanchorrighttop", maskLayer.attr_modelanchorrighttop);
                                        maskInfo.put("modelanchorrightbottom", maskLayer.attr_modelanchorrightbottom);
                                        maskInfo.put("eyewearwidth", maskLayer.attr_eyewearwidth);
                                        // secondsrc is stored as an empty string when the layer
                                        // names none.
                                        if (TextUtils.isEmpty(secondSrc)) {
                                            secondSrcPath = "";
                                        }
                                        maskInfo.put("secondsrc", TemplateUtils.toDbPath(secondSrcPath));
                                        maskInfo.put("browpositionx", maskLayer.attr_browpositionx);
                                        maskInfo.put("browpositiony", maskLayer.attr_browpositiony);
                                        maskInfo.put("browthickness", maskLayer.attr_browthickness);
                                        maskInfo.put("browcurvature", maskLayer.attr_browcurvature);
                                        maskInfo.put("browdefinition", maskLayer.attr_browdefinition);
                                        maskInfo.put("oversizedratio", maskLayer.attr_oversizedratio);
                                        maskInfo.put("upperhead3d", maskLayer.attr_upperhead3d);
                                        maskInfo.put("uppermiddle3d", maskLayer.attr_uppermiddle3d);
                                        maskInfo.put("uppertail3d", maskLayer.attr_uppertail3d);
                                        maskInfo.put("lowerhead3d", maskLayer.attr_lowerhead3d);
                                        maskInfo.put("lowermiddle3d", maskLayer.attr_lowermiddle3d);
                                        maskInfo.put("lowertail3d", maskLayer.attr_lowertail3d);
                                        maskInfo.put("feathersrc3d", TemplateUtils.toDbPath(getLocalPath(patternGuid, downloadTargets.get(maskLayer.attr_feathersrc3d))));
                                        maskInfo.put("browgoldenratio", maskLayer.attr_browgoldenratio);
                                        maskInfo.put("browmatchthickness", maskLayer.attr_browmatchthickness);
                                        maskInfo.put("browheadlocation", maskLayer.attr_browheadlocation);
                                        maskInfo.put("browtaillocation", maskLayer.attr_browtaillocation);
                                        String maskInfoString = maskInfo.toString();
                                        // One fresh guid per colored layer ties that layer's
                                        // MaskInfo to all of its colors; for example, a layer
                                        // listing three colors adds three LookParams rows that
                                        // share one guid.
                                        String colorGuid = TemplateUtils.generateGuid();
                                        // Each color string is trimmed and added to
                                        // templateData.colors at once, under this call's tag and
                                        // source type.
                                        for (String color : maskLayer.color) {
                                            String colorExtra = YMKPrimitiveData.ColorData.Extra.create("", "", String.valueOf(-1), String.valueOf(-1),
                                                    "", String.valueOf(-1), null).toString();
                                            LookParams colorInfo = new LookParams(colorGuid, tagName, color.trim(), String.valueOf(-1), sourceType.name(), colorExtra, "", "");
                                            templateData.colors.add(colorInfo);
                                        }
                                        // Unlike a pattern layer, a colored layer's MaskInfo
                                        // carries its thumbnail path and color guid and leaves the
                                        // obb and occluder paths empty.
                                        masks.add(new MaskInfo(patternGuid, String.valueOf(maskIndex + 1), srcPath, maskInfoString, maskThumbnailPath, colorGuid, "", "", hairWarpingStrength));
                                    }
                                }

                                // If several lipstick profiles are listed, the last one decides;
                                // with none, the LipstickInfo.getDefault() value set above stays.
                                for (MakeupConfig.LipstickProfile lipstickProfile : pattern.lipstick_profile) {
                                    lipstickInfo = new YMKPrimitiveData.LipstickInfo(YMKPrimitiveData.LipstickType.fromName(lipstickProfile.attr_type));
                                }
                                // Likewise, the last eyebrow mode listed wins, and NONE stays when
                                // none is listed.
                                for (MakeupConfig.EyebrowMode eyebrowModeInfo : pattern.eyebrow_mode) {
                                    eyebrowMode = YMKPrimitiveData.EyebrowMode.fromName(eyebrowModeInfo.attr_type);
                                }
                                for (MakeupConfig.EyebrowMode3d eyebrowMode3dInfo : pattern.eyebrow_mode_3d) {
                                    YMKPrimitiveData.EyebrowMode.fromName(eyebrowMode3dInfo.attr_type);
                                }

                                // A new empty palette list replaces any list already stored for
                                // this guid, so every config guid gets an entry even when it has
                                // no palettes.
                                templateData.paletteMap.put(patternGuid, new ArrayList<>());
                                for (MakeupConfig.Palette palette : pattern.palettes) {
                                    for (MakeupConfig.PaletteColor paletteGuid : palette.palette_guid) {
                                        String paletteId = paletteGuid.inner_text;
                                        String colorIntensities = paletteGuid.attr_color_intensities;
                                        // colorCount is the number of comma-separated intensities:
                                        // "30,50,70" gives 3, and an empty string gives 0. split
                                        // drops trailing empty pieces, so "30,50," gives 2. The
                                        // attribute must not be null, because isEmpty is called on
                                        // it directly.
                                        int colorCount = (colorIntensities.isEmpty() ? new String[0] : colorIntensities.split(",")).length;
                                        String radius = paletteGuid.attr_radius;
                                        templateData.paletteMap.get(patternGuid)
                                                .add(new PatternData(patternGuid, paletteId, sourceType.name(), colorCount,
                                                        colorIntensities, radius, "", PatternData.DEFAULT_PARAMS));
                                    }
                                }

                                // lipstick_type and eyebrow_mode are always written, but each
                                // other key is added only when its attribute is non-empty, so
                                // readers must allow those keys to be missing. Any failure here is
                                // rethrown through Exceptions.propagate.
                                try {
                                    extraInfo.put("lipstick_type", lipstickInfo.getType().name());
                                    extraInfo.put("eyebrow_mode", eyebrowMode.getValue());
                                    if (!TextUtils.isEmpty(wigColoringMode)) {
                                        extraInfo.put("wig_coloring_mode", wigColoringMode);
                                    }
                                    if (!TextUtils.isEmpty(faceArtLayer2)) {
                                        extraInfo.put("face_art_layer2", faceArtLayer2);
                                    }
                                    if (!TextUtils.isEmpty(wigModelMode)) {
                                        extraInfo.put("wig_model_mode", wigModelMode);
                                    }
                                    if (!TextUtils.isEmpty(widthEnlarge)) {
                                        extraInfo.put("width_enlarge", widthEnlarge);
                                    }
                                    if (!TextUtils.isEmpty(upperEnlarge)) {
                                        extraInfo.put("upper_enlarge", upperEnlarge);
                                    }
                                    if (!TextUtils.isEmpty(lowerEnlarge)) {
                                        extraInfo.put("lower_enlarge", lowerEnlarge);
                                    }
                                } catch (Throwable e) {
                                    throw Exceptions.propagate(e);
                                }

                                // A default color, when present, is stored after
                                // TemplateUtils.convertColor, and null texture-mode and
                                // hidden-in-room values become empty strings. The boolean argument
                                // after colorVal is true only for SourceType.DOWNLOAD.
                                ItemDetails patternInfo = new ItemDetails(patternGuid, tagName, name, thumbnailPath, sourceType.name(), supportMode, colorVal,
                                        sourceType == YMKPrimitiveData.SourceType.DOWNLOAD, pattern.attr_sku_guid, extraInfo.toString(),
                                        !TextUtils.isEmpty(defaultColor) ? TemplateUtils.convertColor(defaultColor) : "", defaultColorGuid,
                                        TextUtils.isEmpty(textureSupportedMode) ? "" : textureSupportedMode,
                                        TextUtils.isEmpty(hiddenInRoom) ? "" : hiddenInRoom, positionFlags,
                                        isPremium, isNft);
                                // An empty thumbnail path, which is what a config with no
                                // thumbnail to download produces, counts as valid; otherwise the
                                // file must exist.
                                boolean thumbnailValid = TextUtils.isEmpty(patternInfo.getThumbnailPath())
                                        || TemplateUtils.fileExists(patternInfo.getThumbnailPath());
                                // A pattern is kept only when all of its mask files and its thumbnail are available locally.
                                if (isValid && thumbnailValid) {
                                    templateData.masks.addAll(masks);
                                    templateData.tattooMasks.addAll(tattooMasks);
                                    templateData.patterns.add(patternInfo);
                                }
                            }
                        }
                    }).toMaybe();
        }
    }

    /**
     * Keeps every id that PanelDataCenter does not report as downloaded, in input order and with
     * any duplicates.
     */
    public static List<String> filterDownloadedIds(@NonNull List<String> ids, int requestId) {
        List<String> onlineIds = new ArrayList<>();
        for (String id : ids) {
            if (!PanelDataCenter.isPatternDownloaded(id)) {
                onlineIds.add(id);
            }
        }
        Log.debug("IdSystemDataHelper",
                "[#" + requestId + "] Filter out downloaded IDs; ids.size()=" + ids.size() + ", onlineIds.size()="
                + onlineIds.size());
        return onlineIds;
    }

    /**
     * One file to fetch. fileName, built by addDownloadTarget, is the name the file gets under the
     * config's guid folder. url is the URL exactly as written in the config;
     * YMKNetworkAPI.getDownloadUrl turns it into the request address only at download time.
     */
    public static class DownloadTarget {
        public final String fileName;
        public final String url;

        public DownloadTarget(String fileName, String url) {
            this.fileName = fileName;
            this.url = url;
        }
    }

    /**
     * The configs of one id request that passed the 3D check, and the files downloaded for them,
     * keyed by the URL written in the config.
     */
    public static class PatternLoadResult {
        public final Collection<MakeupConfig> patterns;
        public final Map<String, DownloadTarget> downloadTargets;

        public PatternLoadResult(Collection<MakeupConfig> patterns, Map<String, DownloadTarget> downloadTargets) {
            this.patterns = patterns;
            this.downloadTargets = downloadTargets;
        }
    }

    /**
     * Prefixes for saved file names. addDownloadTarget joins a prefix to the URL's last segment
     * with an underscore, and mask prefixes also get a 1-based layer number, as in
     * colored_mask_1_hair.png.
     */
    public enum FileNamePrefix {
        PATTERN_THUMBNAIL("pattern_thumbnail"),
        PATTERN_MASK("pattern_mask"),
        TATTOO_MASK("tattoo_mask"),
        COLORED_MASK("colored_mask");

        public final String name;

        FileNamePrefix(String name) {
            this.name = name;
        }
    }
}
