// Stand-in for the RxPermissions library, which no registry serves: headless support fragment that asks the framework and receives the answer.
package com.tbruyelle.rxpermissions2;

import android.support.v4.app.Fragment;

/** Added without a view to a FragmentActivity; FragmentActivity routes the answer back to it. */
public class RxPermissionsSupportFragment extends Fragment {
    private final PendingRequests pending = new PendingRequests();

    void request(String[] permissions, PermissionResultCallback callback) {
        requestPermissions(permissions, pending.add(callback));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        pending.deliver(requestCode, permissions, grantResults);
    }
}
