package server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The replacement server's sticker-prediction endpoint, from the file it ships:
 * sticker/predict_config answers {"errno":0,"data":{md5, ...}} with ROOT/sticker/predict_config.json
 * as data ("{base}" in it becomes this server's address) and md5 that file's digest.
 * Runs and tests that need it call install(server) after ReplacementServer.start.
 */
public final class StickerEndpoints {
    private StickerEndpoints() {
    }

    public static void install(final ReplacementServer server) {
        final File root = server.root;
        server.route("/sticker/predict_config", request -> ReplacementServer.Response.json(
                predictConfig(new File(root, "sticker/predict_config.json"), server.getBaseUrl())));
    }

    static String predictConfig(File file, String baseUrl) throws IOException {
        byte[] bytes = Files.readAllBytes(file.toPath());
        JsonObject data = JsonParser.parseString(
                new String(bytes, StandardCharsets.UTF_8).replace("{base}", baseUrl)).getAsJsonObject();
        data.addProperty("md5", ReplacementServer.md5(bytes));
        JsonObject response = new JsonObject();
        response.addProperty("errno", 0);
        response.add("data", data);
        return response.toString();
    }
}
