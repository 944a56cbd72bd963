package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * The HTTPS front on 127.0.0.1:443 for the outside hosts the app and its WeChat SDK name (api.weixin.qq.com,
 * open.weixin.qq.com, long.open.weixin.qq.com, openapi.baidu.com, pan.baidu.com, d.pcs.baidu.com). The run settings send those names here (a JVM hosts file) and trust its
 * certificate (a trust store); see the pom's surefire argLine. Requests are routed by their Host header to the
 * handler registered for that host; an unknown host gets 404.
 *
 * <p>System properties: {@code httpsfront.keystore} (PKCS12 key store, made by tools/TestTls.java),
 * {@code httpsfront.password} (default "changeit"), {@code httpsfront.address} (loopback address, default 127.0.0.1:
 * the one the hosts file gives these hosts).
 */
public final class HttpsFront {
    public static final int PORT = 443;
    private static HttpsFront front;

    private final HttpsServer https;
    private final ExecutorService pool = Executors.newFixedThreadPool(4);
    private final Map<String, HttpHandler> hosts = new ConcurrentHashMap<>();

    private HttpsFront() throws Exception {
        char[] password = System.getProperty("httpsfront.password", "changeit").toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(Paths.get(System.getProperty("httpsfront.keystore")))) {
            keys.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password);
        // The first provider's TLS: under Robolectric that is Conscrypt, which the JDK's own TLS can't run beside.
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        https = HttpsServer.create(new InetSocketAddress(System.getProperty("httpsfront.address", "127.0.0.1"), PORT), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/", this::serve);
        https.setExecutor(pool);
        https.start();
    }

    /** The front, started on the first call (once per JVM). */
    public static synchronized HttpsFront start() throws Exception {
        if (front == null) front = new HttpsFront();
        return front;
    }

    /** Sends the requests for host (no port) to handler, replacing the one registered before. */
    public HttpsFront route(String host, HttpHandler handler) {
        hosts.put(host.toLowerCase(Locale.ROOT), handler);
        return this;
    }

    public void stop() {
        https.stop(0);
        pool.shutdownNow();
        synchronized (HttpsFront.class) {
            if (front == this) front = null;
        }
    }

    private void serve(HttpExchange ex) throws IOException {
        String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).toLowerCase(Locale.ROOT);
        if (host.contains(":")) host = host.substring(0, host.indexOf(':'));
        HttpHandler handler = hosts.get(host);
        if (handler != null) {
            handler.handle(ex);
            return;
        }
        byte[] body = ("no such host: " + host).getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(404, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }
}
