/*
 * Static helper that leaves path joining and separator handling to java.io.File.
 */
package util;

import java.io.File;

/**
 * File name helper
 */
public class FileNameHelper {

    /** The path of the file name in the folder, with one separator between them. */
    public static String join(String dir, String name) {
        return new File(dir, name).getPath();
    }
}
