// Stand-in for the app's REST backend (and the chat socket and PubNub subscribe calls it uses):
// one in-memory server on 127.0.0.1, seeded from stubs/server/data.json, started by the README
// command or in-process by the tests. Every answer is computed from the request and the state.
package server;

import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.io.*;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.*;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.*;
import java.util.function.Predicate;

import static java.nio.charset.StandardCharsets.UTF_8;

public class BackendServer {

    /** One request: method, api (the path after /api/, else after /), raw body and p, its
     *  parameters (query, form body and the route's {captures}). */
    public record Req(String method, String api, String body, Map<String, String> p) {
        public String get(String key) {
            return p.getOrDefault(key, "");
        }
    }

    public interface Handler {
        Reply handle(Req r) throws Exception;
    }

    public record Reply(int code, String type, String body) {
        public static Reply json(int code, JsonElement e) {
            return new Reply(code, "application/json", GSON.toJson(e));
        }

        public static Reply json(JsonElement e) {
            return json(200, e);
        }

        public static Reply text(String s) {
            return new Reply(200, "text/plain", s);
        }
    }

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    /**
     * "[METHOD ]path" -> handler; path is what follows /api/ (or / for other paths), a {name}
     * segment is captured into the parameters. The first match in insertion order answers.
     */
    public final Map<String, Handler> routes = new LinkedHashMap<>();

    private final JsonObject db;
    private final Map<String, List<Map<String, String>>> recorded = new HashMap<>();
    private final List<JsonObject> published = new ArrayList<>();
    private long timetoken = System.currentTimeMillis() * 10000L;
    private volatile boolean running = true;
    private int seq;
    private HttpServer http;
    private ExecutorService executor;
    private ChatSocket socket;

    public BackendServer(JsonObject seed) {
        db = seed;
        routes.put("getApp", this::getApp);
        routes.put("getEvent", this::getEvent);
        routes.put("getLocalizations", r -> {
            String lang = r.get("language_id"), event = r.get("eventid"), since = r.get("timestamp");
            return Reply.json(obj("localizations", filter("localizations", o -> s(o, "language_id").equals(lang)
                    && (s(o, "event_id").isEmpty() || s(o, "event_id").equals(event))
                    && s(o, "timestampupdated").compareTo(since) > 0)));
        });
        routes.put("getAppearance", r -> Reply.json(obj("appearance", filter("appearance", o -> s(o, "appid").equals(r.get("appid"))))));
        routes.put("checkin/checkinRegistrant", r -> checkin(r, "checkin"));
        routes.put("checkin/checkoutRegistrant", r -> checkin(r, "checkout"));
        routes.put("checkin/checkoutAllRegistrants", this::checkoutAll);
        routes.put("checkin/delete", this::deleteCheckin);
        routes.put("checkin/checkedInRegistrants", r -> checkinList(r, "checkin", false));
        routes.put("checkin/currentlyInRegistrants", r -> checkinList(r, null, true));
        routes.put("checkin/checkedOutRegistrants", r -> checkinList(r, "checkout", false));
        routes.put("registrant/search", r -> {
            String q = r.get("search").toLowerCase(Locale.ROOT);
            return ok(obj("registrants", filter("registrants", o -> inEvent(o, r) && (s(o, "firstname") + " " + s(o, "name") + " "
                    + s(o, "company") + " " + s(o, "email") + " " + s(o, "scancode")).toLowerCase(Locale.ROOT).contains(q))));
        });
        routes.put("registrant/sync", this::syncRegistrants);
        routes.put("rating/add", this::addRating);
        routes.put("rating/results", this::ratingResults);
        routes.put("rating/reviews", this::reviews);
        routes.put("app/checkupdate", this::checkUpdate);
        routes.put("activatePushAndroid", r -> {
            boolean valid = r.get("key").equals(md5("tcadm" + r.get("appid"))) && first("apps", "id", r.get("appid")) != null;
            if (valid) record("push", r);
            return Reply.text(valid ? "ok" : "error");
        });
        routes.put("conversation/getChannels", this::channels);
        routes.put("0.1/messagingservice/getSettings", r -> messaging(r, null));
        routes.put("0.1/messagingservice/startCall", r -> messaging(r, "callButton"));
        routes.put("0.1/messagingservice/addCallback", r -> messaging(r, "callBackButton"));
        routes.put("0.1/messagingservice/getChatForDevice", r -> messaging(r, "chat"));
        routes.put("0.1/messagingservice/sendToServer", r -> messaging(r, "chat"));
        routes.put("1.0/analyticsservice/log", r -> record("log", r));
        routes.put("1.0/analyticsservice/isInGeofence", r -> record("isInGeofence", r));
        ContactsApi.register(routes, this);
    }

