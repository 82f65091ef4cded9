/*
 * Holds the flags and settings for a SKU download task, and is created from a Builder. The Builder
 * starts from defaults: auto start on, normal priority, a ConsultationLabels label as task id,
 * "DOWNLOAD" as source type, the default network context and the template default scale. Each
 * setter changes one value and returns the builder, and build() snapshots the current values into
 * a new TaskOptions. The constructor copies those values, derives context and excludeCachedSkus,
 * and reads the stored locale into requestId, locale and language. Two static helpers rebuild an
 * existing TaskOptions through a fresh Builder, one with a new task id and one with a new scale.
 */
package com.torletro.youcammakeup.kernelctrl.sku;

import androidx.annotation.NonNull;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.youcam.sku.SkuMetadata;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.TemplateUtils;

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkTaskHelper;

import com.pf.common.network.NetworkTaskManager;

import app.util.ConsultationLabels;

import app.content.LocaleHelper;

import checks.Preconditions2;

/**
 * Download task options.
 */
public class TaskOptions {

    public final NetworkTaskHelper.NetworkTaskContext taskType;
    public final boolean silent, autoStart, remote, retryable, sticky, cancelable;
    public final NetworkTaskManager.TaskPriority priority;

    @SkuMetadata.SOURCE_TYPE
    public final String sourceType;
    public final String taskId;
    public final float scale;
    /** Cached SKU data may answer; forceUpdate asks the server even so; usePreviewId queries the SKUs' preview (unpublished) ids. */
    public final boolean allowCache, forceUpdate, usePreviewId;
    /**
     * Field initializers run before the constructor body, so the locale is read once per
     * TaskOptions at construction; a later change to the stored locale does not alter it.
     */
    public final String requestId = LocaleHelper.getStoredLocale();
    /** requestId (the stored locale) under the names the SKU manager reads. */
    public final String locale = requestId;
    public final String language = requestId;
    /** taskType (where the SKUs come from) under the name the SKU manager reads. */
    public final NetworkTaskHelper.NetworkTaskContext context;
    /** SKUs already cached for the language are not asked for again (the cache may answer, no forced update). */
    public final boolean excludeCachedSkus;
    /** No task keeps out-of-date SKUs (the builder has no such option): SKU expiry is checked for every task. */
    public final boolean ignoreExpiry = false;

    /**
     * Carries over cancelable, silent, autoStart, remote, priority, retryable and source type,
     * plus the new id. taskType comes from setRemote (remote or default context, not the
     * original's own context). sticky, scale and the cache and preview flags take Builder
     * defaults: false and the default scale.
     */
    public static TaskOptions copyWithTaskId(@NonNull final TaskOptions options, @NonNull final String id) {
        return new Builder().setCancelable(options.cancelable).setSilent(options.silent).setAutoStart(options.autoStart).setRemote(options.remote).setPriority(options.priority).setRetryable(options.retryable).setTaskId(id).setSourceType(options.sourceType).build();
    }


    /** A copy of the options (every flag, id, source type and context) at another scale. */
    public static TaskOptions merge(@NonNull final TaskOptions options, final float scale) {
        // setRemote rewrites taskType, so setTaskType must come after it to keep the original
        // context; reversing the two would replace a custom context with the remote or default
        // one.
        return new Builder().setCancelable(options.cancelable).setSilent(options.silent).setAutoStart(options.autoStart)
                .setRemote(options.remote).setTaskType(options.taskType).setPriority(options.priority)
                .setRetryable(options.retryable).setSticky(options.sticky).setTaskId(options.taskId)
                .setSourceType(options.sourceType).setAllowCache(options.allowCache).setForceUpdate(options.forceUpdate)
                .setUsePreviewId(options.usePreviewId).setScale(scale).build();
    }

