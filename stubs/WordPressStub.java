/*
 * Stand-in for the WordPress.com REST API v1.1, which cannot be reached here: a small HTTP server
 * on 127.0.0.1 over a site file (stubs/site.json). It serves only what WPService calls, in the
 * API's shape, computed from the file:
 *   GET /categories/                      {"found": n, "categories": [...]}
 *   GET /posts/?number=N&category=SLUG    {"found": n, "posts": [...]}, that category's posts, at most N
 * Anything else is a 404. The app reaches it with -Dwp.api.base=http://127.0.0.1:PORT.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WordPressStub {

    /** Starts the server on the given port (0 for any free one) over the site file. */
    public static HttpServer start(int port, String siteFile) throws IOException, JSONException {
        JSONObject site = new JSONObject(new String(Files.readAllBytes(Paths.get(siteFile)),
                StandardCharsets.UTF_8));
        HttpServer server = HttpServer.create(
                new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            try {
                String path = exchange.getRequestURI().getPath();
                if (path.equals("/categories/")) {
                    JSONArray cats = site.getJSONArray("categories");
                    send(exchange, 200, new JSONObject().put("found", cats.length())
                            .put("categories", cats).toString());
                } else if (path.equals("/posts/")) {
                    send(exchange, 200, posts(site.getJSONArray("posts"), query(exchange)).toString());
                } else {
                    send(exchange, 404, "{\"error\": \"unknown_path\"}");
                }
            } catch (JSONException | RuntimeException e) {
                send(exchange, 400, "{\"error\": \"invalid_input\"}");
            }
        });
        server.start();
        return server;
    }

    private static JSONObject posts(JSONArray all, Map<String, String> query) throws JSONException {
        // Only number and category are read. Other query parameters the WordPress.com API accepts,
        // such as offset or page, are ignored, so every request gets the first page.
        int number = Integer.parseInt(query.getOrDefault("number", "20"));
        String slug = query.get("category");
        int found = 0;
        JSONArray page = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            JSONObject post = all.getJSONObject(i);
            if ((slug == null || inCategory(post, slug)) && found++ < number) {
                page.put(post);
            }
        }
        return new JSONObject().put("found", found).put("posts", page);
    }

    private static boolean inCategory(JSONObject post, String slug) throws JSONException {
        JSONObject cats = post.getJSONObject("categories");
        for (Iterator<String> names = cats.keys(); names.hasNext(); ) {
            if (cats.getJSONObject(names.next()).getString("slug").equals(slug)) {
                return true;
            }
        }
        return false;
    }

    private static Map<String, String> query(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(URLDecoder.decode(kv[0], "UTF-8"),
                        kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
        }
        return query;
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
        exchange.close();
    }
}
