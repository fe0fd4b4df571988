/*
 * A spinner-only dialog that back or an outside tap cannot close; show and dismiss are guarded so
 * repeated or late calls do nothing.
 */
package com.norledor.cyb.appCommon.widget;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ProgressBar;

/**
 * 加载中对话框
 */
public class Loading extends Dialog {
    private final Activity activity;

    public Loading(Activity activity) {
        super(activity);
        this.activity = activity;
        setContentView(new ProgressBar(activity));
        setCancelable(false);
    }

    @Override
    public void show() {
        // Showing a dialog for a finishing activity can throw a window error, so that case and an
        // already open dialog are skipped.
        if (!activity.isFinishing() && !isShowing()) {
            super.show();
        }
    }

    @Override
    public void dismiss() {
        if (isShowing()) {
            super.dismiss();
        }
    }
}
