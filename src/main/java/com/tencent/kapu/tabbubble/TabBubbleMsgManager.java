package com.tencent.kapu.tabbubble;

import com.tencent.common.log.Logger;
import com.tencent.common.thread.TaskExecutor;
import com.tencent.kapu.event.ExtraData;
import com.tencent.kapu.managers.AccountManager;
import proto.cmshow.msgplat.BubbleProto.TabBubbleMessage;
import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;

/**
 * Process-wide holder that turns server bubble messages into TabBubbleInfo objects and posts them
 * on the event bus.
 */
public class TabBubbleMsgManager
{
    private static TabBubbleMsgManager instance = null;
    private ArrayList<TabBubbleInfo> infos = new ArrayList();

    private TabBubbleMsgManager() {}

    /**
     * Double-checked lazy creation, with AccountManager.class used as the lock.
     */
    public static TabBubbleMsgManager getInstance()
    {
        if (instance == null) {
            synchronized (AccountManager.class)
            {
                if (instance == null) {
                    instance = new TabBubbleMsgManager();
                }
            }
        }
        return instance;
    }

    /**
     * paramInt becomes the entry id; the message itself does not supply it. A null message is
     * ignored.
     */
    public void parseTabBubbleInfo(int paramInt, TabBubbleMessage paramTabBubbleMessage)
    {
        Logger.info("TabBubbleMsgManager", 2, "[parseTabBubbleInfo]");
        if (paramTabBubbleMessage == null) {
            return;
        }
        TabBubbleInfo localTabBubbleInfo = new TabBubbleInfo();
        localTabBubbleInfo.entryId = paramInt;
        localTabBubbleInfo.timestamp = paramTabBubbleMessage.getTimestamp();
        localTabBubbleInfo.type = paramTabBubbleMessage.getType();
        localTabBubbleInfo.showSecs = paramTabBubbleMessage.getShowSecs();
        // The URL and wording are decoded from UTF-8 bytes.
        localTabBubbleInfo.url = paramTabBubbleMessage.getUrl().toStringUtf8();
        localTabBubbleInfo.wording = paramTabBubbleMessage.getWording().toStringUtf8();
        // Each parsed info is appended here and none is ever removed.
        this.infos.add(localTabBubbleInfo);
        if (Logger.isDebugEnabled()) {
            Logger.log("TabBubbleMsgManager", 2, new Object[] { "[parseTabBubbleInfo], wording:", localTabBubbleInfo.wording, ",url:", localTabBubbleInfo.url, ",entryId:", Integer.valueOf(localTabBubbleInfo.entryId), ",showSecs:", Integer.valueOf(localTabBubbleInfo.showSecs) });
        }
        // The event is posted on the work thread one second after parsing.
        TaskExecutor.getInstance().postDelayed(new Runnable()
        {
            public void run()
            {
                EventBus.getDefault().post(new ExtraData(8, localTabBubbleInfo));
            }
        }, 1000L);
    }
}
