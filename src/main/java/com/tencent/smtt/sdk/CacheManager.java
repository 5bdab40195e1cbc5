/*
 * Offers static web-cache queries that go to the WebCoreWrapper's provider when the wrapper exists
 * and is initialized. Otherwise they fall back to the platform android.webkit.CacheManager through
 * reflection, except the InputStream variant of getCacheFile, which has no fallback.
 */
package com.tencent.smtt.sdk;

import com.tencent.smtt.utils.ReflectUtils;

import java.io.File;
import java.io.InputStream;
import java.util.Map;

public final class CacheManager
{
	@Deprecated
	public static File getCacheFileBaseDir()
    {
        WebCoreWrapper wrapper = WebCoreWrapper.getInstance();
        if (wrapper != null && wrapper.isInitialized())
        {
                return (File) wrapper.getProvider().getCacheFileBaseDir();
        }
        // The reflective result is cast straight to File, so a null result is returned as null.
        return (File)ReflectUtils.invokeStatic("android.webkit.CacheManager","getCacheFileBaseDir");
    }
	
	@Deprecated
	public static boolean cacheDisabled()
	{
        WebCoreWrapper wrapper = WebCoreWrapper.getInstance();
        if (wrapper != null && wrapper.isInitialized())
        {
                return (Boolean) wrapper.getProvider().cacheDisabled();
        }
        // A null reflective result is read as the cache being enabled and yields false.
        Object result = ReflectUtils.invokeStatic("android.webkit.CacheManager","cacheDisabled");
        if(result == null)
        	return false;
        else
        	return (Boolean)result;
  	}

	public static Object getCacheFile(String url, Map<String, String> headers)
	{
		WebCoreWrapper wrapper = WebCoreWrapper.getInstance();
        if (wrapper != null && wrapper.isInitialized())
        {
        	return wrapper.getProvider().getCacheFile(url, headers);
        }
        // An exception from the class lookup or the reflective call yields null instead of
        // propagating.
        try{
	    	Class webCoreCacheManager = Class.forName("android.webkit.CacheManager");
	        return ReflectUtils.invokeStatic(webCoreCacheManager,
	        		"getCacheFile",
					new Class[] {String.class, Map.class},
					new Object[] {url,headers});
        }catch(Exception e){
        	return null;
        }
	}
	
	public static InputStream getCacheFile(String url, boolean forceRevalidate)
	{
		WebCoreWrapper wrapper = WebCoreWrapper.getInstance();
        if (wrapper != null && wrapper.isInitialized())
        {
        	return wrapper.getProvider().getCacheFile(url,forceRevalidate);
        }
        // Without an initialized wrapper there is no platform fallback for this overload.
        return null;
	}


}
