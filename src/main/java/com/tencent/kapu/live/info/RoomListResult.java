/*
 * Pairs a list of live rooms with the sort configuration for them.
 */
package com.tencent.kapu.live.info;

import java.util.List;

public class RoomListResult {
    public List<LiveRoom> rooms;
    public LiveSortConfig sortConfig;
}
