/*
 * With an empty permission list the stream here just completes with no items, unlike the
 * RxPermissions library, which throws IllegalArgumentException; a permission that policy has
 * revoked is asked for again here, whereas the library emits it as denied at once without asking.
 */
package com.tbruyelle.rxpermissions2;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.ObservableTransformer;
import io.reactivex.subjects.PublishSubject;

/**
 * Stand-in for RxPermissions (the library is not served). Each item of the upstream asks the
 * system for the given permissions through a headless fragment of the activity, and emits one
 * Permission per name, in order: granted ones at once, the others when the system answers.
 */
public class RxPermissions {
    private static final String FRAGMENT_TAG = "RxPermissions";
    private static final int REQUEST_CODE = 42;

    private final Activity activity;

    public RxPermissions(Activity activity) {
        this.activity = activity;
    }

    public ObservableTransformer<Object, Permission> ensureEach(final String... permissions) {
        return upstream -> upstream.flatMap(trigger -> request(permissions));
    }

    private Observable<Permission> request(String... permissions) {
        final RequestFragment fragment = getFragment();
        final List<Observable<Permission>> results = new ArrayList<>();
        final List<String> asked = new ArrayList<>();
        for (String permission : permissions) {
            if (activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
                results.add(Observable.just(new Permission(permission, true, false)));
            } else {
                PublishSubject<Permission> subject = fragment.subjects.get(permission);
                if (subject == null) {
                    subject = PublishSubject.create();
                    fragment.subjects.put(permission, subject);
                    asked.add(permission);
                }
                results.add(subject);
            }
        }
        if (!asked.isEmpty()) {
            fragment.requestPermissions(asked.toArray(new String[0]), REQUEST_CODE);
        }
        return Observable.concat(results);
    }

    private RequestFragment getFragment() {
        final FragmentManager manager = activity.getFragmentManager();
        RequestFragment fragment = (RequestFragment) manager.findFragmentByTag(FRAGMENT_TAG);
        if (fragment == null) {
            fragment = new RequestFragment();
            manager.beginTransaction().add(fragment, FRAGMENT_TAG).commitAllowingStateLoss();
            manager.executePendingTransactions();
        }
        return fragment;
    }

    /** The headless fragment that receives the system's answer. */
    public static class RequestFragment extends Fragment {
        final Map<String, PublishSubject<Permission>> subjects = new HashMap<>();

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            for (int i = 0; i < permissions.length; i++) {
                final PublishSubject<Permission> subject = subjects.remove(permissions[i]);
                if (subject == null) {
                    continue;
                }
                final boolean granted = i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED;
                subject.onNext(new Permission(permissions[i], granted, shouldShowRequestPermissionRationale(permissions[i])));
                subject.onComplete();
            }
        }
    }
}
