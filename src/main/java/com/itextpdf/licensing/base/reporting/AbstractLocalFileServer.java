package com.itextpdf.licensing.base.reporting;

import com.itextpdf.commons.utils.DateTimeUtil;
import com.itextpdf.commons.utils.EncodingUtil;
import com.itextpdf.commons.utils.FileUtil;
import com.itextpdf.commons.utils.MessageFormatUtil;
import com.itextpdf.licensing.base.exceptions.LicenseKeyException;
import com.itextpdf.licensing.base.exceptions.LicenseKeyExceptionMessageConstant;
import com.itextpdf.licensing.base.logs.LicenseKeyLogMessageConstant;
import com.itextpdf.licensing.base.util.JsonMapperUtil;
import com.itextpdf.licensing.base.util.PortingUtils;

import java.io.File;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.LoggerFactory;

/**
 * Base class for all server implemented with usage of sequence of local files rotation.
 * @param <T> class representing report data entry
 */
public abstract class AbstractLocalFileServer<T> {

    /**
     * The placeholder receives the exception message; the calling code wraps the result in a
     * LicenseKeyException.
     */
    static final String ERROR_DURING_MD5_HASH_FUNCTION_CREATING = "Exception during MD5 hash function creating: {0}.";
    static final String INVALID_LOCAL_FILE_REPORTING_FILE_SIZE_THRESHOLD = "Invalid file size threshold value. Min: {0}, Max: {1}";
    static final String INVALID_LOCAL_FILE_REPORTING_FILES_AMOUNT_TO_ARCHIVE = "Invalid files amount to archive value. Min: {0}, Max: {1}";

    /**
     * Capturing group for a UUID in its textual 8-4-4-4-12 hex form, accepting either letter case.
     */
    static final String UUID_PATTERN_GROUP = "([\\da-fA-F]{8}-[\\da-fA-F]{4}-[\\da-fA-F]{4}-[\\da-fA-F]{4}-[\\da-fA-F]{12})";

    // Expected structure of file name: report_sequenceId_fileIndex.extension
    // regex groups: first - sequenceId, second fileIndex
    // e.g report_4d1e1195-1123-4e74-a182-59fa054fc6f8_1.json
    static final String ARCHIVE_EXTENSION = "zip";

    /**
     * 10 MB is 10485760 bytes. A file that has reached this size is rotated before the next write.
     */
    static final long DEFAULT_FILE_SIZE_THRESHOLD = 10 * 1024 * 1024; // 10 MB.
    static final int DEFAULT_FILES_AMOUNT_TO_ARCHIVE = 10;
    /**
     * The bounds are inclusive: from 524288 bytes (512 KB) to 52428800 bytes (50 MB).
     */
    static final long FILE_SIZE_THRESHOLD_MIN = 512 * 1024; // 512 KB.
    static final long FILE_SIZE_THRESHOLD_MAX = 50 * 1024 * 1024; // 50 MB.
    static final int FILES_AMOUNT_TO_ARCHIVE_MIN = 1;
    static final int FILES_AMOUNT_TO_ARCHIVE_MAX = 50;

    /**
     * Matches report files of any sequence. Group 1 is the sequence id and group 2 is the file
     * index; initSequenceData reads them in that order.
     */
    private final Pattern COMMON_REPORT_FILE_NAME_PATTERN = Pattern.compile(constructFileNamePattern(UUID_PATTERN_GROUP));
    private final Object syncLock = new Object();
    private long fileSizeThreshold = DEFAULT_FILE_SIZE_THRESHOLD;
    private int filesAmountToArchive = DEFAULT_FILES_AMOUNT_TO_ARCHIVE;

    // configurable content
    private String currentDirectory = null;

    // null if the sequence is only started within current process
    private String prevHash = null;

    // fileNamePattern parts
    private String sequenceId = null;
    private int fileIndex = 0;

    private String currentFilePath = null;
    private String currentFileNamePattern = null;
    private boolean wroteAfterFileUpdate = false;

    private final String disclaimerReadyToWrite;
    private final String disclaimerWithWarningReadyToWrite;

    /**
     * Creates new instance.
     * Constructor is constantly called by child classes, that's why has a protected level.
     */
    protected AbstractLocalFileServer() {
        // Runs before the disclaimer fields are set. It fixes the directory and clears the
        // sequence, so the first write has to restore or start one.
        updateConfig();
        // The disclaimer is quoted and ends with a newline, so it forms a line of its own between
        // the metadata line and the JSON line.
        this.disclaimerReadyToWrite = "\"" + getDisclaimer() + "\"\n";
        this.disclaimerWithWarningReadyToWrite = disclaimerReadyToWrite +
                "\"WARNING: " + LicenseKeyLogMessageConstant.LOCAL_FILE_SYSTEM_GOT_TEMPERED + "\"\n";
    }

