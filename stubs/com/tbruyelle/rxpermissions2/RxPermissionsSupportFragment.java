// Stand-in for the RxPermissions library, which no registry serves: headless support fragment that asks the framework and receives the answer.
package com.tbruyelle.rxpermissions2;

import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Added without a view to a FragmentActivity; FragmentActivity routes the answer back to it. A
 * permission already being asked is not asked again: its later callers wait for that answer.
 */
public class RxPermissionsSupportFragment extends Fragment {
    private final PendingRequests pending = new PendingRequests();
    private final Map<String, List<PermissionResultCallback>> waiting = new HashMap<>();

    void request(String[] permissions, PermissionResultCallback callback) {
        List<String> notAsked = new ArrayList<>();
        for (String name : permissions) {
            if (!waiting.containsKey(name)) {
                waiting.put(name, new ArrayList<PermissionResultCallback>());
                notAsked.add(name);
            }
            waiting.get(name).add(callback);
        }
        if (!notAsked.isEmpty()) {
            String[] asked = notAsked.toArray(new String[0]);
            requestPermissions(asked, pending.add(asked));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        String[] asked = pending.take(requestCode);
        if (asked == null) {
            return;
        }
        for (String name : asked) {
            boolean granted = isGranted(name, permissions, grantResults);
            for (PermissionResultCallback callback : waiting.remove(name)) {
                callback.onResult(name, granted);
            }
        }
    }

    private static boolean isGranted(String name, String[] names, int[] grantResults) {
        if (names == null || grantResults == null) {
            return false;
        }
        for (int i = 0; i < names.length && i < grantResults.length; i++) {
            if (name.equals(names[i])) {
                return grantResults[i] == PackageManager.PERMISSION_GRANTED;
            }
        }
        return false;
    }
}
