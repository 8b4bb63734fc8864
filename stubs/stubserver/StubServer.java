/*
 * Serves the app's REST calls from one JSON store loaded at start-up (the file named by
 * paprika.stub.data, else data.json beside the class, else the file under stubs/stubserver) plus
 * in-memory maps for sessions, SMS codes, priced checks, card tokens and uploads. Each request is
 * parsed into a Req, tied to a user through its bearer token, matched against the routes in the
 * order they were added and handled under one lock. JSON answers are deep-copied and cleaned
 * before sending; a byte array goes out as a file, a String as HTML, null as 204. Payments take
 * two steps: price stores a check under a fresh authentication token, and pay reuses it when the
 * request still names the same token, promo code and payment method, else prices again.
 */
package stubserver;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands in for the app's backend REST server (the ".../api/v2/" API that PaprikaApi's Retrofit
 * clients call), which can't be had. It runs on localhost with the JDK's HttpServer, is seeded from
 * data.json beside this file and answers from its in-memory store and from what each request sends.
 * Point the app at it with the system property paprika.api.url = getUrl().
 */
public class StubServer {

    interface Handler {
        Object handle(Req r) throws Exception;
    }

    /** An error answered with the JSON that PaprikaApi.parseError reads: code, message, errors. */
    static class Fail extends RuntimeException {
        final int status;

        Fail(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    /** One request: path groups, query and form/multipart fields, uploaded files, signed-in user. */
    static class Req {
        String method, path;
        Matcher m;
        Map<String, String> q = new LinkedHashMap<>(), f = new LinkedHashMap<>();
        Map<String, byte[]> files = new LinkedHashMap<>();
        JsonObject user;
        String token;
        JsonElement body;

        String p(int i) {
            return m.group(i);
        }

        /** A field from the body, else from the query; blank counts as absent. */
        String a(String k) {
            String v = f.containsKey(k) ? f.get(k) : q.get(k);
            return v == null || v.isEmpty() ? null : v;
        }

        int i(String k, int def) {
            String v = a(k);
            return v == null ? def : (int) Double.parseDouble(v);
        }
    }

    /**
     * Keys that clean drops from answers: pin wherever it appears, the others only when their
     * value is not an object, so a string user id is removed while an embedded user object stays.
     */
    private static final Set<String> INTERNAL = new HashSet<>(Arrays.asList("pin", "cards", "loves", "facebook_token",
            "outlet_ids", "prefixes", "likes", "archived", "user", "parent", "category", "region", "player_id", "vouchers", "offer", "transaction", "topup_password"));
    /**
     * Maps the first |-separated part of an outlet code to the transaction type that price
     * records.
     */
    private static final Map<String, String> TOKEN_TYPES = Map.of("QR", "payment_qr", "CB", "cashback", "RD", "redeem", "TO", "topup_offline");

    private final Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();
    private final JsonObject db;
    private final HttpServer http;
    private final List<Object[]> routes = new ArrayList<>();
    private final Map<String, String> sessions = new HashMap<>();
    private final Map<String, JsonObject> codes = new HashMap<>();
    private final Map<String, JsonObject> checks = new HashMap<>();
    private final Map<String, String> pendingCards = new HashMap<>();
    private final Map<String, String> threeDs = new HashMap<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    /**
     * Shared counter behind newId, so ids run u1001, trx1002 and so on across all kinds;
     * registration also reads it for the referral-code suffix.
     */
    private int seq = 1000;

    public StubServer(int port) throws IOException {
        db = JsonParser.parseString(readData()).getAsJsonObject();
        routes();
        // Binds to the loopback address only; port 0 lets the system pick a free port, which
        // getUrl reads back from the bound address.
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::serve);
        http.start();
    }

    /** The base URL the app's clients take, e.g. http://127.0.0.1:8080/api/v2/ */
    public String getUrl() {
        return "http://localhost:" + http.getAddress().getPort() + "/api/v2/";
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        StubServer server = new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println(server.getUrl());
    }

