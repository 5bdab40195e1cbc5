/*
 * Callback contract for a host that watches and steers an X5 WebView. It covers URL overriding and
 * request interception, page start, progress, title and finish, and load errors. It also covers
 * JavaScript alerts, full-screen custom views, file choosers, geolocation prompts, console and log
 * output, and Sonic cache status and responses. Several hooks come with a before or after variant
 * next to the plain one. Their parameter lists mirror the X5 WebViewClient and WebChromeClient
 * methods of the same names.
 */
package com.tencent.vas.component.webview.bridge;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.tencent.smtt.export.external.interfaces.ConsoleMessage;
import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

public interface ChromeEventListener
{
    boolean shouldOverrideUrlLoading(WebView view, String url);

    WebResourceResponse shouldInterceptRequest(WebView view, String url);

    boolean beforeOverrideUrlLoading(WebView view, String url);

    boolean handleCustomSchemeUrl(WebView view, String Url);

    void onReceivedError(WebView view, int errorCode, String description, String failingUrl);

    void onPageFinished(WebView view, String url);

    void onPageStarted(WebView view, String url, Bitmap favicon);

    void afterPageStarted(WebView view, String url, Bitmap favicon);

    void onProgressChanged(WebView view, int newProgress);

    void onReceivedTitle(WebView view, String title);

    void onFaviconReceived(WebView view, String url, Bitmap icon);

    boolean onJsAlert(WebView view, String url, String message, JsResult result);

    View getVideoLoadingProgressView();

    void onShowCustomView(View view, int requestedOrientation, IX5WebChromeClient.CustomViewCallback callback);

    void onHideCustomView();

    boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams);

    void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture);

    void onGeolocationPermissionsShowPrompt(String origi, GeolocationPermissionsCallback callback);

    /**
     * Carries only an error code and a description, without the WebView or failing URL that
     * onReceivedError gets.
     */
    void onErrorCode(final int code, final String desc);

    void onConsoleMessage(ConsoleMessage message);

    void onLogMessage(String s, String s1);

    WebResourceResponse beforeShouldInterceptRequest(WebView view, String url);

    void onSonicStatus(String statusCode, int code);

    Object onSonicResponse(String url , Bundle params);

    Object onMiscCallBack(String method, Bundle bundle);

    /**
     * Receives both the previous URL and the new one, so an implementation can compare them
     * without keeping its own state.
     */
    void onUrlChange(String oldUrl, String newUrl);

    void onPreloadCallback(int event, String info);

    void onDetectedBlankScreen(String url, int blankType);
}