    /**
     * Computes hash of an input string.
     * @param data the data
     * @return hash computed with MD5 algorithm
     */
    public static String calculateHash(String data) {
        // Null and empty input give a null hash rather than the hash of an empty string.
        if (data == null || data.isEmpty()) {
            return null;
        }

        byte[] encoded = encode(data);
        byte[] hash;

        try {
            hash = PortingUtils.createMd5HashAlgorithm().digest(encoded);
        } catch (Exception e) {
            throw new LicenseKeyException(
                    MessageFormatUtil.format(ERROR_DURING_MD5_HASH_FUNCTION_CREATING, e.getMessage()));
        }

        // An MD5 digest is 16 bytes, so the Base64 result is always 24 characters.
        return EncodingUtil.toBase64(hash);
    }

    /**
     * Writes report data entries to the set of files, respecting restrictions in lengths and names.
     * @param dataList report data entries
     * @return {@code true} if writing succeeded, otherwise {@code false}
     */
    public boolean writeData(List<T> dataList) {
        synchronized (syncLock) {
            // A non-null result means a new file is starting, so a metadata line and the
            // disclaimer must come before the data line.
            final String disclaimer = updateCurrentFileBeforeWrite();

            String reportMetadataStrWithDisclaimer = null;
            String localHash;

            if (disclaimer != null) {
                final String reportMetadataStr = createMetadataAsString();
                reportMetadataStrWithDisclaimer = reportMetadataStr + "\n" + disclaimer;
                // In a new file the data line is chained to the metadata line. Otherwise it is
                // chained to the last data line written.
                localHash = calculateHash(reportMetadataStr);
            } else {
                localHash = prevHash;
            }

            final DataWithHash<T> usagesWithHash = new DataWithHash<>(dataList, localHash);
            final String rawJson = JsonMapperUtil.serializeToMinimalString(usagesWithHash);

            // Nothing is written and the chain state is left as it was. If a new file was pending,
            // its header is produced again on the next call.
            if (rawJson == null) {
                return false;
            }

            // The hash of the JSON without its newline becomes the link for the next line.
            // parseLastReportFile hashes the line it reads back, which has no newline, so both
            // values match.
            localHash = AbstractLocalFileServer.calculateHash(rawJson);
            final String rawString = reportMetadataStrWithDisclaimer == null
                    ? rawJson + "\n"
                    : reportMetadataStrWithDisclaimer + rawJson + "\n";
            // The header and the data go out in a single append, so a file never holds a header
            // without a data line.
            final byte[] bytesToWrite = AbstractLocalFileServer.encode(rawString);

            // prevHash and the written flag change only on success, so the chain keeps pointing at
            // the last line actually appended.
            final boolean writingSucceed = writeBytes(currentFilePath, bytesToWrite);
            if (writingSucceed) {
                wroteAfterFileUpdate = true;
                prevHash = localHash;
            } else if (disclaimer != null) {
                // The new file did not exist before this call. What the failed append left is
                // dropped, so the next call writes the header again.
                FileUtil.deleteFile(new File(currentFilePath));
            }
            return writingSucceed;
        }
    }

    /**
     * Gets disclaimer for the report file.
     * @return disclaimer string
     */
    protected abstract String getDisclaimer();

    /**
     * Gets common prefix of the reporting file names.
     * @return file name prefix
     */
    protected abstract String getReportFilePrefix();

    /**
     * Gets report file extension.
     * @return report file extension
     */
    protected abstract String getReportFileExtension();

    /**
     * Gets map with labels as keys and sequence data as values.
     * @return sequece data
     */
    protected abstract Map<String, Object> calculateSequenceData();

    /**
     * Updates configuration using settings from {@link LicenseKeyReportingConfigurer}.
     */
    protected void updateConfig() {
        synchronized (syncLock) {
            String localFileRootDir = LicenseKeyReportingConfigurer.getLocalFileRootDir();
            localFileRootDir = PortingUtils.getDirectoryFullPath(localFileRootDir);

            // A change of directory drops the current sequence. The next write then restores or
            // starts one inside the new directory.
            if (!localFileRootDir.equals(currentDirectory)) {
                currentDirectory = localFileRootDir;
                resetSequenceData();
            }

            LoggerFactory.getLogger(getClass()).info(MessageFormatUtil.format(
                    LicenseKeyLogMessageConstant.LOCAL_FILE_DIRECTORY_PATH_LOG,
                    currentDirectory));
        }
    }

