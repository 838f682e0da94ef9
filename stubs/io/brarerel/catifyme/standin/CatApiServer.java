/*
 * Stand-in for the cat picture web API, which can't be reached here. It serves the pictures of one
 * folder on loopback:
 *   GET /api/images/get?results_per_page=N  N ids picked at random among the folder's files, as
 *                                           {"data":{"images":{"image":[{"id":"..."}, ...]}}}
 *   GET /api/images/get.php?id=ID           that picture's bytes, 404 for an unknown id
 * Start it alone with: java -cp target/classes io.brarerel.catifyme.standin.CatApiServer FOLDER PORT
 * and point the app at it with -Dcatapi.url=http://127.0.0.1:PORT/
 */
package io.brarerel.catifyme.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.Random;

public class CatApiServer {
    private final File folder;
    private final HttpServer server;
    private final Random random = new Random();

    public CatApiServer(File folder, int port) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api/images/get", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String[] names = folder.list();
                int num = Integer.parseInt(query(exchange, "results_per_page"));
                StringBuilder images = new StringBuilder();
                for (int i = 0; i < num && names.length > 0; i++) {
                    images.append(i == 0 ? "" : ",").append("{\"id\":\"")
                            .append(names[random.nextInt(names.length)]).append("\"}");
                }
                answer(exchange, 200, "application/json",
                        ("{\"data\":{\"images\":{\"image\":[" + images + "]}}}").getBytes("UTF-8"));
            }
        });
        server.createContext("/api/images/get.php", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String id = query(exchange, "id");
                File picture = new File(folder, id == null ? "" : id);
                if (id == null || id.contains("/") || !picture.isFile()) {
                    answer(exchange, 404, "text/plain", "No such cat".getBytes("UTF-8"));
                } else {
                    answer(exchange, 200, URLConnection.guessContentTypeFromName(id), Files.readAllBytes(picture.toPath()));
                }
            }
        });
        server.start();
    }

    /** The base address to give the app as catapi.url. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private static String query(HttpExchange exchange, String name) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            String[] parts = pair.split("=", 2);
            if (parts[0].equals(name) && parts.length == 2) {
                return URLDecoder.decode(parts[1], "UTF-8");
            }
        }
        return null;
    }

    private static void answer(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    public static void main(String[] args) throws IOException {
        CatApiServer server = new CatApiServer(new File(args[0]), Integer.parseInt(args[1]));
        System.out.println("Cat API stand-in at " + server.url());
    }
}
