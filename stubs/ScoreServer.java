// Stand-in for the game's score server (the JAD's url), which can't be had here.
// Run: java stubs/ScoreServer.java [port]   (listens on 127.0.0.1, port 8088 unless given)
// It answers the upload the high score screen sends, a form POST pm=..&uid=..&gid=..&vc=..&sc=..&f=..:
// it keeps the best score of each uid and answers the rank of sc among them (1 the best);
// a request with no uid gets 0, which the game shows as "Authentication Failed!!!".
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class ScoreServer {
    private static final Map<String, Integer> best = new HashMap<>();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8088;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", ScoreServer::upload);
        server.start();
        System.out.println("score server on http://127.0.0.1:" + port + "/");
    }

    private static void upload(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        String uid = form.get("uid");
        int rank = 0;
        if (uid != null && !uid.isEmpty()) {
            int score = Integer.parseInt(form.get("sc"));
            synchronized (best) {
                best.merge(uid, score, Math::max);
                rank = 1;
                for (int other : best.values()) {
                    if (other > score) {
                        rank++;
                    }
                }
            }
        }
        byte[] body = String.valueOf(rank).getBytes(StandardCharsets.ISO_8859_1);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
