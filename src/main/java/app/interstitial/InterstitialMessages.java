/*
 * Carries interstitial-ad requests and events between Android code and Flutter over
 * BasicMessageChannels that use StandardMessageCodec and fixed channel names. Request classes
 * flatten themselves with toMap, and reply classes are rebuilt from maps with fromMap, so the key
 * strings on both sides must match exactly. InterstitialApi sends a request and hands the decoded
 * reply to a ResultCallback. The two callback interfaces register handlers through setUp; each
 * handler decodes the incoming map, calls the implementation and answers with a map holding either
 * "result" or an "error" map built by toErrorMap. setUp must run before Flutter sends events, and
 * passing null removes the handlers.
 */
package app.interstitial;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.StandardMessageCodec;

public class InterstitialMessages {

  /**
   * Returns the same map as toErrorMap under a raw Map type; each setUp handler uses it to fill
   * the "error" entry of its reply.
   */
  public static Map wrapError(Throwable exception) {
    return toErrorMap(exception);
  }

  @NonNull
  public static Map<String, Object> toErrorMap(Throwable exception) {
    Map<String, Object> errorMap = new HashMap<>();
    // toString() gives the full class name plus the message, so new IllegalStateException("boom")
    // yields "java.lang.IllegalStateException: boom", while "code" holds only the simple name
    // "IllegalStateException".
    errorMap.put("message", exception.toString());
    errorMap.put("code", exception.getClass().getSimpleName());
    // The "details" key is always present but holds null, so the receiver sees the same three keys
    // in every error map.
    errorMap.put(
        "details", null);
    return errorMap;
  }

  /** Represents data sent in messages. */
  public static class InterstitialSetup {
    /**
     * Fields are public and may be assigned directly or left null; the setters only store the
     * argument and do no checking.
     */
    public String adUnitId;

    public void setAdUnitId(@NonNull String setterArg) {
      this.adUnitId = setterArg;
    }

    /**
     * Has no setter, so it is set by direct field assignment; toMap sends whatever Long is stored,
     * including null.
     */
    public Long duration;

    public String language;

    public void setLanguage(@NonNull String setterArg) {
      this.language = setterArg;
    }

    public String country;

    public void setCountry(@NonNull String setterArg) {
      this.country = setterArg;
    }

    public Boolean moveDownCloseButton;

    @NonNull
    public Map<String, Object> toMap() {
      // Every field is written even when null, so the map always has these five keys; the names
      // must match what the receiving side reads.
      Map<String, Object> toMapResult = new HashMap<>();
      toMapResult.put("adUnitId", adUnitId);
      toMapResult.put("duration", duration);
      toMapResult.put("language", language);
      toMapResult.put("country", country);
      toMapResult.put("moveDownCloseButton", moveDownCloseButton);
      return toMapResult;
    }
  }

  /** Represents data sent in messages. */
  public static class SyncRequest {
    public List<Object> adUnitIds;

    public void setAdUnitIds(@NonNull List<Object> setterArg) {
      this.adUnitIds = setterArg;
    }

    public Double screenRatio;

    public void setScreenRatio(@NonNull Double setterArg) {
      this.screenRatio = setterArg;
    }

    public String url;

    public void setUrl(@NonNull String setterArg) {
      this.url = setterArg;
    }

    public Map<Object, Object> body;

    @NonNull
    public Map<Object, Object> getBody() {
      // Returns the stored map itself, not a copy, so changes made through it show up in a later
      // toMap.
      return body;
    }

    public void setBody(@NonNull Map<Object, Object> setterArg) {
      this.body = setterArg;
    }

    public String language;

    public void setLanguage(@NonNull String setterArg) {
      this.language = setterArg;
    }

    public String country;

    public void setCountry(@NonNull String setterArg) {
      this.country = setterArg;
    }

    @NonNull
    public Map<String, Object> toMap() {
      // Always six keys, nulls included, in the layout the receiving side reads for a sync
      // request.
      Map<String, Object> toMapResult = new HashMap<>();
      toMapResult.put("adUnitIds", adUnitIds);
      toMapResult.put("screenRatio", screenRatio);
      toMapResult.put("url", url);
      toMapResult.put("body", body);
      toMapResult.put("language", language);
      toMapResult.put("country", country);
      return toMapResult;
    }
  }

  /** Represents data sent in messages. */
  public static class SyncResult {
    public Boolean success;

    @NonNull
    public Boolean getSuccess() {
      return success;
    }

    public String errorMsg;

