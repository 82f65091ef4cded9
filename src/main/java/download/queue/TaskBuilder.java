/*
 * Collects the settings for one download and hands itself to a MultiPartTaskManager in build; each
 * setter stores one value and returns this so calls can be chained. Fields left unset keep their
 * defaults: part count 0, FOREGROUND priority, both ignore flags false, file size 0 and no
 * onPartStart future.
 */
package download.queue;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.common.util.concurrent.SettableFuture;
import com.pf.common.downloader.MultiPartTaskManager;
import com.pf.common.downloader.Priority;

import java.io.File;
import java.net.URI;

import checks.Preconditions2;

public final class TaskBuilder {
    /**
     * The pool that new tasks will run on, supplied by TaskExecutor.newBuilder.
     */
    public final TaskThreadPool executor;

    public Object tag;
    public URI uri;
    public File file;
    public int fileSize;
    public SettableFuture<Void> onPartStart;
    public int partCount = 0;
    public boolean ignoreCache;
    public boolean ignoreRange;
    public Priority priority = Priority.FOREGROUND;

    public TaskBuilder(@NonNull final TaskThreadPool executor) {
        this.executor = executor;
    }

    /**
     * Neither argument is checked here; both are stored as given.
     */
    public TaskBuilder setSource(@NonNull final URI uri, @NonNull final File file) {
        this.uri = uri;
        this.file = file;
        return this;
    }

    public TaskBuilder setFileSize(@IntRange final int fileSize) {
        // Zero is accepted; only negative sizes throw, e.g. -1 gives "fileSize=-1 < 0".
        if (fileSize < 0) {
            throw new IllegalArgumentException("fileSize=" + fileSize + " < 0");
        }
        this.fileSize = fileSize;
        return this;
    }

    public MultiPartTaskManager build() {
        return new MultiPartTaskManager(this);
    }

    public TaskBuilder setIgnoreCache(final boolean ignoreCache) {
        this.ignoreCache = ignoreCache;
        return this;
    }

    public TaskBuilder setTag(@Nullable final Object tag) {
        this.tag = tag;
        return this;
    }

    public TaskBuilder setPriority(@NonNull final Priority priority) {
        // The value passes through Preconditions2.checkNotNull with the given message, and its
        // return value is what gets stored.
        this.priority = Preconditions2.checkNotNull(priority, "priority == null");
        return this;
    }

    public TaskBuilder setOnPartStart(@NonNull final SettableFuture<Void> onPartStart) {
        this.onPartStart = Preconditions2.checkNotNull(onPartStart, "onPartStart == null");
        return this;
    }

    public TaskBuilder setPartCount(final int partCount) {
        this.partCount = partCount;
        return this;
    }

    public TaskBuilder setIgnoreRange(final boolean ignoreRange) {
        this.ignoreRange = ignoreRange;
        return this;
    }
}
