// Stand-in for the wallpaper's server, which can't be had here: a small working replacement, on the JDK's
// com.sun.net.httpserver, that serves one folder.
//   POST .../client.php  takes the client's JSON {file name: md5} and answers {file name: md5} for each file of
//                        the folder that the client lacks or holds with another MD5.
//   GET  .../pic/NAME    sends the folder's file NAME.
// The app reaches it as its HTTP proxy (Java's http.proxyHost / http.proxyPort), so the URLs in its code stay.
// Start: java stubs/SyncServer.java FOLDER [PORT]   (no PORT, or 0: a free one; the port is printed)

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SyncServer {
    private static final Pattern JSON_PAIR = Pattern.compile("\"((?:[^\"\\\\]|\\\\.)*)\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"");

    public static void main(String[] args) throws IOException {
        File folder = new File(args[0]);
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 0;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> answer(exchange, folder));
        server.start();
        System.out.println("SyncServer serving " + folder.getAbsolutePath() + " on port " + server.getAddress().getPort());
    }

    private static void answer(HttpExchange exchange, File folder) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        int status = 200;
        byte[] body;
        try {
            if (method.equals("POST") && path.endsWith("/client.php")) {
                String request = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                body = filesToFetch(folder, clientFiles(request)).getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            } else if (method.equals("GET") && path.contains("/pic/")) {
                String name = path.substring(path.lastIndexOf("/pic/") + "/pic/".length());
                File file = new File(folder, name);
                if (name.isEmpty() || name.contains("/") || name.equals("..") || !file.isFile()) {
                    status = 404;
                    body = "no such file".getBytes(StandardCharsets.UTF_8);
                } else {
                    body = Files.readAllBytes(file.toPath());
                    exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
                }
            } else {
                status = 404;
                body = "unknown request".getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            status = 500;
            body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The client's {file name: md5}; a flat JSON object of strings. */
    private static Map<String, String> clientFiles(String json) {
        Map<String, String> files = new HashMap<>();
        Matcher pair = JSON_PAIR.matcher(json);
        while (pair.find()) {
            files.put(unescape(pair.group(1)), unescape(pair.group(2)));
        }
        return files;
    }

    private static String filesToFetch(File folder, Map<String, String> clientFiles) throws IOException, NoSuchAlgorithmException {
        StringBuilder json = new StringBuilder("{");
        File[] files = folder.listFiles();
        for (File file : files == null ? new File[0] : files) {
            if (!file.isFile()) continue;
            String md5 = md5(file);
            if (md5.equals(clientFiles.get(file.getName()))) continue;
            if (json.length() > 1) json.append(',');
            json.append('"').append(escape(file.getName())).append("\":\"").append(md5).append('"');
        }
        return json.append('}').toString();
    }

    private static String md5(File file) throws IOException, NoSuchAlgorithmException {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(Files.readAllBytes(file.toPath()))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private static String unescape(String value) {
        return value.replaceAll("\\\\(.)", "$1");
    }

    private static String escape(String value) {
        return value.replace("\\", "\\\\").replace("\"", "\\\"");
    }
}
