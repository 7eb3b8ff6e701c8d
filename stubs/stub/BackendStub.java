package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the app's horoscope and decode services, which can't be had here.
 * It answers from the data files in its folder (stubs/data):
 *   GET /horoscope?starName=aries  {"list":[...]}: that sign's rows of horoscope.tsv, one per tab
 *   GET /decode?offset=N           {"list":[...]}: a batch of articles.tsv from the Nth (0 if none), empty after the last
 *   GET /img/NAME                  a file of the folder (the articles' images, a zip)
 *   GET /page/MSGID                the article's page
 * Links and image urls are absolute, made from the request's Host.
 * Run alone: java stubs/stub/BackendStub.java [port]   (8642 by default, ApiConfig's default)
 */
public class BackendStub {
    static final int BATCH = 3;

    private final HttpServer server;
    private final File dir;

    public BackendStub(int port, File dir) throws IOException {
        this.dir = dir;
        server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/";
        String type = "application/json; charset=utf-8";
        byte[] body;
        if (path.equals("/horoscope")) {
            body = horoscope(param(exchange, "starName")).getBytes(StandardCharsets.UTF_8);
        } else if (path.equals("/decode")) {
            body = decode(base, param(exchange, "offset")).getBytes(StandardCharsets.UTF_8);
        } else if (path.startsWith("/page/")) {
            type = "text/html; charset=utf-8";
            body = page(path.substring(6)).getBytes(StandardCharsets.UTF_8);
        } else if (path.startsWith("/img/") && new File(dir, path.substring(5)).isFile()) {
            String name = path.substring(5);
            type = name.endsWith(".webp") ? "image/webp" : name.endsWith(".zip") ? "application/zip" : "image/png";
            body = Files.readAllBytes(new File(dir, name).toPath());
        } else {
            body = null;
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (body != null) {
                out.write(body);
            }
        }
    }

    private static String param(HttpExchange exchange, String name) {
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                String[] kv = pair.split("=", 2);
                if (kv[0].equals(name) && kv.length == 2) {
                    return URLDecoder.decode(kv[1], StandardCharsets.UTF_8);
                }
            }
        }
        return "";
    }

    /** The sign's rows, every column as a field; an unknown or empty sign gives an empty list. */
    private String horoscope(String starName) throws IOException {
        List<String[]> rows = rows("horoscope.tsv");
        String[] columns = rows.get(0);
        List<String> items = new ArrayList<>();
        for (String[] row : rows.subList(1, rows.size())) {
            if (row[0].equals(starName)) {
                StringBuilder item = new StringBuilder("{");
                for (int i = 0; i < columns.length; i++) {
                    item.append(i == 0 ? "" : ",").append(quote(columns[i])).append(':')
                            .append(row[i].matches("-?\\d+") ? row[i] : quote(row[i]));
                }
                items.add(item.append('}').toString());
            }
        }
        return "{\"list\":[" + String.join(",", items) + "]}";
    }

    /** BATCH articles from the offset; after the last one an empty list. */
    private String decode(String base, String offset) throws IOException {
        List<String[]> rows = rows("articles.tsv");
        List<String> items = new ArrayList<>();
        for (int nextArticle = offset.isEmpty() ? 0 : Integer.parseInt(offset);
                nextArticle < rows.size() - 1 && items.size() < BATCH; nextArticle++) {
            String[] row = rows.get(nextArticle + 1);
            String images = "";
            if (!row[3].isEmpty()) {
                images = "{\"url\":" + quote(base + "img/" + row[3]) + ",\"width\":200,\"height\":140,\"gifStatus\":0}";
            }
            items.add("{\"msgId\":" + row[0] + ",\"title\":" + quote(row[1]) + ",\"summary\":" + quote(row[2])
                    + ",\"images\":[" + images + "],\"link\":" + quote(base + "page/" + row[0]) + "}");
        }
        return "{\"list\":[" + String.join(",", items) + "]}";
    }

    private String page(String msgId) throws IOException {
        for (String[] row : rows("articles.tsv")) {
            if (row[0].equals(msgId)) {
                return "<html><body><h1>" + row[1] + "</h1><p>" + row[2] + "</p></body></html>";
            }
        }
        return "<html><body></body></html>";
    }

    private List<String[]> rows(String name) throws IOException {
        List<String[]> rows = new ArrayList<>();
        for (String line : Files.readAllLines(new File(dir, name).toPath(), StandardCharsets.UTF_8)) {
            if (!line.isEmpty()) {
                rows.add(line.split("\t", -1));
            }
        }
        return rows;
    }

    private static String quote(String s) {
        StringBuilder out = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') {
                out.append('\\').append(c);
            } else if (c < 0x20) {
                out.append(String.format("\\u%04x", (int) c));
            } else {
                out.append(c);
            }
        }
        return out.append('"').toString();
    }

    public static void main(String[] args) throws IOException {
        BackendStub stub = new BackendStub(args.length > 0 ? Integer.parseInt(args[0]) : 8642, new File("stubs/data"));
        System.out.println("backend stand-in on http://localhost:" + stub.getPort() + "/");
    }
}
