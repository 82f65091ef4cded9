/*
 * Wraps Android runtime-permission checks and requests for a list of permissions tied to an
 * Activity. A Builder collects the permission lists, dialog strings and flags, and build()
 * produces a DialogPermissionRequest, which copies them once in its constructor. request() and
 * requestWithCallbacks() either show a dialog that leads to the app's system settings page through
 * PermissionsFragment, or fall through to handleDenied. handleDenied finishes the Activity, opens
 * a configured settings Activity, or does nothing in silent mode. ensureObservable() runs the
 * system prompt through RxPermissions, and the ResultCallback family reacts to the Boolean results
 * and may call request() again.
 */
package permissions;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.google.common.base.Preconditions;
import com.google.common.base.Predicate;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import rx.ErrorConsumers;
import app.futures.FutureCallbacks;
import app.util.HangupListeners;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;

import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static checks.Preconditions2.checkNotNull;
import static java.lang.Boolean.TRUE;

/**
 * Represent a request to android runtime permission
 */
public abstract class PermissionRequest {

  /**
   * Permissions that decide the outcome: areAllGranted and shouldShowRationale look only at this
   * list; it is empty unless the Builder set it.
   */
  @NonNull
  public final List<String> permissions;
  /**
   * Asked for alongside permissions, because getUngrantedPermissions includes them in the system
   * prompt, but areAllGranted ignores them.
   */
  @NonNull
  public final List<String> extraPermissions;
  /**
   * Application context of the builder's Activity; areAllGranted and getUngrantedPermissions check
   * grants against it.
   */
  public final Context appContext;

  public PermissionRequest(Builder builder) {
    // Fails with the given message if the Activity returns no application context.
    this.appContext = checkNotNull(Builder.getActivity(builder).getApplicationContext(),
            "applicationContext == null");

    this.permissions = Builder.getPermissions(builder);
    this.extraPermissions = Builder.getExtraPermissions(builder);
  }

  /**
   * 使用给定的 activity 创建 {@link Builder}.
   *
   * @param activity Activity
   * @return {@link Builder}
   */
  public static Builder with(Activity activity) {
    // Chain the setters on the returned Builder, then call build().
    return new Builder(activity);
  }

  /**
   * 使用给定的 context 和 permission name 验证对应的 permission 是否存在的
   */
  public static boolean isGranted(Context context, String permissionName) {
    boolean granted;
    // Any RuntimeException from the permission check counts as not granted instead of propagating.
    try {
      granted = androidx.core.content.ContextCompat.checkSelfPermission(context, permissionName) == PERMISSION_GRANTED;
    } catch (RuntimeException ignore) {
      granted = false;
    }
    return granted;
  }

  /**
   * 使用给定的 context 和 permission names 检查对应的 permissions 是否都存在
   */
  public static boolean hasAllPermissions(@NonNull Context context,
      @NonNull String... permissions) {
    return hasPermissions(context, Arrays.asList(permissions));
  }

  /**
   * 使用给定的 context 和 permission names 检查对应的 permission 是否都存在
   */
  @Deprecated public static boolean hasPermissionsLegacy(@NonNull Context context,
      @NonNull Iterable<String> permissions) {
    return hasPermissions(context, permissions);
  }

  /**
   * 使用给定的 context 和 permission names 检查对应的 permission 是否都存在
   */
  public static boolean hasPermissions(@NonNull Context context,
      @NonNull Iterable<String> permissions) {
    checkNotNull(context, "context == null");
    checkNotNull(permissions, "permissions == null");

    // Stops at the first ungranted permission; an empty iterable yields true, so a request with no
    // permissions counts as fully granted.
    boolean allOk = true;
    for (String permissionName : permissions) {
      if (!isGranted(context, permissionName)) {
        allOk = false;
        break;
      }
    }

    return allOk;
  }

  // 存在未授予且不需要再显示说明的权限时返回 true
  public static boolean shouldShowRationale(@NonNull Activity activity,
      @NonNull Iterable<String> permissions) {
    // For [A granted, B ungranted with no rationale reported] the loop returns true at B; an empty
    // iterable, or all granted, yields false. The check uses the Activity itself, not the
    // application context.
    boolean showRationale = false;
    for (String permission : permissions) {
      if (androidx.core.content.ContextCompat.checkSelfPermission(activity, permission) != PERMISSION_GRANTED
          && !androidx.core.app.ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
        showRationale = true;
        break;
      }
    }
    return showRationale;
  }

