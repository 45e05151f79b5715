/*
 * Stand-in for the two servers the app talks to over HTTP, run on this machine:
 *
 *  1. The app's backend (ServerClient.URL, path /timetable). It keeps each device's FCM token,
 *     follows token changes, keeps each signed-in user's country code and phone number with the
 *     token, and answers a member's token by the phone number a contact has in the phone book.
 *     Requests are POST forms whose field `c` is Base64(Blowfish(KEY) of "key=value&..."), KEY as in
 *     ServerClient; answers are encrypted the same way ("OK", or the token; an empty body when the
 *     number is unknown).
 *  2. FCM's legacy send endpoint (ServerClient.FCM_API_URL, path /fcm/send): JSON with
 *     `registration_ids` and `data`, answered with FCM's success and failure counts. What was sent
 *     is kept per token, for the host's part of a test (delivering it to a device through
 *     FCMHandler.onMessageReceived).
 *
 * Other paths, for the tests (TestHost):
 *   GET  /fcm/messages?token=T   the data objects queued for T, as a JSON array of objects whose
 *                                values are strings (as RemoteMessage.getData() holds them); drains
 *                                the queue
 *   GET  /fcm/requests?token=T   how many tokens each send naming T carried, as a JSON array of
 *                                numbers (FCMHandler sends in chunks); drains it too
 *   GET  /backend/devices        the devices the backend knows, as a JSON array
 *
 * Run: java stubs/backend/BackendServer.java <port>   (JDK 17, no dependencies); it listens on
 * 127.0.0.1 only. The app is pointed at it with the JVM system property
 * timetable.server=http://127.0.0.1:<port>.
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
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class BackendServer {

    // ServerClient.KEY; ServerClient's Cipher.getInstance("Blowfish") is ECB with PKCS5 padding.
    static final String CIPHER = "Blowfish/ECB/PKCS5Padding";
    static final SecretKeySpec SKEYSPEC = new SecretKeySpec("YOUR_BLOWFISH_KEY".getBytes(StandardCharsets.UTF_8), "Blowfish");

    /** One device, keyed by its current FCM token. */
    static final class Device {
        String token, userCountryCode, userPhoneNumber;
    }

    final Map<String, Device> devices = new LinkedHashMap<>();
    final Map<String, List<Object>> queues = new HashMap<>();
    final Map<String, List<Object>> requests = new HashMap<>();

    public static void main(String[] args) throws IOException {
        BackendServer backend = new BackendServer();
        // one request at a time (HttpServer's default executor), so the maps need no locking
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/", backend::handle);
        server.start();
    }

    void handle(HttpExchange ex) throws IOException {
        try {
            String route = ex.getRequestMethod() + " " + ex.getRequestURI().getPath();
            String token = parseForm(ex.getRequestURI().getRawQuery()).get("token");
            switch (route) {
                case "POST /timetable" -> backend(ex);
                case "POST /fcm/send" -> fcmSend(ex);
                case "GET /fcm/messages" -> json(ex, drain(queues, token));
                case "GET /fcm/requests" -> json(ex, drain(requests, token));
                case "GET /backend/devices" -> listDevices(ex);
                default -> send(ex, 404, "text/plain", "not found");
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 400, "text/plain", String.valueOf(e));
        } finally {
            ex.close();
        }
    }

    // ---------------------------------------------------------------- backend

    void backend(HttpExchange ex) throws Exception {
        Map<String, String> p = parseParams(decrypt(parseForm(body(ex)).get("c")));
        String answer = "OK"; // null = empty body
        if (p.containsKey("getFCMToken")) {
            Device d = findByPhoneNumber(p.get("userPhoneNumber"));
            answer = d == null ? null : d.token;
        } else if (p.containsKey("oldToken")) {
            Device d = devices.remove(p.get("oldToken")); // the device, with its user, goes by the new token
            if (d != null) {
                devices.put(p.get("FCMToken"), d);
            }
            device(p.get("FCMToken"));
        } else if (p.containsKey("userCountryCode")) {
            Device d = device(p.get("FCMToken"));
            d.userCountryCode = value(p.get("userCountryCode"));
            d.userPhoneNumber = value(p.get("userPhoneNumber"));
        } else {
            device(p.get("FCMToken")); // with its locale and device name, which nothing here needs
        }
        send(ex, 200, "text/plain; charset=utf-8", answer == null ? "" : encrypt(answer));
    }

    Device device(String token) {
        Device d = devices.computeIfAbsent(token, t -> new Device());
        d.token = token;
        return d;
    }

    /** ServerClient sends "null" for a missing value. */
    static String value(String v) {
        return "null".equals(v) ? null : v;
    }

    /**
     * The user registers the country code (CountryCodePicker's, digits without '+') and the number
     * as typed; a contact's number comes as the phone book holds it: "+1 555-010-3202" with the
     * country code, "(555) 010-3203" without. Both sides are compared as digits.
     */
    Device findByPhoneNumber(String contactNumber) {
        String digits = digits(contactNumber);
        boolean international = contactNumber.trim().startsWith("+");
        for (Device d : devices.values()) {
            if (d.userPhoneNumber != null
                    && digits.equals((international ? d.userCountryCode : "") + digits(d.userPhoneNumber))) {
                return d;
            }
        }
        return null;
    }

    static String digits(String s) {
        return s.replaceAll("[^0-9]", "");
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
        for (Object token : tokens) {
            requests.computeIfAbsent((String) token, t -> new ArrayList<>()).add(new Json.Num(String.valueOf(tokens.size())));
            queues.computeIfAbsent((String) token, t -> new ArrayList<>()).add(data);
        }
        json(ex, Map.of("success", new Json.Num(String.valueOf(tokens.size())), "failure", new Json.Num("0")));
    }

    List<Object> drain(Map<String, List<Object>> perToken, String token) {
        List<Object> out = perToken.remove(token);
        return out == null ? List.of() : out;
    }

    void listDevices(HttpExchange ex) throws IOException {
        List<Object> out = new ArrayList<>();
        for (Device d : devices.values()) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("FCMToken", d.token);
            m.put("userCountryCode", d.userCountryCode);
            m.put("userPhoneNumber", d.userPhoneNumber);
            out.add(m);
        }
        json(ex, out);
    }

    // ---------------------------------------------------------------- encoding

    /** ServerClient decodes with Base64Utils (android.util.Base64 DEFAULT), which takes plain Base64. */
    static String encrypt(String text) throws Exception {
        Cipher cipher = Cipher.getInstance(CIPHER);
        cipher.init(Cipher.ENCRYPT_MODE, SKEYSPEC);
        return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }

    /** ServerClient encodes with Base64Utils (android.util.Base64 DEFAULT): lines of 76. */
    static String decrypt(String encrypted) throws Exception {
        Cipher cipher = Cipher.getInstance(CIPHER);
        cipher.init(Cipher.DECRYPT_MODE, SKEYSPEC);
        return new String(cipher.doFinal(Base64.getMimeDecoder().decode(encrypted)), StandardCharsets.UTF_8);
    }

    /** ServerClient joins "key=value" items with '&'. */
    static Map<String, String> parseParams(String plain) {
        Map<String, String> p = new HashMap<>();
        for (String item : plain.split("&")) {
            int eq = item.indexOf('=');
            p.put(item.substring(0, eq), item.substring(eq + 1));
        }
        return p;
    }

    static Map<String, String> parseForm(String s) {
        Map<String, String> m = new HashMap<>();
        for (String pair : s == null ? new String[0] : s.split("&")) {
            int eq = pair.indexOf('=');
            m.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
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
