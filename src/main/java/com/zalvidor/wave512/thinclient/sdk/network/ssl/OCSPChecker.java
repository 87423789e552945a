/*
 * Checks whether the certificates in a chain have been revoked by asking an OCSP responder over
 * HTTP. getCertificateRevocationStatus takes the chain leaf first and treats each certificate's
 * successor as its issuer. It finds the responder URI in the certificate, builds a request
 * carrying a nonce, posts it, and passes the raw reply to validateOcspResponse. A successful reply
 * then goes through validateSuccessfulOcspResponse, which checks the nonce, the signer (via
 * isSignerCertValid and getCertForSignature), the status for this certificate and the update
 * times. A VALID result moves the check one step up the chain; the SecureRandom and the Bouncy
 * Castle provider are the only state shared across calls.
 */
package com.zalvidor.wave512.thinclient.sdk.network.ssl;

import com.zalvidor.wave512.thinclient.sdk.logging.Log;
import com.zalvidor.wave512.thinclient.sdk.network.util.IOUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.bouncycastle.asn1.DERIA5String;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.ocsp.OCSPObjectIdentifiers;
import org.bouncycastle.asn1.ocsp.ResponderID;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AccessDescription;
import org.bouncycastle.asn1.x509.AuthorityInformationAccess;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.Extensions;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.asn1.x509.SubjectKeyIdentifier;
import org.bouncycastle.cert.CertException;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.ocsp.BasicOCSPResp;
import org.bouncycastle.cert.ocsp.CertificateID;
import org.bouncycastle.cert.ocsp.CertificateStatus;
import org.bouncycastle.cert.ocsp.OCSPException;
import org.bouncycastle.cert.ocsp.OCSPReqBuilder;
import org.bouncycastle.cert.ocsp.OCSPResp;
import org.bouncycastle.cert.ocsp.RevokedStatus;
import org.bouncycastle.cert.ocsp.SingleResp;
import org.bouncycastle.cert.ocsp.UnknownStatus;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.DigestCalculator;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;

/**
 * The OCSPChecker checks the revocation status of certificates via OCSP requests to the responder
 * named in each certificate's AuthorityInformationAccess extension.
 */
class OCSPChecker {
    /**
     * Five days in milliseconds, 432,000,000. A GOOD answer whose thisUpdate lies further back
     * than this from now is reported as UNKNOWN rather than VALID.
     */
    private static final long MAX_VALID_RESPONSE_AGE = TimeUnit.DAYS.toMillis(5);
    /**
     * Two seconds, 2000 ms, for opening the HTTP connection to the responder. The int cast is
     * needed by setConnectTimeout and cannot overflow at this size.
     */
    private final int HTTP_CONNECT_TIMEOUT = (int) TimeUnit.SECONDS.toMillis(2);
    /**
     * Also 2000 ms, the longest wait for reply data before the read fails with an IOException,
     * which ends the check as OCSP_FAILURE.
     */
    private final int HTTP_READ_TIMEOUT = (int) TimeUnit.SECONDS.toMillis(2);
    /**
     * Source of the per-request nonce; one instance serves every call on this checker, recursive
     * ones included.
     */
    private final SecureRandom secureRandom = new SecureRandom();
    /**
     * Passed explicitly to the signature verifiers and the certificate converter, so they use
     * Bouncy Castle regardless of which providers are registered globally.
     */
    private final Provider BC_PROVIDER = new BouncyCastleProvider();

    /**
     * Outcomes as produced below. NO_OCSP means the chain is shorter than two or the certificate
     * names no responder. INVALID covers a revoked status, a nonce mismatch or a rejected signer.
     * UNKNOWN covers TRY_LATER, no matching entry, a non-revoked bad status and out-of-range
     * times. OCSP_FAILURE covers transport, parse and other responder errors.
     */
    enum Response { NO_OCSP, VALID, UNKNOWN, INVALID, OCSP_FAILURE }

