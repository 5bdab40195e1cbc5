/*
 * Reports a named event with its url at one of four severity levels.
 */
package com.tencent.hybrid.webview;

public interface EventReporter {

	void reportError(String eventName, String url);
	
	void reportInfo(String eventName, String url);
	
	void reportWarning(String eventName, String url);
	
	void reportDebug(String eventName, String url);
	
}
