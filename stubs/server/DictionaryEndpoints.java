package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * The replacement server's dictionary and cloud-emoji endpoints, from the files it ships:
 * <ul>
 * <li>smallapp/dictDispatch/androidI18n/ownDictV4: the dictionary list, one entry per folder of
 * ROOT/dict (its sys.dic, and its emoji.dic where there is one), each with the address the file
 * is served at and its md5. A request whose md5 is the list's own gets an empty list.</li>
 * <li>emoji/translate?q=WORD: the emoji that stand for the word (or the phrase, its words joined
 * by "_"), from ROOT/emoji/cloud_emoji.txt ("e WORD EMOJI..." lines).</li>
 * </ul>
 * The dictionary files themselves are served as plain files (ROOT/dict/LANG/sys.dic). Runs and
 * tests that need these call install(server) after ReplacementServer.start.
 */
public final class DictionaryEndpoints {
    private DictionaryEndpoints() {
    }

    public static void install(final ReplacementServer server) {
        final File root = server.root;
        server.route("/smallapp/dictDispatch/androidI18n/ownDictV4",
                request -> ReplacementServer.Response.json(dictionaryList(root, server.getBaseUrl(), request.param("md5"))));
        server.route("/emoji/translate",
                request -> ReplacementServer.Response.json(emojiFor(root, request.param("q"))));
    }

    static String dictionaryList(File root, String baseUrl, String clientMd5) throws IOException {
        File[] dirs = new File(root, "dict").listFiles(File::isDirectory);
        if (dirs == null) {
            dirs = new File[0];
        }
        Arrays.sort(dirs);
        JsonArray list = new JsonArray();
            StringBuilder all = new StringBuilder();
            for (File dir : dirs) {
                File sys = new File(dir, "sys.dic");
                if (!sys.isFile()) {
                    continue;
                }
                JsonObject entry = new JsonObject();
                entry.addProperty("language", dir.getName());
                entry.add("sys", file(baseUrl, dir, sys, all));
                File emoji = new File(dir, "emoji.dic");
                if (emoji.isFile()) {
                    entry.add("emoji", file(baseUrl, dir, emoji, all));
                }
                list.add(entry);
        }
        String listMd5 = ReplacementServer.md5(all.toString().getBytes(StandardCharsets.UTF_8));
        JsonObject data = new JsonObject();
        data.addProperty("md5", listMd5);
        data.add("list", listMd5.equalsIgnoreCase(clientMd5) ? new JsonArray() : list);
        JsonObject answer = new JsonObject();
        answer.addProperty("errno", 0);
        answer.add("data", data);
        return answer.toString();
    }

    private static JsonObject file(String baseUrl, File dir, File file, StringBuilder all) throws IOException {
        String md5 = ReplacementServer.md5(Files.readAllBytes(file.toPath()));
        all.append(dir.getName()).append('/').append(file.getName()).append(':').append(md5).append('\n');
        JsonObject entry = new JsonObject();
        entry.addProperty("url", baseUrl + "dict/" + dir.getName() + "/" + file.getName());
        entry.addProperty("md5", md5);
        return entry;
    }

    static String emojiFor(File root, String query) throws IOException {
        List<String> found = new ArrayList<>();
        if (query != null && !query.trim().isEmpty()) {
            String key = query.trim().toLowerCase(Locale.ROOT).replaceAll("\\s+", "_");
            for (String line : Files.readAllLines(new File(root, "emoji/cloud_emoji.txt").toPath(), StandardCharsets.UTF_8)) {
                String[] f = line.trim().split("\\s+");
                if (f.length >= 3 && "e".equals(f[0]) && f[1].equals(key)) {
                    found.addAll(Arrays.asList(f).subList(2, f.length));
                }
            }
        }
        JsonArray combined = new JsonArray();
        for (String emoji : found) {
            combined.add(emoji);
        }
        JsonObject data = new JsonObject();
        data.add("combined", combined);
        JsonObject answer = new JsonObject();
        answer.addProperty("errno", 0);
        // The client reads "data" as a string holding JSON.
        answer.addProperty("data", data.toString());
        return answer.toString();
    }
}
