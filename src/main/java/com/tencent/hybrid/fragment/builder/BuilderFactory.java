/*
 * Makes a new PageComponents for the page type or for the factory's default type, and nothing for
 * any other type. Every PageComponents it makes gets the host this factory was given.
 */
package com.tencent.hybrid.fragment.builder;

import android.app.Activity;

import com.tencent.hybrid.fragment.HybridFragment;
import com.tencent.hybrid.webview.HybridWebView;

/** Makes the parts of a hybrid page for the fragment that hosts it. */
public class BuilderFactory {
    /** The part type of a whole page: page handler, lifecycle and title bar. */
    public static final int TYPE_PAGE = 2;

    /** What a page's parts need from the fragment that hosts them. */
    public interface FragmentHost {
        Activity getHostActivity();

        HybridWebView getWebView();

        HybridFragment getFragment();
    }

    private final FragmentHost host;
    /**
     * A second type this factory answers for, in addition to TYPE_PAGE.
     */
    private final int defaultType;
    private final Object extra;

    public BuilderFactory(FragmentHost host, int defaultType, Object extra) {
        this.host = host;
        this.defaultType = defaultType;
        this.extra = extra;
    }

    public FragmentHost getHost() {
        return host;
    }

    /** The parts of the given type; null for a type this factory does not make. */
    public Object createComponents(int type) {
        // Each call makes a new set of parts. For example, with defaultType 5, types 2 and 5 give
        // parts and type 3 gives null.
        if (type == TYPE_PAGE || type == defaultType) {
            return new PageComponents(host);
        }
        return null;
    }
}
