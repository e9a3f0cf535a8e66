/*
 * Static helpers for files, folders, Android assets and zip archives on the local file system.
 * Most methods catch their own I/O errors and report failure by returning false or null, while
 * unzip, extractZip, writeFile, createFile and clearDir can throw IOException to the caller.
 * createFile and ensureDir prepare a target path with its parent folders, and many of the copy,
 * write and append methods route their output through them. Each copy loop sizes its buffer with
 * getBufferSize, and both zip extractors pass every entry through validateZipEntry before writing
 * it. The class keeps no mutable state between calls.
 */
package app.util2;

import android.content.Context;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import app3.CommonApplication;
import util.Logger;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.Charset;
import java.text.DecimalFormat;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class FileUtils {

    /**
     * Shared charset constants for callers; US-ASCII and UTF-8 are charsets every Java platform
     * must support, so forName cannot fail here.
     */
    public final static Charset ASCII_CHARSET = Charset.forName("US-ASCII");
    public final static Charset UTF8_CHARSET = Charset.forName("UTF-8");

    /**
     * 目录大小
     */
    public static long getDirSize(File dir) {
        // Sums the byte lengths of all regular files below dir by recursing into subfolders; a
        // plain file yields its own length, and a missing path or null yields 0.
        if (dir == null) {
            return 0;
        }
        if (!dir.exists()) {
            return 0;
        }
        long dirSize = 0;
        if (dir.isDirectory()) {
            File[] files = dir.listFiles();
            // listFiles returns null when the folder cannot be listed, so such a folder adds 0
            // instead of failing. For example, a folder with files of 100 and 200 bytes plus a
            // subfolder holding a 50-byte file gives 350.
            if (files != null && files.length > 0) {
                for (int i = 0; i < files.length; i++) {
                    if (files[i].isDirectory()) {
                        dirSize += getDirSize(files[i]);
                    } else {
                        dirSize += files[i].length();
                    }
                }
            }
        } else if (dir.isFile()) {
            dirSize += dir.length();
        }
        return dirSize;
    }

    /**
     * 目录大小
     */
    public static long getPathSize(String dirPath) {
        // Empty or null paths give 0 without touching the file system; otherwise the size comes
        // from getDirSize, so a file path gives that file's length.
        if (TextUtils.isEmpty(dirPath)) {
            return 0;
        }
        File dir = new File(dirPath);
        return getDirSize(dir);
    }

    public static Uri getShareUri(Context context, File file) {
        // Returns null only for a null context or file.
        if (context == null || file == null) {
            return null;
        }
        Uri fileUri = Uri.fromFile(file);
        // From Android M upward a content Uri is built through FileProvider, with the authority
        // formed from the package name plus ".FileProvider", which must match a provider declared
        // for the app. If the file lies outside the provider's configured paths, getUriForFile
        // throws IllegalArgumentException, and the code logs it and falls back to the plain file
        // Uri built above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                return FileProvider.getUriForFile(context, context.getPackageName() + ".FileProvider", file);
            } catch (IllegalArgumentException e) {
                Logger.errorTag("FileUtils", "UriUtil.getShareUriFromFile() Error:" + e.getMessage());
            }
        }
        return fileUri;
    }

    /**
     * 获取目录的可用空间
     */
    public static long getUsableSpace(File dir) {
        // A null folder reports 0 bytes; otherwise File.getUsableSpace gives the bytes usable on
        // the partition holding dir.
        if (dir == null) {
            return 0;
        }
        return dir.getUsableSpace();
    }

    /**
     * 判断asset是否存在
     */
    public static boolean isAssetExists(Context context, String assetName) {
        // Delegates to AssetFileCache.assetExists; the name is an asset-relative path such as the
        // ones findResourceName builds.
        return AssetFileCache.assetExists(context, assetName);
    }

    /**
     * 目录存在但为空
     */
    public static boolean isEmptyDir(File dir) {
        // Returns true only for an existing folder with no entries; a missing path, a regular file
        // or null gives false. A null listing from dir.list also counts as empty.
        boolean isEmptyDir = false;
        if (dir != null) {
            if (dir.exists() && dir.isDirectory()) {
                String strList[] = dir.list();
                if (strList == null || strList.length == 0) {
                    isEmptyDir = true;
                }
            }
        }
        return isEmptyDir;
    }

    /**
     * zip解压
     */
    public static void unzip(String srcZipPath, String destDirName) throws IOException {
        // Null or empty arguments return quietly without extracting anything.
        if (srcZipPath == null || srcZipPath.equals("")) {
            return;
        }
        if (destDirName == null || destDirName.equals("")) {
            return;
        }

        File srcFile = new File(srcZipPath);
        // When SpaceChecker's check returns false, the method returns without extracting and
        // without throwing.
        SpaceChecker spaceChecker = new SpaceChecker(srcFile);
        if (!spaceChecker.check()) {
            return;
        }

        // The archive is read as a stream, so entries come in stored order, and the data read
        // after getNextEntry belongs to that entry until read returns -1.
        InputStream input = new FileInputStream(srcZipPath);
        ZipInputStream zipInput = new ZipInputStream(input);
        File destDir = new File(destDirName);
        // Destination folders are created up front so entries at the archive root have a parent to
        // land in.
        destDir.mkdirs();
        ZipEntry entry;

        try {
            while ((entry = zipInput.getNextEntry()) != null) {
                String name = entry.getName();
                // Each entry is checked before its folder or file is created. The IOException
                // thrown here is caught below, so a rejected entry ends the loop and reaches the
                // caller, and entries already written stay on disk.
                validateZipEntry(new File(destDir, entry.getName()), destDir.getAbsolutePath());
                // Directory entry names end with a slash, which the next step drops before the
                // folder is created; for "res/" the folder made is destDirName plus "res".
                if (entry.isDirectory()) {
                    //获取部件的文件夹名
                    name = name.substring(0, name.length() - 1);
                    File folder = new File(destDirName + File.separator + name);
                    folder.mkdirs();
                } else {
                    File file = new File(destDirName + File.separator + name);
                    // Parent folders are created here because a file entry can appear before, or
                    // without, an entry for its folder.
                    file.getParentFile().mkdirs();
                    file.createNewFile();
                    FileOutputStream fout = new FileOutputStream(file);
                    try {
                        int b;
                        // ZipInputStream.available returns 1 while the current entry has data left
                        // and 0 after it ends, so getBufferSize always gives an 8192-byte buffer
                        // here.
                        byte[] buf = new byte[getBufferSize(zipInput.available())];

                        // read returns -1 at the end of the current entry, not of the archive, so
                        // this loop copies exactly one entry's bytes.
                        while ((b = zipInput.read(buf)) != -1) {
                            fout.write(buf, 0, b);
                            fout.flush();
                        }
                    } finally {
                        fout.close();
                    }
                }
            }
        } catch (Exception e) {
            // Any failure inside the loop, including a rejected entry, is printed and, once the
            // archive is closed, thrown on to the caller.
            e.printStackTrace();
            zipInput.close();
            throw e;
        }
        // Normal completion also closes the archive stream, which closes the underlying
        // FileInputStream.
        zipInput.close();
    }

    /**
     * Read all lines of a reader into a String, joined by newlines.
     */
    public static String readReader(Reader reader) {
        // A null reader gives null and an empty one gives an empty string. Lines are joined with a
        // single "\n" and no trailing newline, so "a\r\nb\n" reads back as "a\nb".
        if (reader == null) {
            return null;
        }
        BufferedReader bufReader = null;
        try {
            bufReader = new BufferedReader(reader);
            StringBuilder builder = new StringBuilder();
            String line;
            while ((line = bufReader.readLine()) != null) {
                if (builder.length() > 0) {
                    builder.append("\n");
                }
                builder.append(line);
            }
            return builder.toString();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (bufReader != null) {
                try {
                    bufReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    public static String readFile(String filePath) {
        // Returns null for an empty path, a missing path or a folder; otherwise the text from
        // readReader, decoded with the default charset that FileReader uses.
        if (TextUtils.isEmpty(filePath)) {
            return null;
        }
        String rawText = null;
        FileReader reader = null;
        File file = new File(filePath);
        if (file.exists() && file.isFile()) {
            try {
                reader = new FileReader(file);
                rawText = FileUtils.readReader(reader);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return rawText;
    }

    public static String readFileAt(String filePath, String fileName) {
        // Same as readFile, but the file is resolved as fileName inside the folder filePath, and
        // both parts must be non-empty.
        if (TextUtils.isEmpty(filePath) || TextUtils.isEmpty(fileName)) {
            return null;
        }
        String rawText = null;
        FileReader reader = null;
        File file = new File(filePath, fileName);
        if (file.exists() && file.isFile()) {
            try {
                reader = new FileReader(file);
                rawText = FileUtils.readReader(reader);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return rawText;
    }

    public static boolean rename(String fromPath, String toPath) {
        // Returns File.renameTo's result, or false for an empty path on either side.
        if (TextUtils.isEmpty(fromPath) || TextUtils.isEmpty(toPath)) {
            return false;
        }
        return new File(fromPath).renameTo(new File(toPath));
    }

    /**
     * Write a String into a text file
     */
    public static boolean writeFile(String filePath, String rawText) throws IOException {

        // An empty path gives false. Errors from createFile while preparing the path are thrown to
        // the caller, whereas errors while writing are caught and reported as false.
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }

        // createFile makes the parent folders and an empty file if needed; the FileWriter below
        // then overwrites any existing content instead of appending.
        File file = createFile(filePath);

        FileWriter out = null;
        try {
            out = new FileWriter(file);
            out.write(rawText);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            IoUtils.closeQuietly(out);
        }
        return false;
    }

    public static int getBufferSize(int avaliable) {
        // Chooses 16384 bytes when at least 8192 are reported available and 8192 otherwise. For
        // example, 10000 gives 16384, while 0 or a negative value gives 8192.
        return (avaliable >= 0x2000) ? 0x4000 : 0x2000;
    }

    public static void extractZip(String srcZipPath, String destDirName) throws IOException {
        // Nothing happens for an empty source or destination path, or when SpaceChecker's check
        // returns false.
        if (!TextUtils.isEmpty(srcZipPath) && !TextUtils.isEmpty(destDirName)) {
            File srcFile = new File(srcZipPath);
            SpaceChecker spaceChecker = new SpaceChecker(srcFile);
            if (spaceChecker.check()) {
                // Set on failure so the finally block removes the partly extracted folder as well
                // as the archive.
                boolean ishouldDele = false;
                java.util.zip.ZipFile zipfile = null;
                ZipEntry entry = null;
                FileOutputStream fOutStream = null;
                DataOutputStream dataoutputstream = null;
                InputStream inputStream = null;
                String targetDirPath = destDirName;

                try {
                    File destDir = new File(destDirName);
                    // An existing destination is removed first, so the result holds only this
                    // archive's entries.
                    if (destDir.exists()) {
                        FileUtils.deletePath(destDirName);
                    }
                    destDir.mkdirs();
                    zipfile = new java.util.zip.ZipFile(srcZipPath);
                    // Slashes become the platform separator, and a leading "//" is replaced by "/"
                    // followed by the separator; entry paths get the same treatment below.
                    targetDirPath = destDirName.replace('/', File.separatorChar);
                    if (targetDirPath.startsWith("//")) {
                        targetDirPath = targetDirPath.replaceFirst("//", "/" + File.separatorChar);
                    }

                    for (Enumeration<? extends ZipEntry> entries = zipfile.entries(); entries.hasMoreElements(); ) {

                        entry = entries.nextElement();
                        // Entries are checked against destDir before anything is written for them;
                        // a rejected entry throws IOException, which the catch below turns into
                        // deleting the output folder and rethrowing.
                        validateZipEntry(new File(destDir, entry.getName()), destDir.getAbsolutePath());
                        if (entry.isDirectory()) {
                            // Directory entries only create their folder and skip the copy.
                            File dirFile = new File(targetDirPath + File.separator + entry.getName());
                            if (!dirFile.exists()) {
                                dirFile.mkdirs();
                            }
                            continue;
                        }

                        String fileName = entry.getName().replace('/', File.separatorChar);
                        if (fileName.startsWith("//")) {
                            fileName = fileName.replaceFirst("//", "/" + File.separatorChar);
                        }

                        // Folders in the entry's path are created from the part before the last
                        // separator; for "a/b/c.txt" that is "a/b/" under the target path.
                        int index = fileName.lastIndexOf(File.separatorChar);
                        if (index != -1) {
                            String dirPathTemp = fileName.substring(0, index + 1);
                            File dirFileTemp = new File(targetDirPath + File.separator + dirPathTemp);
                            if (!dirFileTemp.exists()) {
                                dirFileTemp.mkdirs();
                            }
                        }

                        // 解压文件
                        try {
                            // The destination keeps the entry's relative path under targetDirPath,
                            // and any file already there is replaced by a fresh empty one before
                            // copying.
                            File realFile = new File(entry.getName());
                            File desFile = new File(targetDirPath + File.separator + realFile.getPath());
                            if (desFile.exists()) {
                                desFile.delete();
                            }
                            desFile.createNewFile();
                            fOutStream = new FileOutputStream(desFile);
                            dataoutputstream = new DataOutputStream(fOutStream);
                            inputStream = zipfile.getInputStream(entry);

                            byte[] buffer = new byte[getBufferSize(inputStream.available())];
                            int satrt;
                            while ((satrt = inputStream.read(buffer)) != -1) {
                                dataoutputstream.write(buffer, 0, satrt);
                            }
                        } finally {
                            // Each entry's streams are closed once it is copied, so later entries
                            // do not leave earlier ones open; the outer finally closes the last
                            // ones again.
                            IoUtils.closeQuietly(fOutStream);
                            IoUtils.closeQuietly(dataoutputstream);
                            IoUtils.closeQuietly(inputStream);
                        }
                    }

                } catch (ArrayIndexOutOfBoundsException e1) {
                    // An ArrayIndexOutOfBoundsException is not rethrown: the output is removed and
                    // the call returns normally, while an IOException removes it and is then
                    // thrown.
                    ishouldDele = true;
                } catch (IOException e2) {
                    ishouldDele = true;
                    throw e2;
                } finally {
                    // 关闭流，必须关闭直接的流
                    if (zipfile != null) {
                        zipfile.close();
                    }
                    IoUtils.closeQuietly(fOutStream);
                    IoUtils.closeQuietly(dataoutputstream);
                    // Once the archive is closed, it is deleted whether extraction succeeded or
                    // failed.
                    FileUtils.deletePath(srcZipPath);// 删ZIP包
                    if (ishouldDele) {
                        FileUtils.deletePath(targetDirPath);
                        FileUtils.deletePath(srcZipPath);
                    }
                }
            }
        }
    }

    /**
     * 向文件中添加一行内容
     */
    public static void appendLine(String filePath, String line) {
        // createFile prepares parent folders and the file; if it throws, nothing is written. The
        // writer opens in append mode, so each call adds line followed by "\n" at the end of the
        // file.
        File file = null;
        try {
            file = createFile(filePath);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        if (file != null && !file.isFile()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        Writer writer = null;
        try {
            writer = new FileWriter(filePath, true);
            writer.write(line);
            writer.write("\n");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static void appendBytes(String filePath, byte[] b, boolean insertLine) {
        // Works like appendLine but for raw bytes: with insertLine true a "\n" is written before
        // b, not after, so the newline separates b from the file's earlier content.
        File file = null;
        try {
            file = createFile(filePath);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        if (file != null && !file.isFile()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(filePath, true);
            if (insertLine) {
                out.write("\n".getBytes());
            }
            out.write(b);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * asset 可能以原名、加 .xml 或加 .9 的名称存在，返回找到的文件名
     */
    public static String findResourceName(Context context, String filePath) {
        // Probes the asset name as given, then with ".xml", then with ".9", and returns the first
        // match's file name without its folder. For "skin/icon" it checks "skin/icon",
        // "skin/icon.xml" and "skin/icon.9", and returns "icon.xml" if only the second exists; no
        // match gives null.
        if (TextUtils.isEmpty(filePath)) {
            return null;
        }
        File file = new File(filePath);
        // A bare name has no parent, so the lookup uses the name alone.
        String parentPath = file.getParent() == null ? "" : file.getParent() + File.separator;
        String fileName = file.getName();
        if (FileUtils.isAssetExists(context, parentPath + fileName)) {
            return fileName;
        }
        if (FileUtils.isAssetExists(context, parentPath + fileName + ".xml")) {
            return fileName + ".xml";
        }
        if (FileUtils.isAssetExists(context, parentPath + fileName + ".9")) {
            return fileName + ".9";
        }
        return null;

    }

    @Nullable
    public static String findDrawableFile(String path) {
        if (Logger.enabled) {
            Logger.debugTag("FileUtils", "checkDrawableExist");
        }
        // Tries the path as given and then with ".png", ".xml", ".9", ".9.png" and ".jpg", in that
        // order, through DrawableCacheManager.isFileExists, returning the first hit's name without
        // folders. For "/d/bg" where only "/d/bg.9.png" exists, the result is "bg.9.png"; no hit
        // gives null.
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        File file = new File(path);
        if (DrawableCacheManager.isFileExists(file)) {
            return file.getName();
        }
        file = new File(path + ".png");
        if (DrawableCacheManager.isFileExists(file)) {
            return file.getName();
        }
        file = new File(path + ".xml");
        if (DrawableCacheManager.isFileExists(file)) {
            return file.getName();
        }
        file = new File(path + ".9");
        if (DrawableCacheManager.isFileExists(file)) {
            return file.getName();
        }
        file = new File(path + ".9.png");
        if (DrawableCacheManager.isFileExists(file)) {
            return file.getName();
        }
        file = new File(path + ".jpg");
        if (DrawableCacheManager.isFileExists(file)) {
            return file.getName();
        }
        return null;
    }

    public static boolean isExistingFile(File file) {
        // True only for a non-null path naming an existing regular file; folders give false.
        return file != null && file.exists() && file.isFile();
    }

    public static boolean isFileExists(String path) {
        // Same test as isExistingFile but taking a path string; an empty path gives false.
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        if (file != null && file.exists() && file.isFile()) {
            return true;
        }
        return false;
    }

    public static boolean isNonEmptyFile(String path) {
        // True only for an existing regular file of at least one byte.
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        return isExistingFile(file) && file.length() > 0;
    }

    public static boolean isDirExists(String path) {
        // True only when the path names an existing folder.
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        if (file != null && file.exists() && file.isDirectory()) {
            return true;
        }
        return false;
    }

    public static boolean copyAsset(Context context, String assetFileName, String newPath) {
        // Empty names give false; context must be non-null, since getAssets is called on it.
        if (TextUtils.isEmpty(assetFileName) || TextUtils.isEmpty(newPath)) {
            return false;
        }
        AssetManager assetManager = context.getAssets();
        InputStream in = null;
        OutputStream out = null;
        try {
            in = assetManager.open(assetFileName);
            File outFile = new File(newPath);
            // createFile makes the parent folders, so newPath may point into folders that do not
            // exist yet, and an existing file is overwritten.
            FileUtils.createFile(outFile.getAbsolutePath());
            out = new FileOutputStream(outFile);
            byte[] buffer = new byte[getBufferSize(in.available())];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return true;
        } catch (IOException e) {
            // Any IOException, including a missing asset, is logged and reported as false.
            Logger.errorTag("FileUtils", e.toString());
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    /**
     * Returns true without copying when the file at newPath already hashes to definedMD5.
     * Otherwise the file is deleted, copied again and rehashed, and a mismatch deletes the new
     * copy and returns false. The comparison is case-sensitive, so definedMD5 must use the same
     * letter case as FileMd5.hashFile.
     */
    public static boolean copyAssetIfChanged(Context context, String assetFileName, String definedMD5, String newPath) {
        boolean success = false;
        // Every argument is required; a missing one gives false without touching any file.
        if (TextUtils.isEmpty(definedMD5) || TextUtils.isEmpty(newPath) || TextUtils.isEmpty(assetFileName) || context == null) {
            return false;
        }
        File targetFile = new File(newPath);
        String definedFileMD5 = definedMD5;
        String targetFileMD5 = FileMd5.hashFile(targetFile);
        if (definedFileMD5.equals(targetFileMD5)) {
            return true;
        }

        if (targetFile.exists()) {
            targetFile.delete();
        }

        // copyAsset recreates the file and its parent folders; only a copy whose hash matches
        // counts as success, and the check that follows removes any other copy from newPath.
        success = copyAsset(context, assetFileName, newPath);
        if (success) {
            targetFileMD5 = FileMd5.hashFile(targetFile);
            success = definedFileMD5.equals(targetFileMD5);
        }
        if (!success && targetFile.exists()) {
            targetFile.delete();
        }

        return success;
    }

    public static boolean copyAssetDir(Context context, String assetDir, String newPath) {
        // Recursively mirrors an asset folder to newPath, joining names with "/". A path whose
        // listing is null or empty is treated as a single asset file and handed to copyAssetFile,
        // so an empty asset folder also goes that way.
        if (TextUtils.isEmpty(assetDir) || TextUtils.isEmpty(newPath)) {
            return false;
        }
        try {
            String[] files = AssetFileCache.list(context, assetDir);

            if (files == null || files.length == 0) {
                return copyAssetFile(context, assetDir, newPath);
            } else {
                File file = new File(newPath);

                if (!file.exists()) {
                    file.mkdirs();
                }

                // A failed child marks the result false but the loop goes on, so the remaining
                // children are still copied.
                boolean success = true;
                for (int i = 0; i < files.length; ++i) {
                    if (!copyAssetDir(context, assetDir + "/" + files[i], newPath + "/" + files[i])) {
                        success = false;
                    }
                }

                return success;
            }
        } catch (Exception e) {
            // Any exception, for example from listing, ends this level with false.
            e.printStackTrace();
            return false;
        }
    }

    public static boolean copyDir(String oldPath, String newPath) {
        // Copies the folder's contents into newPath, creating it if needed, and recurses into
        // subfolders. Returns false for empty paths or a missing or unreadable source folder.
        if (TextUtils.isEmpty(oldPath) || TextUtils.isEmpty(newPath)) {
            return false;
        }

        File oldDir = new File(oldPath);
        if (!oldDir.exists() || !oldDir.canRead()) {
            return false;
        }

        File[] oldFiles = oldDir.listFiles();
        File mewDir = new File(newPath);
        if (!mewDir.exists()) {
            mewDir.mkdirs();
        }
        boolean success = true;
        if (oldFiles != null && oldFiles.length > 0) {
            for (File oldFile : oldFiles) {
                // Unreadable or vanished children mark the result false but do not stop the
                // remaining copies.
                if (!oldFile.exists() || !oldFile.canRead()) {
                    success = false;
                    continue;
                }
                if (oldFile.isFile()) {
                    // A failed file copy is attempted once more before the result is marked false.
                    boolean cs = copyFile(oldFile.getPath(), newPath + "/" + oldFile.getName());
                    if (!cs) {
                        cs = copyFile(oldFile.getPath(), newPath + "/" + oldFile.getName());
                    }
                    if (!cs) {
                        success = false;
                    }
                } else if (oldFile.isDirectory()) {
                    if (!copyDir(oldFile.getPath(), newPath + "/" + oldFile.getName())) {
                        success = false;
                    }
                }
            }
        }

        // An empty source folder still creates newPath and returns true.
        return success;
    }

    public static boolean copyFile(String oldPath, String newPath) {
        // Copies bytes from oldPath to newPath, which createFile prepares with parent folders,
        // overwriting any existing content. Missing sources and I/O errors are printed and give
        // false.
        if (TextUtils.isEmpty(oldPath) || TextUtils.isEmpty(newPath)) {
            return false;
        }
        int byteread = 0;
        InputStream input = null;
        OutputStream output = null;
        try {
            File oldFile = new File(oldPath);
            File newFile = FileUtils.createFile(newPath);
            int bufferSize = 0;
            input = new FileInputStream(oldFile);
            output = new FileOutputStream(newFile);
            // FileInputStream.available reports the bytes left in the file, so files of 8192 bytes
            // or more get the 16384-byte buffer.
            bufferSize = getBufferSize(input.available());
            byte[] buffer = new byte[bufferSize];
            while (-1 != (byteread = input.read(buffer))) {
                output.write(buffer, 0, byteread);
            }
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (output != null) {
                    try {
                        output.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return false;
    }

    public static boolean copyFileWrapped(String fromPath, String toPath, String beginMarker, String endMarker) {
        // Writes beginMarker's bytes, then the whole source file, then endMarker's bytes into
        // toPath; both markers pass through xorBytes first, while the file body is copied
        // unchanged. All four arguments must be non-empty.
        if (TextUtils.isEmpty(fromPath) || TextUtils.isEmpty(toPath) || TextUtils.isEmpty(beginMarker) || TextUtils.isEmpty(endMarker)) {
            return false;
        }
        InputStream input = null;
        OutputStream output = null;
        try {
            File oldFile = new File(fromPath);
            File newFile = FileUtils.createFile(toPath);
            int bufferSize = 0;
            input = new FileInputStream(oldFile);
            output = new FileOutputStream(newFile);

            if (beginMarker != null) {
                // getBytes uses the platform default charset and returns a fresh array, which
                // xorBytes then changes in place.
                output.write(xorBytes(beginMarker.getBytes()));
            }

            bufferSize = getBufferSize(input.available());
            byte[] buffer = new byte[bufferSize];
            int byteread;
            while (-1 != (byteread = input.read(buffer))) {
                output.write(buffer, 0, byteread);
            }

            if (endMarker != null) {
                output.write(xorBytes(endMarker.getBytes()));
            }

            output.flush();

            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (output != null) {
                try {
                    output.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    public static boolean copyAssetFile(Context context, String assetFileName, String newPath) {
        // Unlike copyAsset, no parent folders are made, so newPath's folder must already exist or
        // the open fails and false is returned. Any exception is printed and gives false.
        if (TextUtils.isEmpty(assetFileName) || TextUtils.isEmpty(newPath)) {
            return false;
        }
        AssetManager assetManager = context.getAssets();

        InputStream in = null;
        OutputStream out = null;
        try {
            in = assetManager.open(assetFileName);
            out = new FileOutputStream(newPath);
            byte[] buffer = new byte[getBufferSize(in.available())];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            // Streams are closed explicitly on success and again in the finally block, which also
            // covers the failure path.
            in.close();
            out.flush();
            out.close();
            return true;

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IoUtils.closeQuietly(in);
            IoUtils.closeQuietly(out);
        }
        return false;
    }

    public static boolean extractZipEntry(java.util.zip.ZipFile zipfile, String entryFileName, String toPath) {
        // zipfile must be open and non-null, and toPath non-null. Returns false when entryFileName
        // is empty or not in the archive, or when reading or writing fails; the output file and
        // its folders are created through createFile.
        if (TextUtils.isEmpty(entryFileName)) {
            return false;
        }

        ZipEntry entry = zipfile.getEntry(entryFileName);
        if (entry == null) {
            return false;
        }

        InputStream input = null;
        OutputStream output = null;
        try {
            input = zipfile.getInputStream(entry);
            File outFile = new File(toPath);
            FileUtils.createFile(outFile.getAbsolutePath());
            output = new FileOutputStream(outFile);

            byte[] buffer = new byte[getBufferSize(input.available())];
            int read;
            while ((read = input.read(buffer)) != -1) {
                output.write(buffer, 0, read);
            }

            return true;

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (output != null) {
                try {
                    output.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return false;
    }

    public static boolean deleteFile(File path) {
        // A null or missing path counts as already deleted and gives true. Folders are emptied
        // depth first, ignoring each child's result, then the path is renamed with the current
        // milliseconds appended and the renamed path is deleted, whose outcome is returned. For
        // "/x/a" at millisecond 123 the rename target is "/x/a123".
        if (path == null) {
            return true;
        }

        if (!path.exists()) {
            return true;
        }

        if (path.isDirectory()) {
            File[] children = path.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteFile(child);
                }
            }

            File to = new File(path.getAbsolutePath() + System.currentTimeMillis());
            path.renameTo(to);
            return to.delete();
        } else {
            File to = new File(path.getAbsolutePath() + System.currentTimeMillis());
            path.renameTo(to);
            return to.delete();
        }
    }

    public static boolean deletePath(String path) {
        // Empty paths give false, unlike deleteFile, where null gives true.
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File targetFile = new File(path);
        return deleteFile(targetFile);
    }

    /**
     * Delete all files and directories (recursively) in a directory.
     *
     * @param directory directory to clear
     * @throws IOException if clearing fails
     */
    public static void clearDir(final File directory) throws IOException {
        // The folder itself is kept and only its contents go. A null folder is ignored, a path
        // that cannot be listed throws, and the first entry that cannot be deleted throws and
        // stops the clearing, leaving the rest in place.
        if (directory == null) {
            return;
        }
        File[] files = directory.listFiles();
        if (files == null) {
            throw new IOException("not a readable directory: " + directory);
        }
        for (File file : files) {
            // Subfolders are emptied before their own delete, because File.delete removes only
            // empty folders.
            if (file.isDirectory()) {
                clearDir(file);
            }
            if (!file.delete()) {
                throw new IOException("failed to delete file: " + file);
            }
        }
    }

    public static byte[] xorBytes(byte[] content) {
        // Transforms the array in place and returns the same array: null passes through, and when
        // CommonApplication.enabled is true the bytes are left unchanged. Otherwise each byte is
        // XORed with a fixed constant, so applying the method twice restores the input.
        if (content == null) {
            return content;
        }

        if (CommonApplication.enabled) {
            return content;
        }

        for (int i = 0; i < content.length; ++i) {
            content[i] ^= 0x9;
        }
        return content;
    }

    public static File createFile(String filePath) throws IOException {
        // Returns null for an empty path. Missing parents are made through ensureDir; when the
        // path holds something other than a regular file, it is deleted and an empty file is
        // created, while an existing regular file is returned untouched with its content.
        // createNewFile can throw IOException, for instance when the parent could not be made.
        if (TextUtils.isEmpty(filePath)) {
            return null;
        }
        File dstFile = new File(filePath);
        if (!dstFile.exists()) {
            // A bare file name has no parent, and ensureDir then does nothing.
            ensureDir(dstFile.getParent());
        }
        if (!dstFile.isFile()) {
            dstFile.delete();
            dstFile.createNewFile();
        }
        return dstFile;
    }

    public static File ensureDir(String dirPath) {
        // Returns null for an empty path, otherwise the File for dirPath. A regular file sitting
        // at that path is deleted through deleteFile so the folder can take its place; the
        // returned File is the folder path whether or not mkdirs succeeded.
        if (TextUtils.isEmpty(dirPath)) {
            return null;
        }
        File dstDir = new File(dirPath);
        if (!dstDir.exists()) {
            dstDir.mkdirs();
        } else if (!dstDir.isDirectory()) {
            deleteFile(dstDir);
            dstDir.mkdirs();
        }
        return dstDir;
    }

    /**
     * Rejects an entry whose canonical path is neither the canonical destination path nor inside it, so
     * names with "../" segments or absolute names that resolve elsewhere throw IOException before
     * that entry is created. Both sides are canonicalized, so "." segments and symlinks are
     * resolved before the prefix comparison.
     */
    private static void validateZipEntry(File entry, String path) throws IOException {
        String destinationDirPath = new File(path).getCanonicalPath();
        String filePath = entry.getCanonicalPath();
        // The separator is appended before the prefix test so a sibling such as "/data/outer" does
        // not pass as inside "/data/out". For destination "/data/out", entry "a/b.txt" gives
        // "/data/out/a/b.txt" and passes, while "../x" gives "/data/x" and throws.
        if (!filePath.equals(destinationDirPath) && !filePath.startsWith(destinationDirPath + File.separator)) {
            throw new IOException("Found Zip Path Traversal Vulnerability with " + destinationDirPath);
        }
    }

    /**
     * formatFileSize 格式化大小
     */
    public static String formatFileSize(long fileS) {
        // Picks the largest unit the size reaches, in steps of 1024, and formats with two
        // decimals. For 1536 the result is "1.50KB", for 500 it is "500.00B", and zero or negative
        // sizes give "0B". A value just below a boundary can round up, so 1048575 gives
        // "1024.00KB".
        DecimalFormat df = new DecimalFormat("#.00");
        String fileSizeString = "";
        if (fileS <= 0) {
            fileSizeString = "0B";
        } else if (fileS < 1024) {
            fileSizeString = df.format((double) fileS) + "B";
        } else if (fileS < 1048576) {
            fileSizeString = df.format((double) fileS / 1024) + "KB";
        } else if (fileS < 1073741824) {
            fileSizeString = df.format((double) fileS / 1048576) + "MB";
        } else {
            fileSizeString = df.format((double) fileS / 1073741824) + "GB";
        }
        return fileSizeString;
    }

    public static int getFileCount(File f) {
        // Counts files recursively, so folders themselves are not counted.
        return countFiles(f, true);
    }

    /**
     * With recursive true, subfolders are descended and only their files are counted. With recursive false, each
     * direct child counts once, folders included. A plain file passed as f counts 0. For example,
     * a folder holding one file and a subfolder with two files gives 3 with recursive and 2 without.
     */
    public static int countFiles(File f, boolean recursive) {
        int count = 0;
        if (f != null && f.exists()) {
            if (f.isDirectory()) {
                File[] files = f.listFiles();
                if (files != null && files.length > 0) {
                    for (int i = 0; i < files.length; i++) {
                        if (files[i].isDirectory() && recursive) {
                            count += countFiles(files[i], recursive);
                        } else {
                            count += 1;
                        }
                    }
                }
            } else if (f.isFile()) {

            }
        }

        return count;
    }


}
