package stubs;

import com.google.api.client.util.DateTime;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Stand-in for Google Drive's server (can't be reached here): a loopback HTTP server that answers
 * the two calls the app makes, from the local folder of LocalCloud("drive"):
 * GET /drive/v3/files?q='ID' in parents... (the folder's children) and GET /drive/v3/files/ID?alt=media
 * (a file's bytes). Ids are paths below the folder, "root" the folder itself. start() points the
 * app's Drive client at it through the system property "drive.root.url".
 */
public class DriveServer {
    private static final LocalCloud STORAGE = new LocalCloud("drive");
    private static HttpServer server;

    public static synchronized void start() throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/drive/v3/files", DriveServer::handle);
            server.start();
        }
        System.setProperty("drive.root.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getRawPath().substring("/drive/v3/files".length());
        String query = exchange.getRequestURI().getRawQuery() == null ? "" : URLDecoder.decode(exchange.getRequestURI().getRawQuery(), "UTF-8");
        // Any Authorization header is accepted here, unlike Google Drive, which rejects a missing
        // or invalid OAuth token.
        if (exchange.getRequestHeaders().getFirst("Authorization") == null) {
            send(exchange, 401, "application/json", "{\"error\":{\"code\":401,\"message\":\"Login Required\"}}".getBytes(StandardCharsets.UTF_8));
        } else if (path.length() > 1 && query.contains("alt=media")) {
            File file = STORAGE.file(URLDecoder.decode(path.substring(1), "UTF-8"));
            if (file.isFile()) send(exchange, 200, "application/octet-stream", Files.readAllBytes(file.toPath()));
            else send(exchange, 404, "application/json", "{\"error\":{\"code\":404,\"message\":\"File not found\"}}".getBytes(StandardCharsets.UTF_8));
        } else {
            // Only the first quoted id after q= is read, and the rest of the query and any fields
            // or page size are ignored. Every child comes back in one page with no nextPageToken,
            // unlike Drive, which applies the whole query and pages its results.
            int start = query.indexOf("q='") + 3;
            String parent = query.substring(start, query.indexOf('\'', start));
            StringBuilder json = new StringBuilder("{\"files\":[");
            for (File file : STORAGE.list(parent)) {
                if (json.charAt(json.length() - 1) == '}') json.append(',');
                json.append("{\"id\":").append(quote(STORAGE.idOf(file)))
                        .append(",\"name\":").append(quote(file.getName()))
                        .append(",\"mimeType\":").append(quote(file.isDirectory() ? "application/vnd.google-apps.folder"
                                : file.getName().toLowerCase().endsWith(".pdf") ? "application/pdf" : "application/octet-stream"))
                        .append(file.isDirectory() ? "" : ",\"size\":\"" + file.length() + "\"")
                        .append(",\"modifiedTime\":\"").append(new DateTime(file.lastModified()).toStringRfc3339()).append("\"}");
            }
            send(exchange, 200, "application/json", json.append("]}").toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
