// Stand-in for the app's feed server: computes the feed, items, images, HLS and downloads from catalog.json.
package feed;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

/** Serves on loopback; every answer is computed from the catalog (series with their episodes, shelves). */
public class FeedServer {

    private static final int SEGMENT_MS = 10000;
    /** Video variants: width, height, bandwidth. */
    private static final int[][] VARIANTS = {{426, 240, 400000}, {640, 360, 900000}, {1280, 720, 2500000}};
    /** Image kinds and their shade of the item's colour: > 0 towards white, < 0 towards black (percent). */
    private static final List<String> KINDS = Arrays.asList("card", "banner", "logo", "sponsor", "background");
    private static final int[] SHADES = {0, -25, 50, 80, -60};

    private final Map<Long, Map<String, Object>> series = new LinkedHashMap<>();
    private final Map<Long, Map<String, Object>> episodes = new LinkedHashMap<>();
    private final List<?> shelves;
    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "feed-server");
        t.setDaemon(true);
        return t;
    });

    private FeedServer(Map<String, Object> catalog, int port) throws IOException {
        for (Object s : (List<?>) catalog.get("series")) {
            Map<String, Object> sm = map(s);
            series.put(id(sm), sm);
            for (Object e : (List<?>) sm.get("episodes")) {
                map(e).put("series_id", sm.get("id"));
                episodes.put(id(map(e)), map(e));
            }
        }
        shelves = (List<?>) catalog.get("shelves");
        for (Object sh : shelves) {
            for (Object ref : (List<?>) map(sh).get("items")) {
                if (lookup(String.valueOf(ref).split("/")) == null) throw new IOException("Unknown catalog item " + ref);
            }
        }
        System.setProperty("java.awt.headless", "true");
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(executor);
        server.start();
    }

    /** Reads stubs/server/catalog.json (relative to the working directory) and serves it on loopback:port. */
    public static FeedServer start(int port) throws IOException {
        String text = new String(Files.readAllBytes(Paths.get("stubs/server/catalog.json")), StandardCharsets.UTF_8);
        return new FeedServer(map(Json.parse(text)), port);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        int port;
        if (args.length > 0) {
            port = Integer.parseInt(args[0]);
        } else {
            String xml = new String(Files.readAllBytes(Paths.get("src/main/res/values/config.xml")), StandardCharsets.UTF_8);
            Matcher m = Pattern.compile("name=\"feed_base_url\"[^>]*>([^<]+)<").matcher(xml);
            if (!m.find()) throw new IOException("feed_base_url not found in config.xml");
            port = URI.create(m.group(1).trim()).getPort();
        }
        System.out.println("Feed server at http://localhost:" + start(port).port() + "/");
    }

    private void handle(HttpExchange x) throws IOException {
        try {
            String host = x.getRequestHeaders().getFirst("Host");
            String base = "http://" + (host != null ? host : "localhost:" + port()) + "/";
            String[] p = x.getRequestURI().getPath().substring(1).split("/");
            String path = String.join("/", p);
            Map<String, Object> e;
            if (path.equals("api/v1/root/json")) {
                List<Object> out = new ArrayList<>();
                for (Object o : shelves) {
                    Map<String, Object> sh = new LinkedHashMap<>(map(o));
                    List<Object> items = new ArrayList<>();
                    for (Object ref : (List<?>) sh.get("items")) items.add(expand(String.valueOf(ref).split("/"), base));
                    sh.put("items", items);
                    out.add(sh);
                }
                Map<String, Object> feed = new LinkedHashMap<>();
                feed.put("shelves", out);
                json(x, feed);
            } else if (p.length == 5 && path.matches("api/v1/(series|episode)/-?\\d+/json") && lookup(Arrays.copyOfRange(p, 2, 4)) != null) {
                json(x, expand(Arrays.copyOfRange(p, 2, 4), base));
            } else if (p.length == 4 && p[0].equals("images") && p[3].endsWith(".png") && lookup(Arrays.copyOfRange(p, 1, 3)) != null
                    && KINDS.contains(p[3].substring(0, p[3].length() - 4))) {
                send(x, 200, "image/png", png((String) lookup(Arrays.copyOfRange(p, 1, 3)).get("color"),
                        SHADES[KINDS.indexOf(p[3].substring(0, p[3].length() - 4))]));
            } else if (p.length >= 3 && p[0].equals("hls") && (e = lookup(new String[]{"episode", p[1]})) != null) {
                hls(x, e, Arrays.copyOfRange(p, 2, p.length), base + "hls/" + p[1] + "/");
            } else if (p.length == 2 && p[0].equals("download") && p[1].endsWith(".mp4")
                    && (e = lookup(new String[]{"episode", p[1].substring(0, p[1].length() - 4)})) != null && e.containsKey("download_size")) {
                download(x, e);
            } else {
                send(x, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException ex) {
            send(x, 500, "text/plain", String.valueOf(ex).getBytes(StandardCharsets.UTF_8));
        } finally {
            x.close();
        }
    }

    /** {"series"|"episode", id} → catalog entry, or null. */
    private Map<String, Object> lookup(String[] ref) {
        if (ref.length != 2 || !ref[1].matches("-?\\d{1,18}")) return null;
        Map<Long, Map<String, Object>> all = ref[0].equals("series") ? series : ref[0].equals("episode") ? episodes : null;
        return all == null ? null : all.get(Long.parseLong(ref[1]));
    }

    private Map<String, Object> expand(String[] ref, String base) {
        Map<String, Object> c = lookup(ref);
        return ref[0].equals("series") ? series(c, base) : episode(c, base, true);
    }

    private Map<String, Object> item(String type, Map<String, Object> c, String base) {
        String kind = type.toLowerCase(Locale.ROOT);
        String img = base + "images/" + kind + "/" + c.get("id") + "/";
        Map<String, Object> o = new LinkedHashMap<>();
        o.put("type", type);
        o.put("id", c.get("id"));
        o.put("title", c.get("title"));
        o.put("description", c.get("description"));
        o.put("web_share_url", c.get("web_share_url"));
        o.put("created_at", c.get("created_at"));
        o.put("json_URL", base + "api/v1/" + kind + "/" + c.get("id") + "/json");
        o.put("landscape_thumbnail", obj("url", img + "card.png"));
        o.put("thumbnail", obj("url", img + "banner.png"));
        String date = String.valueOf(c.get("created_at")).substring(0, 10);
        o.put("analytics_tags", obj("CreatedDate", date, "PublicationDate", date));
        o.put("additional_assets", Arrays.asList(
                obj("key", "eco_detail_logo", "file", obj("url", img + "logo.png")),
                obj("key", "eco_sponsor_logo", "file", obj("url", img + "sponsor.png")),
                obj("key", "eco_background", "file", obj("url", img + "background.png"))));
        return o;
    }

    private Map<String, Object> series(Map<String, Object> c, String base) {
        Map<String, Object> o = item("Series", c, base);
        List<?> eps = (List<?>) c.get("episodes");
        o.put("episode_count", eps.size());
        o.put("item_order", c.get("item_order"));
        o.put("hideSeriesHub", false);
        o.put("favoriteSeries", false);
        List<Object> out = new ArrayList<>();
        for (Object e : eps) out.add(episode(map(e), base, false));
        o.put("published_episodes", out);
        return o;
    }

    /** With related: the other episodes of its series under related_videos. */
    private Map<String, Object> episode(Map<String, Object> c, String base, boolean related) {
        Map<String, Object> o = item("Episode", c, base);
        o.put("series_id", c.get("series_id"));
        o.put("subtitle", c.get("subtitle"));
        o.put("episode_number", c.get("episode_number"));
        o.put("video_url", base + "hls/" + c.get("id") + "/master.m3u8");
        if (c.containsKey("download_size")) o.put("directDownload", base + "download/" + c.get("id") + ".mp4");
        o.put("showAsBanner", false);
        if (related) {
            List<Object> out = new ArrayList<>();
            for (Object e : (List<?>) series.get(((Number) c.get("series_id")).longValue()).get("episodes")) {
                if (e != c) out.add(episode(map(e), base, false));
            }
            o.put("related_videos", out);
        }
        return o;
    }

    /** master.m3u8, {height}p.m3u8, {height}p/{n}.ts, subs.m3u8, subs/{n}.vtt */
    private void hls(HttpExchange x, Map<String, Object> e, String[] p, String base) throws IOException {
        long ms = Math.round(((Number) e.get("duration")).doubleValue() * 1000);
        int segments = (int) ((ms + SEGMENT_MS - 1) / SEGMENT_MS);
        Map<String, Object> captions = e.containsKey("captions") ? map(e.get("captions")) : null;
        StringBuilder b = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n");
        String name = p[p.length - 1];
        String dir = p.length == 2 ? p[0] : name.replaceAll("\\.m3u8$", "");
        boolean subs = dir.equals("subs") && captions != null;
        boolean video = false;
        for (int[] v : VARIANTS) video |= dir.equals(v[1] + "p");
        if (p.length == 1 && name.equals("master.m3u8")) {
            if (captions != null) {
                b.append("#EXT-X-MEDIA:TYPE=SUBTITLES,GROUP-ID=\"subs\",NAME=\"").append(captions.get("name"))
                        .append("\",DEFAULT=NO,AUTOSELECT=YES,LANGUAGE=\"").append(captions.get("language"))
                        .append("\",URI=\"").append(base).append("subs.m3u8\"\n");
            }
            for (int[] v : VARIANTS) {
                b.append("#EXT-X-STREAM-INF:BANDWIDTH=").append(v[2]).append(",RESOLUTION=").append(v[0]).append('x').append(v[1])
                        .append(captions != null ? ",SUBTITLES=\"subs\"" : "").append('\n').append(base).append(v[1]).append("p.m3u8\n");
            }
            send(x, 200, "application/vnd.apple.mpegurl", bytes(b));
        } else if (p.length == 1 && name.endsWith(".m3u8") && (video || subs)) {
            String ext = subs ? ".vtt" : ".ts";
            b.append("#EXT-X-TARGETDURATION:").append(SEGMENT_MS / 1000).append("\n#EXT-X-MEDIA-SEQUENCE:0\n#EXT-X-PLAYLIST-TYPE:VOD\n");
            for (int i = 0; i < segments; i++) {
                b.append(String.format(Locale.ROOT, "#EXTINF:%.3f,\n", Math.min(SEGMENT_MS, ms - (long) i * SEGMENT_MS) / 1000.0))
                        .append(base).append(dir).append('/').append(i).append(ext).append('\n');
            }
            send(x, 200, "application/vnd.apple.mpegurl", bytes(b.append("#EXT-X-ENDLIST\n")));
        } else if (p.length == 2 && (video || subs) && name.matches("\\d{1,9}\\." + (subs ? "vtt" : "ts"))
                && Integer.parseInt(name.substring(0, name.indexOf('.'))) < segments) {
            int i = Integer.parseInt(name.substring(0, name.indexOf('.')));
            if (subs) {
                long end = Math.min(ms, (long) (i + 1) * SEGMENT_MS);
                send(x, 200, "text/vtt", bytes(new StringBuilder("WEBVTT\n\n").append(vttTime(i * (long) SEGMENT_MS)).append(" --> ")
                        .append(vttTime(end)).append('\n').append(e.get("title")).append('\n')));
            } else {
                byte[] packet = new byte[188];
                packet[0] = 0x47;
                send(x, 200, "video/mp2t", packet);
            }
        } else {
            send(x, 404, "text/plain", bytes(new StringBuilder("Not found")));
        }
    }

    /** A file of exactly download_size bytes: "#MEDIA duration_ms=<n>\n", then filler. */
    private void download(HttpExchange x, Map<String, Object> e) throws IOException {
        long size = ((Number) e.get("download_size")).longValue();
        byte[] head = ("#MEDIA duration_ms=" + Math.round(((Number) e.get("duration")).doubleValue() * 1000) + "\n")
                .getBytes(StandardCharsets.US_ASCII);
        x.getResponseHeaders().set("Content-Type", "video/mp4");
        x.sendResponseHeaders(200, size == 0 ? -1 : size);
        OutputStream out = x.getResponseBody();
        byte[] buf = new byte[8192];
        for (long done = 0; done < size; ) {
            int n = (int) Math.min(buf.length, size - done);
            Arrays.fill(buf, (byte) '.');
            if (done < head.length) System.arraycopy(head, (int) done, buf, 0, (int) Math.min(n, head.length - done));
            out.write(buf, 0, n);
            done += n;
        }
    }

    private static String vttTime(long ms) {
        return String.format(Locale.ROOT, "%02d:%02d:%02d.%03d", ms / 3600000, ms / 60000 % 60, ms / 1000 % 60, ms % 1000);
    }

    private static byte[] png(String color, int shade) throws IOException {
        int rgb = Integer.decode(color), out = 0;
        for (int shift = 0; shift <= 16; shift += 8) {
            int c = rgb >> shift & 0xff;
            c = shade >= 0 ? c + (255 - c) * shade / 100 : c * (100 + shade) / 100;
            out |= c << shift;
        }
        BufferedImage img = new BufferedImage(320, 180, BufferedImage.TYPE_INT_RGB);
        int[] row = new int[320];
        Arrays.fill(row, out);
        for (int y = 0; y < 180; y++) img.setRGB(0, y, 320, 1, row, 0, 320);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(img, "png", bytes);
        return bytes.toByteArray();
    }

    private static void json(HttpExchange x, Object value) throws IOException {
        StringBuilder b = new StringBuilder();
        Json.write(value, b);
        send(x, 200, "application/json", bytes(b));
    }

    private static void send(HttpExchange x, int code, String type, byte[] body) throws IOException {
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        x.getResponseBody().write(body);
    }

    private static byte[] bytes(CharSequence s) {
        return s.toString().getBytes(StandardCharsets.UTF_8);
    }

    private static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> map(Object o) {
        return (Map<String, Object>) o;
    }

    private static long id(Map<String, Object> m) {
        return ((Number) m.get("id")).longValue();
    }

    /** Minimal JSON: objects → LinkedHashMap, arrays → ArrayList, numbers → Long or Double. */
    static final class Json {
        private final String s;
        private int i;

        private Json(String s) {
            this.s = s;
        }

        static Object parse(String s) {
            Json j = new Json(s);
            Object v = j.value();
            if (j.ws() != s.length()) throw new IllegalArgumentException("Trailing JSON at " + j.i);
            return v;
        }

        private int ws() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
            return i;
        }

        private boolean eat(char c) {
            if (ws() < s.length() && s.charAt(i) == c) {
                i++;
                return true;
            }
            return false;
        }

        private void expect(char c) {
            if (!eat(c)) throw new IllegalArgumentException("Expected '" + c + "' at " + i);
        }

        private Object value() {
            ws();
            if (eat('{')) {
                Map<String, Object> m = new LinkedHashMap<>();
                if (eat('}')) return m;
                do {
                    String k = string();
                    expect(':');
                    m.put(k, value());
                } while (eat(','));
                expect('}');
                return m;
            }
            if (eat('[')) {
                List<Object> l = new ArrayList<>();
                if (eat(']')) return l;
                do l.add(value()); while (eat(','));
                expect(']');
                return l;
            }
            if (i < s.length() && s.charAt(i) == '"') return string();
            for (Object lit : new Object[]{true, false, null}) {
                if (s.startsWith(String.valueOf(lit), i)) {
                    i += String.valueOf(lit).length();
                    return lit;
                }
            }
            int st = i;
            while (i < s.length() && "+-.eE0123456789".indexOf(s.charAt(i)) >= 0) i++;
            String n = s.substring(st, i);
            if (n.isEmpty()) throw new IllegalArgumentException("Unexpected JSON at " + i);
            return n.matches("-?\\d{1,18}") ? (Object) Long.parseLong(n) : (Object) Double.parseDouble(n);
        }

        private String string() {
            expect('"');
            StringBuilder b = new StringBuilder();
            for (char c; (c = s.charAt(i++)) != '"'; ) {
                if (c == '\\') {
                    c = s.charAt(i++);
                    int k = "bfnrt".indexOf(c);
                    if (c == 'u') {
                        c = (char) Integer.parseInt(s.substring(i, i + 4), 16);
                        i += 4;
                    } else if (k >= 0) {
                        c = "\b\f\n\r\t".charAt(k);
                    }
                }
                b.append(c);
            }
            return b.toString();
        }

        static void write(Object v, StringBuilder b) {
            if (v instanceof Map) {
                b.append('{');
                String sep = "";
                for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                    b.append(sep);
                    write(String.valueOf(e.getKey()), b);
                    b.append(':');
                    write(e.getValue(), b);
                    sep = ",";
                }
                b.append('}');
            } else if (v instanceof List) {
                b.append('[');
                String sep = "";
                for (Object o : (List<?>) v) {
                    write(o, b.append(sep));
                    sep = ",";
                }
                b.append(']');
            } else if (v instanceof String) {
                b.append('"');
                for (char c : ((String) v).toCharArray()) {
                    if (c == '"' || c == '\\') b.append('\\').append(c);
                    else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
                    else b.append(c);
                }
                b.append('"');
            } else {
                b.append(v);
            }
        }
    }
}
