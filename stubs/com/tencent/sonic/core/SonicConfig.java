/* Stand-in for VasSonic (com.tencent.sonic, the maker's, not served): sessions cache nothing, so every page loads straight through the web view. */
package com.tencent.sonic.core;

public class SonicConfig {
    public static class Builder {
        public SonicConfig build() {
            return new SonicConfig();
        }
    }
}
