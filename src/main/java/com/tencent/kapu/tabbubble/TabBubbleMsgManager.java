/*
 * Turns incoming tab-bubble protobuf messages into TabBubbleInfo objects and broadcasts them. A
 * single lazily created instance appends each parsed info to a list. One second later it posts the
 * info on the default EventBus, wrapped in ExtraData with code 8.
 */
package com.tencent.kapu.tabbubble;

import com.tencent.common.log.Logger;
import com.tencent.common.thread.TaskExecutor;
import com.tencent.kapu.event.ExtraData;
import com.tencent.kapu.managers.AccountManager;
import proto.cmshow.msgplat.BubbleProto.TabBubbleMessage;
import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;

public class TabBubbleMsgManager
{
    private static TabBubbleMsgManager instance = null;
    /**
     * Each parsed info is appended; this class offers no removal.
     */
    private ArrayList<TabBubbleInfo> infos = new ArrayList();

    private TabBubbleMsgManager() {}

    public static TabBubbleMsgManager getInstance()
    {
        // The outer test skips locking once the instance exists; the inner one stops two racing
        // callers from both creating it.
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
     * entryId is given by the caller; the message itself does not supply it. A null message is
     * ignored.
     */
    public void parseTabBubbleInfo(int entryId, TabBubbleMessage message)
    {
        Logger.info("TabBubbleMsgManager", 2, "[parseTabBubbleInfo]");
        if (message == null) {
            return;
        }
        TabBubbleInfo info = new TabBubbleInfo();
        info.entryId = entryId;
        info.timestamp = message.getTimestamp();
        info.type = message.getType();
        info.showSecs = message.getShowSecs();
        // URL and wording arrive as byte strings and are decoded as UTF-8.
        info.url = message.getUrl().toStringUtf8();
        info.wording = message.getWording().toStringUtf8();
        this.infos.add(info);
        if (Logger.isDebugEnabled()) {
            Logger.log("TabBubbleMsgManager", 2, new Object[] { "[parseTabBubbleInfo], wording:", info.wording, ",url:", info.url, ",entryId:", Integer.valueOf(info.entryId), ",showSecs:", Integer.valueOf(info.showSecs) });
        }
        TaskExecutor.getInstance().postDelayed(new Runnable()
        {
            public void run()
            {
                EventBus.getDefault().post(new ExtraData(8, info));
            }
        }, 1000L);
    }
}
