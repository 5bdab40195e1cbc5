/*
 * Measures how long tab 20 stays in use and reports each stay in milliseconds from a background
 * task. setTab starts timing when switching to 20 and reports when switching away from it.
 * onTabEnter and onTabExit restart and report the timing without a tab change, as long as 20 is
 * current.
 */
package com.tencent.kapu.report;

import com.tencent.common.thread.TaskExecutor;
import com.tencent.common.log.Logger;
import com.tencent.kapu.utils.ReportUtils;

/*
* 发现Tab停留时长上报
* */
public class TabStayTimeReporter {
    /**
     * Starts at 16, so nothing is timed until tab 20 becomes current.
     */
    private int currentTab = 16;
    private long tabEnterTime = 0;


    // 20 为发现Tab
    public void setTab(int newTab) {
        if (newTab == currentTab) {
            return;
        }
        // Example: setTab(20) at 1000 ms then setTab(16) at 4000 ms reports 3000.
        if (currentTab == 20 && currentTab != newTab) {
            reportStayTime();
        } else if (newTab == 20 && currentTab != newTab) {
            tabEnterTime = System.currentTimeMillis();
        }
        this.currentTab = newTab;
    }

    /*
     * 进入发现页
     * */
    public void onTabEnter() {
        if (currentTab == 20) {
            tabEnterTime = System.currentTimeMillis();
        }
    }

    /*
     * 退出发现页打点
     * */
    public void onTabExit() {
        if (currentTab == 20) {
            reportStayTime();
        }
    }

    private void reportStayTime() {
        // Computed on the calling thread so that executor delay does not add to the stay; any
        // error during reporting is swallowed.
        final long stayTime = System.currentTimeMillis() - tabEnterTime;
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Logger.info("FindTabStayTimeReporter", 1, "[doReport], stayTime:" + stayTime);


                    ReportUtils.ExtraParams extraParams = new ReportUtils.ExtraParams();
                    extraParams.putExtra(1, String.valueOf(stayTime));

                    ReportUtils.reportAsync(
                            "ugc",
                            "ugctab",
                            null,
                            null,
                            "tabstaytime",
                            null,
                            null,
                            extraParams
                    );
                } catch (Throwable e) {
                }
            }
        });
    }

}
