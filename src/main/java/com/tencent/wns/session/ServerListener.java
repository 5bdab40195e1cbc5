package com.tencent.wns.session;

import com.tencent.wns.data.B2Ticket;
import com.tencent.wns.data.protocol.Request;

/**
 * ackRequest takes the same seqNum that was used when the request was sent.
 */
public interface ServerListener {
    /**
     * Implementations end the connection here; isOpen reports whether it is still connected.
     */
    void close();

    /**
     * 是否处于连接状态
     */
    boolean isOpen();

    /**
     * 发送请求
     *
     * @param uin        Uin
     * @param seqNum     Sequenece id
     * @param request    Request data
     * @param ipPolicy   IP policy
     * @param transProxy Request proxy
     * @return true成功
     */
    boolean sendPacket(long uin, int seqNum, byte[] request, byte ipPolicy, Request transProxy);

    /**
     * 发送请求
     *
     * @param uin     Uin
     * @param seqNum  Sequenece id
     * @param request Request data
     * @return true成功
     */
    boolean sendPacketSimple(long uin, int seqNum, byte[] request, Request transProxy);

    /**
     * 发送带票据请求
     *
     * @param uin    Uin
     * @param seqNum Sequenece id
     * @param ticket 票据
     * @return true成功
     */
    boolean sendWithTicket(long uin, int seqNum, B2Ticket ticket);

    /**
     * 确认请求
     *
     * @param uin    Uin
     * @param seqNum 请求对应Sequenece id
     * @return true成功
     */
    boolean ackRequest(long uin, int seqNum);

    /**
     * 设置Option
     *
     * @return true成功
     */
    boolean setOption(int optionId, String optionKey, Object obj);

    /**
     * 是否支持某一项特征
     *
     * @param feature ServerInfo.Feature.MASK_*
     * @return true支持
     */
    boolean hasFeature(int feature);

    /**
     * 是否支持某一项特征
     *
     * @param type 0:Session支持的特征, 1:连接支持的特征
     * @return true支持
     */
    boolean hasFeatureAt(int feature, int type);
}
