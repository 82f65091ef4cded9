/*
 * Wraps a DownloadTask2 in a DownloadUnit that is enqueued on a NetworkTaskManager as soon as it
 * is built, and chains post-processing onto its result. With a temp directory set, the downloaded
 * archive is unzipped into a tmp folder beside it and deleted, and each extracted entry is moved
 * into the temp directory, which becomes the result. Without one, the downloaded file passes
 * through unchanged. Progress from the inner task is forwarded to the unit's own listeners. Units
 * built after register() are stored in DownloadUnitHolder under their key so getUnit can look them
 * up.
 */
package com.pf.common.network;

import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import checks.Preconditions2;
import com.google.common.base.Function;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.ListenableFuture;
import com.pf.common.concurrent.CallingThread;
import com.pf.common.downloader.UnzipHelper;
import com.pf.common.network.DownloadTask2.DownloadTaskBuilder;
import com.pf.common.network.DownloadTask2.DownloadTaskKey;
import app.futures.ChainedFuture;
import tasks.ProgressListener;
import tasks.TaskEventSink;
import app.util.FileUtils2;

import java.io.File;
import java.net.URI;

public final class DownloadUnits {

    /**
     * Rejects a null key. Only builders that called register() put units into DownloadUnitHolder
     * from this file.
     */
    public static @Nullable
    DownloadTask getUnit(@NonNull DownloadTaskKey key) {
        Preconditions2.notNull(key);

        return DownloadUnitHolder.INSTANCE.get(key);
    }

    /**
     * Holds a copy of every builder setting so the inner DownloadTask2 can be built when start
     * runs.
     */
    private static final class DownloadUnit extends AbstractDownloadTask {

        private final URI uri;
        private final File file;
        private final int threads;
        private final int maxParallel;
        private final NetworkTaskManager.TaskPriority priority;
        private final TaskEventSink reporter;
        private final boolean cleanParts;
        private final boolean keepParts;
        private final
        @Nullable
        File tempDir;

        private final DownloadTaskKey key;

        /**
         * Set by createFuture during start; until then getProgress reports 0.
         */
        private volatile DownloadTask2 task;
        private
        @Nullable
        File tempFile;

        private DownloadUnit(@NonNull DownloadUnitBuilder builder) {
            // The parent is given the temp directory when one is set, otherwise the download file.
            super(DownloadUnitBuilder.getKey(builder), DownloadUnitBuilder.getTempDir(builder) == null ? DownloadUnitBuilder.getFile(builder) : DownloadUnitBuilder.getTempDir(builder));
            uri = Preconditions2.notNull(DownloadUnitBuilder.getUri(builder));
            file = DownloadUnitBuilder.getFile(builder);
            tempDir = DownloadUnitBuilder.getTempDir(builder);
            threads = DownloadUnitBuilder.getThreads(builder);
            maxParallel = DownloadUnitBuilder.getMaxParallel(builder);
            priority = DownloadUnitBuilder.getPriority(builder);
            key = DownloadUnitBuilder.getKey(builder);
            reporter = DownloadUnitBuilder.getReporter(builder);
            cleanParts = DownloadUnitBuilder.isCleanParts(builder);
            keepParts = DownloadUnitBuilder.isKeepParts(builder);
        }

        private static boolean isCleanParts(DownloadUnit x) {
            return x.cleanParts;
        }

        private static File getFile(DownloadUnit x) {
            return x.file;
        }

        private static File getTempFile(DownloadUnit x) {
            return x.tempFile;
        }

        private static File getTempDir(DownloadUnit x) {
            return x.tempDir;
        }

        private static File setTempFile(DownloadUnit x, File file) {
            x.tempFile = file;
            return file;
        }

        private static DownloadTaskKey getKey(DownloadUnit x) {
            return x.key;
        }

        /**
         * An exception in either transform fails the chained future, so the callback's onFailure
         * runs.
         */
        public void start(@NonNull NetworkTaskManager manager) {
            getDownloadFuture().setFuture(ChainedFuture.<File>wrap(createFuture(manager)).
                    transform(new Function<File, File>() {
                        @Nullable
                        @Override
                        public File apply(@Nullable File input) {
                            // Example: input /data/a.zip with a key whose string form is K unzips
                            // to /data/tmp/K. The archive is then deleted and the folder passed
                            // on.
                            if (getTempDir(DownloadUnit.this) != null && input != null) {
                                setTempFile(DownloadUnit.this, new File(input.getParent() + "/tmp/" + getKey(DownloadUnit.this)));
                                UnzipHelper.unzipFile(input, getTempFile(DownloadUnit.this));
                                FileUtils2.delete(input);
                                return getTempFile(DownloadUnit.this);
                            }
                            return input;
                        }
                    }).
                    transform(new Function<File, File>() {
                        @Nullable
                        @Override
                        public File apply(@Nullable File input) {
                            // Moves each extracted entry into the temp directory, deleting any
                            // existing entry of the same name first. The first failed rename
                            // throws, and entries already moved stay where they are.
                            if (getTempDir(DownloadUnit.this) == null || input == null) {
                                return input;
                            } else {
                                if (!getTempDir(DownloadUnit.this).exists()) {
                                    getTempDir(DownloadUnit.this).mkdirs();
                                }
                                File[] files = input.listFiles();
                                for (File file : files) {
                                    File target = new File(getTempDir(DownloadUnit.this).getPath() + "/" + file.getName());
                                    if (target.exists()) {
                                        FileUtils2.delete(target);
                                    }
                                    if (!file.renameTo(target)) {
                                        throw new RuntimeException("rename failed");
                                    }
                                }
                                return getTempDir(DownloadUnit.this);
                            }

                        }
                    }).addCallbackOn(new FutureCallback<File>() {
                @Override
                public void onSuccess(File result) {
                    cleanup();
                }

                @Override
                public void onFailure(@NonNull Throwable t) {
                    // The downloaded file is deleted only when cleanParts is false; the unzip
                    // folder is removed either way.
                    if (!isCleanParts(DownloadUnit.this)) {
                        FileUtils2.delete(getFile(DownloadUnit.this));
                    }
                    cleanup();
                }

                private void cleanup() {
                    if (getTempFile(DownloadUnit.this) != null) {
                        FileUtils2.delete(getTempFile(DownloadUnit.this));
                    }
                }
            }, CallingThread.ANY));
        }

