package com.pf.common.network;

import androidx.annotation.NonNull;

import com.google.common.util.concurrent.ListenableFuture;

/**
 * What a task manager waits for before it runs a task (the app's init). Its requests go through
 * the submitter, which runs them at once, so they do not wait on the resolver themselves.
 */
public interface KeyResolver {
    ListenableFuture<String> resolve(@NonNull NetworkTaskManager.TaskSubmitter submitter);
}
