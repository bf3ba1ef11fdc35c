// Stand-in for Firebase Cloud Messaging's legacy HTTP endpoint (outside system), for development and tests only.
// Prints every message it is sent and answers as the real endpoint does for a delivered message.
// Start: java stubs/PushService.java <port>   (listens on 127.0.0.1 only; see stubs/README.md)

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PushService {

    private static final AtomicLong counter = new AtomicLong();
    private static final Pattern TO = Pattern.compile("\"to\"\\s*:\\s*\"([^\"]*)\"");
    private static final Pattern IDS = Pattern.compile("\"registration_ids\"\\s*:\\s*\\[([^\\]]*)\\]");

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", PushService::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        System.out.println("Push service stand-in listening on 127.0.0.1:" + port);
    }

    private static void handle(HttpExchange ex) throws IOException {
        System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI());
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        if (!ex.getRequestURI().getPath().equals("/fcm/send")) {
            answer(ex, 404, "text/plain", "Not Found");
            return;
        }
        if (!ex.getRequestMethod().equals("POST")) {
            answer(ex, 405, "text/plain", "Method Not Allowed");
            return;
        }
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        // Only a missing or blank header is refused, and any other key is accepted. FCM's legacy
        // endpoint answers 401 to a server key it does not recognize.
        if (auth == null || auth.isBlank()) {
            answer(ex, 401, "text/plain", "Unauthorized");
            return;
        }
        String key = auth.startsWith("key=") ? auth.substring(4) : auth;
        System.out.println("key=" + key + " " + body.trim().replaceAll("\\s*[\\r\\n]+\\s*", " "));

        Matcher to = TO.matcher(body);
        if (to.find() && to.group(1).startsWith("/topics/")) {
            answer(ex, 200, "application/json", "{\"message_id\":" + counter.incrementAndGet() + "}");
            return;
        }
        // One result per registration id when a list is sent, else one for "to".
        int targets = 1;
        Matcher ids = IDS.matcher(body);
        if (ids.find()) {
            targets = ids.group(1).split(",", -1).length;
        }
        StringBuilder results = new StringBuilder();
        long multicastId = counter.incrementAndGet();
        for (int i = 0; i < targets; i++) {
            // Every id is reported delivered and failure is always 0. FCM instead returns an error
            // result, such as NotRegistered or InvalidRegistration, for a token it does not know.
            results.append(i == 0 ? "" : ",").append("{\"message_id\":\"0:").append(i == 0 ? multicastId : counter.incrementAndGet()).append("\"}");
        }
        answer(ex, 200, "application/json", "{\"multicast_id\":" + multicastId + ",\"success\":" + targets
                + ",\"failure\":0,\"canonical_ids\":0,\"results\":[" + results + "]}");
    }

    private static void answer(HttpExchange ex, int code, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=UTF-8");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
