/*
 * Wires the four WebActivity view fields to views found by id in the given root view, and clears
 * them again in unbind. The constructor must run after the layout is inflated, because each lookup
 * is required and throws when its id is absent.
 */
package com.norledor.cyb.ui;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.norledor.cyb.R;
import com.norledor.cyb.ui.base.X5WebView;

public class WebActivity_ViewBinding<T extends WebActivity> implements Unbinder {
  protected T target;

  public WebActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.webView = Utils.findRequiredViewAsType(source, R.id.full_web_webview, "field 'webView'", X5WebView.class);
    target.pgbView = Utils.findRequiredViewAsType(source, R.id.pb_view_download, "field 'pgbView'", ProgressBar.class);
    target.mMaskLly = Utils.findRequiredViewAsType(source, R.id.mask_lly, "field 'mMaskLly'", FrameLayout.class);
    target.mTimerBtn = Utils.findRequiredViewAsType(source, R.id.timer_btn, "field 'mTimerBtn'", Button.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind finds target already null and throws, instead of silently clearing fields
    // twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.webView = null;
    target.pgbView = null;
    target.mMaskLly = null;
    target.mTimerBtn = null;

    this.target = null;
  }
}
