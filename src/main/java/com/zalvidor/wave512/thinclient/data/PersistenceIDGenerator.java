package com.zalvidor.wave512.thinclient.data;

/**
 * Generate persistence IDs
 */
public final class PersistenceIDGenerator {

    private static final String USER_PREPEND_ID = "un:";
    private static final String SERVER_PREPEND_ID = "sr:";
    private static final String PROFILE_PREPEND_ID = "pr:";
    private static final Character SEPERATOR = '_';


    private PersistenceIDGenerator(){}

    /**
     * Create an ID from the hash of the given values
     *
     * @param userName
     *            user name of the user
     * @param profileName
     *            name of the profile
     * @param serverUrl
     *            the URL of the server
     * @return string containing the ID
     */
    public static String getPersistID(String userName, String profileName, String serverUrl) {
        // Only the decimal hash is returned, so different inputs can share an ID and the result
        // may be negative, such as "-12345". String.hashCode is fixed by the language, so IDs stay
        // the same across runs.
        String pid = USER_PREPEND_ID + userName + PROFILE_PREPEND_ID + profileName + SERVER_PREPEND_ID + serverUrl + SEPERATOR;
        return String.valueOf(pid.hashCode());
    }

    public static String getPersistID(String userName, String serverUrl) {
        String pid = "u: " + userName + " s: " + serverUrl + " ";
        pid = pid.replace('/', ' ');
        return pid;
    }

}