  public final boolean areAllGranted() {
    // Goes through the deprecated wrapper to hasPermissions, so extraPermissions play no part in
    // the answer.
    return hasPermissionsLegacy(appContext, permissions);
  }

  /**
   * 返回尚未授予的permission
   */
  public final String[] getUngrantedPermissions() {
    // Keeps the order of permissions followed by extraPermissions, and a name in both lists
    // appears twice; an empty array means nothing is missing. Unlike isGranted, a RuntimeException
    // from the check propagates here.
    return FluentIterable.concat(permissions, extraPermissions).filter(new Predicate<String>() {
      @Override public boolean apply(String input) {
        return androidx.core.content.ContextCompat.checkSelfPermission(appContext, input) != PERMISSION_GRANTED;
      }
    }).toArray(String.class);
  }

  /**
   * 请求启动.
   *
   * @return {@link ListenableFuture}
   */
  public abstract ListenableFuture<Boolean> request();

  /**
   * 验证配好的permission是否被赋予
   *
   * @return {@link Observable}
   */
  public abstract Observable<Boolean> ensureObservable();

  /**
   * 使用给定的参数请求启动 permission
   */
  public abstract ListenableFuture<Boolean> requestWithCallbacks(
      Consumer<Boolean> successCallback, Consumer<Throwable> errorCallback);

  /**
   * 从Settings界面请求permission
   */
  public abstract ListenableFuture<Boolean> requestFromFragment();

  /**
   * 请求结果的Callback
   */
  public static class ResultCallback implements Consumer<Boolean>, FutureCallback<Boolean> {

    /**
     * The request that retryRequest re-runs and onSuccess re-checks.
     */
    public final PermissionRequest request;

    public ResultCallback(PermissionRequest request) {
      this.request = request;
    }

    /**
     * Consumer path, used when subscribed to ensureObservable or passed to requestWithCallbacks:
     * FALSE or null triggers retryRequest.
     */
    @Override public void accept(Boolean granted) throws Exception {
      if (TRUE.equals(granted)) {
        onGranted();
      } else {
        retryRequest();
      }
    }

    /**
     * Failures of the future are ignored, and being final, subclasses cannot react to them.
     */
    @Override public final void onFailure(@NonNull Throwable t) {
    }

    /**
     * TRUE from request() can come from PermissionsFragment, which resolves TRUE on any return
     * from settings, so grants are re-checked before onGranted. FALSE or null does nothing, which
     * ends the retry loop.
     */
    @Override public final void onSuccess(Boolean granted) {
      if (TRUE.equals(granted)) {
        if (request.areAllGranted()) {
          onGranted();
        } else {
          retryRequest();
        }
      }
    }

    /**
     * Calls request() again and registers this same callback on the new future, so the cycle
     * repeats for as long as the user comes back from settings without granting.
     */
    public void retryRequest() {
      FutureCallbacks.addCallback(request.request(), this);
    }

    /**
     * Hook for subclasses, reached only after a TRUE result (and, on the future path, a passing
     * areAllGranted).
     */
    public void onGranted() {
    }
  }

  public static class SettingsRedirectCallback extends ResultCallback {
    /**
     * Receives errors from the ensureObservable subscription that requestWithCallbacks may start.
     */
    public final Consumer<Throwable> errorHandler = ErrorConsumers.errorLogger;

    public SettingsRedirectCallback(PermissionRequest request) {
      super(request);
    }

    /**
     * Unlike the base class, FALSE leads to onPermanentlyDenied instead of retryRequest.
     */
    @Override public void accept(Boolean granted) throws Exception {
      if (TRUE.equals(granted)) {
        onGranted();
      } else {
        onPermanentlyDenied();
      }
    }

    public void onPermanentlyDenied() {
      // Passes itself both as the success consumer and as the future callback, so whichever branch
      // requestWithCallbacks takes, the dialog's future or the continue button's subscription, the
      // result comes back to this object.
      FutureCallbacks.addCallback(request.requestWithCallbacks(this, errorHandler), this);
    }
  }

  public static class LimitedDeniedCallback extends ResultCallback {
    public final int maxDeniedTimes;
    /**
     * Counts retries already made and is never reset, so one instance allows at most
     * maxDeniedTimes retries in total.
     */
    public int deniedCount;

    public LimitedDeniedCallback(PermissionRequest request, @IntRange int deniedCallbackMaxTimes) {
      super(request);
      // Zero is accepted and disables retries entirely; a negative value throws
      // IllegalArgumentException.
      Preconditions.checkArgument(deniedCallbackMaxTimes >= 0,
          "deniedCallbackMaxTimes=" + deniedCallbackMaxTimes
              + " must greater than or equal to 0.");
      this.maxDeniedTimes = deniedCallbackMaxTimes;
    }

