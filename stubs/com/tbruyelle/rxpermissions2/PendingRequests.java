// Stand-in for the RxPermissions library, which no registry serves: request codes and callbacks kept by a headless fragment.
package com.tbruyelle.rxpermissions2;

import android.util.SparseArray;

final class PendingRequests {
    private final SparseArray<PermissionResultCallback> callbacks = new SparseArray<>();
    private int lastCode;

    /** Returns a free code in 1..0xffff (the support library keeps only the low 16 bits). */
    int add(PermissionResultCallback callback) {
        for (int tries = 0; tries < 0xffff; tries++) {
            lastCode = lastCode % 0xffff + 1;
            if (callbacks.get(lastCode) == null) {
                callbacks.put(lastCode, callback);
                return lastCode;
            }
        }
        throw new IllegalStateException("too many pending permission requests");
    }

    /** Accepts either the fragment's own code or the activity-level code whose low 16 bits hold it. */
    void deliver(int requestCode, String[] permissions, int[] grantResults) {
        int code = requestCode & 0xffff;
        PermissionResultCallback callback = callbacks.get(code);
        if (callback != null) {
            callbacks.remove(code);
            callback.onResult(permissions, grantResults);
        }
    }
}
