/*
 * Binds SubAppActivity's view fields and header buttons to the inflated layout. The constructor
 * looks up each required view by id and casts it to the field's type. It attaches click listeners
 * that send both back buttons to back() and both home buttons to goHomePage(). unbind clears the
 * fields, removes the listeners and marks the binding as used, so it can run only once.
 */
package com.norledor.cyb.ui;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.norledor.cyb.R;
import com.norledor.cyb.appCommon.widget.circle.CircleImageProgressBar;
import com.norledor.cyb.ui.base.X5WebView;

public class SubAppActivity_ViewBinding<T extends SubAppActivity> implements Unbinder {
  /**
   * Held until unbind; null means the bindings have already been cleared.
   */
  protected T target;

  /**
   * The four clicked views are kept only so unbind can remove their listeners.
   */
  private View headbarLeftView;

  private View headbarAbsoluteLeftView;

  private View headbarHomePageView;

  private View headbarAbsoluteHomePageView;

  public SubAppActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Throws if the id is missing from the layout or the view has another type; the quoted text
    // names the field in that error.
    target.webView = Utils.findRequiredViewAsType(source, R.id.full_web_webview, "field 'webView'", X5WebView.class);
    target.pgbView = Utils.findRequiredViewAsType(source, R.id.pb_view_download, "field 'pgbView'", ProgressBar.class);
    target.mMaskLly = Utils.findRequiredViewAsType(source, R.id.mask_lly, "field 'mMaskLly'", FrameLayout.class);
    target.loadingView = Utils.findRequiredViewAsType(source, R.id.loadingView, "field 'loadingView'", LinearLayout.class);
    target.circleImageProgressBar = Utils.findRequiredViewAsType(source, R.id.circleImageProgressBar, "field 'circleImageProgressBar'", CircleImageProgressBar.class);
    target.subAppName = Utils.findRequiredViewAsType(source, R.id.subAppName, "field 'subAppName'", TextView.class);
    target.downLoadSubAppMsg = Utils.findRequiredViewAsType(source, R.id.downLoadSubAppMsg, "field 'downLoadSubAppMsg'", TextView.class);
    target.mBarRly = Utils.findRequiredViewAsType(source, R.id.web_back_rly, "field 'mBarRly'", RelativeLayout.class);
    target.webAbsoluteBackRly = Utils.findRequiredViewAsType(source, R.id.web_absolute_back_rly, "field 'webAbsoluteBackRly'", RelativeLayout.class);
    target.mTitleTv = Utils.findRequiredViewAsType(source, R.id.headbar_title_tv, "field 'mTitleTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.headbar_lef_igv, "method 'back'");
    headbarLeftView = view;
    // A debounced listener, so a rapid double tap runs back() once instead of stepping back two
    // pages.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back();
      }
    });
    view = Utils.findRequiredView(source, R.id.headbar_absolute_lef_igv, "method 'back'");
    headbarAbsoluteLeftView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back();
      }
    });
    // Plain and absolute header variants share the same target methods, so either bar style
    // behaves the same.
    view = Utils.findRequiredView(source, R.id.headbar_home_page_igv, "method 'goHomePage'");
    headbarHomePageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goHomePage();
      }
    });
    view = Utils.findRequiredView(source, R.id.headbar_absolute_home_page_igv, "method 'goHomePage'");
    headbarAbsoluteHomePageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goHomePage();
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind call throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.webView = null;
    target.pgbView = null;
    target.mMaskLly = null;
    target.loadingView = null;
    target.circleImageProgressBar = null;
    target.subAppName = null;
    target.downLoadSubAppMsg = null;
    target.mBarRly = null;
    target.webAbsoluteBackRly = null;
    target.mTitleTv = null;

    // Listeners are removed so the views no longer reference the activity through the anonymous
    // classes.
    headbarLeftView.setOnClickListener(null);
    headbarLeftView = null;
    headbarAbsoluteLeftView.setOnClickListener(null);
    headbarAbsoluteLeftView = null;
    headbarHomePageView.setOnClickListener(null);
    headbarHomePageView = null;
    headbarAbsoluteHomePageView.setOnClickListener(null);
    headbarAbsoluteHomePageView = null;

    this.target = null;
  }
}