    /**
     * Receives metadata.
     * @param metadata metadata
     */
    protected void processMetadata(ReportMetadata metadata){}

    /**
     * Receives report data as strings.
     * @param json one entry of report data
     */
    protected void processLine(String json){}

    /**
     * Resets current sequence data, so it can be started from the beginning.
     */
    protected void resetSequenceData() {
        // A null sequence id makes the current path and the name pattern null as well.
        setInitialFileData(null, 0, null);
    }

    /**
     * Sets new sequence data.
     */
    protected void setNewFileSequenceData() {
        setInitialFileData(UUID.randomUUID().toString(), 0, null);
    }

    /**
     * Sets sequence metadata. Needed to inherit restore process.
     * @param sequenceId sequence common id
     * @param fileIndex sequence number in file name
     * @param prevHash hash of the last line in the current file
     */
    protected void setContinueSequenceData(String sequenceId, int fileIndex, String prevHash) {
        setInitialFileData(sequenceId, fileIndex, prevHash);
    }

    /**
     * Updates data regarding rotated files configuration.
     * @param fileSizeThreshold max size in bytes of a single report file once the current one gets archived
     * @param filesAmountToArchive the amount of report files may be accumulated once it gets archived to create a new archive.
     */
    void updateFileRotationConfiguration(long fileSizeThreshold, int filesAmountToArchive) {
        // Fails before either value is assigned, so an invalid pair leaves both settings
        // unchanged.
        if (fileSizeThreshold < FILE_SIZE_THRESHOLD_MIN || fileSizeThreshold > FILE_SIZE_THRESHOLD_MAX) {
            throw new IllegalArgumentException(
                    MessageFormatUtil.format(INVALID_LOCAL_FILE_REPORTING_FILE_SIZE_THRESHOLD,
                            FILE_SIZE_THRESHOLD_MIN,
                            FILE_SIZE_THRESHOLD_MAX));
        }

        if (filesAmountToArchive < FILES_AMOUNT_TO_ARCHIVE_MIN || filesAmountToArchive > FILES_AMOUNT_TO_ARCHIVE_MAX) {
            throw new IllegalArgumentException(
                    MessageFormatUtil.format(INVALID_LOCAL_FILE_REPORTING_FILES_AMOUNT_TO_ARCHIVE,
                            FILES_AMOUNT_TO_ARCHIVE_MIN,
                            FILES_AMOUNT_TO_ARCHIVE_MAX));
        }

        this.fileSizeThreshold = fileSizeThreshold;
        this.filesAmountToArchive = filesAmountToArchive;
    }

    /**
     * Parses report file.
     * @param filePath path to file
     * @return wrapper class containing metadata and hash of the last line, {@code null} if failed
     */
    ReportFileData parseLastReportFile(String filePath) {
        if (filePath == null) {
            return null;
        }

        // The first line must be metadata. Every later non-empty line, disclaimer lines included,
        // is passed to processLine.
        try (Scanner reader = PortingUtils.createLineReader(filePath, StandardCharsets.UTF_8)) {
            ReportMetadata metadata = null;
            String lastLine = null;

            // Thrown only to reach the catch below, so an empty file or unreadable metadata makes
            // this method return null.
            if (!reader.hasNextLine()) {
                throw new LicenseKeyException(LicenseKeyExceptionMessageConstant.UNABLE_TO_PARSE_EMPTY_REPORT_FILE);
            }

            String firstLine = reader.nextLine();
            metadata = JsonMapperUtil.deserializeReportMetadataFromString(firstLine);

            if (metadata == null) {
                throw new LicenseKeyException(LicenseKeyExceptionMessageConstant.UNABLE_TO_DESERIALIZE_METADATA);
            }

            processMetadata(metadata);

            lastLine = firstLine;
            boolean isFirstFailProcess = true;
            while (reader.hasNextLine()) {
                String nextLine = reader.nextLine();
                if (nextLine.isEmpty()) {
                    continue;
                }

                lastLine = nextLine;
                try {
                    processLine(nextLine);
                } catch (Exception lineException) {
                    // Only the first failing line is logged; the rest are skipped quietly so that
                    // the last line is still found.
                    if (isFirstFailProcess) {
                        isFirstFailProcess = false;
                        LoggerFactory.getLogger(getClass()).error(
                                MessageFormatUtil.format(
                                        LicenseKeyLogMessageConstant.LOCAL_FILE_READING_FAILED,
                                        lineException.getMessage()),
                                lineException);
                    }
                }
            }

            // The hash of the last non-empty line is the value the next data line has to carry in
            // order to continue the chain.
            return new ReportFileData(metadata, calculateHash(lastLine));
        } catch (Exception e) {
            LoggerFactory.getLogger(getClass()).error(
                    MessageFormatUtil.format(
                            LicenseKeyLogMessageConstant.LOCAL_FILE_READING_FAILED,
                            e.getMessage()));

            return null;
        }
    }