    @Override public void retryRequest() {
      // With maxDeniedTimes 2: first denial, count 1 and retry; second, count 2 and retry; third,
      // count equals max, so the callback stops quietly and onGranted is never called.
      if (deniedCount < maxDeniedTimes) {
        deniedCount++;
        super.retryRequest();
      }
    }
  }

  @RequiresApi public final static class DialogPermissionRequest extends PermissionRequest {
    /**
     * Headless fragment attached during construction; it opens the app-details settings screen and
     * resolves a future when the user returns.
     */
    public final PermissionsFragment fragment;
    public final Activity activity;
    public final MessageProvider messageProvider;
    public final Class<?> settingsActivity;
    public final String hintString;
    public final String goToSettingString;
    public final String leaveString;
    public final String continueString;
    /**
     * Forces the dialog path in request() and selects the continue-button dialog in
     * requestWithCallbacks.
     */
    public final boolean showRationale;
    /**
     * handleDenied checks silent first, then finishOnDenied, and only then falls back to
     * startSettings.
     */
    public final boolean finishOnDenied;
    public final boolean silent;

    public DialogPermissionRequest(Builder builder) {
      super(builder);
      // The three dialog strings are required and throw here if the Builder never set them;
      // continueString, settingsActivity and messageProvider may be null.
      this.activity = checkNotNull(Builder.getActivity(builder), "activity == null");
      this.hintString = checkNotNull(Builder.getHintString(builder), "hintString == null");
      this.goToSettingString =
              checkNotNull(Builder.getGoToSettingString(builder), "goToSettingString == null");
      this.leaveString = checkNotNull(Builder.getLeaveString(builder), "leaveString == null");
      this.continueString = Builder.getContinueString(builder);
      this.settingsActivity = Builder.getSettingsActivity(builder);
      this.finishOnDenied = Builder.isFinishOnDenied(builder);
      this.silent = Builder.isSilent(builder);
      this.showRationale = Builder.isShowRationale(builder);
      this.messageProvider = Builder.getMessageProvider(builder);
      // Adds the fragment through the Activity's FragmentManager now if none is attached under its
      // tag yet.
      this.fragment = PermissionsFragment.getOrCreate(activity);
    }

    public final ObservableTransformer<Object, Boolean> createTransformer() {
      // The missing permissions are computed once, when the transformer is built, not each time
      // the stream is subscribed.
      String[] ungranted = getUngrantedPermissions();
      if (ungranted.length > 0) {
        return new ObservableTransformer<Object, Boolean>() {
          @Override public ObservableSource<Boolean> apply(Observable<Object> upstream) {
            // The upstream itself becomes the only item and serves as the single trigger for
            // ensureEach. buffer(n), with n the number of missing permissions, gathers the
            // per-permission results into one list, e.g. 3 missing give one list of 3.
            return Observable.just(upstream)
                    .compose(new RxPermissions(getActivity(DialogPermissionRequest.this)).ensureEach(ungranted))                      //这条语句是根据所要的权限得到一条数据流
                    .buffer(ungranted.length)                                                     //收集成指定数量的list，这里是权限的个数
                    .flatMap(new Function<List<Permission>, ObservableSource<Boolean>>() {                             //当这个流完结了，说明所有权限已经全部发放了，或是被拒绝了，这里就是调方法重新刷新权限
                      @Override public ObservableSource<Boolean> apply(List<Permission> permissions)
                              throws Exception {
                        // An empty list produces no Boolean at all rather than FALSE.
                        return permissions.isEmpty() ? Observable.empty()
                                : Observable.just(areAllGranted());
                      }
                    });
          }
        };
      }
      // Nothing is missing, so the upstream is ignored and TRUE is emitted at once without any
      // prompt.
      return new ObservableTransformer<Object, Boolean>() {
        @Override public ObservableSource<Boolean> apply(Observable<Object> upstream) {
          return Observable.just(TRUE);
        }
      };
    }

    @Override public Observable<Boolean> ensureObservable() {
      // A single placeholder item triggers the transformer, giving one Boolean (or none for an
      // empty buffer).
      return Observable.just("").compose(createTransformer());
    }

    @Override public ListenableFuture<Boolean> requestFromFragment() {
      // Resolves TRUE on return from the settings screen and FALSE if the fragment has no Activity
      // or the screen cannot start.
      return fragment.requestFromSettings();
    }

