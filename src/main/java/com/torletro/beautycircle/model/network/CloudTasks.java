/*
 * Builds the cloud album and catalog network calls as chains of PromisedTask steps. Most methods
 * start from FeatureFlags.initTask(), turn the loaded feature response or a ServerUrls address
 * into an ApiRequest, send it through a NetTask step, extract the body with
 * FeatureFlags.extractBody() and parse it into a Cloud model. The cloud endpoints take their URL
 * from the static FeatureFlags.response, so they can only succeed once that response holds the
 * URL. Create, delete and config replies also refresh CloudAlbumService's storage-full flag.
 * uploadFile turns an UploadFileResponse into one UploadTask per result via UploadFunction, runs
 * them as a sequence, then checks the statuses and gathers multi-part eTags.
 */
package com.torletro.beautycircle.model.network;

import com.torletro.beautycircle.model.Cloud;
import com.torletro.beautycircle.service.CloudAlbumService;
import com.google.common.base.Joiner;
import com.google.common.collect.Lists;
import com.renvivel.model.Model;
import com.pf.common.annotation.FieldsAreNullableByDefault;
import com.pf.common.utility.ApiRequest;
import com.pf.common.utility.NetTask;
import com.pf.common.utility.PromisedTask;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ExecutorService;

import cache.CacheFirstPolicy;
import cache.ExpiringCachePolicy;

import app.network.response.ServerUrls;

import app.threading.PfThreadPoolExecutor;
import app.threading.ThreadFactories;

import app.util.CollectionUtils;

@FieldsAreNullableByDefault
public class CloudTasks {
    /**
     * Looks up one file's details by user, version, file name and creation time; the request is
     * posted once, with no retry and no cache, and the body is parsed into GetCloudFileResult.
     */
    public static PromisedTask<?, Void, Cloud.GetCloudFileResult> getFileDetail(final long userId, final long version, final String fileName, final long createdTime) {
        // The request step receives initTask's result, so it only runs after that task completes;
        // every other method here that starts from initTask is chained the same way.
        return FeatureFlags.initTask()
                .setNext(new PromisedTask<FeatureFlags, Void, ApiRequest>() {
                    @Override
                    public ApiRequest doWork(FeatureFlags param) {
                        // The endpoint URL comes from the loaded feature response; if the
                        // response, its cloud section or this URL is missing, the task fails with
                        // the notInitialized code instead of building a request, and the null
                        // return only satisfies the signature.
                        if (FeatureFlags.response == null ||
                                FeatureFlags.response.cloud == null ||
                                FeatureFlags.response.cloud.getFileDetail == null) {
                            fail(NetTask.ErrorCode.notInitialized.getCode());
                            return null;
                        }

                        ApiRequest apiRequest = new ApiRequest(FeatureFlags.response.cloud.getFileDetail);
                        apiRequest.addParam("userId", userId);
                        apiRequest.addParam("version", version);
                        apiRequest.addParam("fileName", fileName);
                        apiRequest.addParam("createdTime", createdTime);
                        return apiRequest;
                    }
                })
                .setNext(NetTask.postNoRetry())
                .setNext(FeatureFlags.extractBody())
                .setNext(new PromisedTask<String, Void, Cloud.GetCloudFileResult>() {
                    @Override
                    public Cloud.GetCloudFileResult doWork(String body) {
                        return Model.parseFromJSON(Cloud.GetCloudFileResult.class, body);
                    }
                });
    }

    /**
     * Same as listFilesPaged with a null limit, so no limit parameter is added.
     */
    public static PromisedTask<?, Float, Cloud.ListFilesResult> listFilesCached(final long userId, final long version, final String seq, final boolean cachedFirst) {
        return listFilesPaged(userId, version, seq, null, cachedFirst);
    }

