// Stand-in for the Guest Center server (outside system), for development and tests only.
// It forwards what it is given and holds no canned data. Start: java stubs/GuestCenter.java <port>
// Listens on 127.0.0.1 only. Endpoints and wire format: stubs/README.md.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class GuestCenter {

    private static final List<OutputStream> clients = new ArrayList<>();
    private static volatile String rooms = "[]";

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", GuestCenter::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        // A blank line every few seconds: the client skips it, and a client that went away is found and removed.
        Executors.newSingleThreadScheduledExecutor().scheduleAtFixedRate(() -> broadcast("\n"), 5, 5, TimeUnit.SECONDS);
        System.out.println("Guest Center stand-in listening on 127.0.0.1:" + port);
    }

    private static void handle(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getPath();
        System.out.println(method + " " + ex.getRequestURI());
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        if (path.equals("/rooms") && method.equals("GET")) {
            answer(ex, 200, rooms);
        } else if (path.equals("/rooms") && method.equals("PUT")) {
            rooms = body;
            answer(ex, 200, "{\"ok\":true}");
        } else if ((path.equals("/room-status") || path.equals("/minibar")) && method.equals("POST")) {
            System.out.println(path + " " + oneLine(body));
            answer(ex, 200, "{\"ok\":true}");
        } else if (path.equals("/events") && method.equals("GET")) {
            ex.getResponseHeaders().set("Content-Type", "application/x-ndjson; charset=utf-8");
            ex.sendResponseHeaders(200, 0);
            synchronized (clients) {
                clients.add(ex.getResponseBody());
            }
            System.out.println("event client connected from " + ex.getRemoteAddress());
        } else if (path.startsWith("/events/") && path.length() > 8 && method.equals("POST")) {
            String type = path.substring(8).replace("\\", "\\\\").replace("\"", "\\\"");
            String data = body.isBlank() ? "null" : oneLine(body);
            int reached = broadcast("{\"type\":\"" + type + "\",\"data\":" + data + "}\n");
            answer(ex, 200, "{\"clients\":" + reached + "}");
        } else {
            answer(ex, 404, "{\"error\":\"not found\"}");
        }
    }

    /** Writes to every event client; a client whose write fails is dropped. Returns how many were reached. */
    private static int broadcast(String text) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        int reached = 0;
        synchronized (clients) {
            for (Iterator<OutputStream> it = clients.iterator(); it.hasNext();) {
                OutputStream out = it.next();
                try {
                    out.write(bytes);
                    out.flush();
                    reached++;
                } catch (IOException e) {
                    it.remove();
                    try {
                        out.close();
                    } catch (IOException ignored) {
                    }
                    System.out.println("event client dropped (" + clients.size() + " left)");
                }
            }
        }
        return reached;
    }

    private static String oneLine(String s) {
        return s.trim().replaceAll("\\s*[\\r\\n]+\\s*", " ");
    }

    private static void answer(HttpExchange ex, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
