package com.zalvidor.wave512.thinclient.util;

import com.zalvidor.wave512.thinclient.logging.WtcLog;
import com.zalvidor.wave512.thinclient.net.WtcInetSocketAddressPlatform;

import java.security.cert.CertificateException;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import javax.net.ssl.X509TrustManager;

/**
 * Checks the names in the server certificate against the requested host name.  The server check always
 * throws a {@link CertificateException}; its message tells whether the names matched.
 */
public class WSDKHostnameValidatingTrustManager implements X509TrustManager {

    private static final String TAG = WtcLog.TAG(WSDKHostnameValidatingTrustManager.class);

    public static final String FAILURE_MESSAGE_CN = "Unmatched Domain: ";
    public static final String FAILURE_NO_CERTIFICATE_CHAIN = "No Certificate Chain: ";
    public static final String FAILURE_NO_CN_IN_CERTIFICATE = "No Subject Domain Name in Certificate: ";
    public static final String SUCCESS_MESSAGE_CN = "Matched Domain: ";
    public static final String SUCCESS_MESSAGE_SAN = "Matched Subject Alternative Name: ";
    public static final String UNKNOWN_EXCEPTION_NO_MATCHING_DOMAIN_NAME = "Unknown Exception: No Matching Domain Name: ";

    public static final int DNS_NAME_TYPE = 2;

    private String mHostname;

    public WSDKHostnameValidatingTrustManager(WtcInetSocketAddressPlatform address) throws CertificateException {
        if (address == null || address.getHostName() == null || address.getHostName().length() <= 0) {
            // Without a host name there is nothing to check the certificate against.
            throw new CertificateException("Invalid or Missing Hostname");
        }
        this.mHostname = address.getHostName();
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        //
        // Subject Alternative Names Check.  This is looked along with CN check.
        //
        if(chain.length > 0 && chain[0] != null && chain[0].getSubjectAlternativeNames() != null) {

            LinkedList<String> subjectAltList = WSDKHostnameValidatingTrustManager.getSubjectAltList(chain[0]);
            if (subjectAltList != null) {
                boolean sanVerified = areCertSANValuesVerified(subjectAltList);

                if (sanVerified) {
                    throw new CertificateException(SUCCESS_MESSAGE_SAN + this.mHostname);
                }
            }
        }

        //
        // Common Name Check.
        //

        if (chain.length > 0 && chain[0] != null && chain[0].getSubjectDN() != null) {
            String subjectDomainNames = chain[0].getSubjectDN().getName();
            if (subjectDomainNames != null) {
                boolean cnVerified = areCertCNValuesVerified(subjectDomainNames);
                if (cnVerified) {
                    throw new CertificateException(SUCCESS_MESSAGE_CN + this.mHostname);
                }
                else {
                    throw new CertificateException(FAILURE_MESSAGE_CN + this.mHostname);
                }
            }
            else {
                throw new CertificateException(FAILURE_MESSAGE_CN + this.mHostname);
            }

        }
    else if ((chain.length > 0 && chain[0] == null) || (chain.length == 0)) {
                throw new CertificateException(FAILURE_NO_CERTIFICATE_CHAIN + this.mHostname);
            }
            else if (chain.length > 0 && chain[0] != null && chain[0].getSubjectDN() == null) {
                throw new CertificateException(FAILURE_NO_CN_IN_CERTIFICATE + this.mHostname);
            }
            else if (chain.length > 0 && chain[0] != null && chain[0].getSubjectDN() != null && chain[0].getSubjectDN().getName() == null) {
                throw new CertificateException(FAILURE_NO_CN_IN_CERTIFICATE + this.mHostname);
            }
            else {
                throw new CertificateException(UNKNOWN_EXCEPTION_NO_MATCHING_DOMAIN_NAME + this.mHostname);
            }
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return new X509Certificate[0];
    }


    //
    // Helper Methods.
    //

    /**
     * Checks the common names of the subject against the host name.  A wildcard is only
     * accepted as the first label.
     *
     * @param subjectDN the subject name.
     * @return if a common name of the certificate was verified.
     */
    protected boolean areCertCNValuesVerified(String subjectDN){
        boolean valuesVerified = false;

        if (subjectDN.contains("CN=")) {
            // Comma's in the Domain Name Will Throw us Off.  Need to turn them into spaces.
            if (subjectDN.contains(",")) {
                StringBuilder sb = new StringBuilder();
                for (char letter : subjectDN.toCharArray()) {
                    if (letter != ',') {
                        sb.append(letter);
                    } else {
                        sb.append(' ');
                    }
                }
                subjectDN = sb.toString();
            }

            // Should strip the junk that is around the domain
            // name.  We only want the domain names.
            String[] splitValues = subjectDN.split("CN=");

            // Keep only the non-empty values, each cut off before the next attribute.
            ArrayList<String> cnValues = new ArrayList<>(splitValues.length);
            for(int i = 0; i < splitValues.length; i++){
                String temp = splitValues[i].trim();
                int end = temp.indexOf(' ');
                if(end >= 0){
                    temp = temp.substring(0, end);
                }
                if(temp != null && temp.length() > 0){
                    cnValues.add(temp);
                }
            }

            for(int i = 0; i < cnValues.size(); i++){
                boolean last = (i+1 == cnValues.size());
                String commonName = cnValues.get(i);
                String[] splitCommonName = commonName.split("\\.");
                String[] splitClientReqDomain = mHostname.split("\\.");

                boolean isValid = true;
                for(int k = 1; k < splitCommonName.length; ++k){
                    if(splitCommonName[k].equals("*")){
                        isValid = false;
                    }
                }

                if(isValid){
                    // Every label of the common name is checked against the
                    // host name.  If only one label fails we are reporting
                    // that as a fail.
                    if(splitCommonName.length != splitClientReqDomain.length){
                        // The label counts differ.  If this is the last value
                        // we fail; otherwise we keep checking further through
                        // the subject name.
                        if(last){

                            return valuesVerified;
                        }
                    }
                    else{
                        boolean didFail = false;
                        for(int j = 0; j < splitCommonName.length; j++){
                            String val0 = splitCommonName[j];
                            String val1 = splitClientReqDomain[j];

                            // The first value may be "*".  All other
                            // values must match the hostname.
                            if((j == 0 && val0.equals("*")) || val0.equalsIgnoreCase(val1)){
                                // Wildcard or matching label, ignoring case.
                            }
                            else{
                                didFail = true;
                            }
                        }

                        // If this is the last value and we fail on it, we are going to fail
                        // on the entire subject name.
                        if(last && didFail){
                            return valuesVerified;
                        }

                        if(!didFail){
                            // Determined to verify a found value.
                            valuesVerified = true;
                            return valuesVerified;
                        }
                    }
                }
            }
        }
        else{
            // Just falls through and returns false.
        }

        return valuesVerified;
    }

