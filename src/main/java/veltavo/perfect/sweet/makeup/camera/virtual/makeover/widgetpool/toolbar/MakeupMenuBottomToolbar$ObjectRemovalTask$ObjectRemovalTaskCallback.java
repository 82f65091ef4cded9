package veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.toolbar;

import androidx.annotation.NonNull;

import app.editflow.Session;
import app.futures.CleanupFutureCallback;

import com.torletro.youcammakeup.kernelctrl.BeautifierTaskInfo;
import com.torletro.youcammakeup.kernelctrl.viewengine.ImageBufferWrapper;
import com.pf.common.utility.Log;

/**
 * Finishes the render path: shows the rendered buffer, or on failure the stored image, then enters
 * the panel.
 */
public class MakeupMenuBottomToolbar$ObjectRemovalTask$ObjectRemovalTaskCallback implements CleanupFutureCallback<BeautifierTaskInfo> {
   public final MakeupMenuBottomToolbar$ObjectRemovalTask this$1;
   public final Session session;

   public MakeupMenuBottomToolbar$ObjectRemovalTask$ObjectRemovalTaskCallback(MakeupMenuBottomToolbar$ObjectRemovalTask task, Session session) {
      this.this$1 = task;
      this.session = session;
   }

   @Override
   public void cleanup() {
      // Closes the session that was opened before applySettingAsync started.
      this.session.close();
   }

   @Override
   public void onFailure(@NonNull Throwable error) {
      Log.errorThrowable("MakeupMenuBottomToolbar", "[prepareCafImageThenEnterPanel] prepare full effect image buffer failed", error);
      // Failure still enters the removal panel, only with the unrendered current image instead.
      MakeupMenuBottomToolbar$ObjectRemovalTask.loadCurrentImage(this.this$1);
   }

   @Override
   public void onSuccess(BeautifierTaskInfo info) {
      ImageBufferWrapper wrapper = info.getImageBuffer();
      MakeupMenuBottomToolbar$ObjectRemovalTask.applyWrapper(this.this$1, wrapper);
      MakeupMenuBottomToolbar$ObjectRemovalTask.enterPanel(this.this$1);
   }
}