    /**
     * Writes bytes to file.
     * @param filePath path to file
     * @param bytesToWrite bytes to write
     * @return {@code true} if writing succeeded, otherwise {@code false}
     */
    private boolean writeBytes(String filePath, byte[] bytesToWrite) {
        try (OutputStream os = PortingUtils.createFileAppendOutputStream(filePath)) {
            os.write(bytesToWrite);
            os.flush();
            return true;
        } catch (Exception e) {
            LoggerFactory.getLogger(getClass()).error(
                    MessageFormatUtil.format(LicenseKeyLogMessageConstant.LOCAL_FILE_WRITING_FAILED, e.getMessage()));
            return false;
        }
    }

    /**
     * Creates new file if needed or compresses old files.
     * @return disclaimer if new file is created, otherwise {@code null}
     */
    private String updateCurrentFileBeforeWrite() {
        if (sequenceId == null) {
            boolean isNewFile = initSequenceData();
            return isNewFile ? disclaimerReadyToWrite : null;
        }

        // When the current file exists and is under the threshold, the result is null and data is
        // appended without a header.
        if (FileUtil.fileExists(currentFilePath)) {
            final File currFile = new File(currentFilePath);
            if (currFile.length() >= fileSizeThreshold) {
                // Earlier files are gathered before the index moves, while currentFilePath still
                // names the full file; that exclusion keeps it out of the candidate list.
                compressIfRequired();
                // Skips over existing files. For example, if index 3 is full and index 4 already
                // exists, writing continues in index 5.
                while (FileUtil.fileExists(currentFilePath)) {
                    incrementFileIndex();
                }
                return disclaimerReadyToWrite;
            }
        } else {
            if (!FileUtil.directoryExists(currentDirectory)) {
                FileUtil.createDirectories(currentDirectory);
            }

            // Once the file has been written since its path was set, its absence means it was
            // deleted, and the new header includes a warning.
            if (wroteAfterFileUpdate) {
                LoggerFactory.getLogger(getClass())
                        .warn(LicenseKeyLogMessageConstant.LOCAL_FILE_SYSTEM_GOT_TEMPERED);
                return disclaimerWithWarningReadyToWrite;
            }

            return disclaimerReadyToWrite;
        }
        return null;
    }

    /**
     * Generates new report metadata
     * @return stringified version of the metadata
     */
    private String createMetadataAsString() {
        final ILocalFileServerHelper helper = LocalFileServerHelperKeeper.getHelper();
        final ReportMetadata reportMetadata = new ReportMetadata(helper.getLicenseKeyVersion(),
                helper.getCurrentTime(),
                calculateSequenceData(),
                "");

        // When continuing a chain, the metadata hash is the last line's hash. A new chain is
        // seeded from the metadata, serialized with an empty hash, followed by the sequence id.
        String localHash = prevHash;
        if (localHash == null) {
            final String reportMetadataStr = JsonMapperUtil.serializeToMinimalString(reportMetadata);
            if (reportMetadataStr == null) {
                return null;
            }

            localHash = calculateHash(reportMetadataStr + sequenceId);
        }

        reportMetadata.setHash(localHash);

        return JsonMapperUtil.serializeToMinimalString(reportMetadata);
    }

    /**
     * Creates archive with pattern {prefix}{sequenceId}_{currentTime}.zip
     */
    private void compressIfRequired() {
        final List<String> toCompress = new ArrayList<>(filesAmountToArchive);
        final String[] files = FileUtil.listFilesInDirectory(currentDirectory, false);

        if (files != null && files.length != 0) {
            for (String file : files) {
                final String fileName = new File(file).getName();

                // Only files of the current sequence are counted, and the file just filled is left
                // out.
                if (fileName.matches(currentFileNamePattern) && !file.equals(currentFilePath)) {
                    toCompress.add(file);
                }
            }
        }

        // With the default of 10, archiving starts once 10 earlier files of the sequence exist.
        if (toCompress.size() >= filesAmountToArchive) {
            String archivePath;
            // The name depends on the current time, so the loop builds names until one is free.
            do {
                archivePath = PortingUtils.constructFileByDirectoryAndName(currentDirectory,
                        getReportFilePrefix() + sequenceId + "_"
                                + DateTimeUtil.getRelativeTime(DateTimeUtil.getCurrentTimeDate())
                                + "." + ARCHIVE_EXTENSION).getAbsolutePath();
            } while (FileUtil.fileExists(archivePath)); // to avoid rare cases when archive for the same second exists.

            PortingUtils.compressFiles(toCompress, archivePath);
        }
    }

