// Stand-in for the app's server, on Java's own HttpServer, for tests and the start: the song list
// (/api/songs.php), score PDFs (/pdf/NAME) and code verification (/web/coupon.php).
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class StubServer {
    private static final File FOLDER = new File("stubs/server/stubserver");
    private static final Set<String> coupons = new HashSet<>();
    private static HttpServer server;

    /**
     * Starts the server once, on the port of the given url.
     */
    public static synchronized void start(String serverUrl) throws IOException {
        if (server != null) {
            return;
        }
        server = HttpServer.create(new InetSocketAddress("localhost", URI.create(serverUrl).getPort()), 0);
        handle("/api/songs.php", exchange -> {
            JSONObject list = new JSONObject(read(new File(FOLDER, "catalogue.json")));
            JSONArray catalogue = list.getJSONArray("songs");
            String id = query(exchange).get("id");
            JSONArray songs = new JSONArray();
            for (int i = 0; i < catalogue.length() && !catalogue.getJSONObject(i).optString("id").equals(id); i++) {
                songs.put(catalogue.getJSONObject(i));
            }
            list.put("songs", songs);
            send(exchange, 200, list.toString().getBytes(StandardCharsets.UTF_8));
        });
        handle("/pdf/", exchange -> {
            File file = new File(new File(FOLDER, "pdf"), new File(exchange.getRequestURI().getPath()).getName());
            if (file.isFile()) {
                send(exchange, 200, Files.readAllBytes(file.toPath()));
            } else {
                send(exchange, 404, new byte[0]);
            }
        });
        handle("/web/coupon.php", exchange -> {
            boolean success;
            synchronized (coupons) {
                success = coupons.contains(query(exchange).get("code"));
            }
            JSONObject answer = new JSONObject().put("success", success).put("message", success ? "ok" : "无效的去广告码");
            send(exchange, 200, answer.toString().getBytes(StandardCharsets.UTF_8));
        });
        server.start();
    }

    private interface Page {
        void answer(HttpExchange exchange) throws Exception;
    }

    private static void handle(String path, Page page) {
        server.createContext(path, exchange -> {
            try {
                page.answer(exchange);
            } catch (Exception e) {
                send(exchange, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            }
        });
    }

    /**
     * Lets the code pass verification: for a test's own call only.
     */
    public static void registerCoupon(String code) {
        synchronized (coupons) {
            coupons.add(code);
        }
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    private static Map<String, String> query(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            String[] keyValue = pair.split("=", 2);
            params.put(URLDecoder.decode(keyValue[0], "UTF-8"), keyValue.length > 1 ? URLDecoder.decode(keyValue[1], "UTF-8") : "");
        }
        return params;
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length > 0 ? body.length : -1);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