    /**
     * Checks status of the first {@link Certificate} in provided certChain and continues
     * recursively to do the same with intermediate certificates
     */
    Response getCertificateRevocationStatus(final List<X509Certificate> certificates) {
        // Each recursion level has its own try. An exception while checking an intermediate
        // therefore ends the whole call as OCSP_FAILURE, even after the leaf was found VALID.
        try {
            Log.d("Checking revocation status for certificates (chain length: " + certificates.size() +")");

            // An issuer is needed to build the CertID, so a lone certificate or an empty list
            // cannot be checked. The last certificate of a longer chain is only ever used as an
            // issuer and is never itself checked.
            if (certificates.size() < 2) {
                return Response.NO_OCSP;
            }

            // The "peer certificate" is the 1st certificate in the list
            Certificate peerCertificate = certificates.get(0);
            Log.v("Peer certificate: " + peerCertificate);
            // Wrapping the encoding in a Bouncy Castle holder gives the extensions and serial
            // number used by the helpers. getEncoded may throw CertificateEncodingException, which
            // is caught below.
            X509CertificateHolder peerCert = new X509CertificateHolder(peerCertificate.getEncoded());

            // Issuer certificate is the 2nd certificate in the list
            Certificate issuerCertificate = certificates.get(1);
            Log.v("Issuer certificate: " + issuerCertificate);
            X509CertificateHolder issuerCert = new X509CertificateHolder(issuerCertificate.getEncoded());

            // Get the OCSP URI from the peer certificate
            String ocspURI = getOcspURI(peerCert);

            if (ocspURI == null) {
                Log.d("Certificate has no OCSP URI");
                return Response.NO_OCSP;
            } else {
                // Built once and used both in the request and to pick the reply's matching entry,
                // so both sides use the same identifier.
                CertificateID certID = getCertificateID(peerCert, issuerCert);

                // A fresh random long for every request; validateSuccessfulOcspResponse compares
                // any echoed nonce with this value.
                BigInteger nonce = BigInteger.valueOf(secureRandom.nextLong());
                byte[] ocspReqData = getOcspRequest(certID, nonce);
                // Throws IOException on network errors or a non-200 status, which lands in the
                // catch below.
                byte[] ocspRespData = getOcspResponse(ocspURI, ocspReqData);

                Response response = validateOcspResponse(ocspRespData, certID, nonce, issuerCert);

                // Example: for [leaf, intermediate, root], the first pass checks the leaf against
                // the intermediate. If VALID, size 3 > 2 starts a pass on [intermediate, root],
                // which checks the intermediate against the root and, with size 2, returns that
                // result as is. Any non-VALID result stops the walk at once.
                if (response == Response.VALID && certificates.size() > 2) {
                    // If peer certificate is valid, check intermediate certificates
                    List<X509Certificate> subCertChain = new ArrayList<>(certificates);
                    // Removing from a copy leaves the caller's list untouched, and the shift makes
                    // the old issuer the new peer.
                    subCertChain.remove(0);

                    return getCertificateRevocationStatus(subCertChain);
                } else {
                    return response;
                }
            }
        } catch (CertificateEncodingException | IOException | OCSPException | OperatorCreationException e) {
            Log.e(e, "Can't check certificate status");
            return Response.OCSP_FAILURE;
        }
    }

    /**
     * Returns the location of the first AuthorityInformationAccess entry whose method is
     * id-ad-ocsp. It returns null when there are no extensions, no such extension or no OCSP
     * entry, and the caller maps null to NO_OCSP.
     */
    private String getOcspURI(final X509CertificateHolder certHolder) {
        String ocspUri = null;

        Extensions extensions = certHolder.getExtensions();
        if (extensions == null) {
            Log.d("Cert has no extensions");
        } else {
            AuthorityInformationAccess authorityInformationAccess = AuthorityInformationAccess.fromExtensions(extensions);
            if (authorityInformationAccess == null) {
                Log.d("Cert has no AuthorityInformationAccess extension: " + certHolder);
            } else {
                AccessDescription[] accessDescriptions = authorityInformationAccess.getAccessDescriptions();
                for (AccessDescription accessDescription : accessDescriptions) {
                    if (AccessDescription.id_ad_ocsp.equals(accessDescription.getAccessMethod())) {
                        GeneralName name = accessDescription.getAccessLocation();
                        // The cast expects the access location to carry an IA5 string, as a
                        // uniformResourceIdentifier general name does.
                        DERIA5String value = (DERIA5String) name.getName();
                        ocspUri = value.getString();
                        Log.d("Found OCSP URI: " + ocspUri);
                        // Any later OCSP entries are ignored.
                        break;
                    }
                }

                if (ocspUri == null) {
                    Log.d("Cert does not have an AccessDescription with accessMethod=id-ad-ocsp");
                }
            }
        }

        return ocspUri;
    }

