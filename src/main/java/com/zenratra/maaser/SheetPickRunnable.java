/*
 * Opens the system document picker for Google Sheets files under request code 43, and reports
 * sheetError when no app can handle the request.
 */
package com.zenratra.maaser;

import android.content.ActivityNotFoundException;
import android.content.Intent;

public class SheetPickRunnable implements Runnable {

    private MainActivity activity;

    public SheetPickRunnable(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        Intent i = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        i.setType("application/vnd.google-apps.spreadsheet");
        i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            // The picked URI comes back through the activity's result callback, carrying code 43.
            activity.startActivityForResult(i, 43);
        } catch (ActivityNotFoundException e) {
            activity.sheetError();
        }
    }
}
