// Stand-in for the RxPermissions library, which no registry serves: headless platform fragment that asks the framework and receives the answer.
package com.tbruyelle.rxpermissions2;

/** Used for activities that are not support FragmentActivities. */
@SuppressWarnings("deprecation")
public class RxPermissionsFragment extends android.app.Fragment {
    private final PendingRequests pending = new PendingRequests();

    void request(String[] permissions, PermissionResultCallback callback) {
        requestPermissions(permissions, pending.add(callback));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        pending.deliver(requestCode, permissions, grantResults);
    }
}
