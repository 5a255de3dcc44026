// Stand-in for RxPermissions 0.8.x (RxJava 1): asks Android for runtime permissions and gives the
// user's answer as an Observable<Boolean>.
package com.tbruyelle.rxpermissions;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.SparseArray;

import androidx.core.content.ContextCompat;

import rx.Observable;
import rx.subjects.AsyncSubject;

public class RxPermissions {
    private static RxPermissions instance;
    private static final SparseArray<AsyncSubject<Boolean>> pending = new SparseArray<>();
    private static int lastId;
    private final Context context;

    private RxPermissions(Context context) {
        this.context = context;
    }

    public static RxPermissions getInstance(Context context) {
        // one per Application (a host that starts a new Application, as test runs do, gets a new one)
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new RxPermissions(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Emits true once all the permissions are granted, false if any is refused. When all are granted
     * already it emits true at once; otherwise PermissionRequestActivity asks the user.
     */
    public Observable<Boolean> request(String... permissions) {
        boolean granted = true;
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                granted = false;
            }
        }
        if (granted) {
            return Observable.just(true);
        }
        AsyncSubject<Boolean> subject = AsyncSubject.create();
        int id = ++lastId;
        pending.put(id, subject);
        context.startActivity(new Intent(context, PermissionRequestActivity.class)
                .putExtra(PermissionRequestActivity.EXTRA_PERMISSIONS, permissions)
                .putExtra(PermissionRequestActivity.EXTRA_ID, id)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        return subject;
    }

    /** Called by PermissionRequestActivity with the answer to request id. */
    static void onResult(int id, int[] grantResults) {
        AsyncSubject<Boolean> subject = pending.get(id);
        if (subject == null) return;
        pending.remove(id);
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) granted = false;
        }
        subject.onNext(granted);
        subject.onCompleted();
    }
}