    private CertificateID getCertificateID(final X509CertificateHolder cert, final X509CertificateHolder issuerCert)
            throws OCSPException, OperatorCreationException {

        BigInteger serialNumber = cert.getSerialNumber();
        // SHA-1 is the digest the CertID applies to the issuer's name and public key.
        // CertificateID computes both hashes from issuerCert and pairs them with the peer's serial
        // number.
        DigestCalculator digCalc= new JcaDigestCalculatorProviderBuilder().build().get(CertificateID.HASH_SHA1);

        return new CertificateID(digCalc, issuerCert, serialNumber);
    }


    private byte[] getOcspRequest(final CertificateID certificateID, final BigInteger nonce)
            throws OCSPException, IOException {

        OCSPReqBuilder builder = new OCSPReqBuilder();

        builder.addRequest(certificateID);

        // The nonce extension is marked critical. toByteArray gives minimal two's-complement
        // bytes: a nonce of -1 becomes the single byte 0xFF, and new BigInteger on that byte
        // returns -1. This lets the echoed nonce compare exactly with the value sent.
        Extension extension = new Extension(
                OCSPObjectIdentifiers.id_pkix_ocsp_nonce, true, new DEROctetString(nonce.toByteArray()));
        builder.setRequestExtensions(new Extensions(extension));

        // This DER encoding becomes the HTTP request body.
        return builder.build().getEncoded();
    }


    /**
     * Posts the encoded request and returns the raw body of a 200 reply; any other status is
     * logged and turned into an IOException.
     */
    private byte[] getOcspResponse(String ocspUri, byte[] ocspRequestData)
            throws IOException {

        Log.d("Making OCSP request to " + ocspUri);

        URL url = new URL(ocspUri);

        BufferedInputStream inputStream = null;
        BufferedInputStream errorStream = null;

        OutputStream outputStream = null;
        BufferedOutputStream bufferedOutputStream = null;

        HttpURLConnection conn = null;

        try {
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(HTTP_CONNECT_TIMEOUT);
            conn.setReadTimeout(HTTP_READ_TIMEOUT);
            conn.setInstanceFollowRedirects(true);
            // With output enabled, HttpURLConnection sends a POST carrying the bytes written
            // below.
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/ocsp-request");

            outputStream = conn.getOutputStream();
            bufferedOutputStream = new BufferedOutputStream(outputStream);
            bufferedOutputStream.write(ocspRequestData);

            // The flush pushes the buffered request bytes out before getResponseCode completes the
            // exchange and waits for the reply.
            bufferedOutputStream.flush();

            int responseCode = conn.getResponseCode();

            inputStream = new BufferedInputStream(conn.getInputStream());

            // If response is OK, return the data. Otherwise log what we got and throw an exception
            if (responseCode == HttpURLConnection.HTTP_OK) {
                return IOUtils.streamToBytes(inputStream);
            } else {
                errorStream = new BufferedInputStream(conn.getErrorStream());

                Log.w("OCSP request failed, response code: "
                        + responseCode
                        + ", inputStream: "
                        + IOUtils.streamToString(inputStream)
                        + ", errorStream: "
                        + IOUtils.streamToString(errorStream));

                throw new IOException("OCSP request failed, response code " + responseCode);
            }
        } finally {
            // Runs on both the return and the throw paths: it closes the buffered wrapper before
            // its underlying stream and disconnects last.
            IOUtils.closeQuietly(bufferedOutputStream);
            IOUtils.closeQuietly(outputStream);
            IOUtils.closeQuietly(inputStream);
            IOUtils.closeQuietly(errorStream);

            if (conn != null) {
                conn.disconnect();
            }
        }
    }


