/*
 * Opens web pages in an activity that hosts a single PageFragment, which builds the web view and
 * receives the browser's events. The static openers check the url, record the click time and pick
 * the activity class, so a live page launches LiveHybridActivity with the same fragment setup.
 * onCreate adds the fragment and hands it the launching intent; getWebView and onBackPressed reach
 * the page through that fragment. setMysecCookies writes the signed-in account's values into the
 * shared cookie store, and only requests made after it runs carry them.
 */
package com.tencent.kapu.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.tencent.common.log.Logger;
import com.tencent.hybrid.HybridManager;
import com.tencent.hybrid.fragment.HybridFragment;
import com.tencent.hybrid.fragment.Step;
import com.tencent.hybrid.timing.TimeRecorder;
import com.tencent.hybrid.timing.TimeRecorderImpl;
import com.tencent.kapu.R;
import com.tencent.kapu.managers.AccountManager;
import com.tencent.kapu.webview.WebPageLifecycle;
import com.tencent.kapu.webview.WebViewUtil;
import com.tencent.smtt.export.external.interfaces.ConsoleMessage;
import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.vas.component.webview.bridge.ChromeEventListener;
import com.tencent.vas.component.webview.bridge.WebViewWrapper;
import com.tencent.vas.component.webview.ui.CustomWebView;

/**
 * Shows one web page of the app ("url" extra) with its title bar and the JS bridge to the app's
 * plugins. Pages opened for the live tab go to LiveHybridActivity.
 */
public class HybridActivity extends BaseActivity {
    private static final String LOG_TAG = "HybridActivity";

    private PageFragment fragment;

    public static void openUrl(Context context, String url) {
        start(context, HybridActivity.class, null, url);
    }

    public static void launchLiveUrl(Context context, Bundle extras, String url) {
        start(context, LiveHybridActivity.class, extras, url);
    }

