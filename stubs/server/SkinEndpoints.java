package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The replacement server's skin-store and custom-skin endpoints, from the files it ships:
 * <ul>
 * <li>skin/list: {"errno":0,"data":{"list":[...]}}, the store's skins, one entry per folder of ROOT/skin/gallery (a gallery skin:
 * its plain "config" names it by themeName), each with its icon and box images and the address
 * of its zip.</li>
 * <li>skin/gallery/ID.zip: that folder packed as the skin's download.</li>
 * <li>skin/custom: the custom-skin editor's resources by category (button, music, font, ...),
 * one entry per folder of ROOT/skin/custom/CATEGORY, each with its preview and zip addresses and
 * the zip's MD5.</li>
 * <li>skin/custom/CATEGORY/ITEM.zip: the shipped zip, or, where none ships, the item's folder
 * (but its preview) packed.</li>
 * </ul>
 * Runs and tests that need these call install(server) after ReplacementServer.start.
 */
public final class SkinEndpoints {
    private SkinEndpoints() {
    }

    public static void install(final ReplacementServer server) throws IOException {
        final File root = server.root;
        server.route("/skin/list", request -> ReplacementServer.Response.json(skinList(root, server.getBaseUrl())));
        server.route("/skin/custom", request -> ReplacementServer.Response.json(customResources(root, server.getBaseUrl())));
        for (File dir : folders(new File(root, "skin/gallery"))) {
            final File skin = dir;
            server.route("/skin/gallery/" + dir.getName() + ".zip",
                    request -> new ReplacementServer.Response(200, "application/zip", zip(skin)));
        }
        for (File category : folders(new File(root, "skin/custom"))) {
            for (File dir : folders(category)) {
                final File item = dir;
                if (!new File(category, dir.getName() + ".zip").isFile()) {
                    server.route("/skin/custom/" + category.getName() + "/" + dir.getName() + ".zip",
                            request -> new ReplacementServer.Response(200, "application/zip", zip(item)));
                }
            }
        }
    }

    static String skinList(File root, String baseUrl) throws IOException {
        JsonArray list = new JsonArray();
        int order = 0;
        for (File dir : folders(new File(root, "skin/gallery"))) {
            String name = themeName(new File(dir, "config"));
            if (name == null) {
                continue;
            }
            String base = baseUrl + "skin/gallery/" + dir.getName();
            JsonObject entry = new JsonObject();
            entry.addProperty("id", dir.getName());
            entry.addProperty("name", name);
            entry.addProperty("category", 1);
            entry.addProperty("subtype", 0);
            entry.addProperty("order", ++order);
            entry.addProperty("icon", base + "/res/drawable/skin_" + name + "_icon.png");
            entry.addProperty("box", base + "/res/drawable/skin_" + name + "_box.png");
            entry.addProperty("zip", base + ".zip");
            list.add(entry);
        }
        JsonObject page = new JsonObject();
        page.add("list", list);
        JsonObject reply = new JsonObject();
        reply.addProperty("errno", 0);
        reply.add("data", page);
        return reply.toString();
    }

    static String customResources(File root, String baseUrl) throws IOException {
        JsonObject data = new JsonObject();
        for (File category : folders(new File(root, "skin/custom"))) {
            JsonArray items = new JsonArray();
            for (File dir : folders(category)) {
                String base = baseUrl + "skin/custom/" + category.getName() + "/" + dir.getName();
                JsonObject vo = new JsonObject();
                vo.addProperty("id", dir.getName());
                vo.addProperty("title", dir.getName());
                vo.addProperty("icon", base + "/preview.png");
                vo.addProperty("preview_img_new", base + "/preview.png");
                vo.addProperty("zip", base + ".zip");
                File zip = new File(category, dir.getName() + ".zip");
                vo.addProperty("md5_zip", md5(zip.isFile() ? Files.readAllBytes(zip.toPath()) : zip(dir)));
                items.add(vo);
            }
            data.add(category.getName(), items);
        }
        JsonObject reply = new JsonObject();
        reply.add("data", data);
        return reply.toString();
    }

    /** The zip's MD5 in lower-case hex, which the app checks its download against. */
    private static String md5(byte[] zip) throws IOException {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : java.security.MessageDigest.getInstance("MD5").digest(zip)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }

    private static File[] folders(File parent) {
        File[] dirs = parent.listFiles(File::isDirectory);
        if (dirs == null) {
            return new File[0];
        }
        Arrays.sort(dirs);
        return dirs;
    }

    private static String themeName(File config) throws IOException {
        if (!config.isFile()) {
            return null;
        }
        for (String line : new String(Files.readAllBytes(config.toPath()), StandardCharsets.UTF_8).split("\n")) {
            if (line.startsWith("themeName=")) {
                return line.substring("themeName=".length()).trim();
            }
        }
        return null;
    }

    private static byte[] zip(File dir) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            add(zip, dir, "");
        }
        return out.toByteArray();
    }

    private static void add(ZipOutputStream zip, File file, String path) throws IOException {
        File[] children = file.listFiles();
        if (children == null) {
            ZipEntry entry = new ZipEntry(path);
            // A fixed time: the same files pack to the same bytes, so the catalogue's MD5 holds.
            entry.setTime(0);
            zip.putNextEntry(entry);
            zip.write(Files.readAllBytes(file.toPath()));
            zip.closeEntry();
            return;
        }
        if (!path.isEmpty()) {
            // A folder's own entry first, as zip tools write it.
            ZipEntry folder = new ZipEntry(path + "/");
            folder.setTime(0);
            zip.putNextEntry(folder);
            zip.closeEntry();
        }
        Arrays.sort(children);
        for (File child : children) {
            // A custom item's preview is served beside its zip, not in it.
            if (path.isEmpty() && child.getName().equals("preview.png")) {
                continue;
            }
            add(zip, child, path.isEmpty() ? child.getName() : path + "/" + child.getName());
        }
    }
}
