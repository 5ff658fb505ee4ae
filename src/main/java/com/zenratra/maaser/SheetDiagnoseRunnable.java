/*
 * Collects what the content resolver reports about a picked URI into one semicolon-separated line
 * for sheetErrorStage: its MIME type, the virtual-document flag, the stream types offered and
 * whether a plain stream opens. The static isVirtual check can also be called on its own.
 */
package com.zenratra.maaser;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;

import java.io.InputStream;
import java.util.Arrays;

public class SheetDiagnoseRunnable implements Runnable {

    private MainActivity activity;
    private Uri uri;

    public SheetDiagnoseRunnable(MainActivity activity, Uri uri) {
        this.activity = activity;
        this.uri = uri;
    }

    /**
     * Returns false for non-document URIs, for a null or empty cursor and on any exception;
     * otherwise it tests the FLAG_VIRTUAL_DOCUMENT bit of the flags column.
     */
    public static boolean isVirtual(Context ctx, Uri uri) {
        try {
            if (!DocumentsContract.isDocumentUri(ctx, uri)) return false;
            Cursor c = ctx.getContentResolver().query(uri,
                    new String[]{DocumentsContract.Document.COLUMN_FLAGS}, null, null, null);
            try {
                if (c != null && c.moveToFirst()) {
                    return (c.getInt(0) & DocumentsContract.Document.FLAG_VIRTUAL_DOCUMENT) != 0;
                }
            } finally {
                if (c != null) c.close();
            }
        } catch (Exception ignored) {}
        return false;
    }

    @Override
    public void run() {
        ContentResolver r = activity.getContentResolver();
        StringBuilder sb = new StringBuilder();
        try {
            sb.append("type: ").append(r.getType(uri));
            sb.append("; virtual: ").append(isVirtual(activity, uri));
            sb.append("; streams: ");
            String[] st = r.getStreamTypes(uri, "*/*");
            sb.append(st == null ? "none" : Arrays.toString(st));
            sb.append("; direct: ");
            // Nested so that an open failure only fills the direct slot with the exception's class
            // name, keeping the fields already written.
            try {
                InputStream is = r.openInputStream(uri);
                if (is == null) sb.append("none");
                else {
                    int b;
                    // One byte is enough to tell an empty stream (-1) from a readable one, and the
                    // stream is closed either way.
                    try { b = is.read(); } finally { is.close(); }
                    sb.append(b < 0 ? "empty" : "readable");
                }
            } catch (Exception directError) {
                sb.append(directError.getClass().getSimpleName());
            }
        } catch (Exception e) {
            sb.append("; diagnose: ").append(e.getClass().getSimpleName());
        }
        // Called on every path, so the report reaches the activity even when nothing failed.
        activity.sheetErrorStage(sb.toString());
    }
}
