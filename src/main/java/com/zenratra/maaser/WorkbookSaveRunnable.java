/*
 * Turns the Base64 workbook payload held on MainActivity into a shareable file, then clears the
 * payload whether sharing succeeds or fails; a failure also notifies page JavaScript.
 */
package com.zenratra.maaser;

import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;

import java.io.File;
import java.io.FileOutputStream;

public class WorkbookSaveRunnable implements Runnable {

    private MainActivity activity;

    public WorkbookSaveRunnable(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Writes the decoded payload to the file WorkbookProvider serves, then offers it through a
        // share chooser.
        // Cleared: an earlier runnable has already shared the payload of a second save.
        if (activity.workbookPayload == null) return;
        try {
            // This is the same cache path WorkbookProvider.openFile opens, and the URI below
            // carries the path it accepts.
            File f = new File(activity.getCacheDir(), "maaser-tax-transactions.xlsx");
            try (FileOutputStream fo = new FileOutputStream(f)) {
                // Invalid Base64 throws and is handled by the catch below.
                fo.write(Base64.decode(activity.workbookPayload, Base64.DEFAULT));
            }
            Uri shareUri = Uri.parse(
                    "content://com.cleantek.budgetmaaser.workbook/maaser-tax-transactions.xlsx");
            Intent send = new Intent(Intent.ACTION_SEND);
            send.setType("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
            send.putExtra(Intent.EXTRA_STREAM, shareUri);
            // The ClipData and the read flag let the chosen app open the provider URI.
            send.setClipData(ClipData.newUri(
                    activity.getContentResolver(), "Tax transaction workbook", shareUri));
            send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            activity.startActivity(Intent.createChooser(
                    send, NativeText.get(activity, "Save or share Excel workbook")));
        } catch (Exception e) {
            activity.workbookPayload = null;
            // The && guard skips the call when the page defines no error handler.
            activity.diagnosticFeedback("window.maaserWorkbookError&&window.maaserWorkbookError()");
            return;
        }
        activity.workbookPayload = null;
    }
}
