// Stand-in for the RxPermissions library, which no registry serves: what a headless fragment calls back with the framework's answer.
package com.tbruyelle.rxpermissions2;

interface PermissionResultCallback {
    /** permissions/grantResults as the framework returned them (empty when the request was interrupted). */
    void onResult(String[] permissions, int[] grantResults);
}
