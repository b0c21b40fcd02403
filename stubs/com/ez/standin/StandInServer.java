/*
 * Stand-in for the SDK's REST server (the host behind AppSpUtils.getHost: /api/v3/ertc/info,
 * /api/v3/conference/speedTest/info, /api/v3/rtc/token) and its event-log server
 * (<address>/multistatistics.do), used by the tests and the example. One small HTTP server on
 * 127.0.0.1 with a free port; every reply is built from the request's own parameters, and every
 * request and log post is kept where a test can read it. Runs point AppSpUtils.saveHost at url().
 */
package com.ez.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.GZIPInputStream;

public final class StandInServer {

    /** One REST request as received. Header names are matched case-insensitively. */
    public static final class Received {
        public final String method;
        public final String path;
        public final Map<String, String> params;
        public final Map<String, String> headers;

        Received(String method, String path, Map<String, String> params, Map<String, String> headers) {
            this.method = method;
            this.path = path;
            this.params = Collections.unmodifiableMap(params);
            this.headers = Collections.unmodifiableMap(headers);
        }
    }

    /** One post to the event-log server. */
    public static final class LogBatch {
        public final boolean gzip;
        public final List<JSONObject> entries;

        LogBatch(boolean gzip, List<JSONObject> entries) {
            this.gzip = gzip;
            this.entries = Collections.unmodifiableList(entries);
        }
    }

    /** Seconds, handed out as dclogConfig.interval. */
    public volatile int logInterval = 60;

    private final HttpServer server;
    private final ExecutorService executor;
    private final List<Received> requests = new CopyOnWriteArrayList<>();
    private final List<LogBatch> batches = new CopyOnWriteArrayList<>();
    /** Per room (appId/strRoomId): customId to client id, in order of first request. */
    private final Map<String, Map<String, Integer>> clientIds = new HashMap<>();
    private final AtomicInteger tickets = new AtomicInteger();

