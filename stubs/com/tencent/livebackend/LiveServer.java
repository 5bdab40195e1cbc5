/*
 * Stand-in for the live service (the maker's live-room server, which can't be had): a small HTTP
 * server on this machine that answers LiveDataManager's JSON POSTs under /live/ (room_list, rank,
 * anchor, join, danmaku, danmaku_send, gift) from its own rooms, viewers and danmaku. The app
 * finds it through the setting "live_server_url". Rooms are opened by the anchors' side, which is
 * not part of the app: here openRoom() does that, for the rooms given on the command line (main).
 */
package com.tencent.livebackend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class LiveServer {
    /** The state of a room that is live. */
    public static final int LIVE = 3;
    private final HttpServer server;
    private final Map<Long, JSONObject> rooms = new LinkedHashMap<>();
    private final Map<Long, List<JSONObject>> danmaku = new LinkedHashMap<>();
    private final Map<Long, Integer> viewers = new LinkedHashMap<>();
    private long nextId = 1;

    private LiveServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/live/", this::serve);
        server.start();
    }

    /** Starts the service on a port of this machine (0: any free port). */
    public static LiveServer start(int port) throws IOException {
        return new LiveServer(port);
    }

    /**
     * Runs the service as a program of its own at the address of the setting's default
     * (127.0.0.1:8787), with the anchors' rooms given as arguments "anchorId,uid,nick,room name,stream url".
     */
    public static void main(String[] args) throws IOException, JSONException {
        LiveServer live = start(8787);
        for (String arg : args) {
            String[] room = arg.split(",", 5);
            live.openRoom(Long.parseLong(room[0]), room[1], room[2], room[3], room[4]);
        }
        System.out.println("live service at " + live.url() + " with the rooms of anchors " + live.rooms.keySet());
    }

    /** The value for the setting "live_server_url". */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/live/";
    }

    public void stop() {
        server.stop(0);
    }

    /** The anchor's side: a room goes live with one stream. */
    public synchronized JSONObject openRoom(long anchorId, String uid, String nick, String roomName, String flvUrl)
            throws JSONException {
        JSONObject room = new JSONObject().put("anchor_id", anchorId).put("uid", uid).put("nick", nick)
                .put("room_name", roomName).put("state", LIVE).put("begin_ts", System.currentTimeMillis() / 1000)
                .put("hot_score", 0)
                .put("streams", new JSONArray().put(new JSONObject().put("bitrate", 1000).put("flv_url", flvUrl)));
        rooms.put(anchorId, room);
        return room;
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/live/".length());
        byte[] reply;
        try {
            JSONObject req = new JSONObject(read(exchange.getRequestBody()));
            reply = answer(path, req).toString().getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, reply.length);
        } catch (NoSuchMethodException e) {
            reply = new byte[0];
            exchange.sendResponseHeaders(404, -1);
        } catch (JSONException e) {
            reply = new byte[0];
            exchange.sendResponseHeaders(400, -1);
        }
        OutputStream out = exchange.getResponseBody();
        out.write(reply);
        out.close();
    }

    private synchronized JSONObject answer(String path, JSONObject req) throws JSONException, NoSuchMethodException {
        long anchorId = req.optLong("anchor_id");
        JSONObject room = rooms.get(anchorId);
        JSONObject ok = new JSONObject().put("ret", 0);
        switch (path) {
            case "room_list": {
                JSONArray ids = req.optJSONArray("anchor_ids");
                JSONArray list = new JSONArray();
                for (JSONObject r : rooms.values()) {
                    boolean wanted = ids == null || ids.length() == 0;
                    for (int i = 0; ids != null && i < ids.length(); i++) {
                        wanted |= ids.optLong(i) == r.optLong("anchor_id");
                    }
                    if (wanted) {
                        list.put(r);
                    }
                }
                return ok.put("rooms", page(list, req.optInt("start"), req.optInt("count", list.length())));
            }
            case "rank": {
                if (room == null) {
                    return error(1001, "no room of anchor " + anchorId);
                }
                // The activity rank: the room's users (the senders' open_id) ranked by the danmaku they sent.
                Map<String, JSONObject> byUser = new LinkedHashMap<>();
                for (JSONObject d : danmaku.containsKey(anchorId) ? danmaku.get(anchorId) : new ArrayList<JSONObject>()) {
                    JSONObject item = byUser.get(d.optString("open_id"));
                    if (item == null) {
                        item = new JSONObject().put("title", d.optString("open_id")).put("jump_url", d.optString("nick"))
                                .put("icon_url", d.optString("avatar_url")).put("heat", 0);
                        byUser.put(d.optString("open_id"), item);
                    }
                    item.put("heat", item.optInt("heat") + 1);
                }
                List<JSONObject> sorted = new ArrayList<>(byUser.values());
                sorted.sort((a, b) -> Integer.compare(b.optInt("heat"), a.optInt("heat")));
                for (int i = 0; i < sorted.size(); i++) {
                    sorted.get(i).put("flags", i + 1);
                }
                JSONArray users = new JSONArray(sorted);
                users = page(users, req.optInt("start"), req.optInt("count", users.length()));
                // Each rank is led by the asker's own entry: its rank (flags) and score, or score 0
                // and no rank. The gift rank holds paid gifts: every gift is refused as unpaid, so
                // it holds the asker's own entry alone.
                String uid = req.optString("uid");
                JSONObject self = new JSONObject().put("title", uid).put("jump_url", req.optString("nick"))
                        .put("icon_url", req.optString("avatar_url")).put("heat", 0).put("flags", 0);
                JSONArray gifts = uid.isEmpty() ? new JSONArray() : new JSONArray().put(self);
                JSONArray active = uid.isEmpty() ? new JSONArray()
                        : new JSONArray().put(byUser.containsKey(uid) ? byUser.get(uid) : self);
                for (int i = 0; i < users.length(); i++) {
                    active.put(users.get(i));
                }
                return ok.put("rooms", new JSONArray().put(room))
                        .put("sort", new JSONObject().put("primary", gifts).put("secondary", active));
            }
            case "anchor":
                return ok.put("is_open", room != null && room.optInt("state") == LIVE);
            case "join": {
                if (room == null) {
                    return error(1001, "no room of anchor " + anchorId);
                }
                int n = (viewers.containsKey(anchorId) ? viewers.get(anchorId) : 0) + (req.optInt("op") == 1 ? 1 : -1);
                viewers.put(anchorId, Math.max(n, 0));
                room.put("hot_score", Math.max(n, 0));
                return ok;
            }
            case "danmaku": {
                JSONArray list = new JSONArray();
                List<JSONObject> all = danmaku.containsKey(anchorId) ? danmaku.get(anchorId) : new ArrayList<JSONObject>();
                for (JSONObject d : all) {
                    if (d.optLong("timestamp") > req.optLong("after_ts")) {
                        list.put(d);
                    }
                }
                return ok.put("danmaku", list);
            }
            case "danmaku_send": {
                if (room == null || req.optString("barrage_info").trim().isEmpty()) {
                    return error(1002, room == null ? "no room of anchor " + anchorId : "empty danmaku");
                }
                String id = "d" + nextId++;
                req.put("message_id", id);
                if (!danmaku.containsKey(anchorId)) {
                    danmaku.put(anchorId, new ArrayList<JSONObject>());
                }
                danmaku.get(anchorId).add(req);
                return ok.put("message_id", id);
            }
            case "gift":
                // A gift is bought through the payment service first; its order is not one that
                // this service has seen paid, so every gift is refused.
                return error(1003, "order " + req.optString("order_id") + " not paid");
            default:
                throw new NoSuchMethodException(path);
        }
    }

    private static JSONArray page(JSONArray list, int start, int count) {
        JSONArray out = new JSONArray();
        for (int i = Math.max(start, 0); i < list.length() && out.length() < count; i++) {
            out.put(list.opt(i));
        }
        return out;
    }

    private static JSONObject error(int ret, String msg) throws JSONException {
        return new JSONObject().put("ret", ret).put("msg", msg);
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.size() == 0 ? "{}" : out.toString("UTF-8");
    }
}
