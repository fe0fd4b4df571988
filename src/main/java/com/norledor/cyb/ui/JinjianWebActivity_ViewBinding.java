/*
 * Wires a JinjianWebActivity's view fields, including its loading progress bar, to the views in
 * its layout and clears them again. The constructor looks up each ID under the given root view and
 * assigns the result, cast to the field's type where that type is narrower than View. unbind nulls
 * every field and the stored target, so it can succeed only once.
 */
package com.norledor.cyb.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.norledor.cyb.R;
import com.norledor.cyb.ui.base.X5WebView;

public class JinjianWebActivity_ViewBinding<T extends JinjianWebActivity> implements Unbinder {
  protected T target;

  public JinjianWebActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.mWebView = Utils.findRequiredViewAsType(source, R.id.full_web_webview, "field 'mWebView'", X5WebView.class);
    // The progress bar must be present in the layout, because onProgressChanged shows, hides and
    // updates it on every progress report.
    target.pgbView = Utils.findRequiredViewAsType(source, R.id.pb_view_download, "field 'pgbView'", ProgressBar.class);
    target.mHeaderBar = Utils.findRequiredView(source, R.id.web_back_rly, "field 'mHeaderBar'");
    target.mIvBack = Utils.findRequiredViewAsType(source, R.id.headbar_lef_igv, "field 'mIvBack'", ImageView.class);
    target.mHeaderHome = Utils.findRequiredViewAsType(source, R.id.headbar_home_page_igv, "field 'mHeaderHome'", ImageView.class);
    target.mTitleTv = Utils.findRequiredViewAsType(source, R.id.headbar_title_tv, "field 'mTitleTv'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // After a successful unbind the target is null, so a repeated call ends here with an
    // exception.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mWebView = null;
    target.pgbView = null;
    target.mHeaderBar = null;
    target.mIvBack = null;
    target.mHeaderHome = null;
    target.mTitleTv = null;

    // Dropping the reference also keeps this binding from holding on to a finished activity.
    this.target = null;
  }
}
