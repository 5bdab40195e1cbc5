/*
 * Holds the pluggable services that HybridManager.init copies into the manager, assembled through
 * the nested Builder. The Builder collects values in its own fields, and build copies them into a
 * fresh instance, so changing the Builder afterwards does not alter an instance already built. Any
 * slot left unset stays null, and HybridManager's lazy getters then create a default for several
 * of those slots.
 */
package com.tencent.hybrid;

import com.tencent.hybrid.base.HybridMarker;
import com.tencent.hybrid.webview.CookieStore;
import com.tencent.hybrid.webview.EventReporter;
import com.tencent.hybrid.webview.TaskPoster;
import com.tencent.hybrid.webview.WebCallback;
import com.tencent.hybrid.webview.WebExtra;
import com.tencent.hybrid.webview.WebFeature;
import com.tencent.hybrid.webview.WebListener;
import com.tencent.hybrid.webview.WebViewHost;
import com.tencent.hybrid.plugin.PluginManager;
import com.tencent.hybrid.jsapi.JsApiProvider;
import com.tencent.hybrid.ui.PageFactory;

public class HybridComponents
{
  /**
   * Read by HybridManager.init. A null here makes the manager build its default WebViewHost on the
   * first getConfig call.
   */
  private WebViewHost config;
  private CookieStore cacheConfig;
  private EventReporter logger;
  private WebExtra dispatcher;
  private TaskPoster executor;
  private WebListener deviceInfo;
  private JsApiProvider activityProvider;
  private PluginManager pageProvider;
  private PageFactory engineFactory;
  private WebCallback networkConfig;
  private HybridMarker pluginRegistry;
  private WebFeature sessionConfig;
  
  public WebViewHost getConfig()
  {
    return this.config;
  }
  
  public CookieStore getCacheConfig()
  {
    return this.cacheConfig;
  }
  
  public EventReporter getLogger()
  {
    return this.logger;
  }
  
  public WebExtra getDispatcher()
  {
    return this.dispatcher;
  }
  
  public TaskPoster getExecutor()
  {
    return this.executor;
  }
  
  public WebListener getDeviceInfo()
  {
    return this.deviceInfo;
  }
  
  public JsApiProvider getActivityProvider()
  {
    return this.activityProvider;
  }
  
  public PluginManager getPageProvider()
  {
    return this.pageProvider;
  }
  
  public PageFactory getEngineFactory()
  {
    return this.engineFactory;
  }
  
  public WebCallback getNetworkConfig()
  {
    return this.networkConfig;
  }
  
  public HybridMarker getPluginRegistry()
  {
    return this.pluginRegistry;
  }
  
  public WebFeature getSessionConfig()
  {
    return this.sessionConfig;
  }
  
  /**
   * Only config, pageProvider and engineFactory have public setters. The other fields are
   * package-private, so only code in com.tencent.hybrid can fill them before build.
   */
  public static class Builder
  {
    WebViewHost config;
    CookieStore cacheConfig;
    EventReporter logger;
    WebExtra dispatcher;
    TaskPoster executor;
    WebListener deviceInfo;
    JsApiProvider activityProvider;
    PluginManager pageProvider;
    PageFactory engineFactory;
    WebCallback networkConfig;
    HybridMarker pluginRegistry;
    
    public Builder setConfig(WebViewHost config)
    {
      this.config = config;
      return this;
    }
    
    public Builder setPageProvider(PluginManager pageProvider)
    {
      this.pageProvider = pageProvider;
      return this;
    }
    
    public Builder setEngineFactory(PageFactory engineFactory)
    {
      this.engineFactory = engineFactory;
      return this;
    }
    
    /**
     * Copies eleven fields one by one. sessionConfig has no Builder field, so getSessionConfig on
     * a built instance returns null, and HybridManager.init stores that null. Each call returns a
     * new HybridComponents that shares the Builder's component references.
     */
    public HybridComponents build()
    {
      HybridComponents hybridComponents = new HybridComponents();
      hybridComponents.config = this.config;
      hybridComponents.cacheConfig = this.cacheConfig;
      hybridComponents.logger = this.logger;
      hybridComponents.dispatcher = this.dispatcher;
      hybridComponents.executor = this.executor;
      hybridComponents.deviceInfo = this.deviceInfo;
      hybridComponents.activityProvider = this.activityProvider;
      hybridComponents.pageProvider = this.pageProvider;
      hybridComponents.engineFactory = this.engineFactory;
      hybridComponents.pluginRegistry = this.pluginRegistry;
      hybridComponents.networkConfig = this.networkConfig;
      return hybridComponents;
    }
  }
}
