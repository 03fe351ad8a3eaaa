// Stand-in for the TutoAds ad server, which can't be had here: JDK only, on localhost. It answers
// an ad request with a VAST document built from its folder of creatives (panel.png for the panel,
// image.png for the other types, video.mp4 too for the video types 2 and 3; no fill for a type
// that lacks them), gives production app ids, serves the media, and answers and prints every
// other request as a tracking or install hit.
// Run alone: java stubs/adserver/com/seltevel/adserver/AdServer.java [port] [folder]
package com.seltevel.adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

public class AdServer {

    static final String ADVERTISED_BUNDLE_ID = "com.example.advertised";
    static final String[] CUSTOM_LINKS = {"custom_link_impression", "custom_link_click", "custom_link_open_video",
            "custom_link_click_video", "custom_link_impression_interstitial_video", "custom_link_click_interstitial_video"};

    private static final Map<String, Integer> production_app_ids = new HashMap<>();

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 8086,
                new File(args.length > 1 ? args[1] : "stubs/adserver/creatives"));
    }

    public static HttpServer start(int port, File creatives) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        String base = "http://localhost:" + port + "/";
        server.createContext("/", exchange -> {
            try {
                handle(exchange, base, creatives);
            } catch (RuntimeException e) {
                respond(exchange, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
            }
        });
        server.start();
        System.out.println("AdServer: listening on " + base + ", creatives in " + creatives);
        return server;
    }

    private static void handle(HttpExchange exchange, String base, File creatives) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        if (path.equals("/ad")) {
            String vast = vast(base, creatives, Integer.parseInt(query.get("type")), query.get("bundle_id"));
            respond(exchange, 200, "application/xml", vast.getBytes(StandardCharsets.UTF_8));
        } else if (path.equals("/production_app_id")) {
            respond(exchange, 200, "text/plain", productionAppId(query.get("bundle_id")).getBytes(StandardCharsets.UTF_8));
        } else if (path.startsWith("/media/")) {
            File file = new File(creatives, path.substring("/media/".length()));
            if (file.isFile()) {
                respond(exchange, 200, Files.probeContentType(file.toPath()), Files.readAllBytes(file.toPath()));
            } else {
                respond(exchange, 404, "text/plain", new byte[0]);
            }
        } else {
            System.out.println("AdServer hit: " + exchange.getRequestURI());
            respond(exchange, 200, "text/plain", "OK".getBytes(StandardCharsets.UTF_8));
        }
    }

    private static synchronized String productionAppId(String bundle_id) {
        if (!production_app_ids.containsKey(bundle_id)) {
            production_app_ids.put(bundle_id, 1000 + production_app_ids.size());
        }
        return Integer.toString(production_app_ids.get(bundle_id));
    }

    private static String vast(String base, File creatives, int type, String publisher) throws IOException {
        File image = new File(creatives, type == 4 ? "panel.png" : "image.png");
        File video = new File(creatives, "video.mp4");
        boolean video_type = type == 2 || type == 3;
        if (!image.isFile() || (video_type && !video.isFile())) {
            return "<VAST version=\"3.0\"/>";
        }
        int width, height;
        try (DataInputStream png = new DataInputStream(new FileInputStream(image))) {
            png.skipBytes(16); // signature, IHDR length and name
            width = png.readInt();
            height = png.readInt();
        }
        String media = "width=\"" + width + "\" height=\"" + height + "\" delivery=\"progressive\"";
        String track = base + "track?type=" + type + "&amp;event=";
        String referrer = "tutoads-" + publisher + "-" + type;
        String store = "market://details?id=" + ADVERTISED_BUNDLE_ID + "&amp;referrer=" + URLEncoder.encode(referrer, StandardCharsets.UTF_8);
        String web = base + "store?id=" + ADVERTISED_BUNDLE_ID;
        StringBuilder custom = new StringBuilder();
        for (String name : CUSTOM_LINKS) {
            custom.append("<Tracking event=\"").append(name).append("\">").append(track).append(name)
                    .append("&amp;campaign=[campaignName]&amp;publisher=[publisherSiteID]</Tracking>");
        }
        return "<VAST version=\"3.0\"><Ad id=\"" + (100 + type) + "\"><InLine>"
                + "<AdSystem>TutoAds stand-in</AdSystem><AdTitle>Placeholder campaign " + type + "</AdTitle>"
                + "<Impression>" + track + "impression</Impression>"
                + "<Creatives><Creative id=\"" + (200 + type) + "\"><Linear><Duration>00:00:03</Duration>"
                + "<TrackingEvents><Tracking event=\"creativeView\">" + track + "open</Tracking>"
                + "<Tracking event=\"closeLinear\">" + track + "close</Tracking></TrackingEvents>"
                + "<VideoClicks><ClickThrough>" + store + "</ClickThrough><ClickTracking>" + track + "click</ClickTracking></VideoClicks>"
                + "<MediaFiles><MediaFile type=\"image/png\" " + media + ">" + base + "media/" + image.getName() + "</MediaFile>"
                + (video_type ? "<MediaFile type=\"video/mp4\" " + media + ">" + base + "media/video.mp4</MediaFile>" : "")
                + "</MediaFiles></Linear></Creative></Creatives>"
                + "<Extensions><Extension type=\"TutoAds\">"
                + "<ProductionAppId>" + productionAppId(ADVERTISED_BUNDLE_ID) + "</ProductionAppId>"
                + "<BundleId>" + ADVERTISED_BUNDLE_ID + "</BundleId><CreativeTitle>Placeholder creative " + type + "</CreativeTitle>"
                + "<Referrer>" + referrer + "</Referrer><ReferrerVideo>" + referrer + "</ReferrerVideo>"
                + "<ReferrerVideoInterstitial>" + referrer + "</ReferrerVideoInterstitial>"
                + "<ClickThroughVideo>" + store + "</ClickThroughVideo><ClickThroughVideoInterstitial>" + store + "</ClickThroughVideoInterstitial>"
                + "<ClickThroughAlternative>" + web + "</ClickThroughAlternative><ClickThroughAlternativeVideo>" + web
                + "</ClickThroughAlternativeVideo><ClickThroughAlternativeVideoInterstitial>" + web + "</ClickThroughAlternativeVideoInterstitial>"
                + custom + "</Extension></Extensions></InLine></Ad></VAST>";
    }

    private static Map<String, String> parseQuery(String query) {
        Map<String, String> values = new HashMap<>();
        if (query != null) {
            for (String pair : query.split("&")) {
                String[] parts = pair.split("=", 2);
                values.put(parts[0], parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
            }
        }
        return values;
    }

    private static void respond(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
