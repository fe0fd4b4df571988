/*
 * Helpers for unpacking downloaded zip and rar archives, deleting files or whole folders, creating
 * folders and reading a URL's file suffix; the unpack methods throw on failure, while the others
 * report through their return values.
 */
package com.norledor.cyb.appCommon.utils;

import android.net.Uri;

import com.github.junrar.Junrar;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 文件工具：压缩包解压、删除、路径判断
 */
public class FileUtils {

    /**
     * 网络文件的后缀，如 zip、rar
     */
    public static String getNetFileSuffix(String url) {
        // Only the URL's path is examined, so a query is ignored: .../pack.zip?v=2 gives zip, and
        // a path with no dot gives an empty string.
        String path = Uri.parse(url).getPath();
        if (path == null || path.lastIndexOf('.') < 0) {
            return "";
        }
        return path.substring(path.lastIndexOf('.') + 1);
    }

    /**
     * 创建文件夹并返回其路径
     */
    public static String createDir(String path) {
        File dir = new File(path);
        dir.mkdirs();
        return dir.getPath();
    }

    public static void unZipFolder(String zipFileString, String outPathString) throws Exception {
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zipFileString))) {
            ZipEntry entry;
            byte[] buffer = new byte[8192];
            // Each entry is written under outPathString by its stored name, with missing parent
            // folders made first.
            while ((entry = in.getNextEntry()) != null) {
                File file = new File(outPathString, entry.getName());
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                file.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(file)) {
                    int n;
                    // ZipInputStream returns -1 at the end of the current entry, not of the
                    // archive, so this copies exactly one entry.
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                }
            }
        }
    }

    public static void unRar(String rarFileString, String outPathString) throws Exception {
        Junrar.extract(new File(rarFileString), new File(outPathString));
    }

    /**
     * 删除文件或文件夹
     */
    public static boolean delete(String path) {
        return deleteFile(new File(path));
    }

    private static boolean deleteFile(File file) {
        // Children go first because a folder must be empty to delete; the result reflects only the
        // top-level delete.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        return file.delete();
    }

    public static boolean fileIsExists(String path) {
        return path != null && new File(path).exists();
    }
}
