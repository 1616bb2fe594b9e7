package com.bravano.vvportal.file;

import com.bravano.vvportal.VVPApplication;

import java.io.File;

/**
 * Where the app keeps the files of its books.
 */
public class BookFileLocator {

    /** The key file of a resource version, in the app's files directory. */
    public static File getAuthKeyFile(int resourceId, int version) {
        return new File(VVPApplication.instance.getFilesDir(), "keys/" + resourceId + "_" + version + ".key");
    }
}
