/*
 * Stand-in for the outside commons package, which is the maker's own and is not fetched.
 * Written from this project's calls only; see README.
 */
package com.itextpdf.commons.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public final class FileUtil {
    private FileUtil() {
    }

    public static boolean fileExists(String path) {
        return path != null && new File(path).isFile();
    }

    public static boolean directoryExists(String path) {
        return path != null && new File(path).isDirectory();
    }

    public static boolean createDirectories(String path) {
        return new File(path).mkdirs();
    }

    /**
     * Lists the absolute paths of the files in a directory, or null when it can't be read.
     */
    public static String[] listFilesInDirectory(String path, boolean recursive) {
        File[] files = path == null ? null : new File(path).listFiles();
        if (files == null) {
            return null;
        }
        List<String> result = new ArrayList<>();
        for (File file : files) {
            if (file.isFile()) {
                result.add(file.getAbsolutePath());
            }
        }
        return result.toArray(new String[0]);
    }

    public static InputStream getInputStreamForFile(String path) throws IOException {
        return new FileInputStream(path);
    }

    public static InputStream getInputStreamForFile(File file) throws IOException {
        return new FileInputStream(file);
    }

    public static OutputStream getFileOutputStream(File file) throws IOException {
        return new FileOutputStream(file);
    }

    public static boolean deleteFile(File file) {
        return file.delete();
    }
}
