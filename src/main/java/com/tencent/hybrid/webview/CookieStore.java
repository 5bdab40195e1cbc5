/*
 * Contract for reading and writing cookies, grouping them as Cookie2 lists by domain, and checking
 * whether a page may call a given bridge handler, module and method.
 */
package com.tencent.hybrid.webview;

import com.tencent.hybrid.cookie.Cookie2;

import java.util.ArrayList;
import java.util.HashMap;

public interface CookieStore {
	long getLastUpdateTime();

	boolean isValid();

	int getCount();

	boolean setCookie(String cookie, String key, String path, String domain);

	String getCookieValue(String key);

	HashMap<String, ArrayList<Cookie2>> getCookies(String domain);

	boolean hasPermission(String pageUrl, String handler, String module, String method);

	String getCookie(String url);

	long getAccount();
}