    /**
     * Maps the reply's OCSPResponseStatus to a Response; only status 0 goes on to the content
     * checks. The numbers follow the OCSP standard, where 4 is unused, so it falls to default
     * along with any unknown value.
     */
    private Response validateOcspResponse(final byte[] ocspRespData, CertificateID certificateID,
                                                    final BigInteger nonce, X509CertificateHolder caCert) {

        try {
            OCSPResp ocspResp = new OCSPResp(ocspRespData);

            // Reads the raw enumerated status straight from the ASN.1 structure so it can be
            // switched on as an int.
            int responseStatusCode = ocspResp.toASN1Structure().getResponseStatus().getValue().intValue();

            switch (responseStatusCode) {
                case 0: // SUCCESSFUL
                    Log.d("OCSP request successful");

                    // For a successful reply the response object is the basic OCSP response, which
                    // holds the signature, the embedded certificates and the per-certificate
                    // entries.
                    BasicOCSPResp basicResp = (BasicOCSPResp) ocspResp.getResponseObject();
                    return validateSuccessfulOcspResponse(basicResp, certificateID, nonce, caCert);

                case 1: // MALFORMED_REQUEST
                    Log.w("OCSP request failed. MALFORMED_REQUEST");
                    return Response.OCSP_FAILURE;

                case 2: // INTERNAL_ERROR
                    Log.w("OCSP request failed. INTERNAL_ERROR");
                    return Response.OCSP_FAILURE;

                case 3: // TRY_LATER
                    Log.w("OCSP request failed. TRY_LATER");
                    // TRY_LATER is the only error status mapped to UNKNOWN rather than
                    // OCSP_FAILURE.
                    return Response.UNKNOWN;

                case 5: // SIG_REQUIRED
                    Log.w("OCSP request failed: SIG_REQUIRED");
                    return Response.OCSP_FAILURE;

                case 6: // UNAUTHORIZED
                    Log.w("OCSP request failed. UNAUTHORIZED");
                    return Response.OCSP_FAILURE;

                default:
                    Log.w("OCSP request failed: unknown");
                    return Response.OCSP_FAILURE;
            }
        } catch (OCSPException | IOException e) {
            // Reply bytes that cannot be parsed end here without a log line.
            return Response.OCSP_FAILURE;
        }
    }


    /**
     * Runs its checks in a fixed order, each returning early: nonce, signer, matching entry,
     * certificate status, then update times. Only a reply that passes all of them yields VALID.
     */
    private Response validateSuccessfulOcspResponse(final BasicOCSPResp basicOCSPResp, CertificateID certificateID,
                                                    final BigInteger nonce, X509CertificateHolder caCert) {

        // Validate nonce
        Extension nonceExtension = basicOCSPResp.getExtension(OCSPObjectIdentifiers.id_pkix_ocsp_nonce);
        // A reply without a nonce extension skips this comparison.
        if (nonceExtension != null) {
            DEROctetString nonceResponse = (DEROctetString) nonceExtension.getExtnValue();
            BigInteger nonceResponseBigInt = new BigInteger(nonceResponse.getOctets());

            if (!nonceResponseBigInt.equals(nonce)) {
                Log.e("OCSP validation failed. Nonce mismatch, sent:"
                        + nonce
                        +", received:"
                        + nonceResponseBigInt);
                return Response.INVALID;
            }
        }

        // Validate signer certificate
        if (!isSignerCertValid(basicOCSPResp, caCert)) {
            return Response.INVALID;
        }

        // Find SingleResponse that represents certificate we are validating
        SingleResp[] singleResp = basicOCSPResp.getResponses();
        SingleResp response = null;
        Date thisUpdate = null;
        // Among entries whose CertID equals the one sent, the one with the latest thisUpdate wins.
        // With two matches dated T1 and T2 > T1, T2's entry is kept and thisUpdate becomes T2,
        // which the time checks below then use.
        for (SingleResp singleResponse : singleResp) {
            if (certificateID.equals(singleResponse.getCertID())) {
                Date thisDate = singleResponse.getThisUpdate();
                if (thisUpdate == null || thisDate.after(thisUpdate)) {
                    response = singleResponse;
                    thisUpdate = thisDate;
                }
            }
        }

        // Couldn't find SingleResponse for our certificate. We can't determine validity
        if (response == null) {
            Log.w("OCSP validation unknown. No SingleResponse for given certificate");
            return Response.UNKNOWN;
        }

        CertificateStatus status = response.getCertStatus();

        // In Bouncy Castle, getCertStatus returns null for a good certificate and
        // CertificateStatus.GOOD is null, so this branch takes every non-null status.
        if (status != CertificateStatus.GOOD) {
            Log.e("OCSP validation failed. CertificateStatus: " + status);

            if (status instanceof RevokedStatus) {
                return Response.INVALID;
            } else if (status instanceof UnknownStatus) {
                return Response.UNKNOWN;
            } else {
                return Response.UNKNOWN;
            }
        }

        // Response is GOOD. Validate this/next update time
        Date nextUpdate = response.getNextUpdate();
        Date now = new Date();
        // The checks run in this order: nextUpdate already passed, thisUpdate in the future, then
        // thisUpdate older than five days. With now at day 10, a thisUpdate on day 4 is before day
        // 10 minus 5 = day 5 and gives UNKNOWN, while day 6 passes. A missing nextUpdate skips
        // only the first check.
        if (nextUpdate != null && nextUpdate.before(now)) {
            Log.w("OCSP validation unknown. nextUpdate before current time (current: "
                    + now
                    + ", nextUpdate: "
                    + nextUpdate + ")");
            return Response.UNKNOWN;
        } else if (thisUpdate != null && thisUpdate.after(now)) {
            Log.w("OCSP validation unknown. thisUpdate after current time (current: "
                    + now
                    + ", thisUpdate: "
                    + thisUpdate + ")");
            return Response.UNKNOWN;
        } else if (thisUpdate != null && thisUpdate.getTime() < now.getTime() - MAX_VALID_RESPONSE_AGE) {
            Log.w("OCSP validation unknown. thisUpdate is not recent enough (current: "
                    + now
                    + ", thisUpdate: "
                    + thisUpdate + ")");
            return Response.UNKNOWN;
        }

        return Response.VALID;
    }

