package com.lorneno.remotecamera;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;

import org.robolectric.Robolectric;

import server.BackendServer;
import server.CloudServer;
import server.HttpsFront;

/** Runs the app as its users do, for the start command and the job tests: servers up, screens followed. */
public final class AppRun {
    private static BackendServer backend;
    private static CloudServer cloud;

    private AppRun() {}

    /** The back-end replacement on localhost:18080 (where the app's URL strings point), once per JVM. */
    public static synchronized BackendServer backend() throws Exception {
        if (backend == null && portFree(18080)) {
            backend = BackendServer.start(18080, Files.createTempDirectory("backend"));
        }
        return backend;
    }

    /**
     * The HTTPS front on 127.0.0.1:443 (where the run settings send api.weixin.qq.com and the cloud-drive hosts),
     * once per JVM, with the WeChat web API and QR login of the back end registered for WeChat's hosts.
     */
    public static synchronized HttpsFront https() throws Exception {
        HttpsFront front = HttpsFront.start();
        BackendServer server = backend();
        for (String host : new String[]{"api.weixin.qq.com", "open.weixin.qq.com", "long.open.weixin.qq.com"}) front.route(host, exchange -> {
            String path = exchange.getRequestURI().getPath();
            if (!path.startsWith("/sns/") && !path.startsWith("/cgi-bin/") && !path.startsWith("/connect/")) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
            } else if (server != null) {
                server.handler().handle(exchange);
            } else {
                forward(exchange);
            }
        });
        return front;
    }

    /** Passes a GET on to the back end that already holds localhost:18080 (another run's, in this JVM or not). */
    static void forward(HttpExchange exchange) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://localhost:18080" + exchange.getRequestURI()).openConnection();
        int code = connection.getResponseCode();
        byte[] body = (code < 400 ? connection.getInputStream() : connection.getErrorStream()).readAllBytes();
        exchange.getResponseHeaders().set("Content-Type", connection.getContentType());
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * The cloud drive (Baidu netdisk API stand-in) over a new temp folder, once per JVM, registered with the HTTPS
     * front for openapi.baidu.com, pan.baidu.com and d.pcs.baidu.com. Its files: cloud().root().resolve("apps/…");
     * a valid token for the app's prefs: cloud().accessToken().
     */
    public static synchronized CloudServer cloud() throws Exception {
        if (cloud == null) {
            cloud = CloudServer.start(0, Files.createTempDirectory("cloud"));
            HttpsFront front = https();
            for (String host : CloudServer.HOSTS) {
                front.route(host, cloud.handler());
            }
        }
        return cloud;
    }

    static boolean portFree(int port) {
        try (ServerSocket socket = new ServerSocket(port)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** MqttAndroidClient binds Paho's MqttService; the system hands it the service's binder. */
    public static void bindPahoMqttService(android.app.Application app) {
        org.eclipse.paho.android.service.MqttService mqtt =
                Robolectric.buildService(org.eclipse.paho.android.service.MqttService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new android.content.ComponentName(app,
                org.eclipse.paho.android.service.MqttService.class), mqtt.onBind(new Intent()));
    }

    /** Lets background requests answer and their results reach the screen (the main looper is paused). */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
    }

    /** Opens the screen an intent names, as the system would: created, started, resumed. */
    public static Activity open(Intent intent) throws Exception {
        return Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
    }

    /** The next screen that the activity started, opened; null if it started none. */
    public static Activity next(Activity activity) throws Exception {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : open(intent);
    }
}
