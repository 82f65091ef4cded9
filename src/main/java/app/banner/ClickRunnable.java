/*
 * Fallback run when the helper cannot run the banner task directly. While the listener's activity
 * is alive, it hands the task and itself to retryOrFallback. The session is closed on every run.
 */
package app.banner;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.VellezoAIHelper;

import app.editflow.Session;

import app.util.HangupListeners;

class ClickRunnable implements Runnable {
  private final BannerClickListener clickListener;
  private final Runnable action;
  private final Session session;

  public ClickRunnable(BannerClickListener clickListener, Runnable action, Session session) {
    this.clickListener = clickListener;
    this.action = action;
    this.session = session;
  }

  @Override
  public void run() {
    if (HangupListeners.isActivityAlive(clickListener.activity)) {
      VellezoAIHelper.retryOrFallback(clickListener.activity, action, this);
    }
    session.close();
  }
}
