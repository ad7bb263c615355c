/*
 * Verifies a LicenseFile's signature against a certificate worker created once, at class
 * initialization, from a classpath resource. The signed text is rebuilt from the file's unsigned
 * copy, serialized to JSON, stripped of the characters in SPACES and given a fixed prefix, then
 * checked against the stored signature. checkSignature reports failure by throwing, and
 * isSignedLicenseFile turns any failure into false.
 */
package com.itextpdf.licensing.base.util;

import com.itextpdf.commons.utils.JsonUtil;
import com.itextpdf.licensing.base.exceptions.LicenseKeyException;
import com.itextpdf.licensing.base.licensefile.LicenseFile;

public final class SigningUtil {

    /**
     * Only these five characters are removed, and they are removed everywhere, including inside
     * JSON string values, so "a b" and "ab" yield the same signed text.
     */
    private static final char[] SPACES = {' ', '\f', '\n', '\r', '\t'};
    private static final String ITEXT_CERTIFICATE_RESOURCE_PATH = "com/itextpdf/licensing/base/itext-unified.cer";
    private static final CertificateWorker CERTIFICATE_WORKER = CertificateWorker
            .createCertificateWorker(ITEXT_CERTIFICATE_RESOURCE_PATH);

    private SigningUtil() {
    }

    public static boolean isSignedLicenseFile(LicenseFile toCheck) {
        try {
            checkSignature(toCheck);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * A null file and a failed verification give the same message; an exception from the worker
     * gets a separate one, and errors while building the expected text are not caught here.
     */
    public static void checkSignature(LicenseFile file) throws LicenseKeyException {
        if (file == null) {
            throw new LicenseKeyException("License file was corrupted.");
        }
        String expectedSignature = getExpectedSignature(file);
        boolean isVerified = false;
        try {
            isVerified = CERTIFICATE_WORKER.verify(expectedSignature, file.getSignature());
        } catch (Exception e) {
            throw new LicenseKeyException("Signature was corrupted.");
        }
        if (!isVerified) {
            throw new LicenseKeyException("License file was corrupted.");
        }
    }

    private static String getExpectedSignature(LicenseFile licenseFile) {
        // the signed content is the serialized unsigned copy of the license file, without whitespace
        LicenseFile unsignedLicenseFile = licenseFile.unsignedCopy();
        return "iTextRulez" + removeSpaces(JsonUtil.serializeToString(unsignedLicenseFile));
    }

    private static String removeSpaces(String value) {
        if (value == null) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        for (char c : value.toCharArray()) {
            if (!isSpaceCharacter(c)) {
                builder.append(c);
            }
        }
        return builder.toString();
    }

    private static boolean isSpaceCharacter(char c) {
        for (char index : SPACES) {
            if (index == c) {
                return true;
            }
        }
        return false;
    }
}