    /**
     * The signer is accepted when it is the CA itself, or when it is a delegated responder
     * certificate that names the CA as issuer, is signed by it, carries id-kp-OCSPSigning and is
     * valid now.
     */
    private boolean isSignerCertValid(BasicOCSPResp basicOCSPResp, X509CertificateHolder caCert) {
        X509CertificateHolder certForSignature = getCertForSignature(basicOCSPResp, caCert);
        if (certForSignature == null) {
            Log.e("Failed to retrieve OCSP response signer certificate");
            return false;
        }

        // Holder equality compares the certificate structures, so only a certificate identical to
        // the CA takes the else branch.
        if (!caCert.equals(certForSignature)) {
            // The converter serves only the verbose log line; a conversion error is ignored and
            // does not change the result.
            JcaX509CertificateConverter converter = new JcaX509CertificateConverter().setProvider(BC_PROVIDER);
            try {
                Log.v("OCSP signer certificate != CA cert: " + converter.getCertificate(certForSignature));
            } catch (CertificateException e) {
                // Ignore, this is only debug logging
            }

            // Each check fails fast, in this order: id-kp-OCSPSigning in the extended key usage,
            // issuer name equal to the CA subject, signature verified with the CA key, then
            // validity at the current time.
            ExtendedKeyUsage extendedKeyUsage = ExtendedKeyUsage.fromExtensions(certForSignature.getExtensions());
            if (extendedKeyUsage == null || !extendedKeyUsage.hasKeyPurposeId(KeyPurposeId.id_kp_OCSPSigning)) {
                Log.e("OCSP response is signed by an Authorized Responder but certificate lacks the id-kp-OCSPSigning extension");
                return false;
            }

            if (!caCert.getSubject().equals(certForSignature.getIssuer())) {
                Log.e("OCSP response is signed by an Authorized Responder but certificate not issued by the correct CA");
                return false;
            }

            try {
                // The verifier is built from the CA certificate's public key, so this checks that
                // the CA signed the responder certificate.
                if (!certForSignature.isSignatureValid(new JcaContentVerifierProviderBuilder().setProvider(BC_PROVIDER).build(caCert))) {
                    Log.e("OCSP response is signed by an Authorized Responder but certificate not signed by the CA");
                    return false;
                }
            } catch (CertException | CertificateException | OperatorCreationException e) {
                Log.e(e, "Can't validate Authorized Responder certificate signature");
                return false;
            }

            if (!certForSignature.isValidOn(new Date())) {
                Log.e("OCSP response is signed by an Authorized Responder but certificate not valid");
                return false;
            }

            // A signer carrying id-pkix-ocsp-nocheck returns true here. Otherwise control reaches
            // the log line below and the method also returns true.
            Extension noCheckExtension = certForSignature.getExtension(OCSPObjectIdentifiers.id_pkix_ocsp_nocheck);
            if (noCheckExtension != null) {
                // Responder cert is marked as not needing revocation checks
                Log.v("Authorized Responder cert has no revocation checks");
                return true;
            }

            // TODO not implemented. just accept the cert for now.
            // The responder certificate itself is not checked for revocation here.
            Log.w("Revocation checking for Authorized Responder not implemented. Assuming it's not revoked.");
        } else {
            Log.v("Response signed by CA");
        }

        return true;
    }

