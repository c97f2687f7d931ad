/*
 * Thin path-based wrappers over java.io.File: exists treats a null path as absent, while delete
 * returns only File.delete's result.
 */
package ns;

import java.io.File;

public class FileUtils {

    public static boolean exists(String path) {
        return path != null && new File(path).exists();
    }

    public static boolean delete(String path) {
        return new File(path).delete();
    }
}
