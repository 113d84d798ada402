/*
 * Stand-in for the app's backend (/api/v1/...), part of standin.StandInServer, for local runs and
 * tests: users with passwords, access tokens and linked Facebook / Twitter ids; categories, sizes
 * and listings from seed.json; each user's votes (like 1, pass -1) and the like counts they move.
 * Requests are the Gson JSON of the app's request objects; every answer carries "success" and
 * "message" (a list of strings), as the app's BaseApiResponse reads them.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class Backend {

    static final int PAGE_SIZE = 5;

    /** seed.json as Gson reads it. */
    static final class Seed {
        List<Category> categories;
        List<Size> sizes;
        List<Listing> listings;
        List<User> users;
        List<SeedVote> votes;
        List<TwitterApi.Account> twitter_accounts;
    }

    static final class Category {
        int id;
        String name;
        int parent;
    }

    static final class Size {
        int id;
        String name;
    }

    static final class Listing {
        int id;
        String title, description, seller_name, logo, image_url, product_url;
        int price;
        String sizes, condition;
        int likes;
        int category;
    }

    static final class User {
        String username, password, email, name, image, accesstoken;
        Map<String, String> social = new LinkedHashMap<>();
    }

    static final class SeedVote {
        String username;
        int listing;
        int like_status;
    }

    /** A vote and when it was cast (a running number). */
    private record Vote(int status, long seq) {
    }

    /** Turned into a failed answer by handle(). */
    private static final class Failure extends RuntimeException {
        private static final long serialVersionUID = 1L;

        Failure(String message) {
            super(message);
        }
    }

    private static final String BAD_TOKEN = "Unknown access token, please log in again.";
    private static final SecureRandom RANDOM = new SecureRandom();

    private final List<Category> categories = new ArrayList<>();
    private final List<Size> sizes;
    private final List<Listing> listings;
    private final List<User> users;
    private final Map<User, LinkedHashMap<Integer, Vote>> votes = new HashMap<>();
    /** Per user, the vote number current when DEAL CHECK last asked for page 1. */
    private final Map<User, Long> checkFrom = new HashMap<>();
    private long seq;
    private int pictures;
    private final Map<String, byte[]> uploads;
    private final String base;

    Backend(Seed seed, Map<String, byte[]> uploads, String base) {
        // Top-level categories first: the app attaches a sub-category only to a parent already read.
        seed.categories.stream().filter(c -> c.parent == 0).forEach(categories::add);
        seed.categories.stream().filter(c -> c.parent != 0).forEach(categories::add);
        sizes = seed.sizes;
        listings = seed.listings;
        users = seed.users;
        for (SeedVote v : seed.votes) {
            votesOf(findUser(v.username)).put(v.listing, new Vote(v.like_status, ++seq));
        }
        this.uploads = uploads;
        this.base = base;
    }

    /** The answer to an /api/ call, or null for an unknown path. */
    JsonObject handle(String path, JsonObject req) {
        try {
            switch (path) {
                case "/api/v1/user/login": return login(req);
                case "/api/v1/user/register": return register(req);
                case "/api/v1/user/auth": return socialLogin(req);
                case "/api/v1/user/connect": return connect(req);
                case "/api/v1/user/profile/update": return updateProfile(req);
                case "/api/v1/user/profile/connect": return linkSocial(req);
                case "/api/v1/get/categories": return categories();
                case "/api/v1/get/sizes": return sizes();
                case "/api/v1/deal/check": return dealCheck(req);
                case "/api/v1/deal/likeunlike": return vote(req);
                case "/api/v1/deal/top": return top(req);
                case "/api/v1/deal/find": return find(req);
                case "/api/v1/user/likes": return liked(req);
                default: return null;
            }
        } catch (Failure f) {
            return fail(f.getMessage());
        }
    }

    // ---- users ------------------------------------------------------------------------------------

    private JsonObject login(JsonObject req) {
        return userAnswer(checkPassword(req));
    }

    private JsonObject register(JsonObject req) {
        String username = str(req, "username"), password = str(req, "password"), email = str(req, "email");
        if (username.isEmpty() || password.isEmpty() || email.isEmpty()) {
            throw new Failure("Please enter a user name, a password and an e-mail address.");
        }
        if (findUser(username) != null) throw new Failure("The user name " + username + " is already taken.");
        for (User u : users) {
            if (u.email.equalsIgnoreCase(email)) throw new Failure("The e-mail address " + email + " is already registered.");
        }
        User u = new User();
        u.username = username;
        u.password = password;
        u.email = email;
        u.name = str(req, "name").isEmpty() ? username : str(req, "name");
        u.image = base + "/images/users/" + username + ".png";
        u.accesstoken = "tok-" + username + "-" + hex(3);
        u.social.put("facebook", "");
        u.social.put("twitter", "");
        users.add(u);
        return userAnswer(u);
    }

    /** Log-in by a linked social id. No holder: a failure whose message holds the word "account". */
    private JsonObject socialLogin(JsonObject req) {
        String type = socialType(req), id = str(req, "social_id");
        User u = id.isEmpty() ? null : holderOf(type, id);
        if (u == null) throw new Failure("No account is linked to this " + type + " id.");
        return userAnswer(u);
    }

    /** Links a social id to the account given by user name and password, then logs in. */
    private JsonObject connect(JsonObject req) {
        User u = checkPassword(req);
        link(u, socialType(req), str(req, "social_id"));
        return userAnswer(u);
    }

    /** Links a social id to the access token's user. */
    private JsonObject linkSocial(JsonObject req) {
        User u = userByToken(req, true);
        link(u, socialType(req), str(req, "social_id"));
        return userAnswer(u);
    }

    private JsonObject updateProfile(JsonObject req) {
        User u = userByToken(req, true);
        String name = str(req, "name"), username = str(req, "username"), email = str(req, "email");
        if (name.isEmpty() || username.isEmpty() || email.isEmpty()) {
            throw new Failure("Please enter your name, user name and e-mail address.");
        }
        User other = findUser(username);
        if (other != null && other != u) throw new Failure("The user name " + username + " is already taken.");
        String image = str(req, "image");
        if (!image.isEmpty()) {
            byte[] picture = Base64.getMimeDecoder().decode(image);
            boolean jpeg = picture.length > 2 && picture[0] == (byte) 0xff && picture[1] == (byte) 0xd8;
            if (!jpeg) throw new Failure("The picture must be a JPEG image.");
            String path = "/images/users/" + username + "-" + (++pictures) + ".jpg";
            uploads.put(path, picture);
            u.image = base + path;
        }
        u.name = name;
        u.username = username;
        u.email = email;
        return userAnswer(u);
    }

    private User checkPassword(JsonObject req) {
        String username = str(req, "username"), password = str(req, "password");
        if (username.isEmpty() || password.isEmpty()) throw new Failure("Please enter your user name and password.");
        User u = findUser(username);
        if (u == null || !u.password.equals(password)) throw new Failure("Wrong user name or password.");
        return u;
    }

    private void link(User u, String type, String id) {
        if (id.isEmpty()) throw new Failure("The " + type + " id is missing.");
        User holder = holderOf(type, id);
        if (holder != null && holder != u) throw new Failure("This " + type + " id is already linked to another user.");
        u.social.put(type, id);
    }

    private static String socialType(JsonObject req) {
        String type = str(req, "type").toLowerCase();
        if (!type.equals("facebook") && !type.equals("twitter")) {
            throw new Failure("Unknown social network type: " + str(req, "type"));
        }
        return type;
    }

    private User holderOf(String type, String id) {
        for (User u : users) {
            if (id.equals(u.social.get(type))) return u;
        }
        return null;
    }

    private User findUser(String username) {
        for (User u : users) {
            if (u.username.equals(username)) return u;
        }
        return null;
    }

    /** The token's user; with a missing token null, or a failure when required. */
    private User userByToken(JsonObject req, boolean required) {
        String token = str(req, "accesstoken");
        if (token.isEmpty() && !required) return null;
        for (User u : users) {
            if (u.accesstoken.equals(token)) return u;
        }
        throw new Failure(BAD_TOKEN);
    }

    private static JsonObject userAnswer(User u) {
        JsonObject answer = ok();
        answer.add("user", userJson(u));
        return answer;
    }

    private static JsonObject userJson(User u) {
        JsonObject user = new JsonObject();
        user.addProperty("username", u.username);
        user.addProperty("accesstoken", u.accesstoken);
        user.addProperty("email", u.email);
        user.addProperty("name", u.name);
        user.addProperty("image", u.image);
        JsonObject social = new JsonObject();
        social.addProperty("facebook", u.social.getOrDefault("facebook", ""));
        social.addProperty("twitter", u.social.getOrDefault("twitter", ""));
        user.add("social", social);
        return user;
    }

    JsonObject userJson(String username) {
        User u = findUser(username);
        return u == null ? null : userJson(u);
    }

    // ---- categories, sizes --------------------------------------------------------------------------

    private JsonObject categories() {
        JsonObject answer = ok();
        answer.add("categories", new Gson().toJsonTree(categories));
        return answer;
    }

    private JsonObject sizes() {
        JsonObject answer = ok();
        answer.add("sizes", new Gson().toJsonTree(sizes));
        return answer;
    }

    // ---- deals ------------------------------------------------------------------------------------------

    /**
     * The asked page of listings the user has neither liked nor passed. The user votes on a page
     * before asking for the next, so pages after the first are cut from the listings that were
     * unrated when page 1 was asked for (else each page's votes would shift the next page past
     * unseen deals); listings rated since are then left out.
     */
    private JsonObject dealCheck(JsonObject req) {
        User u = userByToken(req, true);
        int page = page(req);
        Map<Integer, Vote> mine = votesOf(u);
        if (page == 1) checkFrom.put(u, seq);
        long from = checkFrom.getOrDefault(u, seq);
        List<Listing> unrated = new ArrayList<>();
        for (Listing l : filtered(req)) {
            Vote v = mine.get(l.id);
            if (v == null || v.seq > from) unrated.add(l);
        }
        List<Listing> shown = new ArrayList<>();
        for (Listing l : page(unrated, page)) {
            if (!mine.containsKey(l.id)) shown.add(l);
        }
        return listingsAnswer(shown, u);
    }

    /** Records like_status 1 (like) or -1 (pass); a like adds one to the listing's likes. */
    private JsonObject vote(JsonObject req) {
        User u = userByToken(req, true);
        Listing l = listing(num(req, "listing", 0));
        if (l == null) throw new Failure("No such deal: " + str(req, "listing"));
        int status = num(req, "like_status", 0);
        if (status != 1 && status != -1) throw new Failure("like_status must be 1 or -1.");
        Vote before = votesOf(u).remove(l.id);
        if (before != null && before.status == 1) l.likes--;
        if (status == 1) l.likes++;
        votesOf(u).put(l.id, new Vote(status, ++seq));
        JsonObject answer = ok();
        answer.get("message").getAsJsonArray().add(status == 1 ? "Deal liked." : "Deal passed.");
        answer.add("listing", listingJson(l, u));
        return answer;
    }

    /** Popular deals: filtered, most liked first. */
    private JsonObject top(JsonObject req) {
        User u = userByToken(req, false);
        List<Listing> list = filtered(req);
        list.sort(Comparator.comparingInt((Listing l) -> -l.likes).thenComparingInt(l -> l.id));
        return listingsAnswer(page(list, page(req)), u);
    }

    /** Deal finder: title contains name (ignoring case), filtered, sorted "high" / "low" by price or "likes". */
    private JsonObject find(JsonObject req) {
        User u = userByToken(req, false);
        String name = str(req, "name").toLowerCase();
        List<Listing> list = new ArrayList<>();
        for (Listing l : filtered(req)) {
            if (l.title.toLowerCase().contains(name)) list.add(l);
        }
        switch (str(req, "sort").toLowerCase()) {
            case "high": list.sort(Comparator.comparingInt((Listing l) -> -l.price).thenComparingInt(l -> l.id)); break;
            case "low": list.sort(Comparator.comparingInt((Listing l) -> l.price).thenComparingInt(l -> l.id)); break;
            case "likes": list.sort(Comparator.comparingInt((Listing l) -> -l.likes).thenComparingInt(l -> l.id)); break;
            default: break;
        }
        return listingsAnswer(page(list, page(req)), u);
    }

    /** The user's liked listings, latest like first, a page at a time. */
    private JsonObject liked(JsonObject req) {
        User u = userByToken(req, true);
        List<Listing> list = new ArrayList<>();
        votesOf(u).forEach((id, v) -> {
            if (v.status == 1) list.add(0, listing(id));
        });
        return listingsAnswer(page(list, page(req)), u);
    }

    /** Listings matching the request's category ids, size ids and condition. */
    private List<Listing> filtered(JsonObject req) {
        Set<Integer> cats = ids(req, "category");
        Set<Integer> sizeIds = ids(req, "size");
        Set<String> sizeNames = new HashSet<>();
        for (Size s : sizes) {
            if (sizeIds.contains(s.id)) sizeNames.add(s.name);
        }
        String condition = str(req, "condition");
        List<Listing> out = new ArrayList<>();
        for (Listing l : listings) {
            if (!cats.isEmpty() && !cats.contains(-1) && !cats.contains(l.category) && !cats.contains(parentOf(l.category))) continue;
            if (!sizeIds.isEmpty() && !sizeIds.contains(-1)
                    && Arrays.stream(l.sizes.split(",")).map(String::trim).noneMatch(sizeNames::contains)) continue;
            if (!condition.isEmpty() && !condition.equalsIgnoreCase(l.condition)) continue;
            out.add(l);
        }
        return out;
    }

    private int parentOf(int categoryId) {
        for (Category c : categories) {
            if (c.id == categoryId) return c.parent;
        }
        return 0;
    }

    /** Pages count from 1; a page past the end is empty (the app stops there). */
    private static List<Listing> page(List<Listing> list, int page) {
        int from = (page - 1) * PAGE_SIZE;
        if (from >= list.size()) return new ArrayList<>();
        return new ArrayList<>(list.subList(from, Math.min(list.size(), from + PAGE_SIZE)));
    }

    private static int page(JsonObject req) {
        return Math.max(1, num(req, "page", 1));
    }

    private JsonObject listingsAnswer(List<Listing> list, User u) {
        JsonArray array = new JsonArray();
        for (Listing l : list) array.add(listingJson(l, u));
        JsonObject answer = ok();
        if (list.isEmpty()) answer.get("message").getAsJsonArray().add("No more deals.");
        answer.add("listings", array);
        return answer;
    }

    private JsonObject listingJson(Listing l, User u) {
        JsonObject o = new JsonObject();
        o.addProperty("id", l.id);
        o.addProperty("title", l.title);
        o.addProperty("description", l.description);
        o.addProperty("condition", l.condition);
        o.addProperty("sizes", l.sizes);
        o.addProperty("price", l.price);
        o.addProperty("product_url", l.product_url);
        o.addProperty("image_url", l.image_url);
        o.addProperty("logo", l.logo);
        o.addProperty("seller_name", l.seller_name);
        o.addProperty("likes", l.likes);
        Vote v = u == null ? null : votesOf(u).get(l.id);
        o.addProperty("like_status", v == null ? 0 : v.status);
        o.addProperty("category", l.category);
        return o;
    }

    Listing listing(int id) {
        for (Listing l : listings) {
            if (l.id == id) return l;
        }
        return null;
    }

    private LinkedHashMap<Integer, Vote> votesOf(User u) {
        return votes.computeIfAbsent(u, k -> new LinkedHashMap<>());
    }

    Map<Integer, Integer> votesOf(String username) {
        Map<Integer, Integer> out = new LinkedHashMap<>();
        User u = findUser(username);
        if (u != null) votesOf(u).forEach((id, v) -> out.put(id, v.status));
        return out;
    }

    // ---- answers and request fields ------------------------------------------------------------------

    static JsonObject ok() {
        JsonObject answer = new JsonObject();
        answer.addProperty("success", true);
        answer.add("message", new JsonArray());
        return answer;
    }

    static JsonObject fail(String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("success", false);
        JsonArray messages = new JsonArray();
        messages.add(message);
        answer.add("message", messages);
        return answer;
    }

    private static String str(JsonObject req, String key) {
        JsonElement e = req.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString().trim();
    }

    private static int num(JsonObject req, String key, int otherwise) {
        String s = str(req, key);
        try {
            return s.isEmpty() ? otherwise : Integer.parseInt(s);
        } catch (NumberFormatException e) {
            throw new Failure(key + " must be a number: " + s);
        }
    }

    /** A list of ids, sent as a JSON array. */
    private static Set<Integer> ids(JsonObject req, String key) {
        Set<Integer> out = new HashSet<>();
        JsonElement e = req.get(key);
        if (e == null || e.isJsonNull()) return out;
        for (JsonElement id : e.getAsJsonArray()) out.add(id.getAsInt());
        return out;
    }

    static String hex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }
}