    /**
     * Lists a user's cloud files from seq onward; seq and limit are added only when non-null, and
     * the request is cacheable, posted with retry and answered through
     * FeatureFlags.ResponseHandler.
     */
    public static PromisedTask<?, Float, Cloud.ListFilesResult> listFilesPaged(final long userId, final long version, final String seq, final Integer limit, final boolean cachedFirst) {
        return FeatureFlags.initTask()
                .setNext(new PromisedTask<FeatureFlags, Void, ApiRequest>() {
                    @Override
                    public ApiRequest doWork(FeatureFlags param) {
                        if (FeatureFlags.response == null ||
                                FeatureFlags.response.cloud == null ||
                                FeatureFlags.response.cloud.listFiles == null) {
                            fail(NetTask.ErrorCode.notInitialized.getCode());
                            return null;
                        }

                        ApiRequest apiRequest = new ApiRequest(FeatureFlags.response.cloud.listFiles);
                        apiRequest.addParam("userId", userId);
                        apiRequest.addParam("version", version);
                        if (seq != null) {
                            apiRequest.addParam("seq", seq);
                        }
                        if (limit != null) {
                            apiRequest.addParam("limit", limit);
                        }
                        // Cacheable requests here get FeatureFlags.ResponseHandler as their
                        // callback, as in getConfig and getIdSystemData.
                        apiRequest.setCacheable(true);
                        apiRequest.setCallback(new FeatureFlags.ResponseHandler());

                        // cachedFirst picks CacheFirstPolicy; otherwise an ExpiringCachePolicy of
                        // 1 * 60 * 60 * 1000 = 3,600,000 is used, the same value getConfig gives
                        // its cache.
                        if (cachedFirst) {
                            apiRequest.setCachePolicy(new CacheFirstPolicy());
                        } else {
                            apiRequest.setCachePolicy(new ExpiringCachePolicy(1 * 60 * 60 * 1000L));
                        }
                        return apiRequest;
                    }
                })
                .setNext(NetTask.postWithRetry())
                .setNext(FeatureFlags.extractBody())
                .setNext(new PromisedTask<String, Float, Cloud.ListFilesResult>() {
                    @Override
                    public Cloud.ListFilesResult doWork(String listBody) {
                        return Model.parseFromJSON(Cloud.ListFilesResult.class, listBody);
                    }
                });
    }

    /**
     * Shared fixed pool of four threads named WRITE_POST_EXECUTOR, created when the class is
     * initialized.
     */
    public static final ExecutorService writePostExecutor = PfThreadPoolExecutor.newFixedThreadPool(4, ThreadFactories.named("WRITE_POST_EXECUTOR"));

    /**
     * Registers a new file in the cloud album with the token, version, file description, signature
     * and file type; the request is posted once, with no retry.
     */
    public static PromisedTask<?, Float, Cloud.CreateDeleteResult> createFile(final String token, final long version, final Cloud.CloudFileForCreate file, final long createdTime, final String cloudFileType, final String signature) {
        return FeatureFlags.initTask()
                .setNext(new PromisedTask<FeatureFlags, Void, ApiRequest>() {
                    @Override
                    public ApiRequest doWork(FeatureFlags param) {
                        if (FeatureFlags.response == null ||
                                FeatureFlags.response.cloud == null ||
                                FeatureFlags.response.cloud.createFile == null) {
                            fail(NetTask.ErrorCode.notInitialized.getCode());
                            return null;
                        }

                        ApiRequest apiRequest = new ApiRequest(FeatureFlags.response.cloud.createFile);
                        apiRequest.addParam("token", token);
                        apiRequest.addParam("version", version);
                        apiRequest.addParam("file", file);
                        // createdTime is sent under the name timeStamp here, while getFileDetail
                        // and deleteFile send it as createdTime.
                        apiRequest.addParam("timeStamp", createdTime);
                        apiRequest.addParam("signature", signature);
                        apiRequest.addParam("cloudFileType", cloudFileType);
                        return apiRequest;
                    }
                })
                .setNext(NetTask.postNoRetry())
                .setNext(FeatureFlags.extractBody())
                .setNext(new PromisedTask<String, Float, Cloud.CreateDeleteResult>() {
                    @Override
                    public Cloud.CreateDeleteResult doWork(String s) {
                        Cloud.CreateDeleteResult result = Model.parseFromJSON(Cloud.CreateDeleteResult.class, s);
                        // The reply carries used and totalSize, so each create reply refreshes the
                        // storage-full flag; for example used 500 with totalSize 500 sets it, and
                        // a null parse result clears it.
                        CloudAlbumService.setStorageFull(result != null && result.used >= result.totalSize);
                        return result;
                    }
                });
    }

