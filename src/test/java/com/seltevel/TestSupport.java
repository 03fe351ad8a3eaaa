package com.seltevel;

import static org.junit.Assert.fail;

import android.app.Application;
import android.net.Uri;

import com.seltevel.adserver.AdServer;
import com.seltevel.tools.providers.SelteVelContentProvider;
import com.seltevel.tools.unity.UnityBridge;
import com.sun.net.httpserver.HttpServer;

import org.apache.commons.io.output.TeeOutputStream;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

/**
 * The game's side of the tests: it starts the library as the game does, runs the ad server
 * stand-in on the port of the library's setting, and reads what the stand-ins print (the
 * messages that Unity receives, the hits that reach the ad server).
 */
public final class TestSupport {

    public static final File CREATIVES = new File("stubs/adserver/creatives");

    private static final ByteArrayOutputStream output = new ByteArrayOutputStream();
    private static HttpServer server;

    static {
        System.setOut(new PrintStream(new TeeOutputStream(System.out, output), true));
    }

    private TestSupport() {
    }

    /**
     * What the game does first: the bridge with its event object "Game", then the tools. Android
     * creates the app's providers before the app runs, Robolectric only once they are asked.
     */
    public static Application startGame() {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(SelteVelContentProvider.class, "com.seltevel.SelteVelProvider");
        UnityBridge.getInstance(app);
        UnityBridge.setEventObjectName("Game");
        UnityBridge.init(app);
        output.reset();
        return app;
    }

    public static Application startGameAndAdServer() throws IOException {
        startAdServer(CREATIVES);
        return startGame();
    }

    public static String serverUrl() {
        return RuntimeEnvironment.getApplication().getString(R.string.tuto_ads_server_url);
    }

    public static void startAdServer(File creatives) throws IOException {
        stopAdServer();
        server = AdServer.start(Uri.parse(serverUrl()).getPort(), creatives);
    }

    public static void stopAdServer() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /**
     * The messages of every event that Unity received under that method.
     */
    public static List<String> events(String method) {
        return lines("UnitySendMessage(Game, " + method + ", ", ")");
    }

    /**
     * The requests that reached the ad server as hits, from the path on, that start with path.
     */
    public static List<String> hits(String path) {
        List<String> hits = new ArrayList<>();
        for (String hit : lines("AdServer hit: ", "")) {
            if (hit.startsWith(path)) {
                hits.add(hit);
            }
        }
        return hits;
    }

    public static String awaitEvent(String method) {
        return await(() -> events(method), method);
    }

    public static String awaitHit(String path) {
        return await(() -> hits(path), path);
    }

    private static List<String> lines(String prefix, String suffix) {
        List<String> found = new ArrayList<>();
        for (String line : output.toString().split("\n")) {
            if (line.startsWith(prefix) && line.endsWith(suffix)) {
                found.add(line.substring(prefix.length(), line.length() - suffix.length()));
            }
        }
        return found;
    }

    /**
     * The last of the lines, once there is one; fails after 10 seconds.
     */
    private static String await(Supplier<List<String>> lines, String what) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            List<String> found = lines.get();
            if (!found.isEmpty()) {
                return found.get(found.size() - 1);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("Nothing came for " + what + " in:\n" + output);
        return null;
    }
}
