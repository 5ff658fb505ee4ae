/*
 * Serves the single cached XLSX workbook that WorkbookSaveRunnable writes, read-only, to whichever
 * app receives the share. Only read mode and the exact workbook path open the file; query reports
 * its name and size for any URI, and writes are no-ops.
 */
package com.zenratra.maaser;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileNotFoundException;

public class WorkbookProvider extends ContentProvider {

    private File exportFile() {
        // This cache file name must match the one WorkbookSaveRunnable writes.
        return new File(getContext().getCacheDir(), "maaser-tax-transactions.xlsx");
    }

    @Override
    public boolean onCreate() { return true; }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // Write modes and any other path fail as file-not-found.
        if (!"r".equals(mode) || !"/maaser-tax-transactions.xlsx".equals(uri.getPath()))
            throw new FileNotFoundException();
        return ParcelFileDescriptor.open(exportFile(), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[]{
                OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE });
        // File.length gives 0 when the file does not exist yet.
        cursor.addRow(new Object[]{ "maaser-tax-transactions.xlsx", exportFile().length() });
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) { return null; }
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) { return 0; }
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) { return 0; }
}