    /**
     * Removes a file by name and creation time, posted once with no retry; its reply refreshes the
     * storage-full flag the same way createFile does.
     */
    public static PromisedTask<?, Void, Cloud.CreateDeleteResult> deleteFile(final String token, final long version, final String fileName, final long createdTime) {
        return FeatureFlags.initTask()
                .setNext(new PromisedTask<FeatureFlags, Void, ApiRequest>() {
                    @Override
                    public ApiRequest doWork(FeatureFlags param) {
                        if (FeatureFlags.response == null ||
                                FeatureFlags.response.cloud == null ||
                                FeatureFlags.response.cloud.deleteFile == null) {
                            fail(NetTask.ErrorCode.notInitialized.getCode());
                            return null;
                        }

                        ApiRequest apiRequest = new ApiRequest(FeatureFlags.response.cloud.deleteFile);
                        apiRequest.addParam("token", token);
                        apiRequest.addParam("version", version);
                        apiRequest.addParam("fileName", fileName);
                        apiRequest.addParam("createdTime", createdTime);
                        return apiRequest;
                    }
                })
                .setNext(NetTask.postNoRetry())
                .setNext(FeatureFlags.extractBody())
                .setNext(new PromisedTask<String, Void, Cloud.CreateDeleteResult>() {
                    @Override
                    public Cloud.CreateDeleteResult doWork(String s) {
                        Cloud.CreateDeleteResult result = Model.parseFromJSON(Cloud.CreateDeleteResult.class, s);
                        CloudAlbumService.setStorageFull(result != null && result.used >= result.totalSize);
                        return result;
                    }
                });
    }

    /**
     * Fetches the cloud configuration for the token with a GET that retries, cacheable under an
     * ExpiringCachePolicy of 3,600,000 and handled through FeatureFlags.ResponseHandler.
     */
    public static PromisedTask<?, Float, Cloud.Config> getConfig(final String token) {
        return FeatureFlags.initTask()
                .setNext(new PromisedTask<FeatureFlags, Void, ApiRequest>() {
                    @Override
                    public ApiRequest doWork(FeatureFlags param) {
                        if (FeatureFlags.response == null ||
                                FeatureFlags.response.cloud == null ||
                                FeatureFlags.response.cloud.getConfig == null) {
                            fail(NetTask.ErrorCode.notInitialized.getCode());
                            return null;
                        }

                        ApiRequest apiRequest = new ApiRequest.Builder(FeatureFlags.response.cloud.getConfig).build();
                        apiRequest.addParam("token", token);
                        apiRequest.setCacheable(true);
                        apiRequest.setCachePolicy(new ExpiringCachePolicy(60 * 60 * 1000L));
                        apiRequest.setCallback(new FeatureFlags.ResponseHandler());
                        return apiRequest;
                    }
                })
                .setNext(NetTask.getWithRetry())
                .setNext(FeatureFlags.extractBody())
                .setNext(new PromisedTask<String, Float, Cloud.Config>() {
                    @Override
                    public Cloud.Config doWork(String s) {
                        Cloud.Config result = Model.parseFromJSON(Cloud.Config.class, s);
                        // Config also carries used and totalSize, so reading the configuration
                        // updates the storage-full flag just as create and delete replies do.
                        CloudAlbumService.setStorageFull(result != null && result.used >= result.totalSize);
                        return result;
                    }
                });
    }

    /**
     * UploadTask calls this after each upload that finishes without a 4xx status, including one
     * skipped because it was found in the cache, so it fires once per completed file or part.
     */
    public interface UploadCallback {
        void onComplete();
    }

