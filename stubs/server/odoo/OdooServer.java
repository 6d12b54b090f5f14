// Stand-in for the Odoo server with the app's routes (not to be had here): a small HTTP server that
// checks users and passwords, hands out sessions that expire after a given lifetime, and records and
// prints the barcode entries posted to each /api/ route.
// Start: java stubs/server/odoo/OdooServer.java PORT LIFETIME_SECONDS USER:PASSWORD [USER:PASSWORD ...]
package odoo;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OdooServer {
    private static final Pattern ENTRY = Pattern.compile("\\{[^{}]*\\}");

    private final HttpServer server;
    private final Map<String, String> passwords = new ConcurrentHashMap<>();
    private final Map<String, Integer> uids = new ConcurrentHashMap<>();
    private final Map<String, Long> sessionExpiry = new ConcurrentHashMap<>();
    private final Map<String, List<String>> received = new ConcurrentHashMap<>();
    private final long lifetimeMillis;

    public OdooServer(int port, long lifetimeSeconds, String... users) throws IOException {
        lifetimeMillis = lifetimeSeconds * 1000;
        for (String user : users) {
            String[] loginAndPassword = user.split(":", 2);
            passwords.put(loginAndPassword[0], loginAndPassword[1]);
            uids.put(loginAndPassword[0], uids.size() + 2);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/web/session/authenticate", this::authenticate);
        for (String route : new String[] {"ward", "common_area", "collection"}) {
            server.createContext("/api/" + route + "/", exchange -> collect(route, exchange));
        }
        server.start();
    }

    public static void main(String[] args) throws IOException {
        String[] users = new String[args.length - 2];
        System.arraycopy(args, 2, users, 0, users.length);
        new OdooServer(Integer.parseInt(args[0]), Long.parseLong(args[1]), users);
        System.out.println("Odoo stand-in listening on http://127.0.0.1:" + args[0]);
    }

    public void stop() {
        server.stop(0);
    }

    /** The barcode entries posted to a route ("ward", "common_area" or "collection"), in order. */
    public List<String> received(String route) {
        return received.getOrDefault(route, new ArrayList<>());
    }

    private void authenticate(HttpExchange exchange) throws IOException {
        String body = read(exchange);
        String login = field(body, "login");
        String password = passwords.get(login);
        if (password == null || !password.equals(field(body, "password"))) {
            answer(exchange, "{\"jsonrpc\":\"2.0\",\"result\":{\"uid\":false}}");
            return;
        }
        String session = UUID.randomUUID().toString();
        long expiry = System.currentTimeMillis() + lifetimeMillis;
        sessionExpiry.put(session, expiry);
        answer(exchange, "{\"jsonrpc\":\"2.0\",\"result\":{\"uid\":" + uids.get(login) + ",\"session_id\":\"" + session
                + "\",\"session_expiry\":" + expiry + ",\"company_registry\":\"" + field(body, "db") + "\"}}");
    }

    private void collect(String route, HttpExchange exchange) throws IOException {
        String body = read(exchange);
        // Only the X-Openerp-Session-Id header is checked here, whereas a real Odoo server also
        // takes the session id from its session_id cookie.
        Long expiry = sessionExpiry.get(String.valueOf(exchange.getRequestHeaders().getFirst("X-Openerp-Session-Id")));
        if (expiry == null || expiry <= System.currentTimeMillis()) {
            answer(exchange, "{\"jsonrpc\":\"2.0\",\"error\":{\"code\":100,\"message\":\"Odoo Session Expired\"}}");
            return;
        }
        Matcher entries = ENTRY.matcher(body.substring(body.indexOf('[') + 1));
        while (entries.find()) {
            received.computeIfAbsent(route, r -> new ArrayList<>()).add(entries.group());
            System.out.println("/api/" + route + "/ " + entries.group());
        }
        answer(exchange, "{\"jsonrpc\":\"2.0\",\"result\":\"success\"}");
    }

    private static String field(String json, String name) {
        Matcher value = Pattern.compile("\"" + name + "\"\\s*:\\s*\"([^\"]*)\"").matcher(json);
        return value.find() ? value.group(1) : null;
    }

    private static String read(HttpExchange exchange) throws IOException {
        return new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    private static void answer(HttpExchange exchange, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
