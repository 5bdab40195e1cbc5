/*
 * Sends every live request through query: url joins the configured base with a path, RoomQuery
 * posts the JSON body, and answer, run on the main handler, turns the HTTP code and the response's
 * ret field into either a parsed result or a failure. Each public method supplies its own Parser
 * that reads the fields it needs, and request bodies are built by json from alternating keys and
 * values. parseLiveInfo accepts both camelCase and snake_case keys for several room fields, and
 * parseDanmaku chooses the message class from its ext data. A single shared instance serves all
 * callers; its one piece of state is the mobile play flag.
 */
package com.tencent.kapu.live.info;

import android.text.TextUtils;

import com.tencent.common.log.Logger;
import com.tencent.common.thread.TaskExecutor;
import com.tencent.kapu.data.db.UserInfo;
import com.tencent.kapu.live.danmaku.message.DanmakuMessage;
import com.tencent.kapu.live.danmaku.message.GiftDanmakuMessage;
import com.tencent.kapu.managers.UserInfoManager;
import com.tencent.kapu.utils.ResultCallback;
import com.tencent.util.PermissionPrefs;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * The live service: room lists, ranks, anchor state and room entry, asked over HTTP with
 * RoomQuery. The service's address is the setting "live_server_url" (PermissionPrefs), which
 * points at this machine unless set otherwise.
 */
public class LiveDataManager {
    private static final String TAG = "liveR_DataManager";
    /**
     * Settings key for the base address; url reads it on every request, so a change applies from
     * the next call.
     */
    public static final String KEY_SERVER_URL = "live_server_url";
    public static final String DEFAULT_SERVER_URL = "http://127.0.0.1:8787/live/";

    private static final LiveDataManager INSTANCE = new LiveDataManager();

    /**
     * Held in memory on the shared instance only; nothing here stores it.
     */
    private boolean allowMobilePlay;

    public interface AnchorInfoCallback {
        void onResult(boolean success, boolean isLiveAnchorOpen, JSONObject responseJson);
    }

    public static LiveDataManager getInstance() {
        return INSTANCE;
    }

    private static String url(String path) {
        String base = (String) PermissionPrefs.get(KEY_SERVER_URL, DEFAULT_SERVER_URL);
        // Adds a slash only when the base lacks one; e.g. bases "x/live" and "x/live/" with path
        // "rank" both give "x/live/rank".
        return base.endsWith("/") ? base + path : base + "/" + path;
    }

    public boolean isAllowMobilePlay() {
        return allowMobilePlay;
    }

    public void setAllowMobilePlay(boolean allow) {
        allowMobilePlay = allow;
    }

    /**
     * A room as a page or a link describes it; null when the data names no room.
     */
    public static LiveRoom parseLiveInfo(JSONObject data) {
        // Only null data returns null; any other object yields a room, with absent fields left at
        // the JSON defaults.
        if (data == null) {
            return null;
        }
        LiveRoom room = new LiveRoom();
        room.uid = data.optString("uid");
        // The camelCase key wins, the snake_case key is the fallback, and 0 is used when neither
        // is present.
        room.anchorId = data.optLong("anchorId", data.optLong("anchor_id"));
        room.beginTs = data.optLong("beginTs", data.optLong("begin_ts"));
        room.endTs = data.optLong("endTs", data.optLong("end_ts"));
        room.cover = data.optString("cover");
        room.gameId = data.optString("gameId", data.optString("game_id"));
        room.head = data.optString("head");
        room.hotScore = data.optInt("hotScore", data.optInt("hot_score"));
        room.nick = data.optString("nick");
        room.pid = data.optString("pid");
        room.roomName = data.optString("roomName", data.optString("room_name"));
        // -1 when the state is absent, not 0 as for the other numbers.
        room.state = data.optInt("state", -1);
        room.tips = data.optString("tips");
        JSONArray streams = data.optJSONArray("streams");
        // streamInfoList is set only when a streams array is present; entries that are not objects
        // are skipped.
        if (streams != null) {
            room.streamInfoList = new ArrayList<>();
            for (int i = 0; i < streams.length(); i++) {
                JSONObject s = streams.optJSONObject(i);
                if (s == null) {
                    continue;
                }
                LiveStream stream = new LiveStream();
                stream.bitrate = s.optInt("bitrate");
                stream.desc = s.optString("desc");
                stream.flv_url = s.optString("flv_url");
                stream.hls_url = s.optString("hls_url");
                room.streamInfoList.add(stream);
            }
        }
        return room;
    }

