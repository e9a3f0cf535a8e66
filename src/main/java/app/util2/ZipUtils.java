package app.util2;

import androidx.annotation.WorkerThread;

import java.io.File;

import zipcore.ZipArchive;
import ziperror.ZipArchiveException;
import zipmodel.ZipOptions;

/**
 * The archive is named by the source path plus ".zip", so "a/b" becomes "a/b.zip".
 */
public class ZipUtils {
    /**
     * 压缩文件/文件夹 filePath 到 filePath.zip
     */
    @WorkerThread
    public static File zipDirectory(String filePath) throws ZipArchiveException {
        ZipArchive zipFile = new ZipArchive(filePath + ".zip");
        ZipOptions zip = new ZipOptions();
        zip.setCompressionMethod(8);
        zip.setCompressionLevel(5);
        zipFile.addFolder(filePath, zip);

        return zipFile.getFile();
    }

    /**
     * 解压文件
     */
    @WorkerThread
    public static void unzip(String unzipFileName, String extractPath) throws ZipArchiveException {
        ZipArchive zipFile = new ZipArchive(unzipFileName);
        zipFile.extractAll(extractPath);
    }
}
