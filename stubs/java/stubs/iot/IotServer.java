/*
 * Plain stand-in for the IoT cloud that relays commands to smart switches and sensors, for tests and
 * the start command. It keeps each device's units (tag, id, body, lastSync) and online state, seeded
 * from stubs/data/iot-seed.json, and answers the app's IoT client over HTTP on 127.0.0.1:
 *   GET  /iot/time                 -> {"time": epoch ms}
 *   GET  /iot/devices/{id}         -> {"deviceID", "online", "units": [{"unitTag", "unitID", "body", "lastSync"}]}
 *   POST /iot/devices/{id}/units   <- [{"unitTag", "action": "set"|"get", "body"}]
 * "set" stores the body under the tag; "get" has an online device report the named units again, which
 * refreshes their lastSync. A delay timer (12:x) with trigger > 0 applies its action unit once
 * trigger x 10 s have passed, and then reads 0. Every request must carry X-IOT-User and X-IOT-Passhash
 * of a seeded user, or it gets 401.
 */
package stubs.iot;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class IotServer {

    public static final String DEFAULT_SEED = "stubs/data/iot-seed.json";

    private static final Pattern DEVICE = Pattern.compile("/iot/devices/([^/]+)");
    private static final Pattern UNITS = Pattern.compile("/iot/devices/([^/]+)/units");
    private static final long TIMER_UNIT_MS = 10000L;

    private final ObjectMapper mapper = new ObjectMapper();
    private final Map<String, String> users = new HashMap<String, String>();
    private final Map<String, Device> devices = new LinkedHashMap<String, Device>();
    private HttpServer server;

    private static final class Unit {
        String tag;
        int id;
        ObjectNode body;
        long lastSync;
    }

    private static final class Device {
        String deviceID;
        boolean online;
        final Map<String, Unit> units = new LinkedHashMap<String, Unit>();
        /** When the running delay timer fires, by its tag; absent when none runs. */
        final Map<String, Long> timerDue = new HashMap<String, Long>();
    }

    public IotServer(File seed) throws IOException {
        JsonNode root = mapper.readTree(seed);
        for (JsonNode user : root.path("users")) {
            users.put(user.path("username").asText(), user.path("passhash").asText());
        }
        long now = System.currentTimeMillis();
        for (JsonNode d : root.path("devices")) {
            Device device = new Device();
            device.deviceID = d.path("deviceID").asText();
            device.online = d.path("online").asBoolean(true);
            int id = 0;
            for (JsonNode u : d.path("units")) {
                Unit unit = new Unit();
                unit.tag = u.path("unitTag").asText();
                unit.id = id++;
                unit.body = (ObjectNode) u.path("body").deepCopy();
                unit.lastSync = now;
                device.units.put(unit.tag, unit);
            }
            devices.put(device.deviceID, device);
        }
    }

    public void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/iot/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                int code;
                JsonNode reply;
                try {
                    if (!authorized(exchange)) {
                        code = 401;
                        reply = error("user auth failed");
                    } else {
                        Object[] r = route(exchange);
                        code = (Integer) r[0];
                        reply = (JsonNode) r[1];
                    }
                } catch (IOException e) {
                    code = 400;
                    reply = error("bad request: " + e.getMessage());
                }
                byte[] out = mapper.writeValueAsBytes(reply);
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                // no kept-alive connection outlives a restart of this stand-in between tests
                exchange.getResponseHeaders().set("Connection", "close");
                exchange.sendResponseHeaders(code, out.length);
                OutputStream os = exchange.getResponseBody();
                os.write(out);
                os.close();
            }
        });
        server.start();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /**
     * A copy of the body the device holds under the tag as plain maps, lists and values, or null;
     * for tests.
     */
    @SuppressWarnings("unchecked")
    public synchronized Map<String, Object> unitBody(String deviceID, String unitTag) {
        Device device = devices.get(deviceID);
        if (device == null) {
            return null;
        }
        settleTimers(device, System.currentTimeMillis());
        Unit unit = device.units.get(unitTag);
        return unit == null ? null : mapper.convertValue(unit.body, Map.class);
    }

    /** The lastSync of a unit in epoch ms, or -1 when absent; for tests. */
    public synchronized long unitLastSync(String deviceID, String unitTag) {
        Device device = devices.get(deviceID);
        if (device == null) {
            return -1;
        }
        settleTimers(device, System.currentTimeMillis());
        Unit unit = device.units.get(unitTag);
        return unit == null ? -1 : unit.lastSync;
    }

    /** Stands for the device reporting a new reading (or state) for the unit; for tests. */
    public synchronized void deviceReport(String deviceID, String unitTag, String bodyJson) throws IOException {
        Unit unit = devices.get(deviceID).units.get(unitTag);
        unit.body = (ObjectNode) mapper.readTree(bodyJson);
        unit.lastSync = System.currentTimeMillis();
    }

    private boolean authorized(HttpExchange exchange) {
        String user = exchange.getRequestHeaders().getFirst("X-IOT-User");
        String passhash = exchange.getRequestHeaders().getFirst("X-IOT-Passhash");
        String known = user == null ? null : users.get(user);
        // MD5 hex compares without regard to letter case.
        return known != null && passhash != null && known.equalsIgnoreCase(passhash);
    }

    private synchronized Object[] route(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        long now = System.currentTimeMillis();
        if ("GET".equals(method) && "/iot/time".equals(path)) {
            ObjectNode time = mapper.createObjectNode();
            time.put("time", now);
            return new Object[] {200, time};
        }
        Matcher m = DEVICE.matcher(path);
        if ("GET".equals(method) && m.matches()) {
            Device device = devices.get(m.group(1));
            if (device == null) {
                return new Object[] {404, error("no such device")};
            }
            settleTimers(device, now);
            return new Object[] {200, deviceJson(device)};
        }
        m = UNITS.matcher(path);
        if ("POST".equals(method) && m.matches()) {
            Device device = devices.get(m.group(1));
            if (device == null) {
                return new Object[] {404, error("no such device")};
            }
            settleTimers(device, now);
            JsonNode commands = mapper.readTree(exchange.getRequestBody());
            if (commands == null || !commands.isArray()) {
                return new Object[] {400, error("a list of units is expected")};
            }
            for (JsonNode command : commands) {
                Unit unit = device.units.get(command.path("unitTag").asText());
                String action = command.path("action").asText();
                if (unit == null) {
                    return new Object[] {400, error("no unit " + command.path("unitTag").asText())};
                }
                if ("set".equals(action)) {
                    if (!command.path("body").isObject()) {
                        return new Object[] {400, error("no body for " + unit.tag)};
                    }
                    unit.body = (ObjectNode) command.path("body").deepCopy();
                    unit.lastSync = now;
                    if (unit.tag.startsWith("12:")) {
                        int trigger = unit.body.path("trigger").asInt();
                        if (trigger > 0) {
                            device.timerDue.put(unit.tag, now + trigger * TIMER_UNIT_MS);
                        } else {
                            device.timerDue.remove(unit.tag);
                        }
                    }
                } else if ("get".equals(action)) {
                    if (device.online) {
                        unit.lastSync = now;
                    }
                } else {
                    return new Object[] {400, error("unknown action " + action)};
                }
            }
            ObjectNode ok = mapper.createObjectNode();
            ok.put("updated", commands.size());
            return new Object[] {200, ok};
        }
        return new Object[] {404, error("not found")};
    }

    /** Fires the delay timers that are due: their action unit's body is stored, and the trigger reads 0. */
    private void settleTimers(Device device, long now) {
        for (Map.Entry<String, Long> due : new HashMap<String, Long>(device.timerDue).entrySet()) {
            if (due.getValue() > now) {
                continue;
            }
            device.timerDue.remove(due.getKey());
            Unit timer = device.units.get(due.getKey());
            JsonNode action = timer.body.path("actionUnit");
            Unit target = device.units.get(action.path("unitTag").asText());
            if (target != null && action.path("body").isObject()) {
                target.body = (ObjectNode) action.path("body").deepCopy();
                target.lastSync = due.getValue();
            }
            timer.body.put("trigger", 0);
            timer.lastSync = due.getValue();
        }
    }

    private JsonNode deviceJson(Device device) {
        ObjectNode json = mapper.createObjectNode();
        json.put("deviceID", device.deviceID);
        json.put("online", device.online);
        ArrayNode units = json.putArray("units");
        for (Unit unit : device.units.values()) {
            ObjectNode u = units.addObject();
            u.put("unitTag", unit.tag);
            u.put("unitID", unit.id);
            u.set("body", unit.body.deepCopy());
            u.put("lastSync", unit.lastSync);
        }
        return json;
    }

    private JsonNode error(String message) {
        ObjectNode json = mapper.createObjectNode();
        json.put("error", message);
        return json;
    }
}
