/*
 * Runs a task's doInBackground on the camera executor and reports each stage on the main thread
 * through one shared Handler. start queues execute, which holds the instance lock for the whole
 * run, posts a start message, computes the result, then posts a message carrying a TaskState;
 * handleMessage unpacks it and calls the matching callback. The cancelled flag is checked before
 * the start message, before the work and after it. A finished uncancelled run reaches onSuccess, a
 * thrown error reaches onError, and any run seen as cancelled reaches onResult instead.
 */
package camera.preview;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.pf.makeupcam.camera.MakeupCameraController;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class BackgroundTask<Params, Progress, Result> {
    /**
     * Held for the whole of execute, so two runs of the same instance never overlap; a second run
     * waits until the first finishes doInBackground.
     */
    public final Object lock = new Object();

    public static class ResultHandler extends Handler
    {
        public ResultHandler()
        {
            // Binds to the main looper, so every callback runs on the UI thread whichever thread
            // posts.
            super(Looper.getMainLooper());
        }

        public void postResult(TaskState taskState)
        {
            postMessage(taskState, MSG_RESULT);
        }

        public void postError(TaskState taskState)
        {
            postMessage(taskState, MSG_ERROR);
        }

        public void postCancel(TaskState taskState)
        {
            postMessage(taskState, MSG_CANCEL);
        }

        public void postStart(TaskState taskState)
        {
            postMessage(taskState, MSG_START);
        }

        public void postMessage(TaskState taskState, int what)
        {
            Message msg = obtainMessage(what);
            msg.obj = taskState;
            msg.sendToTarget();
        }

        @SuppressWarnings({"unchecked"})
        @Override
        public void handleMessage(Message msg)
        {
            TaskState taskState = (TaskState)msg.obj;
            if (taskState != null)
            {
                switch (msg.what)
                {
                case MSG_RESULT:
                    //noinspection unchecked
                    taskState.task.onResult(taskState.result);
                    break;
                case MSG_ERROR:
                    taskState.task.onError(taskState.error);
                    break;
                case MSG_CANCEL:
                    taskState.task.onSuccess(taskState.result);
                    break;
                case MSG_PROGRESS:
                    taskState.task.onProgressUpdate(taskState.progress);
                    break;
                case MSG_START:
                    taskState.task.onPreExecute();
                    break;
                }
            }
        }
    }

    /**
     * One handler shared by every task; messages are told apart only by the TaskState in obj.
     */
    public final static ResultHandler mainHandler = new ResultHandler();

    private final static int MSG_START    = 0X01;
    private final static int MSG_PROGRESS = 0X02;
    private final static int MSG_ERROR    = 0X03;
    private final static int MSG_RESULT   = 0X04;
    private final static int MSG_CANCEL   = 0X05;

    public static class TaskState<Progress, Result> {
        public TaskState(BackgroundTask task)
        {
            this.task = task;
        }

        public final BackgroundTask task;

        public Progress progress;
        public Result result;
        public Throwable error;
    }

    /**
     * Read without the lock at each checkpoint in execute; setting it mid-run doesn't stop
     * doInBackground, it only changes which callback the outcome reaches.
     */
    public AtomicBoolean cancelled = new AtomicBoolean(false);

    /**
     * Returns at once; the work runs later on the executor and the callbacks on the main thread.
     */
    public void start(final Params... params)
    {
        MakeupCameraController.CAMERA_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                executeTask(BackgroundTask.this, params);
            }
        });
    }

    public final void execute(final Params... params)
    {
        synchronized (lock)
        {
            // Each run gets its own state object, so messages still queued from an earlier run
            // keep their own result and error.
            TaskState<Progress, Result> taskState = new TaskState<>(this);
            if (cancelled.get()) {
                mainHandler.postResult(taskState);
                return;
            }
            // onPreExecute is only queued, so it may run on the main thread after doInBackground
            // has already started.
            mainHandler.postStart(taskState);
            if (cancelled.get()) {
                mainHandler.postResult(taskState);
                return;
            }
            try
            {
                taskState.result = this.doInBackground(params);
                if (!cancelled.get()) {
                    mainHandler.postCancel(taskState);
                }
                else {
                    mainHandler.postResult(taskState);
                }
            }
            catch (Throwable error)
            {
                // Catching Throwable sends even Errors to onError; the result stays null in that
                // case.
                taskState.error = error;
                if (!cancelled.get())
                    mainHandler.postError(taskState);
                else
                    mainHandler.postResult(taskState);
            }
        }
    }

    /**
     * Raw-typed bridge so the anonymous Runnable in start can pass the generic varargs array
     * through.
     */
    public static void executeTask(final BackgroundTask task, final Object[] params) {
        //noinspection unchecked
        task.execute(params);
    }

    public abstract Result doInBackground(Params... params) throws Throwable;

    public void onPreExecute()
    {
    }

    public void onProgressUpdate(Progress progress)
    {
    }

    public abstract void onSuccess(Result result);

    public abstract void onError(Throwable error);

    public void onResult(final Result result) {

    }
}
