/*
 * Gathers small static helpers used by licensing code. They convert parsed JSON maps of reported
 * counts to long values, open files for appending or line reading, zip files into one archive and
 * then delete the originals, and format UTC timestamps. Others describe the Java runtime, check
 * directory access and create an MD5 digest. The methods are independent of each other, and the
 * only shared state is the immutable date formatter.
 */
package com.itextpdf.licensing.base.util;

import com.itextpdf.commons.utils.FileUtil;
import com.itextpdf.commons.utils.MessageFormatUtil;
import com.itextpdf.licensing.base.logs.LicenseKeyLogMessageConstant;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.chrono.IsoChronology;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Scanner;
import java.util.stream.Collectors;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.slf4j.LoggerFactory;

public final class PortingUtils {
    
    /**
     * A fixed pattern, root locale, UTC zone and ISO chronology keep the output independent of the
     * machine's defaults. For example, 0 millis formats as 1970-01-01 00:00:00.
     */
    private static final DateTimeFormatter INTERNATIONAL_CULTURE_DATE_FORMAT = DateTimeFormatter
            .ofPattern("yyyy-MM-dd HH:mm:ss").withLocale(Locale.ROOT).withZone(ZoneOffset.UTC)
            .withChronology(IsoChronology.INSTANCE);
    
    private PortingUtils() { /* This is a utility class */ }
    
    public static Map<String, Map<String, Map<String, Long>>>
    castJsonObjectToAlreadyReportedData(Object jsonObj) {
        // Rebuilds the three-level map and converts each numeric leaf with longValue, so a parsed
        // number such as Double 3.0 or Integer 3 becomes 3L. The cast is unchecked, so if an inner
        // level does not hold maps of numbers, a ClassCastException appears only while streaming.
        return ((Map<String, Map<String, Map<String, Number>>>) jsonObj).entrySet()
                .stream().collect(Collectors.toMap(Map.Entry::getKey, fullEntry -> fullEntry.getValue()
                        .entrySet().stream().collect(Collectors.toMap(Map.Entry::getKey,
                                productEntry -> productEntry.getValue().entrySet().stream().collect(
                                        Collectors.toMap(Map.Entry::getKey, eventEntry -> eventEntry.getValue()
                                            .longValue()))))));
    }
    
    public static OutputStream createFileAppendOutputStream(String filePath) throws IOException {
        // CREATE together with APPEND opens an existing file at its end or creates a new one, so
        // existing content is never truncated.
        return Files.newOutputStream(Paths.get(filePath), StandardOpenOption.APPEND, StandardOpenOption.CREATE);
    }
    
    public static File constructFileByDirectoryAndName(String directory, String fileName) {
        return new File(directory, fileName);
    }
    
    public static Scanner createLineReader(String filePath, Charset charset)
            throws IOException {
        // The Scanner owns the opened stream, so closing the Scanner also closes the file.
        return new Scanner(Files.newInputStream(Paths.get(filePath)), charset.name());
    }
    
    public static String getDirectoryFullPath(String localFileRootDir) {
        return new File(localFileRootDir).getAbsolutePath();
    }
    
    public static void compressFiles(List<String> toCompress, String archivePath) {
        try (ZipOutputStream zos = new ZipOutputStream(
                FileUtil.getFileOutputStream(new File(archivePath)), StandardCharsets.UTF_8)) {
            // DEFLATED at best compression trades speed for the smallest archive.
            zos.setMethod(ZipOutputStream.DEFLATED);
            zos.setLevel(Deflater.BEST_COMPRESSION);
            for (String filePath : toCompress) {
                File fileToZip = new File(filePath);
                try (InputStream is = FileUtil.getInputStreamForFile(fileToZip)) {
                    // Entries use only the file name, so two inputs with the same name in
                    // different directories collide. In that case putNextEntry throws a
                    // ZipException, which is an IOException and lands in the catch below.
                    ZipEntry zipEntry = new ZipEntry(fileToZip.getName());
                    zos.putNextEntry(zipEntry);
                    byte[] bytes = new byte[1024];
                    int length;
                    // read returns -1 at the end of the stream, which ends the copy loop that
                    // moves data in chunks of up to 1024 bytes.
                    while ((length = is.read(bytes)) > 0) {
                        zos.write(bytes, 0, length);
                    }
                }
            }
        } catch (IOException e) {
            LoggerFactory.getLogger(PortingUtils.class)
                    .error(MessageFormatUtil.format(LicenseKeyLogMessageConstant.LOCAL_FILE_COMPRESSION_FAILED,
                            e.getMessage()));
            // Returning here skips deletion, so the source files remain whenever archiving throws
            // an IOException.
            return;
        }
        // Sources are deleted only after try-with-resources has closed the archive without error.
        for (String filePath : toCompress) {
            FileUtil.deleteFile(new File(filePath));
        }
    }
    
    public static String getUtcTimestamp(long millis) {
        return INTERNATIONAL_CULTURE_DATE_FORMAT.format(Instant.ofEpochMilli(millis));
    }
    
    public static String getSystemInfo() {
        return "java_version: " + System.getProperty("java.version")
                + ", java_vm_version: " + System.getProperty("java.vm.version");
    }
    
    public static boolean canReadAndWriteInDirectory(String directoryPath) {
        Path filePath = new File(directoryPath).toPath();
        // Checks only whether the path is readable and writable, and a missing path yields false.
        return Files.isReadable(filePath) && Files.isWritable(filePath);
    }
    
    public static MessageDigest createMd5HashAlgorithm() throws NoSuchAlgorithmException {
        // Every Java platform must support MD5, but the checked exception still has to be
        // declared.
        return MessageDigest.getInstance("MD5");
    }
    
}
