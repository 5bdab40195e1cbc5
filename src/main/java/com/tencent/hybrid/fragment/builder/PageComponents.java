/*
 * Holds one hybrid page's parts while the build steps fill them in. The page and lifecycle come
 * from the engine factory when the object is made. Later calls set the root container, the title
 * bar, the window config and the URL. The fields are public and mutable, so the steps share state
 * through them. finishTitleBar only has an effect after composeView has stored a container.
 */
package com.tencent.hybrid.fragment.builder;

import android.content.Intent;
import android.view.ViewGroup;

import com.tencent.hybrid.HybridManager;
import com.tencent.hybrid.fragment.HybridViewContainer;
import com.tencent.hybrid.ui.Page;
import com.tencent.hybrid.ui.PageFactory;
import com.tencent.hybrid.ui.PageLifecycle;
import com.tencent.hybrid.ui.TitleBar;

/** The parts of one hybrid page, made by the app's PageFactory, and the page's window settings. */
public class PageComponents {
    /** Window settings read from the page's intent ("fullscreen"). */
    public static class WindowConfig {
        public boolean fullscreen;
    }

    public final BuilderFactory.FragmentHost host;
    public final Page page;
    public final PageLifecycle lifecycle;
    public final WindowConfig windowConfig = new WindowConfig();
    public TitleBar titleBar;
    public HybridViewContainer container;
    public ViewGroup viewWrapper;
    public boolean layoutBuilt;
    public int progressType;

    public PageComponents(BuilderFactory.FragmentHost host) {
        this.host = host;
        PageFactory factory = HybridManager.getInstance().getEngineFactory();
        // The page and lifecycle are made once, here, and stay fixed. The title bar is made later,
        // by setTitleBarType.
        page = factory.createPage(0);
        lifecycle = factory.createLifecycle();
    }

    public void setProgressType(int type) {
        progressType = type;
    }

    /** Takes the page's root; the title bar and web view are added to it by the later steps. */
    public void composeView(HybridViewContainer root, Intent intent, Object extra) {
        container = root;
    }

    public void setTitleBarType(int type) {
        // A new bar is made only when there is none yet or its type differs. Calling again with
        // the same type keeps the existing bar and everything already set on it.
        if (titleBar == null || titleBar.getType() != type) {
            titleBar = HybridManager.getInstance().getEngineFactory().createTitleBar(type);
        }
    }

    public void parseIntent(Intent intent) {
        // A missing extra means the page is not fullscreen.
        windowConfig.fullscreen = intent.getBooleanExtra("fullscreen", false);
    }

    public void bindUrl(Intent intent, String url) {
        // Without a title bar, the intent and URL are passed nowhere.
        if (titleBar != null) {
            titleBar.updateIntent(intent, url);
        }
    }

    /** The page is built: its content is shown. */
    public void finishTitleBar() {
        // Does nothing until composeView has supplied a container.
        if (container != null) {
            container.setContentVisible(true);
        }
    }
}
