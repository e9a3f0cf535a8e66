package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * The replacement server's emoji-zip endpoint, from the file it ships: emoji/one_zip answers
 * {"errno":0,"data":"[{zip: URL, zip_md5: MD5}]"} for ROOT/emoji/emojipng.zip (the emoji images named as the app's
 * emoji/emoji_map.json names them), served as emoji/emojipng.zip by the server's file handler;
 * emoji/skin_zip answers {"errno":0,"data":"{zip: URL, zip_md5: MD5}"} for ROOT/emoji/emojiSkin.zip
 * (the skin tones: emoji_color_map.json, each emoji's tones, and emoji_map.json, each tone's image).
 * Runs and tests that need it call install(server) after ReplacementServer.start.
 */
public final class EmojiEndpoints {
    private EmojiEndpoints() {
    }

    public static void install(final ReplacementServer server) {
        final File root = server.root;
        server.route("/emoji/one_zip", request -> ReplacementServer.Response.json(
                oneZip(new File(root, "emoji/emojipng.zip"), server.getBaseUrl())));
        server.route("/emoji/skin_zip", request -> ReplacementServer.Response.json(
                skinZip(new File(root, "emoji/emojiSkin.zip"), server.getBaseUrl())));
    }

    static String skinZip(File zip, String baseUrl) throws IOException {
        JsonObject entry = new JsonObject();
        entry.addProperty("zip", baseUrl + "emoji/" + zip.getName());
        entry.addProperty("zip_md5", ReplacementServer.md5(Files.readAllBytes(zip.toPath())));
        JsonObject response = new JsonObject();
        response.addProperty("errno", 0);
        response.addProperty("data", entry.toString());
        return response.toString();
    }

    static String oneZip(File zip, String baseUrl) throws IOException {
        JsonObject entry = new JsonObject();
        entry.addProperty("zip", baseUrl + "emoji/" + zip.getName());
        entry.addProperty("zip_md5", ReplacementServer.md5(Files.readAllBytes(zip.toPath())));
        JsonArray list = new JsonArray();
        list.add(entry);
        JsonObject response = new JsonObject();
        response.addProperty("errno", 0);
        response.addProperty("data", list.toString());
        return response.toString();
    }
}
