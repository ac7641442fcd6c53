/*
 * Replacement for the cloud REST API, for tests and the start command: the server that the app's
 * NVHTTPRestClient talks to. It keeps users, tokens, devices (owned, shared, by serial), sharings,
 * motion events, function and push settings, live info, push registrations and upgrade messages
 * in memory, seeded from stubs/data/rest-seed.json, and refuses what the real service
 * would (wrong password, unknown user, name taken, invalid token, unknown device, not the owner...).
 * Wire format: the JSON keys of the app's pojos; a refusal is {"error": ReturnErrorCode, "result": ReturnResult}.
 * The camera stand-in reports through deviceReport(serial, fields).
 */
package stubs.rest;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

/**
 * Each request body is read outside the lock, then routed and answered inside synchronized(this),
 * the lock that the hook and accessor methods also hold, so requests and test hooks change the
 * maps one at a time. The route method drops empty path segments, decodes the rest and matches
 * them against ROUTES, where "*" matches one segment. Four routes (sign-up, login, password reset
 * and client update) are served without a token; every other route first resolves the X-Token
 * header to a live user. Device routes then check access either through owned, for the owner only,
 * or through readable, for the owner or a user with an enabled sharing. A Refusal becomes its
 * status and error body, any other RuntimeException becomes 500 with UNKNOWN_ERROR, and a null
 * answer is sent as an empty JSON object.
 */
public class RestServer {

    public static final String DEFAULT_SEED = "stubs/data/rest-seed.json";

    private static final long TOKEN_LIFETIME_MS = 24L * 3600 * 1000;
    private static final long AWS_LIFETIME_MS   = 3600L * 1000;
    private static final long RESET_INTERVAL_MS = 60L * 1000;
    private static final int  DEFAULT_EVENT_LIMIT = 20;
    /** NVDeviceFirmwareUpgradeState ordinals */
    private static final int  READY_FOR_UPGRADE = 1;
    private static final int  DOWNLOADING = 2;

    /** liveinfo key -> device-node key (NVDeviceLiveinfo / NVDeviceNode JSON names) */
    private static final Map<String, String> LIVE_TO_NODE = new LinkedHashMap<>();
    static {
        LIVE_TO_NODE.put("addr", "DA");
        LIVE_TO_NODE.put("audio", "AO");
        LIVE_TO_NODE.put("version", "CF");
        LIVE_TO_NODE.put("flip", "FP");
        LIVE_TO_NODE.put("key", "KEY");
        LIVE_TO_NODE.put("light", "LT");
        LIVE_TO_NODE.put("nversion", "NF");
        LIVE_TO_NODE.put("online", "OE");
        LIVE_TO_NODE.put("sdcard", "SD");
        LIVE_TO_NODE.put("server", "SA");
        LIVE_TO_NODE.put("unread", "UR");
        LIVE_TO_NODE.put("upgrade", "US");
        LIVE_TO_NODE.put("wifisl", "WL");
        LIVE_TO_NODE.put("ssid", "WD");
    }

    private static class User {
        long id;
        String name;
        String passhash;
        String email;
        long resetNext;
        /** udid -> registration */
        Map<String, Object> pnsInfos = new LinkedHashMap<>();
    }

    private static class Token {
        long userId;
        long expires;
    }

    private static class Device {
        long id;
        String serial;
        String name;
        Long ownerId;
        Map<String, Object> live = new LinkedHashMap<>();
        Object function;
        Object pns;
        /** eventID -> event (keys ID, type, param, time) */
        TreeMap<Long, Map<String, Object>> events = new TreeMap<>();
    }

    private static class Sharing {
        long id;
        long deviceId;
        long toUserId;
        boolean enable;
    }

    /** A refusal: HTTP status plus the error code and result the client maps to NVAPIException. */
    private static class Refusal extends Exception {
        final int status;
        final String error;
        final String result;

        Refusal(int status, String error, String result) {
            super(error + "/" + result);
            this.status = status;
            this.error = error;
            this.result = result;
        }
    }

    private static Refusal business(int status, String result) {
        return new Refusal(status, "BUSINESS_ERROR", result);
    }

    private final ObjectMapper mapper = new ObjectMapper();
    private final SecureRandom random = new SecureRandom();