    public TaskOptions(final Builder builder) {
        this.cancelable = builder.cancelable;
        this.silent = builder.silent;
        this.autoStart = builder.autoStart;
        this.remote = builder.remote;
        this.retryable = builder.retryable;
        this.sticky = builder.sticky;
        this.priority = builder.priority;
        this.taskId = builder.taskId;
        this.sourceType = builder.sourceType;
        this.taskType = builder.taskType;
        this.context = builder.taskType;
        this.scale = builder.scale;
        this.allowCache = builder.allowCache;
        this.forceUpdate = builder.forceUpdate;
        this.usePreviewId = builder.usePreviewId;
        // E.g. allowCache true and forceUpdate false gives true; forceUpdate true, or allowCache
        // false, gives false.
        this.excludeCachedSkus = builder.allowCache && !builder.forceUpdate;
    }

    public static final class Builder {
        public NetworkTaskHelper.NetworkTaskContext taskType;

        public boolean silent;

        public boolean autoStart;

        public boolean remote;

        public boolean retryable;

        public boolean sticky;

        public boolean cancelable;

        /**
         * Tasks run at NORMAL priority unless setPriority changes it.
         */
        public NetworkTaskManager.TaskPriority priority = NetworkTaskManager.TaskPriority.NORMAL;

        public String taskId;

        @SkuMetadata.SOURCE_TYPE
        public String sourceType;

        public float scale;

        public boolean allowCache, forceUpdate, usePreviewId;

        public Builder() {
            autoStart = true;
            // Read once per Builder, so every TaskOptions built from the same builder shares this
            // id unless setTaskId changes it.
            taskId = ConsultationLabels.getLabel();
            sourceType = "DOWNLOAD";
            taskType = NetworkTaskHelper.defaultContext();
            scale = TemplateUtils.DEFAULT_SCALE;
        }

        /**
         * Also resets taskType to the remote or default context, overwriting any earlier
         * setTaskType; call setTaskType afterwards to keep a custom context.
         */
        public Builder setRemote(boolean remote) {
            this.remote = remote;
            taskType = remote ? NetworkTaskHelper.remoteContext() : NetworkTaskHelper.defaultContext();
            return this;
        }

        /**
         * Snapshots the current builder state; the builder can keep being changed and built again
         * without affecting TaskOptions already built.
         */
        public TaskOptions build() {
            return new TaskOptions(this);
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setSilent(boolean silent) {
            this.silent = silent;
            return this;
        }

        public Builder setTaskType(@NonNull NetworkTaskHelper.NetworkTaskContext taskType) {
            this.taskType = Preconditions2.checkNotNull(taskType);
            return this;
        }

        public Builder setTaskId(String taskId) {
            this.taskId = taskId;
            return this;
        }

        /**
         * Starts at TemplateUtils.DEFAULT_SCALE; merge is the helper that copies options with a
         * different scale.
         */
        public Builder setScale(float scale) {
            this.scale = scale;
            return this;
        }

        public Builder setPriority(NetworkTaskManager.TaskPriority priority) {
            this.priority = priority;
            return this;
        }

        public Builder setSourceType(@SkuMetadata.SOURCE_TYPE String sourceType) {
            this.sourceType = sourceType;
            return this;
        }

        public Builder setAutoStart(boolean autoStart) {
            this.autoStart = autoStart;
            return this;
        }

        public Builder setRetryable(final boolean retryable) {
            this.retryable = retryable;
            return this;
        }

        public Builder setSticky(final boolean sticky) {
            this.sticky = sticky;
            return this;
        }

        /**
         * Together with forceUpdate, this decides excludeCachedSkus when the options are built.
         */
        public Builder setAllowCache(boolean allowCache) {
            this.allowCache = allowCache;
            return this;
        }

        public Builder setForceUpdate(boolean forceUpdate) {
            this.forceUpdate = forceUpdate;
            return this;
        }

        public Builder setUsePreviewId(boolean usePreviewId) {
            this.usePreviewId = usePreviewId;
            return this;
        }
    }
}
