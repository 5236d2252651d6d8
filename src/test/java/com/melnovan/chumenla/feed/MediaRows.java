/*
 * Registers an in-memory content provider under the MediaStore authority so that media queries in
 * Robolectric tests see image and video rows the test controls. install creates and registers the
 * instance, and add writes a real file before inserting its row. insert gives each row an id equal
 * to its position plus one and records the URI's kind segment in a parallel list. query filters on
 * that kind and, when present, on an id, while update addresses rows by id and lastPath returns
 * the newest row's file. All access to the two lists goes through synchronized methods except
 * delete and getType, which touch neither.
 */
package com.melnovan.chumenla.feed;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;

/** The device's MediaStore under test: image and video rows kept in memory (Robolectric has no media provider). */
public class MediaRows extends ContentProvider {
	/**
	 * Column order fixes row layout: index 0 is the id, 1 the file path and 3 the display name,
	 * and query maps projection names onto these positions by name.
	 */
	private static final String[] COLUMNS = { "_id", "_data", "bucket_display_name", "_display_name", "title", "duration", "_size",
			"date_modified", "relative_path" };
	private final List<Object[]> rows = new ArrayList<Object[]>();
	private final List<String> kinds = new ArrayList<String>();

	public static MediaRows install() {
		// Robolectric builds the provider, runs onCreate and registers it for
		// MediaStore.AUTHORITY, so resolver calls on media URIs reach this returned instance.
		return Robolectric.setupContentProvider(MediaRows.class, MediaStore.AUTHORITY);
	}

	/** A picture (40x30 PNG) or video file (of the given size) written where the camera would have put it, with its MediaStore row. */
	public Uri add(boolean video, String name, int bytes, int durationMs) throws Exception {
		File file = new File(Environment.getExternalStoragePublicDirectory(video ? Environment.DIRECTORY_MOVIES : Environment.DIRECTORY_DCIM), name);
		file.getParentFile().mkdirs();
		if (video) {
			// A video is that many zero bytes, so its _size equals bytes; for a picture bytes is
			// not used.
			java.nio.file.Files.write(file.toPath(), new byte[bytes]);
		} else {
			try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
				android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
			}
		}
		ContentValues values = new ContentValues();
		values.put("_data", file.getPath());
		values.put("_display_name", name);
		values.put("duration", durationMs);
		// Size is read from the written file, so a picture's row carries the compressed PNG's
		// length.
		values.put("_size", file.length());
		return insert(video ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
	}

	/** The file of the newest row, where a recorder writes. */
	public synchronized String lastPath() {
		// Index 1 holds the _data path; with no rows this throws IndexOutOfBoundsException.
		return (String) rows.get(rows.size() - 1)[1];
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public synchronized Uri insert(Uri uri, ContentValues values) {
		Object[] row = new Object[COLUMNS.length];
		// Ids run 1, 2, 3 in insertion order whatever the URI, and update depends on id minus one
		// being the row's index.
		row[0] = (long) rows.size() + 1;
		for (int n = 1; n < COLUMNS.length; n++) {
			// Keys absent from values leave that column null.
			row[n] = values.get(COLUMNS[n]);
		}
		if (row[1] == null) {
			// With no _data, the path is built from the external storage directory, relative_path
			// and display name; "Movies" and "a.mp4" give <external>/Movies/a.mp4, the path
			// lastPath later returns.
			row[1] = new File(Environment.getExternalStorageDirectory(), values.getAsString("relative_path") + "/" + row[3]).getPath();
		}
		row[2] = "Camera";
		// Bucket is always "Camera" and title always copies the display name, overriding anything
		// passed in.
		row[4] = row[3];
		rows.add(row);
		kinds.add(uri.getPathSegments().get(1));
		return ContentUris.withAppendedId(uri, (Long) row[0]);
	}

	@Override
	public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
		List<String> all = java.util.Arrays.asList(COLUMNS);
		String[] columns = projection == null ? COLUMNS : projection;
		MatrixCursor cursor = new MatrixCursor(columns);
		for (int n = 0; n < rows.size(); n++) {
			// A URI with an id has four segments (external/video/media/7), which narrows the match
			// to that one row.
			boolean one = uri.getPathSegments().size() > 3;
			// Selection, arguments and sort order are ignored; matching rows come back in
			// insertion order.
			if (kinds.get(n).equals(uri.getPathSegments().get(1)) && (!one || ContentUris.parseId(uri) == (Long) rows.get(n)[0])) {
				Object[] row = new Object[columns.length];
				for (int c = 0; c < columns.length; c++) {
					// A projected name missing from COLUMNS gives index -1 and throws
					// ArrayIndexOutOfBoundsException.
					row[c] = rows.get(n)[all.indexOf(columns[c])];
				}
				cursor.addRow(row);
			}
		}
		return cursor;
	}

	@Override
	public synchronized int update(Uri uri, ContentValues values, String selection, String[] args) {
		// The kind segment is not checked here, and an id beyond the row count throws.
		Object[] row = rows.get((int) ContentUris.parseId(uri) - 1);
		for (int n = 1; n < COLUMNS.length; n++) {
			// Only keys present in values change a column; the id at index 0 is never touched.
			row[n] = values.containsKey(COLUMNS[n]) ? values.get(COLUMNS[n]) : row[n];
		}
		return 1;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		// Deletes change nothing and report zero rows.
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
