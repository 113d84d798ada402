/*
 * Stand-in server for local runs and tests. It stands in for the three outside servers the app
 * talks to: the app's backend (/api/v1/...), Google's URL shortener (/urlshortener/v1/url, short
 * links under /s/) and Twitter's API as twitter4j calls it (/twitter/...). It serves the
 * placeholder picture for every image URL (/images/...) and a product page per listing
 * (/deals/<id>). State lives in memory and starts fresh from seed.json at every start.
 * Only the JDK's com.sun.net.httpserver and Gson are used.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class StandInServer {

    /** The port the app's settings point at. */
    public static final int DEFAULT_PORT = 8765;

    /** One status posted through the Twitter stand-in. */
    public record Tweet(long id, String screenName, String text, boolean withMedia, int mediaBytes) {
    }

    private final HttpServer http;
    private final ExecutorService pool;
    private final String base;
    private final Backend backend;
    private final TwitterApi twitter;
    private final byte[] placeholder;
    /** Pictures sent with profile updates, by path (/images/users/...). */
    private final Map<String, byte[]> uploads = new HashMap<>();
    private final Map<String, String> longByCode = new LinkedHashMap<>();
    private final Map<String, String> codeByLong = new HashMap<>();

    private StandInServer(int port) throws IOException {
        base = "http://localhost:" + port;
        String seedText = new String(resource("/standin/seed.json"), StandardCharsets.UTF_8)
                .replace("{server}", base);
        Backend.Seed seed = new Gson().fromJson(seedText, Backend.Seed.class);
        backend = new Backend(seed, uploads, base);
        twitter = new TwitterApi(seed.twitter_accounts, base);
        placeholder = resource("/standin/placeholder.png");
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        pool = Executors.newFixedThreadPool(4);
        http.setExecutor(pool);
        http.createContext("/", this::handle);
    }

    /** Starts the stand-in on 127.0.0.1:port with fresh seed data and returns it running. */
    public static StandInServer start(int port) {
        try {
            StandInServer server = new StandInServer(port);
            server.http.start();
            return server;
        } catch (IOException e) {
            throw new IllegalStateException("stand-in server could not start on port " + port, e);
        }
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        StandInServer server = start(port);
        System.out.println("Stand-in server (backend, URL shortener, Twitter) on " + server.baseUrl());
    }

    // ---- what tests read -------------------------------------------------------------------

    public String baseUrl() {
        return base;
    }

    /** Statuses posted through the Twitter stand-in, oldest first. */
    public synchronized List<Tweet> statuses() {
        return new ArrayList<>(twitter.statuses);
    }

    /** The user's votes: listing id to like_status (1 like, -1 pass), in the order cast. */
    public synchronized Map<Integer, Integer> votes(String username) {
        return backend.votesOf(username);
    }

    /** A listing's current like count. */
    public synchronized int likes(int listingId) {
        return backend.listing(listingId).likes;
    }

    /** The user as login answers it (username, accesstoken, email, name, image, social), or null. */
    public synchronized JsonObject user(String username) {
        return backend.userJson(username);
    }

    /** The long URL behind a short URL this server issued, or null. */
    public synchronized String longUrl(String shortUrl) {
        return longByCode.get(shortUrl.substring(shortUrl.lastIndexOf('/') + 1));
    }

    // ---- HTTP ---------------------------------------------------------------------------------

    private void handle(HttpExchange ex) throws IOException {
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            String path = ex.getRequestURI().getPath();
            synchronized (this) {
                if (path.startsWith("/api/")) {
                    JsonObject req = body.length == 0 ? new JsonObject()
                            : JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
                    JsonObject answer = backend.handle(path, req);
                    if (answer == null) {
                        send(ex, 404, "application/json", Backend.fail("No such endpoint: " + path).toString());
                    } else {
                        send(ex, 200, "application/json", answer.toString());
                    }
                } else if (path.startsWith("/twitter/")) {
                    twitter.handle(ex, path.substring("/twitter".length()), body);
                } else if (path.equals("/urlshortener/v1/url") && ex.getRequestMethod().equals("POST")) {
                    shorten(ex, body);
                } else if (path.startsWith("/s/")) {
                    String longUrl = longByCode.get(path.substring(3));
                    if (longUrl == null) {
                        send(ex, 404, "text/plain", "No such short link.");
                    } else {
                        ex.getResponseHeaders().set("Location", longUrl);
                        ex.sendResponseHeaders(302, -1);
                    }
                } else if (path.startsWith("/images/")) {
                    // Uploads are the JPEG profile pictures; every other image is the PNG placeholder.
                    byte[] upload = uploads.get(path);
                    send(ex, 200, upload != null ? "image/jpeg" : "image/png", upload != null ? upload : placeholder);
                } else if (path.startsWith("/deals/")) {
                    productPage(ex, path.substring("/deals/".length()));
                } else {
                    send(ex, 404, "text/plain", "Not found: " + path);
                }
            }
        } catch (RuntimeException e) {
            send(ex, 400, "application/json", Backend.fail("Bad request: " + e).toString());
        } finally {
            ex.close();
        }
    }

    /** Google's URL shortener: {longUrl} in, {kind, id, longUrl} out; one code per long URL. */
    private void shorten(HttpExchange ex, byte[] body) throws IOException {
        JsonObject req = body.length == 0 ? new JsonObject()
                : JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
        String longUrl = req.has("longUrl") && !req.get("longUrl").isJsonNull() ? req.get("longUrl").getAsString() : "";
        if (!longUrl.startsWith("http://") && !longUrl.startsWith("https://")) {
            JsonObject error = new JsonObject();
            error.addProperty("code", 400);
            error.addProperty("message", "Invalid Value: longUrl");
            JsonObject answer = new JsonObject();
            answer.add("error", error);
            send(ex, 400, "application/json", answer.toString());
            return;
        }
        String code = codeByLong.get(longUrl);
        if (code == null) {
            // Codes are handed out in order: the first is 1000 in base 36, "rs", and the next
            // "rt". Google's shortener did not hand out codes in such a sequence, so a short link
            // here can be guessed from how many came before it.
            code = Integer.toString(1000 + longByCode.size(), 36);
            codeByLong.put(longUrl, code);
            longByCode.put(code, longUrl);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("kind", "urlshortener#url");
        answer.addProperty("id", base + "/s/" + code);
        answer.addProperty("longUrl", longUrl);
        send(ex, 200, "application/json", answer.toString());
    }

    private void productPage(HttpExchange ex, String id) throws IOException {
        Backend.Listing l;
        try {
            l = backend.listing(Integer.parseInt(id));
        } catch (RuntimeException e) {
            l = null;
        }
        if (l == null) {
            send(ex, 404, "text/plain", "No such deal.");
            return;
        }
        send(ex, 200, "text/html; charset=utf-8", "<html><head><title>" + html(l.title) + "</title></head><body>"
                + "<h1>" + html(l.title) + "</h1><p>$" + l.price + " - " + html(l.condition) + " - sizes "
                + html(l.sizes) + "</p><p>Sold by " + html(l.seller_name) + "</p><img src=\"" + html(l.image_url)
                + "\"><p>" + html(l.description) + "</p></body></html>");
    }

    // ---- helpers shared with the other classes ---------------------------------------------------

    static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        send(ex, status, type, body.getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** Decodes a query string or a form body (a=1&b=2). */
    static Map<String, String> form(String s) {
        Map<String, String> map = new LinkedHashMap<>();
        if (s == null || s.isEmpty()) return map;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return map;
    }

    static Map<String, String> query(URI uri) {
        return form(uri.getRawQuery());
    }

    static String html(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static byte[] resource(String name) throws IOException {
        try (InputStream in = StandInServer.class.getResourceAsStream(name)) {
            if (in == null) throw new IOException(name + " is not on the classpath");
            return in.readAllBytes();
        }
    }
}
