/*
 * Sorts files by the lowercase text after the last dot: xml and irplus count as device files,
 * while conf, cf and lirc count as LIRC files.
 */
package net.lorronix.android.irplus.storage;

import java.io.File;
import java.util.Locale;

public class FileTypes {

    public static boolean isDeviceFile(File file) {
        return extension(file).equals("xml") || extension(file).equals("irplus");
    }

    public static boolean isLircFile(File file) {
        return extension(file).equals("conf") || extension(file).equals("cf") || extension(file).equals("lirc");
    }

    /**
     * Lowercasing with the English locale makes "Remote.XML" give "xml"; a name without a dot
     * gives "", which matches neither group.
     */
    private static String extension(File file) {
        String extension = "";
        int i = file.getName().lastIndexOf('.');
        if (i >= 0) {
            extension = file.getName().substring(i + 1);
        }
        return extension.toLowerCase(Locale.ENGLISH);
    }
}
