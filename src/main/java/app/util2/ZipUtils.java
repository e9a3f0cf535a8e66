/*
 * Wraps zip4j to compress a file or folder into an archive beside it and to extract an archive;
 * both methods are marked for worker threads.
 */
package app.util2;

import androidx.annotation.WorkerThread;

import java.io.File;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.ZipParameters;

public class ZipUtils {
    /**
     * 压缩文件/文件夹 filePath 到 filePath.zip
     */
    @WorkerThread
    public static File zipDirectory(String filePath) throws ZipException {
        ZipFile zipFile = new ZipFile(filePath + ".zip");
        ZipParameters zip = new ZipParameters();
        // Method 8 is deflate, and level 5 sits between the fastest and the maximum compression.
        zip.setCompressionMethod(8);
        zip.setCompressionLevel(5);
        File source = new File(filePath);
        // A directory is added with its folder structure; anything else is added as a single file.
        if (source.isDirectory()) {
            zipFile.addFolder(filePath, zip);
        } else {
            zipFile.addFile(source, zip);
        }

        return zipFile.getFile();
    }

    /**
     * 解压文件
     */
    @WorkerThread
    public static void unzip(String unzipFileName, String extractPath) throws ZipException {
        // Extracts every entry of the archive into extractPath.
        ZipFile zipFile = new ZipFile(unzipFileName);
        zipFile.extractAll(extractPath);
    }
}
