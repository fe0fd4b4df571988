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
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * HTTPS on the loopback address only. A GET (or HEAD) of any path answers the bytes of the file at
 * folder + path when that regular file exists inside the folder, else 404; the query string is
 * ignored. The payment cashdesk result query path ({@link #CASHDESK_QUERY_PATH}, any method) is
 * answered by the server itself with {@link #UNPAID_ANSWER}: a payment is never reported paid.
 * Requests are handled by a fixed pool of {@link #THREADS} threads.
 *
 * <p>Point the app's fixed host names at it with {@code -Djdk.net.hosts.file=target/stub-hosts} and
 * trust its certificate with {@code -Djavax.net.ssl.trustStore=target/stub-server.jks
 * -Djavax.net.ssl.trustStorePassword=changeit} (both files are made by the build).
 */
public final class StubServer {
    public static final String CASHDESK_QUERY_PATH = "/uppv2cashdesk/cashStagePayInnerQuery.html";
    /**
     * The cashdesk reader (GzdsyCashdeskActivity) reads top-level "status" ("success"/"cancel",
     * anything else is not paid) and "msg"; code/data.payStatus say the same for other readers.
     */
    public static final String UNPAID_ANSWER =
            "{\"code\":\"0000\",\"status\":\"unpaid\",\"msg\":\"\u672a\u652f\u4ed8\","
                    + "\"data\":{\"payStatus\":\"UNPAID\"}}";
    static final int THREADS = 4;

    private final HttpsServer server;
    private final ExecutorService executor;

    private StubServer(HttpsServer server, ExecutorService executor) {
        this.server = server;
        this.executor = executor;
    }

    /**
     * Starts serving {@code folder} on 127.0.0.1:{@code port} (0 picks a free port, see
     * {@link #getPort()}) with the key in the JKS {@code keystorePath} (store and key password
     * {@code password}).
     */
    public static StubServer start(File folder, int port, String keystorePath, String password)
            throws IOException, GeneralSecurityException {
        final File root = folder.getCanonicalFile();
        if (!root.isDirectory()) {
            throw new IOException("not a folder: " + folder);
        }
        char[] pass = password.toCharArray();
        KeyStore keyStore = KeyStore.getInstance("JKS");
        InputStream in = new FileInputStream(keystorePath);
        try {
            keyStore.load(in, pass);
        } finally {
            in.close();
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, pass);
        SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
        ssl.init(kmf.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 16);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", new Handler(root));
        ExecutorService executor = Executors.newFixedThreadPool(THREADS, new ThreadFactory() {
            private final AtomicInteger count = new AtomicInteger(1);

            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "stub-server-" + count.getAndIncrement());
                t.setDaemon(true);
                return t;
            }
        });
        server.setExecutor(executor);
        server.start();
        return new StubServer(server, executor);
    }

    /** The port actually bound. */
    public int getPort() {
        return server.getAddress().getPort();
    }

    /** Stops accepting, closes the port and ends the worker threads. */
    public void stop() {
        server.stop(0);
        executor.shutdownNow();
        try {
            executor.awaitTermination(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** args: folder [port, default 8443] [keystore, default target/stub-server.jks] [password, default changeit] */
    public static void main(String[] args) throws Exception {
        if (args.length < 1 || args.length > 4) {
            System.err.println("usage: java stubserver.StubServer folder [port] [keystore] [password]");
            System.exit(2);
        }
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 8443;
        String keystore = args.length > 2 ? args[2] : "target/stub-server.jks";
        String password = args.length > 3 ? args[3] : "changeit";
        final StubServer stub = start(new File(args[0]), port, keystore, password);
        Runtime.getRuntime().addShutdownHook(new Thread(new Runnable() {
            @Override
            public void run() {
                stub.stop();
            }
        }));
        System.out.println("StubServer serving " + args[0] + " on https://127.0.0.1:" + stub.getPort() + "/");
        Thread.currentThread().join();
    }

    private static final class Handler implements HttpHandler {
        private final File root;

        Handler(File root) {
            this.root = root;
        }

        @Override
        public void handle(HttpExchange exchange) throws IOException {
            try {
                String method = exchange.getRequestMethod();
                String path = exchange.getRequestURI().getPath();
                if (CASHDESK_QUERY_PATH.equals(path)) {
                    exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
                    send(exchange, 200, UNPAID_ANSWER.getBytes(StandardCharsets.UTF_8), "HEAD".equals(method));
                    return;
                }
                if (!"GET".equals(method) && !"HEAD".equals(method)) {
                    exchange.getResponseHeaders().set("Allow", "GET, HEAD");
                    send(exchange, 405, new byte[0], false);
                    return;
                }
                File file = resolve(path);
                if (file == null) {
                    send(exchange, 404, "not found\n".getBytes(StandardCharsets.UTF_8), "HEAD".equals(method));
                    return;
                }
                sendFile(exchange, file, "HEAD".equals(method));
            } finally {
                exchange.close();
            }
        }

        /** The regular file for the path inside the root, or null. */
        private File resolve(String path) throws IOException {
            if (path == null || path.isEmpty()) {
                return null;
            }
            File file = new File(root, path).getCanonicalFile();
            String rootPath = root.getPath();
            if (!file.getPath().startsWith(rootPath + File.separator) || !file.isFile()) {
                return null;
            }
            return file;
        }

        private static void send(HttpExchange exchange, int status, byte[] body, boolean head) throws IOException {
            if (head) {
                exchange.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
                exchange.sendResponseHeaders(status, -1);
                return;
            }
            exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
            if (body.length > 0) {
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        }

        private static void sendFile(HttpExchange exchange, File file, boolean head) throws IOException {
            long length = file.length();
            if (head) {
                exchange.getResponseHeaders().set("Content-Length", String.valueOf(length));
                exchange.sendResponseHeaders(200, -1);
                return;
            }
            InputStream in = new FileInputStream(file);
            try {
                // A length of 0 would mean chunked to HttpServer; -1 means an empty body.
                exchange.sendResponseHeaders(200, length == 0 ? -1 : length);
                if (length > 0) {
                    OutputStream out = exchange.getResponseBody();
                    byte[] buffer = new byte[16 * 1024];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                    out.close();
                }
            } finally {
                in.close();
            }
        }
    }
}