    private static String readData() throws IOException {
        String path = System.getProperty("paprika.stub.data");
        InputStream in = path == null ? StubServer.class.getResourceAsStream("data.json") : null;
        if (in == null) {
            in = Files.newInputStream(Paths.get(path != null ? path : "stubs/stubserver/data.json"));
        }
        try (InputStream s = in) {
            return new String(s.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    // ---------------------------------------------------------------- routing

    private void on(String method, String pattern, Handler h) {
        // A {} stands for one path segment and becomes a numbered group for Req.p. dispatch tries
        // routes in the order added and needs a whole-path match, so 3ds/done, added before
        // 3ds/{}, takes that path first.
        routes.add(new Object[]{method, Pattern.compile(pattern.replace("{}", "([^/]+)")), h});
    }

    private void serve(HttpExchange ex) throws IOException {
        int status = 200;
        Object out;
        Req r = new Req();
        try {
            r.method = ex.getRequestMethod();
            String raw = ex.getRequestURI().getRawPath();
            r.path = URLDecoder.decode(raw.replaceFirst("^/api/v2/?", "").replaceAll("/+$", ""), "UTF-8");
            parseForm(r.q, ex.getRequestURI().getRawQuery());
            readBody(r, ex);
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            synchronized (this) {
                if (auth != null && auth.startsWith("Bearer ")) {
                    r.token = auth.substring(7);
                    String uid = sessions.get(r.token);
                    r.user = uid == null ? null : byId("users", uid);
                }
                // Handlers never run at the same time, so they change the shared store and maps
                // without further locking.
                out = dispatch(r);
                if (out instanceof JsonElement) {
                    // clean removes and adds keys, so it works on a deep copy and the stored
                    // objects keep their internal fields.
                    out = clean(((JsonElement) out).deepCopy());
                }
            }
        } catch (Fail e) {
            status = e.status;
            out = error(String.valueOf(e.status), e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            out = error("500", "Server error: " + e);
        }
        byte[] bytes;
        String type = "application/json; charset=utf-8";
        if (out == null) {
            // A handler returning null gives 204; the length -1 tells HttpServer there is no body.
            ex.sendResponseHeaders(204, -1);
            ex.close();
            return;
        } else if (out instanceof byte[]) {
            bytes = (byte[]) out;
            type = "application/octet-stream";
        } else if (out instanceof String) {
            bytes = ((String) out).getBytes(StandardCharsets.UTF_8);
            type = "text/html; charset=utf-8";
        } else {
            bytes = gson.toJson((JsonElement) out).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    private Object dispatch(Req r) throws Exception {
        boolean pathFound = false;
        for (Object[] route : routes) {
            Matcher m = ((Pattern) route[1]).matcher(r.path);
            if (m.matches()) {
                pathFound = true;
                if (route[0].equals(r.method)) {
                    r.m = m;
                    return ((Handler) route[2]).handle(r);
                }
            }
        }
        throw new Fail(pathFound ? 405 : 404, "No such endpoint: " + r.method + " " + r.path);
    }

    private JsonObject error(String code, String message) {
        JsonObject e = new JsonObject(), detail = new JsonObject();
        e.addProperty("code", code);
        e.addProperty("message", message);
        detail.addProperty("code", code);
        detail.addProperty("error_code", code);
        detail.addProperty("message", message);
        JsonArray errors = new JsonArray();
        errors.add(detail);
        e.add("errors", errors);
        return e;
    }

    private static void parseForm(Map<String, String> into, String s) throws IOException {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            into.put(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private static void readBody(Req r, HttpExchange ex) throws IOException {
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (type.startsWith("application/x-www-form-urlencoded")) {
            parseForm(r.f, new String(body, StandardCharsets.UTF_8));
        } else if (type.startsWith("application/json") && body.length > 0) {
            r.body = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
        } else if (type.startsWith("multipart/")) {
            // The boundary comes from the Content-Type parameter, quoted or not. Reading the body
            // as ISO-8859-1 maps each byte to one char, so file bytes come back unchanged; text
            // fields are decoded again as UTF-8. Files are keyed name|filename.
            String boundary = "--" + type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
            String all = new String(body, StandardCharsets.ISO_8859_1);
            for (String part : all.split(Pattern.quote(boundary))) {
                int split = part.indexOf("\r\n\r\n");
                if (split < 0) continue;
                String head = part.substring(0, split), content = part.substring(split + 4).replaceAll("\r\n$", "");
                Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(head);
                Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
                if (!name.find()) continue;
                byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
                if (file.find()) {
                    r.files.put(name.group(1) + "|" + file.group(1), bytes);
                } else {
                    r.f.put(name.group(1), new String(bytes, StandardCharsets.UTF_8));
                }
            }
        }
    }

    /** Drops store-only keys (ids kept for joins, the PIN) and adds is_x twins of boolean fields. */
    private JsonElement clean(JsonElement e) {
        if (e.isJsonArray()) {
            for (JsonElement c : e.getAsJsonArray()) clean(c);
        } else if (e.isJsonObject()) {
            JsonObject o = e.getAsJsonObject();
            for (String k : new ArrayList<>(o.keySet())) {
                JsonElement v = o.get(k);
                // A boolean gains its twin when that key is absent, so loved adds is_loved and
                // is_verified adds verified; an integral number is rewritten as a long so Gson
                // prints 3 rather than 3.0. Keys added here are not visited again.
                if (INTERNAL.contains(k) && (k.equals("pin") || !v.isJsonObject())) {
                    o.remove(k);
                } else if (v.isJsonPrimitive() && v.getAsJsonPrimitive().isBoolean()) {
                    String twin = k.startsWith("is_") ? k.substring(3) : "is_" + k;
                    if (!o.has(twin)) o.add(twin, v);
                } else if (v.isJsonPrimitive() && v.getAsJsonPrimitive().isNumber() && v.getAsDouble() == Math.rint(v.getAsDouble())) {
                    o.addProperty(k, (long) v.getAsDouble());
                } else {
                    clean(v);
                }
            }
        }
        return e;
    }

    // ---------------------------------------------------------------- store helpers

    private JsonArray all(String name) {
        if (!db.has(name)) db.add(name, new JsonArray());
        return db.getAsJsonArray(name);
    }

    private List<JsonObject> list(String name) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : all(name)) l.add(e.getAsJsonObject());
        return l;
    }

    private JsonObject byKey(List<JsonObject> items, String key, String value) {
        for (JsonObject o : items) if (value != null && value.equals(s(o, key))) return o;
        return null;
    }

    private JsonObject byId(String name, String id) {
        return byKey(list(name), "id", id);
    }

    private JsonObject find(String name, String id) {
        JsonObject o = byId(name, id);
        if (o == null) throw new Fail(404, "Not found: " + name + " " + id);
        return o;
    }

    private static String s(JsonObject o, String k) {
        return o != null && o.has(k) && o.get(k).isJsonPrimitive() ? o.get(k).getAsString() : null;
    }

    private static double d(JsonObject o, String k) {
        return o != null && o.has(k) && o.get(k).isJsonPrimitive() ? o.get(k).getAsDouble() : 0;
    }

    private static boolean b(JsonObject o, String k) {
        return o != null && o.has(k) && o.get(k).isJsonPrimitive() && o.get(k).getAsBoolean();
    }

    private static JsonArray arr(JsonObject o, String k) {
        // Creates and stores an empty array under a missing or non-array key, so even a read
        // through arr adds that key to the object.
        if (!o.has(k) || !o.get(k).isJsonArray()) o.add(k, new JsonArray());
        return o.getAsJsonArray(k);
    }

    private static boolean contains(JsonArray a, String v) {
        return a.contains(new JsonPrimitive(v));
    }

    private String newId(String prefix) {
        return prefix + (++seq);
    }

    private static String now() {
        return date(new Date());
    }

    private static String date(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").format(date);
    }

    private static long time(String date) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").parse(date).getTime();
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Takes alternating keys and values; a null value adds no key, so optional fields are left out
     * of the JSON rather than set to null.
     */
    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            if (v instanceof JsonElement) o.add((String) kv[i], (JsonElement) v);
            else if (v instanceof Number) o.addProperty((String) kv[i], (Number) v);
            else if (v instanceof Boolean) o.addProperty((String) kv[i], (Boolean) v);
            else if (v != null) o.addProperty((String) kv[i], v.toString());
        }
        return o;
    }

    private static JsonArray array(List<? extends JsonElement> items) {
        JsonArray a = new JsonArray();
        for (JsonElement e : items) a.add(e);
        return a;
    }

    private static JsonObject ok(JsonElement data) {
        return obj("data", data);
    }

    private static JsonObject status(String message) {
        return ok(obj("message", message, "type", "success"));
    }

    private static String rupiah(double v) {
        // Truncates to whole rupiah and turns grouping commas into dots, so 150000.9 gives Rp
        // 150.000 when the default locale groups with commas.
        return String.format("Rp %,d", (long) v).replace(',', '.');
    }

    private static String phone(String p) {
        String digits = p == null ? "" : p.replaceAll("[^0-9]", "");
        // Keeps digits only and writes a local number in international form: 0812-3456 and 8123456
        // both give 628123456, and +62 812 stays 62812.
        return digits.startsWith("0") ? "62" + digits.substring(1) : digits.startsWith("8") ? "62" + digits : digits;
    }

    private <T> List<T> page(List<T> items, Req r) {
        // Pages count from 1 and limit is at least 1: page 3 with limit 20 yields items 40 to 59,
        // and a page past the end yields an empty list.
        int limit = Math.max(1, r.i("limit", 20)), from = Math.max(0, (r.i("page", 1) - 1) * limit);
        return from >= items.size() ? new ArrayList<>() : items.subList(from, Math.min(items.size(), from + limit));
    }

    private static boolean matchesText(JsonObject o, String q) {
        if (q == null) return true;
        String text = (s(o, "name") + " " + s(o, "description") + " " + s(o, "address")).toLowerCase();
        return text.contains(q.toLowerCase());
    }

    /** An item of a region belongs to it, to its parent region and to its subregions. */
    private boolean inRegion(JsonObject o, String region) {
        String ir = s(o, "region");
        if (region == null || ir == null || ir.equals(region)) return true;
        return region.equals(s(byId("regions", ir), "parent")) || ir.equals(s(byId("regions", region), "parent"));
    }

    private static double distance(JsonObject o, Req r) {
        String lat = r.a("lat"), lng = r.a("long");
        if (lat == null || lng == null || !o.has("latitude")) return -1;
        double la1 = Math.toRadians(Double.parseDouble(lat)), la2 = Math.toRadians(d(o, "latitude"));
        double dl = Math.toRadians(d(o, "longitude") - Double.parseDouble(lng));
        double h = Math.pow(Math.sin((la2 - la1) / 2), 2) + Math.cos(la1) * Math.cos(la2) * Math.pow(Math.sin(dl / 2), 2);
        // Haversine distance in kilometres on a sphere of radius 6371; -1 means the request sent
        // no lat and long or the item has no latitude.
        return 6371 * 2 * Math.asin(Math.sqrt(h));
    }

    private JsonObject me(Req r) {
        if (r.user == null) throw new Fail(401, "Please log in first");
        return r.user;
    }

    private void checkPin(JsonObject u, String pin) {
        if (pin == null || !pin.equals(s(u, "pin"))) throw new Fail(400, "Wrong PIN");
    }

    private JsonObject userByLogin(String login) {
        if (login == null) return null;
        for (JsonObject u : list("users")) {
            if (login.equalsIgnoreCase(s(u, "email")) || login.equals(s(u, "username"))
                    || (phone(login).length() > 5 && phone(login).equals(phone(s(u, "phone_number"))))) return u;
        }
        return null;
    }

    private String login(JsonObject u) {
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, s(u, "id"));
        return token;
    }

    /** Keeps an SMS code for a phone number or user; the stand-in "sends" it to stdout. */
    private void sendCode(String key, String to) {
        // Every code is the store's single sms_code value; asking again replaces the entry for the
        // key, dropping any verification token or phone added to it earlier.
        String code = s(db, "sms_code");
        codes.put(key, obj("code", code));
        System.out.println("[stub server] SMS to " + to + ": your code is " + code);
    }

    private JsonObject checkCode(String key, String code) {
        JsonObject c = codes.get(key);
        if (c == null) throw new Fail(400, "Request a verification code first");
        if (!s(c, "code").equals(code)) throw new Fail(400, "Wrong verification code");
        return c;
    }

    // ---------------------------------------------------------------- views

    private JsonObject userView(JsonObject u) {
        JsonObject v = u.deepCopy();
        int trx = 0;
        for (JsonObject t : list("transactions")) if (s(u, "id").equals(s(t, "user"))) trx++;
        v.addProperty("transactions_count", trx);
        v.addProperty("offer_count", arr(u, "vouchers").size());
        v.addProperty("need_kyc", !"verified".equals(s(u, "kyc_status")));
        return v;
    }

    private JsonObject outletView(JsonObject o, Req r) {
        JsonObject v = o.deepCopy();
        int offers = 0;
        for (JsonObject b : list("offers")) if (contains(arr(b, "outlet_ids"), s(o, "id"))) offers++;
        v.addProperty("available_banner_count", offers);
        double dist = distance(o, r);
        if (dist >= 0) v.addProperty("distance", dist);
        JsonArray photos = arr(o, "photos");
        if (!v.has("image_url") && photos.size() > 0) v.add("image_url", photos.get(0).getAsJsonObject().get("image_url"));
        v.addProperty("reviews_count", arr(o, "reviews").size());
        return v;
    }

    private double offerPrice(JsonObject b) {
        JsonObject voucher = b.has("voucher") ? b.getAsJsonObject("voucher") : null;
        return d(voucher, "promo_price");
    }

    private JsonObject bannerView(JsonObject b, Req r) {
        JsonObject v = b.deepCopy();
        JsonArray outlets = new JsonArray(), locations = new JsonArray();
        double nearest = -1;
        for (JsonElement id : arr(b, "outlet_ids")) {
            JsonObject o = byId("outlets", id.getAsString());
            if (o == null) continue;
            outlets.add(outletView(o, r));
            locations.add(obj("latitude", d(o, "latitude"), "longitude", d(o, "longitude")));
            double dist = distance(o, r);
            if (dist >= 0 && (nearest < 0 || dist < nearest)) nearest = dist;
            if (!v.has("by")) {
                v.addProperty("by", s(o, "name"));
                if (o.has("logo_url")) v.add("logo_url", o.get("logo_url"));
            }
        }
        v.add("outlets", outlets);
        v.add("locations", locations);
        if (nearest >= 0) v.addProperty("distance", nearest);
        v.addProperty("price", offerPrice(b));
        // Whole days left, truncated by integer division; an end date that is past, missing or
        // unparsable gives 0.
        long days = (time(s(b, "end_date")) - System.currentTimeMillis()) / 86400000L;
        v.addProperty("days_until_countdown", Math.max(0, days));
        int loves = 0;
        for (JsonObject u : list("users")) if (contains(arr(u, "loves"), s(b, "id"))) loves++;
        v.addProperty("loves_count", loves);
        v.addProperty("loved", r.user != null && contains(arr(r.user, "loves"), s(b, "id")));
        if (v.has("voucher")) {
            int sold = 0;
            for (JsonObject u : list("users"))
                for (JsonElement m : arr(u, "vouchers")) if (s(b, "id").equals(s(m.getAsJsonObject(), "offer"))) sold++;
            v.addProperty("count", sold);
        }
        return v;
    }

    private JsonObject postView(JsonObject p, Req r) {
        JsonObject author = byId("users", s(p, "user")), outlet = byId("outlets", s(p, "outlet"));
        String uid = r.user == null ? null : s(r.user, "id");
        return obj("id", s(p, "id"), "name", s(author, "name"), "image_url", s(author, "image_thumbnail"),
                "mood", s(p, "mood"), "mood_url", "https://img.example/mood-" + s(p, "mood") + ".png", "message", s(p, "message"),
                "created_at", s(p, "created_at"), "likes_count", arr(p, "likes").size(), "comments_count", arr(p, "comments").size(),
                "liked", uid != null && contains(arr(p, "likes"), uid), "deletable", uid != null && uid.equals(s(p, "user")),
                "outlet_id", s(outlet, "id"), "outlet_name", s(outlet, "name"), "discount", d(p, "discount"), "cashback", d(p, "cashback"));
    }

    private JsonObject commentView(JsonObject c, Req r) {
        JsonObject author = byId("users", s(c, "user"));
        return obj("id", s(c, "id"), "comment", s(c, "comment"), "name", s(author, "name"), "image_url", s(author, "image_thumbnail"),
                "created_at", s(c, "created_at"), "deletable", r.user != null && s(r.user, "id").equals(s(c, "user")));
    }

    private JsonObject conversationView(JsonObject c) {
        JsonArray msgs = arr(c, "messages");
        JsonObject last = msgs.size() > 0 ? msgs.get(msgs.size() - 1).getAsJsonObject() : null;
        int unread = 0;
        for (JsonElement m : msgs) if (!b(m.getAsJsonObject(), "sent_by_me") && !b(m.getAsJsonObject(), "read")) unread++;
        JsonObject outlet = byId("outlets", s(c, "outlet"));
        return obj("id", s(c, "id"), "name", s(c, "name"), "image_url", outletView(outlet == null ? new JsonObject() : outlet, new Req()).get("image_url"),
                "message", last == null ? "" : last.has("image_url") && s(last, "content").isEmpty() ? "[image]" : s(last, "content"),
                "message_type", last != null && last.has("image_url") ? "image" : "text",
                "date", last == null ? s(c, "created_at") : s(last, "created_at"), "unreads_count", unread);
    }

    private JsonObject header(String title, String description, int badge) {
        return obj("title", title, "description", description, "badge", badge);
    }

    private JsonArray filters() {
        JsonArray choices = new JsonArray();
        for (JsonObject c : list("categories")) choices.add(obj("label", s(c, "name"), "value", s(c, "id")));
        JsonArray f = new JsonArray();
        f.add(obj("key", "category", "label", "Category", "type", "choice_multiple", "choices", choices));
        f.add(obj("key", "price", "label", "Price", "type", "range", "min", 0, "max", 500000, "step", 5000));
        return f;
    }

    /** A list answer with its search token, header, filters and sorts. */
    private JsonObject listResult(List<JsonObject> items, Req r, String title) {
        JsonObject res = ok(array(page(items, r)));
        res.addProperty("token", r.a("token") != null ? r.a("token") : newId("search"));
        res.add("header", header(title, items.size() + " found", items.size()));
        res.add("filters", filters());
        res.add("sorts", all("sorts"));
        return res;
    }

    /** The list filters the app sends as filters[key], filters[key][i] and filters[key][min|max]. */
    private boolean filtered(JsonObject item, JsonObject outlet, Req r, double price) {
        Set<String> cats = new HashSet<>();
        for (Map.Entry<String, String> e : r.q.entrySet()) {
            String k = e.getKey(), v = e.getValue();
            if (k.matches("filters\\[category\\]\\[\\d+\\]")) cats.add(v);
            // Price bounds apply to every list, and a max of 0 means no upper bound. The flag
            // filters below apply only when sent as 1 or true; several categories pass an item
            // that has any one of them.
            if (k.equals("filters[price][min]") && price < Double.parseDouble(v)) return false;
            if (k.equals("filters[price][max]") && Double.parseDouble(v) > 0 && price > Double.parseDouble(v)) return false;
            if (!v.equals("1") && !v.equals("true")) continue;
            if (k.equals("filters[discount]") && d(outlet, "discount_percentage") <= 0 && d(item, "discount_percentage") <= 0) return false;
            if (k.equals("filters[cashback]") && d(outlet, "points_percentage") <= 0) return false;
            if (k.equals("filters[topup]") && !b(outlet, "topup")) return false;
            if (k.equals("filters[new]") && System.currentTimeMillis() - time(s(item, "created_at")) > 45 * 86400000L) return false;
        }
        return cats.isEmpty() || cats.contains(s(item, "category"));
    }

    private void sort(List<JsonObject> items, Req r, Comparator<JsonObject> byDistance, Comparator<JsonObject> byPrice) {
        String sort = String.valueOf(r.a("sort"));
        // Distance sorting needs a lat in the request; an unknown or missing sort falls back to
        // newest first.
        if (sort.equals("distance") && r.a("lat") != null) items.sort(byDistance);
        else if (sort.equals("price")) items.sort(byPrice);
        else if (sort.equals("popular")) items.sort(Comparator.comparingDouble(o -> -d(o, "views")));
        else if (sort.equals("rating")) items.sort(Comparator.comparingDouble(o -> -d(o, "rating")));
        else items.sort(Comparator.comparingLong(o -> -time(s(o, "created_at"))));
    }

    private Object offers(Req r, String mode) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject b : list("offers")) {
            String id = s(b, "id");
            JsonObject outlet = byId("outlets", arr(b, "outlet_ids").size() > 0 ? arr(b, "outlet_ids").get(0).getAsString() : null);
            if (mode.equals("outlet") && !contains(arr(b, "outlet_ids"), r.a("outlet"))) continue;
            if (mode.equals("mine")) {
                boolean loved = contains(arr(me(r), "loves"), id), bought = false;
                for (JsonElement m : arr(r.user, "vouchers")) bought |= id.equals(s(m.getAsJsonObject(), "offer"));
                if ("true".equals(r.a("filters[loved]")) || "1".equals(r.a("filters[loved]")) ? !loved : !bought) continue;
            }
            if (!mode.equals("outlet") && !inRegion(b, r.a("region"))) continue;
            if (r.a("category") != null && !r.a("category").equals(s(b, "category"))) continue;
            if (!matchesText(b, r.a("q")) || !filtered(b, outlet, r, offerPrice(b))) continue;
            found.add(bannerView(b, r));
        }
        // Offers with no computed distance sort after all others.
        sort(found, r, Comparator.comparingDouble(o -> o.has("distance") ? d(o, "distance") : 1e9), Comparator.comparingDouble(o -> d(o, "price")));
        JsonObject cat = byId("categories", r.a("category"));
        String title = r.a("q") != null ? "Results for \"" + r.a("q") + "\"" : cat != null ? s(cat, "name") : "Offers";
        return listResult(found, r, title);
    }

    private List<JsonObject> outlets(Req r) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject o : list("outlets")) {
            if (!inRegion(o, r.a("region")) || !matchesText(o, r.a("q"))) continue;
            if (r.a("category") != null && !r.a("category").equals(s(o, "category"))) continue;
            if (filtered(o, o, r, 0)) found.add(outletView(o, r));
        }
        sort(found, r, Comparator.comparingDouble(o -> d(o, "distance")), Comparator.comparingDouble(o -> -d(o, "discount_percentage")));
        return found;
    }