    /**
     * Uploads every file or part listed in response.results on the given executor and resolves
     * with that same response object, with each multipart entry's partETags filled in.
     */
    public static PromisedTask<?, Float, Cloud.UploadFileResponse> uploadFile(
            final Cloud.UploadFileResponse response,
            final ExecutorService service,
            final UploadCallback callback) {
        return FeatureFlags.initTask()
                .setNext(new PromisedTask<FeatureFlags, Float, Cloud.UploadFileResponse>() {
                    @Override
                    public Cloud.UploadFileResponse doWork(FeatureFlags input) {
                        // One UploadTask per entry in response.results, joined by
                        // PromisedTask.sequence; each one queues its PUT on service.
                        List<PromisedTask<ApiRequest, Float, NetTask.HttpResponse>> task1List = createUploadTasks(response, service, callback);
                        // The inner chain ends with transferNext(this), which hands its outcome to
                        // this task, so the null returned below is not the value passed on.
                        setRouteTask(PromisedTask.sequence(task1List)
                                .execute2(null))
                                .setNext(new PromisedTask<List<NetTask.HttpResponse>, Void, Cloud.UploadFileResponse>() {
                                    @Override
                                    public Cloud.UploadFileResponse doWork(List<NetTask.HttpResponse> input) throws PromisedTask.TaskError {
                                        // UploadTask.complete already turns 4xx replies into
                                        // errors, so any other status that is not 200 fails the
                                        // whole upload here; for example part replies 200, 200 and
                                        // 503 give a Retry later error naming 503.
                                        for (NetTask.HttpResponse resp : input) {
                                            if (resp.statusCode != 200) {
                                                throw new PromisedTask.TaskError()
                                                        .withCode(-2147418112)
                                                        .withMessage("Server Side Error, Retry later: " + resp.statusCode + " " + resp.responseMessage);
                                            }
                                        }

                                        // For each multipart upload, collects the results that
                                        // share its uploadId into partETags, pairing each part
                                        // number with the eTag UploadTask read from the response
                                        // header or from the cache; an entry whose uploadId is
                                        // null gets an empty list.
                                        if (!CollectionUtils.isEmpty(response.multipartList)) {
                                            for (Cloud.UploadFileInfo uploadFileInfo : response.multipartList) {
                                                uploadFileInfo.partETags = new ArrayList<>();

                                                for (Cloud.UploadFileInfo result : Objects.requireNonNull(response.results)) {
                                                    if (uploadFileInfo.uploadId != null && uploadFileInfo.uploadId.equals(result.uploadId)) {
                                                        uploadFileInfo.partETags.add(new Cloud.PartETag(Objects.requireNonNull(result.partNumber), result.eTag));
                                                    }
                                                }
                                            }
                                        }

                                        return response;
                                    }
                                })
                                .transferNext(this);
                        return null;
                    }
                });
    }

    /**
     * Returns the same list as buildUploadTasks, typed as a raw List.
     */
    public static List createUploadTasks(final Cloud.UploadFileResponse response, final ExecutorService service, final UploadCallback callback) {
        return buildUploadTasks(response, service, callback);
    }

    /**
     * Returns null when the response has no results list; otherwise maps each UploadFileInfo
     * through UploadFunction.
     */
    public static List<PromisedTask<ApiRequest, Float, NetTask.HttpResponse>> buildUploadTasks(
            final Cloud.UploadFileResponse response,
            final ExecutorService service,
            final UploadCallback callback) {
        if (response.results == null) {
            return null;
        }
        // Lists.transform returns a lazy view that reruns the function on each access, so copying
        // it into an ArrayList creates each UploadTask once and keeps the same task objects for
        // the sequence.
        return new ArrayList<>(Lists.transform(response.results, new UploadFunction(response, service, callback)));
    }

    /**
     * Fetches the user's cloud log from seq, posted once with no retry; seq is added even when
     * null, unlike in listFilesPaged.
     */
    public static PromisedTask<?, Float, Cloud.LogList> listLog(final long userId, final long version, final String seq) {
        return FeatureFlags.initTask()
                .setNext(new PromisedTask<FeatureFlags, Void, ApiRequest>() {
                    @Override
                    public ApiRequest doWork(FeatureFlags param) {
                        if (FeatureFlags.response == null ||
                                FeatureFlags.response.cloud == null ||
                                FeatureFlags.response.cloud.listLog == null) {
                            fail(NetTask.ErrorCode.notInitialized.getCode());
                            return null;
                        }

                        ApiRequest apiRequest = new ApiRequest(FeatureFlags.response.cloud.listLog);
                        apiRequest.addParam("userId", userId);
                        apiRequest.addParam("version", version);
                        apiRequest.addParam("seq", seq);
                        return apiRequest;
                    }
                })
                .setNext(NetTask.postNoRetry())
                .setNext(FeatureFlags.extractBody())
                .setNext(new PromisedTask<String, Float, Cloud.LogList>() {
                    @Override
                    public Cloud.LogList doWork(String s) {
                        return Model.parseFromJSON(Cloud.LogList.class, s);
                    }
                });
    }

