/*
 * Stand-in for the shop's server, which can't be had here: a small working replacement on this
 * machine (127.0.0.1). Port 8082 answers /categoryitems with the rows of stubs/items.tsv that match
 * status, company_id and category_id; port 8083 sends /FarmerSon/<name> from stubs/pictures.
 * stubs/hosts maps the server's name to 127.0.0.1 (run the app with -Djdk.net.hosts.file=stubs/hosts).
 * Start it on its own from the project folder: java stubs/shop/ShopServer.java
 */
package shop;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShopServer {

    private static final Path STUBS = Paths.get("stubs");
    private static final String[] SENT = {"itemimage", "itemname", "baseqty", "itemprice", "baseunit"};

    private static HttpServer items;
    private static HttpServer pictures;

    public static void main(String[] args) throws IOException {
        start();
        System.out.println("shop stand-in listening on 127.0.0.1:8082 and 127.0.0.1:8083");
    }

    /** Starts both ports, unless they are running already. */
    public static synchronized void start() throws IOException {
        if (items != null) {
            return;
        }
        items = HttpServer.create(new InetSocketAddress("127.0.0.1", 8082), 0);
        items.createContext("/categoryitems", ShopServer::categoryItems);
        pictures = HttpServer.create(new InetSocketAddress("127.0.0.1", 8083), 0);
        pictures.createContext("/FarmerSon/", ShopServer::picture);
        items.start();
        pictures.start();
    }

    public static synchronized void stop() {
        if (items != null) {
            items.stop(0);
            pictures.stop(0);
            items = null;
        }
    }

    private static void categoryItems(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        List<String> lines = Files.readAllLines(STUBS.resolve("items.tsv"), StandardCharsets.UTF_8);
        String[] header = lines.get(0).split("\t");
        StringBuilder json = new StringBuilder("{\"items\":[");
        boolean first = true;
        for (String line : lines.subList(1, lines.size())) {
            String[] cells = line.split("\t");
            Map<String, String> row = new HashMap<>();
            for (int i = 0; i < header.length && i < cells.length; i++) {
                row.put(header[i], cells[i]);
            }
            if (!row.get("status").equals(query.get("status"))
                    || !row.get("company_id").equals(query.get("company_id"))
                    || !row.get("category_id").equals(query.get("category_id"))) {
                continue;
            }
            json.append(first ? "{" : ",{");
            first = false;
            for (int i = 0; i < SENT.length; i++) {
                json.append(i == 0 ? "\"" : ",\"").append(SENT[i]).append("\":\"")
                        .append(row.get(SENT[i]).replace("\\", "\\\\").replace("\"", "\\\"")).append('"');
            }
            json.append('}');
        }
        json.append("]}");
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        send(exchange, 200, json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void picture(HttpExchange exchange) throws IOException {
        String name = Paths.get(exchange.getRequestURI().getPath()).getFileName().toString();
        Path file = STUBS.resolve("pictures").resolve(name);
        if (!Files.isRegularFile(file)) {
            send(exchange, 404, "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", "image/png");
        send(exchange, 200, Files.readAllBytes(file));
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
