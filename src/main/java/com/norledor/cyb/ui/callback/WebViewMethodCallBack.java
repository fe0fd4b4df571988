package com.norledor.cyb.ui.callback;

import java.util.Map;

public abstract interface WebViewMethodCallBack
{
  public abstract void backWebUrl(String paramString);

  /**
   * Keys and value types of the map are set by implementer and caller.
   */
  public abstract void configureNavigationBar(Map<String, Object> paramMap);
}
