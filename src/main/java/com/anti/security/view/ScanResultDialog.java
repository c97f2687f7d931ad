/*
 * Builds an AlertDialog whose message and positive action depend on the action code.
 * ACTION_GARBAGE shows the total junk size and cleans the junk files, while any other value shows
 * the clipboard text and clears it. Both go through the ScanManager singleton. After cleaning, the
 * optional ProcessData callback tells the caller so it can refresh.
 */
package com.anti.security.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.anti.security.mgr.ScanManager;
import com.obvivik.security.guardian.R;

import ns.CommonUtils;

/**
 * Shows what will be cleaned, the junk files (action 11) or the clipboard (action 22), and cleans
 * it on "Clean".
 */
public class ScanResultDialog {

    public static final int ACTION_GARBAGE = 11;

    public interface ProcessData {
        void dataCleaned();
    }

    private final Context context;
    private final int action;
    private ProcessData processData;

    public ScanResultDialog(Context context, int action) {
        this.context = context;
        this.action = action;
    }

    public void setProcessData(ProcessData processData) {
        this.processData = processData;
    }

    public void show() {
        final ScanManager scanManager = ScanManager.getInstance();
        // The message is built when show runs, and the junk size walks the directories on the
        // calling thread.
        String message = action == ACTION_GARBAGE
                ? context.getString(R.string.dialog_junk, CommonUtils.formatSize(scanManager.getGarbageSize()))
                : context.getString(R.string.dialog_clipboard, scanManager.getClipboardData());
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(R.string.dialog_clean, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (action == ACTION_GARBAGE) {
                            scanManager.cleanGarbage();
                        } else {
                            scanManager.clearClipboard();
                        }
                        // Called only after the positive button has cleaned. Cancel closes the
                        // dialog without calling it.
                        if (processData != null) {
                            processData.dataCleaned();
                        }
                    }
                })
                .setNegativeButton(R.string.dialog_cancel, null)
                .show();
    }
}
