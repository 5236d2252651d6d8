package com.melnovan.chumenla.cutil;

import android.database.Cursor;
import android.provider.MediaStore;

import java.util.HashMap;
import java.util.LinkedList;

/**
 * Groups the rows of an image query by album (bucket) name, each as "id&path". The cursor is
 * left open for the caller.
 */
public class ImageBucketUtil {

	public static HashMap<String, LinkedList<String>> groupImagesByBucket(Cursor cursor) {
		HashMap<String, LinkedList<String>> buckets = new HashMap<String, LinkedList<String>>();
		int idIndex = cursor.getColumnIndex(MediaStore.Images.Media._ID);
		int dataIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
		int bucketIndex = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
		while (cursor.moveToNext()) {
			String path = cursor.getString(dataIndex);
			if (path == null) {
				continue;
			}
			String bucket = bucketIndex >= 0 ? cursor.getString(bucketIndex) : "";
			LinkedList<String> list = buckets.get(bucket);
			if (list == null) {
				list = new LinkedList<String>();
				buckets.put(bucket, list);
			}
			list.add(cursor.getString(idIndex) + "&" + path);
		}
		return buckets;
	}
}
