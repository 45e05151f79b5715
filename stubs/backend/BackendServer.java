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
 *     `registration_ids` and `data`, answered as FCM answers (multicast_id, success, failure,
 *     canonical_ids, results; a token retired by a token change fails with NotRegistered). What was
 *     sent is kept per token, for the host's part of a test (delivering it to a device through
 *     FCMHandler.onMessageReceived).
 *
 * Other paths, for tests and tries:
 *   GET  /fcm/messages?token=T   the data objects queued for T, as a JSON array of objects whose
 *                                values are strings (as RemoteMessage.getData() holds them); drains
 *                                the queue
 *   GET  /fcm/requests?token=T   how many tokens each send naming T carried, as a JSON array of
 *                                numbers (FCMHandler sends in chunks); drains it too
 *   GET  /backend/devices        the devices the backend knows, as a JSON array
 *   POST /reset                  forgets everything
 *
 * Run: java stubs/backend/BackendServer.java <port>   (JDK 17, no dependencies; port 0 picks one).
 * It listens on 127.0.0.1 only and prints "listening on http://127.0.0.1:<port>" once ready.
 * The app is pointed at it with the JVM system property timetable.server=http://127.0.0.1:<port>.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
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

    static final List<String> BACKEND_KEYS = List.of("FCMToken", "localeLanguageCode", "localeCountryCode", "deviceName",
            "oldToken", "userCountryCode", "userPhoneNumber", "getFCMToken");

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
    final Map<String, List<Object>> queues = new HashMap<>();
    final Map<String, List<Object>> requests = new HashMap<>();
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
            String route = ex.getRequestMethod() + " " + ex.getRequestURI().getPath();
            Map<String, String> query = parseForm(ex.getRequestURI().getRawQuery());
            switch (route) {
                case "POST /timetable" -> backend(ex);
                case "POST /fcm/send" -> fcmSend(ex);
                case "GET /fcm/messages" -> json(ex, drain(queues, query.get("token")));
                case "GET /fcm/requests" -> json(ex, drain(requests, query.get("token")));
                case "GET /backend/devices" -> listDevices(ex);
                case "POST /reset" -> {
                    synchronized (lock) {
                        devices.clear();
                        replacedTokens.clear();
                        queues.clear();
                        requests.clear();
                    }
                    send(ex, 200, "text/plain", "OK");
                }
                default -> send(ex, 404, "text/plain", "not found");
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                send(ex, 400, "text/plain", String.valueOf(e));
            } catch (IOException ignored) {
                // the client went away
            }
        } finally {
            ex.close();
        }
    }

    // ---------------------------------------------------------------- backend

    void backend(HttpExchange ex) throws Exception {
        Map<String, String> p = parseParams(decrypt(parseForm(body(ex)).get("c")));
        String answer; // null = empty body
        String what;
        synchronized (lock) {
            if (p.containsKey("getFCMToken")) {
                String number = p.get("userPhoneNumber");
                Device d = findByPhoneNumber(number);
                answer = d == null ? null : d.token;
                what = "lookup " + number + " -> " + (d == null ? "unknown" : d.token);
            } else if (p.containsKey("oldToken")) {
                String oldToken = value(p.get("oldToken"));
                String newToken = value(p.get("FCMToken"));
                Device d = oldToken == null ? null : devices.remove(oldToken);
                if (d == null) {
                    d = new Device();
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
            } else if (p.containsKey("userCountryCode")) {
                String token = value(p.get("FCMToken"));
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
            } else {
                String token = value(p.get("FCMToken"));
                Device d = device(token);
                d.localeLanguageCode = value(p.get("localeLanguageCode"));
                d.localeCountryCode = value(p.get("localeCountryCode"));
                d.deviceName = value(p.get("deviceName"));
                what = "device " + token + " (" + d.deviceName + ", " + d.localeLanguageCode + "_" + d.localeCountryCode + ")";
                answer = "OK";
            }
        }
        log("backend: " + what);
        send(ex, 200, "text/plain; charset=utf-8", answer == null ? "" : encrypt(answer));
    }

    Device device(String token) {
        if (token == null) {
            throw new IllegalArgumentException("missing FCMToken");
        }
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
        Map<?, ?> message = (Map<?, ?>) new Json(body(ex)).value();
        List<?> tokens = (List<?>) message.get("registration_ids");
        // The device gets each value as a string: non-string values arrive as their JSON text.
        Map<String, String> data = new LinkedHashMap<>();
        for (Map.Entry<?, ?> e : ((Map<?, ?>) message.get("data")).entrySet()) {
            data.put((String) e.getKey(), e.getValue() instanceof String s ? s : Json.write(e.getValue()));
        }
        int success = 0;
        List<Object> results = new ArrayList<>();
        synchronized (lock) {
            for (Object token : tokens) {
                requests.computeIfAbsent((String) token, t -> new ArrayList<>()).add(new Json.Num(String.valueOf(tokens.size())));
                if (replacedTokens.contains(token)) {
                    results.add(Map.of("error", "NotRegistered"));
                } else {
                    queues.computeIfAbsent((String) token, t -> new ArrayList<>()).add(data);
                    results.add(Map.of("message_id", "0:" + System.currentTimeMillis() + "%" + Long.toHexString(seq.incrementAndGet())));
                    success++;
                }
            }
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("multicast_id", new Json.Num(Long.toString(multicastId.incrementAndGet())));
        answer.put("success", new Json.Num(Integer.toString(success)));
        answer.put("failure", new Json.Num(Integer.toString(tokens.size() - success)));
        answer.put("canonical_ids", new Json.Num("0"));
        answer.put("results", results);
        log("fcm: " + data.get("command") + " to " + tokens + " -> " + success + " ok, " + (tokens.size() - success) + " failed");
        json(ex, answer);
    }

    List<Object> drain(Map<String, List<Object>> perToken, String token) {
        synchronized (lock) {
            List<Object> out = perToken.remove(token);
            return out == null ? List.of() : out;
        }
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
        json(ex, out);
    }

    // ---------------------------------------------------------------- encoding

    /** Base64Utils.encode = android.util.Base64 DEFAULT: standard alphabet, padded, lines of 76, final newline. */
    static String encrypt(String text) throws Exception {
        Cipher cipher = Cipher.getInstance(CIPHER);
        cipher.init(Cipher.ENCRYPT_MODE, SKEYSPEC);
        byte[] bytes = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
        return Base64.getMimeEncoder(76, new byte[]{'\n'}).encodeToString(bytes) + "\n";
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
            if (key != null && BACKEND_KEYS.contains(key) && !p.containsKey(key)) {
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
        for (String pair : s == null || s.isEmpty() ? new String[0] : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return m;
    }

    static String body(HttpExchange ex) throws IOException {
        return new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    static void json(HttpExchange ex, Object value) throws IOException {
        send(ex, 200, "application/json; charset=UTF-8", Json.write(value));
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

    /** Just enough JSON: objects (LinkedHashMap), arrays (List), strings, Num (any other literal, kept as its text). */
    static final class Json {
        record Num(String text) {
            @Override
            public String toString() {
                return text;
            }
        }

        private final String s;
        private int i;

        Json(String s) {
            this.s = s;
        }

        Object value() {
            ws();
            char c = s.charAt(i);
            if (c == '{' || c == '[') {
                i++;
                Map<String, Object> m = new LinkedHashMap<>();
                List<Object> l = new ArrayList<>();
                ws();
                while (s.charAt(i) != (c == '{' ? '}' : ']')) {
                    if (c == '{') {
                        ws();
                        String k = string();
                        ws();
                        i++; // ':'
                        m.put(k, value());
                    } else {
                        l.add(value());
                    }
                    ws();
                    if (s.charAt(i) == ',') {
                        i++;
                    }
                    ws();
                }
                i++;
                return c == '{' ? m : l;
            }
            if (c == '"') {
                return string();
            }
            int start = i;
            while (i < s.length() && ",]} \t\r\n".indexOf(s.charAt(i)) < 0) {
                i++;
            }
            return new Num(s.substring(start, i)); // number, true, false, null
        }

        private void ws() {
            while (i < s.length() && " \t\r\n".indexOf(s.charAt(i)) >= 0) {
                i++;
            }
        }

        private String string() {
            StringBuilder b = new StringBuilder();
            i++; // '"'
            for (char c = s.charAt(i++); c != '"'; c = s.charAt(i++)) {
                if (c == '\\') {
                    c = s.charAt(i++);
                    switch (c) {
                        case 'n' -> c = '\n';
                        case 't' -> c = '\t';
                        case 'r' -> c = '\r';
                        case 'b' -> c = '\b';
                        case 'f' -> c = '\f';
                        case 'u' -> {
                            c = (char) Integer.parseInt(s.substring(i, i + 4), 16);
                            i += 4;
                        }
                        default -> { } // " \ /
                    }
                }
                b.append(c);
            }
            return b.toString();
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
                    if (c == '"' || c == '\\') {
                        b.append('\\').append(c);
                    } else if (c < 0x20) {
                        b.append(String.format("\\u%04x", (int) c));
                    } else {
                        b.append(c);
                    }
                }
                b.append('"');
            } else if (v instanceof Map<?, ?> m) {
                b.append('{');
                String sep = "";
                for (Map.Entry<?, ?> e : m.entrySet()) {
                    b.append(sep);
                    sep = ",";
                    write(b, String.valueOf(e.getKey()));
                    b.append(':');
                    write(b, e.getValue());
                }
                b.append('}');
            } else if (v instanceof List<?> l) {
                b.append('[');
                for (int k = 0; k < l.size(); k++) {
                    b.append(k > 0 ? "," : "");
                    write(b, l.get(k));
                }
                b.append(']');
            } else {
                b.append(v); // Num
            }
        }
    }
}
