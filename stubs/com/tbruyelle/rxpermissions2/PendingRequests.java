// Stand-in for the RxPermissions library, which no registry serves: request codes and the permissions each asks, kept by a headless fragment.
package com.tbruyelle.rxpermissions2;

import android.util.SparseArray;

final class PendingRequests {
    private final SparseArray<String[]> asked = new SparseArray<>();
    private int lastCode;

    /** Returns a free code in 1..0xffff (the support library keeps only the low 16 bits). */
    int add(String[] permissions) {
        for (int tries = 0; tries < 0xffff; tries++) {
            lastCode = lastCode % 0xffff + 1;
            if (asked.get(lastCode) == null) {
                asked.put(lastCode, permissions);
                return lastCode;
            }
        }
        throw new IllegalStateException("too many pending permission requests");
    }

    /**
     * The permissions asked under the code, which is then free again, or null. Accepts either the
     * fragment's own code or the activity-level code whose low 16 bits hold it.
     */
    String[] take(int requestCode) {
        int code = requestCode & 0xffff;
        String[] permissions = asked.get(code);
        asked.remove(code);
        return permissions;
    }
}