    private final Map<Long, User> users = new LinkedHashMap<>();
    private final Map<String, Token> tokens = new HashMap<>();
    private final Map<Long, Device> devices = new LinkedHashMap<>();
    private final Map<Long, Sharing> sharings = new LinkedHashMap<>();
    private Map<String, Object> clientVersion;
    private final List<Long> upgradeMessages = new ArrayList<>();
    private long nextUserId = 1;
    private long nextSharingId = 1;

    private HttpServer server;

    public RestServer(File seed) throws IOException {
        load(mapper.readTree(seed));
    }

    /*
     * Life cycle
     */

    public synchronized void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        server.start();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /*
     * Hooks and read accessors for the wiring and the tests
     */

    /**
     * A device reports its state: fields by their device-node JSON names ("OE", "WD", "CF", ...) or
     * liveinfo names are merged into its live info.
     */
    public synchronized void deviceReport(String serialNumber, Map<String, Object> liveinfoFields) {
        Device d = deviceBySerialOrNull(serialNumber);
        if (d == null) {
            throw new IllegalArgumentException("unknown device " + serialNumber);
        }
        for (Map.Entry<String, Object> e : liveinfoFields.entrySet()) {
            String key = e.getKey();
            for (Map.Entry<String, String> m : LIVE_TO_NODE.entrySet()) {
                if (m.getValue().equals(key)) {
                    key = m.getKey();
                }
            }
            d.live.put(key, e.getValue());
        }
    }