    @Override public ListenableFuture<Boolean> request() {
      // Neither branch shows the system permission prompt: either the settings dialog appears, or
      // handleDenied runs straight away.
      if (shouldShowRationale(activity, permissions) || showRationale) {
        //再次进行权限说明
        final SettableFuture<Boolean> future = SettableFuture.create();
        // The dialog cannot be cancelled by back or outside taps, so the returned future completes
        // only when one of the two buttons is pressed.
        AlertDialog.Builder
                builder =
                new AlertDialog.Builder(activity,
                        android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
        // A non-null messageProvider overrides hintString, and its message is read each time a
        // dialog is built.
        builder.setMessage(messageProvider != null ? messageProvider.getMessage() : hintString)
                .setPositiveButton(goToSettingString, new DialogInterface.OnClickListener() {
                  @Override public void onClick(DialogInterface dialog, int which) {
                    // Chains the settings round-trip future, so the caller receives its TRUE or
                    // FALSE.
                    future.setFuture(requestFromFragment());
                  }
                })
                .setNegativeButton(leaveString, new DialogInterface.OnClickListener() {
                  @Override public void onClick(DialogInterface dialog, int which) {
                    // handleDenied runs first, then the future completes with FALSE.
                    onDeniedFromDialog(DialogPermissionRequest.this);
                    future.set(Boolean.FALSE);
                  }
                })
                .setCancelable(false)
                .show();
        return future;
      } else {
        handleDenied();
        // FALSE is returned even when silent mode made handleDenied do nothing.
        return Futures.immediateFuture(Boolean.FALSE);
      }
    }

    @Override
    public ListenableFuture<Boolean> requestWithCallbacks(
            final Consumer<Boolean> successCallback, final Consumer<Throwable> errorCallback) {
      // Same settings dialog as request(), but here only shouldShowRationale selects it; the
      // showRationale flag picks the continue-button branch instead.
      if (shouldShowRationale(activity, permissions)) {

        final SettableFuture<Boolean> future = SettableFuture.create();
        AlertDialog.Builder
                builder =
                new AlertDialog.Builder(activity,
                        android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
        builder.setMessage(messageProvider != null ? messageProvider.getMessage() : hintString)
                .setPositiveButton(goToSettingString, new DialogInterface.OnClickListener() {
                  @Override public void onClick(DialogInterface dialog, int which) {
                    future.setFuture(requestFromFragment());
                  }
                })
                .setNegativeButton(leaveString, new DialogInterface.OnClickListener() {
                  @Override public void onClick(DialogInterface dialog, int which) {
                    onDeniedFromDialog(DialogPermissionRequest.this);
                    future.set(Boolean.FALSE);
                  }
                })
                .setCancelable(false)
                .show();
        return future;
      } else if (showRationale) {
        //提供其他操作
        AlertDialog.Builder
                builder =
                new AlertDialog.Builder(activity,
                        android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
        // In this branch results reach the caller only through successCallback and errorCallback;
        // the returned future is already FALSE before any button is pressed.
        builder.setMessage(messageProvider != null ? messageProvider.getMessage() : hintString)
                .setPositiveButton(continueString, new DialogInterface.OnClickListener() {
                  @Override public void onClick(DialogInterface dialog, int which) {
                    // Runs the system prompt for the still-ungranted permissions, and its Boolean
                    // goes to successCallback.
                    ensureObservable().subscribe(successCallback, errorCallback);
                  }
                })
                .setNegativeButton(leaveString, new DialogInterface.OnClickListener() {
                  @Override public void onClick(DialogInterface dialog, int which) {
                    // Leaving here reports nothing to either callback.
                    onDeniedFromDialog(DialogPermissionRequest.this);
                  }
                })
                .setCancelable(false)
                .show();
      } else {
        handleDenied();
      }
      // Shared by the continue-dialog branch and the plain handleDenied branch.
      return Futures.immediateFuture(Boolean.FALSE);
    }

    public static Activity getActivity(DialogPermissionRequest request) {
      return request.activity;
    }

    /**
     * Opens settingsActivity and finishes the current Activity only when a class was given and
     * HangupListeners.isActivityAlive returns true. Otherwise nothing happens.
     */
    public final void startSettings() {
      boolean shouldStart = settingsActivity != null && HangupListeners.isActivityAlive(activity);
      if (shouldStart) {
        Intent intent = new Intent(activity, settingsActivity);
        activity.startActivity(intent);
        activity.finish();
      }
    }

    public final void handleDenied() {
      // Silent mode suppresses both finishing and the settings redirect.
      if (silent) {
        return;
      }
      if (finishOnDenied) {
        // When both finishOnDenied and settingsActivity are set, finishing wins.
        activity.finish();
      } else {
        startSettings();
      }
    }

    public static void onDeniedFromDialog(DialogPermissionRequest request) {
      request.handleDenied();
    }
  }

  public static final class Builder {
    public final Activity activity;
    /**
     * Defaults keep both lists non-null even if the setters are never called.
     */
    @NonNull public List<String> permissions = ImmutableList.of();
    @NonNull public List<String> extraPermissions = ImmutableList.of();
    public MessageProvider messageProvider;
    public String hintString;
    public String goToSettingString;
    public String leaveString;
    public Class<?> settingsActivity;
    public String continueString;
    /**
     * These flags can only be switched on; no setter turns them off.
     */
    public boolean showRationale;
    public boolean finishOnDenied;
    public boolean silent;

    public Builder(@NonNull Activity activity) {
      this.activity = checkNotNull(activity, "activity == null");
    }

    public Builder withRationaleDialog() {
      this.showRationale = true;
      return this;
    }

    public PermissionRequest build() {
      // Always a DialogPermissionRequest, whose constructor throws if hintString,
      // goToSettingString or leaveString was never set.
      return new DialogPermissionRequest(this);
    }

    public Builder withSilentMode() {
      this.silent = true;
      return this;
    }

    public Builder settingsActivity(@Nullable Class<?> settingsActivity) {
      this.settingsActivity = settingsActivity;
      return this;
    }

    public Builder finishOnDenied() {
      this.finishOnDenied = true;
      return this;
    }

    public Builder goToSettingString(@NonNull String goToSettingString) {
      this.goToSettingString = checkNotNull(goToSettingString, "goToSettingString == null");
      return this;
    }

    public Builder hintString(@NonNull String hintString) {
      this.hintString = checkNotNull(hintString, "hintString == null");
      return this;
    }

    public Builder leaveString(@NonNull String leaveString) {
      this.leaveString = checkNotNull(leaveString, "leaveString == null");
      return this;
    }

    public Builder extraPermissions(@Nullable Collection<String> permissions) {
      // Stores an immutable copy, so later changes to the caller's collection do not leak in; null
      // means none. ImmutableList.copyOf throws on null elements.
      this.extraPermissions =
              permissions == null ? ImmutableList.<String>of() : ImmutableList.copyOf(permissions);
      return this;
    }

    public Builder permissions(@Nullable Collection<String> permissions) {
      // Each call replaces the previous list rather than adding to it.
      this.permissions =
              permissions == null ? ImmutableList.<String>of() : ImmutableList.copyOf(permissions);
      return this;
    }

    /**
     * May stay null; it is used only as the continue button label in requestWithCallbacks.
     */
    public Builder continueString(String continueString) {
      this.continueString = continueString;
      return this;
    }

    public Builder messageProvider(@NonNull MessageProvider messageProvider) {
      // No null check here; a null provider makes the dialogs fall back to hintString.
      this.messageProvider = messageProvider;
      return this;
    }

    public static Activity getActivity(Builder builder) {
      return builder.activity;
    }

    /**
     * Returns a raw List, which the constructor assigns to a List<String> field unchecked.
     */
    public static List getPermissions(Builder builder) {
      return builder.permissions;
    }

    public static List getExtraPermissions(Builder builder) {
      return builder.extraPermissions;
    }

    public static String getHintString(Builder builder) {
      return builder.hintString;
    }

    public static String getGoToSettingString(Builder builder) {
      return builder.goToSettingString;
    }

    public static String getLeaveString(Builder builder) {
      return builder.leaveString;
    }

    public static String getContinueString(Builder builder) {
      return builder.continueString;
    }

    public static MessageProvider getMessageProvider(Builder builder) {
      return builder.messageProvider;
    }

    public static Class getSettingsActivity(Builder builder) {
      return builder.settingsActivity;
    }

    public static boolean isShowRationale(Builder builder) {
      return builder.showRationale;
    }

    public static boolean isFinishOnDenied(Builder builder) {
      return builder.finishOnDenied;
    }

    public static boolean isSilent(Builder builder) {
      return builder.silent;
    }
  }

  /**
   * Supplies dialog text each time a dialog is built, taking priority over hintString.
   */
  public interface MessageProvider {
    String getMessage();
  }
}
