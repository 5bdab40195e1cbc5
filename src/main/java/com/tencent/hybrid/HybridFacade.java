/*
 * Static shortcuts that forward to the HybridManager singleton, so each call resolves the
 * component at call time and may trigger the manager's lazy defaults. isEnabled asks the
 * WebViewHost and does not read the static enabled field.
 */
package com.tencent.hybrid;

import com.tencent.hybrid.webview.CookieStore;
import com.tencent.hybrid.webview.EventReporter;
import com.tencent.hybrid.webview.TaskPoster;
import com.tencent.hybrid.webview.WebViewHost;

public class HybridFacade
{
  public static boolean debug;
  public static boolean enabled = false;
  
  public static boolean isEnabled()
  {
    return HybridManager.getInstance().getConfig().isEnabled();
  }
  
  public static EventReporter getLogger()
  {
    return HybridManager.getInstance().getLogger();
  }
  
  public static WebViewHost getConfig()
  {
    return HybridManager.getInstance().getConfig();
  }
  
  public static TaskPoster getExecutor()
  {
    return HybridManager.getInstance().getExecutor();
  }
  
  public static CookieStore getCacheConfig()
  {
    return HybridManager.getInstance().getCacheConfig();
  }
}
