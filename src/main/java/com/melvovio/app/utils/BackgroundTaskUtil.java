/*
 * Each running task is tracked by its id in a shared synchronized set, so any thread can call
 * isOperationGoingOn. When a message is given, a cancellable ProgressDialog is shown, tied to the
 * task's Fragment activity or to the task's Activity. The id is added before preTask and removed
 * in finish, before either postTask or cancelTask runs, so during those callbacks the task already
 * counts as finished. Work runs on AsyncTask's thread pool, so tasks with different ids can run at
 * the same time. Because AsyncTask and the dialog are created by the caller, calls start on the
 * main thread.
 */
package com.melvovio.app.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Runs an IBackgroundTask: preTask on the calling (main) thread, performTask on a background
 * thread, then postTask on the main thread. cancelTask replaces postTask when the progress dialog
 * was cancelled or the task's fragment/activity has gone.
 */
public class BackgroundTaskUtil {

    public interface IBackgroundTask {
        void preTask(String taskId);

        Object performTask(String taskId, Object taskInput);

        void postTask(String taskId, Object taskResult);

        void cancelTask(String taskId, Object taskResult);
    }

    /**
     * A set holds each id only once. If two tasks share an id, the first to finish removes it
     * while the other is still running.
     */
    private static final Set<String> running = Collections.synchronizedSet(new HashSet<String>());

    public static boolean isOperationGoingOn(String taskId) {
        return running.contains(taskId);
    }

    /**
     * Without a message no dialog is shown; the task's preTask shows its own progress.
     */
    public static void performOperationWithProgressDialog(@NonNull IBackgroundTask task, String taskId, Object input) {
        performOperationWithProgressDialog(task, taskId, input, null);
    }

    public static void performOperationWithProgressDialog(@NonNull final IBackgroundTask task, final String taskId,
                                                          final Object input, @Nullable String message) {
        // The id is added before preTask, so preTask already sees the operation as running.
        running.add(taskId);
        task.preTask(taskId);

        // Only a Fragment or Activity task can supply a context. A detached Fragment returns null
        // from getActivity, and then no dialog is shown even when a message is given.
        Context context = null;
        if (task instanceof Fragment) {
            context = ((Fragment) task).getActivity();
        } else if (task instanceof Activity) {
            context = (Activity) task;
        }

        final ProgressDialog dialog = (message == null || context == null) ? null : new ProgressDialog(context);
        final AsyncTask<Void, Void, Object> asyncTask = new AsyncTask<Void, Void, Object>() {
            @Override
            protected Object doInBackground(Void... voids) {
                return task.performTask(taskId, input);
            }

            @Override
            protected void onPostExecute(Object result) {
                finish();
                // This check runs at completion, so a fragment removed or an activity finishing
                // while the work ran gets cancelTask instead of postTask.
                if (isGone(task)) {
                    task.cancelTask(taskId, result);
                } else {
                    task.postTask(taskId, result);
                }
            }

            // Runs instead of onPostExecute after cancel(false). performTask is not interrupted,
            // so result is the value it finished with.
            @Override
            protected void onCancelled(Object result) {
                finish();
                task.cancelTask(taskId, result);
            }

            private void finish() {
                running.remove(taskId);
                if (dialog != null && dialog.isShowing()) {
                    try {
                        // dismiss throws IllegalArgumentException when the window has been
                        // detached, and catching it keeps onPostExecute going on to the callbacks.
                        dialog.dismiss();
                    } catch (IllegalArgumentException e) {
                        // the dialog's window is already gone
                    }
                }
            }
        };

        if (dialog != null) {
            dialog.setMessage(message);
            // The Back key cancels the dialog, but a touch outside it does not. Cancelling only
            // flags the AsyncTask, and the background work runs to its end.
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface d) {
                    asyncTask.cancel(false);
                }
            });
            dialog.show();
        }
        // THREAD_POOL_EXECUTOR runs tasks in parallel instead of queuing them on AsyncTask's
        // default serial executor.
        asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * A task that is neither a Fragment nor an Activity is never treated as gone, so it always
     * gets postTask.
     */
    private static boolean isGone(IBackgroundTask task) {
        if (task instanceof Fragment) {
            return !((Fragment) task).isAdded();
        }
        return task instanceof Activity && ((Activity) task).isFinishing();
    }
}
