package com.tencent.hybrid;

import android.app.Activity;
import android.os.SystemClock;

import com.tencent.hybrid.jsapi.JsApiProvider;

/**
 * Initialises the plugin engine and logs how long it took in uptime milliseconds. All three fields
 * must be assigned before run.
 */
class HybridManager$1
  implements Runnable
{
  Activity val$activity;
  JsApiProvider val$jsApiProvider;
  HybridManager val$manager;
  
  @Override
  public void run()
  {
    long startTime = SystemClock.uptimeMillis();
    this.val$manager.initPluginEngine(this.val$activity, this.val$jsApiProvider);
    long endTime = SystemClock.uptimeMillis();
    this.val$manager.getLogger().reportError("HybridManager", "initPluginEngine cost= " + (endTime - startTime));
    Thread.yield();
  }
}
