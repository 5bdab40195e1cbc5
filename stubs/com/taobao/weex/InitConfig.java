/* Stand-in for the Weex SDK (not served; an engine): loads no JS, registers what the app registers and lets its modules and components be created and called as the engine would. */
package com.taobao.weex;

import com.taobao.weex.adapter.IWXJSExceptionAdapter;
import com.taobao.weex.adapter.IWXThreadAdapter;
import com.taobao.weex.adapter.IWXUrlInterceptAdapter;
import com.taobao.weex.adapter.URIAdapter;
import com.taobao.weex.appfram.storage.IWXStorageAdapter;

public class InitConfig {
    IWXUrlInterceptAdapter urlInterceptAdapter;
    IWXJSExceptionAdapter jsExceptionAdapter;
    URIAdapter uriAdapter;
    IWXStorageAdapter storageAdapter;
    IWXThreadAdapter threadAdapter;

    public static class Builder {
        private final InitConfig config = new InitConfig();

        public Builder setUrlInterceptAdapter(IWXUrlInterceptAdapter adapter) {
            config.urlInterceptAdapter = adapter;
            return this;
        }

        public Builder setJSExceptionAdapter(IWXJSExceptionAdapter adapter) {
            config.jsExceptionAdapter = adapter;
            return this;
        }

        public Builder setURIAdapter(URIAdapter adapter) {
            config.uriAdapter = adapter;
            return this;
        }

        public Builder setStorageAdapter(IWXStorageAdapter adapter) {
            config.storageAdapter = adapter;
            return this;
        }

        public Builder setThreadAdapter(IWXThreadAdapter adapter) {
            config.threadAdapter = adapter;
            return this;
        }

        public InitConfig build() {
            return config;
        }
    }
}
