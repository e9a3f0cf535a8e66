package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * The replacement server's easter-egg endpoint, from the file it ships: eggs/data answers
 * {"errno":0,"data":"{md5, list}"} where list is ROOT/eggs/eggs.json with each icon and gif path
 * made a full address on this server, and md5 is that file's digest (the app downloads again only
 * when it changes). When the request's md5 already matches, the list is left out.
 * Runs and tests that need it call install(server) after ReplacementServer.start.
 */
public final class EggEndpoints {
    private EggEndpoints() {
    }

    public static void install(final ReplacementServer server) {
        final File root = server.root;
        server.route("/eggs/data", request -> ReplacementServer.Response.json(
                data(new File(root, "eggs/eggs.json"), server.getBaseUrl(), request.param("md5"))));
    }

    static String data(File file, String baseUrl, String localMd5) throws IOException {
        byte[] bytes = Files.readAllBytes(file.toPath());
        String md5 = ReplacementServer.md5(bytes);
        JsonObject raw = new JsonObject();
        raw.addProperty("md5", md5);
        if (!md5.equals(localMd5)) {
            JsonArray list = JsonParser.parseString(new String(bytes, "UTF-8")).getAsJsonArray();
            for (JsonElement egg : list) {
                absolute(egg.getAsJsonObject(), "icon", baseUrl);
                absolute(egg.getAsJsonObject(), "gif", baseUrl);
            }
            raw.add("list", list);
        }
        JsonObject response = new JsonObject();
        response.addProperty("errno", 0);
        response.addProperty("data", raw.toString());
        return response.toString();
    }

    private static void absolute(JsonObject egg, String key, String baseUrl) {
        if (!egg.has(key)) {
            return;
        }
        JsonArray urls = new JsonArray();
        for (JsonElement path : egg.getAsJsonArray(key)) {
            urls.add(baseUrl + path.getAsString());
        }
        egg.add(key, urls);
    }
}
