/*
 * Listens to the progress-bar animation that DownloadProgressTask starts. When an animation ends,
 * it runs the task's progressCheckTask, which decides whether the download dialog can close.
 * Start, cancel and repeat events are ignored.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.pages.librarypicker;

import android.animation.Animator;

public class AnimationEndCallback implements Animator.AnimatorListener {
        public final DownloadProgressTask task;

        public AnimationEndCallback(DownloadProgressTask task) {
            this.task = task;
        }

        @Override
        public void onAnimationStart(Animator animator) {

        }

        @Override
        public void onAnimationEnd(Animator animator) {
            // This is null for the 0% update sent when the download starts, so no check runs after
            // that first animation.
            if (task.progressCheckTask != null) {
                task.progressCheckTask.run();
            }
        }

        @Override
        public void onAnimationCancel(Animator animator) {

        }

        @Override
        public void onAnimationRepeat(Animator animator) {

        }
    }
