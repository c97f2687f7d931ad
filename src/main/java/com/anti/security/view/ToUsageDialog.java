/*
 * Shows a dialog explaining usage access and reports the user's choice to a listener: onContinue
 * for the continue button, onCancel for the cancel button.
 */
package com.anti.security.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.obvivik.security.guardian.R;

/**
 * Explains usage access before the settings screen is opened.
 */
public class ToUsageDialog {

    public interface OnBtnClickListener {
        void onContinue();

        void onCancel();
    }

    private final Context context;
    /**
     * Must be set before a button is tapped, because both buttons call it directly.
     */
    private OnBtnClickListener listener;

    public ToUsageDialog(Context context) {
        this.context = context;
    }

    public void setOnBtnClickListener(OnBtnClickListener listener) {
        this.listener = listener;
    }

    public void show() {
        // With setCancelable(false), back or an outside tap can't dismiss the dialog, so every
        // exit goes through one of the two callbacks.
        new AlertDialog.Builder(context)
                .setMessage(R.string.usage_message)
                .setCancelable(false)
                .setPositiveButton(R.string.usage_continue, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onContinue();
                    }
                })
                .setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onCancel();
                    }
                })
                .show();
    }
}
