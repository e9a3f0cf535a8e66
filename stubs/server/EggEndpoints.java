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
 * eggs/popup?name=N answers {"errno":0,"data":"{name, share_content, type, zip}"} with
 * ROOT/eggs/popup/N.json and zip the address of ROOT/eggs/popup/N.zip (the share dialog's images),
 * or errno 1 where the server has no such popup.
 * Runs and tests that need it call install(server) after ReplacementServer.start.
 */
public final class EggEndpoints {
    private EggEndpoints() {
    }

    public static void install(final ReplacementServer server) {
        final File root = server.root;
        server.route("/eggs/data", request -> ReplacementServer.Response.json(
                data(new File(root, "eggs/eggs.json"), server.getBaseUrl(), request.param("md5"))));
        server.route("/eggs/popup", request -> ReplacementServer.Response.json(
                popup(new File(root, "eggs/popup"), server.getBaseUrl(), request.param("name"))));
    }

    static String popup(File folder, String baseUrl, String name) throws IOException {
        File file = new File(folder, name + ".json");
        JsonObject response = new JsonObject();
        if (name == null || name.contains("/") || !file.isFile()) {
            response.addProperty("errno", 1);
            return response.toString();
        }
        JsonObject popup = JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), "UTF-8")).getAsJsonObject();
        popup.addProperty("zip", baseUrl + "eggs/popup/" + name + ".zip");
        response.addProperty("errno", 0);
        response.addProperty("data", popup.toString());
        return response.toString();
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
