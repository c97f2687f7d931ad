/*
 * Turns result-page events into Log.i lines under one tag, each an event name followed by its
 * values. Lists and enums are written through their toString.
 */
package ns;

import android.util.Log;

import dr.security.drlibrary.LibConstants;

import java.util.List;

/**
 * The scan result page's analytics events. Each is logged with its values; the analytics service
 * itself is not part of this app.
 */
public class ScanResultStats {

    /**
     * Package-private so DeepScanStats shares it, and the tests read these lines back by this tag.
     */
    static final String TAG = "Stats";

    public static void onPageShown() {
        Log.i(TAG, "scan_result_shown");
    }

    public static void onProcessClick() {
        Log.i(TAG, "scan_result_process_click");
    }

    public static void onItemClick(LibConstants.AnalyseScanResultEnum item) {
        Log.i(TAG, "scan_result_item_click " + item);
    }

    /** action: "0" uninstall, "1" ignore, "2" delete the file. */
    public static void onTrojanAction(String source, String action, List<String> packageNames) {
        // String concatenation prints a null source or null list as "null".
        Log.i(TAG, "scan_result_trojan source=" + source + " action=" + action + " " + packageNames);
    }

    public static void onUsageGuide(String source) {
        Log.i(TAG, "scan_result_usage_guide source=" + source);
    }

    public static void onUsageDialogShown(String source) {
        Log.i(TAG, "scan_result_usage_dialog source=" + source);
    }

    public static void onItemsViewed(List<LibConstants.AnalyseScanResultEnum> items) {
        Log.i(TAG, "scan_result_items_viewed " + items);
    }
}
