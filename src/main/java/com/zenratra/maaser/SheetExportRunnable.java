/*
 * Reads a picked document into memory in a spreadsheet format its provider can supply,
 * Base64-encodes it and passes it to sheetSuccess. Types are tried in order: XLSX, then whatever
 * the provider offers for a text/csv filter, then a scan of every offered type for XLSX or CSV.
 * With no match it hands off to diagnoseSheet and reports nothing itself; other failures reach
 * sheetErrorStage with a stage label.
 */
package com.zenratra.maaser;

import android.content.ContentResolver;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;

public class SheetExportRunnable implements Runnable {

    private MainActivity activity;
    private Uri uri;

    public SheetExportRunnable(MainActivity activity, Uri uri) {
        this.activity = activity;
        this.uri = uri;
    }

    @Override
    public void run() {
        String stage = "Drive-read";
        try {
            ContentResolver r = activity.getContentResolver();
            String mime = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";
            String[] st = r.getStreamTypes(uri, mime);
            if (st == null || st.length == 0) {
                st = r.getStreamTypes(uri, "text/csv");
                // The first type the provider offers for the text/csv filter is used as is.
                if (st != null && st.length != 0) mime = st[0];
                else {
                    st = r.getStreamTypes(uri, "*/*");
                    if (st != null && st.length != 0) {
                        int j = 0;
                        while (j < st.length) {
                            if (st[j].equals("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet")
                                    || st[j].equals("text/csv")) {
                                mime = st[j];
                                break;
                            }
                            j++;
                        }
                        // j reaching the array length means the scan found neither type.
                        if (j == st.length) {
                            activity.diagnoseSheet(uri);
                            return;
                        }
                    } else {
                        activity.diagnoseSheet(uri);
                        return;
                    }
                }
            } else {
                mime = st[0];
            }
            // Asks the provider for a stream in the chosen type rather than the document's raw
            // bytes.
            AssetFileDescriptor afd = r.openTypedAssetFileDescriptor(uri, mime, null);
            if (afd == null) { stage = "no-XLSX-stream"; }
            else {
                FileInputStream fis = afd.createInputStream();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] chunk = new byte[8192];
                int n;
                boolean tooBig = false;
                try {
                    while ((n = fis.read(chunk)) > 0) {
                        // The size is checked before each write, so a document is refused only
                        // when data is still left after more than 10 MiB is buffered; one extra
                        // 8192-byte chunk can still be kept.
                        if (out.size() > 10 * 1024 * 1024) { tooBig = true; break; }
                        out.write(chunk, 0, n);
                    }
                } finally {
                    fis.close();
                    afd.close();
                }
                if (tooBig) { stage = "over-10MB"; }
                else {
                    String b64 = Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
                    activity.sheetSuccess(b64);
                    return;
                }
            }
        } catch (Exception e) {
            // Any exception, including one thrown while reading, is reported as Drive-read.
            stage = "Drive-read";
        }
        activity.sheetErrorStage(stage);
    }
}
