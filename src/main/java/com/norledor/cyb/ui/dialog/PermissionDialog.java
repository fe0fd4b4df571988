package com.norledor.cyb.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

public class PermissionDialog {

    private AlertDialog.Builder builder;
    private Activity activity;
    private static PermissionDialog permissionDialog;

    /**
     * Only the first call builds the dialog; later calls return that instance, whose show() shows
     * it again, and ignore their arguments. Once the first caller's page is destroyed the next
     * call builds it anew for its own page.
     */
    public static PermissionDialog getInstance(Activity activity, boolean cancelable, String title, String message, PermissionDialogListener listener) {
        if (permissionDialog == null || permissionDialog.activity.isDestroyed()) {
            permissionDialog = new PermissionDialog(activity, cancelable, title, message, listener);
        }
        return permissionDialog;
    }

    /**
     * Builds the dialog, which show() shows; the listener must be non-null, as both buttons call it
     * unchecked.
     */
    public PermissionDialog(Activity activity, boolean cancelable, String title, String message, final PermissionDialogListener listener) {
        this.activity = activity;
        // When cancelable is true, back dismisses without calling either listener method.
        builder = new AlertDialog.Builder(activity)
                .setCancelable(cancelable)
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