    private StandInServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        executor = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "stand-in-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
    }

    public static StandInServer start() {
        try {
            StandInServer s = new StandInServer();
            s.server.start();
            return s;
        } catch (IOException e) {
            throw new IllegalStateException("stand-in server cannot start", e);
        }
    }

    public int port() { return server.getAddress().getPort(); }

    public String url() { return "http://127.0.0.1:" + port(); }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public List<Received> requests() { return new ArrayList<>(requests); }

    public List<LogBatch> logBatches() { return new ArrayList<>(batches); }

    public List<JSONObject> logEntries() {
        List<JSONObject> all = new ArrayList<>();
        for (LogBatch b : batches) all.addAll(b.entries);
        return all;
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod();
            String path = ex.getRequestURI().getPath();
            byte[] body;
            try (InputStream in = ex.getRequestBody()) {
                body = in.readAllBytes();
            }
            if ("/multistatistics.do".equals(path) && "POST".equals(method)) {
                handleLogs(ex, body);
                return;
            }
            Map<String, String> params = decodeForm(ex.getRequestURI().getRawQuery());
            if ("POST".equals(method)) params.putAll(decodeForm(new String(body, StandardCharsets.UTF_8)));
            Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            ex.getRequestHeaders().forEach((k, v) -> headers.put(k, String.join(",", v)));
            requests.add(new Received(method, path, params, headers));

            JSONObject reply;
            if ("/api/v3/ertc/info".equals(path) && "POST".equals(method)) {
                reply = conferenceInfo(params);
            } else if ("/api/v3/conference/speedTest/info".equals(path) && "GET".equals(method)) {
                reply = speedTestInfo(params);
            } else if ("/api/v3/rtc/token".equals(path) && "POST".equals(method)) {
                reply = rtcToken(params);
            } else {
                send(ex, 404, "text/plain", "not found: " + method + " " + path);
                return;
            }
            send(ex, 200, "application/json", reply.toString());
        } catch (Exception e) {
            try {
                send(ex, 500, "text/plain", "stand-in error: " + e);
            } catch (Exception ignored) {
                ex.close();
            }
        }
    }

    private JSONObject conferenceInfo(Map<String, String> p) throws Exception {
        String appId = p.get("appId");
        String room = p.get("strRoomId");
        String customId = p.get("customId");
        int line = lineOf(p.get("groupLineId"));
        if (missing(appId)) return meta(10017, "appId not exist");
        if (missing(room)) return meta(10001, "strRoomId is required");
        if (missing(customId)) return meta(10001, "customId is required");
        if (line == 0) return meta(10001, "groupLineId must be 1 or 2, got " + p.get("groupLineId"));
        String roomKey = appId + "/" + room;
        int clientId;
        synchronized (clientIds) {
            Map<String, Integer> ids = clientIds.computeIfAbsent(roomKey, k -> new HashMap<>());
            clientId = ids.computeIfAbsent(customId, k -> 1001 + ids.size());
        }
        byte[] keySeed = MessageDigest.getInstance("SHA-256")
                .digest(("key:" + roomKey).getBytes(StandardCharsets.UTF_8));
        JSONObject conf = new JSONObject().put("appId", appId).put("strRoomId", room)
                .put("internalRoomId", internalRoomId(room))
                .put("vtmIp", "127.0.0.1").put("vtmPort", port())
                .put("controlServerIp", "127.0.0.1").put("controlServerPort", port())
                .put("publicKey", new JSONObject()
                        .put("key", Base64.getEncoder().encodeToString(keySeed)).put("version", 1))
                .put("roomUUID", UUID.nameUUIDFromBytes(roomKey.getBytes(StandardCharsets.UTF_8)).toString());
        JSONObject dclog = new JSONObject().put("enable", true).put("interval", logInterval)
                .put("ip", "127.0.0.1").put("isp", "loopback").put("province", "local").put("address", url());
        JSONObject data = new JSONObject().put("clientId", clientId).put("lineId", line * 100 + 1)
                .put("conferenceInfos", conf).put("dclogConfig", dclog);
        return meta(200, "success").put("data", data);
    }

    private JSONObject speedTestInfo(Map<String, String> p) throws Exception {
        int line = lineOf(p.get("groupLineId"));
        if (line == 0) return meta(10001, "groupLineId must be 1 or 2, got " + p.get("groupLineId"));
        String ticket = "st-" + line + "-" + tickets.incrementAndGet() + "-"
                + UUID.randomUUID().toString().substring(0, 8);
        return meta(200, "success").put("lineId", line * 100 + 1).put("speedTestInfo",
                new JSONObject().put("ticket", ticket).put("vtmIp", "127.0.0.1").put("vtmPort", port()));
    }

    private JSONObject rtcToken(Map<String, String> p) throws Exception {
        String userId = p.get("userId");
        String roomId = p.get("roomId");
        if (missing(userId)) return meta(10001, "userId is required");
        if (missing(roomId)) return meta(10001, "roomId is required");
        String joined = userId + ":" + roomId + ":" + p.get("supplier") + ":" + p.get("rtctoken");
        String token = Base64.getEncoder().encodeToString(joined.getBytes(StandardCharsets.UTF_8));
        return meta(200, "success").put("data", new JSONObject().put("token", token));
    }

    private void handleLogs(HttpExchange ex, byte[] body) throws IOException {
        String enc = ex.getRequestHeaders().getFirst("Content-Encoding");
        boolean gzip = enc != null && enc.toLowerCase().contains("gzip");
        List<JSONObject> entries = new ArrayList<>();
        try {
            String text;
            if (gzip) {
                try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(body))) {
                    text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                }
            } else {
                text = decodeForm(new String(body, StandardCharsets.UTF_8)).get("json_logs");
            }
            JSONArray array = new JSONArray(text.trim());
            for (int i = 0; i < array.length(); i++) entries.add(array.getJSONObject(i));
        } catch (Exception e) {
            send(ex, 400, "text/plain", "bad log body: " + e.getMessage());
            return;
        }
        batches.add(new LogBatch(gzip, entries));
        send(ex, 200, "application/json", "{\"meta\":{\"code\":200,\"message\":\"success\"}}");
    }

    private static JSONObject meta(int code, String message) throws Exception {
        return new JSONObject().put("meta", new JSONObject().put("code", code).put("message", message));
    }

    /** Missing, empty, or the text "null" (what the SDK sends for a null value). */
    private static boolean missing(String v) {
        return v == null || v.trim().isEmpty() || "null".equals(v);
    }

    /** 1 or 2, else 0. */
    private static int lineOf(String v) {
        return "1".equals(v) ? 1 : "2".equals(v) ? 2 : 0;
    }

    private static int internalRoomId(String room) {
        if (room.matches("\\d{1,10}")) {
            long n = Long.parseLong(room);
            if (n <= Integer.MAX_VALUE) return (int) n;
        }
        return Math.floorMod(room.hashCode(), Integer.MAX_VALUE - 1) + 1;
    }

    private static Map<String, String> decodeForm(String raw) {
        Map<String, String> out = new LinkedHashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            out.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return out;
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
        ex.close();
    }
}
