/*
 * Stand-in for the servers the SDK talks to and that can't be had here: the ad engine
 * (GET /{version}/ad_engine?adzoneId=...), the log servers (GET /{s,p,c,e,a}.gif?p=<fields joined
 * by '|'>) and the hosts of the creatives' image, audio, click and monitor URLs. It is not the real
 * ad service: it serves the zones listed in stubs/zones.properties, draws a PNG for each creative
 * image, answers a short silent WAV for each creative audio and a 1x1 GIF for every other call, and
 * records each ad engine, log, monitor and click call it gets (host, path, query, and the p fields
 * split on '|').
 *
 * Run alone: java stubs/com/pelvolio/ad/stub/AdServerStub.java [port]
 * The SDK's fixed hosts reach it through the JVM's proxy setting (http.proxyHost=127.0.0.1 and
 * http.proxyPort=<port>); the creative URLs it hands out name it directly.
 */
package com.pelvolio.ad.stub;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

import javax.imageio.ImageIO;
import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

public class AdServerStub {

    /** One recorded ad engine, log, monitor or click call. */
    public static final class Hit {
        public final String host;
        public final String path;
        public final Map<String, String> query;
        /** The p parameter split on '|', or empty when there is none. */
        public final List<String> fields;

        Hit(String host, String path, Map<String, String> query) {
            this.host = host;
            this.path = path;
            this.query = query;
            String p = query.get("p");
            this.fields = p == null ? Collections.<String>emptyList() : Arrays.asList(p.split("\\|", -1));
        }

        @Override
        public String toString() {
            return host + path + (fields.isEmpty() ? " " + query : " " + fields);
        }
    }

    private final Properties zones = new Properties();
    private final ServerSocket server;
    private final List<Hit> hits = new CopyOnWriteArrayList<>();
    private final AtomicLong creativeIds = new AtomicLong();
    private volatile int answerStatus;
    private volatile long delayMillis;

