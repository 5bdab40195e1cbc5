/*
 * Creates title bars and pages from an integer type, and creates a lifecycle listener.
 */
package com.tencent.hybrid.ui;

public interface PageFactory {
    public TitleBar createTitleBar(int titleBarType);

    public Page createPage(int pageType);

    public PageLifecycle createLifecycle();
}
