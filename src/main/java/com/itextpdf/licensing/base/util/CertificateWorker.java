package com.itextpdf.licensing.base.util;

import com.itextpdf.licensing.base.exceptions.LicenseKeyException;
import com.itextpdf.licensing.base.exceptions.LicenseKeyExceptionMessageConstant;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.Base64;

/**
 * Verifies signatures with the public key of a certificate read from the classpath.
 */
final class CertificateWorker {

    private static final String SIGNATURE_ALGORITHM = "SHA256withRSA";

    /**
     * Null when the certificate resource is absent or unreadable.
     */
    private final Certificate certificate;

    private CertificateWorker(Certificate certificate) {
        this.certificate = certificate;
    }

    /**
     * Reads the X.509 certificate of the classpath resource. Never throws: without a readable
     * certificate the worker is still made, and every verification fails.
     */
    static CertificateWorker createCertificateWorker(String resourcePath) {
        Certificate certificate = null;
        try (InputStream is = CertificateWorker.class.getClassLoader().getResourceAsStream(resourcePath)) {
            if (is != null) {
                certificate = CertificateFactory.getInstance("X.509").generateCertificate(is);
            }
        } catch (Exception ignored) {
            // left null, so verify reports the certificate as not found
        }
        return new CertificateWorker(certificate);
    }

    /**
     * Verifies the Base64 signature of the expected content.
     *
     * @throws LicenseKeyException when there is no certificate
     * @throws Exception when the signature can't be decoded or checked
     */
    boolean verify(String expectedContent, String base64Signature) throws Exception {
        if (certificate == null) {
            throw new LicenseKeyException(LicenseKeyExceptionMessageConstant.CERTIFICATE_NOT_FOUND);
        }
        Signature verifier = Signature.getInstance(SIGNATURE_ALGORITHM);
        verifier.initVerify(certificate.getPublicKey());
        verifier.update(expectedContent.getBytes(StandardCharsets.UTF_8));
        return verifier.verify(Base64.getDecoder().decode(base64Signature));
    }
}