    public AdServerStub(int port) throws IOException {
        try (InputStream in = new FileInputStream("stubs/zones.properties")) {
            zones.load(in);
        }
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(this::acceptLoop, "ad-server-stub");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public int port() {
        return server.getLocalPort();
    }

    /** The ad engine, log, monitor and click calls received so far, answered or not, oldest first. */
    public List<Hit> hits() {
        return hits;
    }

    /** Answers every call with this HTTP status and no body; 0 answers normally again. */
    public void answerWith(int status) {
        answerStatus = status;
    }

    /** Waits this long before answering each call. */
    public void delay(long millis) {
        delayMillis = millis;
    }

    public void close() throws IOException {
        server.close();
    }

    private void acceptLoop() {
        while (!server.isClosed()) {
            try {
                Socket socket = server.accept();
                new Thread(() -> handle(socket), "ad-server-stub-call").start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void handle(Socket socket) {
        try (Socket s = socket) {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
            String requestLine = in.readLine();
            if (requestLine == null) {
                return;
            }
            String host = "";
            for (String header = in.readLine(); header != null && !header.isEmpty(); header = in.readLine()) {
                if (header.regionMatches(true, 0, "Host:", 0, 5)) {
                    host = header.substring(5).trim();
                }
            }
            System.out.println("ad-server-stub: " + requestLine);
            // A proxied call carries the whole URL; a direct one only the path.
            String target = requestLine.split(" ")[1];
            if (target.startsWith("http://")) {
                int slash = target.indexOf('/', 7);
                host = target.substring(7, slash < 0 ? target.length() : slash);
                target = slash < 0 ? "/" : target.substring(slash);
            }
            int mark = target.indexOf('?');
            String path = mark < 0 ? target : target.substring(0, mark);
            Map<String, String> query = parseQuery(mark < 0 ? "" : target.substring(mark + 1));
            int status = answerStatus;
            boolean creative = path.startsWith("/creative/");
            if (!creative) {
                hits.add(new Hit(host, path, query));
            }
            // the ad engine's answer, and so its creative id, is made when the call comes in
            String answer = status == 0 && path.endsWith("/ad_engine") ? engine(query) : null;
            if (delayMillis > 0) {
                Thread.sleep(delayMillis);
            }
            OutputStream out = s.getOutputStream();
            if (status != 0) {
                respond(out, status, "text/plain", new byte[0]);
            } else if (answer != null) {
                respond(out, 200, "application/json; charset=UTF-8", answer.getBytes(StandardCharsets.UTF_8));
            } else if (creative && path.endsWith(".png")) {
                respond(out, 200, "image/png", png(Integer.parseInt(query.get("w")), Integer.parseInt(query.get("h"))));
            } else if (creative && path.endsWith(".wav")) {
                respond(out, 200, "audio/wav", wav());
            } else {
                respond(out, 200, "image/gif", png(1, 1, "gif"));
            }
        } catch (Exception e) {
            System.out.println("ad-server-stub: " + e);
        }
    }

    private static Map<String, String> parseQuery(String query) throws IOException {
        Map<String, String> values = new LinkedHashMap<>();
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                values.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return values;
    }

    /** The AdResult JSON for one ad engine call. */
    private String engine(Map<String, String> query) throws Exception {
        long zoneId = 0;
        try {
            zoneId = Long.parseLong(query.get("adzoneId"));
        } catch (NumberFormatException e) {
            // a missing or malformed zone is no zone
        }
        if (zoneId == 0) {
            return "{\"status\":3,\"msg\":\"adZone obj is null\"}";
        }
        String zone = zoneId + ".";
        if (zones.getProperty(zone + "creative.creativeName") == null) {
            return "{\"status\":4,\"msg\":\"ad list is null\",\"result\":{\"adCreative\":[]}}";
        }
        long creativeId = creativeIds.incrementAndGet();
        String base = "http://127.0.0.1:" + port();
        String width = query.getOrDefault("c_picWidth", zones.getProperty(zone + "creative.width"));
        String height = query.getOrDefault("c_picHeight", zones.getProperty(zone + "creative.height"));
        String files = zones.getProperty(zone + "files", "image,audio");
        String sessionId = UUID.randomUUID().toString();
        String memberId = zones.getProperty(zone + "memberId", "0");

        StringBuilder creative = new StringBuilder("{\"adzoneId\":" + zoneId + ",\"creativeId\":" + creativeId);
        for (String name : zones.stringPropertyNames()) {
            if (name.startsWith(zone + "creative.") && !name.endsWith(".width") && !name.endsWith(".height")) {
                creative.append(',').append(pair(name.substring((zone + "creative.").length()), zones.getProperty(name)));
            }
        }
        creative.append(',').append(pair("width", width)).append(',').append(pair("height", height));
        if (files.contains("image")) {
            creative.append(',').append(pair("imageUrl", base + "/creative/" + creativeId + ".png?w=" + width + "&h=" + height));
        }
        if (files.contains("audio")) {
            creative.append(',').append(pair("audioUrl", base + "/creative/" + creativeId + ".wav"));
        }
        creative.append(',').append(pair("clickUrl", base + "/landing/" + creativeId))
                .append(',').append(pair("pvMonitorUrl", base + "/monitor/pv?creative=" + creativeId))
                .append(',').append(pair("clickMonitorUrl", base + "/monitor/click?creative=" + creativeId))
                .append('}');

        StringBuilder result = new StringBuilder("{\"adCreative\":[" + creative + "]");
        for (String field : new String[]{"memberId", "secondaryMemberId", "transType", "cost"}) {
            if (zones.getProperty(zone + field) != null) {
                result.append(',').append(pair(field, zones.getProperty(zone + field)));
            }
        }
        // md5 of member id, ad zone id, device id and session id, cut to 25 characters
        String md5Code = md5(memberId + zoneId + query.get("deviceId") + sessionId).substring(0, 25);
        result.append(',').append(pair("sessionId", sessionId))
                .append(',').append(pair("md5Code", md5Code))
                .append(',').append(pair("appid", query.get("appId"))).append('}');
        return "{\"status\":1,\"msg\":\"success\",\"result\":" + result + "}";
    }

    private static String pair(String name, String value) {
        boolean number = value != null && value.matches("-?\\d+");
        return "\"" + name + "\":" + (number || value == null ? value
                : "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"");
    }

    private static String md5(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private static byte[] png(int width, int height) throws IOException {
        return png(width, height, "png");
    }

    /** A picture of the given size in one solid colour. */
    private static byte[] png(int width, int height, String format) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0x2E7D32));
        g.fillRect(0, 0, width, height);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, format, out);
        return out.toByteArray();
    }

    /** One second of silence, 8 kHz mono. */
    private static byte[] wav() throws IOException {
        AudioFormat format = new AudioFormat(8000, 8, 1, true, false);
        byte[] silence = new byte[8000];
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(silence), format, silence.length),
                AudioFileFormat.Type.WAVE, out);
        return out.toByteArray();
    }

    private static void respond(OutputStream out, int status, String type, byte[] body) throws IOException {
        String head = "HTTP/1.1 " + status + (status == 200 ? " OK" : " Error") + "\r\nContent-Type: " + type
                + "\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.ISO_8859_1));
        out.write(body);
        out.flush();
    }

    public static void main(String[] args) throws Exception {
        AdServerStub stub = new AdServerStub(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("ad-server-stub listening on 127.0.0.1:" + stub.port()
                + " (set http.proxyHost=127.0.0.1 and http.proxyPort=" + stub.port() + " in the SDK's JVM)");
        Thread.currentThread().join();
    }
}