    // ---------------------------------------------------------------- payments

    private List<JsonObject> paymentMethods(JsonObject u) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject pm : list("payment_methods")) {
            JsonObject v = pm.deepCopy();
            if ("paprika".equals(s(pm, "type"))) {
                v.addProperty("balance", d(u, "balance"));
                JsonArray notes = new JsonArray();
                notes.add("Balance " + rupiah(d(u, "balance")));
                v.add("notes", notes);
            }
            l.add(v);
        }
        for (JsonElement c : arr(u, "cards")) l.add(c.getAsJsonObject());
        return l;
    }

    /** The balance pays only an amount it covers; other methods pay any. */
    private static boolean covers(JsonObject pm, JsonObject u, double amount) {
        return !"paprika".equals(s(pm, "type")) || d(u, "balance") >= amount;
    }

    /** A bought item's price times its quantity (one when not given). */
    private static double subtotal(JsonObject item) {
        return d(item, "price") * Math.max(1, d(item, "quantity"));
    }

    private JsonObject productItem(String code) {
        for (Map.Entry<String, JsonElement> type : db.getAsJsonObject("products").entrySet()) {
            for (String kind : new String[]{"options", "operators"}) {
                JsonElement items = type.getValue().getAsJsonObject().get(kind);
                if (items == null || !items.isJsonArray()) continue;
                JsonObject item = byKey(list(items.getAsJsonArray()), "code", code);
                if (item != null) {
                    JsonObject v = item.deepCopy();
                    v.addProperty("product_type", type.getKey());
                    return v;
                }
            }
        }
        throw new Fail(404, "Unknown product " + code);
    }

    private static List<JsonObject> list(JsonArray a) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : a) l.add(e.getAsJsonObject());
        return l;
    }

    /** A bill's amount follows from the customer number, as a biller would look it up. */
    private static double bill(String customer) {
        int sum = 0;
        for (char c : String.valueOf(customer).toCharArray()) if (Character.isDigit(c)) sum += c - '0';
        // 50000 plus 1000 per unit of the customer number's digit sum: 1234 gives 50000 + 10 ×
        // 1000 = 60000.
        return 50000 + sum * 1000;
    }

    private JsonObject detail(String label, Object value, boolean bold) {
        return obj("label", label, "value", value, "bold", bold, "highlight", bold);
    }

    /** Prices what a check or a transaction names: product option, offer items, outlet payment or top-up. */
    private JsonObject price(Req r, JsonObject u) {
        String token = r.a("token"), type = r.a("type");
        JsonObject c = obj("authentication_token", newId("auth"), "user", s(u, "id"), "token", token);
        JsonArray details = new JsonArray();
        double amount, fee = 0;
        if (token != null && token.startsWith("PP|")) {
            String[] parts = token.split("\\|", 3);
            JsonObject item = productItem(parts[1]);
            String customer = parts.length > 2 ? parts[2] : "";
            if (b(item, "sold_out")) throw new Fail(400, s(item, "name") + " is sold out");
            // a bill covers the months asked (BPJS sends its period), one month otherwise
            amount = b(item, "bill") ? (r.a("amount") != null ? Double.parseDouble(r.a("amount")) : bill(customer) * r.i("productExtras[paymentPeriod]", 1)) : d(item, "price");
            fee = d(item, "admin_fee");
            c.addProperty("type", s(item, "product_type"));
            c.addProperty("name", s(item, "name"));
            c.addProperty("code", s(item, "code"));
            c.addProperty("customer_number", customer);
            c.addProperty("logo_url", s(item, "logo_url"));
            details.add(detail("Product", s(item, "name"), false));
            details.add(detail("Customer number", customer, false));
        } else if (token != null && token.startsWith("OF|")) {
            JsonObject offer = find("offers", token.substring(3));
            JsonArray items = arr(offer.getAsJsonObject("voucher"), "items"), chosen = new JsonArray();
            amount = 0;
            // Reads items[0], items[1] and on until an index has no id. With no items[0][id] the
            // loop runs once on the voucher's first item, at quantity 1 unless items[0][quantity]
            // says otherwise, then stops.
            for (int i = 0; r.a("items[" + i + "][id]") != null || i == 0; i++) {
                String id = r.a("items[" + i + "][id]");
                JsonObject item = id == null ? items.get(0).getAsJsonObject() : byKey(list(items), "id", id);
                if (item == null) throw new Fail(404, "Unknown item " + id);
                int qty = r.i("items[" + i + "][quantity]", 1);
                amount += d(item, "price") * qty;
                JsonObject picked = item.deepCopy();
                picked.addProperty("quantity", qty);
                chosen.add(picked);
                details.add(detail(s(item, "name") + " x" + qty, rupiah(d(item, "price") * qty), false));
                if (id == null) break;
            }
            c.addProperty("type", "offer");
            c.addProperty("offer", s(offer, "id"));
            c.addProperty("name", s(offer, "name"));
            c.add("items", chosen);
            c.add("outlet", outletView(byId("outlets", arr(offer, "outlet_ids").get(0).getAsString()), r));
        } else if (token == null && ("topup".equals(type) || r.a("amount") != null)) {
            amount = r.i("amount", 0);
            if (amount < 10000) throw new Fail(400, "The minimum top-up is Rp 10.000");
            c.addProperty("type", "topup");
            c.addProperty("name", "Top-up");
            details.add(detail("Top-up", rupiah(amount), false));
        } else {
            // An outlet's code: QR (pay), CB (cashback), RD (redeem points) or TO (cash top-up), its
            // outlet id or referral code, and the amount once the user has entered it.
            String[] parts = String.valueOf(token).split("\\|");
            String kind = TOKEN_TYPES.get(parts[0]);
            JsonObject outlet = parts.length < 2 ? null : byKey(list("outlets"), "referral_code", parts[1]);
            if (outlet == null && parts.length > 1) outlet = byId("outlets", parts[1]);
            if (outlet == null || kind == null) throw new Fail(400, "Unknown payment code " + token);
            // For QR|ABC|25000 the amount is 25000; without a third part the amount field is used.
            amount = parts.length > 2 ? Double.parseDouble(parts[2]) : r.i("amount", 0);
            c.addProperty("type", kind);
            c.addProperty("name", s(outlet, "name"));
            c.add("outlet", outletView(outlet, r));
            // Cashback is floored from the outlet's points_percentage: 25000 at 4 gives 1000; a
            // cash top-up earns none.
            c.addProperty("cashback", "topup_offline".equals(kind) ? 0 : Math.floor(amount * d(outlet, "points_percentage") / 100));
            details.add(detail("Outlet", s(outlet, "name"), false));
        }
        details.add(detail("Price", rupiah(amount), false));
        if (fee > 0) details.add(detail("Admin fee", rupiah(fee), false));
        JsonObject pm = null;
        if (r.a("paymentMethod") != null || r.a("payment_method") != null) {
            String id = r.a("paymentMethod") != null ? r.a("paymentMethod") : r.a("payment_method");
            pm = byKey(paymentMethods(u), "id", id);
            if (pm == null) throw new Fail(404, "Unknown payment method " + id);
            fee += d(pm, "fee");
            if (d(pm, "fee") > 0) details.add(detail("Payment fee", rupiah(d(pm, "fee")), false));
            c.add("payment_method", pm);
            c.addProperty("require_cvv", "creditcard".equals(s(pm, "type")));
            if ("creditcard".equals(s(pm, "type"))) {
                // a card payment passes 3-D Secure: a fresh token for the card, checked again by pay
                String cc = newId("cc");
                threeDs.put(cc, s(pm, "id"));
                c.addProperty("require_3ds", true);
                c.addProperty("creditcard_token", cc);
                c.addProperty("creditcard_3ds_url", getUrl() + "3ds/" + cc);
                c.addProperty("creditcard_callback_url", getUrl() + "3ds/done");
                c.addProperty("creditcard_reference_number", s(pm, "id"));
            }
        }
        double discount = 0;
        String promo = r.a("promoCode");
        if (promo != null) {
            JsonObject p = byKey(list("promo_codes"), "code", promo.toUpperCase());
            if (p == null) throw new Fail(400, "Promo code " + promo + " is not valid");
            // A percent code is capped at its max when max is above 0, else at the amount; a fixed
            // code is capped at the amount. 10 percent of 60000 with max 5000 gives 5000.
            discount = p.has("percent") ? Math.min(Math.floor(amount * d(p, "percent") / 100), d(p, "max") > 0 ? d(p, "max") : amount) : Math.min(d(p, "amount"), amount);
            JsonObject row = detail("Promo " + s(p, "code"), "-" + rupiah(discount), false);
            row.addProperty("is_promo_code", true);
            details.add(row);
        }
        double donation = r.i("donation", 0), total = amount + fee - discount + donation;
        if (donation > 0) details.add(detail("Donation", rupiah(donation), false));
        details.add(detail("Total", rupiah(total), true));
        c.addProperty("amount", amount);
        c.addProperty("fee", fee);
        c.addProperty("discount", discount);
        c.addProperty("total", total);
        c.addProperty("promo_code", promo);
        c.add("details", details);
        c.add("detail", obj("payment_amount", total, "promo_code", promo));
        List<JsonObject> methods = paymentMethods(u);
        // The balance method is marked disabled when it can't cover the total; the check is stored
        // either way.
        for (JsonObject m : methods) if (!covers(m, u, total)) m.addProperty("enabled", false);
        c.add("payment_methods", array(methods));
        c.addProperty("extra_note", "Pay before " + date(new Date(System.currentTimeMillis() + 86400000L)));
        checks.put(s(c, "authentication_token"), c);
        return c;
    }

    /** Records the priced transaction: the balance pays (or a top-up fills it), cashback comes back. */
    private JsonObject pay(Req r, String pin) {
        JsonObject u = me(r), c = r.a("authenticationToken") == null ? null : checks.get(r.a("authenticationToken"));
        boolean offline = String.valueOf(r.a("token")).startsWith("TO|");
        // The PIN is checked when one is sent or when no stored check is found; a cash top-up
        // skips it, as the outlet password is checked below.
        if (!offline && (pin != null || c == null)) checkPin(u, pin);
        // Absent on both sides counts as equal, since String.valueOf turns both into "null".
        boolean sameCheck = c != null && String.valueOf(r.a("token")).equals(String.valueOf(s(c, "token")))
                && String.valueOf(r.a("promoCode")).equals(String.valueOf(s(c, "promo_code")))
                && String.valueOf(r.a("paymentMethod")).equals(String.valueOf(c.has("payment_method") ? s(c.getAsJsonObject("payment_method"), "id") : null));
        if (!sameCheck) c = price(r, u);
        // Removing the check means its authentication token cannot pay a second time.
        if (c.has("authentication_token")) checks.remove(s(c, "authentication_token"));
        JsonObject pm = c.has("payment_method") ? c.getAsJsonObject("payment_method") : byKey(paymentMethods(u), "type", "paprika");
        String kind = s(c, "type");
        double total = d(c, "total"), cashback = d(c, "cashback");
        boolean pending = "banktransfer".equals(s(pm, "type"));
        if ("creditcard".equals(s(pm, "type"))) {
            if (r.a("3dsToken") == null || !s(pm, "id").equals(threeDs.get(r.a("3dsToken")))) throw new Fail(400, "Card authentication failed");
            if (r.a("creditcardCVV") == null || !r.a("creditcardCVV").matches("\\d{3,4}")) throw new Fail(400, "CVV is not valid");
        }
        if ("cashback".equals(kind)) {
            total = 0;
        } else if ("topup_offline".equals(kind)) {
            // the cashier tells the outlet's top-up password instead of the user's PIN
            if (!String.valueOf(pin).equals(s(byId("outlets", s(c.getAsJsonObject("outlet"), "id")), "topup_password"))) throw new Fail(400, "Wrong outlet password");
            u.addProperty("balance", d(u, "balance") + d(c, "amount"));
            total = 0;
        } else if ("topup".equals(kind)) {
            if ("paprika".equals(s(pm, "type"))) throw new Fail(400, "Choose a card or bank transfer to top up");
            if (!pending) u.addProperty("balance", d(u, "balance") + d(c, "amount"));
        } else if ("paprika".equals(s(pm, "type"))) {
            if (d(u, "balance") < total) throw new Fail(400, "Your balance is not enough");
            u.addProperty("balance", d(u, "balance") - total);
        }
        // Cashback is credited for every kind after any charge; a cash top-up's check carries 0.
        u.addProperty("balance", d(u, "balance") + cashback);
        JsonObject t = obj("id", newId("trx"), "user", s(u, "id"), "transaction_type", kind, "name", s(c, "name"),
                "code", s(c, "code"), "customer_number", s(c, "customer_number"), "logo_url", s(c, "logo_url"),
                "created_at", now(), "transaction_payment_method", pm, "total", d(c, "amount"), "voucher_code", s(c, "promo_code"),
                "discount", d(c, "discount"), "cashback_amount", cashback, "final_amount", total, "payment_amount", total,
                "payment_fees", d(c, "fee"), "pending", pending, "canceled", false, "is_cancelable", pending || "offer".equals(kind),
                "is_postable", c.has("outlet"), "details", c.get("details"), "outlet", c.get("outlet"), "note", r.a("note"),
                // the list names a product or top-up by its group, as it names a payment by its outlet
                "outlet_group", c.has("outlet") ? null : obj("id", s(c, "type"), "name", s(c, "name"), "logo_url", s(c, "logo_url")));
        all("transactions").add(t);
        if ("offer".equals(kind)) {
            JsonObject offer = find("offers", s(c, "offer"));
            for (JsonElement item : arr(c, "items")) {
                arr(u, "vouchers").add(obj("id", newId("vm"), "offer", s(offer, "id"), "transaction", s(t, "id"),
                        "voucher", offer.get("voucher"), "item", item, "created_at", now(), "is_offer", true,
                        "payment_method", pm, "expired_at", s(offer, "end_date")));
            }
        }
        System.out.println("[stub server] " + s(u, "name") + " paid " + rupiah(total) + " for " + s(c, "name") + "; balance " + rupiah(d(u, "balance")));
        return t;
    }

    private JsonObject trxResult(JsonObject t, JsonObject u, String message) {
        JsonObject res = ok(t);
        res.addProperty("message", message);
        res.add("user", userView(u));
        return res;
    }

    private JsonObject addCard(JsonObject u, String number) {
        String digits = String.valueOf(number).replaceAll("[^0-9]", "");
        if (digits.length() < 12) throw new Fail(400, "Card number is not valid");
        String bin = digits.startsWith("4") ? "VISA" : digits.startsWith("5") ? "MASTERCARD" : "JCB";
        String binType = contains(db.getAsJsonArray("debit_bins"), digits.substring(0, 6)) ? "debit" : "credit";
        JsonObject card = obj("id", newId("card"), "type", "creditcard", "name", bin + " " + digits.substring(digits.length() - 4),
                "creditcard_number", "**** **** **** " + digits.substring(digits.length() - 4), "creditcard_bin_type", binType,
                "logo_url", "https://img.example/" + bin.toLowerCase() + ".png", "enabled", true);
        arr(u, "cards").add(card);
        return card;
    }

    private JsonObject post(Req r) {
        return find("posts", r.p(1));
    }

    private JsonObject conversation(Req r) {
        JsonObject c = find("conversations", r.p(1));
        if (!s(me(r), "id").equals(s(c, "user"))) throw new Fail(404, "Not found: conversation " + r.p(1));
        return c;
    }

    private JsonObject myTransaction(Req r) {
        JsonObject t = find("transactions", r.p(1));
        if (!s(me(r), "id").equals(s(t, "user"))) throw new Fail(404, "Not found: transaction " + r.p(1));
        return t;
    }

    private JsonArray stored(Req r) {
        JsonArray urls = new JsonArray();
        for (Map.Entry<String, byte[]> file : r.files.entrySet()) {
            String name = newId("up") + "-" + file.getKey().replaceAll("[^A-Za-z0-9._-]", "_");
            uploads.put(name, file.getValue());
            urls.add(getUrl() + "uploads/" + name);
        }
        return urls;
    }

    private JsonObject messageView(JsonObject m) {
        JsonObject v = m.deepCopy();
        v.addProperty("sent", true);
        return v;
    }

    private JsonObject voucherStatus(JsonObject u, JsonObject b) {
        // one unclaimed entry per purchase (transaction), which me/transactions/{id}/claim redeems
        Map<String, JsonObject> unclaims = new LinkedHashMap<>();
        String purchased = null;
        for (JsonElement e : arr(u, "vouchers")) {
            JsonObject m = e.getAsJsonObject(), item = m.getAsJsonObject("item");
            if (!s(b, "id").equals(s(m, "offer"))) continue;
            purchased = s(m, "created_at");
            if (m.has("activated_at")) continue;
            // Unclaimed entries are grouped by transaction, summing quantities (at least 1 each)
            // and subtotals; purchased_at ends as the last matching entry's date, claimed or not.
            JsonObject un = unclaims.computeIfAbsent(s(m, "transaction"), k -> obj("id", k, "items_count", 0, "total", 0));
            un.addProperty("items_count", d(un, "items_count") + Math.max(1, d(item, "quantity")));
            un.addProperty("total", d(un, "total") + subtotal(item));
        }
        return obj("loved", contains(arr(u, "loves"), s(b, "id")), "unclaims", array(new ArrayList<>(unclaims.values())), "purchased_at", purchased,
                "start_date", s(b, "start_date"), "end_date", s(b, "end_date"));
    }

    // ---------------------------------------------------------------- routes

    private void routes() {
        // session, registration, verification and resetting
        on("POST", "login_check", r -> {
            JsonObject u = userByLogin(r.a("_username"));
            if (u == null || !String.valueOf(r.a("_password")).equals(s(u, "pin"))) throw new Fail(400, "Wrong phone number, e-mail or PIN");
            return ok(obj("token", login(u)));
        });
        on("POST", "users/facebooks", r -> {
            String fb = r.a("access_token");
            if (fb == null) throw new Fail(400, "Facebook log-in failed");
            JsonObject u = byKey(list("users"), "facebook_token", fb);
            if (u == null) {
                u = obj("id", newId("u"), "name", "Facebook user", "facebook_token", fb, "balance", 0, "registration_completed", false,
                        "email", fb + "@facebook.example", "is_email_random", true, "created_at", now());
                all("users").add(u);
            }
            return ok(obj("token", login(u)));
        });
        on("POST", "users/verifications/requests", r -> {
            String p = phone(r.a("phonenumber"));
            if (p.length() < 9) throw new Fail(400, "Phone number is not valid");
            if (userByLogin(p) != null) throw new Fail(400, "This phone number is already registered");
            sendCode("register:" + p, "+" + p);
            return ok(obj("phone_number", "+" + p));
        });
        on("POST", "users/verifications", r -> {
            String p = phone(r.a("phonenumber"));
            JsonObject c = checkCode("register:" + p, r.a("code"));
            c.addProperty("verification_token", newId("verify"));
            c.addProperty("phone", "+" + p);
            return ok(obj("phone_number", "+" + p, "verification_token", s(c, "verification_token")));
        });
        on("POST", "users/validations", r -> {
            if ("profile".equals(r.a("type"))) {
                if (r.a("name") == null || r.a("name").length() < 3) throw new Fail(400, "Name must have at least 3 letters");
                if (r.a("referrer") != null && byKey(list("users"), "referral_code", r.a("referrer")) == null)
                    throw new Fail(400, "Referral code not found");
                return status("Profile is valid");
            }
            if (r.a("email") == null || !r.a("email").contains("@")) throw new Fail(400, "E-mail is not valid");
            JsonObject owner = userByLogin(r.a("email"));
            if (owner != null && owner != r.user) throw new Fail(400, "This e-mail is already registered");
            String pin = r.a("plainPassword[first]");
            if (pin == null || !pin.matches("\\d{6}")) throw new Fail(400, "PIN must be 6 digits");
            if (!pin.equals(r.a("plainPassword[second]"))) throw new Fail(400, "PINs do not match");
            return status("User is valid");
        });
        on("POST", "users", r -> {
            String f = "paprika_registration";
            JsonObject c = null;
            for (Map.Entry<String, JsonObject> e : codes.entrySet())
                if (e.getKey().startsWith("register:") && String.valueOf(r.a(f + "[verificationToken]")).equals(s(e.getValue(), "verification_token"))) c = e.getValue();
            if (c == null) throw new Fail(400, "Verify your phone number first");
            String pin = r.a(f + "[plainPassword][first]");
            if (pin == null || !pin.matches("\\d{6}") || !pin.equals(r.a(f + "[plainPassword][second]"))) throw new Fail(400, "PINs do not match");
            if (r.a(f + "[email]") != null && userByLogin(r.a(f + "[email]")) != null) throw new Fail(400, "This e-mail is already registered");
            String name = r.a(f + "[name]");
            JsonObject u = obj("id", newId("u"), "username", s(c, "phone").replace("+62", "0"), "phone_number", s(c, "phone"), "pin", pin,
                    "email", r.a(f + "[email]"), "name", name, "gender", r.a(f + "[gender]"), "birthday", r.a(f + "[birthday]"),
                    "region", r.a(f + "[region]"), "referrer", r.a(f + "[referrer]"), "balance", 0, "is_verified", true,
                    "registration_completed", true, "pin_changed", true, "kyc_status", "none", "created_at", now(),
                    "referral_code", (String.valueOf(name).replaceAll("[^A-Za-z]", "") + "XXXX").substring(0, 4).toUpperCase() + (seq % 100));
            all("users").add(u);
            codes.values().remove(c);
            return ok(obj("token", login(u)));
        });
        on("POST", "resetting", r -> {
            JsonObject u = userByLogin(r.a("username"));
            if (u == null) throw new Fail(404, "No account with this phone number or e-mail");
            sendCode("reset:" + s(u, "id"), s(u, "phone_number"));
            return ok(obj("need_verification", true));
        });
        on("POST", "resetting/validations", r -> {
            JsonObject u = userByLogin(r.a("username"));
            if (u == null) throw new Fail(404, "No account with this phone number or e-mail");
            checkCode("reset:" + s(u, "id"), r.a("code")).addProperty("verified", true);
            return status("Code is valid");
        });
        on("POST", "resetting/password", r -> {
            JsonObject u = userByLogin(r.a("username"));
            if (u == null) throw new Fail(404, "No account with this phone number or e-mail");
            checkCode("reset:" + s(u, "id"), r.a("code"));
            if (r.a("password") == null || !r.a("password").matches("\\d{6}")) throw new Fail(400, "PIN must be 6 digits");
            u.addProperty("pin", r.a("password"));
            u.addProperty("pin_changed", true);
            codes.remove("reset:" + s(u, "id"));
            return status("Your PIN has been changed");
        });

        // the signed-in user
        on("GET", "me", r -> ok(userView(me(r))));
        on("POST", "me/profile", r -> {
            JsonObject u = me(r);
            for (String k : new String[]{"name", "email", "gender", "birthday"})
                if (r.a("paprika_profile[" + k + "]") != null) u.addProperty(k, r.a("paprika_profile[" + k + "]"));
            return ok(userView(u));
        });
        on("PUT", "me/complete-registration", r -> {
            JsonObject u = me(r);
            String f = "paprika_complete_registration";
            String pin = r.a(f + "[plainPassword][first]");
            if (pin != null) {
                if (!pin.matches("\\d{6}") || !pin.equals(r.a(f + "[plainPassword][second]"))) throw new Fail(400, "PINs do not match");
                u.addProperty("pin", pin);
            }
            for (String k : new String[]{"email", "name", "gender", "birthday", "referrer", "region"})
                if (r.a(f + "[" + k + "]") != null) u.addProperty(k, r.a(f + "[" + k + "]"));
            u.addProperty("registration_completed", true);
            u.addProperty("is_email_random", false);
            if (s(u, "username") == null) u.addProperty("username", s(u, "email"));
            return ok(userView(u));
        });
        on("POST", "me/picture", r -> {
            JsonObject u = me(r);
            JsonArray urls = stored(r);
            if (urls.size() == 0) throw new Fail(400, "No picture sent");
            u.add("image_thumbnail", urls.get(0));
            return ok(userView(u));
        });
        on("GET", "uploads/{}", r -> {
            byte[] bytes = uploads.get(r.p(1));
            if (bytes == null) throw new Fail(404, "Not found: upload " + r.p(1));
            return bytes;
        });
        on("POST", "me/phonenumber", r -> {
            JsonObject u = me(r);
            String p = phone(r.a("phonenumber"));
            if (p.length() < 9) throw new Fail(400, "Phone number is not valid");
            JsonObject other = userByLogin(p);
            if (other != null && other != u) throw new Fail(400, "This phone number is already registered");
            sendCode("change:" + s(u, "id"), "+" + p);
            codes.get("change:" + s(u, "id")).addProperty("phone", "+" + p);
            return ok(userView(u));
        });
        on("POST", "me/phonenumber/verifications", r -> {
            JsonObject u = me(r);
            JsonObject c = checkCode("change:" + s(u, "id"), r.a("code"));
            if (r.a("password") != null) checkPin(u, r.a("password"));
            u.addProperty("phone_number", s(c, "phone"));
            u.addProperty("username", s(c, "phone").replace("+62", "0"));
            u.addProperty("is_verified", true);
            u.addProperty("profile_must_update", false);
            codes.remove("change:" + s(u, "id"));
            JsonObject res = ok(userView(u));
            res.addProperty("authorization_token", login(u));
            return res;
        });
        on("POST", "me/force-update-name", r -> {
            if (r.a("name") == null || r.a("name").length() < 3) throw new Fail(400, "Name must have at least 3 letters");
            me(r).addProperty("name", r.a("name"));
            r.user.addProperty("username_removed", true);
            JsonObject res = ok(userView(r.user));
            res.addProperty("authorization_token", login(r.user));
            return res;
        });
        on("POST", "me/force-update-profile", r -> {
            JsonObject u = me(r);
            for (String k : new String[]{"name", "gender", "birthday"}) if (r.a(k) != null) u.addProperty(k, r.a(k));
            if (r.a("phoneNumber") != null) {
                sendCode("change:" + s(u, "id"), "+" + phone(r.a("phoneNumber")));
                codes.get("change:" + s(u, "id")).addProperty("phone", "+" + phone(r.a("phoneNumber")));
            }
            return ok(userView(u));
        });
        on("POST", "me/force-pin", r -> {
            String pin = r.a("plainPassword");
            if (pin == null || !pin.matches("\\d{6}")) throw new Fail(400, "PIN must be 6 digits");
            me(r).addProperty("pin", pin);
            r.user.addProperty("pin_changed", true);
            return ok(userView(r.user));
        });
        on("POST", "me/region", r -> {
            me(r).addProperty("region", find("regions", r.a("region")).get("id").getAsString());
            return ok(userView(r.user));
        });
        on("POST", "me/onesignal/playerids", r -> {
            me(r).addProperty("player_id", r.a("playerId"));
            return status("Saved");
        });
        on("POST", "me/locations", r -> {
            JsonObject l = obj("id", newId("loc"), "latitude", Double.parseDouble(r.a("lat")), "longitude", Double.parseDouble(r.a("long")),
                    "accuracy", Double.parseDouble(String.valueOf(r.a("accuracy") == null ? "0" : r.a("accuracy"))), "created_at", now());
            arr(me(r), "locations").add(l);
            return ok(l);
        });
        on("POST", "me/kycs", r -> {
            JsonObject u = me(r);
            JsonArray urls = stored(r);
            if (urls.size() < 2) throw new Fail(400, "Send a photo of your ID and a selfie");
            // The stored URL carries the upload's field name, so a kycIDFile part is taken as the
            // ID and any other part as the selfie.
            for (JsonElement url : urls)
                u.addProperty(url.getAsString().contains("kycIDFile") ? "kyc_id_url" : "kyc_photo_url", url.getAsString());
            u.addProperty("kyc_id_type", r.a("kycIDType"));
            u.addProperty("kyc_status", "pending");
            return ok(userView(u));
        });

        // places and content
        on("GET", "regions", r -> {
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject g : list("regions")) {
                if (r.a("_level") != null && r.i("_level", 0) != (int) d(g, "level")) continue;
                JsonObject v = g.deepCopy();
                int subs = 0;
                for (JsonObject sub : list("regions")) if (s(g, "id").equals(s(sub, "parent"))) subs++;
                v.addProperty("subregions_count", subs);
                found.add(v);
            }
            found.sort(Comparator.comparingDouble(g -> d(g, "position")));
            return ok(array(found));
        });
        on("GET", "categories", r -> ok(all("categories")));
        on("GET", "facilities", r -> ok(all("facilities")));
        on("GET", "slides", r -> {
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject s : list("slides"))
                if ((r.a("type") == null || r.a("type").equals(s(s, "type"))) && inRegion(s, r.a("region"))) found.add(s);
            return ok(array(found));
        });
        on("GET", "pages/{}", r -> {
            JsonObject p = byKey(list("pages"), "slug", r.p(1));
            if (p == null) throw new Fail(404, "Page not found: " + r.p(1));
            return ok(p);
        });
        on("GET", "popups/current", r -> {
            for (JsonObject p : list("popups")) if (inRegion(p, r.a("region"))) return ok(p);
            return null;
        });
        on("GET", "settings/current", r -> ok(db.get("settings")));
        on("GET", "android/versioncodes/current", r -> {
            JsonObject v = db.getAsJsonObject("version").deepCopy();
            int mine = r.i("version", 0);
            v.addProperty("need_update", mine < d(v, "version_code"));
            v.addProperty("force_update", mine < d(v, "min_version_code"));
            return ok(v);
        });
        on("GET", "badges/(banner|post)", r -> {
            List<JsonObject> items = list(r.p(1).equals("banner") ? "offers" : "posts");
            items.removeIf(o -> !inRegion(o, r.a("region")));
            items.sort(Comparator.comparingLong(o -> -time(s(o, "created_at"))));
            JsonObject last = byId(r.p(1).equals("banner") ? "offers" : "posts", r.a("last"));
            int count = 0;
            for (JsonObject o : items) if (last == null || time(s(o, "created_at")) > time(s(last, "created_at"))) count++;
            return ok(obj("type", r.p(1), "badge", count, "last_id", r.a("last"), "current_id", items.isEmpty() ? null : s(items.get(0), "id"),
                    "next_request_at", date(new Date(System.currentTimeMillis() + 3600000L))));
        });

        // offers
        on("GET", "offers", r -> offers(r, "all"));
        on("GET", "me/offers", r -> offers(r, "mine"));
        on("GET", "banners", r -> offers(r, "outlet"));
        on("POST", "(offers|outlets)/searches", r -> status("Search saved"));
        on("GET", "offers/{}", r -> ok(bannerView(find("offers", r.p(1)), r)));
        on("POST", "offers/{}/loves", r -> {
            JsonObject b = find("offers", r.p(1));
            if (!contains(arr(me(r), "loves"), r.p(1))) arr(r.user, "loves").add(r.p(1));
            return ok(bannerView(b, r));
        });
        on("DELETE", "offers/{}/loves", r -> {
            JsonObject b = find("offers", r.p(1));
            arr(me(r), "loves").remove(new JsonPrimitive(r.p(1)));
            return ok(bannerView(b, r));
        });
        on("POST", "(offers|outlets)/{}/views", r -> {
            JsonObject o = find(r.p(1), r.p(2));
            o.addProperty("views", d(o, "views") + 1);
            return status("Viewed");
        });
        on("POST", "(banners|outlets)/impressions", r -> {
            String kind = r.p(1).equals("banners") ? "offers" : "outlets";
            int n = 0;
            for (JsonObject o : list(kind)) {
                // An item counts when its id appears quoted anywhere in the raw JSON body,
                // whatever the body's layout.
                if (r.body != null && r.body.toString().contains("\"" + s(o, "id") + "\"")) {
                    o.addProperty("impressions", d(o, "impressions") + 1);
                    n++;
                }
            }
            return status(n + " impressions recorded");
        });
        on("GET", "me/offers/{}/status", r -> ok(voucherStatus(me(r), find("offers", r.p(1)))));
        on("GET", "me/offers/{}/paymentmethods", r -> {
            JsonObject b = find("offers", r.p(1));
            JsonArray items = arr(b.getAsJsonObject("voucher"), "items");
            JsonObject item = r.a("item") == null ? items.get(0).getAsJsonObject() : byKey(list(items), "id", r.a("item"));
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject pm : paymentMethods(me(r))) {
                boolean enough = covers(pm, r.user, d(item, "price"));
                l.add(obj("id", s(pm, "id"), "type", s(pm, "type"), "name", s(pm, "name"), "logo_url", s(pm, "logo_url"),
                        "note", enough ? "" : "Balance is not enough", "enabled", enough));
            }
            return ok(array(l));
        });
        on("POST", "me/offers/{}/activations", r -> {
            JsonObject u = me(r), b = find("offers", r.p(1));
            checkPin(u, r.a("pin"));
            // Writing the offer token and item into the form fields makes pay and price treat this
            // as an offer purchase; the PIN is checked here and again inside pay.
            r.f.put("token", "OF|" + r.p(1));
            if (r.a("item") != null) r.f.put("items[0][id]", r.a("item"));
            JsonObject t = pay(r, r.a("pin"));
            JsonArray vouchers = arr(u, "vouchers");
            JsonObject member = vouchers.get(vouchers.size() - 1).getAsJsonObject();
            member.addProperty("activated_at", now());
            JsonObject res = ok(member);
            res.addProperty("message", "You got " + s(b, "name"));
            res.addProperty("token", s(t, "id"));
            return res;
        });
        on("GET", "me/offers/{}/histories", r -> {
            List<JsonObject> l = new ArrayList<>();
            for (JsonElement e : arr(me(r), "vouchers")) {
                JsonObject m = e.getAsJsonObject();
                if (r.p(1).equals(s(m, "offer"))) l.add(obj("id", s(m, "id"), "created_at", s(m, "created_at"), "item", m.get("item"), "payment_method", s(m.getAsJsonObject("payment_method"), "name")));
            }
            return ok(array(page(l, r)));
        });
        on("GET", "me/purchasedoffers", r -> {
            Map<String, JsonObject> byOffer = new LinkedHashMap<>();
            for (JsonElement e : arr(me(r), "vouchers")) {
                JsonObject m = e.getAsJsonObject();
                JsonObject p = byOffer.computeIfAbsent(s(m, "transaction"), k -> obj("id", k, "offer", bannerView(find("offers", s(m, "offer")), r), "items", new JsonArray(), "total", 0));
                arr(p, "items").add(m.get("item"));
                p.addProperty("total", d(p, "total") + subtotal(m.getAsJsonObject("item")));
                if (m.has("activated_at")) p.addProperty("claimed_at", s(m, "activated_at"));
            }
            return ok(array(page(new ArrayList<>(byOffer.values()), r)));
        });
        on("POST", "me/promocodes", r -> {
            me(r);
            JsonObject p = byKey(list("promo_codes"), "code", String.valueOf(r.a("code")).toUpperCase());
            if (p == null) throw new Fail(400, "Promo code " + r.a("code") + " is not valid");
            String what = p.has("percent") ? (int) d(p, "percent") + "% off" : rupiah(d(p, "amount")) + " off";
            return ok(obj("code", s(p, "code"), "message", "Promo code " + s(p, "code") + " gives " + what));
        });

        // collections
        on("GET", "collections", r -> {
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject c : list("collections")) {
                if (!inRegion(c, r.a("region")) || (r.a("type") != null && !r.a("type").equals(s(c, "type")))) continue;
                l.add(obj("id", s(c, "id"), "code", s(c, "code"), "name", s(c, "name"), "type", s(c, "type"),
                        "image_url", s(c, "image_url"), "items_count", arr(c, "items").size()));
            }
            return ok(array(l));
        });
        on("GET", "collections/{}/(banners|outlets)", r -> {
            JsonObject c = find("collections", r.p(1));
            List<JsonObject> items = new ArrayList<>();
            int position = 0;
            for (JsonElement id : arr(c, "items")) {
                JsonObject o = byId(r.p(2).equals("banners") ? "offers" : "outlets", id.getAsString());
                if (o == null) continue;
                JsonObject view = r.p(2).equals("banners") ? bannerView(o, r) : outletView(o, r);
                items.add(obj(r.p(2).equals("banners") ? "banner" : "outlet", view, "position", ++position));
            }
            JsonObject res = ok(array(page(items, r)));
            res.add("header", header(s(c, "name"), items.size() + " items", items.size()));
            res.add("collection", obj("id", s(c, "id"), "code", s(c, "code"), "name", s(c, "name"), "type", s(c, "type"),
                    "image_url", s(c, "image_url"), "items_count", items.size()));
            return res;
        });

        // outlets and reviews
        on("GET", "outlets", r -> {
            List<JsonObject> found = outlets(r);
            if ("conversation".equals(r.a("select"))) return ok(array(page(found, r)));
            JsonObject cat = byId("categories", r.a("category"));
            return listResult(found, r, r.a("q") != null ? "Results for \"" + r.a("q") + "\"" : cat != null ? s(cat, "name") : "Outlets");
        });
        on("GET", "me/outlets", r -> {
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject o : list("outlets")) if (r.q.containsValue(s(o, "id"))) found.add(outletView(o, r));
            return ok(array(found));
        });
        on("GET", "outlets/{}", r -> ok(outletView(find("outlets", r.p(1)), r)));
        on("GET", "outlets/{}/related", r -> {
            JsonObject o = find("outlets", r.p(1));
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject other : list("outlets"))
                if (other != o && (s(o, "category").equals(s(other, "category")) || inRegion(other, s(byId("regions", s(o, "region")), "parent")))) found.add(outletView(other, r));
            return listResult(found, r, "Similar to " + s(o, "name"));
        });
        on("GET", "recommendations/{}/outlets", r -> ok(array(page(recommended(r, r.p(1)), r))));
        on("GET", "me/recommendations/outlets", r -> listResult(recommended(r, null), r, "Recommended for you"));
        on("POST", "outlets/{}/reviews(?:/([^/]+))?", r -> {
            JsonObject o = find("outlets", r.p(1)), u = me(r);
            int rating = r.i("review[rating]", 0);
            if (rating < 1 || rating > 5) throw new Fail(400, "Rating must be 1 to 5");
            JsonObject review = r.p(2) == null ? obj("id", newId("rv"), "user", s(u, "id"), "name", s(u, "name"), "created_at", now())
                    : byKey(list(arr(o, "reviews")), "id", r.p(2));
            if (review == null || !s(u, "id").equals(s(review, "user"))) throw new Fail(404, "Not found: review " + r.p(2));
            review.addProperty("rating", rating);
            review.addProperty("comment", r.a("review[comment]"));
            review.addProperty("transaction", r.a("transaction"));
            if (r.p(2) == null) arr(o, "reviews").add(review);
            double sum = 0;
            for (JsonElement e : arr(o, "reviews")) sum += d(e.getAsJsonObject(), "rating");
            // Mean of all ratings rounded to one decimal: 4, 5 and 4 give 4.3.
            o.addProperty("rating", Math.round(sum * 10 / arr(o, "reviews").size()) / 10.0);
            return ok(outletView(o, r));
        });

        // conversations
        on("GET", "me/conversations", r -> {
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject c : list("conversations"))
                if (s(me(r), "id").equals(s(c, "user")) && b(c, "archived") == (r.i("archived", 0) == 1)) l.add(conversationView(c));
            l.sort(Comparator.comparingLong(c -> -time(s(c, "date"))));
            JsonObject res = ok(array(l));
            res.addProperty("last_synced_at", now());
            return res;
        });
        on("POST", "me/conversations", r -> {
            JsonObject u = me(r);
            String outletId = r.a("outlet") != null ? r.a("outlet") : r.a("outletGroup");
            JsonObject o = find("outlets", outletId);
            for (JsonObject c : list("conversations"))
                if (s(u, "id").equals(s(c, "user")) && outletId.equals(s(c, "outlet"))) return ok(conversationView(c));
            JsonObject c = obj("id", newId("cv"), "user", s(u, "id"), "outlet", outletId, "name", s(o, "name"), "archived", false,
                    "created_at", now(), "messages", new JsonArray());
            all("conversations").add(c);
            return ok(conversationView(c));
        });
        on("POST", "me/conversations/(reads|archives)", r -> {
            for (JsonObject c : list("conversations")) {
                if (!s(me(r), "id").equals(s(c, "user"))) continue;
                if (r.p(1).equals("archives")) c.addProperty("archived", true);
                else for (JsonElement m : arr(c, "messages")) m.getAsJsonObject().addProperty("read", true);
            }
            return status("Done");
        });
        on("GET", "me/conversations/{}/messages", r -> {
            List<JsonObject> msgs = list(arr(conversation(r), "messages"));
            int from = 0, to = msgs.size();
            for (int i = 0; i < msgs.size(); i++) {
                if (s(msgs.get(i), "id").equals(r.a("maxId"))) to = i;
                if (s(msgs.get(i), "id").equals(r.a("minId"))) from = i + 1;
            }
            // maxId ends the window and minId starts it just after that message; without minId the
            // window is the limit messages before maxId, or before the end.
            if (r.a("minId") == null) from = Math.max(from, to - r.i("limit", 20));
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject m : msgs.subList(from, Math.max(from, to))) l.add(messageView(m));
            return ok(array(l));
        });
        on("POST", "me/conversations/{}/messages/reads", r -> {
            for (JsonElement m : arr(conversation(r), "messages")) {
                m.getAsJsonObject().addProperty("read", true);
                if (s(m.getAsJsonObject(), "id").equals(r.a("maxId"))) break;
            }
            return status("Read");
        });
        on("POST", "me/conversations/{}/messages", r -> {
            JsonObject c = conversation(r);
            JsonArray images = stored(r);
            String content = r.a("content") == null ? "" : r.a("content");
            if (content.isEmpty() && images.size() == 0) throw new Fail(400, "Message is empty");
            JsonObject m = obj("id", newId("m"), "content", content, "sent_by_me", true, "created_at", now(), "read", true);
            if (images.size() > 0) {
                m.add("image_url", images.get(0));
                m.addProperty("ratio", 1.0);
            }
            arr(c, "messages").add(m);
            c.addProperty("archived", false);
            return ok(messageView(m));
        });

        // social feed
        on("GET", "(me/)?posts", r -> {
            List<JsonObject> posts = list("posts");
            Collections.reverse(posts);
            // Reversing before the stable sort puts the later-stored of two posts with the same
            // created_at first; the loop below stops at minId, so only newer posts are sent.
            posts.sort(Comparator.comparingLong(p -> -time(s(p, "created_at"))));
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject p : posts) {
                if (s(p, "id").equals(r.a("minId"))) break;
                if (r.p(1) != null ? s(me(r), "id").equals(s(p, "user")) : inRegion(p, r.a("region"))) l.add(postView(p, r));
            }
            return ok(array(l));
        });
        on("POST", "posts", r -> {
            JsonObject u = me(r);
            if (r.a("message") == null && r.a("mood") == null) throw new Fail(400, "Write something first");
            JsonObject p = obj("id", newId("p"), "user", s(u, "id"), "region", s(u, "region"), "mood", r.a("mood"), "message", r.a("message"),
                    "created_at", now(), "likes", new JsonArray(), "comments", new JsonArray());
            if (r.a("transaction") != null) {
                JsonObject t = find("transactions", r.a("transaction"));
                if (!s(u, "id").equals(s(t, "user"))) throw new Fail(404, "Not found: transaction " + r.a("transaction"));
                if (!b(t, "is_postable")) throw new Fail(400, "This transaction can't be shared");
                t.addProperty("is_postable", false);
                t.addProperty("is_shared", true);
                p.addProperty("outlet", s(t.getAsJsonObject("outlet"), "id"));
                p.addProperty("discount", d(t, "discount"));
                p.addProperty("cashback", d(t, "cashback_amount"));
            }
            all("posts").add(p);
            return ok(postView(p, r));
        });
        on("GET", "posts/{}", r -> ok(postView(post(r), r)));
        on("DELETE", "posts/{}", r -> {
            JsonObject p = post(r);
            if (!s(me(r), "id").equals(s(p, "user"))) throw new Fail(403, "You can only delete your own posts");
            all("posts").remove(p);
            return ok(postView(p, r));
        });
        on("POST", "posts/{}/likes", r -> {
            JsonObject p = post(r);
            if (!contains(arr(p, "likes"), s(me(r), "id"))) arr(p, "likes").add(s(r.user, "id"));
            return ok(postView(p, r));
        });
        on("DELETE", "posts/{}/likes", r -> {
            JsonObject p = post(r);
            arr(p, "likes").remove(new JsonPrimitive(s(me(r), "id")));
            return ok(postView(p, r));
        });
        on("GET", "posts/{}/comments", r -> {
            List<JsonObject> l = new ArrayList<>();
            for (JsonElement c : arr(post(r), "comments")) {
                if (s(c.getAsJsonObject(), "id").equals(r.a("minId"))) l.clear();
                else l.add(commentView(c.getAsJsonObject(), r));
            }
            return ok(array(l));
        });
        on("POST", "posts/{}/comments", r -> {
            if (r.a("comment") == null) throw new Fail(400, "Comment is empty");
            JsonObject c = obj("id", newId("cm"), "user", s(me(r), "id"), "comment", r.a("comment"), "created_at", now());
            arr(post(r), "comments").add(c);
            return ok(commentView(c, r));
        });
        on("DELETE", "posts/{}/comments/{}", r -> {
            JsonObject p = post(r), c = byKey(list(arr(p, "comments")), "id", r.p(2));
            if (c == null) throw new Fail(404, "Not found: comment " + r.p(2));
            if (!s(me(r), "id").equals(s(c, "user")) && !s(r.user, "id").equals(s(p, "user"))) throw new Fail(403, "You can't delete this comment");
            arr(p, "comments").remove(c);
            return ok(commentView(c, r));
        });
        on("GET", "me/posts/statuses", r -> {
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject p : list("posts")) {
                if (!r.q.isEmpty() && !r.q.containsValue(s(p, "id")) && r.q.keySet().stream().anyMatch(k -> k.startsWith("ids") || k.startsWith("posts"))) continue;
                JsonObject v = postView(p, r);
                l.add(obj("id", s(p, "id"), "post_id", s(p, "id"), "liked", v.get("liked"), "likes_count", v.get("likes_count"),
                        "comments_count", v.get("comments_count"), "deletable", v.get("deletable")));
            }
            me(r);
            return ok(array(l));
        });
        on("GET", "me/posts/{}/comments/statuses", r -> {
            List<JsonObject> l = new ArrayList<>();
            for (JsonElement c : arr(post(r), "comments"))
                l.add(obj("comment_id", s(c.getAsJsonObject(), "id"), "deletable", commentView(c.getAsJsonObject(), r).get("deletable")));
            me(r);
            return ok(array(l));
        });

        // outlet referrals
        on("GET", "me/outletreferrals", r -> {
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject o : list("outlet_referrals")) if (s(me(r), "id").equals(s(o, "user"))) l.add(o);
            l.sort(Comparator.comparingLong(o -> -time(s(o, "created_at"))));
            return ok(array(l));
        });
        on("POST", "me/outletreferrals", r -> {
            for (String k : new String[]{"picName", "picPhoneNumber", "outletName", "outletAddress"})
                if (r.a(k) == null) throw new Fail(400, "Fill in " + k);
            JsonObject o = obj("id", newId("ref"), "user", s(me(r), "id"), "pic_name", r.a("picName"), "pic_phone_number", r.a("picPhoneNumber"),
                    "outlet_name", r.a("outletName"), "outlet_address", r.a("outletAddress"), "photos", stored(r),
                    "status", "pending", "created_at", now());
            all("outlet_referrals").add(o);
            return ok(o);
        });

        // products
        on("GET", "products/{}/operators", r -> ok(array(operators(r.p(1), r.a("customerNumber")))));
        on("GET", "products/{}/options", r -> {
            JsonObject type = productType(r.p(1));
            String operator = r.a("operator");
            String logo = null;
            if (r.a("customerNumber") != null && type.has("operators")) {
                List<JsonObject> ops = operators(r.p(1), r.a("customerNumber"));
                if (ops.isEmpty()) throw new Fail(404, "No operator for " + r.a("customerNumber"));
                operator = s(ops.get(0), "operator");
                logo = s(ops.get(0), "logo_url");
            }
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject o : list(arr(type, "options"))) if (operator == null || operator.equals(s(o, "operator"))) l.add(o);
            JsonObject res = ok(array(l));
            res.addProperty("logo_url", logo);
            return res;
        });
        on("GET", "me/transactions/products/{}", r -> {
            List<JsonObject> l = new ArrayList<>();
            Set<String> seen = new HashSet<>();
            List<JsonObject> trx = list("transactions");
            Collections.reverse(trx);
            trx.sort(Comparator.comparingLong(t -> -time(s(t, "created_at"))));
            // the history names types as e.g. data_package or wallet_gopay, the catalogue as datapackage, gopay
            String type = r.p(1).replace("_", "").replaceFirst("^wallet", "");
            for (JsonObject t : trx) {
                if (!s(me(r), "id").equals(s(t, "user")) || s(t, "customer_number") == null) continue;
                boolean match = type.equals(s(t, "transaction_type")) || r.p(1).equals(s(t, "code"));
                if (match && seen.add(s(t, "customer_number")))
                    l.add(obj("id", s(t, "id"), "name", s(t, "name"), "code", s(t, "code"), "customer_number", s(t, "customer_number"), "logo_url", s(t, "logo_url")));
            }
            return ok(array(l));
        });

        // payment methods and cards
        on("GET", "me/paymentmethods", r -> ok(array(paymentMethods(me(r)))));
        on("POST", "me/paymentmethods", r -> ok(addCard(me(r), r.a("number"))));
        on("GET", "me/paymentmethods/{}", r -> {
            JsonObject pm = byKey(paymentMethods(me(r)), "id", r.p(1));
            if (pm == null) throw new Fail(404, "Not found: payment method " + r.p(1));
            return ok(pm);
        });
        on("DELETE", "me/paymentmethods/{}", r -> {
            JsonObject card = byKey(list(arr(me(r), "cards")), "id", r.p(1));
            if (card == null) throw new Fail(404, "Not found: card " + r.p(1));
            arr(r.user, "cards").remove(card);
            return ok(card);
        });
        on("POST", "nicepays/creditcards", r -> {
            me(r);
            String digits = String.valueOf(r.a("creditcardNumber")).replaceAll("[^0-9]", "");
            if (digits.length() < 12 || r.a("creditcardExpiry") == null) throw new Fail(400, "Card number or expiry is not valid");
            String token = newId("cc");
            pendingCards.put(token, digits);
            return ok(obj("token", token, "authentication_url", getUrl() + "3ds/" + token, "callback_url", getUrl() + "3ds/done"));
        });
        on("GET", "3ds/done", r -> "<html><body><p>Card checked</p></body></html>");
        on("GET", "3ds/{}", r -> "<html><body><p>Card check</p><a id=\"ok\" href=\"" + getUrl() + "3ds/done?resultCd=0000&resultMsg=Success&token=" + r.p(1)
                + "\">Continue</a><script>location.href=document.getElementById('ok').href</script></body></html>");
        on("POST", "nicepays/paymentmethods", r -> {
            String digits = pendingCards.remove(String.valueOf(r.a("token")));
            if (digits == null) throw new Fail(400, "Card check expired, add the card again");
            if (r.a("creditcardCVV") == null || !r.a("creditcardCVV").matches("\\d{3,4}")) throw new Fail(400, "CVV is not valid");
            return ok(addCard(me(r), digits));
        });

        // transactions
        on("GET", "me/transactions", r -> {
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject t : list("transactions")) if (s(me(r), "id").equals(s(t, "user"))) l.add(0, t);
            l.sort(Comparator.comparingLong(t -> -time(s(t, "created_at"))));
            return ok(array(page(l, r)));
        });
        on("POST", "me/transactions/checks", r -> ok(price(r, me(r))));
        on("POST", "me/transactions", r -> {
            JsonObject t = pay(r, r.a("password"));
            return trxResult(t, r.user, "pending".equals(s(t, "status")) || b(t, "pending") ? "Waiting for your payment" : "Transaction successful");
        });
        on("GET", "me/transactions/{}", r -> ok(myTransaction(r)));
        on("DELETE", "me/transactions/{}", r -> {
            JsonObject t = myTransaction(r), u = r.user;
            checkPin(u, r.a("password"));
            if (b(t, "canceled")) throw new Fail(400, "This transaction is already canceled");
            if (!b(t, "is_cancelable")) throw new Fail(400, "This transaction can't be canceled");
            // Only a completed balance payment is refunded, less the cashback it earned.
            if (!b(t, "pending") && "paprika".equals(s(t.getAsJsonObject("transaction_payment_method"), "type")))
                u.addProperty("balance", d(u, "balance") + d(t, "final_amount") - d(t, "cashback_amount"));
            t.addProperty("canceled", true);
            t.addProperty("pending", false);
            t.addProperty("is_cancelable", false);
            arr(u, "vouchers").remove(byKey(list(arr(u, "vouchers")), "transaction", s(t, "id")));
            return trxResult(t, u, "Transaction canceled");
        });
        on("POST", "me/transactions/{}/claim", r -> {
            JsonObject t = myTransaction(r);
            // the outlet's cashier enters the outlet's claim PIN
            JsonObject bought = byKey(list(arr(r.user, "vouchers")), "transaction", s(t, "id"));
            if (bought == null) throw new Fail(400, "Nothing left to claim");
            checkPin(byId("outlets", arr(find("offers", s(bought, "offer")), "outlet_ids").get(0).getAsString()), r.a("pin"));
            int claimed = 0;
            for (JsonObject m : list(arr(r.user, "vouchers")))
                if (s(t, "id").equals(s(m, "transaction")) && !m.has("activated_at") && ++claimed > 0) m.addProperty("activated_at", now());
            if (claimed == 0) throw new Fail(400, "Nothing left to claim");
            t.addProperty("is_cancelable", false);
            return trxResult(t, r.user, "Offer claimed");
        });
    }

    /** Outlets of the user's region (and of the recommendation's category), best rated first. */
    private List<JsonObject> recommended(Req r, String id) {
        String region = r.a("region") != null ? r.a("region") : s(id == null ? me(r) : r.user, "region");
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject o : list("outlets"))
            if (inRegion(o, region) && (byId("categories", id) == null || id.equals(s(o, "category")))) found.add(outletView(o, r));
        found.sort(Comparator.comparingDouble(o -> -d(o, "rating")));
        return found;
    }

    private JsonObject productType(String type) {
        JsonObject t = db.getAsJsonObject("products").getAsJsonObject(type);
        if (t == null) throw new Fail(404, "Unknown product type " + type);
        return t;
    }

    /** A type's operators (or the type it shares them with), narrowed by the customer number's prefix. */
    private List<JsonObject> operators(String type, String customer) {
        JsonElement ops = productType(type).get("operators");
        // A string in place of the operators array names another product type whose operators are
        // shared.
        if (ops != null && ops.isJsonPrimitive()) ops = productType(ops.getAsString()).get("operators");
        List<JsonObject> l = new ArrayList<>();
        String p = phone(customer);
        for (JsonObject o : ops == null ? new ArrayList<JsonObject>() : list(ops.getAsJsonArray())) {
            boolean match = customer == null || !o.has("prefixes");
            // A number matches when its normalized form starts with 62 plus one of the operator's
            // prefixes; with no customer number or no prefixes every operator matches.
            for (JsonElement prefix : arr(o, "prefixes")) match |= p.startsWith("62" + prefix.getAsString());
            if (match) l.add(o);
        }
        return l;
    }
}
