/*
 * Shows a web page that can ask, through a JavaScript bridge named "control", for a QR code image
 * or a consultant name to be pushed into it. onCreate reads the QR code URL and the consultant
 * name from the launching intent, and onWebViewCreated registers the bridge. Each data command
 * parses its JSON parameters and builds the reply event on a background thread through
 * runInBackground, which hands the event to the inherited jsEventHandler. The "backToPreviousPage"
 * command is posted to the UI thread, guarded by an activity-alive check.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import androidx.annotation.NonNull;

import app.appinfo.PfCommons;
import app.beauty2.JsCommands;
import app.util.HangupListeners;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import com.torletro.beautycircle.utility.js.JSEventHandler;
import com.google.gson.annotations.SerializedName;
import com.pf.common.gson.Gsonlizable;
import com.pf.common.utility.Log;

import java.util.concurrent.Callable;

import w.dialogs.AlertDialog;

public class QRCodeWebViewActivity extends WebViewerExActivity {
  private String qrCodeUrl;
  private String consultantName;
  /**
   * In the shown code it is used only to parse the bridge's JSON parameters.
   */
  private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();

  @Override
  public void onWebViewCreated(@NonNull WebView webView) {
    super.onWebViewCreated(webView);

    // The page calls JsBridge.action as window.control.action(cmd, params); only methods marked
    // @JavascriptInterface are visible to the page.
    webView.addJavascriptInterface(new JsBridge(), "control");
  }


  @Override
  public boolean handleBack() {
    // Returns true so the back press counts as consumed after both finishing and the superclass's
    // own back handling.
    finish();
    super.handleBack();
    return true;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    Intent it = this.getIntent();
    // Either extra may be missing and leave its field null; action then ignores the matching
    // command because it checks TextUtils.isEmpty.
    if (it != null) {
      qrCodeUrl = it.getStringExtra("QR_CODE_URL");
      consultantName = it.getStringExtra("CONSULTANT_NAME");
    }

    // pageUrl is inherited; when it is empty, an error dialog is shown whose OK button finishes
    // the activity through onErrorDialogOk.
    if (TextUtils.isEmpty(pageUrl)) {
      new AlertDialog.StyledBuilder(this)
        .setInputText()
        .setMessageRes(R.string.bc_dialog_title_error)
        .setPositiveButtonRes(R.string.dialog_Ok, this::onErrorDialogOk)
        .show10();
    }
  }

  /**
   * Makes the event off the main thread, then hands it to the page's event handler (which sends it
   * once the page is ready). A failing event is logged and dropped.
   */
  private void runInBackground(final Callable<JSEventHandler.JsEvent> event) {
    veltavo.perfect.sweet.makeup.camera.virtual.makeover.Globals.runInBackground(() -> {
      try {
        final JSEventHandler.JsEvent jsEvent = event.call();
        // A null event or a missing handler means nothing is sent.
        if (jsEvent != null && jsEventHandler != null) {
          jsEventHandler.sendEvent(jsEvent);
        }
      } catch (Exception e) {
        Log.warnThrowable("QRCodeWebViewActivity", "runInBackground", e);
      }
    });
  }

  private void onErrorDialogOk(DialogInterface d, int i) {
    finish();
  }

  /**
   * The WebView calls these methods on its own JavaScript thread, not the UI thread, so UI work
   * such as going back must be posted.
   */
  private class JsBridge {
    @JavascriptInterface
    public void action(String cmd, String params) {
      Log.debug("QRCodeWebViewActivity", "action command " + cmd + " params " + params);
      // Commands match without regard to case; an unknown command, or one whose needed field is
      // empty, does nothing beyond the debug log.
      if ("showQRCode".equalsIgnoreCase(cmd) && !TextUtils.isEmpty(qrCodeUrl)) {
        runInBackground(new Callable<JSEventHandler.JsEvent>() {
          @Override
          public JSEventHandler.JsEvent call() throws Exception {
            // With params {"targetid":"qr1"}, targetId becomes "qr1"; a missing key keeps the ""
            // default. A null or empty params makes fromJson return null, so the field access
            // throws and runInBackground logs and drops it.
            QrCodeParams paramsObj = gson.fromJson(params, QrCodeParams.class);
            return JsCommands.showQRCode(qrCodeUrl, paramsObj.targetId);
          }
        });
      } else if ("setConsultant".equalsIgnoreCase(cmd) && !TextUtils.isEmpty(consultantName)) {
        runInBackground(new Callable<JSEventHandler.JsEvent>() {
          @Override
          public JSEventHandler.JsEvent call() throws Exception {
            ConsultantParams paramsObj = gson.fromJson(params, ConsultantParams.class);
            return JsCommands.setConsultant(paramsObj.targetId, consultantName);
          }
        });
      } else if ("backToPreviousPage".equalsIgnoreCase(cmd)) {
        // The back request is wrapped with an activity-alive check for this activity before being
        // posted to the UI thread.
        PfCommons.runOnUiThread(
          HangupListeners.filterRunnable(
            HangupListeners.activityAlive(QRCodeWebViewActivity.this),
            new Runnable() {
              @Override
              public void run() {
                QRCodeWebViewActivity.this.handleBack();
              }
            }));
      }
    }
  }

  @Gsonlizable
  private static final class QrCodeParams {
    @SerializedName("targetid")
    private String targetId = "";
    @SerializedName("photonumber")
    private int photoNumber = 0;
  }

  @Gsonlizable
  private static final class ConsultantParams {
    @SerializedName("targetid")
    private String targetId = "";
  }
}
