package server.smarthome;

import static com.oplus.textintent.server.TextIntentServer.icon;
import static com.oplus.textintent.server.TextIntentServer.send;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.heytap.smarthome.api.scan.util.HMacUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPOutputStream;


/**
 * Stand-in for the smart-home cloud, on 127.0.0.1 (JDK http server). It answers from its device
 * catalogue (stubs/server/smarthome/devices.json): the network configuration (its four rule maps,
 * each gzip + URL-safe Base64 as the SDK reads them), device discovery (v1 and v2: each sent device
 * that a catalogue entry matches by type and name prefix or maker code comes back with that
 * entry's model, maker, category, icon and scoring), device ignore (kept in IGNORED), the SDK
 * feature list, the time property and the device icons (a solid square per model). Signed
 * requests are checked: a bad signature gives code 401, a missing token code 1001.
 */
public final class SmartHomeCloudServer {
    public static final List<JsonObject> IGNORED = new CopyOnWriteArrayList<>();
    private static final String HEADERS_SIGNED = "appid,timestamp,token,nonce,imei";
    private static HttpServer server;
    private static JsonObject catalogue;
    private static String base;

    private SmartHomeCloudServer() {
    }

    /** Starts the server once on a free port; returns its base URL. */
    public static synchronized String start() throws IOException {
        if (server == null) {
            catalogue = JsonParser.parseString(new String(Files.readAllBytes(
                    Paths.get("stubs/server/smarthome/devices.json")), StandardCharsets.UTF_8)).getAsJsonObject();
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", SmartHomeCloudServer::handle);
            server.start();
            base = "http://127.0.0.1:" + server.getAddress().getPort();
        }
        return base;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        try {
            if (path.startsWith("/icon/")) {
                send(exchange, 200, "image/png", icon(path.substring(6).hashCode(), 48));
                return;
            }
            JsonObject answer;
            String refusal = check(exchange, path, body);
            if (refusal != null) {
                answer = envelope(refusal.startsWith("1001") ? 1001 : 401, refusal);
            } else if (path.endsWith("/configuration/networkConfiguration")) {
                answer = configuration();
            } else if (path.endsWith("/deviceDiscovery/discovery")) {
                answer = discovery(JsonParser.parseString(body).getAsJsonObject());
            } else if (path.endsWith("/deviceDiscovery/deviceIgnore")) {
                JsonArray devices = JsonParser.parseString(body).getAsJsonObject().getAsJsonArray("ignoreRequestBos");
                for (JsonElement device : devices) {
                    IGNORED.add(device.getAsJsonObject());
                }
                answer = envelope(0, "ok");
            } else if (path.endsWith("/deviceDiscovery/sdkFeatureInfo")) {
                answer = envelope(0, "ok");
                answer.add("sdkFeatureMap", catalogue.get("sdkFeatureMap"));
            } else if (path.endsWith("/deviceDiscovery/breenoTimeProperty")) {
                answer = catalogue.getAsJsonObject("timeProperty").deepCopy();
                answer.addProperty("code", 0);
            } else {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            send(exchange, 200, "application/json", new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            send(exchange, 200, "application/json", new Gson().toJson(envelope(400, String.valueOf(e))).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Checks the signature (and the token, on the calls that send one); null when the request passes. */
    private static String check(HttpExchange exchange, String path, String body) {
        if (path.endsWith("/breenoTimeProperty")) {
            return null;
        }
        Map<String, String> headers = new HashMap<>();
        for (String name : HEADERS_SIGNED.split(",")) {
            String value = exchange.getRequestHeaders().getFirst(name);
            if (value != null) {
                headers.put(name, value);
            }
        }
        boolean needsToken = path.endsWith("/discovery") || path.endsWith("/deviceIgnore");
        if (needsToken && (headers.get("token") == null || headers.get("token").isEmpty())) {
            return "1001 not signed in";
        }
        Map<String, String> query = null;
        String rawQuery = exchange.getRequestURI().getRawQuery();
        if (rawQuery != null) {
            query = new HashMap<>();
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                query.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        String expected = HMacUtil.getMacSha256(headers, query, body.isEmpty() ? null : body);
        return expected.equals(exchange.getRequestHeaders().getFirst("signature")) ? null : "bad signature";
    }

    private static JsonObject configuration() throws IOException {
        JsonObject answer = envelope(0, "ok");
        for (String rule : new String[]{"networkRule", "bluetoothRule", "qrCodeRule", "localAreaNetworkRule"}) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (GZIPOutputStream gzip = new GZIPOutputStream(bytes)) {
                gzip.write(new Gson().toJson(catalogue.get(rule)).getBytes(StandardCharsets.UTF_8));
            }
            answer.addProperty(rule, Base64.getUrlEncoder().withoutPadding().encodeToString(bytes.toByteArray()));
        }
        return answer;
    }

    private static JsonObject discovery(JsonObject request) {
        JsonArray found = new JsonArray();
        for (JsonElement element : request.getAsJsonArray("devices")) {
            JsonObject device = element.getAsJsonObject();
            JsonObject model = find(device);
            if (model == null) {
                continue;
            }
            JsonObject bo = new JsonObject();
            bo.add("type", device.get("type"));
            bo.add("name", device.get("name"));
            bo.add("mac", device.get("mac"));
            bo.add("ssdpDeviceId", device.get("ssdpDeviceId"));
            for (String key : new String[]{"modelName", "manufacturerName", "manufacturerCode", "categoryName", "scoreRules"}) {
                bo.add(key, model.get(key));
            }
            bo.addProperty("icon", base + "/icon/" + model.get("modelName").getAsString() + ".png");
            found.add(bo);
        }
        JsonObject answer = envelope(0, "ok");
        answer.add("deviceDiscoveryBos", found);
        return answer;
    }

    private static JsonObject find(JsonObject device) {
        String name = device.has("name") && !device.get("name").isJsonNull() ? device.get("name").getAsString() : "";
        String maker = device.has("manufactureCode") && !device.get("manufactureCode").isJsonNull()
                ? device.get("manufactureCode").getAsString() : "";
        for (JsonElement element : catalogue.getAsJsonArray("devices")) {
            JsonObject model = element.getAsJsonObject();
            String match = model.get("match").getAsString();
            if (model.get("type").getAsInt() == device.get("type").getAsInt()
                    && (name.startsWith(match) || maker.equals(match))) {
                return model;
            }
        }
        return null;
    }

    private static JsonObject envelope(int code, String msg) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", code);
        answer.addProperty("msg", msg);
        return answer;
    }
}
