package com.tencent.hms

import com.tencent.hms.message.HMSMessage

/**
 * 新消息的回调
 */
interface HMSNewMessageListener {
    /**
     * 收到会话消息列表（混合）通知
     */
    fun onNewMessage(newMessages: List<NewMessages>)

    /**
     * 按会话划分的消息列表
     * @param sessionId 会话ID
     * @param messages 该会话下的消息列表
     */
    data class NewMessages(val sessionId: String, val messages: List<HMSMessage>)
}
