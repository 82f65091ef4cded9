package veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.toolbar;

import androidx.annotation.Nullable;

import app.editflow.Session;
import app.futures.DefaultFutureCallback;
import app.futures.FutureCallbacks;
import app.util.HangupListeners;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.BaseFragmentActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.EditViewActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKFeatureRoomOperationEvent;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKSavingPageEvent;

import com.torletro.youcammakeup.kernelctrl.BeautifierManager;
import com.torletro.youcammakeup.kernelctrl.BeautifierTaskInfo;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.BeautifierEditCenter;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.BeautifierSetting;
import com.torletro.youcammakeup.kernelctrl.status.StatusManager;
import com.torletro.youcammakeup.kernelctrl.viewengine.ImageBufferWrapper;
import com.torletro.youcammakeup.kernelctrl.viewengine.ViewEngine;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.MakeupMode;
import com.pf.ymk.model.YMKFeatures;

/**
 * Future callback whose result is ignored; finishing it starts preparing the image and entering
 * the removal panel.
 */
public class MakeupMenuBottomToolbar$ObjectRemovalTask extends DefaultFutureCallback<BeautifierTaskInfo> {
   public final HangupListeners.ActivityHandle activityHandle;
   public final EditViewActivity editActivity;
   public final MakeupMenuBottomToolbar this$0;

   public MakeupMenuBottomToolbar$ObjectRemovalTask(MakeupMenuBottomToolbar toolbar, HangupListeners.ActivityHandle activityHandle, EditViewActivity activity) {
      this.this$0 = toolbar;
      this.activityHandle = activityHandle;
      this.editActivity = activity;
   }

   /**
    * Used by both the rendered and the unrendered path, so the panel always opens on the buffer
    * set here.
    */
   public final void applyImageBuffer(ImageBufferWrapper wrapper) {
      ViewEngine.getInstance().setImageBuffer(wrapper);
      StatusManager.getDefault().setPendingId(-5L);
   }

   private void applyRemoval(EditViewActivity activity) {
      // prepareForPanelSwitch must come first and finishPanelSwitch last; every mode, selection
      // and event change happens between them.
      activity.prepareForPanelSwitch();
      StatusManager.getDefault().setMakeupMode(MakeupMode.OBJECT_REMOVAL, true);
      StatusManager.getDefault().setBeautyMode(BeautyMode.OBJECT_REMOVAL);
      MakeupMenuBottomToolbar.setSelectedPanelOf(this.this$0, MakeupMenuBottomToolbar.PanelType.REMOVAL);
      YMKFeatureRoomOperationEvent.setFeature(YMKFeatures.EventFeature.Removal.getFeatureName());
      YMKFeatureRoomOperationEvent.markStartTime();
      (new YMKSavingPageEvent(YMKSavingPageEvent.Operation.REMOVAL)).send();
      // The edit flag is only cleared, never set, by entering removal.
      if (MakeupMenuBottomToolbar.isEditFlagSet(this.this$0)) {
         MakeupMenuBottomToolbar.setEditFlag(this.this$0, false);
      }

      activity.finishPanelSwitch();
   }

   public final void enterRemovalPanel() {
      // Nothing happens once the handle reports the activity inactive.
      if (this.activityHandle.isActive()) {
         // Unselects the current toolbar item so it is not left selected while removal opens.
         if (MakeupMenuBottomToolbar.getAdapterOf(this.this$0).isSelected(MakeupMenuBottomToolbar.getCurrentIndex(this.this$0))) {
            MakeupMenuBottomToolbar.getAdapterOf(this.this$0).unselect(MakeupMenuBottomToolbar.getCurrentIndex(this.this$0));
         }

         EditViewActivity activity = this.editActivity;
         MakeupMenuBottomToolbar$ObjectRemovalTask task = this;
         // The switch waits for runWhenReady and is passed through filterRunnable with the same
         // activityHandle checked above.
         activity.runWhenReady(HangupListeners.filterRunnable(this.activityHandle, () -> task.applyRemoval(activity)));
      }

   }

   public final void loadCurrentImageAndEnter() {
      // Uses the stored buffer for the current image id, without re-rendering any effect.
      long imageId = StatusManager.getDefault().getImageId();
      this.applyImageBuffer(ViewEngine.getInstance().getImageBuffer(imageId));
      this.enterRemovalPanel();
   }

   public final void prepareImageThenEnterPanel() {
      // A fragment hosted by another activity type fails this cast with ClassCastException.
      BaseFragmentActivity activity = (EditViewActivity)this.this$0.getActivity();
      if (!HangupListeners.isActivityAlive(activity)) {
         return;
      }

      BeautifierSetting setting = BeautifierEditCenter.getInstance().getCurrentSetting();
      // The full effect image is rendered first only when the current setting needs it
      if (!setting.effectSetting.hasEffect() && !setting.backgroundSetting.isEnabled()) {
         this.loadCurrentImageAndEnter();
      } else {
         // The session is closed by the callback's cleanup once the async render ends.
         Session session = activity.openSession(0L, 0);
         FutureCallbacks.addCallback(BeautifierManager.getInstance().applySettingAsync(setting, false), new MakeupMenuBottomToolbar$ObjectRemovalTask$ObjectRemovalTaskCallback(this, session));
      }
   }

   public static void applyWrapper(MakeupMenuBottomToolbar$ObjectRemovalTask task, ImageBufferWrapper wrapper) {
      task.applyImageBuffer(wrapper);
   }

   public static void enterPanel(MakeupMenuBottomToolbar$ObjectRemovalTask task) {
      task.enterRemovalPanel();
   }

   public static void loadCurrentImage(MakeupMenuBottomToolbar$ObjectRemovalTask task) {
      task.loadCurrentImageAndEnter();
   }

   /**
    * Only cleanup acts; onSuccess and onFailure are empty, so this future's own result is never
    * read.
    */
   @Override
   public void cleanup() {
      this.prepareImageThenEnterPanel();
   }

   @Override
   public void onSuccess(@Nullable BeautifierTaskInfo info) {
   }

   @Override
   public void onFailure(Throwable error) {
   }
}
