package com.talrera.common.utils.android;

import java.io.File;

/**
 * File checks of the library.
 */
public class ALFileManager {

    /**
     * Returns false for a null path as well as for a missing file.
     */
    public static boolean isFileExsit(String path) {
        return path != null && new File(path).exists();
    }
}
