/*
 * Lets an update prompt report that the user cancelled it.
 */
package com.norledor.cyb.http.callback;

public interface ApkCallBack {

     void onClickCancel();
}
