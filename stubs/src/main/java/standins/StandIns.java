/* Stand-in for The Movie Database's web API v3 (api.themoviedb.org), its image host (image.tmdb.org),
 * YouTube's thumbnail host (img.youtube.com) and a torrent index site (your-torrent-index.example), served
 * over HTTPS on 127.0.0.1:443. Used only for tests and local runs. Every answer is computed from
 * stubs/data.json and the request; dates are day offsets from the server's today. */
package standins;

import com.sun.net.httpserver.*;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.KeyStore;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import org.json.JSONArray;
import org.json.JSONObject;

public class StandIns {
    static final String INDEX = "https://your-torrent-index.example";
    static final Map<Integer, JSONObject> movies = new LinkedHashMap<>(), shows = new LinkedHashMap<>(),
            people = new LinkedHashMap<>(), catalog = new LinkedHashMap<>();
    static JSONObject genres;
    static Map<Integer, String> hashes;
    static final Map<String, byte[]> images = new ConcurrentHashMap<>();

    public static void main(String[] args) throws Exception {
        Path dir = Paths.get(args.length > 0 ? args[0] : "stubs");
        JSONObject d = new JSONObject(Files.readString(dir.resolve("data.json")));
        genres = d.getJSONObject("genres");
        rows(d, "movie", movies);
        rows(d, "show", shows);
        for (String id : d.getJSONObject("extras").keySet()) {
            JSONObject e = d.getJSONObject("extras").getJSONObject(id);
            for (String k : e.keySet()) movies.get(Integer.valueOf(id)).put(k, e.get(k));
        }
        load(d, "people", people);
        load(d, "catalog", catalog);
        hashes = Seeder.start(dir.resolve(".work/seed"), d.getJSONArray("catalog"));
        System.out.println("seeding " + hashes.size() + " torrents on 127.0.0.1:" + Seeder.PORT);

        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(dir.resolve(".work/keystore.p12"))) {
            ks.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 64);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.setExecutor(Executors.newFixedThreadPool(8));
        server.createContext("/", StandIns::handle);
        server.start();
        System.out.println("HTTPS stand-ins listening on 127.0.0.1:443");
    }

    /** Rows of d[kind + "s"] keyed by the names in d[kind + "_columns"]. */
    static void rows(JSONObject d, String kind, Map<Integer, JSONObject> into) {
        JSONArray cols = d.getJSONArray(kind + "_columns");
        for (Object r : d.getJSONArray(kind + "s")) {
            JSONObject o = new JSONObject();
            for (int i = 0; i < cols.length(); i++) o.put(cols.getString(i), ((JSONArray) r).get(i));
            into.put(o.getInt("id"), o);
        }
    }

    static void load(JSONObject d, String key, Map<Integer, JSONObject> into) {
        for (Object o : d.getJSONArray(key)) into.put(((JSONObject) o).getInt("id"), (JSONObject) o);
    }

    // ---- dispatch ----

    static void handle(HttpExchange x) {
        try {
            String host = Optional.ofNullable(x.getRequestHeaders().getFirst("Host")).orElse("").replaceAll(":\\d+$", "").toLowerCase();
            String path = x.getRequestURI().getRawPath();
            Map<String, String> q = query(x.getRequestURI().getRawQuery());
            if (host.equals("image.tmdb.org") || path.startsWith("/t/p/")) {
                String file = path.substring(path.lastIndexOf('/') + 1);
                // Every image is a small flat-coloured PNG chosen by the file-name prefix, so
                // /t/p/w500/poster-m131.jpg gives the 60x90 poster colour, and the size segment
                // and the .jpg extension are ignored; image.tmdb.org instead sends the actual
                // picture as a JPEG scaled to the requested size.
                send(x, 200, "image/png", image(file.contains("-") ? file.substring(0, file.indexOf('-')) : "other"));
            } else if (host.equals("img.youtube.com") || path.startsWith("/vi/")) {
                // img.youtube.com sends a JPEG frame of each video, but here every thumbnail is
                // the same red PNG.
                send(x, 200, "image/png", image("video"));
            } else if (host.equals("your-torrent-index.example") || path.equals("/search") || path.startsWith("/torrent/")) {
                index(x, path, q);
            } else if (!path.startsWith("/3/")) {
                json(x, 404, error(34, "The resource you requested could not be found."));
            } else if (q.getOrDefault("api_key", "").isEmpty()) {
                json(x, 401, error(7, "Invalid API key: You must be granted a valid key."));
            } else {
                JSONObject r = api(path.substring(3).split("/"), q);
                if (r == null) json(x, 404, error(34, "The resource you requested could not be found."));
                else json(x, 200, r);
            }
        } catch (Exception e) {
            e.printStackTrace();
            try { send(x, 500, "text/plain", ("stand-in error: " + e).getBytes(StandardCharsets.UTF_8)); } catch (Exception ignored) { }
        } finally {
            x.close();
        }
    }

    static Map<String, String> query(String raw) {
        Map<String, String> m = new HashMap<>();
        if (raw != null) for (String kv : raw.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) m.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
        return m;
    }

    // ---- TMDB API ----

    static JSONObject api(String[] p, Map<String, String> q) {
        int page = Math.max(1, num(q.get("page"), 1));
        String kind = p[0], what = p.length > 1 ? p[1] : "";
        Comparator<JSONObject> byPop = Comparator.comparingDouble((JSONObject o) -> -o.getDouble("pop")).thenComparingInt(o -> o.getInt("id"));
        Comparator<JSONObject> byVote = Comparator.comparingDouble((JSONObject o) -> -o.getDouble("vote")).thenComparing(byPop);
        if (p.length == 2 && kind.equals("movie")) switch (what) {
            case "popular": return page(movies.values(), o -> true, byPop, page, StandIns::movie);
            case "top_rated": return page(movies.values(), o -> true, byVote, page, StandIns::movie);
            case "upcoming": return page(movies.values(), o -> days(o) > 0,
                    Comparator.comparingLong(StandIns::days).thenComparing(byPop), page, StandIns::movie);
            case "now_playing": return page(movies.values(), o -> days(o) <= 0 && days(o) >= -42,
                    Comparator.comparingLong((JSONObject o) -> -days(o)).thenComparing(byPop), page, StandIns::movie);
        }
        if (p.length == 2 && kind.equals("tv")) switch (what) {
            case "popular": return page(shows.values(), o -> true, byPop, page, StandIns::show);
            case "top_rated": return page(shows.values(), o -> true, byVote, page, StandIns::show);
            case "on_the_air": return page(shows.values(), o -> !o.isNull("next") && o.getInt("next") <= 7, byPop, page, StandIns::show);
            case "airing_today": return page(shows.values(), o -> !o.isNull("next") && o.getInt("next") == 0, byPop, page, StandIns::show);
        }
        if (kind.equals("search") && what.equals("multi") && p.length == 2) return search(q.getOrDefault("query", ""), page);
        int id = num(what, -1);
        if (kind.equals("movie") && movies.containsKey(id)) {
            JSONObject m = movies.get(id);
            if (p.length == 2) return full(m);
            if (p.length == 3 && p[2].equals("credits")) return credits(m);
            if (p.length == 3 && p[2].equals("recommendations"))
                return page(movies.values(), o -> o != m && o.getString("genre").equals(m.getString("genre")), byPop, page, StandIns::movie);
            if (p.length == 3 && p[2].equals("videos")) {
                JSONArray r = new JSONArray(), v = m.optJSONArray("videos");
                for (int i = 0; v != null && i < v.length(); i++) {
                    JSONArray e = v.getJSONArray(i);
                    // Each video is always English and US, size 1080 and official, whatever its
                    // row says, whereas TMDB reports these per video.
                    r.put(new JSONObject().put("id", "v" + id + "x" + i).put("iso_639_1", "en").put("iso_3166_1", "US")
                            .put("key", e.getString(0)).put("name", e.getString(1)).put("site", "YouTube")
                            .put("size", 1080).put("type", e.getString(2)).put("official", true));
                }
                return new JSONObject().put("id", id).put("results", r);
            }
        }
        if (kind.equals("tv") && shows.containsKey(id) && p.length == 2) return fullShow(shows.get(id));
        if (kind.equals("person") && people.containsKey(id) && p.length == 2) {
            JSONObject pe = people.get(id);
            // deathday is always null and also_known_as is always empty here, while TMDB fills
            // them in from the person's record.
            return person(pe).put("birthday", pe.getString("birthday")).put("place_of_birth", pe.getString("place"))
                    .put("biography", pe.getString("bio")).put("deathday", JSONObject.NULL).put("also_known_as", new JSONArray());
        }
        return null;
    }

    static JSONObject page(Collection<JSONObject> all, Predicate<JSONObject> keep, Comparator<JSONObject> order, int page,
                           java.util.function.Function<JSONObject, JSONObject> render) {
        List<JSONObject> l = all.stream().filter(keep).sorted(order).collect(Collectors.toList());
        JSONArray r = new JSONArray();
        for (int i = (page - 1) * 20; i < Math.min(l.size(), page * 20L); i++) r.put(render.apply(l.get(i)));
        return new JSONObject().put("page", page).put("total_results", l.size())
                .put("total_pages", Math.max(1, (l.size() + 19) / 20)).put("results", r);
    }

    static JSONObject search(String query, int page) {
        String s = query.trim().toLowerCase();
        Predicate<String> hit = t -> !s.isEmpty() && t.toLowerCase().contains(s);
        List<JSONObject> all = new ArrayList<>();
        for (JSONObject m : movies.values())
            if (hit.test(m.getString("title")) || hit.test(m.optString("orig"))) all.add(m);
        for (JSONObject m : shows.values())
            if (hit.test(m.getString("name")) || hit.test(m.optString("orig"))) all.add(m);
        for (JSONObject m : people.values()) if (hit.test(m.getString("name"))) all.add(m);
        return page(all, o -> true, Comparator.comparingDouble((JSONObject o) -> -o.getDouble("pop")).thenComparingInt(o -> o.getInt("id")),
                page, o -> o.has("title") ? movie(o).put("media_type", "movie")
                        : o.has("first") ? show(o).put("media_type", "tv") : searchPerson(o));
    }

    static long days(JSONObject m) {
        return m.get("rel") instanceof String ? ChronoUnit.DAYS.between(LocalDate.now(), LocalDate.parse(m.getString("rel"))) : m.getInt("rel");
    }

    static String day(long offset) {
        return LocalDate.now().plusDays(offset).toString();
    }

    static JSONObject common(JSONObject o, String prefix) {
        int id = o.getInt("id");
        // genre_ids always holds exactly one id, the genre of the data row, whereas TMDB lists
        // every genre of the title.
        return new JSONObject().put("id", id).put("overview", o.getString("overview")).put("original_language", o.getString("lang"))
                .put("popularity", o.getDouble("pop")).put("vote_average", o.getDouble("vote")).put("vote_count", o.getInt("votes"))
                .put("poster_path", "/poster-" + prefix + id + ".jpg").put("backdrop_path", "/backdrop-" + prefix + id + ".jpg")
                .put("genre_ids", new JSONArray().put(genres.getInt(o.getString("genre")))).put("adult", false);
    }

    static JSONObject movie(JSONObject m) {
        return common(m, "m").put("title", m.getString("title")).put("original_title", orig(m, "title"))
                .put("release_date", day(days(m))).put("video", false);
    }

    static JSONObject show(JSONObject s) {
        return common(s, "t").put("name", s.getString("name")).put("original_name", orig(s, "name"))
                .put("first_air_date", day(s.getInt("first"))).put("origin_country", new JSONArray());
    }

    static String orig(JSONObject o, String titleKey) {
        return o.getString("orig").isEmpty() ? o.getString(titleKey) : o.getString("orig");
    }

    static JSONArray genreList(JSONObject o) {
        return new JSONArray().put(new JSONObject().put("id", genres.getInt(o.getString("genre"))).put("name", o.getString("genre")));
    }

    static JSONObject full(JSONObject m) {
        // runtime is made from the id, so id 131 gives 80 + 131 % 60 = 91 minutes, and tagline is
        // always empty; TMDB returns the film's own values for both.
        return movie(m).put("genres", genreList(m)).put("runtime", 80 + m.getInt("id") % 60).put("tagline", "")
                .put("status", days(m) > 0 ? "Post Production" : "Released");
    }

    static JSONObject fullShow(JSONObject s) {
        boolean on = !s.isNull("next");
        return show(s).put("genres", genreList(s)).put("in_production", on).put("status", on ? "Returning Series" : "Ended")
                .put("number_of_seasons", 1 - s.getInt("first") / 365)
                .put("next_episode_to_air", on ? new JSONObject().put("air_date", day(s.getInt("next"))) : JSONObject.NULL);
    }

    static JSONObject person(JSONObject p) {
        return new JSONObject().put("id", p.getInt("id")).put("name", p.getString("name")).put("profile_path", "/profile-p" + p.getInt("id") + ".jpg")
                .put("known_for_department", p.getString("dept")).put("popularity", p.getDouble("pop")).put("adult", false);
    }

    static JSONObject searchPerson(JSONObject p) {
        JSONArray known = new JSONArray();
        for (JSONObject m : movies.values())
            if (known.length() < 3 && (m.optJSONArray("cast") + "" + m.optJSONArray("crew")).contains("[" + p.getInt("id") + ","))
                known.put(movie(m).put("media_type", "movie"));
        return person(p).put("media_type", "person").put("known_for", known);
    }

    static JSONObject credits(JSONObject m) {
        JSONArray cast = new JSONArray(), crew = new JSONArray();
        for (String k : new String[] {"cast", "crew"}) {
            JSONArray l = m.optJSONArray(k);
            for (int i = 0; l != null && i < l.length(); i++) {
                JSONObject p = people.get(l.getJSONArray(i).getInt(0));
                String role = l.getJSONArray(i).getString(1);
                if (k.equals("cast")) cast.put(person(p).put("character", role).put("order", i).put("cast_id", i + 1));
                else crew.put(person(p).put("job", role).put("department", p.getString("dept")));
            }
        }
        return new JSONObject().put("id", m.getInt("id")).put("cast", cast).put("crew", crew);
    }

    static JSONObject error(int code, String msg) {
        return new JSONObject().put("status_code", code).put("status_message", msg).put("success", false);
    }

    // ---- torrent index ----

    static void index(HttpExchange x, String path, Map<String, String> q) throws Exception {
        StringBuilder b = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Torrent index</title></head><body>\n");
        if (path.equals("/search")) {
            String query = q.getOrDefault("q", "");
            String[] words = query.toLowerCase().trim().split("\\s+");
            b.append("<h1>Results for ").append(esc(query)).append("</h1>\n<table class=\"results\">\n")
                    .append("<tr><th>Name</th><th>Seeds</th><th>Leeches</th><th>Size</th></tr>\n");
            catalog.values().stream().sorted(Comparator.comparingInt((JSONObject e) -> -e.getInt("seeds")))
                    .filter(e -> !query.isBlank() && Arrays.stream(words).allMatch(w -> e.getString("name").toLowerCase().contains(w)))
                    .forEach(e -> b.append("<tr class=\"result\"><td class=\"name\"><a href=\"").append(INDEX).append("/torrent/")
                            .append(e.getInt("id")).append("\">").append(esc(e.getString("name"))).append("</a></td><td class=\"seeds\">")
                            .append(e.getInt("seeds")).append("</td><td class=\"leeches\">").append(e.getInt("leeches"))
                            .append("</td><td class=\"size\">").append(size(e.getInt("bytes"))).append("</td></tr>\n"));
            b.append("</table>\n");
        } else {
            JSONObject e = path.startsWith("/torrent/") ? catalog.get(num(path.substring(9), -1)) : null;
            if (e == null) {
                send(x, 404, "text/html; charset=utf-8", (b + "<h1>Not found</h1></body></html>").getBytes(StandardCharsets.UTF_8));
                return;
            }
            String name = e.getString("name");
            b.append("<h1>").append(esc(name)).append("</h1>\n<div class=\"info\">Size: ").append(size(e.getInt("bytes")))
                    .append(", seeds: ").append(e.getInt("seeds")).append(", leeches: ").append(e.getInt("leeches")).append("</div>\n")
                    .append("<div class=\"download\"><a href=\"magnet:?xt=urn:btih:").append(hashes.get(e.getInt("id")))
                    .append("&dn=").append(URLEncoder.encode(name, StandardCharsets.UTF_8).replace("+", "%20"))
                    .append("&x.pe=127.0.0.1:").append(Seeder.PORT).append("\">Magnet link</a></div>\n");
        }
        send(x, 200, "text/html; charset=utf-8", (b + "</body></html>\n").getBytes(StandardCharsets.UTF_8));
    }

    static String size(long bytes) {
        return bytes >= 1 << 20 ? String.format(Locale.ROOT, "%.1f MB", bytes / 1048576.0) : (bytes / 1024) + " KB";
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ---- images ----

    static byte[] image(String kind) {
        return images.computeIfAbsent(kind, k -> {
            int[] spec = switch (k) {
                case "poster" -> new int[] {60, 90, 0x3c5a9e};
                case "backdrop" -> new int[] {160, 90, 0x2e7d5b};
                case "profile" -> new int[] {60, 90, 0xb0703c};
                case "video" -> new int[] {120, 90, 0xb3282d};
                default -> new int[] {60, 90, 0x808080};
            };
            BufferedImage img = new BufferedImage(spec[0], spec[1], BufferedImage.TYPE_INT_RGB);
            java.awt.Graphics2D g = img.createGraphics();
            g.setColor(new Color(spec[2]));
            g.fillRect(0, 0, spec[0], spec[1]);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try { ImageIO.write(img, "png", out); } catch (Exception e) { throw new RuntimeException(e); }
            return out.toByteArray();
        });
    }

    // ---- helpers ----

    static int num(String s, int dflt) {
        try { return Integer.parseInt(s); } catch (Exception e) { return dflt; }
    }

    static void json(HttpExchange x, int code, JSONObject o) throws Exception {
        send(x, code, "application/json;charset=utf-8", o.toString().getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange x, int code, String type, byte[] body) throws Exception {
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(code, body.length);
        x.getResponseBody().write(body);
    }
}
