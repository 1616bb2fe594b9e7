package com.bravano.vvportal.api;

/**
 * The API server setting and the login session state that downloads wait for.
 */
public class ApiClient {

    /** Base URL of the book/API server: system property vvp.server, else this machine. */
    public static String serverUrl = System.getProperty("vvp.server", "http://127.0.0.1:8765");

    /** False while the login session has to be synced with the server again. */
    public static volatile boolean sessionSynced = true;

    /** True when {@code waitForSync} is set and the session must be synced first: the caller holds its download. */
    public static boolean syncIfLoggedIn(boolean waitForSync) {
        return waitForSync && !sessionSynced;
    }
}
