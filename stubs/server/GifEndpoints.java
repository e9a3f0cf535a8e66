package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Locale;

/**
 * The replacement server's GIF endpoints, from the GIF files it ships in ROOT/gif (served as
 * gif/NAME.gif by the server's file handler):
 * <ul>
 * <li>gif/list and gif/trending: the GIF panel's pages, as
 * {"gifs":[{id, sourceurl, sourceurl_medium, sourceurl_large, resourceType}], "pagination":
 * {"next":""}}; trending also carries the same page as "data" with errno 0. A request for a later
 * page (id or pos given) gets an empty list: all files fit on the first page.</li>
 * <li>gif/search: a search's hash tags, as a JSON array of words: the names of the files whose
 * name contains q.</li>
 * <li>gif/remote: the GIF provider, in the results form, {"results":[{id, media:[{tinygif,
 * mediumgif, gif: {url, size}, mp4: {url: ""}}]}], "next":N} (no MP4s are shipped): with q the
 * files whose name contains q, without it every file, "next" the offset after the first page; a
 * later page (pos given) is empty.</li>
 * <li>gif/report: accepts a share/search report.</li>
 * <li>search/gif_sug?q=QUERY&amp;limit=N: the search popup's GIF suggestions, the names of the
 * files that start with q (up to limit), as {"errno":0,"data":[NAME,...]}.</li>
 * <li>/ with w and h: the hot tags, one per file name; / without them stays the messages file.</li>
 * </ul>
 * Runs and tests that need these call install(server) after ReplacementServer.start.
 */
public final class GifEndpoints {
    private GifEndpoints() {
    }

    public static void install(final ReplacementServer server) {
        final File root = server.root;
        server.route("/gif/list", request -> ReplacementServer.Response.json(
                page(root, server.getBaseUrl(), request.param("id") != null, false)));
        server.route("/gif/trending", request -> ReplacementServer.Response.json(
                page(root, server.getBaseUrl(), request.param("id") != null, true)));
        server.route("/gif/search", request -> ReplacementServer.Response.json(
                tags(root, request.param("q"))));
        server.route("/gif/remote", request -> ReplacementServer.Response.json(
                remote(root, server.getBaseUrl(), request.param("q"), request.param("pos"))));
        server.route("/search/gif_sug", request -> ReplacementServer.Response.json(
                suggestions(root, request.param("q"), request.param("limit"))));
        server.route("/gif/report", request -> ReplacementServer.Response.json("{\"errno\":0}"));
        // The GIF panel's hot tags are asked of the root with w and h; the root's other requests
        // keep getting the messages file.
        server.route("/", request -> request.param("w") != null && request.param("h") != null
                ? ReplacementServer.Response.json(hotTags(root))
                : new ReplacementServer.Response(200, "application/json; charset=utf-8",
                        java.nio.file.Files.readAllBytes(new File(root, "messages.json").toPath())));
    }

    /** One hot tag per shipped file's name, as {"errno":0, "data": "[{keyword}]"}. */
    static String hotTags(File root) {
        JsonArray tags = new JsonArray();
        for (File file : gifFiles(root)) {
            JsonObject tag = new JsonObject();
            tag.addProperty("keyword", name(file));
            tags.add(tag);
        }
        JsonObject response = new JsonObject();
        response.addProperty("errno", 0);
        response.addProperty("data", tags.toString());
        return response.toString();
    }

    static String page(File root, String baseUrl, boolean later, boolean withData) {
        JsonArray gifs = new JsonArray();
        if (!later) {
            for (File file : gifFiles(root)) {
                String url = baseUrl + "gif/" + file.getName();
                JsonObject gif = new JsonObject();
                gif.addProperty("id", name(file));
                gif.addProperty("sourceurl", url);
                gif.addProperty("sourceurl_medium", url);
                gif.addProperty("sourceurl_large", url);
                gif.addProperty("resourceType", "facemoji");
                gifs.add(gif);
            }
        }
        JsonObject pagination = new JsonObject();
        pagination.addProperty("next", "");
        JsonObject page = new JsonObject();
        page.add("gifs", gifs);
        page.add("pagination", pagination);
        if (withData) {
            JsonObject response = page.deepCopy();
            response.addProperty("errno", 0);
            response.addProperty("data", page.toString());
            return response.toString();
        }
        return page.toString();
    }

    /** The hash tags of a search: the names of the files whose name contains q. */
    static String tags(File root, String query) {
        String q = query == null ? "" : query.trim().toLowerCase(Locale.ROOT);
        JsonArray tags = new JsonArray();
        for (File file : gifFiles(root)) {
            if (name(file).toLowerCase(Locale.ROOT).contains(q)) {
                tags.add(name(file));
            }
        }
        return tags.toString();
    }

    static String results(File root, String baseUrl, String query) {
        String q = query == null ? "" : query.trim().toLowerCase(Locale.ROOT);
        JsonArray results = new JsonArray();
        for (File file : gifFiles(root)) {
            if (!name(file).toLowerCase(Locale.ROOT).contains(q)) {
                continue;
            }
            JsonObject media = new JsonObject();
            for (String format : new String[]{"tinygif", "mediumgif", "gif"}) {
                JsonObject entry = new JsonObject();
                entry.addProperty("url", baseUrl + "gif/" + file.getName());
                entry.addProperty("size", file.length());
                media.add(format, entry);
            }
            JsonObject mp4 = new JsonObject();
            mp4.addProperty("url", "");
            media.add("mp4", mp4);
            JsonArray mediaList = new JsonArray();
            mediaList.add(media);
            JsonObject result = new JsonObject();
            result.addProperty("id", name(file));
            result.add("media", mediaList);
            results.add(result);
        }
        JsonObject response = new JsonObject();
        response.add("results", results);
        response.addProperty("next", "");
        return response.toString();
    }

    static String suggestions(File root, String query, String limit) {
        String q = query == null ? "" : query.trim().toLowerCase(Locale.ROOT);
        int max = isEmpty(limit) ? 10 : Integer.parseInt(limit);
        JsonArray data = new JsonArray();
        for (File file : gifFiles(root)) {
            if (!q.isEmpty() && name(file).toLowerCase(Locale.ROOT).startsWith(q) && data.size() < max) {
                data.add(name(file));
            }
        }
        JsonObject response = new JsonObject();
        response.addProperty("errno", 0);
        response.add("data", data);
        return response.toString();
    }

    /**
     * The GIF provider's answer, always in the results form: the files matching q (all without
     * q) on the first page, with "next" the offset of the page after it; nothing after that.
     */
    static String remote(File root, String baseUrl, String query, String pos) {
        JsonObject response = com.google.gson.JsonParser.parseString(results(root, baseUrl, query)).getAsJsonObject();
        if (!isEmpty(pos)) {
            response.add("results", new JsonArray());
            response.addProperty("next", "");
        } else {
            response.addProperty("next", String.valueOf(response.getAsJsonArray("results").size()));
        }
        return response.toString();
    }

    private static File[] gifFiles(File root) {
        File[] files = new File(root, "gif").listFiles((dir, name) -> name.endsWith(".gif"));
        if (files == null) {
            return new File[0];
        }
        Arrays.sort(files);
        return files;
    }

    private static String name(File file) {
        return file.getName().substring(0, file.getName().length() - ".gif".length());
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
