// Stand-in for the app's CDN (dispatch and source hosts), which can't be had here: a small HTTP
// server on 127.0.0.1 that serves the files of one folder by path (query strings such as ?v= are
// ignored) and answers 404 for an absent file. The app is pointed at it through the setting its
// CDN code already reads: SharedPreferences "cdn_sp_file", keys online_dispatch_url and
// online_src_url. Used by the tests and by the start command (-Dcdn=<folder>).
package cdnstub;

import android.content.Context;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class LocalCdnServer {

    private final File root;
    private final HttpServer server;

    /** Serves root on a free port of 127.0.0.1 until stop. */
    public LocalCdnServer(File root) throws IOException {
        this.root = root.getCanonicalFile();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            File file = new File(this.root, exchange.getRequestURI().getPath()).getCanonicalFile();
            boolean found = file.isFile() && file.getPath().startsWith(this.root.getPath());
            byte[] body = found ? Files.readAllBytes(file.toPath()) : new byte[0];
            exchange.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(body);
            }
        });
        server.start();
    }

    /** The base URL, ending in "/". */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** Points the app's CDN setting at this server; CdnManager reads it when it is initialised. */
    public void pointApp(Context context) {
        context.getSharedPreferences("cdn_sp_file", Context.MODE_PRIVATE).edit()
                .putString("online_dispatch_url", url())
                .putString("online_src_url", url())
                .commit();
    }

    public void stop() {
        server.stop(0);
    }
}
