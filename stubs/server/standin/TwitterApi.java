/*
 * Stand-in for Twitter's API as twitter4j 4.0.7 calls it, part of standin.StandInServer, for local
 * runs and tests (src/main/resources/twitter4j.properties points twitter4j at /twitter/...):
 *   POST /twitter/oauth/request_token   oauth_callback -> oauth_token, oauth_token_secret, oauth_callback_confirmed
 *   GET  /twitter/oauth/authenticate    ?oauth_token=..[&screen_name=..]: a page with one link
 *                                       per Twitter account of the seed, to the callback with oauth_token and
 *                                       oauth_verifier
 *   POST /twitter/oauth/access_token    oauth_token + oauth_verifier -> oauth_token, oauth_token_secret,
 *                                       user_id, screen_name
 *   POST /twitter/1.1/statuses/update.json, statuses/update_with_media.json (multipart, part "media[]")
 *                                       -> the status (id, id_str, text, created_at, user)
 * Tokens and verifiers are checked (issued here, used once); OAuth signatures are not. Posted
 * statuses are kept (StandInServer.statuses()).
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Plays Twitter's OAuth sign-in and status posting in memory: a request token gathers one verifier
 * per account shown on the sign-in page, access_token trades a matching token and verifier pair
 * for an access token tied to that account, and each status update posted under that token is
 * appended to statuses.
 */
final class TwitterApi {

    /** A Twitter account of the seed (twitter_accounts). */
    static final class Account {
        long id;
        String screen_name;
        String name;
    }

    private static final class RequestToken {
        String callback;
        final Map<String, Account> verifiers = new HashMap<>();
    }

    private static final DateTimeFormatter CREATED_AT =
            DateTimeFormatter.ofPattern("EEE MMM dd HH:mm:ss Z yyyy", Locale.US);
    private static final Pattern HEADER_PARAM = Pattern.compile("(\\w+)=\"([^\"]*)\"");

    final List<StandInServer.Tweet> statuses = new ArrayList<>();
    private final List<Account> accounts;
    private final String base;
    private final Map<String, RequestToken> requestTokens = new HashMap<>();
    private final Map<String, Account> accessTokens = new HashMap<>();
    private long lastStatusId = 1_000_000_000_000_000_000L;

    TwitterApi(List<Account> accounts, String base) {
        this.accounts = accounts;
        this.base = base;
    }