    private static List<LiveRoom> parseRooms(JSONArray rooms) {
        List<LiveRoom> list = new ArrayList<>();
        if (rooms != null) {
            for (int i = 0; i < rooms.length(); i++) {
                LiveRoom room = parseLiveInfo(rooms.optJSONObject(i));
                // parseLiveInfo gets null for array entries that are not objects, and those are
                // dropped.
                if (room != null) {
                    list.add(room);
                }
            }
        }
        return list;
    }

    private static List<SortItem> parseSortItems(JSONArray items) {
        List<SortItem> list = new ArrayList<>();
        if (items != null) {
            for (int i = 0; i < items.length(); i++) {
                JSONObject o = items.optJSONObject(i);
                if (o == null) {
                    continue;
                }
                SortItem item = new SortItem();
                // type defaults to 1 when missing, the other numbers to 0.
                item.type = o.optInt("type", 1);
                item.flags = o.optInt("flags");
                item.heat = o.optInt("heat");
                item.sequence = o.optInt("sequence");
                item.iconUrl = o.optString("icon_url");
                item.jumpUrl = o.optString("jump_url");
                item.title = o.optString("title");
                list.add(item);
            }
        }
        return list;
    }

    /**
     * Runs a query; the answer reaches onSuccess only for HTTP 200 with ret 0, else callback.onFail,
     * both on the main thread, where the callers update their views.
     */
    private <T> void query(String path, JSONObject body, final ResultCallback<T> callback, final Parser<T> parser) {
        new RoomQuery(url(path)).query(body, new RoomQuery.QueryCallback() {
            @Override
            public void onResult(RoomQuery roomQuery, final int respCode, final JSONObject response) {
                // Posting to the main handler makes answer, and with it every callback, run there
                // whatever thread RoomQuery answers on.
                TaskExecutor.getMainHandler().post(() -> answer(respCode, response, callback, parser));
            }
        });
    }

    private static <T> void answer(int respCode, JSONObject response, ResultCallback<T> callback, Parser<T> parser) {
        // Non-200 codes and a missing body report the HTTP code as errCode; e.g. 404 gives
        // onFail(404, "http 404").
        if (respCode != 200 || response == null) {
            callback.onFail(respCode, "http " + respCode, null);
            return;
        }
        // A missing ret counts as success.
        int ret = response.optInt("ret", 0);
        if (ret != 0) {
            callback.onFail(ret, response.optString("msg"), null);
            return;
        }
        T result;
        // A parser that throws on an unexpected shape becomes onFail(-1, "bad response") instead
        // of escaping into the handler.
        try {
            result = parser.parse(response);
        } catch (RuntimeException e) {
            callback.onFail(-1, "bad response", e);
            return;
        }
        // Called outside the try, so an exception from the caller's onSuccess is not reported as a
        // bad response.
        callback.onSuccess(result);
    }

    private interface Parser<T> {
        T parse(JSONObject response);
    }

    /**
     * Builds an object from alternating keys and values; a null value leaves its key out, and a
     * put that throws, as JSONObject does for a non-finite double, stops the loop with the keys
     * added so far kept.
     */
    private static JSONObject json(Object... keyValues) {
        JSONObject o = new JSONObject();
        try {
            // i + 1 < length stops before an unpaired last key; e.g. five arguments yield two
            // pairs.
            for (int i = 0; i + 1 < keyValues.length; i += 2) {
                o.put((String) keyValues[i], keyValues[i + 1]);
            }
        } catch (Exception e) {
            Logger.error(TAG, 1, "json: ", e);
        }
        return o;
    }

