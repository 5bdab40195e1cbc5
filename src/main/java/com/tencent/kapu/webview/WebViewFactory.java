/*
 * Supplies the hybrid page framework with this package's web title bar, web page and page
 * lifecycle objects. The page id reaches only the title bar, where it is passed on as its style;
 * createPage ignores it.
 */
package com.tencent.kapu.webview;

import com.tencent.hybrid.ui.Page;
import com.tencent.hybrid.ui.PageFactory;
import com.tencent.hybrid.ui.PageLifecycle;
import com.tencent.hybrid.ui.TitleBar;

public class WebViewFactory implements PageFactory
{
    @Override
    public TitleBar createTitleBar(int pageId)
    {
        return new WebViewTitleBar(pageId);
    }

    @Override
    public Page createPage(int pageId)
    {
        return new WebPage();
    }

    @Override
    public PageLifecycle createLifecycle()
    {
        return new WebPageLifecycle();
    }
}