    /**
     * A snapshot of a device: deviceid, sn, name, owner (user name or null), liveinfo, function,
     * pns, events (list), sharings (list of sharingid/user/enable); null if unknown.
     */
    public synchronized Map<String, Object> findDevice(String serialNumber) {
        Device d = deviceBySerialOrNull(serialNumber);
        if (d == null) {
            return null;
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("deviceid", d.id);
        m.put("sn", d.serial);
        m.put("name", d.name);
        m.put("owner", d.ownerId == null ? null : users.get(d.ownerId).name);
        m.put("liveinfo", copy(d.live));
        m.put("function", copy(d.function));
        m.put("pns", copy(d.pns));
        m.put("events", copy(new ArrayList<Object>(d.events.values())));
        m.put("sharings", sharingList(d));
        return m;
    }

    /** A snapshot of a user (userid, user, pass, email, pnsinfos: list), or null if unknown. */
    public synchronized Map<String, Object> findUser(String username) {
        User u = userByName(username);
        if (u == null) {
            return null;
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("userid", u.id);
        m.put("user", u.name);
        m.put("pass", u.passhash);
        m.put("email", u.email);
        m.put("pnsinfos", copy(new ArrayList<Object>(u.pnsInfos.values())));
        return m;
    }

    /** The deviceID of the last upgrade message, or null if none was sent. */
    public synchronized Long lastUpgradeMessage() {
        return upgradeMessages.isEmpty() ? null : upgradeMessages.get(upgradeMessages.size() - 1);
    }

    /** The device records a motion event now, whose picture is named param; returns its eventID. */
    public synchronized long addEvent(String serialNumber, String param) {
        Device d = deviceBySerialOrNull(serialNumber);
        if (d == null) {
            throw new IllegalArgumentException("unknown device " + serialNumber);
        }
        long id = d.events.isEmpty() ? 1 : d.events.lastKey() + 1;
        Map<String, Object> e = new LinkedHashMap<>();
        e.put("ID", id);
        e.put("type", 0);
        e.put("param", param);
        e.put("time", System.currentTimeMillis());
        d.events.put(id, e);
        return id;
    }

    /*
     * Seed
     */

    private void load(JsonNode seed) {
        for (JsonNode n : seed.path("users")) {
            User u = new User();
            u.id = n.get("userid").asLong();
            u.name = n.get("user").asText();
            u.passhash = n.get("pass").asText().toLowerCase();
            u.email = n.get("email").asText();
            users.put(u.id, u);
            nextUserId = Math.max(nextUserId, u.id + 1);
        }
        clientVersion = toMap(seed.get("client"));
        for (JsonNode n : seed.path("devices")) {
            Device d = new Device();
            d.id = n.get("deviceid").asLong();
            d.serial = n.get("sn").asText();
            d.name = n.path("name").isTextual() ? n.get("name").asText() : null;
            User owner = n.path("owner").isTextual() ? userByName(n.get("owner").asText()) : null;
            d.ownerId = owner == null ? null : owner.id;
            d.live.putAll(toMap(n.get("liveinfo")));
            d.function = n.has("function") ? toMap(n.get("function")) : defaultFunction();
            d.pns = n.has("pns") ? toMap(n.get("pns")) : defaultPns(owner);
            devices.put(d.id, d);
        }
        for (JsonNode n : seed.path("sharings")) {
            Sharing s = new Sharing();
            s.id = n.get("sharingid").asLong();
            s.deviceId = n.get("deviceid").asLong();
            s.toUserId = userByName(n.get("user").asText()).id;
            s.enable = n.path("enable").asBoolean(true);
            sharings.put(s.id, s);
            nextSharingId = Math.max(nextSharingId, s.id + 1);
        }
        for (JsonNode n : seed.path("events")) {
            Map<String, Object> e = toMap(n);
            Device d = devices.get(((Number) e.remove("deviceid")).longValue());
            d.events.put(((Number) e.get("ID")).longValue(), e);
        }
    }

    private static Map<String, Object> defaultFunction() {
        Map<String, Object> f = new LinkedHashMap<>();
        f.put("motion", on(true));
        f.put("sp", on(false));
        f.put("th", on(false));
        return f;
    }

    private static Map<String, Object> defaultPns(User owner) {
        Map<String, Object> email = new LinkedHashMap<>();
        email.put("addr1", owner == null ? "" : owner.email);
        email.put("addr2", "");
        email.put("on", false);
        Map<String, Object> events = new LinkedHashMap<>();
        events.put("sp", true);
        events.put("th", true);
        events.put("motion", true);
        Map<String, Object> p = new LinkedHashMap<>();
        p.put("email", email);
        p.put("mobile", on(true));
        p.put("events", events);
        return p;
    }

    private static Map<String, Object> on(boolean on) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("on", on);
        return m;
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> toMap(JsonNode n) {
        return n == null || n.isNull() ? null : mapper.convertValue(n, LinkedHashMap.class);
    }

    private Object copy(Object o) {
        return o == null ? null : mapper.convertValue(o, Object.class);
    }

    /*
     * HTTP
     */

    private void serve(HttpExchange ex) throws IOException {
        int status = 200;
        Object answer;
        try {
            String body = readBody(ex);
            synchronized (this) {
                answer = route(ex.getRequestMethod(), ex.getRequestURI().getRawPath(), query(ex.getRequestURI().getRawQuery()),
                        ex.getRequestHeaders().getFirst("X-Token"), body);
            }
        } catch (Refusal r) {
            status = r.status;
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("error", r.error);
            if (r.result != null) {
                m.put("result", r.result);
            }
            answer = m;
        } catch (RuntimeException e) {
            status = 500;
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("error", "BUSINESS_ERROR");
            m.put("result", "UNKNOWN_ERROR");
            answer = m;
            e.printStackTrace();
        }
        byte[] out = mapper.writeValueAsBytes(answer == null ? Collections.emptyMap() : answer);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        // No kept-alive connections: after a restart the client would otherwise send on a dead one.
        ex.getResponseHeaders().set("Connection", "close");
        ex.sendResponseHeaders(status, out.length);
        OutputStream os = ex.getResponseBody();
        os.write(out);
        os.close();
    }

    private static String readBody(HttpExchange ex) throws IOException {
        InputStream in = ex.getRequestBody();
        byte[] b = in.readAllBytes();
        in.close();
        return new String(b, StandardCharsets.UTF_8);
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int i = pair.indexOf('=');
                if (i > 0) {
                    q.put(decode(pair.substring(0, i)), decode(pair.substring(i + 1)));
                }
            }
        }
        return q;
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    private JsonNode json(String body) throws Refusal {
        try {
            JsonNode n = mapper.readTree(body);
            if (n == null || n.isMissingNode()) {
                throw business(400, "INVALID_PARAMETER");
            }
            return n;
        } catch (IOException e) {
            throw business(400, "INVALID_PARAMETER");
        }
    }

    private Object route(String method, String rawPath, Map<String, String> q, String token, String body) throws Refusal {
        List<String> p = new ArrayList<>();
        for (String s : rawPath.split("/")) {
            if (!s.isEmpty()) {
                p.add(decode(s));
            }
        }
        String route = shape(method, p);
        if (route.isEmpty()) {
            throw business(404, "INVALID_PARAMETER");
        }
        switch (route) {
            case "POST users":                 return createUser(json(body));
            case "POST users/tokens":          return createUserToken(json(body));
            case "POST users/passwordresets":  return createPasswordReset(json(body));
            case "GET clients/*/update":       return clientUpdate(p.get(1));
            default:
                break;
        }
        User u = authenticate(token);
        switch (route) {
            case "PUT user":                   return updateUser(u, json(body));
            case "POST user/pnsinfos":         return createPnsInfo(u, json(body));
            case "DELETE user/pnsinfos/*":     u.pnsInfos.remove(p.get(2)); return null;
            case "GET user/awscredentials/*":  return awsCredential(p.get(2));
            case "GET devices":                return listDevices(u, q.get("type"));
            case "POST devices":               return addDevice(u, json(body));
            case "GET devices/serial/*":       return deviceID(p.get(2));
            case "PUT devices/*":              return updateDevice(u, p.get(1), json(body));
            case "DELETE devices/*":           return removeDevice(u, p.get(1));
            case "GET devices/*/openinfo":     return openInfo(p.get(1));
            case "GET devices/*/liveinfo":     return single("liveinfo", readable(u, p.get(1)).live);
            case "GET devices/*/function":     return single("function", readable(u, p.get(1)).function);
            case "PUT devices/*/function":     owned(u, p.get(1)).function = required(json(body), "function"); return null;
            case "GET devices/*/pns":          return single("dpns", readable(u, p.get(1)).pns);
            case "PUT devices/*/pns":          owned(u, p.get(1)).pns = required(json(body), "dpns"); return null;
            case "GET devices/*/events":       return events(readable(u, p.get(1)), q);
            case "DELETE devices/*/events/*":  return deleteEvent(owned(u, p.get(1)), p.get(3));
            case "POST devices/*/upgrade":     return upgrade(owned(u, p.get(1)));
            case "GET devices/*/sharings":     return single("sharings", sharingList(owned(u, p.get(1))));
            case "POST sharings":              return createSharing(u, json(body));
            case "DELETE sharings/*":          return deleteSharing(u, p.get(1));
            default:
                throw business(404, "INVALID_PARAMETER");
        }
    }

    /** The routes, most specific first; "*" stands for one variable segment (an id, serial or udid). */
    private static final String[] ROUTES = {
        "POST users", "POST users/tokens", "POST users/passwordresets", "GET clients/*/update",
        "PUT user", "POST user/pnsinfos", "DELETE user/pnsinfos/*", "GET user/awscredentials/*",
        "GET devices", "POST devices", "GET devices/serial/*", "PUT devices/*", "DELETE devices/*",
        "GET devices/*/openinfo", "GET devices/*/liveinfo", "GET devices/*/function", "PUT devices/*/function",
        "GET devices/*/pns", "PUT devices/*/pns", "GET devices/*/events", "DELETE devices/*/events/*",
        "POST devices/*/upgrade", "GET devices/*/sharings",
        "POST sharings", "DELETE sharings/*",
    };

    /** The route that method and path segments match, or "" for none. */
    private static String shape(String method, List<String> p) {
        for (String route : ROUTES) {
            String[] r = route.split("[ /]");
            if (r.length != p.size() + 1 || !r[0].equals(method)) {
                continue;
            }
            boolean match = true;
            for (int i = 0; i < p.size() && match; i++) {
                match = r[i + 1].equals("*") || r[i + 1].equals(p.get(i));
            }
            if (match) {
                return route;
            }
        }
        return "";
    }

    private static Map<String, Object> single(String key, Object value) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put(key, value);
        return m;
    }

