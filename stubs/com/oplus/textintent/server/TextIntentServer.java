package com.oplus.textintent.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Stand-in for the text-intent servers, on 127.0.0.1 (JDK HttpServer): the share-token deep-link lookup, the
 * deep-link intent lookup, the short-URL resolver, the track links, the model download and (a plain stand-in)
 * the ad server with one offer per package. Answers are computed from the request and the platform table below;
 * every track and ad link it hands out points back here and is recorded in {@link #HITS}. With
 * -Dtextintent.server.ad.delay=MS the ad server answers that late, as a slow one would.
 */
public final class TextIntentServer {
    /** Requests to the track, ad-link and install links, in order ("/track?event=1&is=0"). */
    public static final List<String> HITS = new CopyOnWriteArrayList<>();
    private static final Gson GSON = new Gson();
    /** platform type: app package, app name, card title, opens by deep link, deep-link template (%s: the code) */
    private static final Map<Integer, String[]> PLATFORMS = Map.of(
            1, new String[]{"com.example.shop", "Example Shop", "Open the shared item in Example Shop", "true",
                    "exampleshop://share/item?code=%s"},
            11, new String[]{"com.taobao.taobao", "Token Shop", "Open the shared token in Token Shop", "false", ""},
            3, new String[]{"com.smile.gifmaker", "Short Video", "Watch the shared video", "false", ""});
    private static final Map<String, String> SERVICES = Map.of("FLIGHT_NUM", "flightapp://flight/detail?flight_no=%s",
            "TRAIN_NUM", "trainapp://train/detail?no=%s", "EXPRESS_CODE", "expressapp://express/query?nu=%s");
    private static String base;

    private TextIntentServer() {
    }

    /** Starts the server once, on a free port; returns its base URL ("http://127.0.0.1:port/"). */
    public static synchronized String start() throws IOException {
        if (base == null) {
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", TextIntentServer::handle);
            server.start();
            base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        }
        return base;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        String path = uri.getPath();
        JsonObject body = "POST".equals(exchange.getRequestMethod())
                ? GSON.fromJson(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8), JsonObject.class)
                : null;
        try {
            if (path.equals("/kouling/deeplink")) {
                send(exchange, 200, "application/json", kouLing(body).getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/deeplink/intent")) {
                String template = SERVICES.get(body.get("serviceType").getAsString());
                send(exchange, 200, "application/json", envelope(template == null ? null : GSON.toJsonTree(Map.of(
                        "serviceLinks", List.of(Map.of("link", String.format(template, body.get("content").getAsString())))))));
            } else if (path.equals("/shorturl")) {
                String code = body.get("url").getAsString().replaceAll(".*/", "");
                send(exchange, 200, "application/json", envelope(GSON.toJsonTree("kwai://work?shareCode=" + code)));
            } else if (path.equals("/track")) {
                HITS.add(path + "?" + uri.getRawQuery());
                send(exchange, 200, "application/json", "{\"ret\":0}".getBytes());
            } else if (path.equals("/adlink")) {
                HITS.add(path + "?" + uri.getRawQuery());
                send(exchange, 200, "text/plain", "ok".getBytes());
            } else if (path.equals("/ad/offer")) {
                try {
                    Thread.sleep(Long.getLong("textintent.server.ad.delay", 0));
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                send(exchange, 200, "application/json", adOffer(body.get("codeId").getAsString()).getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/model/ted")) {
                send(exchange, 200, "application/octet-stream", "TED model v1\n".getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/icon/")) {
                send(exchange, 200, "image/png", icon(path.hashCode(), 96));
            } else {
                send(exchange, 404, "text/plain", "not found".getBytes());
            }
        } catch (RuntimeException e) {
            send(exchange, 400, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The platform of the request, its deep link made from the code the matched rule finds in the text. */
    private static String kouLing(JsonObject req) {
        int platform = req.get("platform").getAsInt();
        String[] row = PLATFORMS.get(platform);
        if (row == null) {
            return "{\"ret\":404,\"msg\":\"unknown platform " + platform + "\"}";
        }
        String content = req.get("content").getAsString();
        JsonArray rules = req.getAsJsonArray("matchedList");
        String code = content;
        if (rules != null && req.has("matchedIndex") && req.get("matchedIndex").getAsInt() >= 0) {
            Matcher m = Pattern.compile(rules.get(req.get("matchedIndex").getAsInt()).getAsString()).matcher(content);
            code = m.find() ? (m.groupCount() > 0 ? m.group(1) : m.group()) : content;
        }
        String icon = base + "icon/" + platform + ".png";
        JsonObject vo = new JsonObject();
        vo.add("platform", GSON.toJsonTree(Map.of("type", platform, "appPackage", List.of(row[0]), "appName", row[1],
                "downloadIcon", icon, "cardTitle", row[2], "deepLink", Boolean.parseBoolean(row[3]))));
        if (!row[4].isEmpty()) {
            vo.addProperty("deeplink", String.format(row[4], code));
        }
        vo.addProperty("title", row[1]);
        vo.add("cardIcon", GSON.toJsonTree(Map.of("largeIcon", icon)));
        vo.add("tracks", GSON.toJsonTree(List.of(
                Map.of("event", 1, "timeInterval", 0, "urls", List.of(base + "track?event=1&code=" + code + "&is=$is$")),
                Map.of("event", 2, "timeInterval", 0, "urls", List.of(base + "track?event=2&code=" + code + "&is=$is$")),
                Map.of("event", 901, "timeInterval", 0,
                        "urls", List.of(base + "track?event=901&code=" + code + "&tc=$tc$&sc=$sc$")))));
        JsonArray list = new JsonArray();
        list.add(vo);
        return new String(envelope(list), StandardCharsets.UTF_8);
    }

    /** One offer for the package: its download token and the exposure, click and download links. */
    private static String adOffer(String pkg) {
        String link = base + "adlink?pkg=" + pkg + "&nt=$nt$&t=$t$&e=";
        Map<String, Object> ad = Map.of("id", "ad-" + pkg, "downloadToken", "dl-" + Integer.toHexString(pkg.hashCode()),
                "pkg", pkg, "tracks", List.of(Map.of("event", 1, "timeInterval", 0, "urls", List.of(link + "exposure")),
                        Map.of("event", 2, "timeInterval", 0, "urls", List.of(link + "click")),
                        Map.of("event", 3, "timeInterval", 0, "urls", List.of(link + "download"))));
        return GSON.toJson(Map.of("ret", 0, "msg", "ok", "data", Map.of("expireSeconds", 3600, "id", "offer-" + pkg,
                "posMap", Map.of("install_panel", Map.of("ads", List.of(ad), "posType", 1, "templateId", "t1")))));
    }

    private static byte[] envelope(Object data) {
        return data == null ? "{\"ret\":404,\"msg\":\"no data\"}".getBytes(StandardCharsets.UTF_8)
                : ("{\"ret\":0,\"msg\":\"ok\",\"data\":" + GSON.toJson(data) + "}").getBytes(StandardCharsets.UTF_8);
    }

    /** A solid square (size pixels) in a colour of the seed, as PNG; the smart-home stand-in draws its icons too. */
    public static byte[] icon(int seed, int size) throws IOException {
        BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        Color color = Color.getHSBColor((seed & 0xff) / 255f, 0.6f, 0.8f);
        for (int x = 0; x < size; x++) {
            for (int y = 0; y < size; y++) {
                image.setRGB(x, y, color.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    public static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
