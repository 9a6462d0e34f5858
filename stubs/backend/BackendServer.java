package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import app.core.StringCipher;

/**
 * The backend replacement: a small working stand-in for the app's own server, which can't be had
 * here. It serves every endpoint the app calls from the data file beside it (data.txt), computes
 * each reply from the request, encrypts the settings with the app's own StringCipher keyed by the
 * request's "mz", records every request for tests to read, and answers image paths with a plain
 * generated image, one solid colour per path. It listens on 127.0.0.1 on a free port; point
 * AppConfig.baseUrl at baseUrl() before the app starts.
 */
public class BackendServer {

    /** One request as the server saw it: its script name and its query and form parameters. */
    public static class Request {
        public final String script;
        public final Map<String, String> params;

        Request(String script, Map<String, String> params) {
            this.script = script;
            this.params = params;
        }
    }

    private static final Pattern EMAIL = Pattern.compile("[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}");

    private final List<String[]> data = new ArrayList<>();
    private final List<Request> requests = Collections.synchronizedList(new ArrayList<>());
    private final HttpServer server;

    public static BackendServer start(String dataFile) throws IOException {
        return new BackendServer(dataFile);
    }

    private BackendServer(String dataFile) throws IOException {
        for (String line : Files.readAllLines(Paths.get(dataFile), StandardCharsets.UTF_8)) {
            if (!line.isEmpty() && !line.startsWith("#")) {
                data.add(line.split("\\|", -1));
            }
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** The requests made so far to one script, e.g. "coupon_req.php", oldest first. */
    public List<Request> requests(String script) {
        synchronized (requests) {
            return requests.stream().filter(r -> r.script.equals(script)).collect(Collectors.toList());
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().replaceAll("/+", "/");
            if (path.startsWith("/images/")) {
                sendImage(exchange, path);
                return;
            }
            Map<String, String> params = new LinkedHashMap<>();
            parse(exchange.getRequestURI().getRawQuery(), params);
            // The app sends form bodies with no Content-Type header.
            parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
            String script = path.substring(path.lastIndexOf('/') + 1);
            requests.add(new Request(script, params));
            String reply = reply(script, params);
            if (reply == null) {
                send(exchange, 404, "not found");
            } else {
                send(exchange, 200, reply);
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "error");
        }
    }

    private String reply(String script, Map<String, String> p) throws Exception {
        boolean en = !"false".equals(p.get("en"));
        switch (script) {
            case "config2.php": {
                String settings = rows("setting").stream().map(r -> r[3]).collect(Collectors.joining(","));
                return StringCipher.toText(new StringCipher(p.get("mz")).encrypt(settings));
            }
            case "cities.php": {
                StringBuilder cities = new StringBuilder("0");
                for (String[] r : rows("city")) cities.append('#').append(r[1]).append('#').append(r[2]).append('#').append(r[3]);
                String stores = rows("store").stream().map(r -> r[1] + "#" + r[2] + "#" + r[3]).collect(Collectors.joining("#"));
                String categories = rows("category").stream().map(r -> r[1] + "#" + r[2] + "#" + r[2]).collect(Collectors.joining("#"));
                String filters = rows("filter").stream().map(r -> r[1] + "#" + r[2] + "#" + r[3]).collect(Collectors.joining("#"));
                return cities + "%" + stores + "%" + categories + "%" + filters;
            }
            case "moffers_filter.php": {
                StringBuilder out = new StringBuilder("0");
                for (String[] o : rows("offer")) {
                    boolean inFilter = "1".equals(p.get("filter")) || o[4].equals(p.get("filter"));
                    if (o[3].equals(p.get("ci")) && inFilter) {
                        out.append('#').append(String.join("#", o[1], pick(en, o[5], o[6]), pick(en, o[7], o[8]), o[9],
                                o[1] + "/1.jpg", day(o[10]), day(o[11]), o[2], o[4], o[12]));
                    }
                }
                return out.toString();
            }
            case "comp_offers.php": {
                StringBuilder out = new StringBuilder("0");
                for (String[] o : rows("offer")) {
                    if (o[2].equals(p.get("md")) && o[3].equals(p.get("ci"))) {
                        out.append('#').append(String.join("#", o[1], o[2], pick(en, o[7], o[8]), o[9], "0",
                                pick(en, o[5], o[6]), day(o[11]), o[1] + "/1.jpg", "0", "0"));
                    }
                }
                return out.toString();
            }
            case "comp_active_offers.php": {
                StringBuilder out = new StringBuilder("0");
                for (String[] o : rows("offer")) {
                    if (o[2].equals(p.get("md")) && Integer.parseInt(o[11]) >= 0) {
                        out.append('#').append(String.join("#", o[1], o[2], pick(en, o[7], o[8]), o[9], "0",
                                pick(en, o[5], o[6]), day(o[11]), o[1] + "/1"));
                    }
                }
                return out.toString();
            }
            case "companies.php": {
                StringBuilder out = new StringBuilder("0");
                for (String[] s : rows("store")) out.append(',').append(s[1]).append(',').append(pick(en, s[2], s[3]));
                return out.toString();
            }
            case "ads.php": {
                StringBuilder out = new StringBuilder("0");
                for (String[] a : rows("product")) {
                    if (a[2].equals(p.get("cat"))) {
                        out.append('#').append(String.join("#", a[1], pick(en, a[3], a[4]), a[1] + ".jpg", pick(en, a[3], a[4]), a[10],
                                a[5], a[6], a[7], "0", "0", a[9], a[11], a[8]));
                    }
                }
                return out.toString();
            }
            case "coupons.php": {
                StringBuilder out = new StringBuilder("0");
                for (String[] c : rows("coupon")) {
                    out.append('#').append(String.join("#", c[1], pick(en, c[2], c[3]), c[1] + ".jpg", c[5], c[4], c[6]));
                }
                return out.toString();
            }
            case "coupon.php": {
                for (String[] c : rows("coupon")) {
                    if (c[1].equals(p.get("cid"))) {
                        return String.join("#", "0", c[1], pick(en, c[2], c[3]), c[4], pick(en, c[7], c[8]));
                    }
                }
                return "0";
            }
            case "coupon_req.php":
                return has(p, "email") && has(p, "whats") && has(p, "desc") ? "ok" : "missing";
            case "email_reg.php":
                return has(p, "email") && EMAIL.matcher(p.get("email")).matches() ? "ok" : "invalid";
            case "ad_incr.php":
            case "offviews.php":
            case "afflink_counter.php":
            case "clicks_log.php":
                return "ok";
            default:
                return null;
        }
    }

    private List<String[]> rows(String kind) {
        return data.stream().filter(r -> r[0].equals(kind)).collect(Collectors.toList());
    }

    private static String pick(boolean en, String english, String arabic) {
        return en ? english : arabic;
    }

    private static String day(String offset) {
        return LocalDate.now().plusDays(Integer.parseInt(offset)).toString();
    }

    private static boolean has(Map<String, String> p, String key) {
        return p.get(key) != null && !p.get(key).trim().isEmpty();
    }

    private static void parse(String query, Map<String, String> into) {
        if (query == null || query.isEmpty()) return;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                into.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
    }

    private static void sendImage(HttpExchange exchange, String path) throws IOException {
        if (!path.endsWith(".jpg") && !path.endsWith(".png")) {
            send(exchange, 404, "not found");
            return;
        }
        int hash = path.hashCode();
        BufferedImage image = new BufferedImage(120, 160, BufferedImage.TYPE_INT_RGB);
        Color colour = new Color(80 + (hash & 0x7f), 80 + ((hash >> 8) & 0x7f), 80 + ((hash >> 16) & 0x7f));
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) image.setRGB(x, y, colour.getRGB());
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(image, "png", bytes);
        exchange.getResponseHeaders().set("Content-Type", "image/png");
        exchange.sendResponseHeaders(200, bytes.size());
        try (OutputStream out = exchange.getResponseBody()) {
            bytes.writeTo(out);
        }
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