    @Nullable
    public String getErrorMsg() {
      return errorMsg;
    }

    public String errorStackMsg;

    @Nullable
    public String getErrorStackMsg() {
      return errorStackMsg;
    }

    @NonNull
    public static SyncResult fromMap(@NonNull Map<String, Object> map) {
      // A missing key leaves the field null, and a value of another type makes the cast throw
      // ClassCastException; nothing here catches it.
      SyncResult fromMapResult = new SyncResult();
      Object success = map.get("success");
      fromMapResult.success = (Boolean) success;
      Object errorMsg = map.get("errorMsg");
      fromMapResult.errorMsg = (String) errorMsg;
      Object errorStackMsg = map.get("errorStackMsg");
      fromMapResult.errorStackMsg = (String) errorStackMsg;
      return fromMapResult;
    }
  }

  /** Represents data sent in messages. */
  public static class CanShowResult {
    public String adUnitId;

    public Boolean canShow;

    @NonNull
    public Boolean getCanShow() {
      return canShow;
    }

    @NonNull
    public static CanShowResult fromMap(@NonNull Map<String, Object> map) {
      // Same decoding rule as SyncResult: absent keys become null and values of the wrong type
      // throw at the cast.
      CanShowResult fromMapResult = new CanShowResult();
      Object adUnitId = map.get("adUnitId");
      fromMapResult.adUnitId = (String) adUnitId;
      Object canShow = map.get("canShow");
      fromMapResult.canShow = (Boolean) canShow;
      return fromMapResult;
    }
  }

  /** Represents data sent in messages. */
  public static class ActionMessage {
    public String id;

    public String getId() {
      return id;
    }

    public String actionUrl;

    public String getActionUrl() {
      return actionUrl;
    }

    @NonNull
    public static ActionMessage fromMap(@NonNull Map<String, Object> map) {
      ActionMessage fromMapResult = new ActionMessage();
      Object id = map.get("id");
      fromMapResult.id = (String) id;
      Object actionUrl = map.get("actionUrl");
      fromMapResult.actionUrl = (String) actionUrl;
      return fromMapResult;
    }
  }

  /** Represents data sent in messages. */
  public static class ShowMessage {
    public String id;

    public String getId() {
      return id;
    }

    @NonNull
    public static ShowMessage fromMap(@NonNull Map<String, Object> map) {
      ShowMessage fromMapResult = new ShowMessage();
      Object id = map.get("id");
      fromMapResult.id = (String) id;
      return fromMapResult;
    }
  }

  public static class InterstitialApi {
    /**
     * Shared by all three request methods; each builds a fresh channel on it per call, so no
     * channel state is kept between requests.
     */
    public final BinaryMessenger binaryMessenger;

    public InterstitialApi(BinaryMessenger argBinaryMessenger) {
      this.binaryMessenger = argBinaryMessenger;
    }
    /** Callback that receives the reply. */
    @SuppressWarnings("UnknownNullness")
    public interface ResultCallback<T> {
      void onResult(T result);
    }

    /**
     * The reply payload is ignored and the callback always receives null, so it only signals that
     * Flutter answered.
     */
    public static void wrapSetupResult(
        ResultCallback<Void> callback, Object message) {
      callback.onResult(null);
    }

    /**
     * Each call builds its own BasicMessageChannel under a fixed name and hands the reply to wrapSetupResult.
     */
    public void setupInterstitialPage(InterstitialSetup setupArg, ResultCallback<Void> callback) {
      BasicMessageChannel<Object> channel =
          new BasicMessageChannel<>(
              binaryMessenger,
              "dev.flutter.pigeon.InterstitialApi.setupInterstitialPage",
              new StandardMessageCodec());
      // The reply arrives later through the lambda; setupArg must be non-null because toMap is
      // called on it immediately.
      channel.send(
          setupArg.toMap(), (Object message) -> wrapSetupResult(callback, message));
    }

    public static void wrapSyncResult(
            ResultCallback<SyncResult> callback, Object message) {
      // The reply is taken to be the SyncResult map itself, not a map wrapped under "result"; a
      // reply of another type fails at the cast.
      callback.onResult(SyncResult.fromMap((Map<String, Object>)message));
    }

    public void syncInterstitialFromServer(SyncRequest requestArg, ResultCallback<SyncResult> callback) {
      BasicMessageChannel<Object> channel =
              new BasicMessageChannel<>(
                      binaryMessenger,
                      "dev.flutter.pigeon.InterstitialApi.syncInterstitialFromServer",
                      new StandardMessageCodec());
      channel.send(
              requestArg.toMap(), (Object message) -> wrapSyncResult(callback, message));
    }

