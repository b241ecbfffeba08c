/*
 * Stand-in for the app's episode feed (an OData service) and its media host, for runs and tests on
 * this machine (see README). The app's hostnames reach it through the JVM's HTTP proxy settings
 * (http.proxyHost, http.proxyPort). It answers from stubs/feed/episodes.json with the OData subset
 * the app sends, and serves the files of stubs/feed/media.
 */
package feed;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FeedServer {
    private static final Pattern ENTITY = Pattern.compile("/odata/BBCEpisodes\\((\\d+)\\)");
    private static final String LITERAL = "('(?:[^']|'')*'|-?\\d+)";
    private static final Pattern EQ = Pattern.compile("(\\w+|year\\((\\w+)\\))\\s+eq\\s+" + LITERAL);
    private static final Pattern CONTAINS = Pattern.compile("contains\\((\\w+)\\s*,\\s*" + LITERAL + "\\)");
    /** " and " outside quotes. */
    private static final String AND = "(?i)\\s+and\\s+(?=(?:[^']*'[^']*')*[^']*$)";

    private final JSONArray episodes;
    private final File media;

    FeedServer(File dir) throws IOException, JSONException {
        episodes = new JSONArray(new String(Files.readAllBytes(new File(dir, "episodes.json").toPath()), StandardCharsets.UTF_8));
        media = new File(dir, "media");
    }

    public static int port() {
        return Integer.parseInt(System.getProperty("http.proxyPort", "18089"));
    }

    /**
     * Starts the server in this JVM unless one already listens on its port.
     */
    public static synchronized void ensureRunning() throws IOException, JSONException {
        try (Socket socket = new Socket("127.0.0.1", port())) {
            return;
        } catch (IOException notListening) {
            start();
        }
    }

    static HttpServer start() throws IOException, JSONException {
        FeedServer feed = new FeedServer(new File(System.getProperty("feed.dir", "stubs/feed")));
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port()), 0);
        server.createContext("/", feed::handle);
        server.setExecutor(Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "feed");
            thread.setDaemon(true);
            return thread;
        }));
        server.start();
        return server;
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("Feed stand-in on 127.0.0.1:" + port() + "; use it as the HTTP proxy.");
        Thread.sleep(Long.MAX_VALUE);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            Matcher entity = ENTITY.matcher(path);
            if (path.equals("/odata/BBCEpisodes")) {
                send(exchange, 200, "application/json", list(query).toString().getBytes(StandardCharsets.UTF_8));
            } else if (entity.matches()) {
                JSONObject episode = find(entity.group(1));
                if (episode == null) {
                    send(exchange, 404, "application/json", "{\"error\":\"No episode with this id\"}".getBytes(StandardCharsets.UTF_8));
                } else {
                    JSONObject result = expand(episode, query.getOrDefault("$expand", ""));
                    result.put("@odata.context", "$metadata#BBCEpisodes/$entity");
                    send(exchange, 200, "application/json", result.toString().getBytes(StandardCharsets.UTF_8));
                }
            } else if (path.startsWith("/media/") && new File(media, path.substring(7)).isFile()) {
                String type = path.endsWith(".png") ? "image/png" : "audio/mpeg";
                send(exchange, 200, type, Files.readAllBytes(new File(media, path.substring(7)).toPath()));
            } else {
                send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (IllegalArgumentException | JSONException e) {
            send(exchange, 400, "text/plain", e.getMessage().getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> parseQuery(String rawQuery) throws UnsupportedEncodingException {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0) {
                    query.put(pair.substring(0, equals), URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
                }
            }
        }
        return query;
    }

    private JSONObject find(String id) throws JSONException {
        for (int i = 0; i < episodes.length(); i++) {
            if (episodes.getJSONObject(i).getString("Id").equals(id)) {
                return episodes.getJSONObject(i);
            }
        }
        return null;
    }

    /**
     * The collection with $filter, $orderby, $top and $select applied.
     */
    private JSONObject list(Map<String, String> query) throws JSONException {
        List<JSONObject> found = new ArrayList<>();
        for (int i = 0; i < episodes.length(); i++) {
            JSONObject episode = episodes.getJSONObject(i);
            // Only eq clauses joined by and are understood, plus contains and year(...) eq, and
            // any other clause gives 400; OData also allows or, not, ordering comparisons and
            // more. year() here takes the first four characters of the string, and contains
            // ignores case, unlike OData's, which is case-sensitive.
            if (!query.containsKey("$filter") || matches(episode, query.get("$filter").trim())) {
                found.add(episode);
            }
        }
        if (query.containsKey("$orderby")) {
            String[] order = query.get("$orderby").trim().split("\\s+");
            // Only the first $orderby property is used, and it is compared as text, so numbers
            // sort as strings; OData compares typed values and accepts several sort keys.
            Comparator<JSONObject> comparator = Comparator.comparing(episode -> episode.optString(order[0]));
            found.sort(order.length > 1 && order[1].equalsIgnoreCase("desc") ? comparator.reversed() : comparator);
        }
        if (query.containsKey("$top")) {
            found = found.subList(0, Math.min(found.size(), Integer.parseInt(query.get("$top"))));
        }
        JSONArray value = new JSONArray();
        for (JSONObject episode : found) {
            // $expand is ignored on the collection and $select on single entities, unlike OData,
            // which honours both; $skip and $count are not read at all.
            JSONObject item = expand(episode, "");
            if (query.containsKey("$select")) {
                JSONObject selected = new JSONObject();
                for (String field : query.get("$select").split(",")) {
                    selected.put(field.trim(), item.opt(field.trim()));
                }
                item = selected;
            }
            value.put(item);
        }
        return new JSONObject().put("@odata.context", "$metadata#BBCEpisodes").put("value", value);
    }

    private static boolean matches(JSONObject episode, String filter) {
        for (String clause : filter.split(AND)) {
            Matcher eq = EQ.matcher(clause.trim());
            Matcher contains = CONTAINS.matcher(clause.trim());
            if (eq.matches()) {
                String actual = eq.group(2) != null
                        ? episode.optString(eq.group(2)).substring(0, 4) : episode.optString(eq.group(1));
                if (!actual.equals(literal(eq.group(3)))) {
                    return false;
                }
            } else if (contains.matches()) {
                if (!episode.optString(contains.group(1)).toLowerCase().contains(literal(contains.group(2)).toLowerCase())) {
                    return false;
                }
            } else {
                throw new IllegalArgumentException("Unsupported $filter clause: " + clause);
            }
        }
        return true;
    }

    private static String literal(String literal) {
        return literal.startsWith("'") ? literal.substring(1, literal.length() - 1).replace("''", "'") : literal;
    }

    /**
     * A copy of the entity's plain properties, plus the navigation properties (arrays) that the
     * $expand option names, each expanded by its own nested $expand.
     */
    private static JSONObject expand(JSONObject entity, String expand) throws JSONException {
        JSONObject result = new JSONObject();
        for (java.util.Iterator<String> keys = entity.keys(); keys.hasNext(); ) {
            String key = keys.next();
            if (!(entity.get(key) instanceof JSONArray)) {
                result.put(key, entity.get(key));
            }
        }
        for (String item : splitTopLevel(expand)) {
            int open = item.indexOf('(');
            String name = open < 0 ? item : item.substring(0, open);
            String nested = open < 0 ? "" : item.substring(open + 1, item.length() - 1).replaceFirst("^\\$expand=", "");
            JSONArray source = entity.optJSONArray(name);
            JSONArray expanded = new JSONArray();
            for (int i = 0; source != null && i < source.length(); i++) {
                expanded.put(expand(source.getJSONObject(i), nested));
            }
            result.put(name, expanded);
        }
        return result;
    }

    private static List<String> splitTopLevel(String expand) {
        List<String> items = new ArrayList<>();
        int depth = 0;
        int start = 0;
        for (int i = 0; i <= expand.length(); i++) {
            char c = i < expand.length() ? expand.charAt(i) : ',';
            depth += c == '(' ? 1 : c == ')' ? -1 : 0;
            if (c == ',' && depth == 0) {
                if (i > start) {
                    items.add(expand.substring(start, i).trim());
                }
                start = i + 1;
            }
        }
        return items;
    }
}