    private Object required(JsonNode body, String key) throws Refusal {
        if (!body.path(key).isObject()) {
            throw business(400, "INVALID_PARAMETER");
        }
        return toMap(body.get(key));
    }

    private static String text(JsonNode body, String key) {
        JsonNode n = body.get(key);
        return n == null || n.isNull() || n.asText().trim().isEmpty() ? null : n.asText();
    }

    private static long id(String s) throws Refusal {
        try {
            return Long.parseLong(s);
        } catch (NumberFormatException e) {
            throw business(404, "DEVICE_NOT_FOUND");
        }
    }

    /*
     * Users
     */

    private User userByName(String name) {
        for (User u : users.values()) {
            if (u.name.equalsIgnoreCase(name)) {
                return u;
            }
        }
        return null;
    }

    private User authenticate(String token) throws Refusal {
        Token t = token == null ? null : tokens.get(token);
        if (t == null || t.expires < System.currentTimeMillis() || !users.containsKey(t.userId)) {
            throw new Refusal(401, "TOKEN_INVALID", null);
        }
        return users.get(t.userId);
    }

    private Map<String, Object> newToken(User u) {
        Token t = new Token();
        t.userId = u.id;
        t.expires = System.currentTimeMillis() + TOKEN_LIFETIME_MS;
        String token = UUID.randomUUID().toString();
        tokens.put(token, t);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("token", token);
        m.put("userid", u.id);
        m.put("expires", t.expires);
        return m;
    }

