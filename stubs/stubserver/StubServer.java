// Stand-in for the app's version server and the payment cashdesk's result query, which are not reachable here: a small JDK-only HTTPS file server.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * HTTPS on the loopback address. A GET of any path answers the file at folder + path when it is a
 * file inside the folder, else 404 (the query is ignored). The cashdesk result query
 * ({@link #CASHDESK_QUERY_PATH}) is answered with {@link #UNPAID_ANSWER}: a payment is never paid.
 *
 * <p>The app reaches it through {@code -Djdk.net.hosts.file=target/stub-hosts} and trusts it through
 * {@code -Djavax.net.ssl.trustStore=target/stub-server.jks} (both made by the build).
 */
public final class StubServer {
    public static final String CASHDESK_QUERY_PATH = "/uppv2cashdesk/cashStagePayInnerQuery.html";
    /** GzdsyCashdeskActivity reads "status" (only success/cancel count) and "msg". */
    public static final String UNPAID_ANSWER = "{\"status\":\"unpaid\",\"msg\":\"\u672a\u652f\u4ed8\"}";

    private final HttpsServer server;
    private final ExecutorService executor;

    private StubServer(HttpsServer server, ExecutorService executor) {
        this.server = server;
        this.executor = executor;
    }

    /** Serves {@code folder} on 127.0.0.1:{@code port} with the key in the JKS {@code keystorePath}. */
    public static StubServer start(File folder, int port, String keystorePath, String password)
            throws IOException, GeneralSecurityException {
        char[] pass = password.toCharArray();
        KeyStore keyStore = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(keystorePath)) {
            keyStore.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, pass);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 16);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", new Handler(folder.getCanonicalFile()));
        ExecutorService executor = Executors.newFixedThreadPool(4);
        server.setExecutor(executor);
        server.start();
        return new StubServer(server, executor);
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** args: folder port keystore password */
    public static void main(String[] args) throws Exception {
        start(new File(args[0]), Integer.parseInt(args[1]), args[2], args[3]);
        System.out.println("StubServer serving " + args[0] + " on https://127.0.0.1:" + args[1] + "/");
    }

    private static final class Handler implements HttpHandler {
        private final File root;

        Handler(File root) {
            this.root = root;
        }

        @Override
        public void handle(HttpExchange exchange) throws IOException {
            String path = exchange.getRequestURI().getPath();
            File file = new File(root, path).getCanonicalFile();
            byte[] body;
            int status = 200;
            if (CASHDESK_QUERY_PATH.equals(path)) {
                exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
                body = UNPAID_ANSWER.getBytes(StandardCharsets.UTF_8);
            } else if (file.getPath().startsWith(root.getPath() + File.separator) && file.isFile()) {
                body = Files.readAllBytes(file.toPath());
            } else {
                status = 404;
                body = "not found\n".getBytes(StandardCharsets.UTF_8);
            }
            // A length of 0 would mean chunked to HttpServer; -1 means an empty body.
            exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }
}
