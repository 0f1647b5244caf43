// Stand-in for the platform's servers, which can't be had here: one HTTPS server on
// 127.0.0.1:443 for api.platform.example (client configs, JS plugins) and
// app.webshell.example (setvars). It serves the data files beside it, config/<username>.json
// and plugins/<file>, and records each setvars query, one a line, in the system property
// "platform.setvars". The JVM points both names at it with -Djdk.net.hosts.file=stubs/platform/hosts
// and trusts its certificate through -Djavax.net.ssl.trustStore=stubs/platform/platform.p12.
package platform;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class PlatformServer {
    public static final String DIR = "stubs/platform/";
    public static final String SETVARS = "platform.setvars";

    /** Starts the server once per JVM: Robolectric loads this class again in each sandbox. */
    public static synchronized void start() throws Exception {
        if (System.getProperty("platform.started") != null) {
            return;
        }
        char[] password = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(DIR + "platform.p12")) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, password);
        SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(keyManagers.getKeyManagers(), null, null);
        // set the JDK's TLS server up now, before Robolectric installs Conscrypt
        sslContext.createSSLEngine();

        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext));
        server.createContext("/", PlatformServer::handle);
        server.start();
        System.setProperty("platform.started", "true");
    }

    static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        File file = null;
        if (path.equals("/api/setvars")) {
            String before = System.getProperty(SETVARS, "");
            System.setProperty(SETVARS, before + exchange.getRequestURI().getRawQuery() + "\n");
            send(exchange, 200, "{}".getBytes());
            return;
        } else if (path.startsWith("/api/config/")) {
            file = new File(DIR + "config", path.substring("/api/config/".length()) + ".json");
        } else if (path.startsWith("/plugins/")) {
            file = new File(DIR + "plugins", path.substring("/plugins/".length()));
        }
        if (file == null || !file.isFile()) {
            send(exchange, 404, "not found".getBytes());
        } else {
            send(exchange, 200, Files.readAllBytes(file.toPath()));
        }
    }

    static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