    /**
     * Returns the first certificate embedded in the response whose key verifies the signature.
     * Otherwise it returns the CA if the ResponderID matches it and its key verifies, or null.
     * Embedded certificates are chosen on signature alone; isSignerCertValid does the issuer, EKU,
     * signature and validity checks.
     */
    private X509CertificateHolder getCertForSignature(final BasicOCSPResp basicOCSPResp, final X509CertificateHolder caCert) {
        // Signer certificate candidates:
        //  1. A certificate included in the response: basicOCSPResp.getCerts()
        //  2. The CA itself
        JcaContentVerifierProviderBuilder jcaContentVerifierProviderBuilder = new JcaContentVerifierProviderBuilder().setProvider(BC_PROVIDER);

        // Handle case #1
        for (X509CertificateHolder cert : basicOCSPResp.getCerts()) {
            // The first embedded certificate whose public key verifies the response signature is
            // returned. When the reply embeds no certificates, the loop does nothing.
            if (isSignatureValid(jcaContentVerifierProviderBuilder, basicOCSPResp, cert)) {
                Log.v("Found valid signature in OCSP Response certs");
                return cert;
            }
        }

        // Handle case #2
        ResponderID responderID = basicOCSPResp.getResponderId().toASN1Primitive();
        byte[] keyHash = responderID.getKeyHash();
        X500Name name = responderID.getName();

        if (keyHash != null) {
            // Compare the caCert subject key identifier with the responder keyHash and check signature
            SubjectKeyIdentifier skid = SubjectKeyIdentifier.fromExtensions(caCert.toASN1Structure().getTBSCertificate().getExtensions());
            // A CA without a subject key identifier cannot be matched by key hash. Null is
            // returned, and isSignerCertValid then rejects the reply.
            if (skid == null) {
                return null;
            }
            byte[] caCertKeyIdentifier = skid.getKeyIdentifier();
            // Matches only when the CA's subject key identifier holds the same bytes as the
            // responder key hash and the CA key also verifies the response signature.
            if (Arrays.equals(keyHash, caCertKeyIdentifier) && isSignatureValid(jcaContentVerifierProviderBuilder, basicOCSPResp, caCert)) {
                return caCert;
            }
        } else {
            // Compare caCert subject to responder name and check signature
            if (caCert.getSubject().equals(name) && isSignatureValid(jcaContentVerifierProviderBuilder, basicOCSPResp, caCert)) {
                return caCert;
            }
        }

        return null;
    }

    /**
     * Checks the response signature against the given certificate's public key, logging and
     * returning false on any build or verification error.
     */
    private boolean isSignatureValid(JcaContentVerifierProviderBuilder jcaContentVerifierProviderBuilder,
                                     final BasicOCSPResp basicOCSPResp, X509CertificateHolder certHolder) {
        try {
            return basicOCSPResp.isSignatureValid(jcaContentVerifierProviderBuilder.build(certHolder));
        } catch (CertificateException | OperatorCreationException | OCSPException e) {
            Log.e(e, "Can't validate signature");
            return false;
        }
    }
}
