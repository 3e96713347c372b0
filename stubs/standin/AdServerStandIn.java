package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

/**
 * STAND-IN for the ad server and the map service, which cannot be had here. It listens on a
 * loopback port and answers what the SDK asks:
 * GET /switch (the switch status), POST /ads (the ads of an ads file, up to the adCount asked),
 * GET /files/NAME (the files of a folder, with byte ranges), GET /geocoder?location=LAT,LNG (the
 * nearest place of a place table), and records and prints every other request as a report, its
 * Base64 body decoded.
 *
 * The ads file is a JSON array of ad objects; "{server}" in it stands for this stand-in's address.
 * The place table has one place a line: latitude, longitude, province, city, address, tab-separated.
 *
 * Run: java stubs/standin/AdServerStandIn.java PORT ADS_FILE FILES_DIR PLACES_FILE [SWITCH]
 */
public final class AdServerStandIn {

    public final String base;
    /** Every request received, one line each, in order. */
    public final List<String> log = Collections.synchronizedList(new ArrayList<String>());
    public volatile int switchStatus = 1;
    public volatile List<String> ads;
    private final File filesDir;
    private final List<String[]> places = new ArrayList<String[]>();
    private final HttpServer server;

    public AdServerStandIn(int port, File adsFile, File filesDir, File placesFile) throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        ads = splitObjects(new String(Files.readAllBytes(adsFile.toPath()), StandardCharsets.UTF_8).replace("{server}", base));
        this.filesDir = filesDir;
        for (String line : Files.readAllLines(placesFile.toPath(), StandardCharsets.UTF_8)) {
            if (line.trim().length() > 0) {
                places.add(line.split("\t"));
            }
        }
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** The top-level objects of a JSON array, as text. */
    static List<String> splitObjects(String json) {
        List<String> objects = new ArrayList<String>();
        int depth = 0;
        int start = -1;
        boolean inString = false;
        for (int i = 0; i < json.length(); i++) {
            char c = json.charAt(i);
            if (inString) {
                if (c == '\\') {
                    i++;
                } else if (c == '"') {
                    inString = false;
                }
            } else if (c == '"') {
                inString = true;
            } else if (c == '{' && depth++ == 0) {
                start = i;
            } else if (c == '}' && --depth == 0) {
                objects.add(json.substring(start, i + 1));
            }
        }
        return objects;
    }

    private void handle(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath();
            String query = ex.getRequestURI().getRawQuery();
            InputStream in = ex.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            in.transferTo(body);
            String text = body.toString("UTF-8");
            String decoded = text.isEmpty() ? "" : new String(Base64.getDecoder().decode(text.trim()), StandardCharsets.UTF_8);
            String range = ex.getRequestHeaders().getFirst("Range");
            String line = ex.getRequestMethod() + " " + path + (query == null ? "" : "?" + query)
                    + (range == null ? "" : " Range: " + range) + (decoded.isEmpty() ? "" : " " + decoded);
            log.add(line);
            System.out.println("[stand-in] " + line);
            if (path.equals("/switch")) {
                reply(ex, 200, String.valueOf(switchStatus).getBytes(), null);
            } else if (path.equals("/ads")) {
                reply(ex, 200, adList(param(decoded, "adCount")).getBytes(StandardCharsets.UTF_8), null);
            } else if (path.startsWith("/files/")) {
                serveFile(ex, new File(filesDir, path.substring(7)), range);
            } else if (path.equals("/geocoder")) {
                reply(ex, 200, nearestPlace(URLDecoder.decode(query.substring(query.indexOf('=') + 1), "UTF-8")).getBytes(StandardCharsets.UTF_8), null);
            } else {
                reply(ex, 200, "ok".getBytes(), null);
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                reply(ex, 500, String.valueOf(e).getBytes(), null);
            } catch (Exception ignored) {
                ex.close();
            }
        }
    }

    static String param(String params, String name) {
        for (String pair : params.split("&")) {
            if (pair.startsWith(name + "=")) {
                return pair.substring(name.length() + 1);
            }
        }
        return null;
    }

    /** The ads asked for, under the key the SDK reads (""); no list when there are no ads. */
    private String adList(String count) {
        List<String> all = ads;
        if (all.isEmpty()) {
            return "{\"error\":\"no ads\"}";
        }
        int n = count == null ? all.size() : Math.min(Integer.parseInt(count), all.size());
        return "{\"\":[" + String.join(",", all.subList(0, n)) + "]}";
    }

    private String nearestPlace(String location) {
        String[] at = location.split(",");
        double lat = Double.parseDouble(at[0]);
        double lng = Double.parseDouble(at[1]);
        String[] best = null;
        double bestDistance = Double.MAX_VALUE;
        for (String[] place : places) {
            double dLat = Double.parseDouble(place[0]) - lat;
            double dLng = Double.parseDouble(place[1]) - lng;
            if (dLat * dLat + dLng * dLng < bestDistance) {
                bestDistance = dLat * dLat + dLng * dLng;
                best = place;
            }
        }
        if (best == null) {
            return "{\"status\":1}";
        }
        return "{\"status\":0,\"result\":{\"formatted_address\":\"" + json(best[4])
                + "\",\"addressComponent\":{\"province\":\"" + json(best[2]) + "\",\"city\":\"" + json(best[3]) + "\"}}}";
    }

    private static String json(String s) {
        return s.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    private void serveFile(HttpExchange ex, File file, String range) throws Exception {
        if (!file.isFile()) {
            reply(ex, 404, "no such file".getBytes(), null);
            return;
        }
        byte[] data = Files.readAllBytes(file.toPath());
        if (range != null && range.startsWith("bytes=") && range.endsWith("-")) {
            int from = Integer.parseInt(range.substring(6, range.length() - 1));
            byte[] rest = new byte[Math.max(0, data.length - from)];
            System.arraycopy(data, Math.min(from, data.length), rest, 0, rest.length);
            reply(ex, 206, rest, "bytes " + from + "-" + (data.length - 1) + "/" + data.length);
        } else {
            reply(ex, 200, data, null);
        }
    }

    private static void reply(HttpExchange ex, int code, byte[] data, String contentRange) throws Exception {
        if (contentRange != null) {
            ex.getResponseHeaders().add("Content-Range", contentRange);
        }
        ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
        OutputStream out = ex.getResponseBody();
        out.write(data);
        out.close();
    }

    public static void main(String[] args) throws Exception {
        AdServerStandIn standIn = new AdServerStandIn(Integer.parseInt(args[0]), new File(args[1]),
                new File(args[2]), new File(args[3]));
        if (args.length > 4) {
            standIn.switchStatus = Integer.parseInt(args[4]);
        }
        System.out.println("[stand-in] listening on " + standIn.base);
    }
}
