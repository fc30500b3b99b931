/*
 * Stand-in for the poem server, on 127.0.0.1 port 80 (stubs/hosts points the app's server names
 * here). The numbered folders of the content folder are its poems, published one a day, the last
 * one today: /DAY/FILE serves that day's file, or the shared one of that name, and today's
 * list.json lists the published days newest first. Files at the top (version.txt, braroto.apk)
 * serve the update check. Anything else answers 404.
 * Run by itself: java stubs/server/poemserver/PoemServer.java [content folder]
 */
package poemserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.util.Arrays;
import java.util.concurrent.Executors;

public class PoemServer {
    public static final int PORT = 80;
    private static HttpServer server;

    private final File content;
    private final File[] poems;

    private PoemServer(File content) {
        this.content = content;
        poems = content.listFiles(f -> f.isDirectory() && f.getName().matches("\\d+"));
        Arrays.sort(poems);
    }

    /**
     * Starts the server once per JVM; when the port is taken, the server already there is used.
     */
    public static synchronized void ensureStarted(File content) throws IOException {
        if (server != null) {
            return;
        }
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        } catch (BindException e) {
            return;
        }
        PoemServer poemServer = new PoemServer(content);
        server.createContext("/", poemServer::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r);
            thread.setDaemon(true);
            return thread;
        }));
        server.start();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String[] parts = exchange.getRequestURI().getPath().substring(1).split("/");
        byte[] body = null;
        if (parts.length == 1) {
            body = read(new File(content, parts[0]));
        } else if (parts.length == 2) {
            body = dayFile(parts[0], parts[1]);
        }
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    private byte[] dayFile(String day, String name) throws IOException {
        long age;
        try {
            age = ChronoUnit.DAYS.between(LocalDate.parse(day), LocalDate.now());
        } catch (DateTimeParseException e) {
            return null;
        }
        if (age < 0 || age >= poems.length) {
            return null;
        }
        if (name.equals("list.json")) {
            return age == 0 ? list() : null;
        }
        File file = new File(poems[poems.length - 1 - (int) age], name);
        return read(file.isFile() ? file : new File(content, "shared/" + name));
    }

    private byte[] list() {
        StringBuilder json = new StringBuilder("{\"poemList\": [");
        for (int i = 0; i < poems.length; i++) {
            json.append(i == 0 ? "\"" : ", \"").append(LocalDate.now().minusDays(i)).append('"');
        }
        return json.append("]}\n").toString().getBytes(StandardCharsets.UTF_8);
    }

    private static byte[] read(File file) throws IOException {
        return file.isFile() ? Files.readAllBytes(file.toPath()) : null;
    }

    public static void main(String[] args) throws IOException {
        ensureStarted(new File(args.length > 0 ? args[0] : "stubs/content"));
        System.out.println("poem server on http://127.0.0.1:" + PORT + "/" + LocalDate.now() + "/list.json");
    }
}
