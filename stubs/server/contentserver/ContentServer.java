// Stand-in for the app's outside servers (drawings API, more-apps list, install report
// web service, image host): serves files from a data folder and records install reports.
package contentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ContentServer {
    private static final Pattern PAGE = Pattern.compile(".*/H5I3DD1/api/apps/(\\d+)");
    private static final String JSON = "application/json; charset=utf-8";

    private final File dataDir;
    private final HttpServer server;
    private final ExecutorService executor;
    private final List<Map<String, String>> reports =
            Collections.synchronizedList(new ArrayList<Map<String, String>>());

    private ContentServer(File dataDir) throws IOException {
        this.dataDir = dataDir;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        executor = Executors.newFixedThreadPool(4);
        server.setExecutor(executor);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    route(exchange);
                } finally {
                    exchange.close();
                }
            }
        });
    }

    public static ContentServer start(File dataDir) throws IOException {
        ContentServer s = new ContentServer(dataDir);
        s.server.start();
        return s;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + port();
    }

    public List<Map<String, String>> reports() {
        synchronized (reports) {
            return new ArrayList<Map<String, String>>(reports);
        }
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    // Routes by path only: requests for other hosts arrive here through the proxy setting.
    private void route(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if (path == null) {
            path = "";
        }
        Matcher page = PAGE.matcher(path);
        if (page.matches()) {
            sendFile(ex, new File(new File(dataDir, "pages"), page.group(1) + ".json"), JSON);
        } else if (path.equals("/apps")) {
            sendFile(ex, new File(dataDir, "apps.json"), JSON);
        } else if (path.equals("/webservice")) {
            report(ex);
        } else if (path.endsWith(".png")) {
            String name = path.substring(path.lastIndexOf('/') + 1);
            sendFile(ex, new File(new File(dataDir, "images"), name), "image/png");
        } else {
            ex.sendResponseHeaders(404, -1);
        }
    }

    private void report(HttpExchange ex) throws IOException {
        Map<String, String> params = parseQuery(ex.getRequestURI().getRawQuery());
        String appName = params.get("app_name");
        boolean recorded = false;
        if ("insert_appdata".equals(params.get("op")) && appName != null && !appName.isEmpty()) {
            reports.add(params);
            recorded = reports.contains(params);
        }
        send(ex, 200, JSON, ("{\"success\":\"" + (recorded ? "1" : "0") + "\"}").getBytes("UTF-8"));
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> params = new LinkedHashMap<String, String>();
        if (raw == null || raw.isEmpty()) {
            return params;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(decode(key), decode(value));
        }
        return params;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }

    private static void sendFile(HttpExchange ex, File file, String type) throws IOException {
        if (!file.isFile()) {
            ex.sendResponseHeaders(404, -1);
            return;
        }
        send(ex, 200, type, Files.readAllBytes(file.toPath()));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    public static void main(String[] args) throws IOException {
        File dir = new File(args.length > 0 ? args[0] : "stubs/data");
        ContentServer s = start(dir);
        System.out.println(s.url());
    }
}
