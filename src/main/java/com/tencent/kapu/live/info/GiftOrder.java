/*
 * Holds one gift order as public fields, plus a bounded min-heap of integers fed by recordValue;
 * toString prints only the order's identity, amount and count fields.
 */
package com.tencent.kapu.live.info;

import java.util.Comparator;
import java.util.PriorityQueue;
import java.util.Queue;

public class GiftOrder {
    public int actionType;
    public int batter;
    public long balance;
    public int combo;
    public String giftName;
    public String head;
    public int num;
    public String nickName;
    public String orderId;
    public int price;
    public int giftId;
    public String remark = "";
    public String sendTime;
    public long timestamp;
    /**
     * Created on the first recordValue call, so it is null until a value is recorded; its head is
     * always the smallest kept value.
     */
    public Queue<Integer> topValues;

    // Keeps at most six values; the smallest one is dropped when the queue is full.
    public void recordValue(int value) {
        if (this.topValues == null) {
            // The ascending comparator makes poll() remove the smallest value; e.g. holding 1 to
            // 6, recording 9 leaves 2 to 6 and 9.
            this.topValues = new PriorityQueue<>(6, new Comparator<Integer>() {
                @Override
                public int compare(Integer o1, Integer o2) {
                    return o1 - o2;
                }
            });
        }
        if (this.topValues.size() == 6) {
            this.topValues.poll();
        }
        this.topValues.offer(value);
    }

    @Override
    public String toString() {
        return "orderId=" + this.orderId + ",giftId:" + this.giftId + ",actionType:" + this.actionType + ",balance=" + this.balance + ",price:" + this.price + ",batter=" + this.batter + ",num:" + this.num;
    }
}
