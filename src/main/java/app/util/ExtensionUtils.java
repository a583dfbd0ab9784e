/*
 * Finds a file name's extension from its last dot: "a.tar.gz" gives ".gz", "README" gives "", and
 * ".bashrc" gives the whole name.
 */
package app.util;

/**
 * Utility methods for dealing with file name extensions.
 */
public class ExtensionUtils {

    /**
     * Returns the extension of the given file name including the dot, an empty string if it has none,
     * or null if the file name is null.
     */
    public static String getExtension(final String filename) {
        if (filename == null) {
            return null;
        }

        final int index = filename.lastIndexOf(".");

        if (index >= 0) {
            return filename.substring(index);
        }

        return "";
    }

}
