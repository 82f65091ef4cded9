/*
 * Headless, retained fragment that opens this app's system settings screen and turns the user's
 * return into a ListenableFuture. requestFromSettings stores a task in pendingResult and starts
 * the screen under a request code. onActivityResult runs that task when the same code comes back.
 */
package permissions;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListenableFutureTask;

import java.util.concurrent.Callable;

/**
 * 使用来接收运行时权限验证结果的 fragment.
 */
public final class PermissionsFragment extends Fragment {

  /**
   * Each request replaces this, so the future from an earlier call is never run.
   */
  public ListenableFutureTask<Boolean> pendingResult;

  public static PermissionsFragment findFragment(Activity activity) {
    return (PermissionsFragment) activity.getFragmentManager()
            .findFragmentByTag("RuntimePermissionsFragment");
  }

  public static PermissionsFragment getOrCreate(Activity activity) {
    PermissionsFragment fragment = findFragment(activity);
    boolean fragmentMissing = fragment == null;
    if (fragmentMissing) {
      fragment = new PermissionsFragment();
      FragmentManager fragmentManager = activity.getFragmentManager();
      fragmentManager.beginTransaction().add(fragment, "RuntimePermissionsFragment")
              .commitAllowingStateLoss();
      // Runs the add at once so the fragment is attached and found by tag before returning.
      fragmentManager.executePendingTransactions();
    }
    return fragment;
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Retained across configuration changes so pendingResult survives while settings is open.
    setRetainInstance(true);
  }

  public ListenableFuture<Boolean> requestFromSettings() {
    final Context context = getActivity();

    if (context == null) {
      return Futures.immediateFuture(Boolean.FALSE);
    }

    pendingResult = ListenableFutureTask.create(new Callable<Boolean>() {
      @Override public Boolean call() throws Exception {
        // TRUE only means the user came back, not that anything was granted.
        return Boolean.TRUE;
      }
    });

    Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS").setData(
            Uri.fromParts("package", context.getApplicationContext().getPackageName(), null));

    try {
      //该请求码唯一地表示此请求。在活动结果返回时，您将收到此相同的代码
      startActivityForResult(intent, 3061536);
      return pendingResult;
    } catch (Throwable failure) {
      // If the screen cannot be started, FALSE is returned and pendingResult never runs.
      return Futures.immediateFuture(Boolean.FALSE);
    }
  }

  @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // resultCode and data are ignored.
    if (requestCode == 3061536 && pendingResult != null) {
      pendingResult.run();
    }
  }
}
