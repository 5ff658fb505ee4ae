/*
 * Serves a single cache file, read-only, to apps that receive the shared export URI. openFile and
 * query both point to the cache-directory file that DiagnosticSaveRunnable writes. insert, delete
 * and update change nothing.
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

public class DiagnosticProvider extends ContentProvider {
	
	private File exportFile(){
		return new File(getContext().getCacheDir(), "giveten-data.json");
	}

	@Override
	public boolean onCreate(){
		return true;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode)
		throws FileNotFoundException {
		// Only mode "r" and this exact path are accepted, so no other file in the cache directory
		// can be opened through this provider.
		if(!"r".equals(mode) ||
			!"/giveten-data.json".equals(uri.getPath()))
			throw new FileNotFoundException();
		return ParcelFileDescriptor.open(exportFile(),
			ParcelFileDescriptor.MODE_READ_ONLY);
	}

	@Override
	public String getType(Uri uri){
		return "application/json";
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
		String[] selectionArgs, String sortOrder){
		// Receivers can read the display name and size to label the attachment; a missing file
		// reports a length of 0.
		MatrixCursor cursor = new MatrixCursor(new String[]{
			OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
		cursor.addRow(new Object[]{"giveten-data.json",
			exportFile().length()});
		return cursor;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values){
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs){
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
		String[] selectionArgs){
		return 0;
	}
	
}