    private Object createUser(JsonNode b) throws Refusal {
        String name = text(b, "user");
        String pass = text(b, "pass");
        String email = text(b, "email");
        if (name == null || pass == null || email == null) {
            throw business(400, "INVALID_PARAMETER");
        }
        if (userByName(name) != null) {
            throw business(409, "USERNAME_TAKEN");
        }
        User u = new User();
        u.id = nextUserId++;
        u.name = name;
        u.passhash = pass.toLowerCase();
        u.email = email;
        users.put(u.id, u);
        return newToken(u);
    }

    private Object createUserToken(JsonNode b) throws Refusal {
        String name = text(b, "user");
        String pass = text(b, "pass");
        User u = name == null ? null : userByName(name);
        if (u == null || pass == null || !u.passhash.equals(pass.toLowerCase())) {
            throw new Refusal(401, "CREDENTIAL_INVALID", null);
        }
        Map<String, Object> m = newToken(u);
        m.put("email", u.email);
        return m;
    }

    private Object updateUser(User u, JsonNode b) throws Refusal {
        String pass = text(b, "pass");
        if (pass == null) {
            throw business(400, "INVALID_PARAMETER");
        }
        u.passhash = pass.toLowerCase();
        return null;
    }

    /** Would mail a reset code to the user (here: only the answer); another reset only after "next". */
    private Object createPasswordReset(JsonNode b) throws Refusal {
        String name = text(b, "user");
        User u = name == null ? null : userByName(name);
        if (u == null) {
            throw business(404, "USER_NOT_FOUND");
        }
        long now = System.currentTimeMillis();
        if (now < u.resetNext) {
            throw business(429, "PASSWORD_RESET_TOO_SOON");
        }
        u.resetNext = now + RESET_INTERVAL_MS;
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("next", u.resetNext);
        m.put("emailmask", mask(u.email));
        return m;
    }

    /** "alice@example.com" -> "a****@example.com" */
    private static String mask(String email) {
        int at = email.indexOf('@');
        if (at <= 0) {
            return "***";
        }
        StringBuilder sb = new StringBuilder().append(email.charAt(0));
        for (int i = 1; i < at; i++) {
            sb.append('*');
        }
        return sb.append(email.substring(at)).toString();
    }

    private Object createPnsInfo(User u, JsonNode b) throws Refusal {
        JsonNode info = b.get("pnsinfo");
        if (info == null || !info.isObject() || text(info, "udid") == null) {
            throw business(400, "INVALID_PARAMETER");
        }
        Map<String, Object> m = toMap(info);
        m.put("cversion", text(b, "cversion"));
        u.pnsInfos.put(text(info, "udid"), m);
        return null;
    }

