package com.norledor.cyb.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

public class PermissionDialog {

    private AlertDialog.Builder builder;
    private static PermissionDialog permissionDialog;

    /**
     * Only the first call builds and shows a dialog; later calls return that instance and ignore
     * their arguments.
     */
    public static PermissionDialog getInstance(Activity activity, boolean canceledable, String title, String message, PermissionDialogListener listener) {
        if (permissionDialog == null) {
            permissionDialog = new PermissionDialog(activity, canceledable, title, message, listener);
        }
        return permissionDialog;
    }

    /**
     * Shows the dialog right away; the listener must be non-null, as both buttons call it
     * unchecked.
     */
    public PermissionDialog(Activity activity, boolean canceledable, String title, String message, final PermissionDialogListener listener) {
        // When canceledable is true, back dismisses without calling either listener method.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setCancelable(canceledable)
                .setTitle(title)
                .setMessage(message)
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        listener.onCancel();
                    }
                })
                .setPositiveButton("去开启", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        listener.onClick();
                    }
                });
        builder.create().show();
    }

    public void show(){
        if (builder != null){
            builder.create().show();
        }
    }

    public interface PermissionDialogListener{
        void onClick();
        void onCancel();
    }

}
