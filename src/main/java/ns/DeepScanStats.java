/*
 * Logs the deep scan's completion event under the same tag that ScanResultStats uses, so both land
 * in one log stream.
 */
package ns;

import android.util.Log;

/**
 * The deep scan's analytics events, logged; the analytics service itself is not part of this app.
 */
public class DeepScanStats {

    public static void onAllProcessed() {
        Log.i(ScanResultStats.TAG, "deep_scan_all_processed");
    }
}
