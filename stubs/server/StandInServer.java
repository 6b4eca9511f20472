package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadLocalRandom;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands in for the app's HTTP API server, which can't be had. It answers every form POST the app
 * sends to {@code /apitrackmarchantv7/<name>} with JSON in the app's conventions: {@code success}
 * "1" when done, "5" when the access token is unknown or logged out, otherwise "0" with
 * {@code msg} / {@code msg_ar}. All state (merchants, tokens, tracks and their states, notes,
 * replies, returns, permissions, statements) lives in memory and starts from
 * {@code stubs/server/data.json}; every answer is computed from that state and the request.
 * Run alone: {@code java server.StandInServer [port]} (default 8088, bound to 127.0.0.1).
 */
public class StandInServer {

    static final String PREFIX = "/apitrackmarchantv7/";
    static final String DATA_FILE = "stubs/server/data.json";
    static final DateTimeFormatter TS = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
    static final String[] DAY_FORMATS = {"dd-MM-yyyy", "yyyy-MM-dd", "dd/MM/yyyy", "yyyy/MM/dd"};
    static final String[] NOTIFICATION_KEYS = {"track_pending_notification", "track_shipped_notification",
            "track_received_notification", "track_not_received_notification", "track_payback_notification"};
    /** The list request's "state" values and the track states they select. */
    static final Map<String, String> STATE_FILTERS = Map.of("pending", "Pending", "equipped", "Equipped",
            "shipped", "Shipped", "received", "Received", "not_received", "Not received",
            "not_received_confirm", "Not received confirm");
    /** Screens that read a failure's text under other keys than msg / msg_ar. */
    static final Map<String, String> MESSAGE_KEYS = Map.of("forgotpassword1", "data", "updatepassword1", "data",
            "notifydriver", "message", "addmerchantreplay", "message");
    static final Pattern RELATIVE = Pattern.compile("([+-])(\\d+)([dhm])");

    interface Handler {
        JSONObject handle(Req r) throws JSONException;
    }

    /** A refusal: the reply is {success: code, msg, msg_ar}. */
    static class Fail extends RuntimeException {
        final String code, ar;

        Fail(String code, String en, String ar) {
            super(en);
            this.code = code;
            this.ar = ar;
        }
    }

    /** One access token: the device it was given to and, once signed in, the merchant. */
    static class Session {
        final String deviceId;
        final JSONObject merchant;

        Session(String deviceId, JSONObject merchant) {
            this.deviceId = deviceId;
            this.merchant = merchant;
        }
    }

    /** The request's form fields (body and query), trimmed; missing ones read as "". */
    static class Req {
        final Map<String, String> form;

        Req(Map<String, String> form) {
            this.form = form;
        }

        String get(String key) {
            String v = form.get(key);
            return v == null ? "" : v.trim();
        }

        String need(String key) {
            String v = get(key);
            if (v.isEmpty()) throw fail("Please fill in " + key.replace('_', ' ') + ".", "يرجى إدخال الحقل المطلوب: " + key.replace('_', ' '));
            return v;
        }
    }

    final HttpServer http;
    final ExecutorService pool;
    final Map<String, Handler> handlers = new HashMap<>();
    /**
     * Before 04:00 the server's clock runs from 04:00 of the same day, so that the data file's
     * offsets under 4 hours stay within the start day, in their order.
     */
    final LocalDateTime started = Collections.max(List.of(LocalDateTime.now().withNano(0), LocalDate.now().atTime(4, 0)));
    final java.time.Duration shift = java.time.Duration.between(LocalDateTime.now().withNano(0), started);
    boolean log;

    JSONObject settings, texts, contact;
    final List<JSONObject> cities = new ArrayList<>(), merchants = new ArrayList<>(), tracks = new ArrayList<>(),
            calls = new ArrayList<>();
    final Map<String, Session> sessions = new HashMap<>();

    public static StandInServer start(int port) throws IOException {
        StandInServer server = new StandInServer(port);
        server.http.start();
        return server;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws Exception {
        StandInServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8088);
        server.log = true;
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        System.out.println("Stand-in API server: http://127.0.0.1:" + server.port() + PREFIX + "<name>");
        new CountDownLatch(1).await();
    }

    StandInServer(int port) throws IOException {
        try {
            load(readData());
        } catch (JSONException e) {
            throw new IOException("Bad start data: " + e.getMessage(), e);
        }
        routes();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext(PREFIX, this::serve);
    }

    void routes() {
        handlers.put("firstcall", this::firstCall);
        handlers.put("get_trackaccount_list_search", this::guestSearch);
        handlers.put("get_merchant_policy", r -> text(r, "policy_eng", "policy_ar"));
        handlers.put("get_merchant_aboutus", r -> text(r, "aboutus_eng", "aboutus_ar"));
        handlers.put("registration", this::registration);
        handlers.put("marchantlogin", this::login);
        handlers.put("merchant_permission", this::permissions);
        handlers.put("forgotpassword1", this::forgotPassword);
        handlers.put("updatepassword1", this::resetPassword);
        handlers.put("getmarchantaccount", this::account);
        handlers.put("updateaccount", this::updateEmail);
        handlers.put("changepassword", this::changePassword);
        handlers.put("merchant_call", this::contactUs);
        handlers.put("getlogout", this::logout);
        handlers.put("servertime", this::serverTime);
        handlers.put("get_trackaccount_list_new", this::trackList);
        handlers.put("get_trackaccount_list_count", this::trackCount);
        handlers.put("get_package_city", this::cities);
        handlers.put("get_package_province", this::provinces);
        handlers.put("addnotification", this::trackNotification);
        handlers.put("viewnote", this::notes);
        handlers.put("marchantaddnote", this::addNote);
        handlers.put("add_merchant_track", this::addTrack);
        handlers.put("pending_track_edit", this::editTrack);
        handlers.put("get_track_pending_list", this::pendingList);
        handlers.put("merchant_track_list_delete", this::deleteTrack);
        handlers.put("payingmerchant_confirmed_details_list", r -> statement(r, Boolean.TRUE));
        handlers.put("payingmerchant_unconfirmed_details_list", r -> statement(r, Boolean.FALSE));
        handlers.put("payingmerchant_details_list", r -> statement(r, null));
        handlers.put("notreceivedconfirmlist", this::returnList);
        handlers.put("confirmnotreceivedtrack", this::confirmReturns);
        handlers.put("shippedwaitordersgetdata", this::waitingList);
        handlers.put("viewnotification", this::waitingMessages);
        handlers.put("notifydriver", this::replyToDriver);
        handlers.put("get_notification_permission", this::notificationSettings);
        handlers.put("update_notification_permission", this::updateNotificationSettings);
        handlers.put("staffreplaygetdata", this::staffList);
        handlers.put("viewstaffreplay", this::staffThread);
        handlers.put("addmerchantreplay", this::replyToStaff);
        handlers.put("viewpackagetrackmarchant", this::invoice);
    }

