/*
 * Stand-in for the two servers the app talks to over HTTP, run on this machine:
 *
 *  1. The app's backend (ServerClient.URL, path /timetable). It keeps each device's FCM token
 *     (with its locale and device name), follows token changes, keeps each signed-in user's
 *     country code and phone number with the token, and answers a member's token by phone number.
 *     Requests are POST forms whose field `c` is Base64(Blowfish(KEY) of "key=value&..."), KEY as in
 *     ServerClient; answers are encrypted the same way ("OK", or the token; an empty body when the
 *     number is unknown).
 *  2. FCM's legacy send endpoint (ServerClient.FCM_API_URL, path /fcm/send): JSON with
 *     `registration_ids` (or `to`) and `data`, answered as FCM answers (multicast_id, success,
 *     failure, canonical_ids, results). What was sent is kept per token, for the host's part of a
 *     test (delivering it to a device through FCMHandler.onMessageReceived).
 *
 * Other paths, for tests and tries:
 *   GET  /fcm/messages?token=T   the data objects queued for T, as a JSON array of objects whose
 *                                values are strings (as RemoteMessage.getData() holds them); drains
 *                                the queue (add &peek=true to leave it)
 *   GET  /backend/devices        the devices the backend knows, as a JSON array
 *   POST /reset                  forgets everything
 *   GET  /health                 "ok"
 *
 * Run: java stubs/backend/BackendServer.java <port>   (JDK 17, no dependencies; port 0 picks one).
 * It listens on 127.0.0.1 only and prints "listening on http://127.0.0.1:<port>" once ready.
 * The app is pointed at it with the JVM system property timetable.server=http://127.0.0.1:<port>.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class BackendServer {

    // ServerClient.KEY; ServerClient's Cipher.getInstance("Blowfish") is ECB with PKCS5 padding.
    static final String KEY = "YOUR_BLOWFISH_KEY";
    static final String CIPHER = "Blowfish/ECB/PKCS5Padding";
    static final SecretKeySpec SKEYSPEC = new SecretKeySpec(KEY.getBytes(StandardCharsets.UTF_8), "Blowfish");

    // FCM's limits for the legacy HTTP API
    static final int FCM_MAX_REGISTRATION_IDS = 1000;
    static final int FCM_MAX_DATA_BYTES = 4096;

    static final String[] BACKEND_KEYS = {"FCMToken", "localeLanguageCode", "localeCountryCode", "deviceName",
            "oldToken", "userCountryCode", "userPhoneNumber", "getFCMToken"};

    /** One device, keyed by its current FCM token. */
    static final class Device {
        String token;
        String localeLanguageCode, localeCountryCode, deviceName;
        String userCountryCode, userPhoneNumber;
        long seq; // when the phone number was last registered
    }

    final Object lock = new Object();
    final Map<String, Device> devices = new LinkedHashMap<>();
    final Set<String> replacedTokens = new HashSet<>(); // tokens that a token change retired
    final Map<String, Deque<Map<String, String>>> queues = new HashMap<>();
    final AtomicLong seq = new AtomicLong();
    final AtomicLong multicastId = new AtomicLong(System.currentTimeMillis() * 1000);

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        BackendServer backend = new BackendServer();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
        server.createContext("/", backend::handle);
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.start();
        System.out.println("listening on http://127.0.0.1:" + server.getAddress().getPort());
        System.out.flush();
    }

    void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String method = ex.getRequestMethod();
            if (path.equals("/fcm/send")) {
                if (!method.equals("POST")) {
                    send(ex, 405, "text/plain", "POST only");
                } else {
                    fcmSend(ex);
                }
            } else if (path.equals("/fcm/messages") && method.equals("GET")) {
                fcmMessages(ex);
            } else if (path.equals("/backend/devices") && method.equals("GET")) {
                listDevices(ex);
            } else if (path.equals("/reset") && method.equals("POST")) {
                synchronized (lock) {
                    devices.clear();
                    replacedTokens.clear();
                    queues.clear();
                }
                send(ex, 200, "text/plain", "OK");
            } else if (path.equals("/health")) {
                send(ex, 200, "text/plain", "ok");
            } else if (path.equals("/timetable") || path.equals("/")) {
                if (!method.equals("POST")) {
                    send(ex, 405, "text/plain", "POST only");
                } else {
                    backend(ex);
                }
            } else {
                send(ex, 404, "text/plain", "not found");
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                send(ex, 500, "text/plain", String.valueOf(e));
            } catch (IOException ignored) {
                // the client went away
            }
        } finally {
            ex.close();
        }
    }

    // ---------------------------------------------------------------- backend

    void backend(HttpExchange ex) throws IOException {
        Map<String, String> form = parseForm(new String(readBody(ex), StandardCharsets.UTF_8));
        String c = form.get("c");
        if (c == null || c.isEmpty()) {
            send(ex, 400, "text/plain", "missing field c");
            return;
        }
        String plain;
        try {
            plain = decrypt(c);
        } catch (Exception e) {
            send(ex, 400, "text/plain", "undecodable field c");
            return;
        }
        Map<String, String> p = parseParams(plain);
        String answer; // null = empty body
        String what;
        synchronized (lock) {
            if (p.containsKey("getFCMToken")) {
                String number = p.get("userPhoneNumber");
                if (number == null) {
                    send(ex, 400, "text/plain", "missing userPhoneNumber");
                    return;
                }
                Device d = findByPhoneNumber(number);
                answer = d == null ? null : d.token;
                what = "lookup " + number + " -> " + (d == null ? "unknown" : d.token);
            } else if (p.containsKey("oldToken")) {
                String oldToken = value(p.get("oldToken"));
                String newToken = value(p.get("FCMToken"));
                if (newToken == null) {
                    send(ex, 400, "text/plain", "missing FCMToken");
                    return;
                }
                Device d = oldToken == null ? null : devices.remove(oldToken);
                if (d == null) {
                    d = devices.computeIfAbsent(newToken, t -> new Device());
                }
                if (oldToken != null && !oldToken.equals(newToken)) {
                    replacedTokens.add(oldToken);
                    queues.remove(oldToken);
                }
                replacedTokens.remove(newToken);
                d.token = newToken;
                devices.put(newToken, d);
                answer = "OK";
                what = "token change " + oldToken + " -> " + newToken;
            } else if (p.containsKey("userCountryCode") || p.containsKey("userPhoneNumber")) {
                String token = value(p.get("FCMToken"));
                if (token == null) {
                    send(ex, 400, "text/plain", "missing FCMToken");
                    return;
                }
                Device d = device(token);
                String cc = value(p.get("userCountryCode"));
                String number = value(p.get("userPhoneNumber"));
                if (cc == null || number == null) {
                    d.userCountryCode = null;
                    d.userPhoneNumber = null;
                    what = "phone cleared for " + token;
                } else {
                    // A number belongs to one device: the latest registration takes it.
                    for (Device other : devices.values()) {
                        if (other != d && sameUser(other, cc, number)) {
                            other.userCountryCode = null;
                            other.userPhoneNumber = null;
                        }
                    }
                    d.userCountryCode = cc;
                    d.userPhoneNumber = number;
                    d.seq = seq.incrementAndGet();
                    what = "phone +" + cc + " " + number + " for " + token;
                }
                answer = "OK";
            } else if (p.containsKey("FCMToken")) {
                String token = value(p.get("FCMToken"));
                if (token == null) {
                    send(ex, 400, "text/plain", "missing FCMToken");
                    return;
                }
                Device d = device(token);
                d.localeLanguageCode = value(p.get("localeLanguageCode"));
                d.localeCountryCode = value(p.get("localeCountryCode"));
                d.deviceName = value(p.get("deviceName"));
                what = "device " + token + " (" + d.deviceName + ", " + d.localeLanguageCode + "_" + d.localeCountryCode + ")";
                answer = "OK";
            } else {
                send(ex, 400, "text/plain", "unknown request");
                return;
            }
        }
        log("backend: " + what);
        if (answer == null) {
            send(ex, 200, "text/plain; charset=utf-8", "");
        } else {
            send(ex, 200, "text/plain; charset=utf-8", encrypt(answer));
        }
    }

    Device device(String token) {
        replacedTokens.remove(token);
        Device d = devices.computeIfAbsent(token, t -> new Device());
        d.token = token;
        return d;
    }

    /** "null" (what ServerClient sends for a missing value) and "" count as absent. */
    static String value(String v) {
        if (v == null) {
            return null;
        }
        v = v.trim();
        return v.isEmpty() || v.equals("null") ? null : v;
    }

    // ---------------------------------------------------------------- phone numbers

    /**
     * The user registers the country code (CountryCodePicker's, digits without '+') and the number
     * as typed; a contact's number comes as the phone book holds it, in any format: "+47 412 34 567",
     * "0047 41234567", "(041) 234-567", "41234567". Both sides are reduced to digits, and national
     * trunk zeros are dropped.
     */
    Device findByPhoneNumber(String contactNumber) {
        String raw = contactNumber.trim();
        String digits = digits(raw);
        if (digits.isEmpty()) {
            return null;
        }
        boolean international = raw.startsWith("+") || digits.startsWith("00");
        String intl = raw.startsWith("+") ? digits : digits.startsWith("00") ? digits.substring(2) : null;
        String national = stripZeros(digits);

        Device best = null;
        int bestRank = 0;
        for (Device d : devices.values()) {
            if (d.userCountryCode == null || d.userPhoneNumber == null) {
                continue;
            }
            String cc = stripZeros(digits(d.userCountryCode));
            String userNational = userNational(d.userCountryCode, d.userPhoneNumber);
            int rank = 0;
            if (international) {
                if (intl.startsWith(cc) && stripZeros(intl.substring(cc.length())).equals(userNational)) {
                    rank = 2;
                }
            } else if (digits.startsWith(cc) && stripZeros(digits.substring(cc.length())).equals(userNational)
                    && digits.length() > userNational.length()) {
                rank = 2; // written with the country code but without '+'
            } else if (national.equals(userNational)) {
                rank = 1; // written as a national number
            }
            if (rank > bestRank || (rank == bestRank && rank > 0 && d.seq > best.seq)) {
                best = d;
                bestRank = rank;
            }
        }
        return best;
    }

    /** The user's number without country code and trunk zeros (also when typed as "+cc ..."). */
    static String userNational(String countryCode, String number) {
        String cc = stripZeros(digits(countryCode));
        String n = number.trim();
        String d = digits(n);
        if (n.startsWith("+") || d.startsWith("00")) {
            String intl = n.startsWith("+") ? d : d.substring(2);
            if (intl.startsWith(cc)) {
                return stripZeros(intl.substring(cc.length()));
            }
        }
        return stripZeros(d);
    }

    static boolean sameUser(Device d, String cc, String number) {
        return d.userCountryCode != null && d.userPhoneNumber != null
                && stripZeros(digits(d.userCountryCode)).equals(stripZeros(digits(cc)))
                && userNational(d.userCountryCode, d.userPhoneNumber).equals(userNational(cc, number));
    }

    static String digits(String s) {
        StringBuilder b = new StringBuilder();
        for (char ch : s.toCharArray()) {
            if (ch >= '0' && ch <= '9') {
                b.append(ch);
            }
        }
        return b.toString();
    }

    static String stripZeros(String s) {
        int i = 0;
        while (i < s.length() && s.charAt(i) == '0') {
            i++;
        }
        return s.substring(i);
    }

    // ---------------------------------------------------------------- FCM

    void fcmSend(HttpExchange ex) throws IOException {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth == null || !auth.startsWith("key=") || auth.length() <= 4) {
            send(ex, 401, "text/html; charset=UTF-8", "<HTML><HEAD><TITLE>Unauthorized</TITLE></HEAD>"
                    + "<BODY><H1>Unauthorized</H1><H2>Error 401</H2></BODY></HTML>");
            return;
        }
        Object body;
        try {
            body = Json.parse(new String(readBody(ex), StandardCharsets.UTF_8));
        } catch (IllegalArgumentException e) {
            send(ex, 400, "text/plain", "JSON_PARSING_ERROR: " + e.getMessage());
            return;
        }
        if (!(body instanceof Map)) {
            send(ex, 400, "text/plain", "JSON_PARSING_ERROR: Unexpected token, expected an object");
            return;
        }
        Map<?, ?> message = (Map<?, ?>) body;
        List<String> tokens = new ArrayList<>();
        Object ids = message.get("registration_ids");
        Object to = message.get("to");
        if (ids instanceof List) {
            for (Object id : (List<?>) ids) {
                if (!(id instanceof String)) {
                    send(ex, 400, "text/plain", "Field \"registration_ids\" must be a JSON array of strings");
                    return;
                }
                tokens.add((String) id);
            }
            if (tokens.isEmpty()) {
                send(ex, 400, "text/plain", "Missing \"registration_ids\" field");
                return;
            }
            if (tokens.size() > FCM_MAX_REGISTRATION_IDS) {
                send(ex, 400, "text/plain", "Number of messages on bulk (" + tokens.size()
                        + ") exceeds maximum allowed (" + FCM_MAX_REGISTRATION_IDS + ")");
                return;
            }
        } else if (to instanceof String) {
            tokens.add((String) to);
        } else {
            send(ex, 400, "text/plain", "Missing \"registration_ids\" field");
            return;
        }
        Object dataObj = message.get("data");
        if (dataObj != null && !(dataObj instanceof Map)) {
            send(ex, 400, "text/plain", "Field \"data\" must be a JSON object");
            return;
        }
        // The device gets each value as a string: non-string values arrive as their JSON text.
        Map<String, String> data = new LinkedHashMap<>();
        String dataError = null;
        if (dataObj != null) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) dataObj).entrySet()) {
                String k = (String) e.getKey();
                if (k.equals("from") || k.equals("message_type") || k.equals("collapse_key")
                        || k.startsWith("google.") || k.startsWith("gcm.")) {
                    dataError = "InvalidDataKey";
                }
                Object v = e.getValue();
                data.put(k, v instanceof String ? (String) v : Json.write(v));
            }
        }
        int dataBytes = 0;
        for (Map.Entry<String, String> e : data.entrySet()) {
            dataBytes += e.getKey().getBytes(StandardCharsets.UTF_8).length + e.getValue().getBytes(StandardCharsets.UTF_8).length;
        }
        if (dataError == null && dataBytes > FCM_MAX_DATA_BYTES) {
            dataError = "MessageTooBig";
        }

        int success = 0, failure = 0;
        List<Object> results = new ArrayList<>();
        synchronized (lock) {
            for (String token : tokens) {
                Map<String, Object> r = new LinkedHashMap<>();
                if (dataError != null) {
                    r.put("error", dataError);
                } else if (token.isBlank() || token.equals("null") || token.contains(" ")) {
                    r.put("error", "InvalidRegistration");
                } else if (replacedTokens.contains(token)) {
                    r.put("error", "NotRegistered");
                } else {
                    queues.computeIfAbsent(token, t -> new ArrayDeque<>()).add(new LinkedHashMap<>(data));
                    r.put("message_id", "0:" + System.currentTimeMillis() + "%" + Long.toHexString(seq.incrementAndGet()));
                }
                if (r.containsKey("error")) {
                    failure++;
                } else {
                    success++;
                }
                results.add(r);
            }
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("multicast_id", new Json.Num(Long.toString(multicastId.incrementAndGet())));
        answer.put("success", new Json.Num(Integer.toString(success)));
        answer.put("failure", new Json.Num(Integer.toString(failure)));
        answer.put("canonical_ids", new Json.Num("0"));
        answer.put("results", results);
        log("fcm: " + data.get("command") + " to " + tokens + " -> " + success + " ok, " + failure + " failed"
                + (dataError != null ? " (" + dataError + ")" : ""));
        send(ex, 200, "application/json; charset=UTF-8", Json.write(answer));
    }

    void fcmMessages(HttpExchange ex) throws IOException {
        Map<String, String> q = parseForm(ex.getRequestURI().getRawQuery());
        String token = q.get("token");
        if (token == null) {
            send(ex, 400, "text/plain", "missing token");
            return;
        }
        boolean peek = "true".equals(q.get("peek"));
        List<Object> out = new ArrayList<>();
        synchronized (lock) {
            Deque<Map<String, String>> queue = queues.get(token);
            if (queue != null) {
                out.addAll(queue);
                if (!peek) {
                    queue.clear();
                }
            }
        }
        send(ex, 200, "application/json; charset=UTF-8", Json.write(out));
    }

    void listDevices(HttpExchange ex) throws IOException {
        List<Object> out = new ArrayList<>();
        synchronized (lock) {
            for (Device d : devices.values()) {
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("FCMToken", d.token);
                m.put("localeLanguageCode", d.localeLanguageCode);
                m.put("localeCountryCode", d.localeCountryCode);
                m.put("deviceName", d.deviceName);
                m.put("userCountryCode", d.userCountryCode);
                m.put("userPhoneNumber", d.userPhoneNumber);
                out.add(m);
            }
        }
        send(ex, 200, "application/json; charset=UTF-8", Json.write(out));
    }

    // ---------------------------------------------------------------- encoding

    /** Base64Utils.encode = android.util.Base64 DEFAULT: standard alphabet, padded, lines of 76, final newline. */
    static String encrypt(String text) {
        try {
            Cipher cipher = Cipher.getInstance(CIPHER);
            cipher.init(Cipher.ENCRYPT_MODE, SKEYSPEC);
            byte[] bytes = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
            return Base64.getMimeEncoder(76, new byte[]{'\n'}).encodeToString(bytes) + "\n";
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Base64Utils.decode = android.util.Base64 DEFAULT, which skips line breaks and other whitespace. */
    static String decrypt(String encrypted) throws Exception {
        byte[] bytes = Base64.getMimeDecoder().decode(encrypted);
        Cipher cipher = Cipher.getInstance(CIPHER);
        cipher.init(Cipher.DECRYPT_MODE, SKEYSPEC);
        return new String(cipher.doFinal(bytes), StandardCharsets.UTF_8);
    }

    /** ServerClient joins "key=value" items with '&' without escaping: a piece that is not a known key belongs to the value before it. */
    static Map<String, String> parseParams(String plain) {
        Map<String, String> p = new LinkedHashMap<>();
        String last = null;
        for (String item : plain.split("&", -1)) {
            int eq = item.indexOf('=');
            String key = eq < 0 ? null : item.substring(0, eq);
            if (key != null && List.of(BACKEND_KEYS).contains(key) && !p.containsKey(key)) {
                p.put(key, item.substring(eq + 1));
                last = key;
            } else if (last != null) {
                p.put(last, p.get(last) + "&" + item);
            }
        }
        return p;
    }

    static Map<String, String> parseForm(String s) {
        Map<String, String> m = new LinkedHashMap<>();
        if (s == null || s.isEmpty()) {
            return m;
        }
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return m;
    }

    static byte[] readBody(HttpExchange ex) throws IOException {
        try (InputStream in = ex.getRequestBody()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toByteArray();
        }
    }

    static void send(HttpExchange ex, int status, String contentType, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    static void log(String line) {
        System.out.println(line);
        System.out.flush();
    }

    // ---------------------------------------------------------------- JSON

    /** Just enough JSON: objects (LinkedHashMap), arrays (List), strings, Num (keeps its text), Boolean, null. */
    static final class Json {
        static final class Num {
            final String text;

            Num(String text) {
                this.text = text;
            }

            @Override
            public String toString() {
                return text;
            }
        }

        private final String s;
        private int i;

        private Json(String s) {
            this.s = s;
        }

        static Object parse(String s) {
            Json j = new Json(s);
            j.ws();
            Object v = j.value();
            j.ws();
            if (j.i != s.length()) {
                throw j.error("trailing characters");
            }
            return v;
        }

        private IllegalArgumentException error(String what) {
            return new IllegalArgumentException(what + " at " + i);
        }

        private void ws() {
            while (i < s.length() && " \t\r\n".indexOf(s.charAt(i)) >= 0) {
                i++;
            }
        }

        private Object value() {
            if (i >= s.length()) {
                throw error("unexpected end");
            }
            char c = s.charAt(i);
            switch (c) {
                case '{': {
                    i++;
                    Map<String, Object> m = new LinkedHashMap<>();
                    ws();
                    if (peek('}')) {
                        i++;
                        return m;
                    }
                    while (true) {
                        ws();
                        if (!peek('"')) {
                            throw error("expected a key");
                        }
                        String k = string();
                        ws();
                        expect(':');
                        ws();
                        m.put(k, value());
                        ws();
                        if (peek(',')) {
                            i++;
                        } else {
                            expect('}');
                            return m;
                        }
                    }
                }
                case '[': {
                    i++;
                    List<Object> l = new ArrayList<>();
                    ws();
                    if (peek(']')) {
                        i++;
                        return l;
                    }
                    while (true) {
                        ws();
                        l.add(value());
                        ws();
                        if (peek(',')) {
                            i++;
                        } else {
                            expect(']');
                            return l;
                        }
                    }
                }
                case '"':
                    return string();
                default:
                    if (s.startsWith("true", i)) {
                        i += 4;
                        return Boolean.TRUE;
                    }
                    if (s.startsWith("false", i)) {
                        i += 5;
                        return Boolean.FALSE;
                    }
                    if (s.startsWith("null", i)) {
                        i += 4;
                        return null;
                    }
                    int start = i;
                    while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) {
                        i++;
                    }
                    if (start == i) {
                        throw error("unexpected character");
                    }
                    String num = s.substring(start, i);
                    try {
                        Double.parseDouble(num);
                    } catch (NumberFormatException e) {
                        throw error("bad number");
                    }
                    return new Num(num);
            }
        }

        private boolean peek(char c) {
            return i < s.length() && s.charAt(i) == c;
        }

        private void expect(char c) {
            if (!peek(c)) {
                throw error("expected '" + c + "'");
            }
            i++;
        }

        private String string() {
            expect('"');
            StringBuilder b = new StringBuilder();
            while (true) {
                if (i >= s.length()) {
                    throw error("unterminated string");
                }
                char c = s.charAt(i++);
                if (c == '"') {
                    return b.toString();
                }
                if (c != '\\') {
                    b.append(c);
                    continue;
                }
                if (i >= s.length()) {
                    throw error("unterminated string");
                }
                char e = s.charAt(i++);
                switch (e) {
                    case 'n' -> b.append('\n');
                    case 't' -> b.append('\t');
                    case 'r' -> b.append('\r');
                    case 'b' -> b.append('\b');
                    case 'f' -> b.append('\f');
                    case 'u' -> {
                        if (i + 4 > s.length()) {
                            throw error("bad escape");
                        }
                        b.append((char) Integer.parseInt(s.substring(i, i + 4), 16));
                        i += 4;
                    }
                    default -> b.append(e); // " \ /
                }
            }
        }

        static String write(Object v) {
            StringBuilder b = new StringBuilder();
            write(b, v);
            return b.toString();
        }

        private static void write(StringBuilder b, Object v) {
            if (v == null) {
                b.append("null");
            } else if (v instanceof String str) {
                b.append('"');
                for (char c : str.toCharArray()) {
                    switch (c) {
                        case '"' -> b.append("\\\"");
                        case '\\' -> b.append("\\\\");
                        case '\n' -> b.append("\\n");
                        case '\r' -> b.append("\\r");
                        case '\t' -> b.append("\\t");
                        default -> {
                            if (c < 0x20) {
                                b.append(String.format("\\u%04x", (int) c));
                            } else {
                                b.append(c);
                            }
                        }
                    }
                }
                b.append('"');
            } else if (v instanceof Map<?, ?> m) {
                b.append('{');
                boolean first = true;
                for (Map.Entry<?, ?> e : m.entrySet()) {
                    if (!first) {
                        b.append(',');
                    }
                    first = false;
                    write(b, String.valueOf(e.getKey()));
                    b.append(':');
                    write(b, e.getValue());
                }
                b.append('}');
            } else if (v instanceof List<?> l) {
                b.append('[');
                for (int k = 0; k < l.size(); k++) {
                    if (k > 0) {
                        b.append(',');
                    }
                    write(b, l.get(k));
                }
                b.append(']');
            } else {
                b.append(v); // Num, Boolean
            }
        }
    }
}