    public void queryLiveList(List<Long> anchorIds, long beginTs, int start, int count, int type,
                              ResultCallback<List<LiveRoom>> callback) {
        // anchorIds is sent as a JSON array.
        query("room_list", json("anchor_ids", new JSONArray(anchorIds), "begin_ts", beginTs, "start", start,
                "count", count, "type", type), callback, new Parser<List<LiveRoom>>() {
            @Override
            public List<LiveRoom> parse(JSONObject response) {
                return parseRooms(response.optJSONArray("rooms"));
            }
        });
    }

    public void queryLiveRank(int rankType, long anchorId, long beginTs, int start, int count, int flag,
                              ResultCallback<RoomListResult> callback) {
        // The current user's uid, nickname and avatar go with the rank query.
        UserInfo self = UserInfoManager.getInstance().getCurrentUserInfo();
        query("rank", json("type", rankType, "anchor_id", anchorId, "begin_ts", beginTs, "start", start,
                "count", count, "flag", flag, "uid", self.uid, "nick", self.nickname, "avatar_url", self.figureurl),
                callback, new Parser<RoomListResult>() {
            @Override
            public RoomListResult parse(JSONObject response) {
                RoomListResult result = new RoomListResult();
                result.rooms = parseRooms(response.optJSONArray("rooms"));
                result.sortConfig = new LiveSortConfig();
                JSONObject sort = response.optJSONObject("sort");
                // A missing sort object gives empty primary and secondary lists, since
                // parseSortItems turns null into an empty list.
                result.sortConfig.primaryItems = parseSortItems(sort == null ? null : sort.optJSONArray("primary"));
                result.sortConfig.secondaryItems = parseSortItems(sort == null ? null : sort.optJSONArray("secondary"));
                return result;
            }
        });
    }

