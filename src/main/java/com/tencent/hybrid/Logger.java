/*
 * Static logging shortcuts over the EventReporter resolved once at class initialisation, so a
 * reporter supplied by a later HybridManager.init is not picked up. With the default reporter,
 * each method reaches the matching android.util.Log level.
 */
package com.tencent.hybrid;

import com.tencent.hybrid.webview.EventReporter;

public class Logger
{
  private static EventReporter delegate = HybridFacade.getLogger();
  
  public static void debug(String tag, String message)
  {
    delegate.reportError(tag, message);
  }
  
  public static void error(String tag, String message)
  {
    delegate.reportInfo(tag, message);
  }
  
  public static void info(String tag, String message)
  {
    delegate.reportWarning(tag, message);
  }
  
  public static void warn(String tag, String message)
  {
    delegate.reportDebug(tag, message);
  }
}