    // ---------------------------------------------------------------------------------------------
    // HTTP

    void serve(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring(PREFIX.length());
        Map<String, String> form = new HashMap<>();
        parseForm(ex.getRequestURI().getRawQuery(), form);
        parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), form);
        Handler handler = handlers.get(name);
        int status = handler == null ? 404 : 200;
        JSONObject out;
        try {
            if (handler == null) throw fail("Unknown API " + name + ".", "واجهة غير معروفة " + name);
            synchronized (this) {
                out = handler.handle(new Req(form));
            }
        } catch (Fail f) {
            out = failure(f);
            String key = MESSAGE_KEYS.get(name);
            if (key != null) {
                put(out, key, f.getMessage());
                if (key.equals("data")) put(out, "data_ar", f.ar);
            }
        } catch (JSONException | RuntimeException e) {
            status = 500;
            out = failure(new Fail("0", "Server error: " + e, "خطأ في الخادم"));
        }
        if (log) System.out.println(ex.getRequestMethod() + " " + PREFIX + name + " " + form.keySet() + " -> " + out.optString("success"));
        byte[] bytes = out.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    /** Form fields in application/x-www-form-urlencoded; the first value of a repeated name wins. */
    static void parseForm(String raw, Map<String, String> form) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            form.putIfAbsent(key, value);
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Start data

    static String readData() throws IOException {
        return Files.readString(Paths.get(System.getProperty("standin.data", DATA_FILE)), StandardCharsets.UTF_8);
    }

    void load(String json) throws JSONException {
        JSONObject data = (JSONObject) resolveDates(new JSONObject(json));
        settings = data.getJSONObject("settings");
        texts = data.getJSONObject("texts");
        contact = data.getJSONObject("contact");
        addAll(cities, data.getJSONArray("cities"));
        addAll(merchants, data.getJSONArray("merchants"));
        addAll(tracks, data.getJSONArray("tracks"));
    }

    static void addAll(List<JSONObject> list, JSONArray array) {
        for (int i = 0; i < array.length(); i++) list.add(array.optJSONObject(i));
    }

    /** Turns the data file's relative dates ("-50m", "-1d-4h") into timestamps from the start. */
    Object resolveDates(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            JSONObject o = (JSONObject) value;
            for (Iterator<String> it = o.keys(); it.hasNext(); ) {
                String key = it.next();
                o.put(key, resolveDates(o.get(key)));
            }
        } else if (value instanceof JSONArray) {
            JSONArray a = (JSONArray) value;
            for (int i = 0; i < a.length(); i++) a.put(i, resolveDates(a.get(i)));
        } else if (value instanceof String && ((String) value).matches("([+-]\\d+[dhm])+")) {
            long minutes = 0;
            Matcher m = RELATIVE.matcher((String) value);
            while (m.find()) {
                long n = Long.parseLong(m.group(2)) * (m.group(3).equals("d") ? 1440 : m.group(3).equals("h") ? 60 : 1);
                minutes += m.group(1).equals("-") ? -n : n;
            }
            return started.plusMinutes(minutes).format(TS);
        }
        return value;
    }

    // ---------------------------------------------------------------------------------------------
    // Sessions, replies, lookups

    static Fail fail(String en, String ar) {
        return new Fail("0", en, ar);
    }

    static Fail expired() {
        return new Fail("5", "Your session has ended. Please sign in again.", "انتهت الجلسة، يرجى تسجيل الدخول مرة أخرى");
    }

    static JSONObject failure(Fail f) {
        JSONObject out = new JSONObject();
        put(out, "success", f.code);
        put(out, "msg", f.getMessage());
        put(out, "msg_ar", f.ar);
        return out;
    }

    static void put(JSONObject o, String key, Object value) {
        try {
            o.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    static JSONObject ok() throws JSONException {
        return new JSONObject().put("success", "1");
    }

    static JSONObject ok(String en, String ar) throws JSONException {
        return ok().put("msg", en).put("msg_ar", ar);
    }

    String now() {
        return LocalDateTime.now().plus(shift).withNano(0).format(TS);
    }

    String newSession(String deviceId, JSONObject merchant) {
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, new Session(deviceId, merchant));
        return token;
    }

    /** Any live token, signed in or not. */
    Session session(Req r) {
        Session s = sessions.get(r.get("accesstoken"));
        if (s == null) throw expired();
        return s;
    }

    /** The signed-in merchant of the token; a merchant id sent with it must be the same one. */
    JSONObject merchant(Req r) {
        Session s = session(r);
        String id = r.get("marchantid").isEmpty() ? r.get("merchantid") : r.get("marchantid");
        if (s.merchant == null || !(id.isEmpty() || id.equals(s.merchant.optString("id")))) throw expired();
        return s.merchant;
    }

    /** Changes are refused to merchants who are suspended or not yet approved. */
    static void requireActive(JSONObject m) {
        if (m.optString("status").equals("0")) throw fail("Your account is suspended.", "حسابك موقوف");
        if (!m.optString("pending").equals("0")) throw fail("Your account is waiting for approval.", "حسابك بانتظار الموافقة");
    }

    JSONObject merchantById(String id) {
        for (JSONObject m : merchants) if (m.optString("id").equals(id)) return m;
        return null;
    }

    JSONObject merchantByLogin(String login) {
        for (JSONObject m : merchants) {
            if (m.optString("email").equalsIgnoreCase(login) || m.optString("phone_number").equals(login)) return m;
        }
        return null;
    }

    JSONObject city(String id) {
        for (JSONObject c : cities) if (c.optString("id").equals(id)) return c;
        return new JSONObject();
    }

    static JSONObject province(JSONObject city, String id) {
        JSONArray list = city.optJSONArray("provinces");
        for (int i = 0; list != null && i < list.length(); i++) {
            if (list.optJSONObject(i).optString("id").equals(id)) return list.optJSONObject(i);
        }
        return new JSONObject();
    }

    List<JSONObject> tracksOf(JSONObject m, Predicate<JSONObject> test) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject t : tracks) {
            if (t.optString("merchant_id").equals(m.optString("id")) && test.test(t)) list.add(t);
        }
        return list;
    }

    /** One of the merchant's tracks, by id or by package number. */
    JSONObject track(JSONObject m, String key) {
        for (JSONObject t : tracksOf(m, t -> true)) {
            if (t.optString("id").equals(key) || t.optString("package_number").equals(key)) return t;
        }
        throw fail("Track " + key + " was not found.", "الشحنة " + key + " غير موجودة");
    }

    static boolean matches(JSONObject t, String keyword) {
        String k = keyword.toLowerCase(Locale.ROOT);
        return k.isEmpty() || t.optString("package_number").contains(k) || t.optString("customer_phone").contains(k)
                || t.optString("customer_name").toLowerCase(Locale.ROOT).contains(k);
    }

    static List<JSONObject> page(List<JSONObject> list, Req r, int defaultLength) {
        int start = Math.max(0, number(r.get("start"), 0));
        int length = Math.max(0, number(r.get("length"), defaultLength));
        return list.subList(Math.min(start, list.size()), Math.min(list.size(), start + length));
    }

    static int number(String s, int otherwise) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    static BigDecimal amount(String s) {
        try {
            return new BigDecimal(s.trim());
        } catch (NumberFormatException e) {
            return BigDecimal.ZERO;
        }
    }

    static String text(BigDecimal n) {
        return n.signum() == 0 ? "0" : n.stripTrailingZeros().toPlainString();
    }

    /** A date the app sends ("dd-MM-yyyy" and kin, optionally with a time); null if none. */
    static LocalDate day(String s) {
        String d = s.trim().split(" ")[0];
        for (String f : DAY_FORMATS) {
            try {
                return LocalDate.parse(d, DateTimeFormatter.ofPattern(f, Locale.ENGLISH));
            } catch (RuntimeException ignored) {
                // try the next format
            }
        }
        return null;
    }

    static boolean inRange(JSONObject t, LocalDate from, LocalDate to) {
        LocalDate added = day(t.optString("date_add"));
        return added == null || (from == null || !added.isBefore(from)) && (to == null || !added.isAfter(to));
    }

    static Comparator<JSONObject> newestFirst(String dateKey) {
        return Comparator.comparing((JSONObject t) -> t.optString(dateKey)).thenComparing(t -> number(t.optString("id"), 0)).reversed();
    }

    static Object dateOrNull(JSONObject t, String key) {
        return t.optString(key).isEmpty() ? JSONObject.NULL : t.optString(key);
    }

    static JSONArray rows(List<JSONObject> list, RowMaker maker) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject t : list) out.put(maker.row(t));
        return out;
    }

    interface RowMaker {
        JSONObject row(JSONObject t) throws JSONException;
    }

    static JSONArray array(JSONObject o, String key) {
        JSONArray a = o.optJSONArray(key);
        if (a == null) {
            a = new JSONArray();
            put(o, key, a);
        }
        return a;
    }

    static JSONObject last(JSONArray a) {
        return a.length() == 0 ? null : a.optJSONObject(a.length() - 1);
    }

    // ---------------------------------------------------------------------------------------------
    // Track rows in the shapes the screens read

    String shipping(JSONObject t) {
        return t.has("shipping") ? t.optString("shipping") : city(t.optString("city_id")).optString("delivery_price", "0");
    }

    JSONObject trackRow(JSONObject t) throws JSONException {
        JSONObject to = city(t.optString("city_id")), from = city(t.optString("from_city_id"));
        JSONObject province = province(to, t.optString("province_id"));
        return new JSONObject()
                .put("id", t.optString("id"))
                .put("package_number", t.optString("package_number"))
                .put("track_state", t.optString("state"))
                .put("get_notification", t.optString("notification"))
                .put("note_count", String.valueOf(array(t, "notes").length()))
                .put("package_city", to.optString("city_name_english"))
                .put("package_city_ar", to.optString("city_name_arabic"))
                .put("province", province.optString("province"))
                .put("province_ar", province.optString("province_ar"))
                .put("package_shipped_address_form_customer", from.optString("city_name_english"))
                .put("package_shipped_address_form_customer_ar", from.optString("city_name_arabic"))
                .put("date_add", dateOrNull(t, "date_add"))
                .put("date_shipped", dateOrNull(t, "date_shipped"))
                .put("date_received_add", dateOrNull(t, "date_received"))
                .put("date_notreceived", dateOrNull(t, "date_notreceived"))
                .put("gross_ammount", t.optString("price"))
                .put("shipping_ammount", shipping(t))
                .put("number_of_package", t.optString("number_of_package"))
                .put("quantity_of_piece", t.optString("quantity_of_piece"))
                .put("package_shipped_name", t.optString("customer_name"))
                .put("package_shipped_phone_number", t.optString("customer_phone"))
                .put("package_shipped_address", t.optString("address"))
                .put("note", t.optString("details"))
                .put("collected_track", t.optString("state").equals("Received") ? "1" : "0");
    }

    /** A track still waiting for approval, as the pending lists read it. */
    JSONObject pendingRow(JSONObject t) throws JSONException {
        JSONObject to = city(t.optString("city_id")), from = city(t.optString("from_city_id"));
        JSONObject province = province(to, t.optString("province_id"));
        return new JSONObject()
                .put("track_id", t.optString("id"))
                .put("package_number", t.optString("package_number"))
                .put("track_state", t.optString("state"))
                .put("gross_ammount", t.optString("price"))
                .put("date_add", t.optString("date_add"))
                .put("customer_name", t.optString("customer_name"))
                .put("customer_phone_number", t.optString("customer_phone"))
                .put("additional_number", t.optString("additional_number"))
                .put("customer_address", t.optString("address"))
                .put("package_city", to.optString("city_name_english"))
                .put("package_city_ar", to.optString("city_name_arabic"))
                .put("province", province.optString("province"))
                .put("province_ar", province.optString("province_ar"))
                .put("package_details", t.optString("details"))
                .put("address_from", from.optString("city_name_english"))
                .put("addresss_from_ar", from.optString("city_name_arabic"))
                .put("editable", t.optBoolean("locked") ? "1" : "0");
    }

    /** A track as the add / edit screen reads it back. */
    JSONObject editedRow(JSONObject t) throws JSONException {
        JSONObject to = city(t.optString("city_id")), from = city(t.optString("from_city_id"));
        JSONObject province = province(to, t.optString("province_id"));
        return new JSONObject()
                .put("track_id", t.optString("id"))
                .put("package_number", t.optString("package_number"))
                .put("package_price", t.optString("price"))
                .put("date_added", t.optString("date_add"))
                .put("customer_name", t.optString("customer_name"))
                .put("customer_phone", t.optString("customer_phone"))
                .put("additional_number", t.optString("additional_number"))
                .put("address_received", t.optString("address"))
                .put("city_eng", to.optString("city_name_english"))
                .put("city_ar", to.optString("city_name_arabic"))
                .put("province_eng", province.optString("province"))
                .put("province_ar", province.optString("province_ar"))
                .put("package_details", t.optString("details"))
                .put("address_send_from_eng", from.optString("city_name_english"))
                .put("address_send_from_ar", from.optString("city_name_arabic"));
    }

    /** The fields the waiting, staff-reply and return lists share ("" for a missing date). */
    JSONObject sideRow(JSONObject t) throws JSONException {
        JSONObject to = city(t.optString("city_id")), from = city(t.optString("from_city_id"));
        JSONObject waiting = t.optJSONObject("waiting");
        return new JSONObject()
                .put("trackid", t.optString("id"))
                .put("driver_track_id", t.optString("id"))
                .put("package_number", t.optString("package_number"))
                .put("track_state", t.optString("state"))
                .put("name", t.optString("customer_name"))
                .put("customer_name", t.optString("customer_name"))
                .put("customer_phone_number", t.optString("customer_phone"))
                .put("customer_address", t.optString("address"))
                .put("package_shipped_name", t.optString("customer_name"))
                .put("package_shipped_phone_number", t.optString("customer_phone"))
                .put("package_shipped_address", t.optString("address"))
                .put("package_shipped_address_form", from.optString("city_name_english"))
                .put("package_shipped_city", from.optString("city_name_english"))
                .put("package_shipped_city_ar", from.optString("city_name_arabic"))
                .put("package_shipped_to", to.optString("city_name_english"))
                .put("package_shipped_to_ar", to.optString("city_name_arabic"))
                .put("notes", t.optString("details"))
                .put("date_add", t.optString("date_add"))
                .put("date_shipped", t.optString("date_shipped"))
                .put("first_shipped_date", t.optString("date_shipped"))
                .put("waiting_date", waiting == null ? "" : waiting.optString("waiting_date"))
                .put("date_notreceived", t.optString("date_notreceived"))
                .put("date_returned", t.optString("confirm_date"))
                .put("confirm", t.optString("confirm_date").isEmpty() ? "0" : "1")
                .put("confirm_date", t.optString("confirm_date"));
    }

    /**
     * The reply countdown: while the last entry of a conversation is not the merchant's, the
     * merchant has the data file's reply window from that entry to answer.
     */
    JSONObject withTimer(JSONObject row, JSONObject lastEntry, String dateKey, boolean awaiting) throws JSONException {
        String now = now(), deadline = "";
        if (awaiting) {
            LocalDateTime due = LocalDateTime.parse(lastEntry.optString(dateKey), TS).plusMinutes(settings.optInt("reply_window_minutes", 120));
            deadline = due.format(TS).compareTo(now) > 0 ? due.format(TS) : now;
        }
        return row.put("server_time", now).put("server_time_preinterval", deadline).put("driver_reply", awaiting ? "1" : "0");
    }

    JSONObject waitingRow(JSONObject t) throws JSONException {
        JSONObject waiting = t.optJSONObject("waiting");
        JSONObject last = last(array(waiting, "messages"));
        return withTimer(sideRow(t), last, "date", last != null && !last.optString("user_type").equals("A"))
                .put("unread_count", String.valueOf(waiting.optInt("unread")));
    }

    JSONObject staffRow(JSONObject t) throws JSONException {
        JSONObject last = last(array(t, "staff_replies"));
        return withTimer(sideRow(t), last, "added_on", awaitsMerchant(t))
                .put("unread_count", String.valueOf(t.optInt("staff_unread")));
    }

    static boolean awaitsMerchant(JSONObject t) {
        JSONObject last = last(array(t, "staff_replies"));
        return last != null && !last.optString("ntadded_type").equals("M");
    }

    static boolean isWaiting(JSONObject t) {
        return t.optString("state").equals("Shipped") && t.optJSONObject("waiting") != null;
    }

    /** Counts and sums over tracks: the totals of the track list and of the balance tab. */
    void totals(List<JSONObject> list, JSONObject out) throws JSONException {
        BigDecimal price = BigDecimal.ZERO, shipping = BigDecimal.ZERO, seller = BigDecimal.ZERO;
        int done = 0;
        for (JSONObject t : list) {
            price = price.add(amount(t.optString("price")));
            shipping = shipping.add(amount(shipping(t)));
            if (t.optString("state").equals("Received")) {
                done++;
                seller = seller.add(amount(t.optString("price")).subtract(amount(shipping(t))));
            }
        }
        out.put("packagedrivertrackcount", String.valueOf(list.size()))
                .put("packagedrivertrackcountkey_price", text(price))
                .put("packagedrivertrackcountcity_price", text(shipping))
                .put("packagedrivertrackstatecount", String.valueOf(done))
                .put("seller_price", text(seller));
    }

    /** The merchant's tracks that the list and count requests select (dates, search, city). */
    List<JSONObject> selected(JSONObject m, Req r) {
        LocalDate from = day(r.get("from")), to = day(r.get("to"));
        String search = r.get("search"), city = r.get("city_id");
        List<JSONObject> list = tracksOf(m, t -> inRange(t, from, to) && matches(t, search)
                && (city.isEmpty() || city.equals("0") || t.optString("city_id").equals(city)));
        list.sort(newestFirst("date_add"));
        return list;
    }

    // ---------------------------------------------------------------------------------------------
    // Entry and account

    JSONObject firstCall(Req r) throws JSONException {
        Session old = sessions.get(r.get("accesstoken"));
        if (old != null && old.merchant == null) return ok().put("accesstoken", r.get("accesstoken"));
        return ok().put("accesstoken", newSession(r.get("device_id"), null));
    }

    /** A guest looks a track up by its number. */
    JSONObject guestSearch(Req r) throws JSONException {
        session(r);
        String number = r.need("search");
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject t : tracks) if (t.optString("package_number").equalsIgnoreCase(number)) found.add(t);
        if (found.isEmpty()) throw fail("No track has the number " + number + ".", "لا توجد شحنة بالرقم " + number);
        JSONObject out = ok();
        totals(found, out);
        return out.put("data", rows(page(found, r, 50), this::trackRow));
    }

    JSONObject text(Req r, String en, String ar) throws JSONException {
        session(r);
        return ok().put(en, texts.optString(en)).put(ar, texts.optString(ar));
    }

    JSONObject signedIn(JSONObject m, String token, String en, String ar) throws JSONException {
        JSONObject all = new JSONObject()
                .put("name", m.optString("name"))
                .put("email", m.optString("email"))
                .put("phone_number", m.optString("phone_number"))
                .put("enddate", m.optString("enddate"))
                .put("currency_id", m.optString("currency_id"))
                .put("pending", m.optString("pending"))
                .put("status", m.optString("status"));
        JSONObject data = new JSONObject()
                .put("id", m.optString("id"))
                .put("user_type", m.optString("user_type"))
                .put("marchent_user_id", m.optString("marchent_user_id"))
                .put("marchent_type", m.optString("marchent_type"))
                .put("all", all);
        return ok(en, ar).put("accesstoken", token).put("data", data);
    }

    /** Drops the guest token the sign-in or registration came with. */
    void dropGuestToken(Req r) {
        Session s = sessions.get(r.get("accesstoken"));
        if (s != null && s.merchant == null) sessions.remove(r.get("accesstoken"));
    }

    static boolean validEmail(String email) {
        return email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    }

    static void checkPassword(String password) {
        if (password.length() < 6) throw fail("The password must have at least 6 characters.", "يجب أن تتكون كلمة المرور من 6 أحرف على الأقل");
    }

    static void checkPhone(String phone) {
        if (!phone.matches("\\d{11}")) throw fail("The phone number must have 11 digits.", "يجب أن يتكون رقم الهاتف من 11 رقماً");
    }

    /** The app sends passwords (and the sign-in name) Base64-encoded. */
    static String decode(String value) {
        try {
            return new String(Base64.getMimeDecoder().decode(value), StandardCharsets.UTF_8).trim();
        } catch (IllegalArgumentException e) {
            return value;
        }
    }

    static String nextId(List<JSONObject> list, String key) {
        int max = 0;
        for (JSONObject o : list) max = Math.max(max, number(o.optString(key), 0));
        return String.valueOf(max + 1);
    }

    JSONObject registration(Req r) throws JSONException {
        String name = r.need("name"), phone = r.need("phone_number"), email = r.get("email"), password = r.need("password");
        checkPhone(phone);
        if (!email.isEmpty() && !validEmail(email)) throw fail("Please enter a valid email.", "يرجى إدخال بريد إلكتروني صحيح");
        checkPassword(password);
        String userType = r.get("user_type").matches("[123]") ? r.get("user_type") : "2";
        if (merchantByLogin(phone) != null) throw fail("An account with this phone number already exists.", "يوجد حساب بهذا الرقم مسبقاً");
        if (!email.isEmpty() && merchantByLogin(email) != null) throw fail("An account with this email already exists.", "يوجد حساب بهذا البريد الإلكتروني مسبقاً");
        JSONObject defaults = settings.getJSONObject("registration");
        JSONObject m = new JSONObject()
                .put("id", nextId(merchants, "id"))
                .put("marchent_user_id", nextId(merchants, "marchent_user_id"))
                .put("marchent_type", defaults.optString("marchent_type"))
                .put("name", name).put("email", email).put("phone_number", phone).put("password", password)
                .put("adress", "").put("shipping_type", r.get("shipping_type")).put("shipping_details", r.get("shipping_details"))
                .put("user_type", userType)
                .put("enddate", LocalDate.now().plusDays(defaults.optInt("valid_days", 365)).toString())
                .put("currency_id", defaults.optString("currency_id"))
                .put("pending", defaults.optString("pending"))
                .put("status", defaults.optString("status"))
                .put("city_id", defaults.optString("city_id"))
                .put("permissions", new JSONObject(defaults.getJSONObject("permissions").toString()))
                .put("notifications", new JSONObject(defaults.getJSONObject("notifications").toString()))
                .put("statements", new JSONArray())
                .put("device_token", r.get("device_token"));
        merchants.add(m);
        dropGuestToken(r);
        return signedIn(m, newSession(r.get("device_id"), m), "Your account has been created.", "تم إنشاء حسابك");
    }

    JSONObject login(Req r) throws JSONException {
        String login = decode(r.need("email")), password = decode(r.need("password"));
        JSONObject m = merchantByLogin(login);
        if (m == null || !m.optString("password").equals(password)) {
            throw fail("The email, phone number or password is wrong.", "البريد الإلكتروني أو رقم الهاتف أو كلمة المرور غير صحيحة");
        }
        m.put("device_token", r.get("device_token"));
        dropGuestToken(r);
        return signedIn(m, newSession(r.get("device_id"), m), "Signed in.", "تم تسجيل الدخول");
    }

    JSONObject permissions(Req r) throws JSONException {
        JSONObject p = merchant(r).getJSONObject("permissions");
        JSONObject out = ok();
        for (Iterator<String> it = p.keys(); it.hasNext(); ) {
            String key = it.next();
            out.put(key, p.optInt(key));
        }
        return out;
    }

    JSONObject forgotPassword(Req r) throws JSONException {
        session(r);
        String login = r.get("email").isEmpty() ? r.need("phone_number") : r.get("email");
        JSONObject m = merchantByLogin(login);
        if (m == null) throw fail("No account uses " + login + ".", "لا يوجد حساب مرتبط بـ " + login);
        String code = String.valueOf(ThreadLocalRandom.current().nextInt(1000, 10000));
        String key = UUID.randomUUID().toString();
        m.put("reset_code", code);
        return ok().put("key", key).put("code", code).put("user_id", m.optString("id"))
                .put("data", "A verification code has been sent to " + login + ".")
                .put("data_ar", "تم إرسال رمز التحقق إلى " + login);
    }

    JSONObject resetPassword(Req r) throws JSONException {
        session(r);
        JSONObject m = merchantById(r.need("marchant_id"));
        if (m == null || !m.has("reset_code")) {
            throw fail("No password reset was asked for this account.", "لم يتم طلب إعادة تعيين كلمة المرور لهذا الحساب");
        }
        String password = decode(r.need("password"));
        checkPassword(password);
        m.put("password", password);
        m.remove("reset_code");
        return ok().put("data", "Your password has been changed.").put("data_ar", "تم تغيير كلمة المرور");
    }

    JSONObject account(Req r) throws JSONException {
        JSONObject m = merchant(r);
        JSONObject city = city(m.optString("city_id"));
        JSONObject data = new JSONObject();
        for (String key : new String[]{"id", "name", "adress", "phone_number", "email", "shipping_type", "shipping_details",
                "user_type", "currency_id", "enddate", "pending", "status"}) {
            data.put(key, m.optString(key));
        }
        data.put("city", city.optString("city_name_english")).put("city_ar", city.optString("city_name_arabic"));
        return ok().put("data", data);
    }

    JSONObject updateEmail(Req r) throws JSONException {
        JSONObject m = merchant(r);
        String email = r.need("email");
        if (!validEmail(email)) throw fail("Please enter a valid email.", "يرجى إدخال بريد إلكتروني صحيح");
        JSONObject other = merchantByLogin(email);
        if (other != null && other != m) throw fail("An account with this email already exists.", "يوجد حساب بهذا البريد الإلكتروني مسبقاً");
        m.put("email", email);
        return ok("Your email has been updated.", "تم تحديث البريد الإلكتروني");
    }

    JSONObject changePassword(Req r) throws JSONException {
        JSONObject m = merchant(r);
        String old = decode(r.need("old_password")), password = decode(r.need("password"));
        if (!m.optString("password").equals(old)) throw fail("The old password is wrong.", "كلمة المرور القديمة غير صحيحة");
        checkPassword(password);
        m.put("password", password);
        return ok("Your password has been changed. Please sign in again.", "تم تغيير كلمة المرور، يرجى تسجيل الدخول مرة أخرى");
    }

    JSONObject contactUs(Req r) throws JSONException {
        Session s = session(r);
        String name = r.need("name"), phone = r.need("phone"), email = r.get("email"), message = r.need("message");
        checkPhone(phone);
        if (!email.isEmpty() && !validEmail(email)) throw fail("Please enter a valid email.", "يرجى إدخال بريد إلكتروني صحيح");
        calls.add(new JSONObject().put("name", name).put("phone", phone).put("email", email).put("message", message)
                .put("date", now()).put("merchant_id", s.merchant == null ? "" : s.merchant.optString("id")));
        String reach = contact.optString("phone") + " / " + contact.optString("email");
        return ok("Thank you, " + name + ". We will call you at " + phone + ". You can also reach us at " + reach + ".",
                "شكراً " + name + "، سنتصل بك على الرقم " + phone + ". يمكنك أيضاً التواصل معنا على " + reach);
    }

    /** Ends the session (known or not) and hands the device a new guest token. */
    JSONObject logout(Req r) throws JSONException {
        Session s = sessions.remove(r.get("accesstoken"));
        String device = s != null ? s.deviceId : r.get("device_id");
        return ok("Signed out.", "تم تسجيل الخروج").put("accesstoken", newSession(device, null));
    }

    JSONObject serverTime(Req r) throws JSONException {
        try {
            return ok().put("server_time", now()).put("status", merchant(r).optString("status"));
        } catch (Fail f) {
            return failure(f).put("server_time", now());
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Tracks

    JSONObject trackList(Req r) throws JSONException {
        JSONObject m = merchant(r);
        List<JSONObject> list = selected(m, r);
        String state = r.get("state");
        if (!state.isEmpty()) {
            String wanted = STATE_FILTERS.get(state);
            if (wanted == null) throw fail("Unknown track state " + state + ".", "حالة شحنة غير معروفة " + state);
            list.removeIf(t -> !t.optString("state").equals(wanted));
        }
        JSONObject out = ok();
        totals(list, out);
        List<JSONObject> pending = tracksOf(m, t -> t.optString("state").equals("Pending"));
        pending.sort(newestFirst("date_add").reversed());
        return out.put("data", rows(page(list, r, 10), this::trackRow))
                .put("pending", rows(pending, this::pendingRow))
                .put("data_wait_count", String.valueOf(tracksOf(m, StandInServer::isWaiting).size()))
                .put("total_not_received_confirm_driver_allocate_track",
                        String.valueOf(tracksOf(m, t -> t.optString("state").equals("Not received")).size()))
                .put("total_merchant_replay", String.valueOf(tracksOf(m, StandInServer::awaitsMerchant).size()));
    }

    JSONObject trackCount(Req r) throws JSONException {
        JSONObject out = ok();
        totals(selected(merchant(r), r), out);
        return out;
    }

    JSONObject cities(Req r) throws JSONException {
        Session s = session(r);
        JSONArray data = new JSONArray();
        for (JSONObject c : cities) data.put(cityRow(c));
        JSONObject out = ok().put("data", data);
        if (s.merchant != null) out.put("data_city_marchant", cityRow(city(s.merchant.optString("city_id"))));
        return out;
    }

    static JSONObject cityRow(JSONObject c) throws JSONException {
        return new JSONObject().put("id", c.optString("id")).put("city_name_english", c.optString("city_name_english"))
                .put("city_name_arabic", c.optString("city_name_arabic"));
    }

    JSONObject provinces(Req r) throws JSONException {
        session(r);
        JSONObject city = city(r.need("city_id"));
        if (!city.has("id")) throw fail("City " + r.get("city_id") + " was not found.", "المدينة " + r.get("city_id") + " غير موجودة");
        return ok().put("data", new JSONArray(city.optJSONArray("provinces").toString()));
    }

    JSONObject trackNotification(Req r) throws JSONException {
        JSONObject t = track(merchant(r), r.need("track_number"));
        String status = r.get("status");
        if (!status.equals("0") && !status.equals("1")) throw fail("Invalid notification status " + status + ".", "حالة إشعار غير صحيحة " + status);
        boolean on = status.equals("0");
        t.put("notification", on ? "Yes" : "No");
        String number = t.optString("package_number");
        return ok(on ? "Notifications turned on for track " + number + "." : "Notifications turned off for track " + number + ".",
                on ? "تم تفعيل الإشعارات للشحنة " + number : "تم إيقاف الإشعارات للشحنة " + number)
                .put("get_notification", t.optString("notification"));
    }

    JSONObject notes(Req r) throws JSONException {
        JSONObject t = track(merchant(r), r.need("track_id"));
        return ok().put("data", array(t, "notes")).put("track_data", trackRow(t));
    }

    JSONObject addNote(Req r) throws JSONException {
        JSONObject m = merchant(r);
        JSONObject t = track(m, r.need("driver_track_id"));
        array(t, "notes").put(new JSONObject().put("note", r.need("note_msg")).put("note_added_by", m.optString("name"))
                .put("ntadded_type", "M").put("note_date", now()));
        return ok("Your note has been added.", "تمت إضافة الملاحظة").put("note_count", String.valueOf(array(t, "notes").length()));
    }

    /** Checks the add / edit form and writes it into the track. */
    void fillTrack(JSONObject t, Req r) throws JSONException {
        BigDecimal price = amount(r.need("package_price"));
        if (price.signum() <= 0) throw fail("Please enter a valid package price.", "يرجى إدخال سعر صحيح للشحنة");
        String details = r.need("package_details");
        JSONObject from = city(r.need("address_send")), to = city(r.need("city_id"));
        if (!from.has("id")) throw fail("The sending city was not found.", "مدينة الإرسال غير موجودة");
        if (!to.has("id")) throw fail("The customer's city was not found.", "مدينة الزبون غير موجودة");
        if (!province(to, r.need("province_id")).has("id")) throw fail("The province is not in the chosen city.", "المنطقة ليست ضمن المدينة المختارة");
        String name = r.need("customer_name"), address = r.need("address_received"), phone = r.need("customer_phone");
        checkPhone(phone);
        String extra = r.get("additional_number");
        if (!extra.isEmpty()) checkPhone(extra);
        t.put("price", text(price)).put("details", details).put("from_city_id", from.optString("id"))
                .put("city_id", to.optString("id")).put("province_id", r.get("province_id")).put("customer_name", name)
                .put("address", address).put("customer_phone", phone).put("additional_number", extra);
        t.remove("shipping");
    }

    JSONObject addTrack(Req r) throws JSONException {
        JSONObject m = merchant(r);
        requireActive(m);
        if (m.getJSONObject("permissions").optInt("add_track") != 1) throw fail("Your account may not add tracks.", "حسابك غير مسموح له بإضافة شحنات");
        JSONObject t = new JSONObject().put("id", nextId(tracks, "id")).put("merchant_id", m.optString("id"))
                .put("package_number", nextId(tracks, "package_number")).put("state", "Pending")
                .put("number_of_package", "1").put("quantity_of_piece", "1").put("notification", "Yes")
                .put("locked", false).put("paid", false).put("date_add", now());
        fillTrack(t, r);
        tracks.add(t);
        String number = t.optString("package_number");
        return ok("Track " + number + " has been added and waits for approval.", "تمت إضافة الشحنة " + number + " وهي بانتظار الموافقة")
                .put("data", editedRow(t));
    }

    /** A pending track the merchant may still change (not yet locked by the staff). */
    JSONObject editable(JSONObject m, String key) {
        JSONObject t = track(m, key);
        if (!t.optString("state").equals("Pending") || t.optBoolean("locked")) {
            throw fail("Track " + t.optString("package_number") + " can no longer be changed.", "لا يمكن تعديل الشحنة " + t.optString("package_number"));
        }
        return t;
    }

    JSONObject editTrack(Req r) throws JSONException {
        JSONObject m = merchant(r);
        requireActive(m);
        JSONObject t = editable(m, r.need("track_id"));
        fillTrack(t, r);
        String number = t.optString("package_number");
        return ok("Track " + number + " has been changed.", "تم تعديل الشحنة " + number).put("data", editedRow(t));
    }

    JSONObject pendingList(Req r) throws JSONException {
        JSONObject m = merchant(r);
        List<JSONObject> pending = tracksOf(m, t -> t.optString("state").equals("Pending"));
        pending.sort(newestFirst("date_add").reversed());
        return ok().put("data", rows(pending, this::pendingRow)).put("status", m.optString("status"));
    }

    JSONObject deleteTrack(Req r) throws JSONException {
        JSONObject m = merchant(r);
        requireActive(m);
        JSONObject t = editable(m, r.need("track_id"));
        tracks.remove(t);
        String number = t.optString("package_number");
        return ok("Track " + number + " has been deleted.", "تم حذف الشحنة " + number);
    }

    JSONObject invoice(Req r) throws JSONException {
        JSONObject m = merchant(r);
        JSONObject t = track(m, r.need("track_id"));
        boolean ar = r.get("lang").equalsIgnoreCase("arabic");
        JSONObject to = city(t.optString("city_id")), from = city(t.optString("from_city_id"));
        JSONObject province = province(to, t.optString("province_id"));
        String cityKey = ar ? "city_name_arabic" : "city_name_english";
        String currency = m.optString("currency_id").equals("2") ? "USD" : "IQD";
        BigDecimal price = amount(t.optString("price")), shipping = amount(shipping(t));
        String[][] lines = {
                {"Track number", "رقم الشحنة", t.optString("package_number")},
                {"Date", "التاريخ", t.optString("date_add")},
                {"State", "الحالة", t.optString("state")},
                {"Merchant", "التاجر", m.optString("name")},
                {"Merchant phone", "هاتف التاجر", m.optString("phone_number")},
                {"Sent from", "مرسلة من", from.optString(cityKey)},
                {"Customer", "الزبون", t.optString("customer_name")},
                {"Customer phone", "هاتف الزبون", t.optString("customer_phone") + (t.optString("additional_number").isEmpty() ? "" : " / " + t.optString("additional_number"))},
                {"City", "المدينة", to.optString(cityKey)},
                {"Province", "المنطقة", province.optString(ar ? "province_ar" : "province")},
                {"Address", "العنوان", t.optString("address")},
                {"Contents", "المحتويات", t.optString("details")},
                {"Packages / pieces", "الطرود / القطع", t.optString("number_of_package") + " / " + t.optString("quantity_of_piece")},
                {"Price", "السعر", text(price) + " " + currency},
                {"Delivery", "أجور التوصيل", text(shipping) + " " + currency},
                {"To the merchant", "للتاجر", text(price.subtract(shipping)) + " " + currency}};
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html dir=\"").append(ar ? "rtl" : "ltr")
                .append("\"><head><meta charset=\"utf-8\"><style>body{font-family:sans-serif}table{border-collapse:collapse;width:100%}"
                        + "td{border:1px solid #444;padding:6px}</style></head><body><h2>")
                .append(ar ? "فاتورة الشحنة" : "Shipment invoice").append("</h2><table>");
        for (String[] line : lines) {
            html.append("<tr><td>").append(escape(ar ? line[1] : line[0])).append("</td><td>").append(escape(line[2])).append("</td></tr>");
        }
        html.append("</table><p>").append(escape(contact.optString("phone") + " - " + contact.optString("email"))).append("</p></body></html>");
        return ok().put("track_print_html", html.toString());
    }

    static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ---------------------------------------------------------------------------------------------
    // Statements

    /**
     * The merchant's account statement, oldest first with the running balance: a credit of price
     * minus delivery for every received track, a debit of the delivery fee for every returned one,
     * and the payments and adjustments kept in the merchant's record.
     */
    List<JSONObject> statementEntries(JSONObject m) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject t : tracksOf(m, t -> true)) {
            String state = t.optString("state"), number = t.optString("package_number");
            if (state.equals("Received")) {
                list.add(entry("1", "credit", text(amount(t.optString("price")).subtract(amount(shipping(t)))), t.optString("date_received"),
                        t.optBoolean("paid"), "Track " + number + " delivered", "تم تسليم الشحنة " + number).put("customer_name", t.optString("customer_name")));
            } else if (state.equals("Not received confirm") || state.equals("Return")) {
                String date = t.optString("confirm_date").isEmpty() ? t.optString("date_notreceived") : t.optString("confirm_date");
                list.add(entry("1", "debit", shipping(t), date, t.optBoolean("paid"), "Return fee of track " + number, "أجور إرجاع الشحنة " + number)
                        .put("customer_name", t.optString("customer_name")));
            }
        }
        JSONArray own = array(m, "statements");
        for (int i = 0; i < own.length(); i++) {
            JSONObject s = own.optJSONObject(i);
            JSONObject e = entry(s.optString("type"), s.optString("amount_type"), s.optString("amount"), s.optString("date"),
                    s.optBoolean("confirmed"), s.optString("statement_eng"), s.optString("statement_ar"));
            JSONObject detail = e.getJSONObject("account_statement");
            for (String key : new String[]{"added_by", "note", "title", "description"}) detail.put(key, s.optString(key));
            list.add(e);
        }
        list.sort(Comparator.comparing(e -> e.optString("date")));
        BigDecimal balance = BigDecimal.ZERO;
        for (JSONObject e : list) {
            BigDecimal n = amount(e.optString("credit_or_debit"));
            balance = e.optString("amount_type").equals("credit") ? balance.add(n) : balance.subtract(n);
            e.put("balance_amount", text(balance));
        }
        return list;
    }

    static JSONObject entry(String type, String amountType, String amount, String date, boolean confirmed, String en, String ar) throws JSONException {
        return new JSONObject().put("type", type).put("amount_type", amountType).put("credit_or_debit", amount).put("date", date)
                .put("confirmed", confirmed ? "1" : "0")
                .put("account_statement", new JSONObject().put("statement_eng", en).put("statement_ar", ar).put("added_by", "System"));
    }

    /** confirmed: TRUE only confirmed entries, FALSE only unconfirmed ones, null all. */
    JSONObject statement(Req r, Boolean confirmed) throws JSONException {
        JSONObject m = merchant(r);
        String month = r.get("show_month");
        if (!month.isEmpty() && (number(month, 0) < 1 || number(month, 0) > 12)) throw fail("Invalid month " + month + ".", "شهر غير صحيح " + month);
        String prefix = month.isEmpty() ? "" : String.format(Locale.ROOT, "%d-%02d", LocalDate.now().getYear(), number(month, 0));
        BigDecimal credit = BigDecimal.ZERO, debit = BigDecimal.ZERO, creditPaid = BigDecimal.ZERO, debitPaid = BigDecimal.ZERO;
        JSONArray data = new JSONArray();
        for (JSONObject e : statementEntries(m)) {
            boolean isConfirmed = e.optString("confirmed").equals("1");
            if (!e.optString("date").startsWith(prefix) || confirmed != null && confirmed != isConfirmed) continue;
            BigDecimal n = amount(e.optString("credit_or_debit"));
            if (e.optString("amount_type").equals("credit")) {
                credit = credit.add(n);
                if (isConfirmed) creditPaid = creditPaid.add(n);
            } else {
                debit = debit.add(n);
                if (isConfirmed) debitPaid = debitPaid.add(n);
            }
            data.put(e);
        }
        return ok().put("total_credit", text(credit)).put("total_debit", text(debit)).put("total_credit_paid", text(creditPaid))
                .put("total_debit_paid", text(debitPaid)).put("balance_amount", text(credit.subtract(debit))).put("data", data);
    }

    // ---------------------------------------------------------------------------------------------
    // Returns, waiting shipments, staff replies, notification settings

    JSONObject returnList(Req r) throws JSONException {
        String keyword = r.get("keyword");
        List<JSONObject> list = tracksOf(merchant(r), t -> t.optString("state").equals("Not received") && matches(t, keyword));
        list.sort(newestFirst("date_notreceived"));
        return ok().put("data", rows(page(list, r, 10), this::sideRow));
    }

    JSONObject confirmReturns(Req r) throws JSONException {
        JSONObject m = merchant(r);
        requireActive(m);
        String raw = r.need("package_numbers");
        JSONArray numbers;
        try {
            numbers = new JSONArray(raw);
        } catch (JSONException e) {
            numbers = new JSONArray().put(raw);
        }
        List<String> confirmed = new ArrayList<>(), missing = new ArrayList<>();
        for (int i = 0; i < numbers.length(); i++) {
            String number = numbers.optString(i).trim();
            JSONObject found = null;
            for (JSONObject t : tracksOf(m, t -> t.optString("state").equals("Not received"))) {
                if (t.optString("package_number").equals(number)) found = t;
            }
            if (found == null) {
                missing.add(number);
            } else {
                found.put("state", "Not received confirm").put("confirm_date", now());
                confirmed.add(number);
            }
        }
        if (confirmed.isEmpty()) {
            throw fail("No returned track waits for confirmation under " + String.join(", ", missing) + ".",
                    "لا توجد شحنة مرتجعة بانتظار التأكيد بالرقم " + String.join("، ", missing));
        }
        String en = "Return confirmed for " + String.join(", ", confirmed) + "." + (missing.isEmpty() ? "" : " Not found: " + String.join(", ", missing) + ".");
        String ar = "تم تأكيد استلام المرتجع " + String.join("، ", confirmed) + (missing.isEmpty() ? "" : ". غير موجودة: " + String.join("، ", missing));
        return ok(en, ar);
    }

    JSONObject waitingList(Req r) throws JSONException {
        String keyword = r.get("keyword");
        List<JSONObject> list = tracksOf(merchant(r), t -> isWaiting(t) && matches(t, keyword));
        list.sort(Comparator.comparing((JSONObject t) -> t.optJSONObject("waiting").optString("waiting_date")).reversed());
        return ok().put("data", rows(page(list, r, 10), this::waitingRow));
    }

    JSONObject waitingTrack(JSONObject m, String key) {
        JSONObject t = track(m, key);
        if (!isWaiting(t)) throw fail("Track " + t.optString("package_number") + " is not waiting.", "الشحنة " + t.optString("package_number") + " ليست قيد الانتظار");
        return t;
    }

    JSONObject waitingMessages(Req r) throws JSONException {
        JSONObject t = waitingTrack(merchant(r), r.need("track_id"));
        JSONObject waiting = t.getJSONObject("waiting");
        JSONObject row = waitingRow(t);
        waiting.put("unread", 0);
        return ok().put("data", array(waiting, "messages")).put("data_shipwait", new JSONArray().put(row));
    }

    JSONObject replyToDriver(Req r) throws JSONException {
        JSONObject m = merchant(r);
        requireActive(m);
        JSONObject t = waitingTrack(m, r.need("package_number"));
        array(t.getJSONObject("waiting"), "messages").put(new JSONObject().put("date", now()).put("reason", r.need("msg")).put("user_type", "A"));
        return ok("Your reply has been sent to the driver.", "تم إرسال ردك إلى السائق");
    }

    JSONObject staffList(Req r) throws JSONException {
        String keyword = r.get("keyword");
        List<JSONObject> list = tracksOf(merchant(r), t -> array(t, "staff_replies").length() > 0 && matches(t, keyword));
        list.sort(Comparator.comparing((JSONObject t) -> last(array(t, "staff_replies")).optString("added_on")).reversed());
        return ok().put("count", String.valueOf(list.size())).put("data", rows(page(list, r, 10), this::staffRow));
    }

    JSONObject staffThread(Req r) throws JSONException {
        JSONObject t = track(merchant(r), r.need("trackid"));
        JSONObject data = staffRow(t).put("staff_replay_data", array(t, "staff_replies"));
        t.put("staff_unread", 0);
        return ok().put("track_data", data);
    }

    JSONObject replyToStaff(Req r) throws JSONException {
        JSONObject m = merchant(r);
        requireActive(m);
        JSONObject t = track(m, r.need("trackid"));
        array(t, "staff_replies").put(new JSONObject().put("added_on", now()).put("ntadded_type", "M").put("note", r.need("merchant_replay_note")));
        return ok("Your reply has been sent to the staff.", "تم إرسال ردك إلى الموظفين");
    }

    JSONObject notificationSettings(Req r) throws JSONException {
        JSONObject n = merchant(r).getJSONObject("notifications");
        JSONObject out = ok();
        for (String key : NOTIFICATION_KEYS) out.put(key, n.optString(key, "0"));
        return out;
    }

    JSONObject updateNotificationSettings(Req r) throws JSONException {
        JSONObject n = merchant(r).getJSONObject("notifications");
        int changed = 0;
        for (String key : NOTIFICATION_KEYS) {
            if (!r.form.containsKey(key)) continue;
            String value = r.get(key);
            if (!value.equals("0") && !value.equals("1")) throw fail("Invalid value for " + key + ".", "قيمة غير صحيحة لـ " + key);
            n.put(key, value);
            changed++;
        }
        if (changed == 0) throw fail("No notification setting was sent.", "لم يتم إرسال أي إعداد للإشعارات");
        return ok("Your notification settings have been saved.", "تم حفظ إعدادات الإشعارات");
    }
}