    public void queryAnchorInfo(long anchorId, final AnchorInfoCallback callback) {
        query("anchor", json("anchor_id", anchorId), new ResultCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                // The whole response goes to the caller, with is_open read out as the open flag,
                // false when absent.
                callback.onResult(true, result.optBoolean("is_open"), result);
            }

            @Override
            public void onFail(long errCode, String errMsg, Throwable error) {
                // Any failure reports not successful, not open and a null response.
                callback.onResult(false, false, null);
            }
        }, new Parser<JSONObject>() {
            @Override
            public JSONObject parse(JSONObject response) {
                return response;
            }
        });
    }

    /**
     * Tells the service that this user entered (op 1) or left (op 0) the anchor's room.
     */
    public void joinRoom(final int op, long anchorId, long beginTs) {
        // The service's answer is only logged; callers get no result.
        query("join", json("op", op, "anchor_id", anchorId, "begin_ts", beginTs), new ResultCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                Logger.info(TAG, 1, "joinRoom op=", op, " ok");
            }

            @Override
            public void onFail(long errCode, String errMsg, Throwable error) {
                Logger.error(TAG, 1, "joinRoom op=", op, " failed ", errCode, " ", errMsg);
            }
        }, new Parser<JSONObject>() {
            @Override
            public JSONObject parse(JSONObject response) {
                return response;
            }
        });
    }

    /**
     * A user's profile, through the app's user info service.
     */
    public void getUserInfo(final String uid, final ResultCallback<UserInfo> callback) {
        // An empty or null uid fails at once without a request.
        if (TextUtils.isEmpty(uid)) {
            callback.onFail(-1, "no uid", null);
            return;
        }
        UserInfoManager.getInstance().fetchUserInfos(uid, new UserInfoManager.UserInfoResultCallback() {
            @Override
            public void onGetUserInfo(boolean success, List<UserInfo> userInfos) {
                if (success && userInfos != null && !userInfos.isEmpty()) {
                    // Only the first profile returned is used.
                    callback.onSuccess(userInfos.get(0));
                } else {
                    callback.onFail(-1, "user info of " + uid + " not found", null);
                }
            }
        });
    }

    /**
     * The room's danmaku after afterTs, oldest first.
     */
    public void queryDanmaku(long anchorId, long beginTs, long afterTs, ResultCallback<List<DanmakuMessage>> callback) {
        query("danmaku", json("anchor_id", anchorId, "begin_ts", beginTs, "after_ts", afterTs), callback,
                new Parser<List<DanmakuMessage>>() {
                    @Override
                    public List<DanmakuMessage> parse(JSONObject response) {
                        List<DanmakuMessage> list = new ArrayList<>();
                        JSONArray items = response.optJSONArray("danmaku");
                        // A missing danmaku array gives an empty list.
                        for (int i = 0; items != null && i < items.length(); i++) {
                            list.add(parseDanmaku(items.optJSONObject(i)));
                        }
                        return list;
                    }
                });
    }

    public void sendDanmaku(final DanmakuMessage message, ResultCallback<DanmakuMessage> callback) {
        query("danmaku_send", toJson(message), callback, new Parser<DanmakuMessage>() {
            @Override
            public DanmakuMessage parse(JSONObject response) {
                // The message sent is returned with the id the service gave it; DanmakuView
                // records that id to skip the polled copy.
                message.messageId = response.optString("message_id");
                return message;
            }
        });
    }

    /**
     * Sends a paid gift in the room; the answer carries the order and the balance left.
     */
    public void sendGift(LiveRoom room, final GiftOrder order, ResultCallback<GiftOrder> callback) {
        query("gift", json("anchor_id", room.anchorId, "begin_ts", room.beginTs, "order_id", order.orderId,
                "gift_id", order.giftId, "num", order.num, "price", order.price, "batter", order.batter,
                "action_type", order.actionType), callback, new Parser<GiftOrder>() {
            @Override
            public GiftOrder parse(JSONObject response) {
                // The service's order id replaces the local one only when present; balance and
                // timestamp become 0 when absent.
                order.orderId = response.optString("order_id", order.orderId);
                order.balance = response.optLong("balance");
                order.timestamp = response.optLong("timestamp");
                return order;
            }
        });
    }

    static DanmakuMessage parseDanmaku(JSONObject o) {
        JSONObject ext = o.optJSONObject("ext");
        // A non-empty gift_info in ext makes a GiftDanmakuMessage; anything else a plain
        // DanmakuMessage.
        DanmakuMessage message = ext != null && !TextUtils.isEmpty(ext.optString("gift_info"))
                ? new GiftDanmakuMessage() : new DanmakuMessage();
        message.type = o.optInt("type");
        message.barrageInfo = o.optString("barrage_info");
        message.anchorId = o.optLong("anchor_id");
        message.pid = o.optString("pid");
        message.nick = o.optString("nick");
        message.avatarUrl = o.optString("avatar_url");
        message.timestamp = o.optLong("timestamp");
        message.openId = o.optLong("open_id");
        message.messageId = o.optString("message_id");
        if (ext != null) {
            // Every ext value is kept as a string, nested objects in their text form, before
            // parseExt reads them.
            message.ext = new HashMap<>();
            Iterator<String> keys = ext.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                message.ext.put(key, ext.optString(key));
            }
            message.parseExt();
            // giftInfo is set only for gift messages; DanmakuView treats one whose giftInfo is
            // null as ordinary.
            if (message instanceof GiftDanmakuMessage) {
                ((GiftDanmakuMessage) message).giftInfo = message.parseGiftInfo();
            }
        }
        return message;
    }

    static JSONObject toJson(DanmakuMessage m) {
        // A null ext is sent as an empty object rather than left out.
        JSONObject ext = m.ext == null ? new JSONObject() : new JSONObject(m.ext);
        // String fields that are null are left out of the body, since json drops keys whose value
        // is null.
        return json("type", m.type, "barrage_info", m.barrageInfo, "anchor_id", m.anchorId, "pid", m.pid,
                "nick", m.nick, "avatar_url", m.avatarUrl, "timestamp", m.timestamp, "open_id", m.openId,
                "platform", m.platform, "channel", m.channel, "user_name", m.userName, "gift_name", m.giftName,
                "room_id", m.roomId, "ext", ext);
    }
}