    /**
     * Looks up SKUs by GUID at a ServerUrls address; it waits on initTask but never checks
     * FeatureFlags.response, and it sends fixed platform and product values with the rest of the
     * query.
     */
    public static PromisedTask<?, ?, Cloud.GetSkuResponse> getSku(final Iterable<String> guids) {
        return FeatureFlags.initTask()
                .setNext(new PromisedTask<FeatureFlags, Void, ApiRequest>() {
                    @Override
                    public ApiRequest doWork(FeatureFlags featureFlags) {
                        ApiRequest apiRequest = new ApiRequest(ServerUrls.getSkuByGuidsUrl());
                        apiRequest.addParam("platform", "Android");
                        apiRequest.addParam("product", "Perfect Sweet Makeup");
                        apiRequest.addParam("version", ServerUrls.getImageUrl());
                        apiRequest.addParam("versiontype", "for Android");
                        apiRequest.addParam("makeupVer", ServerUrls.getHelpUrl());
                        apiRequest.addParam("skuFormatVer", ServerUrls.getLogUrl());
                        apiRequest.addParam("lang", ServerUrls.getUploadUrl());
                        apiRequest.addParam("mainBody", Boolean.TRUE);
                        // Joiner builds one comma-separated string, for example g1, g2 and g3
                        // become g1,g2,g3; Guava's Joiner throws on a null element.
                        apiRequest.addParam("guids", Joiner.on(",").join(guids));
                        return apiRequest;
                    }
                })
                .setNext(NetTask.postNoRetry())
                .setNext(FeatureFlags.extractBody())
                .setNext(new PromisedTask<String, Void, Cloud.GetSkuResponse>() {
                    @Override
                    public Cloud.GetSkuResponse doWork(String responseBody) {
                        return Model.parseFromJSON(Cloud.GetSkuResponse.class, responseBody);
                    }
                });
    }

    /**
     * Fetches templates for guids, which the caller passes already joined into one string, unlike
     * getSku's iterable; the URL comes from ServerUrls, with no FeatureFlags.response check.
     */
    public static PromisedTask<?, ?, Cloud.TemplatesResponse> getTemplates(final String guids) {
        return FeatureFlags.initTask()
                .setNext(new PromisedTask<FeatureFlags, Void, ApiRequest>() {
                    @Override
                    public ApiRequest doWork(FeatureFlags featureFlags) {
                        ApiRequest apiRequest = new ApiRequest(ServerUrls.getTemplateByGuidUrl());
                        apiRequest.addParam("platform", "Android");
                        apiRequest.addParam("product", "Perfect Sweet Makeup");
                        apiRequest.addParam("version", ServerUrls.getImageUrl());
                        apiRequest.addParam("versiontype", "for Android");
                        apiRequest.addParam("lang", ServerUrls.getUploadUrl());
                        apiRequest.addParam("guids", guids);
                        apiRequest.addParam("contentVer", ServerUrls.getSkuUrl());
                        return apiRequest;
                    }
                })
                .setNext(NetTask.postNoRetry())
                .setNext(FeatureFlags.extractBody())
                .setNext(new PromisedTask<String, Void, Cloud.TemplatesResponse>() {
                    @Override
                    public Cloud.TemplatesResponse doWork(String responseBody) {
                        return Model.parseFromJSON(Cloud.TemplatesResponse.class, responseBody);
                    }
                });
    }

    /**
     * Fetches ID system data for the given ids; the request is cacheable with no explicit cache
     * policy and is answered through FeatureFlags.ResponseHandler.
     */
    public static PromisedTask<?, ?, Cloud.GetIDSystemDataResponse> getIdSystemData(final String... ids) {
        return FeatureFlags.initTask()
                .setNext(new PromisedTask<FeatureFlags, Void, ApiRequest>() {
                    @Override
                    public ApiRequest doWork(FeatureFlags featureFlags) {
                        ApiRequest apiRequest = new ApiRequest(ServerUrls.getIdSystemDataUrl());
                        // addParam is called once per id under the same name, so no ids are passed
                        // when none are given; how repeated names are encoded is up to ApiRequest.
                        for (String id : ids) {
                            apiRequest.addParam("ids", id);
                        }
                        apiRequest.setCacheable(true);
                        apiRequest.setCallback(new FeatureFlags.ResponseHandler());
                        return apiRequest;
                    }
                })
                .setNext(NetTask.postNoRetry())
                .setNext(FeatureFlags.extractBody())
                .setNext(new PromisedTask<String, Void, Cloud.GetIDSystemDataResponse>() {
                    @Override
                    public Cloud.GetIDSystemDataResponse doWork(String s) {
                        return Model.parseFromJSON(Cloud.GetIDSystemDataResponse.class, s);
                    }
                });
    }

    /**
     * Shared pool with a single thread named CLOUD_ALBUM_EXECUTOR.
     */
    public static final ExecutorService cloudAlbumExecutor = PfThreadPoolExecutor.newFixedThreadPool(1, ThreadFactories.named("CLOUD_ALBUM_EXECUTOR"));

}
