// Stand-in for the RxPermissions library, which no registry serves: what a headless fragment calls back with the framework's answer.
package com.tbruyelle.rxpermissions2;

interface PermissionResultCallback {
    /** One permission's answer: denied when the request was interrupted (empty answer). */
    void onResult(String permission, boolean granted);
}