    void handle(HttpExchange ex, String path, byte[] body) throws IOException {
        Map<String, String> params = new HashMap<>(StandInServer.query(ex.getRequestURI()));
        Map<String, byte[]> files = new HashMap<>();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            multipart(body, type, params, files);
        } else {
            params.putAll(StandInServer.form(new String(body, StandardCharsets.UTF_8)));
        }
        String authorization = ex.getRequestHeaders().getFirst("Authorization");
        if (authorization != null) {
            Matcher m = HEADER_PARAM.matcher(authorization);
            while (m.find()) params.put(m.group(1), URLDecoder.decode(m.group(2), StandardCharsets.UTF_8));
        }
        switch (path) {
            case "/oauth/request_token": requestToken(ex, params); break;
            case "/oauth/authenticate": authorizePage(ex, params); break;
            case "/oauth/access_token": accessToken(ex, params); break;
            case "/1.1/statuses/update.json":
            case "/1.1/statuses/update_with_media.json": update(ex, params, files); break;
            default: error(ex, 404, 34, "Sorry, that page does not exist.");
        }
    }

    private void requestToken(HttpExchange ex, Map<String, String> params) throws IOException {
        // Any non-empty consumer key is accepted here, whereas Twitter rejects consumer keys it
        // has not issued.
        if (params.getOrDefault("oauth_consumer_key", "").isEmpty()) {
            error(ex, 401, 32, "Could not authenticate you.");
            return;
        }
        RequestToken rt = new RequestToken();
        rt.callback = params.getOrDefault("oauth_callback", "");
        String token = "rt" + Backend.hex(8);
        requestTokens.put(token, rt);
        StandInServer.send(ex, 200, "application/x-www-form-urlencoded", "oauth_token=" + token
                + "&oauth_token_secret=" + Backend.hex(16) + "&oauth_callback_confirmed=true");
    }

    /** The sign-in page: for each account (or the one named by screen_name) a link to the callback. */
    private void authorizePage(HttpExchange ex, Map<String, String> params) throws IOException {
        String token = params.getOrDefault("oauth_token", "");
        RequestToken rt = requestTokens.get(token);
        if (rt == null) {
            StandInServer.send(ex, 401, "text/html; charset=utf-8",
                    "<html><body><p>This request token is unknown or already used.</p></body></html>");
            return;
        }
        String only = params.get("screen_name");
        StringBuilder page = new StringBuilder("<html><head><title>Authorize app</title></head><body>"
                + "<h1>Twitter (stand-in)</h1><p>Sign in to authorize the app:</p><ul>");
        for (Account a : accounts) {
            if (only != null && !only.equalsIgnoreCase(a.screen_name)) continue;
            String verifier = Backend.hex(10);
            rt.verifiers.put(verifier, a);
            String label = "@" + a.screen_name + " (" + a.name + ")";
            String link = rt.callback + (rt.callback.contains("?") ? "&" : "?") + "oauth_token="
                    + URLEncoder.encode(token, StandardCharsets.UTF_8) + "&oauth_verifier=" + verifier;
            page.append("<li><a id=\"").append(StandInServer.html(a.screen_name)).append("\" href=\"")
                    .append(StandInServer.html(link)).append("\">Authorize as ")
                    .append(StandInServer.html(label)).append("</a></li>");
        }
        StandInServer.send(ex, 200, "text/html; charset=utf-8", page.append("</ul></body></html>").toString());
    }

    private void accessToken(HttpExchange ex, Map<String, String> params) throws IOException {
        RequestToken rt = requestTokens.get(params.getOrDefault("oauth_token", ""));
        Account a = rt == null ? null : rt.verifiers.get(params.getOrDefault("oauth_verifier", ""));
        if (a == null) {
            error(ex, 401, 89, "Invalid request token or verifier.");
            return;
        }
        requestTokens.remove(params.get("oauth_token"));
        String token = a.id + "-" + Backend.hex(12);
        accessTokens.put(token, a);
        StandInServer.send(ex, 200, "application/x-www-form-urlencoded", "oauth_token=" + token
                + "&oauth_token_secret=" + Backend.hex(16) + "&user_id=" + a.id + "&screen_name=" + a.screen_name);
    }

    private void update(HttpExchange ex, Map<String, String> params, Map<String, byte[]> files) throws IOException {
        Account a = accessTokens.get(params.getOrDefault("oauth_token", ""));
        if (a == null) {
            error(ex, 401, 89, "Invalid or expired token.");
            return;
        }
        String text = params.getOrDefault("status", "");
        byte[] media = files.get("media[]");
        if (text.isEmpty() && media == null) {
            error(ex, 403, 170, "Missing required parameter: status.");
            return;
        }
        // Length is a plain code-point count, unlike Twitter, which weights characters such as CJK
        // as two and counts every link as 23.
        if (text.codePointCount(0, text.length()) > 280) {
            error(ex, 403, 186, "Status is over 280 characters.");
            return;
        }
        StandInServer.Tweet tweet = new StandInServer.Tweet(++lastStatusId, a.screen_name, text,
                media != null, media == null ? 0 : media.length);
        // Identical repeated statuses are all kept here, whereas Twitter refuses a duplicate
        // status with error code 187.
        statuses.add(tweet);
        JsonObject status = new JsonObject();
        status.addProperty("created_at", ZonedDateTime.now(ZoneOffset.UTC).format(CREATED_AT));
        status.addProperty("id", tweet.id());
        status.addProperty("id_str", String.valueOf(tweet.id()));
        status.addProperty("text", text);
        status.addProperty("truncated", false);
        status.add("user", userJson(a));
        status.addProperty("retweet_count", 0);
        status.addProperty("favorite_count", 0);
        status.addProperty("favorited", false);
        status.addProperty("retweeted", false);
        StandInServer.send(ex, 200, "application/json", status.toString());
    }

    private JsonObject userJson(Account a) {
        JsonObject user = new JsonObject();
        user.addProperty("id", a.id);
        user.addProperty("id_str", String.valueOf(a.id));
        user.addProperty("name", a.name);
        user.addProperty("screen_name", a.screen_name);
        user.addProperty("profile_image_url", base + "/images/twitter/" + a.id + ".png");
        // Every account gets this same fixed creation date, where Twitter returns each account's
        // own date.
        user.addProperty("created_at", "Mon Jan 04 10:00:00 +0000 2016");
        return user;
    }

    private static void error(HttpExchange ex, int status, int code, String message) throws IOException {
        JsonObject e = new JsonObject();
        e.addProperty("code", code);
        e.addProperty("message", message);
        JsonArray errors = new JsonArray();
        errors.add(e);
        JsonObject answer = new JsonObject();
        answer.add("errors", errors);
        StandInServer.send(ex, status, "application/json", answer.toString());
    }

    /** multipart/form-data: text parts into params, file parts (those with a filename) into files. */
    private static void multipart(byte[] body, String type, Map<String, String> params, Map<String, byte[]> files) {
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "").trim();
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split(Pattern.quote(boundary))) {
            int headersEnd = part.indexOf("\r\n\r\n");
            if (headersEnd < 0) continue;
            String headers = part.substring(0, headersEnd);
            String content = part.substring(headersEnd + 4);
            if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            if (!name.find()) continue;
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            if (headers.contains("filename=")) {
                files.put(name.group(1), bytes);
            } else {
                params.put(name.group(1), new String(bytes, StandardCharsets.UTF_8));
            }
        }
    }
}
