// Stand-in for the app's backend (api.php), a server that can't be had here. It runs on the JDK
// alone and answers each action from the data file <action>.json in its data folder, read anew on
// every request, so editing a file changes what the app gets:
//   ?action=get_settings  get_settings.json   remote settings (MyApplication.Get_Settings)
//   ?action=get_update    get_update.json     update info (MyApplication.Get_Update)
//   ?action=get_servers   get_servers.json    the server list (POST to Constant.SERVER_URL)
// Run it by hand with: java stubs/backend/Backend.java [port] [data folder]
// (defaults 8089 and stubs/backend/data); the app finds it through -Dquickkvpn.api.
package backend;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class Backend {

    public static HttpServer start(int port, Path data) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/app/api.php", exchange -> {
            String query = exchange.getRequestURI().getQuery();
            String action = query == null ? "" : query.replaceFirst("^(?:.*&)?action=([a-z_]+).*$", "$1");
            Path file = data.resolve(action + ".json");
            byte[] body = action.matches("[a-z_]+") && Files.isRegularFile(file) ? Files.readAllBytes(file) : null;
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(body != null ? 200 : 404, body != null && body.length > 0 ? body.length : -1);
            try (OutputStream out = exchange.getResponseBody()) {
                if (body != null) {
                    out.write(body);
                }
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        Path data = Paths.get(args.length > 1 ? args[1] : "stubs/backend/data");
        start(port, data);
        System.out.println("Backend on http://127.0.0.1:" + port + "/app/api.php serving " + data.toAbsolutePath());
    }
}