    /**
     * Sets arguments of the file name pattern.
     * @param sequenceId sequence id
     * @param fileIndex sequence number in file name
     * @param prevHash hash of the last line in the current file
     */
    private void setInitialFileData(String sequenceId, int fileIndex, String prevHash) {
        // These fields must be set before updateCurrentFilePath, because the path is built from
        // them.
        this.sequenceId = sequenceId;
        this.fileIndex = fileIndex;
        this.prevHash = prevHash;

        updateCurrentFilePath();
        currentFileNamePattern = constructFileNamePattern(sequenceId);
    }

    private void incrementFileIndex() {
        fileIndex++;
        updateCurrentFilePath();
    }

    private void updateCurrentFilePath() {
        if (sequenceId != null) {
            currentFilePath = PortingUtils.constructFileByDirectoryAndName(
                    currentDirectory,
                    getReportFilePrefix() + sequenceId + "_" + fileIndex + "." + getReportFileExtension())
                    .getAbsolutePath();
        } else {
            currentFilePath = null;
        }
        // A fresh path counts as not yet written, so a missing file at that path is not reported
        // as removed.
        wroteAfterFileUpdate = false;
    }

    /**
     * Restores sequence after restart.
     * @return {@code true} if a new file is started, otherwise {@code false}
     */
    private boolean initSequenceData() {
        try {
            final String[] files = FileUtil.listFilesInDirectory(currentDirectory, false);

            // An empty or unreadable listing starts a new sequence. The caller then writes a
            // header.
            if (files == null || files.length == 0) {
                setNewFileSequenceData();
                return true;
            }

            int lastIndex = -1;
            String lastId = null;
            String filePath = null;

            for (String file : files) {
                final String fileName = new File(file).getName();
                final Matcher matcher = COMMON_REPORT_FILE_NAME_PATTERN.matcher(fileName);
                if (matcher.matches()) {
                    final int currentIndex = Integer.parseInt(matcher.group(2));
                    // The highest index in the directory wins, across all sequence ids; on a tie
                    // the first file listed is kept.
                    if (lastIndex < currentIndex) {
                        lastIndex = currentIndex;
                        filePath = file;
                        lastId = matcher.group(1);
                    }
                }
            }

            // When no file matched, filePath is null, this returns null, and a new sequence is
            // started below.
            final ReportFileData reportFileData = parseLastReportFile(filePath);
            if (reportFileData != null) {
                // Continuing keeps the hash chain going across restarts.
                setContinueSequenceData(lastId, lastIndex, reportFileData.getLastHash());

                final String licenseKeyVersion = reportFileData.getMetadata().getLicensekeyVersion();
                // With the same license key version, writing appends to the last file without a
                // header. The size check happens only on the next write.
                if (LocalFileServerHelperKeeper.getHelper().getLicenseKeyVersion().equals(licenseKeyVersion)) {
                    return false;
                }
                // A different version keeps the sequence and its hash but starts a new file, which
                // gets a new header.
                incrementFileIndex();
                return true;
            }
        } catch (Exception e) {
            LoggerFactory.getLogger(getClass()).error(
                    MessageFormatUtil.format(LicenseKeyLogMessageConstant.LOCAL_FILE_INIT_FAILED,
                            e.getMessage()),
                    e);
        }

        setNewFileSequenceData();
        return true;
    }

    /**
     * Creates a regex pattern string describing all possible reporting file names.
     * @param idPart concrete UUID or regex for extracting
     * @return regex pattern describing all possible reporting file names.
     */
    private String constructFileNamePattern(String idPart) {
        if (idPart == null) {
            return null;
        }

        // The prefix and extension are inserted without regex quoting. With UUID_PATTERN_GROUP,
        // group 1 is the id and group 2 is the index.
        return "^" + getReportFilePrefix()
                + idPart
                + "_(\\d+)\\." + getReportFileExtension() + "$";
    }

    private static byte[] encode(String toEncode) {
        // Null stays null; anything else is encoded as UTF-8 bytes.
        return toEncode == null ? null : toEncode.getBytes(StandardCharsets.UTF_8);
    }
}
