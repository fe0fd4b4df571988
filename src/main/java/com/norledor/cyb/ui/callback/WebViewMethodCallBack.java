/*
 * Callbacks that hand back a web URL and navigation-bar options.
 */
package com.norledor.cyb.ui.callback;

import java.util.Map;

public interface WebViewMethodCallBack
{
  void backWebUrl(String url);

  void configureNavigationBar(Map<String, Object> options);
}
