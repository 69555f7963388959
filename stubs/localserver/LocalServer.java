/*
 * Stand-in for the app's two remote services, which can't be had here, in one small server on
 * this machine:
 * - the config server: GET /sendonbd/v1/config.json answers the JSON file it was given (read on
 *   each request, so edits show at once), or 404 while there is no such file;
 * - the SMS gateway: a form POST to /sms/ with username, password, number (comma-joined) and
 *   message. With the right login, every number valid and a message, it records and prints each
 *   message and answers "1101|..."; otherwise it records nothing and answers another code.
 * Run: java -cp target/classes localserver.LocalServer [config file, default stubs/config.json]
 * It listens where BuildConfig points the app, with the gateway login BuildConfig names.
 */
package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.talrerio.bd.BuildConfig;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocalServer {

    /** Each message the gateway accepted, as "number: message", in order. */
    public static final List<String> SENT = Collections.synchronizedList(new ArrayList<>());

    private final HttpServer server;

    public LocalServer(int port, Path config, String username, String password) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/sendonbd/v1/config.json", exchange -> {
            if (!Files.isRegularFile(config)) {
                answer(exchange, 404, new byte[0]);
                return;
            }
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            answer(exchange, 200, Files.readAllBytes(config));
        });
        server.createContext("/sms/", exchange -> {
            if (!exchange.getRequestMethod().equals("POST")) {
                answer(exchange, 405, new byte[0]);
                return;
            }
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String result = send(parseForm(body), username, password);
            answer(exchange, 200, result.getBytes(StandardCharsets.UTF_8));
        });
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private static String send(Map<String, String> form, String username, String password) {
        if (!username.equals(form.get("username")) || !password.equals(form.get("password"))) {
            return "1002|Invalid username or password";
        }
        String[] numbers = form.getOrDefault("number", "").split(",", -1);
        for (String number : numbers) {
            if (!number.matches("(\\+?88)?01[3-9][0-9]{8}")) {
                return "1003|Invalid number: " + number;
            }
        }
        String message = form.getOrDefault("message", "");
        if (message.isEmpty()) {
            return "1004|Empty message";
        }
        for (String number : numbers) {
            SENT.add(number + ": " + message);
            System.out.println("Gateway accepted SMS to " + number + ": " + message);
        }
        return "1101|" + numbers.length + " SMS accepted";
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                form.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static void answer(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static int port() {
        return URI.create(BuildConfig.CONFIG_BASE_URL).getPort();
    }

    public static void main(String[] args) throws IOException {
        Path config = Paths.get(args.length > 0 ? args[0] : "stubs/config.json");
        new LocalServer(port(), config, BuildConfig.SMS_API_USERNAME, BuildConfig.SMS_API_PASSWORD);
        System.out.println("Serving " + config + " and the SMS gateway on " + BuildConfig.CONFIG_BASE_URL);
    }
}