    protected boolean areCertSANValuesVerified(LinkedList<String> sanValues){
        boolean valuesVerified = false;
        for(int i = 0; i < sanValues.size(); ++i){
            boolean last = (i+1 == sanValues.size());
            String commonName = sanValues.get(i);
            String[] splitSubAltName = commonName.split("\\.");
            String[] splitClientReqDomain = mHostname.split("\\.");

            boolean isValid = true;
            for(int j = 1; j < splitSubAltName.length; j++){
                if(splitSubAltName[j].equals("*")){
                    isValid = false;
                }
            }

            if(isValid){
                if(splitSubAltName.length != splitClientReqDomain.length){
                    if(last){
                        return valuesVerified;
                    }
                }
                else{
                    boolean didFail = false;
                    for(int j = 0; j < splitSubAltName.length; j++){
                        String val0 = splitSubAltName[j];
                        String val1 = splitClientReqDomain[j];

                        if((j == 0 && val0.equals("*")) || val0.equalsIgnoreCase(val1)){
                        }
                        else{
                            didFail = true;
                        }
                    }
                    if(last && didFail){
                        return valuesVerified;
                    }
                    if(!didFail){
                        valuesVerified = true;
                        return valuesVerified;
                    }
                }
            }
        }

        return valuesVerified;
    }

    /**
     * Collects the DNS entries of the subject alternative names.
     *
     * @param cert The SSL Certificate cast as a {@link X509Certificate}.
     * @return The DNS subject alternative names, or {@code null} if there are none or the certificate cannot be parsed.
     */
    @SuppressWarnings("unchecked" )
    private static LinkedList<String> getSubjectAltList(X509Certificate cert) {
        if(cert != null) {
            try {
                if (cert.getSubjectAlternativeNames() == null) {
                    return null;
                }
            } catch (CertificateParsingException e) {
                WtcLog.error(TAG, "CertificateParsingException: WSDKHostnameValidatingTrustManager.areCertSANValuesVerified(X509Certificate)", WtcLog.LOG_CATEGORIES.CONNECTING);
                return null;
            }
        }

        LinkedList<String> subjectAltList = new LinkedList<String>();

        Collection<List<?>> result = null;
        if (cert != null) {
            try {
                result = (Collection<List<?>>) cert.getSubjectAlternativeNames();
            } catch (CertificateParsingException e) {
                e.printStackTrace();
            }
        }

        if (result != null) {
            for (List<?> entry : result) {
                int altNameType = (Integer) entry.get(0);
                if (altNameType == DNS_NAME_TYPE) {
                    String altName = (String) entry.get(1);
                    subjectAltList.add(altName);
                }
            }
        }

        if (subjectAltList.size() > 0) {
            return subjectAltList;
        } else {
            return null;
        }
    }

    public static boolean isSSLHandshakeExceptionMessageASuccess(String message) {
        boolean retVal = false;

        if(message != null) {
            if(message.contains(WSDKHostnameValidatingTrustManager.SUCCESS_MESSAGE_SAN) ||
                    message.contains(WSDKHostnameValidatingTrustManager.SUCCESS_MESSAGE_CN)){
                retVal = true;
            }
        }

        return retVal;
    }

    public static boolean isSSLHandshakeExceptionMessageAFailure(String message) {
        boolean retVal = false;

        if(message != null) {
            if(message.contains(WSDKHostnameValidatingTrustManager.FAILURE_NO_CERTIFICATE_CHAIN) ||
                    message.contains(WSDKHostnameValidatingTrustManager.FAILURE_MESSAGE_CN) ||
                    message.contains(WSDKHostnameValidatingTrustManager.FAILURE_NO_CN_IN_CERTIFICATE)){
                retVal = true;
            }
        }

        return retVal;
    }

    public static boolean isSSLHandshakeExceptionMessage(String message){
        boolean retVal = false;

        if(message != null){
            if(message.contains(WSDKHostnameValidatingTrustManager.SUCCESS_MESSAGE_SAN) ||
                    message.contains(WSDKHostnameValidatingTrustManager.SUCCESS_MESSAGE_CN) ||
                    message.contains(WSDKHostnameValidatingTrustManager.FAILURE_NO_CERTIFICATE_CHAIN) ||
                    message.contains(WSDKHostnameValidatingTrustManager.FAILURE_MESSAGE_CN) ||
                    message.contains(WSDKHostnameValidatingTrustManager.FAILURE_NO_CN_IN_CERTIFICATE)){
                retVal = true;
            }
        }

        return retVal;
    }
}
