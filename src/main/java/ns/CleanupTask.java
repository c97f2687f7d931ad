/*
 * Deletes the given files in order on whatever thread runs it, checking a cancel flag before each
 * file.
 */
package ns;

import java.io.File;
import java.util.List;

/**
 * Deletes a list of files; cancel() stops it before the next file.
 */
public class CleanupTask implements Runnable {

    private final List<File> files;
    /**
     * Volatile, so a cancel() from another thread is seen by the loop at its next check.
     */
    private volatile boolean cancelled;

    public CleanupTask(List<File> files) {
        this.files = files;
    }

    @Override
    public void run() {
        for (File file : files) {
            if (cancelled) {
                return;
            }
            // A failed delete is not reported, and the loop moves on to the next file.
            file.delete();
        }
    }

    public void cancel() {
        cancelled = true;
    }
}
