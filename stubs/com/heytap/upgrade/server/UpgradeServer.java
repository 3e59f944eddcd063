package com.heytap.upgrade.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Stand-in for the upgrade server, on 127.0.0.1 (a free port). It offers one APK, described by
 * offer.properties in its data dir (versionCode, versionName, upgradeFlag, apk = the file's name):
 * GET /upgrade/check?version_code=N&amp;product_code=P answers whether the offer is newer than N,
 * with its URL, size and MD5; GET /upgrade/apk/NAME serves the file, with ranges (slowly with
 * -Dupgrade.server.kbps=N).
 */
public final class UpgradeServer {
    private final HttpServer server;
    private final Properties offer = new Properties();
    private final File apk;
    private final String md5;

    public UpgradeServer(File dataDir) throws IOException {
        try (InputStream in = new FileInputStream(new File(dataDir, "offer.properties"))) {
            offer.load(in);
        }
        apk = new File(dataDir, offer.getProperty("apk"));
        md5 = md5(Files.readAllBytes(apk.toPath()));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/upgrade/check", this::check);
        server.createContext("/upgrade/apk/", this::download);
    }

    /** Starts serving; returns the root URL. */
    public String start() {
        server.start();
        return getRootUrl();
    }

    public String getRootUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void check(HttpExchange exchange) throws IOException {
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        long installed;
        try {
            installed = Long.parseLong(query.get("version_code"));
        } catch (NumberFormatException e) {
            send(exchange, 400, "{\"error\":\"version_code missing\"}");
            return;
        }
        if (query.get("product_code") == null) {
            send(exchange, 400, "{\"error\":\"product_code missing\"}");
            return;
        }
        long offered = Long.parseLong(offer.getProperty("versionCode"));
        if (installed >= offered) {
            send(exchange, 200, "{\"needUpgrade\":false}");
            return;
        }
        send(exchange, 200, String.format("{\"needUpgrade\":true,\"upgradeFlag\":%s,\"versionCode\":%d,"
                        + "\"versionName\":\"%s\",\"apkUrl\":\"%s/upgrade/apk/%s\",\"apkSize\":%d,\"md5\":\"%s\"}",
                offer.getProperty("upgradeFlag", "0"), offered, offer.getProperty("versionName"), getRootUrl(),
                apk.getName(), apk.length(), md5));
    }

    private void download(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/upgrade/apk/".length());
        if (!name.equals(apk.getName())) {
            send(exchange, 404, "not found");
            return;
        }
        long length = apk.length();
        long from = 0;
        String range = exchange.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=")) {
            from = Long.parseLong(range.substring(6, range.indexOf('-')));
            if (from >= length) {
                exchange.getResponseHeaders().set("Content-Range", "bytes */" + length);
                send(exchange, 416, "");
                return;
            }
            exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (length - 1) + "/" + length);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
        exchange.sendResponseHeaders(range != null ? 206 : 200, length - from);
        try (RandomAccessFile file = new RandomAccessFile(apk, "r"); OutputStream out = exchange.getResponseBody()) {
            file.seek(from);
            // -Dupgrade.server.kbps=N serves at N KB/s, as a slow network would.
            int kbps = Integer.getInteger("upgrade.server.kbps", 0);
            byte[] buffer = new byte[kbps > 0 ? 1024 : 8192];
            for (int n; (n = file.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
                if (kbps > 0) {
                    out.flush();
                    sleep(1000 / kbps);
                }
            }
        }
    }

    private static void sleep(long millis) throws IOException {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return map;
    }

    private static void send(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String md5(byte[] bytes) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