    /**
     * A null context or an empty url is logged and starts nothing. Extras are copied first, so the
     * "url" put next always replaces any "url" inside extras.
     */
    private static void start(Context context, Class<? extends HybridActivity> cls, Bundle extras, String url) {
        if (context == null || TextUtils.isEmpty(url)) {
            Logger.error(LOG_TAG, 1, "open url failed, url:" + url);
            return;
        }
        Intent intent = new Intent(context, cls);
        if (extras != null) {
            intent.putExtras(extras);
        }
        intent.putExtra("url", url);
        // The time is stored as uptime milliseconds, a clock that does not jump when the wall
        // clock changes.
        intent.putExtra("pageClickTime", android.os.SystemClock.uptimeMillis());
        WebViewUtil.applyQueryFlags(intent, url);
        // Android throws if an activity is started from a context that is not an Activity, such as
        // an application context, unless FLAG_ACTIVITY_NEW_TASK is set.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** Gives the signed-in account's login cookies to the pages of the domain. */
    public static void setMysecCookies(String domain) {
        AccountManager account = AccountManager.getInstance();
        CookieManager cookies = CookieManager.getInstance();
        // Each cookie is scoped to the domain with path "/", so every path of that domain receives
        // it. A null account value becomes an empty cookie value rather than the text "null".
        String url = "https://" + domain;
        cookies.setAcceptCookie(true);
        cookies.setCookie(url, "uid=" + nonNull(account.getUid()) + "; domain=" + domain + "; path=/");
        cookies.setCookie(url, "token=" + nonNull(account.getToken()) + "; domain=" + domain + "; path=/");
        cookies.setCookie(url, "openid=" + nonNull(account.getOpenid()) + "; domain=" + domain + "; path=/");
        cookies.setCookie(url, "access_token=" + nonNull(account.getAccessToken()) + "; domain=" + domain + "; path=/");
        // flush writes the cookies to storage at once instead of waiting for the cookie manager's
        // own sync.
        cookies.flush();
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        // The fixed id lets findFragmentById find the fragment that the fragment manager restores
        // after the activity is recreated, so a second fragment is not stacked on top of it.
        root.setId(R.id.hybrid_fragment_container);
        setContentView(root);
        fragment = (PageFragment) getSupportFragmentManager().findFragmentById(R.id.hybrid_fragment_container);
        if (fragment == null) {
            fragment = new PageFragment();
            Bundle args = new Bundle();
            // The whole launching intent is the fragment's argument, so the url and every extra
            // travel with it.
            args.putParcelable("intent", getIntent());
            fragment.setArguments(args);
            // commitNow adds the fragment before onCreate returns, so getWebView can reach the
            // fragment right away. The page's view itself may still be null until onAddViewStep
            // has run.
            getSupportFragmentManager().beginTransaction().add(R.id.hybrid_fragment_container, fragment).commitNow();
        }
    }

    /** The page's web view, once the page is built. */
    public CustomWebView getWebView() {
        // Returns null until onCreate has run; after that it returns whatever the fragment's
        // getWebView gives, cast to CustomWebView.
        return fragment == null ? null : (CustomWebView) fragment.getWebView();
    }

    @Override
    public void onBackPressed() {
        CustomWebView webView = getWebView();
        // Back first walks the page's own history, and closes the activity only when there is
        // nothing left to go back to.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    /** The page: builds the web view through WebViewWrapper and follows its events. */
    public static class PageFragment extends HybridFragment implements ChromeEventListener {
        @Override
        protected TimeRecorder createTimeRecorder() {
            return new TimeRecorderImpl();
        }

        @Override
        protected Step[] createSteps() {
            // stepList is inherited from HybridFragment and is returned unchanged.
            return stepList;
        }

        @Override
        protected int onAddViewStep(Bundle param) {
            // The wrapper gets this fragment as its event listener, which is how the callbacks
            // below are reached. It also gets the launch intent and the timer made by
            // createTimeRecorder.
            WebViewWrapper wrapper = new WebViewWrapper(getHostActivity(), this, intent, timeRecorder);
            CustomWebView view = wrapper.getWebView();
            // The engine is set on the view and the view is attached to the engine, linking them
            // in both directions. webPage then holds the view for onDestroy and onPageFinished.
            view.setPluginEngine(pluginEngine);
            view.setTouchProvider(this);
            pluginEngine.attachWebView(view);
            webPage = view;
            return 0;
        }

        @Override
        public void onDestroy() {
            // The base fragment is torn down first. Then the page lifecycle, when it is a
            // WebPageLifecycle, and the web view, when it is a CustomWebView, are destroyed.
            super.onDestroy();
            if (pageLifecycle instanceof WebPageLifecycle) {
                ((WebPageLifecycle) pageLifecycle).onDestroy();
            }
            if (webPage instanceof CustomWebView) {
                ((CustomWebView) webPage).destroy();
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning false lets the web view load the url itself.
            return false;
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            return null;
        }

        @Override
        public boolean beforeOverrideUrlLoading(WebView view, String url) {
            return false;
        }

        /** Other apps' links (tel:, weixin: ...) open in the app that handles them. */
        @Override
        public boolean handleCustomSchemeUrl(WebView view, String url) {
            try {
                // Any failure, including no app for the scheme, is logged and returns false.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                return true;
            } catch (Exception e) {
                Logger.error(LOG_TAG, 1, "no app for url:" + url);
                return false;
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            Logger.error(LOG_TAG, 1, "page error " + errorCode + " " + description + " url:" + failingUrl);
        }

        /** The cookie check of the loaded page. */
        @Override
        public void onPageFinished(WebView view, String url) {
            // Registers the plugins for the url that just finished loading against this page's
            // view, so every finished load updates the mapping.
            HybridManager.getInstance().registerPluginMap(webPage, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
        }

        @Override
        public void afterPageStarted(WebView view, String url, Bitmap favicon) {
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // pageHandler and titleBar come from the base fragment and may be null, so both are
            // checked before use.
            if (pageHandler != null) {
                pageHandler.onProgress(newProgress);
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            if (titleBar != null) {
                titleBar.onResult(title);
            }
        }

        @Override
        public void onFaviconReceived(WebView view, String url, Bitmap icon) {
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            return false;
        }

        @Override
        public View getVideoLoadingProgressView() {
            return null;
        }

        @Override
        public void onShowCustomView(View view, int requestedOrientation, IX5WebChromeClient.CustomViewCallback callback) {
        }

        @Override
        public void onHideCustomView() {
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                         WebChromeClient.FileChooserParams fileChooserParams) {
            // Returning false means the app shows no file chooser.
            return false;
        }

        @Override
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            // The upload callback gets null at once, so the page's file input finishes with no
            // file instead of waiting.
            uploadMsg.onReceiveValue(null);
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissionsCallback callback) {
            // Location is refused, and the last false means the choice is not remembered, so the
            // page can ask again.
            callback.invoke(origin, false, false);
        }

        @Override
        public void onErrorCode(int code, String desc) {
            Logger.error(LOG_TAG, 1, "error code " + code + " " + desc);
        }

        @Override
        public void onConsoleMessage(ConsoleMessage message) {
            Logger.debug(LOG_TAG, 1, "console:" + message.message());
        }

        @Override
        public void onLogMessage(String tag, String msg) {
            // Each message keeps the tag the page gave it.
            Logger.info(tag, 1, msg);
        }

        @Override
        public WebResourceResponse beforeShouldInterceptRequest(WebView view, String url) {
            return null;
        }

        @Override
        public void onSonicStatus(String statusCode, int code) {
        }

        @Override
        public Object onSonicResponse(String url, Bundle params) {
            return null;
        }

        @Override
        public Object onMiscCallBack(String method, Bundle bundle) {
            return null;
        }

        @Override
        public void onUrlChange(String oldUrl, String newUrl) {
        }

        @Override
        public void onPreloadCallback(int event, String info) {
        }

        @Override
        public void onDetectedBlankScreen(String url, int blankType) {
        }
    }
}
