/*
 * Static helpers: a byte-size formatter and the usage-access steps. These are whether the settings
 * screen resolves, whether access is granted, and a request that opens the screen and schedules a
 * follow-up check.
 */
package ns;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Process;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.Toast;

import java.util.Locale;

public class CommonUtils {

    private static final String[] SIZE_UNITS = {"KB", "MB", "GB", "TB"};

    /** 512 gives "512 B", 1536 gives "1.5 KB". */
    public static String formatSize(long size) {
        // Negative sizes also take this branch and print in bytes.
        if (size < 1024) {
            return size + " B";
        }
        // The loop always divides by 1024 at least once and stops at TB. For example, 1048576
        // gives "1.0 MB", while 2048 TB prints "2048.0 TB".
        double value = size;
        int unit = -1;
        do {
            value /= 1024;
            unit++;
        } while (value >= 1024 && unit < SIZE_UNITS.length - 1);
        return String.format(Locale.US, "%.1f %s", value, SIZE_UNITS[unit]);
    }

    /**
     * Opens the usage-access settings for a result under requestCode, shows the hint when there
     * is one, and runs check after 500 ms.
     */
    public static void requestUsageAccess(Activity activity, String hint, Handler handler, Runnable check, int requestCode) {
        try {
            activity.startActivityForResult(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS), requestCode);
        } catch (ActivityNotFoundException e) {
            // check finds the screen missing and goes on without it
        }
        if (!TextUtils.isEmpty(hint)) {
            Toast.makeText(activity, hint, Toast.LENGTH_LONG).show();
        }
        // The check runs on the handler's thread even when the screen could not be opened, so it
        // must cope with access still missing.
        handler.postDelayed(check, 500);
    }

    public static boolean isUsageAccessAvailable(Context context) {
        return new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS).resolveActivity(context.getPackageManager()) != null;
    }

    public static boolean isUsageAccessGranted(Context context) {
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        // Only MODE_ALLOWED counts, so MODE_IGNORED or MODE_DEFAULT read as not granted.
        return appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(),
                context.getPackageName()) == AppOpsManager.MODE_ALLOWED;
    }
}
