/*
 * Stand-in for OpenStreetMap's Nominatim search used for local runs and tests. It answers
 * GET /search?q=…&format=json|jsonv2&limit=… with Nominatim-shaped results from a short list of
 * real Wisconsin places that it ships; a place matches when every word of the query appears in
 * its name, ignoring case. Start it (JDK 17, nothing else) with
 *
 *     java stubs/NominatimStub.java <port>
 *
 * and point the app at it with the system property
 * placereminders.nominatim.url=http://localhost:<port>. It prints one line when it is ready.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class NominatimStub {

    record Place(long id, String name, String lat, String lon, String category, String type) {}

    static final List<Place> PLACES = List.of(
        new Place(101, "Meister Cheese, 1160 East Industrial Drive, Muscoda, Wisconsin",
            "43.1856913", "-90.4297449", "shop", "cheese"),
        new Place(102, "Muscoda, Grant County, Wisconsin, United States",
            "43.1886", "-90.4426", "boundary", "administrative"),
        new Place(103, "Richland Center, Richland County, Wisconsin, United States",
            "43.3344", "-90.3866", "boundary", "administrative"),
        new Place(104, "Avoca, Iowa County, Wisconsin, United States",
            "43.1881", "-90.3239", "boundary", "administrative"),
        new Place(105, "Lone Rock, Richland County, Wisconsin, United States",
            "43.1836", "-90.1975", "boundary", "administrative"),
        new Place(106, "Blue River, Grant County, Wisconsin, United States",
            "43.1858", "-90.5699", "boundary", "administrative"),
        new Place(107, "Boscobel, Grant County, Wisconsin, United States",
            "43.1344", "-90.7054", "boundary", "administrative"),
        new Place(108, "Spring Green, Sauk County, Wisconsin, United States",
            "43.1761", "-90.0686", "boundary", "administrative"),
        new Place(109, "Taliesin, County Highway C, Spring Green, Wisconsin",
            "43.1411", "-90.0706", "tourism", "attraction"),
        new Place(110, "House on the Rock, 5754 State Road 23, Spring Green, Wisconsin",
            "43.0919", "-90.1336", "tourism", "attraction"));

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/search", NominatimStub::search);
        server.start();
        System.out.println("nominatim stand-in on http://localhost:" + port);
    }

    static void search(HttpExchange exchange) throws IOException {
        if (!exchange.getRequestURI().getPath().equals("/search")) {
            send(exchange, 404, "{\"error\":\"Not found\"}");
            return;
        }
        Map<String, String> params = params(exchange.getRequestURI().getRawQuery());
        String[] words = params.getOrDefault("q", "").toLowerCase(Locale.ROOT).split("[^\\p{L}\\p{N}]+");
        int limit = Integer.parseInt(params.getOrDefault("limit", "10"));
        // jsonv2 names the class "category", as Nominatim does.
        String classKey = "jsonv2".equals(params.get("format")) ? "category" : "class";
        List<String> hits = new ArrayList<>();
        for (Place p : PLACES) {
            if (hits.size() >= limit) break;
            String name = p.name().toLowerCase(Locale.ROOT);
            boolean all = false;
            for (String w : words) {
                if (w.isEmpty()) continue;
                all = name.contains(w);
                if (!all) break;
            }
            if (all) {
                hits.add(String.format(
                    "{\"place_id\":%d,\"lat\":\"%s\",\"lon\":\"%s\",\"%s\":\"%s\",\"type\":\"%s\",\"display_name\":\"%s\"}",
                    p.id(), p.lat(), p.lon(), classKey, p.category(), p.type(), p.name()));
            }
        }
        send(exchange, 200, "[" + String.join(",", hits) + "]");
    }

    static Map<String, String> params(String rawQuery) {
        Map<String, String> out = new HashMap<>();
        if (rawQuery == null) return out;
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) continue;
            out.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return out;
    }

    static void send(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