    /** Starts the server on httpPort (REST and PubNub) and wsPort (chat socket at /chat). */
    public static BackendServer start(int httpPort, int wsPort) throws IOException, InterruptedException {
        BackendServer server = new BackendServer(load());
        server.http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 0);
        server.executor = Executors.newCachedThreadPool();
        server.http.setExecutor(server.executor);
        server.http.createContext("/", server::serve);
        server.http.start();
        server.socket = server.new ChatSocket(new InetSocketAddress("127.0.0.1", wsPort));
        server.socket.setReuseAddr(true);
        server.socket.start();
        server.socket.started.await(5, TimeUnit.SECONDS);
        return server;
    }

    public void stop() throws InterruptedException {
        running = false;
        synchronized (published) {
            published.notifyAll();
        }
        http.stop(0);
        executor.shutdownNow();
        socket.stop(1000);
    }

    public static void main(String[] args) throws Exception {
        final BackendServer server = start(8089, 8090);
        System.out.println("Backend stand-in on http://127.0.0.1:8089/api/ and ws://127.0.0.1:8090/chat");
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            try {
                server.stop();
            } catch (InterruptedException ignored) {
            }
        }));
        Thread.currentThread().join();
    }

    private static JsonObject load() throws IOException {
        Path file = Paths.get(System.getProperty("server.data", "stubs/server/data.json"));
        try (Reader in = Files.exists(file) ? Files.newBufferedReader(file, UTF_8)
                : new InputStreamReader(BackendServer.class.getResourceAsStream("data.json"), UTF_8)) {
            return new JsonParser().parse(in).getAsJsonObject();
        }
    }

    // ---- recorded state, for tests ----

    /** Copies of the requests recorded under kind: log, isInGeofence, push, call, callback, message. */
    public synchronized List<Map<String, String>> recorded(String kind) {
        return new ArrayList<>(recorded.getOrDefault(kind, new ArrayList<>()));
    }

    /** A copy of a state table: checkins, ratings, chat, registrants, ... */
    public synchronized JsonArray table(String name) {
        return rows(name).deepCopy();
    }

    /** An operator's chat message to a device: stored and announced on the device's sockets. */
    public synchronized void sendToDevice(String bundle, String deviceid, String message) {
        addChat(bundle, deviceid, "0", message);
    }

    /** Publishes a PubNub message; subscribers of the channel get it on their next poll. */
    public void publish(String channel, JsonObject message) {
        synchronized (published) {
            JsonObject m = obj("c", channel);
            // Each publish takes the next number, so after start timetokens count messages rather
            // than follow the clock, unlike PubNub's, which come from each publish time in units
            // of 100 nanoseconds (milliseconds times 10000, as the start value is built).
            m.addProperty("tt", ++timetoken);
            m.add("d", message.deepCopy());
            published.add(m);
            published.notifyAll();
        }
    }

    // ---- HTTP ----

    private void serve(HttpExchange x) throws IOException {
        Reply reply;
        try {
            String path = x.getRequestURI().getPath();
            Req r = new Req(x.getRequestMethod(), path.substring(path.startsWith("/api/") ? 5 : 1),
                    new String(x.getRequestBody().readAllBytes(), UTF_8), new HashMap<>());
            parseForm(x.getRequestURI().getRawQuery(), r.p());
            String type = x.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.contains("x-www-form-urlencoded")) parseForm(r.body(), r.p());
            Handler h = find(r);
            if (path.startsWith("/v2/subscribe/")) {
                reply = subscribe(r);
            } else if (path.startsWith("/v2/presence/")) {
                // Every presence call (heartbeat, leave, state) gets this same fixed answer and
                // changes nothing, whereas PubNub's presence calls act on the channel's occupancy
                // and state.
                reply = Reply.json(obj("status", 200, "message", "OK", "service", "Presence"));
            } else if (h == null) {
                reply = Reply.json(404, obj("status", "404", "error", "Unknown api " + path));
            } else {
                synchronized (this) {
                    reply = h.handle(r);
                }
            }
        } catch (Exception e) {
            reply = Reply.json(500, obj("status", "500", "error", String.valueOf(e)));
        }
        byte[] body = reply.body().getBytes(UTF_8);
        x.getResponseHeaders().set("Content-Type", reply.type() + "; charset=utf-8");
        x.sendResponseHeaders(reply.code(), body.length == 0 ? -1 : body.length);
        try (OutputStream out = x.getResponseBody()) {
            out.write(body);
        }
    }

    private Handler find(Req r) {
        for (Map.Entry<String, Handler> route : routes.entrySet()) {
            String[] key = route.getKey().split(" ", 2);
            if (key.length == 2 && !key[0].equalsIgnoreCase(r.method())) continue;
            String[] pattern = key[key.length - 1].split("/"), parts = r.api().split("/");
            Map<String, String> captures = new HashMap<>();
            boolean match = pattern.length == parts.length;
            for (int i = 0; match && i < parts.length; i++) {
                if (pattern[i].startsWith("{")) {
                    captures.put(pattern[i].substring(1, pattern[i].length() - 1), parts[i]);
                } else {
                    match = pattern[i].equals(parts[i]);
                }
            }
            if (match) {
                r.p().putAll(captures);
                return route.getValue();
            }
        }
        return null;
    }

    /** A repeated key (a list parameter) gives its values joined by ",". */
    private static void parseForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        Map<String, String> values = new HashMap<>();
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            values.merge(URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), UTF_8), i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), UTF_8), (a, b) -> a + "," + b);
        }
        into.putAll(values);
    }

    // ---- app and event data ----

    /** The apps that hold an event with the access code (or the appid's app), with all their events. */
    private Reply getApp(Req r) {
        Set<String> apps = new HashSet<>();
        String code = r.get("accesscode");
        if (code.isEmpty()) apps.add(r.get("appid"));
        for (JsonObject e : list("events")) if (!code.isEmpty() && s(e, "accesscode").equalsIgnoreCase(code)) apps.add(s(e, "appid"));
        JsonObject out = obj("app", filter("apps", o -> apps.contains(s(o, "id"))));
        out.add("events", filter("events", o -> apps.contains(s(o, "appid"))));
        out.add("appearance", filter("appearance", o -> apps.contains(s(o, "appid"))));
        out.addProperty("timestamp", now());
        return Reply.json(out);
    }

    private Reply getEvent(Req r) {
        String id = r.get("eventid"), user = r.get("userid");
        if (first("events", "id", id) == null) return Reply.json(obj("error", "Unknown event " + id));
        JsonObject out = obj("timestamp", now());
        out.add("events", filter("events", o -> s(o, "id").equals(id)));
        for (String t : new String[]{"launchers", "sessions", "attendees", "registrants", "attendeessettings", "checkinsettings",
                "ratingsnreviewssettings", "votingpolls", "activityfeedchannels", "personal_download"}) {
            out.add(t, filter(t, o -> s(o, "eventid").equals(id)));
        }
        out.add("persprog", filter("persprog", o -> s(o, "eventid").equals(id) && !user.isEmpty() && s(o, "userid").equals(user)));
        return Reply.json(out);
    }

    // ---- check-in ----

    private Reply checkin(Req r, String action) {
        JsonObject reg = null;
        for (JsonObject o : list("registrants")) if (inEvent(o, r) && s(o, "scancode").equals(r.get("scancode"))) reg = o;
        if (reg == null) return fail("Unknown scan code " + r.get("scancode"));
        JsonObject last = null;
        for (JsonObject c : list("checkins")) if (atParent(c, r) && s(c, "registrantid").equals(s(reg, "id"))) last = c;
        boolean in = last != null && s(last, "action").equals("checkin");
        if (action.equals("checkout") && !in) return fail("Registrant is not checked in");
        JsonObject c = (in && action.equals("checkin") ? last : addCheckin(r, reg, action)).deepCopy();
        c.remove("timestamp"); // the app keeps its own local time on the row
        if (action.equals("checkin")) c.addProperty("alreadycheckedin", in ? 1 : 0);
        JsonObject data = obj("registrant", reg.deepCopy());
        data.add(action, c);
        return ok(data);
    }

    private JsonObject addCheckin(Req r, JsonObject reg, String action) {
        JsonObject c = obj("id", String.valueOf(++seq), "eventid", s(reg, "eventid"), "parenttype", r.get("parenttype"),
                "parentid", r.get("parentid"), "scancode", s(reg, "scancode"), "registrantid", s(reg, "id"),
                "attendeeid", s(reg, "attendeeid"), "action", action,
                "timestamp", r.get("timestamp").isEmpty() ? now() : r.get("timestamp"));
        rows("checkins").add(c);
        return c;
    }

    private Reply checkoutAll(Req r) {
        JsonArray out = new JsonArray();
        for (JsonObject c : latestAtParent(r, null).values()) {
            if (s(c, "action").equals("checkin")) {
                out.add(addCheckin(r, first("registrants", "id", s(c, "registrantid")), "checkout").deepCopy());
            }
        }
        return ok(obj("checkout", out));
    }

    private Reply deleteCheckin(Req r) {
        JsonObject c = first("checkins", "id", r.get("id"));
        if (c == null && !r.get("id").isEmpty()) return fail("Unknown check-in " + r.get("id"));
        rows("checkins").remove(c);
        return ok(new JsonObject());
    }

    /** Per registrant at the parent: the latest row of the action (any action when null). */
    private Map<String, JsonObject> latestAtParent(Req r, String action) {
        Map<String, JsonObject> latest = new LinkedHashMap<>();
        for (JsonObject c : list("checkins")) {
            if (atParent(c, r) && (action == null || s(c, "action").equals(action))) latest.put(s(c, "registrantid"), c);
        }
        return latest;
    }

    private Reply checkinList(Req r, String action, boolean currentlyIn) {
        JsonArray checkins = new JsonArray(), registrants = new JsonArray();
        List<JsonObject> rows = new ArrayList<>(latestAtParent(r, action).values());
        rows.removeIf(c -> currentlyIn && !s(c, "action").equals("checkin"));
        for (JsonObject c : page(rows, r, "timestamp")) {
            checkins.add(c.deepCopy());
            registrants.add(first("registrants", "id", s(c, "registrantid")).deepCopy());
        }
        JsonObject data = obj("checkins", checkins);
        data.add("registrant", registrants);
        return ok(data);
    }

    private Reply syncRegistrants(Req r) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject o : list("registrants")) if (inEvent(o, r)) rows.add(o);
        JsonArray out = new JsonArray();
        page(rows, r, "timestampupdated").forEach(o -> out.add(o.deepCopy()));
        return ok(obj("registrant", out));
    }

    /** Rows whose time field is newer than lastsynctimestamp, oldest first, at most pagesize. */
    private static List<JsonObject> page(List<JsonObject> rows, Req r, String time) {
        String since = r.get("lastsynctimestamp");
        int size = r.get("pagesize").isEmpty() ? Integer.MAX_VALUE : Integer.parseInt(r.get("pagesize"));
        rows.removeIf(o -> s(o, time).compareTo(since) <= 0);
        rows.sort(Comparator.comparing(o -> s(o, time)));
        return rows.subList(0, Math.min(size, rows.size()));
    }

    // ---- ratings and reviews ----

    private Predicate<JsonObject> item(Req r) {
        String type = r.p().containsKey("speakerid") ? "speaker" : "session", id = r.get(type + "id");
        return o -> s(o, "eventid").equals(r.get("eventid")) && s(o, "type").equals(type) && s(o, "itemid").equals(id);
    }

    /** The entry is the request's user's: by registrant id when given, else by device. */
    private static boolean own(JsonObject o, Req r) {
        return r.get("registrantid").isEmpty() ? s(o, "udid").equals(r.get("udid")) : s(o, "registrantid").equals(r.get("registrantid"));
    }

    private Reply addRating(Req r) throws Exception {
        String type = r.p().containsKey("speakerid") ? "speaker" : "session";
        if (r.get(type + "id").isEmpty() || (r.get("score").isEmpty() && r.get("review").isEmpty())) return fail("Nothing to rate.");
        for (JsonObject o : list("ratings")) {
            if (item(r).test(o) && ((!r.get("registrantid").isEmpty() && s(o, "registrantid").equals(r.get("registrantid")))
                    || (!r.get("udid").isEmpty() && s(o, "udid").equals(r.get("udid"))))) {
                return fail("Already rated.");
            }
        }
        JsonObject settings = first("ratingsnreviewssettings", "eventid", r.get("eventid"));
        boolean moderated = settings != null && s(settings, type + "moderation").equals("1");
        JsonObject o = obj("id", String.valueOf(++seq), "eventid", r.get("eventid"), "type", type, "itemid", r.get(type + "id"),
                "registrantid", r.get("registrantid"), "udid", r.get("udid"), "anonymous", r.get("anonymous"),
                "score", r.get("score"), "review", URLDecoder.decode(r.get("review"), UTF_8),
                "status", moderated ? "pending" : "approved", "created", now());
        rows("ratings").add(o);
        return ok(obj("id", s(o, "id")));
    }

    private Reply ratingResults(Req r) {
        int[] stars = new int[6];
        double sum = 0;
        int count = 0;
        String own = "0";
        for (JsonObject o : list("ratings")) {
            if (item(r).test(o) && !s(o, "score").isEmpty()) {
                double score = Double.parseDouble(s(o, "score"));
                sum += score;
                count++;
                stars[(int) Math.max(0, Math.min(5, Math.round(score)))]++;
                own = own(o, r) ? s(o, "score") : own;
            }
        }
        JsonObject data = obj("averagerating", count == 0 ? "0" : String.valueOf(Math.round(sum * 100 / count) / 100.0),
                "numberofrates", String.valueOf(count), "ownrating", own, "ratingstatus", own.equals("0") ? "0" : "1");
        for (int i = 1; i <= 5; i++) data.addProperty("rated_" + i, String.valueOf(stars[i]));
        return ok(data);
    }

    /** The item's reviews, or only the user's when registrantid or udid is sent; any status. */
    private Reply reviews(Req r) {
        boolean mine = !r.get("registrantid").isEmpty() || !r.get("udid").isEmpty();
        JsonArray out = new JsonArray();
        for (JsonObject o : list("ratings")) {
            if (item(r).test(o) && !s(o, "review").isEmpty() && (!mine || own(o, r))) {
                JsonObject rr = obj("rr_id", s(o, "id"), "rr_eventid", s(o, "eventid"), "rr_ratingreviewstatus", s(o, "status"),
                        "rr_registrantid", s(o, "registrantid"), "rr_review", s(o, "review"), "rr_score", s(o, "score"),
                        "rr_udid", s(o, "udid"), "rr_timestampcreated", s(o, "created"));
                rr.addProperty("rr_" + s(o, "type") + "id", s(o, "itemid"));
                JsonObject entry = obj("ratings", rr);
                JsonObject reg = first("registrants", "id", s(o, "registrantid"));
                if (reg != null && !s(o, "anonymous").equals("1")) {
                    JsonObject who = new JsonObject();
                    for (String f : new String[]{"barcode", "company", "country", "email", "external_id", "firstname", "name",
                            "phonenr", "registrationstatus", "scancode", "imageurl"}) {
                        who.addProperty("reg_" + f, s(reg, f));
                    }
                    entry.add("registrant", who);
                }
                out.add(entry);
            }
        }
        return Reply.json(obj("status", "200", "data", out));
    }

    // ---- app update, conversations, messaging ----

    private Reply checkUpdate(Req r) {
        JsonObject app = db.getAsJsonObject("appupdate").getAsJsonObject(r.get("bundleid"));
        String version = r.get("appversion");
        if (app == null || !version.matches("\\d+(\\.\\d+)*")) return Reply.json(obj("status", "400", "error", "Unknown app or version"));
        String[] mine = version.split("\\."), latest = s(app, "version").split("\\.");
        int cmp = 0;
        for (int i = 0; cmp == 0 && i < Math.max(mine.length, latest.length); i++) {
            cmp = Integer.compare(i < mine.length ? Integer.parseInt(mine[i]) : 0, i < latest.length ? Integer.parseInt(latest[i]) : 0);
        }
        if (cmp >= 0) return Reply.json(obj("status", "304", "message", "Up to date"));
        return ok(obj("shouldupdate", "1", "notifyuser", s(app, "notifyuser"), "storeurl", s(app, "storeurl")));
    }

    /** The event's conversations that the registrant takes part in, participants in full. */
    private Reply channels(Req r) {
        String me = r.get("registrantid");
        if (me.isEmpty()) return fail("No registrant");
        JsonArray out = new JsonArray();
        for (JsonObject c : list("conversations")) {
            JsonArray people = new JsonArray();
            boolean member = false;
            for (JsonElement e : c.getAsJsonArray("participants")) {
                JsonObject p = e.getAsJsonObject(), reg = first("registrants", "id", s(p, "id"));
                JsonObject full = reg == null ? obj("id", s(p, "id")) : reg.deepCopy();
                full.addProperty("status", s(p, "status"));
                people.add(full);
                member |= s(p, "id").equals(me) && s(p, "status").equals("joined");
            }
            if (member && (r.get("eventid").isEmpty() || s(c, "eventid").equals(r.get("eventid")))) {
                JsonObject copy = c.deepCopy();
                copy.add("participants", people);
                out.add(copy);
            }
        }
        return ok(obj("conversation", out));
    }

    /** The messaging service of a bundle; setting names the bundle's switch that the api needs on. */
    private Reply messaging(Req r, String setting) {
        JsonObject b = db.getAsJsonObject("messagingbundles").getAsJsonObject(r.get("bundle"));
        if (b == null) return Reply.json(404, obj("error", "Unknown bundle"));
        if (setting != null && !s(b, setting).equals("1")) return Reply.json(403, obj("error", setting + " is off"));
        String device = r.get("deviceid");
        switch (r.api().substring(r.api().lastIndexOf('/') + 1)) {
            case "startCall":
                record("call", r);
                return Reply.json(obj("tel", "tel:" + s(b, "tel")));
            case "addCallback":
                record("callback", r);
                return ok(new JsonObject());
            case "getChatForDevice":
                JsonArray messages = new JsonArray();
                for (JsonObject m : list("chat")) {
                    if (s(m, "bundle").equals(r.get("bundle")) && s(m, "deviceid").equals(device)) {
                        messages.add(obj("from_userid", s(m, "from_userid"), "message", s(m, "message"), "ctime", s(m, "ctime")));
                    }
                }
                return Reply.json(obj("messages", messages));
            case "sendToServer":
                record("message", r);
                if (r.get("message").trim().isEmpty() || r.get("from_deviceid").isEmpty()) return Reply.json(400, obj("error", "Empty message"));
                addChat(r.get("bundle"), r.get("from_deviceid"), r.get("from_deviceid"), r.get("message"));
                return ok(new JsonObject());
            default:
                JsonObject settings = b.deepCopy(); // the bundle's switches; one it lacks stays missing
                settings.remove("tel");
                return Reply.json(obj("settings", settings));
        }
    }

    private void addChat(String bundle, String deviceid, String from, String message) {
        JsonObject m = obj("bundle", bundle, "deviceid", deviceid, "from_userid", from, "message", message, "ctime", now());
        rows("chat").add(m);
        for (WebSocket ws : socket.getConnections()) if (deviceid.equals(ws.getAttachment())) ws.send(GSON.toJson(m));
    }

    /** The chat socket: a client names its device with "taptargetdeviceid=<id>" after opening. */
    private class ChatSocket extends WebSocketServer {
        final CountDownLatch started = new CountDownLatch(1);

        ChatSocket(InetSocketAddress address) {
            super(address);
        }

        @Override
        public void onOpen(WebSocket conn, ClientHandshake handshake) {
            if (!handshake.getResourceDescriptor().startsWith("/chat")) conn.close(1008, "Unknown path");
        }

        @Override
        public void onMessage(WebSocket conn, String message) {
            if (message.startsWith("taptargetdeviceid=")) conn.setAttachment(message.substring("taptargetdeviceid=".length()));
        }

        @Override
        public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        }

        @Override
        public void onError(WebSocket conn, Exception ex) {
            ex.printStackTrace();
            if (conn == null) started.countDown(); // the socket did not start: do not wait for it
        }

        @Override
        public void onStart() {
            started.countDown();
        }
    }

    // ---- PubNub subscribe (v2 envelope, long poll of at most about a second) ----

    private Reply subscribe(Req r) throws InterruptedException {
        String[] segments = r.api().split("/"); // v2, subscribe, subkey, channels, 0
        // Only the channels in the path are read: the channel-group parameter that PubNub also
        // accepts is ignored, so a subscribe to groups alone, with "," as its channel segment,
        // never gets messages here.
        Set<String> channels = new HashSet<>(List.of(segments[3].split(",")));
        long since = r.get("tt").isEmpty() ? 0 : Long.parseLong(r.get("tt"));
        JsonArray messages = new JsonArray();
        long now;
        synchronized (published) {
            // PubNub's service holds an empty subscribe open for a few minutes before it answers;
            // this one answers empty after one second, so clients poll far more often.
            long deadline = System.currentTimeMillis() + 1000;
            while (since != 0 && running) {
                for (JsonObject m : published) {
                    if (m.get("tt").getAsLong() > since && channels.contains(s(m, "c"))) {
                        JsonObject envelope = obj("a", "0", "f", 0, "p", obj("t", s(m, "tt"), "r", 1), "k", segments[2], "c", s(m, "c"));
                        envelope.add("d", m.get("d"));
                        messages.add(envelope);
                    }
                }
                long left = deadline - System.currentTimeMillis();
                if (messages.size() > 0 || left <= 0) break;
                published.wait(left);
            }
            now = timetoken;
        }
        JsonObject out = obj("t", obj("t", String.valueOf(now), "r", 1));
        out.add("m", messages);
        return Reply.json(out);
    }

    // ---- helpers ----

    private Reply record(String kind, Req r) {
        recorded.computeIfAbsent(kind, k -> new ArrayList<>()).add(new LinkedHashMap<>(r.p()));
        return ok(new JsonObject());
    }

    JsonArray rows(String table) {
        if (!db.has(table)) db.add(table, new JsonArray());
        return db.getAsJsonArray(table);
    }

    List<JsonObject> list(String table) {
        List<JsonObject> out = new ArrayList<>();
        rows(table).forEach(e -> out.add(e.getAsJsonObject()));
        return out;
    }

    private JsonArray filter(String table, Predicate<JsonObject> keep) {
        JsonArray out = new JsonArray();
        list(table).stream().filter(keep).forEach(o -> out.add(o.deepCopy()));
        return out;
    }

    JsonObject first(String table, String key, String value) {
        return list(table).stream().filter(o -> s(o, key).equals(value)).findFirst().orElse(null);
    }

    private static boolean inEvent(JsonObject o, Req r) {
        return r.get("eventid").isEmpty() || s(o, "eventid").equals(r.get("eventid"));
    }

    private static boolean atParent(JsonObject c, Req r) {
        return s(c, "parenttype").equals(r.get("parenttype")) && s(c, "parentid").equals(r.get("parentid"));
    }

    static String s(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    /** An object of key, value pairs (JSON, numbers, or anything else as its string). */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            if (v instanceof JsonElement) {
                o.add((String) kv[i], (JsonElement) v);
            } else if (v instanceof Number) {
                o.addProperty((String) kv[i], (Number) v);
            } else if (v instanceof Boolean) {
                o.addProperty((String) kv[i], (Boolean) v);
            } else {
                o.addProperty((String) kv[i], String.valueOf(v));
            }
        }
        return o;
    }

    private static Reply ok(JsonObject data) {
        return Reply.json(obj("status", "200", "data", data));
    }

    private static Reply fail(String error) {
        return Reply.json(obj("status", "400", "error", error));
    }

    static String now() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date());
    }

    static String md5(String s) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(UTF_8))) hex.append(String.format("%02x", b));
        return hex.toString();
    }
}