    private Object awsCredential(String type) throws Refusal {
        if (!type.equals("t10") && !type.equals("t11") && !type.equals("t20")) {
            throw business(400, "INVALID_PARAMETER");
        }
        Map<String, Object> aws = new LinkedHashMap<>();
        aws.put("keyid", "ASIA" + hex(8).toUpperCase());
        aws.put("secret", hex(20));
        aws.put("token", hex(32));
        aws.put("expires", System.currentTimeMillis() + AWS_LIFETIME_MS);
        return single("aws", aws);
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    private Object clientUpdate(String ucid) throws Refusal {
        if (clientVersion == null || !ucid.equals(clientVersion.get("ucid"))) {
            throw business(404, "INVALID_PARAMETER");
        }
        return single("client", copy(clientVersion));
    }

    /*
     * Devices
     */

    private Device deviceBySerialOrNull(String serial) {
        for (Device d : devices.values()) {
            if (d.serial.equals(serial)) {
                return d;
            }
        }
        return null;
    }

    private Device device(String id) throws Refusal {
        Device d = devices.get(id(id));
        if (d == null) {
            throw business(404, "DEVICE_NOT_FOUND");
        }
        return d;
    }

    private Sharing enabledSharing(Device d, User u) {
        for (Sharing s : sharings.values()) {
            if (s.deviceId == d.id && s.toUserId == u.id && s.enable) {
                return s;
            }
        }
        return null;
    }

    /** The owner's device. */
    private Device owned(User u, String id) throws Refusal {
        Device d = device(id);
        if (d.ownerId == null || d.ownerId != u.id) {
            throw business(403, "PERMISSION_DENIED");
        }
        return d;
    }

    /** A device of the owner or shared with the user. */
    private Device readable(User u, String id) throws Refusal {
        Device d = device(id);
        if ((d.ownerId == null || d.ownerId != u.id) && enabledSharing(d, u) == null) {
            throw business(403, "PERMISSION_DENIED");
        }
        return d;
    }

    private Map<String, Object> node(Device d) {
        Map<String, Object> n = new LinkedHashMap<>();
        n.put("DID", d.id);
        n.put("DN", d.name);
        n.put("DSN", d.serial);
        n.put("UID", d.ownerId);
        n.put("UN", d.ownerId == null ? null : users.get(d.ownerId).name);
        for (Map.Entry<String, String> m : LIVE_TO_NODE.entrySet()) {
            if (d.live.containsKey(m.getKey())) {
                n.put(m.getValue(), d.live.get(m.getKey()));
            }
        }
        return n;
    }

    private Object listDevices(User u, String type) throws Refusal {
        List<Object> list = new ArrayList<>();
        if ("owned".equals(type)) {
            for (Device d : devices.values()) {
                if (d.ownerId != null && d.ownerId == u.id) {
                    list.add(node(d));
                }
            }
        } else if ("shared".equals(type)) {
            for (Device d : devices.values()) {
                if (enabledSharing(d, u) != null) {
                    list.add(node(d));
                }
            }
        } else {
            throw business(400, "INVALID_PARAMETER");
        }
        return single("devices", list);
    }

    private Object addDevice(User u, JsonNode b) throws Refusal {
        String serial = text(b, "sn");
        Device d = serial == null ? null : deviceBySerialOrNull(serial);
        if (d == null) {
            throw business(404, "DEVICE_NOT_FOUND");
        }
        if (d.ownerId != null) {
            throw business(409, "DEVICE_ALREADY_OWNED");
        }
        d.ownerId = u.id;
        d.name = text(b, "name") == null ? serial : text(b, "name");
        d.pns = defaultPns(u);
        return null;
    }

    private Object deviceID(String serial) throws Refusal {
        Device d = deviceBySerialOrNull(serial);
        if (d == null) {
            throw business(404, "DEVICE_NOT_FOUND");
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("deviceid", d.id);
        m.put("hasowner", d.ownerId != null);
        return m;
    }

    private Object updateDevice(User u, String id, JsonNode b) throws Refusal {
        Device d = owned(u, id);
        String name = text(b, "name");
        if (name == null) {
            throw business(400, "INVALID_PARAMETER");
        }
        d.name = name;
        return null;
    }

    /** The owner gives the device up (its sharings end); a friend drops the sharing. */
    private Object removeDevice(User u, String id) throws Refusal {
        Device d = device(id);
        if (d.ownerId != null && d.ownerId == u.id) {
            d.ownerId = null;
            d.name = null;
            for (Iterator<Sharing> it = sharings.values().iterator(); it.hasNext();) {
                if (it.next().deviceId == d.id) {
                    it.remove();
                }
            }
            return null;
        }
        Sharing s = enabledSharing(d, u);
        if (s == null) {
            throw business(403, "PERMISSION_DENIED");
        }
        sharings.remove(s.id);
        return null;
    }

    private Object openInfo(String id) throws Refusal {
        return single("CF", device(id).live.get("version"));
    }

    /**
     * order=desc: newest first, below event "from" when from > 0; order=inc: oldest first, above "from".
     * Reading the newest page marks the device's events as read.
     */
    private Object events(Device d, Map<String, String> q) throws Refusal {
        long from;
        int limit;
        try {
            from = q.containsKey("from") ? Long.parseLong(q.get("from")) : 0;
            limit = q.containsKey("limit") ? Integer.parseInt(q.get("limit")) : DEFAULT_EVENT_LIMIT;
        } catch (NumberFormatException e) {
            throw business(400, "INVALID_PARAMETER");
        }
        boolean desc = "desc".equals(q.get("order"));
        Map<Long, Map<String, Object>> range;
        if (desc) {
            range = from > 0 ? d.events.headMap(from, false).descendingMap() : d.events.descendingMap();
        } else {
            range = d.events.tailMap(from, false);
        }
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> e : range.values()) {
            if (list.size() >= limit) {
                break;
            }
            list.add(copy(e));
        }
        if (desc && from <= 0) {
            d.live.put("unread", 0);
        }
        return single("events", list);
    }

    private Object deleteEvent(Device d, String eventId) throws Refusal {
        long id;
        try {
            id = Long.parseLong(eventId);
        } catch (NumberFormatException e) {
            throw business(404, "EVENT_NOT_FOUND");
        }
        if (d.events.remove(id) == null) {
            throw business(404, "EVENT_NOT_FOUND");
        }
        return null;
    }

    /** Records the upgrade order; the device then reports DOWNLOADING. */
    private Object upgrade(Device d) throws Refusal {
        Object state = d.live.get("upgrade");
        if (!(state instanceof Number) || ((Number) state).intValue() != READY_FOR_UPGRADE) {
            throw business(409, "NO_NEW_FIRMWARE");
        }
        upgradeMessages.add(d.id);
        d.live.put("upgrade", DOWNLOADING);
        return null;
    }

    /*
     * Sharings
     */

    private List<Object> sharingList(Device d) {
        List<Object> list = new ArrayList<>();
        for (Sharing s : sharings.values()) {
            if (s.deviceId == d.id) {
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("sharingid", s.id);
                m.put("user", users.get(s.toUserId).name);
                m.put("enable", s.enable);
                list.add(m);
            }
        }
        return list;
    }

    private Device ownedFromBody(User u, JsonNode b) throws Refusal {
        if (!b.path("deviceid").canConvertToLong()) {
            throw business(400, "INVALID_PARAMETER");
        }
        return owned(u, b.get("deviceid").asText());
    }

    private Object createSharing(User u, JsonNode b) throws Refusal {
        Device d = ownedFromBody(u, b);
        String name = text(b, "user");
        User to = name == null ? null : userByName(name);
        if (to == null) {
            throw business(404, "USER_NOT_FOUND");
        }
        if (to.id == u.id) {
            throw business(400, "SHARE_TO_SELF");
        }
        for (Sharing s : sharings.values()) {
            if (s.deviceId == d.id && s.toUserId == to.id) {
                throw business(409, "SHARING_EXISTS");
            }
        }
        Sharing s = new Sharing();
        s.id = nextSharingId++;
        s.deviceId = d.id;
        s.toUserId = to.id;
        s.enable = !b.has("enable") || b.get("enable").isNull() || b.get("enable").asBoolean();
        sharings.put(s.id, s);
        return single("sharingid", s.id);
    }

    private Sharing sharing(String id) throws Refusal {
        Sharing s;
        try {
            s = sharings.get(Long.parseLong(id));
        } catch (NumberFormatException e) {
            s = null;
        }
        if (s == null) {
            throw business(404, "SHARING_NOT_FOUND");
        }
        return s;
    }

    /** The owner revokes, or the friend gives the sharing up. */
    private Object deleteSharing(User u, String id) throws Refusal {
        Sharing s = sharing(id);
        if (s.toUserId != u.id) {
            owned(u, String.valueOf(s.deviceId));
        }
        sharings.remove(s.id);
        return null;
    }
}
