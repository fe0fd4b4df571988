/*
 * Wires a ClauseWebActivity's view fields to the views in its layout and clears them again. The
 * constructor looks up each ID under the given root view and assigns the result, cast to the
 * field's type where that type is narrower than View. unbind nulls every field and the stored
 * target, so it can succeed only once.
 */
package com.norledor.cyb.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.norledor.cyb.R;
import com.norledor.cyb.ui.base.X5WebView;

public class ClauseWebActivity_ViewBinding<T extends ClauseWebActivity> implements Unbinder {
  protected T target;

  public ClauseWebActivity_ViewBinding(T target, View source) {
    this.target = target;

    // findRequiredViewAsType fails with a message naming the field if the ID is absent from source
    // or the view has a different type.
    target.mWebView = Utils.findRequiredViewAsType(source, R.id.full_web_webview, "field 'mWebView'", X5WebView.class);
    target.mHeaderBar = Utils.findRequiredView(source, R.id.web_back_rly, "field 'mHeaderBar'");
    target.mIvBack = Utils.findRequiredViewAsType(source, R.id.headbar_lef_igv, "field 'mIvBack'", ImageView.class);
    target.mHeaderHome = Utils.findRequiredViewAsType(source, R.id.headbar_home_page_igv, "field 'mHeaderHome'", ImageView.class);
    target.mTitleTv = Utils.findRequiredViewAsType(source, R.id.headbar_title_tv, "field 'mTitleTv'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mWebView = null;
    target.mHeaderBar = null;
    target.mIvBack = null;
    target.mHeaderHome = null;
    target.mTitleTv = null;

    // Clearing target is what makes a second unbind throw.
    this.target = null;
  }
}
