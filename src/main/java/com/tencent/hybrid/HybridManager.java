/*
 * Process-wide hub for the hybrid web layer. init stores the components taken from a
 * HybridComponents, and the getters for config, cookie store, logger, executor, JS API provider,
 * plugin manager and page factory fill in a built-in default whenever that slot is still null. Web
 * views register with an EventDispatcher, so reportEvent can fan events out to them.
 * registerPluginMap first offers a URL to the view's plugin engine. If the engine declines, it
 * runs checkCookies, which compares on a worker task the WebView cookie string against the
 * CookieStore's expected cookies and records the result in two static fields.
 */
package com.tencent.hybrid;

import android.app.Activity;
import android.app.Application;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.tencent.hybrid.base.HybridMarker;
import com.tencent.hybrid.cookie.Cookie2;
import com.tencent.hybrid.webview.CookieStore;
import com.tencent.hybrid.webview.EventReporter;
import com.tencent.hybrid.webview.HybridWebView;
import com.tencent.hybrid.webview.TaskPoster;
import com.tencent.hybrid.webview.WebCallback;
import com.tencent.hybrid.webview.WebExtra;
import com.tencent.hybrid.webview.WebFeature;
import com.tencent.hybrid.webview.WebListener;
import com.tencent.hybrid.webview.WebViewHost;
import com.tencent.hybrid.plugin.EmptyPluginManager;
import com.tencent.hybrid.plugin.PluginEngine;
import com.tencent.hybrid.plugin.PluginEngineImpl;
import com.tencent.hybrid.plugin.PluginManager;
import com.tencent.hybrid.jsapi.DefaultJsApiProvider;
import com.tencent.hybrid.jsapi.JsApiProvider;
import com.tencent.hybrid.ui.BasePageHandler;
import com.tencent.hybrid.ui.BaseTitleBar;
import com.tencent.hybrid.ui.EventDispatcher;
import com.tencent.hybrid.ui.Page;
import com.tencent.hybrid.ui.PageFactory;
import com.tencent.hybrid.ui.PageLifecycle;
import com.tencent.hybrid.ui.SimplePageHandler;
import com.tencent.hybrid.ui.TitleBar;
import com.tencent.hybrid.util.UrlParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class HybridManager
{
  /**
   * Reset to false at each checkCookies call, then set by the worker task to whether WebView held
   * no cookie for the URL.
   */
  private static boolean cookieEmpty;
  // -1 when the store lists no cookies; otherwise bit 0 is set and bit (i + 1) marks a missing i-th cookie
  private static int cookieFlags;
  private Application application;
  private WebViewHost config;
  private CookieStore cacheConfig;
  private EventReporter logger;
  private WebExtra dispatcher;
  private TaskPoster executor;
  private WebListener deviceInfo;
  private JsApiProvider activityProvider;
  private PluginManager pageProvider;
  private PageFactory engineFactory;
  private HybridMarker pluginRegistry;
  private WebCallback networkConfig;
  private WebFeature sessionConfig;
  /**
   * Holds the registered HybridWebViews. registerPlugin, unregisterPlugin and reportEvent all go
   * through it.
   */
  private EventDispatcher pluginManager = new EventDispatcher();
  /**
   * Cached by initWebView and stays null until that first call.
   */
  private PluginEngine webView;
  
  /**
   * Private, so the holder's INSTANCE is the only instance.
   */
  private HybridManager() {}
  
  /**
   * JVM class initialisation creates the holder's INSTANCE exactly once, on the first call.
   */
  public static HybridManager getInstance()
  {
    return HybridManagerHolder.INSTANCE;
  }
  
  public void registerPlugin(HybridWebView hybridWebView)
  {
    this.pluginManager.register(hybridWebView);
  }
  
  public void unregisterPlugin(HybridWebView hybridWebView)
  {
    this.pluginManager.unregister(hybridWebView);
  }
  
  /**
   * Passes all five arguments unchanged to the dispatcher, which decides which registered views
   * receive the event.
   */
  public void reportEvent(String name, String action, JSONObject params, JSONObject extras, List<String> targets)
  {
    this.pluginManager.dispatch(name, action, params, extras, targets);
  }
  
  /**
   * Builds a new engine on every call and does not store it in webView, unlike initWebView.
   */
  public PluginEngine createWebView(Activity activity, JsApiProvider jsApiProvider, PluginManager manager)
  {
    return new PluginEngineImpl(activity, jsApiProvider, manager);
  }
  
  /**
   * Creates the engine only once. Later calls keep the first engine even if activity or provider
   * differ.
   */
  public void initWebView(Activity activity, JsApiProvider jsApiProvider)
  {
    if (this.webView == null) {
      this.webView = new PluginEngineImpl(activity, jsApiProvider);
    }
  }
  
  public Application getApplication()
  {
    return this.application;
  }
  
  /**
   * Logs through reportError, which the default reporter writes at debug level, then delegates to
   * initWebView.
   */
  public void initPluginEngine(Activity activity, JsApiProvider jsApiProvider)
  {
    getLogger().reportError("HybridManager", "initPluginEngine");
    initWebView(activity, jsApiProvider);
  }
  
  /**
   * On the first call with nothing set, builds the default from createConfig and keeps it until
   * init overwrites the slot.
   */
  public WebViewHost getConfig()
  {
    if (this.config == null) {
      this.config = createConfig();
    }
    return this.config;
  }
  
  public CookieStore getCacheConfig()
  {
    if (this.cacheConfig == null) {
      this.cacheConfig = createCacheConfig();
    }
    return this.cacheConfig;
  }
  
  public EventReporter getLogger()
  {
    if (this.logger == null) {
      this.logger = createLogger();
    }
    return this.logger;
  }
  
  public TaskPoster getExecutor()
  {
    if (this.executor == null) {
      this.executor = createExecutor();
    }
    return this.executor;
  }
  
  /**
   * Reads and fills the activityProvider slot, using a DefaultJsApiProvider when it is null.
   */
  public JsApiProvider getDeviceInfo()
  {
    if (this.activityProvider == null) {
      this.activityProvider = new DefaultJsApiProvider();
    }
    return this.activityProvider;
  }
  
  /**
   * Fills the pageProvider slot with an EmptyPluginManager when it is null.
   */
  public PluginManager getActivityProvider()
  {
    if (this.pageProvider == null) {
      this.pageProvider = new EmptyPluginManager();
    }
    return this.pageProvider;
  }
  
  public PageFactory getEngineFactory()
  {
    if (this.engineFactory == null) {
      this.engineFactory = createEngineFactory();
    }
    return this.engineFactory;
  }
  
  /**
   * components must be non-null. Every slot is overwritten, nulls included, so a component the
   * builder never received leaves its slot null. The matching lazy getter refills it where one
   * exists; dispatcher, deviceInfo, networkConfig, pluginRegistry and sessionConfig have no such
   * getter here.
   */
  public void init(Application application, HybridComponents components)
  {
    this.application = application;
    this.config = components.getConfig();
    this.deviceInfo = components.getDeviceInfo();
    this.executor = components.getExecutor();
    this.dispatcher = components.getDispatcher();
    this.logger = components.getLogger();
    this.cacheConfig = components.getCacheConfig();
    this.activityProvider = components.getActivityProvider();
    this.pageProvider = components.getPageProvider();
    this.engineFactory = components.getEngineFactory();
    this.networkConfig = components.getNetworkConfig();
    this.pluginRegistry = components.getPluginRegistry();
    this.sessionConfig = components.getSessionConfig();
  }
  
  /**
   * Default host: reports itself disabled, returns an empty app id and URL, and gives the network
   * type as the fixed string from getToken.
   */
  private WebViewHost createConfig()
  {
    return new WebViewHost()
    {
      // True only for a hierarchical http or https URL whose query has asyncMode=3 or sonic=1. For
      // example, an https URL ending in ?sonic=1 passes, while the same URL with sonic=0, or any
      // other scheme, fails. Blank input or a parse exception yields false.
      @Override
      public boolean isSupported(String url)
      {
        if (!TextUtils.isEmpty(url)) {
          try
          {
            Uri uri = Uri.parse(url.trim());
            if ((uri != null) && (uri.isHierarchical()))
            {
              String scheme = uri.getScheme();
              if (("http".equals(scheme)) || ("https".equals(scheme))) {
                return ("3".equals(uri.getQueryParameter("asyncMode"))) || ("1".equals(uri.getQueryParameter("sonic")));
              }
              return false;
            }
          }
          catch (Exception e)
          {
            e.printStackTrace();
          }
        }
        return false;
      }
      
      @Override
      public String buildUrl(Boolean flag, Bundle bundle)
      {
        return "";
      }
      
      @Override
      public boolean isEnabled()
      {
        return false;
      }
      
      @Override
      public String getAppId()
      {
        return "";
      }
      
      @Override
      public String getToken()
      {
        return "wifi";
      }
      @Override
      public String getUserAgent(boolean x5Core, Bundle extras)
      {
        return getUserAgent();
      }
      @Override
      public String getUserAgent()
      {
        // Uses the application saved by init, so a call before init passes null here.
        return android.webkit.WebSettings.getDefaultUserAgent(application);
      }
      @Override
      public boolean isSonicUrl(String url)
      {
        return isSupported(url);
      }
      @Override
      public String getNetworkType()
      {
        return getToken();
      }
    };
  }
  
  /**
   * Default store: it is invalid, has count 0 and has no cookie map, so checkCookies never posts
   * its task with it. Only getCookie reads real data, from the WebView CookieManager.
   * hasPermission allows every request.
   */
  private CookieStore createCacheConfig()
  {
    return new CookieStore()
    {
      @Override
      public HashMap<String, ArrayList<Cookie2>> getCookies(String url)
      {
        return null;
      }
      
      @Override
      public boolean isValid()
      {
        return false;
      }
      
      @Override
      public boolean setCookie(String first, String second, String third, String fourth)
      {
        return true;
      }
      
      @Override
      public int getCount()
      {
        return 0;
      }
      
      @Override
      public String getCookieValue(String name)
      {
        return "";
      }
      
      @Override
      public long getLastUpdateTime()
      {
        return 0L;
      }
      @Override
      public boolean hasPermission(String pageUrl, String handler, String module, String method)
      {
        return true;
      }
      @Override
      public String getCookie(String url)
      {
        return CookieManager.getInstance().getCookie(url);
      }
      @Override
      public long getAccount()
      {
        return 0L;
      }
    };
  }
  
  /**
   * Default reporter. Each method writes at a level other than its name suggests: reportError at
   * debug, reportInfo at error, reportWarning at info and reportDebug at warn. Logger's method
   * names line up with these levels.
   */
  private EventReporter createLogger()
  {
    return new EventReporter()
    {
      @Override
      public void reportError(String tag, String message)
      {
        Log.d(tag, message);
      }
      
      @Override
      public void reportInfo(String tag, String message)
      {
        Log.e(tag, message);
      }
      
      @Override
      public void reportWarning(String tag, String message)
      {
        Log.i(tag, message);
      }
      
      @Override
      public void reportDebug(String tag, String message)
      {
        Log.w(tag, message);
      }
    };
  }
  
  /**
   * Default poster: post runs the task on the main thread through a Handler, while postDelayed and
   * execute start a new thread on each call.
   */
  private TaskPoster createExecutor()
  {
    return new TaskPoster()
    {
      // Bound to the main looper, so tasks given to post run on the UI thread in posting order.
      Handler handler = new Handler(Looper.getMainLooper());
      
      // Runs the task on a new thread; the delay argument is not applied.
      @Override
      public void postDelayed(Runnable task, int delay)
      {
        if (task != null) {
          new Thread(task).start();
        }
      }
      
      @Override
      public void post(Runnable task)
      {
        this.handler.post(task);
      }
      @Override
      public void execute(Runnable task, int priority)
      {
        // Passes priority as the delay, which postDelayed ignores, so the task starts at once on
        // its own thread.
        postDelayed(task, priority);
      }
    };
  }
  
  /**
   * Default factory: each call makes a new object, and createPage ignores type.
   */
  private PageFactory createEngineFactory()
  {
    return new PageFactory()
    {
      @Override
      public TitleBar createTitleBar(int type)
      {
        return new BaseTitleBar(type);
      }
      
      @Override
      public Page createPage(int type)
      {
        return new SimplePageHandler();
      }
      
      @Override
      public PageLifecycle createLifecycle()
      {
        return new BasePageHandler();
      }
    };
  }
  
  /**
   * The map goes to the engine first, and a true return from handleEventMap ends processing.
   * Otherwise the URL is read back from the map, so a value the engine wrote there is what
   * checkCookies receives. A null view or engine goes straight to checkCookies.
   */
  public void registerPluginMap(HybridWebView hybridWebView, String url)
  {
    Map<String, Object> eventMap = new HashMap<>();
    eventMap.put("url", url);
    if ((hybridWebView != null) && (hybridWebView.getPluginEngine() != null) && (hybridWebView.getPluginEngine().handleEventMap(hybridWebView, eventMap))) {
      return;
    }
    checkCookies((String)eventMap.get("url"));
  }
  
  /**
   * Resets cookieEmpty, then posts the comparison task only when the store's count is exactly 1
   * and url is non-empty. The return string is built at once from the static values as they stand,
   * e.g. "false|5" left by an earlier run, so it need not reflect this call's task.
   */
  public String checkCookies(final String url)
  {
    cookieEmpty = false;
    if ((getCacheConfig().getCount() == 1) && (!TextUtils.isEmpty(url))) {
      HybridFacade.getExecutor().postDelayed(new Runnable()
      {
        @Override
        public void run()
        {
          // Makes sure a CookieSyncManager exists for the application before CookieManager is
          // read.
          CookieSyncManager.createInstance(HybridManager.getInstance().getApplication());
          String cookie = CookieManager.getInstance().getCookie(url);
          CookieStore store = HybridFacade.getCacheConfig();
          HybridManager.this.getLogger().reportError("HybridManager", "cookie=" + UrlParser.format(cookie, new String[0]));
          cookieEmpty = TextUtils.isEmpty(cookie);
          // cookieFlags is rewritten only when a cookie was found and the store is valid.
          // Otherwise it keeps the previous run's value.
          if ((!cookieEmpty) && (store != null) && (store.isValid()))
          {
            HashMap<String, ArrayList<Cookie2>> cookies = store.getCookies(url);
            // Bit 0 marks that the comparison ran, and each missing cookie adds a bit above it.
            cookieFlags = 1;
            if ((cookies != null) && (cookies.size() != 0))
            {
              for (Map.Entry<String, ArrayList<Cookie2>> entry : cookies.entrySet())
              {
                ArrayList<Cookie2> expected = entry.getValue();
                for (int index = 0; index < expected.size(); index++)
                {
                  Cookie2 item = expected.get(index);
                  String value;
                  // A null entry, an empty string form, or a string form absent from the WebView
                  // cookie counts as missing. Example: one entry of three cookies where only index
                  // 1 is missing gives 1 | (2 << 1) = 5, or 7 if index 0 is also missing. The
                  // index restarts for each map entry, so equal positions share a bit. Java masks
                  // the shift distance to 5 bits, so index 31 sets nothing and index 32 sets the
                  // same bit as index 0.
                  if ((item == null) || (TextUtils.isEmpty(value = item.toString())) || (!cookie.contains(value))) {
                    cookieFlags |= 2 << index;
                  }
                }
              }
            }
            else
            {
              // A valid store that expects no cookies for the URL is flagged as -1.
              cookieFlags = -1;
            }
          }
        }
      }, 2);
    }
    return cookieEmpty + "|" + cookieFlags;
  }
  
  private static class HybridManagerHolder
  {
    private static final HybridManager INSTANCE = new HybridManager();
  }
  
  /**
   * Times one initPluginEngine call with uptimeMillis and logs the cost in milliseconds. activity,
   * jsApiProvider and manager must be set before run.
   */
  private static class InitPluginEngineTask
    implements Runnable
  {
    Activity activity;
    JsApiProvider jsApiProvider;
    HybridManager manager;
    
    @Override
    public void run()
    {
      long startTime = SystemClock.uptimeMillis();
      this.manager.initPluginEngine(this.activity, this.jsApiProvider);
      long endTime = SystemClock.uptimeMillis();
      this.manager.getLogger().reportError("HybridManager", "initPluginEngine cost= " + (endTime - startTime));
      Thread.yield();
    }
  }
}
