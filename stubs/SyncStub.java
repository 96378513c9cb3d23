/*
 * Stand-in for the reminders sync server, used for local runs and tests.
 *
 * It answers the API the app's sync code calls (sync/HttpReminderApi.kt) over HTTPS on localhost,
 * keeps reminders in memory, logs device tokens, and takes only the bearer token it was started with.
 * Reminders travel with the snake_case fields and ISO-8601 UTC times of sync/WireReminder.kt.
 *
 * Start it (JDK 17, nothing else):
 *   java stubs/SyncStub.java <port> <token> <truststore-file>
 *   java stubs/SyncStub.java 8443 test-token-0123456789abcdef /tmp/sync-trust.p12
 * At start it makes a self-signed certificate for localhost with the JDK's keytool and writes it to
 * <truststore-file> (PKCS12, password "changeit") and, as PEM, to <truststore-file>.pem. It prints
 * "sync stand-in on https://localhost:<port>" when it is ready.
 *
 * A JVM trusts it with -Djavax.net.ssl.trustStore=<truststore-file>
 * -Djavax.net.ssl.trustStorePassword=changeit -Djavax.net.ssl.trustStoreType=PKCS12.
 * curl talks to it with the PEM copy (or -k instead of --cacert):
 *   curl --cacert /tmp/sync-trust.p12.pem -H "Authorization: Bearer test-token-0123456789abcdef" \
 *     https://localhost:8443/v1/reminders
 *   curl --cacert /tmp/sync-trust.p12.pem -H "Authorization: Bearer test-token-0123456789abcdef" \
 *     -X PUT https://localhost:8443/v1/reminders/r1 -d '{"title":"Bread","place_name":"Bakery",
 *     "lat":52.5,"lng":13.4,"radius_meters":150,"status":"open","alert_level":"medium",
 *     "created_at":"2025-01-01T10:00:00Z"}'
 *   curl ... -X DELETE https://localhost:8443/v1/reminders/r1
 *
 * GET /v1/reminders -> {"reminders":[...]}; PUT /v1/reminders/{id} -> the stored reminder, with
 * updated_at set by the server; DELETE /v1/reminders/{id} -> 204, or 404 when absent;
 * POST /v1/devices {"fcm_token":…,"label":…} -> 204 (logged as "device <label>: <token>").
 * A wrong or missing token gives 401, a bad body 400, each with {"error":"…"}.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.time.Instant;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class SyncStub {
    static final String PASSWORD = "changeit";
    static final List<String> TEXT_FIELDS = List.of("title", "place_name", "status", "alert_level", "created_at");
    static final String PREFIX = "/v1/reminders/";

    static final Map<String, Map<String, Object>> reminders = new LinkedHashMap<>();
    static String token;

    public static void main(String[] args) throws Exception {
        if (args.length != 3) {
            System.err.println("usage: java stubs/SyncStub.java <port> <token> <truststore-file>");
            System.exit(2);
        }
        int port = Integer.parseInt(args[0]);
        token = args[1];
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(makeCertificate(Path.of(args[2])), PASSWORD.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", SyncStub::handle);
        server.start();
        System.out.println("sync stand-in on https://localhost:" + port);
    }

    /** Makes the key pair and certificate, writes the trust store and its PEM copy, returns the key store. */
    static KeyStore makeCertificate(Path trustStore) throws Exception {
        Path dir = Files.createTempDirectory("sync-stub");
        String keys = dir.resolve("keys.p12").toString();
        String cert = dir.resolve("cert.der").toString();
        keytool("-genkeypair", "-alias", "sync-stub", "-keyalg", "RSA", "-keysize", "2048", "-validity", "365",
            "-dname", "CN=localhost", "-ext", "SAN=dns:localhost,ip:127.0.0.1",
            "-keystore", keys, "-storetype", "PKCS12", "-storepass", PASSWORD, "-keypass", PASSWORD);
        keytool("-exportcert", "-alias", "sync-stub", "-keystore", keys, "-storepass", PASSWORD, "-file", cert);
        Files.deleteIfExists(trustStore);
        keytool("-importcert", "-noprompt", "-alias", "sync-stub", "-file", cert,
            "-keystore", trustStore.toString(), "-storetype", "PKCS12", "-storepass", PASSWORD);
        keytool("-exportcert", "-rfc", "-alias", "sync-stub", "-keystore", keys, "-storepass", PASSWORD,
            "-file", trustStore + ".pem");
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(Path.of(keys))) {
            store.load(in, PASSWORD.toCharArray());
        }
        Files.delete(Path.of(keys));
        Files.delete(Path.of(cert));
        Files.delete(dir);
        return store;
    }

    static void keytool(String... args) throws Exception {
        List<String> command = new ArrayList<>();
        command.add(System.getProperty("java.home") + "/bin/keytool");
        command.addAll(List.of(args));
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (process.waitFor() != 0) {
            throw new IllegalStateException("keytool " + args[0] + " failed: " + output);
        }
    }

    static void handle(HttpExchange exchange) throws IOException {
        try {
            if (!("Bearer " + token).equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
                send(exchange, 401, error("Wrong or missing bearer token."));
                return;
            }
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getPath();
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            synchronized (reminders) {
                route(exchange, method, path, body);
            }
        } catch (IllegalArgumentException e) {
            send(exchange, 400, error(e.getMessage()));
        } finally {
            exchange.close();
        }
    }

    static void route(HttpExchange exchange, String method, String path, String body) throws IOException {
        String id = path.startsWith(PREFIX) ? path.substring(PREFIX.length()) : "";
        if (method.equals("GET") && path.equals("/v1/reminders")) {
            send(exchange, 200, Json.write(Map.of("reminders", new ArrayList<>(reminders.values()))));
        } else if (method.equals("PUT") && !id.isEmpty() && !id.contains("/")) {
            Map<String, Object> stored = readUpsert(id, body);
            reminders.put(id, stored);
            send(exchange, 200, Json.write(stored));
        } else if (method.equals("DELETE") && !id.isEmpty() && !id.contains("/")) {
            if (reminders.remove(id) == null) {
                send(exchange, 404, error("No reminder " + id + "."));
            } else {
                send(exchange, 204, null);
            }
        } else if (method.equals("POST") && path.equals("/v1/devices")) {
            Map<String, Object> device = object(body);
            if (!(device.get("fcm_token") instanceof String fcmToken) || fcmToken.isBlank()) {
                throw new IllegalArgumentException("fcm_token is missing.");
            }
            String label = device.get("label") instanceof String s ? s : "";
            System.out.println("device " + label + ": " + fcmToken);
            send(exchange, 204, null);
        } else {
            send(exchange, 404, error("No route for " + method + " " + path + "."));
        }
    }

    /** Checks an UpsertBody and makes the WireReminder that is stored for it. */
    static Map<String, Object> readUpsert(String id, String body) {
        Map<String, Object> in = object(body);
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("id", id);
        for (String field : List.of("title", "place_name", "lat", "lng", "radius_meters", "status", "alert_level", "created_at")) {
            Object value = in.get(field);
            boolean ok = TEXT_FIELDS.contains(field) ? value instanceof String : value instanceof Double;
            if (!ok) throw new IllegalArgumentException(field + " is missing or of the wrong type.");
            out.put(field, value);
        }
        Object hitAt = in.get("hit_at");
        if (hitAt != null && !(hitAt instanceof String)) throw new IllegalArgumentException("hit_at has the wrong type.");
        for (Object time : new Object[] {out.get("created_at"), hitAt}) {
            if (time == null) continue;
            try {
                Instant.parse((String) time);
            } catch (RuntimeException e) {
                throw new IllegalArgumentException("Not an ISO-8601 time: " + time);
            }
        }
        out.put("hit_at", hitAt);
        out.put("updated_at", Instant.now().toString());
        return out;
    }

    static Map<String, Object> object(String body) {
        if (Json.read(body) instanceof Map<?, ?> map) {
            @SuppressWarnings("unchecked") Map<String, Object> result = (Map<String, Object>) map;
            return result;
        }
        throw new IllegalArgumentException("The body isn't a JSON object.");
    }

    static String error(String message) {
        return Json.write(Map.of("error", message));
    }

    static void send(HttpExchange exchange, int code, String json) throws IOException {
        if (json == null) {
            exchange.sendResponseHeaders(code, -1);
            return;
        }
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Reads and writes JSON: objects as maps, arrays as lists, numbers as Double. */
    static final class Json {
        private final String text;
        private int pos;

        private Json(String text) {
            this.text = text;
        }

        static Object read(String text) {
            Json json = new Json(text);
            Object value = json.value();
            json.skipSpace();
            if (json.pos != text.length()) throw json.fail();
            return value;
        }

        static String write(Object value) {
            StringBuilder out = new StringBuilder();
            write(value, out);
            return out.toString();
        }

        private static void write(Object value, StringBuilder out) {
            if (value instanceof Map<?, ?> map) {
                out.append('{');
                String sep = "";
                for (Map.Entry<?, ?> e : map.entrySet()) {
                    out.append(sep);
                    write(e.getKey(), out);
                    out.append(':');
                    write(e.getValue(), out);
                    sep = ",";
                }
                out.append('}');
            } else if (value instanceof List<?> list) {
                out.append('[');
                for (int i = 0; i < list.size(); i++) {
                    if (i > 0) out.append(',');
                    write(list.get(i), out);
                }
                out.append(']');
            } else if (value instanceof String s) {
                out.append('"');
                for (char c : s.toCharArray()) {
                    if (c == '"' || c == '\\') out.append('\\').append(c);
                    else if (c < 0x20) out.append(String.format("\\u%04x", (int) c));
                    else out.append(c);
                }
                out.append('"');
            } else {
                out.append(value);
            }
        }

        private Object value() {
            skipSpace();
            if (pos >= text.length()) throw fail();
            char c = text.charAt(pos);
            if (c == '{') return object();
            if (c == '[') return array();
            if (c == '"') return string();
            if (text.startsWith("true", pos)) { pos += 4; return Boolean.TRUE; }
            if (text.startsWith("false", pos)) { pos += 5; return Boolean.FALSE; }
            if (text.startsWith("null", pos)) { pos += 4; return null; }
            int start = pos;
            while (pos < text.length() && "+-0123456789.eE".indexOf(text.charAt(pos)) >= 0) pos++;
            try {
                return Double.parseDouble(text.substring(start, pos));
            } catch (NumberFormatException e) {
                pos = start;
                throw fail();
            }
        }

        private Map<String, Object> object() {
            Map<String, Object> map = new LinkedHashMap<>();
            pos++;
            skipSpace();
            if (peek('}')) return map;
            do {
                skipSpace();
                if (pos >= text.length() || text.charAt(pos) != '"') throw fail();
                String key = string();
                skipSpace();
                if (!peek(':')) throw fail();
                map.put(key, value());
                skipSpace();
            } while (peek(','));
            if (!peek('}')) throw fail();
            return map;
        }

        private List<Object> array() {
            List<Object> list = new ArrayList<>();
            pos++;
            skipSpace();
            if (peek(']')) return list;
            do {
                list.add(value());
                skipSpace();
            } while (peek(','));
            if (!peek(']')) throw fail();
            return list;
        }

        private String string() {
            StringBuilder out = new StringBuilder();
            pos++;
            while (pos < text.length()) {
                char c = text.charAt(pos++);
                if (c == '"') return out.toString();
                if (c != '\\') {
                    out.append(c);
                } else if (pos < text.length()) {
                    char e = text.charAt(pos++);
                    switch (e) {
                        case 'n' -> out.append('\n');
                        case 't' -> out.append('\t');
                        case 'r' -> out.append('\r');
                        case 'b' -> out.append('\b');
                        case 'f' -> out.append('\f');
                        case 'u' -> {
                            if (pos + 4 > text.length()) throw fail();
                            try {
                                out.append((char) Integer.parseInt(text.substring(pos, pos + 4), 16));
                            } catch (NumberFormatException x) {
                                throw fail();
                            }
                            pos += 4;
                        }
                        default -> out.append(e);
                    }
                }
            }
            throw fail();
        }

        private boolean peek(char c) {
            if (pos < text.length() && text.charAt(pos) == c) {
                pos++;
                return true;
            }
            return false;
        }

        private void skipSpace() {
            while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) pos++;
        }

        private IllegalArgumentException fail() {
            return new IllegalArgumentException("Bad JSON at character " + pos + ".");
        }
    }
}