        /**
         * Copies the unit's settings into a DownloadTaskBuilder; maxParallel is copied only when
         * it differs from the Integer.MAX_VALUE default.
         */
        private ListenableFuture<File> createFuture(NetworkTaskManager manager) {
            DownloadTaskBuilder downloadTaskBuilder = new DownloadTaskBuilder(uri, file)
                    .setPriority(priority)
                    .setThreads(threads)
                    .setKey(key)
                    .setReporter(reporter)
                    .setCleanParts(cleanParts)
                    .setKeepParts(keepParts);

            if (maxParallel != Integer.MAX_VALUE) {
                downloadTaskBuilder.setMaxParallel(maxParallel);
            }

            task = downloadTaskBuilder.build();

            // Registered before enqueue, so the listener is in place before the task can run.
            task.addListener(new ProgressListener() {
                @Override
                public void onProgress(@FloatRange double progress) {
                    notifyProgress(progress);
                }
            });
            return manager.enqueue(task);
        }

        @Override
        public double getProgress() {
            return task != null ? task.getProgress() : 0;
        }
    }

    /**
     * Uri and file must be set before build. A missing uri fails in the DownloadUnit constructor,
     * and a missing file fails when start creates the DownloadTaskBuilder.
     */
    public static final class DownloadUnitBuilder {
        private URI uri;
        private File file;
        private
        @Nullable
        File tempDir;
        private int threads;
        private int maxParallel = Integer.MAX_VALUE;
        private NetworkTaskManager.TaskPriority priority = NetworkTaskManager.TaskPriority.NORMAL;
        private DownloadTaskKey key = DownloadKey.NULL_KEY;
        private TaskEventSink reporter = TaskEventSink.NONE;
        private boolean cleanParts;
        private boolean keepParts;

        private boolean registered;

        public DownloadUnitBuilder setUri(@NonNull URI uri) {
            this.uri = Preconditions2.notNull(uri);
            return this;
        }

        public DownloadUnitBuilder setFile(@NonNull File file) {
            this.file = Preconditions2.notNull(file);
            return this;
        }

        public DownloadUnitBuilder setTempDir(@NonNull File tempDir) {
            this.tempDir = Preconditions2.notNull(tempDir);
            return this;
        }

        public DownloadUnitBuilder setThreads(int threads) {
            this.threads = threads;
            return this;
        }

        public DownloadUnitBuilder setCleanParts(boolean cleanParts) {
            this.cleanParts = cleanParts;
            return this;
        }

        public DownloadUnitBuilder setMaxParallel(int maxParallel) {
            this.maxParallel = maxParallel;
            return this;
        }

        public DownloadUnitBuilder setPriority(@NonNull NetworkTaskManager.TaskPriority priority) {
            this.priority = Preconditions2.checkNotNull(priority, "priority can't be null");
            return this;
        }

        public DownloadUnitBuilder setKey(@NonNull DownloadTaskKey key) {
            this.key = Preconditions2.checkNotNull(key, "key can't be null");
            return this;
        }

        public DownloadUnitBuilder setReporter(TaskEventSink reporter) {
            this.reporter = reporter;
            return this;
        }

        public DownloadUnitBuilder register() {
            this.registered = true;
            return this;
        }

        /**
         * Starts the unit, which enqueues its task, before registering it, so a unit returned by
         * getUnit has already been enqueued.
         */
        public DownloadTask build(@NonNull NetworkTaskManager manager) {
            DownloadUnit unit = new DownloadUnit(this);
            unit.start(manager);
            if (registered) {
                DownloadUnitHolder.INSTANCE.put(key, unit);
            }
            return unit;
        }

        private static boolean isKeepParts(DownloadUnitBuilder x) {
            return x.keepParts;
        }

        private static NetworkTaskManager.TaskPriority getPriority(DownloadUnitBuilder x) {
            return x.priority;
        }

        private static int getMaxParallel(DownloadUnitBuilder x) {
            return x.maxParallel;
        }

        private static File getFile(DownloadUnitBuilder x) {
            return x.file;
        }

        private static File getTempDir(DownloadUnitBuilder x) {
            return x.tempDir;
        }

        private static TaskEventSink getReporter(DownloadUnitBuilder x) {
            return x.reporter;
        }

        private static DownloadTaskKey getKey(DownloadUnitBuilder x) {
            return x.key;
        }

        private static boolean isCleanParts(DownloadUnitBuilder x) {
            return x.cleanParts;
        }

        private static int getThreads(DownloadUnitBuilder x) {
            return x.threads;
        }

        private static URI getUri(DownloadUnitBuilder x) {
            return x.uri;
        }
    }
}
