// Stand-in for the RxPermissions library, which no registry serves: runtime permission requests through the framework, answers as RxJava 2 Observables.
package com.tbruyelle.rxpermissions2;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Predicate;

/**
 * The request is made when the Observable is subscribed, which must happen on the main thread.
 * Permissions already granted (ContextCompat.checkSelfPermission) are emitted at once, in the order
 * asked. The others are asked for in one framework request made by a headless support fragment
 * added under the tag {@link #TAG}; their answers are emitted, in the order asked, when the
 * fragment's onRequestPermissionsResult arrives, and then the Observable completes. A permission already being asked joins that request and waits
 * for its answer. An interrupted request (empty answer) counts as denied.
 */
public class RxPermissions {
    static final String TAG = "RxPermissions";

    private final Activity activity;

    public RxPermissions(Activity activity) {
        this.activity = activity;
    }

    /** Emits one value: true when every permission is granted. */
    public Observable<Boolean> request(final String... permissions) {
        return requestEach(permissions).all(new Predicate<Permission>() {
            @Override
            public boolean test(Permission permission) {
                return permission.granted;
            }
        }).toObservable();
    }

    /** Emits one {@link Permission} per permission asked, then completes. */
    public Observable<Permission> requestEach(final String... permissions) {
        return Observable.create(new ObservableOnSubscribe<Permission>() {
            @Override
            public void subscribe(final ObservableEmitter<Permission> emitter) {
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    ask(emitter, permissions);
                } else {
                    // The page's bridge calls come on their own thread: ask on the main thread.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            ask(emitter, permissions);
                        }
                    });
                }
            }
        });
    }

    private void ask(final ObservableEmitter<Permission> emitter, String[] permissions) {
        List<String> missing = new ArrayList<>();
        for (String name : permissions) {
            if (ContextCompat.checkSelfPermission(activity, name) == PackageManager.PERMISSION_GRANTED) {
                emitter.onNext(new Permission(name, true, false));
            } else {
                missing.add(name);
            }
        }
        if (missing.isEmpty()) {
            emitter.onComplete();
            return;
        }
        final String[] asked = missing.toArray(new String[0]);
        if (Build.VERSION.SDK_INT < 23) {
            // No runtime requests before Android 6: what is not granted at install stays denied.
            for (String name : asked) {
                emitter.onNext(new Permission(name, false, false));
            }
            emitter.onComplete();
            return;
        }
        final Map<String, Boolean> answers = new HashMap<>();
        PermissionResultCallback callback = new PermissionResultCallback() {
            @Override
            public void onResult(String name, boolean granted) {
                answers.put(name, granted);
                if (answers.size() < asked.length) {
                    return;
                }
                for (String each : asked) {
                    boolean ok = answers.get(each);
                    boolean rationale = !ok && ActivityCompat.shouldShowRequestPermissionRationale(activity, each);
                    emitter.onNext(new Permission(each, ok, rationale));
                }
                emitter.onComplete();
            }
        };
        askThroughFragment(asked, callback);
    }

    /** Every caller's activity is a FragmentActivity (AppCompat): a headless support fragment asks. */
    private void askThroughFragment(String[] permissions, PermissionResultCallback callback) {
        android.support.v4.app.FragmentManager manager = ((FragmentActivity) activity).getSupportFragmentManager();
        RxPermissionsSupportFragment fragment = (RxPermissionsSupportFragment) manager.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new RxPermissionsSupportFragment();
            manager.beginTransaction().add(fragment, TAG).commitNowAllowingStateLoss();
        }
        fragment.request(permissions, callback);
    }
}
