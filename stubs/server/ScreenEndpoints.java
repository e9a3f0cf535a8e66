package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The replacement server's endpoints for the settings, translate and web-search screens, from
 * the files it ships:
 * <ul>
 * <li>translate (POST query, from, to): the text translated word by word from
 * ROOT/translate/words.tsv ("FROM TO WORD TRANSLATION" lines, tab separated); a word the table
 * lacks stays as it is. "auto" as from takes any source language. Answer {"errno":0,"data":[TEXT]}.</li>
 * <li>translate/languages: the language lists, ROOT/translate/languages.json.</li>
 * <li>search/web_sug?hl=LANG&amp;q=QUERY: the words of ROOT/search/words.txt that start with the
 * query, in the suggestion service's form {"d":"[QUERY,[[WORD,0],...]]"}.</li>
 * <li>voice/config: the voice engines (model, pid and the speech service's url), ROOT/voice/config.json
 * with {base} standing for this server's address.</li>
 * <li>smallapp/ip/androidI18n/getRegion: the country this server stands in (the "app.server.region"
 * property, else the machine's default locale), {"errno":0,"data":{"country":CC}}.</li>
 * </ul>
 * Feedback (feedback/submit) is a plain POST: kept and answered {"errno":0}. Runs and tests that
 * need these call install(server) after ReplacementServer.start.
 */
public final class ScreenEndpoints {
    private ScreenEndpoints() {
    }

    public static void install(final ReplacementServer server) {
        final File root = server.root;
        server.route("/translate", request -> {
            Map<String, String> form = form(request.bodyText());
            return ReplacementServer.Response.json(translate(root, form.get("query"), form.get("from"), form.get("to")));
        });
        server.route("/translate/languages", request -> ReplacementServer.Response.json(
                new String(Files.readAllBytes(new File(root, "translate/languages.json").toPath()), StandardCharsets.UTF_8)));
        server.route("/search/web_sug", request -> ReplacementServer.Response.json(suggest(root, request.param("q"))));
        server.route("/voice/config", request -> ReplacementServer.Response.json(
                new String(Files.readAllBytes(new File(root, "voice/config.json").toPath()), StandardCharsets.UTF_8)
                        .replace("{base}", server.getBaseUrl())));
        server.route("/smallapp/ip/androidI18n/getRegion", request -> {
            JsonObject data = new JsonObject();
            data.addProperty("country", System.getProperty("app.server.region", Locale.getDefault().getCountry()));
            JsonObject answer = new JsonObject();
            answer.addProperty("errno", 0);
            answer.add("data", data);
            return ReplacementServer.Response.json(answer.toString());
        });
    }

    static Map<String, String> form(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    static String translate(File root, String query, String from, String to) throws IOException {
        JsonObject answer = new JsonObject();
        if (query == null || to == null) {
            answer.addProperty("errno", 1);
            return answer.toString();
        }
        Map<String, String> table = new HashMap<>();
        for (String line : Files.readAllLines(new File(root, "translate/words.tsv").toPath(), StandardCharsets.UTF_8)) {
            String[] f = line.split("\t");
            if (f.length == 4 && f[1].equals(to) && ("auto".equals(from) || f[0].equals(from))) {
                table.putIfAbsent(f[2].toLowerCase(Locale.ROOT), f[3]);
            }
        }
        StringBuilder out = new StringBuilder();
        for (String word : query.trim().split("\\s+")) {
            if (out.length() > 0) {
                out.append(' ');
            }
            String t = table.get(word.toLowerCase(Locale.ROOT));
            out.append(t != null ? t : word);
        }
        JsonArray data = new JsonArray();
        data.add(out.toString());
        answer.addProperty("errno", 0);
        answer.add("data", data);
        return answer.toString();
    }

    static String suggest(File root, String query) throws IOException {
        String q = query == null ? "" : query.trim().toLowerCase(Locale.ROOT);
        JsonArray items = new JsonArray();
        if (!q.isEmpty()) {
            List<String> words = Files.readAllLines(new File(root, "search/words.txt").toPath(), StandardCharsets.UTF_8);
            for (String word : words) {
                if (word.toLowerCase(Locale.ROOT).startsWith(q) && items.size() < 8) {
                    JsonArray item = new JsonArray();
                    item.add(word);
                    item.add(0);
                    items.add(item);
                }
            }
        }
        JsonArray d = new JsonArray();
        d.add(query == null ? "" : query);
        d.add(items);
        JsonObject answer = new JsonObject();
        answer.addProperty("d", d.toString());
        return answer.toString();
    }
}