    public static void wrapCanShow(
            ResultCallback<CanShowResult> callback, Object message) {
      // Decodes the reply straight into adUnitId and canShow; as with sync, no error wrapper is
      // unpacked first.
      callback.onResult(CanShowResult.fromMap(((Map<String, Object>)message)));
    }

    /**
     * Reuses the InterstitialSetup map as the query, so all five setup keys are sent even though
     * only the reply's adUnitId and canShow are read.
     */
    public void canShowInterstitial(InterstitialSetup setupArg, ResultCallback<CanShowResult> callback) {
      BasicMessageChannel<Object> channel =
              new BasicMessageChannel<>(
                      binaryMessenger,
                      "dev.flutter.pigeon.InterstitialApi.canShowInterstitial",
                      new StandardMessageCodec());
      channel.send(
              setupArg.toMap(), (Object message) -> wrapCanShow(callback, message));
    }
  }

  /** Handler of messages from Flutter. */
  public interface InterstitialEventCallback {

    /**
     * Takes no data; the handler registered for this name never reads the incoming message.
     */
    void onCloseButtonClick();

    void onBannerClick(@NonNull ActionMessage action);

    /**
     * Sets up an instance of `InterstitialEventCallback` to handle messages through the
     * `binaryMessenger`.
     */
    static void setUp(
        BinaryMessenger binaryMessenger, InterstitialEventCallback api) {
      {
        // When api is null, setMessageHandler is given null instead of a handler, for both names.
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger,
                "dev.flutter.pigeon.InterstitialEventCallback.onCloseButtonClick",
                new StandardMessageCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                Map<String, Object> wrapped = new HashMap<>();
                // Errors and RuntimeExceptions are caught and sent back under "error". reply.reply is
                // called exactly once either way.
                try {
                  api.onCloseButtonClick();
                  // A successful call replies with a "result" key mapped to null, which is how the
                  // sender tells success apart from an "error" entry.
                  wrapped.put("result", null);
                } catch (Error | RuntimeException exception) {
                  wrapped.put("error", wrapError(exception));
                }
                reply.reply(wrapped);
              });
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger,
                "dev.flutter.pigeon.InterstitialEventCallback.onBannerClick",
                new StandardMessageCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                Map<String, Object> wrapped = new HashMap<>();
                try {
                  // A non-map message or a field of the wrong type throws ClassCastException here,
                  // which is a RuntimeException and so turns into an error reply.
                  ActionMessage actionArg = ActionMessage.fromMap((Map) message);
                  api.onBannerClick(actionArg);
                  wrapped.put("result", null);
                } catch (Error | RuntimeException exception) {
                  wrapped.put("error", wrapError(exception));
                }
                reply.reply(wrapped);
              });
        } else {
          // Passing null to setUp clears this name as well, so both events stop being handled
          // together.
          channel.setMessageHandler(null);
        }
      }
    }
  }
  /**
   * Handler of state messages from Flutter.
   */
  public interface InterstitialStateCallback {

    /**
     * Called once per "onShow" message with the id decoded from it.
     */
    void onShow(@NonNull ShowMessage show);

    /**
     * Sets up an instance of `InterstitialStateCallback` to handle messages through the
     * `binaryMessenger`.
     */
    static void setUp(BinaryMessenger binaryMessenger, InterstitialStateCallback api) {
      // Only one channel here, but the reply format is the same: "result" on success, "error" from
      // toErrorMap on failure.
      BasicMessageChannel<Object> channel =
          new BasicMessageChannel<>(
              binaryMessenger,
              "dev.flutter.pigeon.InterstitialStateCallback.onShow",
              new StandardMessageCodec());
      if (api != null) {
        channel.setMessageHandler(
            (message, reply) -> {
              Map<String, Object> wrapped = new HashMap<>();
              try {
                // A malformed payload fails in fromMap before onShow runs, so the implementation
                // is not called and the error goes back to Flutter.
                ShowMessage showArg = ShowMessage.fromMap((Map) message);
                api.onShow(showArg);
                wrapped.put("result", null);
              } catch (Error | RuntimeException exception) {
                wrapped.put("error", wrapError(exception));
              }
              reply.reply(wrapped);
            });
      } else {
        // With a null api the handler is removed, so later onShow messages for this name are not
        // handled here.
        channel.setMessageHandler(null);
      }
    }
  }
}
