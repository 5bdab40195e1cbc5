// Stand-in for SmartRefreshLayout 1.x (not served): handed to headers and footers on setup.
package com.scwang.smartrefresh.layout.api;

public interface RefreshKernel {
    RefreshLayout getRefreshLayout();
}
