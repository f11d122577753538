/*
 * Stand-in for the app maker's server, which can't be had here: the dispatcher (config query),
 * device registration (user info), update check, session report, usage-event upload and the crash
 * log server. A small HTTP server on the JDK's com.sun.net.httpserver that answers the app's
 * requests from its own state: it gunzips request bodies, issues a user token per device, answers
 * update checks from the current version and URL it is started with, keeps session reports, usage
 * events and crash files, and shows all it holds at "/".
 *
 * Run: java stubs/server/standin/MakerServer.java [--port 8080] [--version-code 2]
 *          [--url http://127.0.0.1:8080/app.apk] [--desc "What is new"] [--dir target/stand-in]
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

public final class MakerServer {

    /** Path of the dispatcher query; the app's dispatcher_url setting points here. */
    public static final String QUERY_PATH = "/query";
    /** Path of the crash log upload; the app's crash URL setting points here. */
    public static final String CRASH_PATH = "/log.php";

    private final HttpServer http;
    private final int versionCode;
    private final String url;
    private final String desc;
    private final File crashDir;

    /** user token → the device JSON it last registered with */
    private final Map<String, String> devices = Collections.synchronizedMap(new LinkedHashMap<String, String>());
    /** session (root) reports, one JSON each */
    private final List<String> reports = Collections.synchronizedList(new ArrayList<String>());
    /** usage events, each "token event_type log_time" */
    private final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    private final List<File> crashFiles = Collections.synchronizedList(new ArrayList<File>());

    public MakerServer(int port, int versionCode, String url, String desc, File crashDir) throws IOException {
        this.versionCode = versionCode;
        this.url = url;
        this.desc = desc;
        this.crashDir = crashDir;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public static void main(String[] args) throws IOException {
        Map<String, String> opts = new LinkedHashMap<>();
        for (int i = 0; i + 1 < args.length; i += 2) {
            opts.put(args[i], args[i + 1]);
        }
        int port = Integer.parseInt(opts.getOrDefault("--port", "8080"));
        MakerServer server = new MakerServer(port,
                Integer.parseInt(opts.getOrDefault("--version-code", "2")),
                opts.getOrDefault("--url", "http://127.0.0.1:" + port + "/app.apk"),
                opts.getOrDefault("--desc", "A newer version is available."),
                new File(opts.getOrDefault("--dir", "target/stand-in")));
        System.out.println("dispatcher_url: " + server.dispatcherUrl());
        System.out.println("crash URL:      " + server.crashUrl());
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    public String dispatcherUrl() {
        return baseUrl() + QUERY_PATH;
    }

    public String crashUrl() {
        return baseUrl() + CRASH_PATH;
    }

    public Map<String, String> devices() {
        return devices;
    }

    public List<String> reports() {
        return reports;
    }

    public List<String> events() {
        return events;
    }

    public List<File> crashFiles() {
        return crashFiles;
    }

    public void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] body = readBody(ex);
            String text = new String(body, StandardCharsets.UTF_8);
            if (path.equals(QUERY_PATH)) {
                // a = 1 means success; b is the base URL of every later request.
                reply(ex, 200, "{\"a\":1,\"b\":\"" + baseUrl() + "\"}");
            } else if (path.equals("/1/userinfo/")) {
                reply(ex, 200, register(text));
            } else if (path.equals("/1/upgrade/check")) {
                reply(ex, 200, checkUpgrade(text));
            } else if (path.equals("/1/feedback/submit")) {
                reports.add(text);
                reply(ex, 200, "{\"error\":0,\"msg\":\"ok\"}");
            } else if (path.equals("/1/userbehavior/upload")) {
                reply(ex, 200, storeEvents(text));
            } else if (path.equals(CRASH_PATH)) {
                reply(ex, storeCrash(ex, body) ? 200 : 400, "ok");
            } else if (path.equals("/")) {
                reply(ex, 200, holdings());
            } else {
                reply(ex, 404, "{\"error\":404,\"msg\":\"unknown path\",\"data\":{}}");
            }
        } catch (RuntimeException e) {
            reply(ex, 500, "{\"error\":500,\"msg\":\"" + e + "\",\"data\":{}}");
        }
    }

    /** A known user_token keeps its token; a new device gets a fresh one. */
    private String register(String json) {
        String token = field(json, "user_token");
        if (token == null || !devices.containsKey(token)) {
            token = UUID.randomUUID().toString();
        }
        devices.put(token, json);
        return "{\"error\":0,\"msg\":\"ok\",\"data\":{\"user_token\":\"" + token + "\"}}";
    }

    /** error 10000: up to date; else data holds the download URL and description. */
    private String checkUpgrade(String json) {
        String code = field(json, "version_code");
        if (code != null && Integer.parseInt(code) < versionCode) {
            return "{\"error\":0,\"msg\":\"update\",\"data\":{\"url\":\"" + url + "\",\"desc\":\"" + desc + "\"}}";
        }
        return "{\"error\":10000,\"msg\":\"latest\",\"data\":{}}";
    }

    private String storeEvents(String json) {
        String token = field(json, "user_token");
        int start = json.indexOf("\"events\"");
        Matcher m = Pattern.compile("\\{[^{}]*\\}").matcher(json);
        int count = 0;
        while (start >= 0 && m.find(start)) {
            String event = m.group();
            events.add(token + " " + field(event, "event_type") + " " + field(event, "log_time"));
            start = m.end();
            count++;
        }
        return "{\"error\":0,\"msg\":\"" + count + " events\"}";
    }

    /** Saves the multipart "file" part under its base name. */
    private boolean storeCrash(HttpExchange ex, byte[] body) throws IOException {
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        int b = type.indexOf("boundary=");
        String latin = new String(body, StandardCharsets.ISO_8859_1);
        Matcher name = Pattern.compile("filename=\"([^\"]*)\"").matcher(latin);
        int head = latin.indexOf("\r\n\r\n");
        if (b < 0 || !name.find() || head < 0) {
            return false;
        }
        int end = latin.lastIndexOf("\r\n--" + type.substring(b + 9));
        if (end < head) {
            return false;
        }
        crashDir.mkdirs();
        File file = new File(crashDir, new File(name.group(1)).getName());
        Files.write(file.toPath(), latin.substring(head + 4, end).getBytes(StandardCharsets.ISO_8859_1));
        crashFiles.add(file);
        return true;
    }

    private String holdings() {
        StringBuilder sb = new StringBuilder("devices: " + devices.size() + "\n");
        synchronized (devices) {
            for (Map.Entry<String, String> e : devices.entrySet()) {
                sb.append("  ").append(e.getKey()).append(' ').append(e.getValue()).append('\n');
            }
        }
        sb.append("session reports: ").append(reports.size()).append('\n');
        synchronized (reports) {
            for (String r : reports) {
                sb.append("  ").append(r).append('\n');
            }
        }
        sb.append("usage events (token type time): ").append(events.size()).append('\n');
        synchronized (events) {
            for (String e : events) {
                sb.append("  ").append(e).append('\n');
            }
        }
        sb.append("crash files: ").append(crashFiles.size()).append('\n');
        synchronized (crashFiles) {
            for (File f : crashFiles) {
                sb.append("  ").append(f).append(' ').append(f.length()).append(" bytes\n");
            }
        }
        sb.append("update: version_code ").append(versionCode).append(' ').append(url).append('\n');
        return sb.toString();
    }

    /** The value of a string or number field, or null. */
    static String field(String json, String name) {
        Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*(\"([^\"]*)\"|-?[0-9.]+)").matcher(json);
        if (!m.find()) {
            return null;
        }
        return m.group(2) != null ? m.group(2) : m.group(1);
    }

    /** Bodies starting with the gzip magic bytes are inflated. */
    private static byte[] readBody(HttpExchange ex) throws IOException {
        byte[] raw = ex.getRequestBody().readAllBytes();
        if (raw.length > 1 && (raw[0] & 0xff) == 0x1f && (raw[1] & 0xff) == 0x8b) {
            return new GZIPInputStream(new ByteArrayInputStream(raw)).readAllBytes();
        }
        return raw;
    }

    private static void reply(HttpExchange ex, int status, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type",
                text.startsWith("{") ? "application/json; charset=utf-8" : "text/plain; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }
}
