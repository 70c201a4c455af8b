/*
 * Reads the device's external image store into per-folder buckets and a flat list, and caches them
 * in a process-wide helper. A caller must call init with a context before asking for data. A
 * lookup builds a thumbnail map from image id to thumbnail path first. It then walks every image
 * row newest-modified first and files each row both in the flat list and in its folder's bucket.
 * Later calls reuse the cached collections unless a refresh is forced.
 */
package com.selmelia.jalvilio.android.helper;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore.Images.Media;
import android.provider.MediaStore.Images.Thumbnails;

import com.selmelia.andframe.bigapple.utils.Validators;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

/**
 * 相册帮助类
 *
 */
public class AlbumHelper {
	/**
	 * Static, so once any build runs, every caller gets the cached result until forceQuery is
	 * passed.
	 */
	private static boolean hasBuildImagesBucketList = false;
	/**
	 * Keyed by the image id as a string so it can be matched directly against the string ids read
	 * from the media query.
	 */
	private HashMap<String, String> thumbnailList = new HashMap<String, String>();
	private Map<String, ImageBucket> bucketMap = new HashMap<String, ImageBucket>();
	private Context context;
	private ContentResolver cr;

	private static AlbumHelper instance;
	private List<ImageItem> itemList = new ArrayList<ImageItem>();

	/**
	 * Lazily creates one shared instance; its collections and resolver are shared by all callers.
	 */
	public static AlbumHelper getHelper() {
		if (instance == null) {
			instance = new AlbumHelper();
		}
		return instance;
	}

	/**
	 * Keeps only the first context and its resolver, and later calls are ignored. The resolver
	 * must be set before any query, because the query methods use cr directly.
	 */
	public void init(Context context) {
		if (this.context == null) {
			this.context = context;
			cr = this.context.getContentResolver();
		}
	}

	/**
	 * 得到缩略图路径
	 */
	private void getThumbnail() {
		String[] projection = { Thumbnails.IMAGE_ID, Thumbnails.DATA };
		Cursor cursor = cr.query(Thumbnails.EXTERNAL_CONTENT_URI, projection, null, null, null);
		getThumbnailColumnData(cursor);
		if (cursor != null) {
			cursor.close();
		}
	}

	/**
	 * Fills thumbnailList from the cursor and closes the cursor itself. An empty result leaves the
	 * map unchanged.
	 */
	private void getThumbnailColumnData(Cursor cur) {
		if (cur != null) {
			if (cur.moveToFirst()) {

				int image_id;
				String image_path;

				int image_idColumn = cur.getColumnIndex(Thumbnails.IMAGE_ID);
				int dataColumn = cur.getColumnIndex(Thumbnails.DATA);

				do {
					image_id = cur.getInt(image_idColumn);
					image_path = cur.getString(dataColumn);
					thumbnailList.put("" + image_id, image_path);
				} while (cur.moveToNext());
			}
			cur.close();
		}

	}

	/**
	 * 得到图片跟文件夹列表
	 */
	private void buildImagesBucketList() {
		// Thumbnails must be loaded first so each image row below can look up its thumbnail path
		// by id.
		getThumbnail();

		String columns[] = new String[] { Media._ID, Media.BUCKET_ID, Media.DATA, Media.BUCKET_DISPLAY_NAME, Media.DATE_ADDED, Media.DATE_MODIFIED };
		// Sorting by date_modified descending makes both itemList and each bucket's imageList
		// newest-first in insertion order.
		Cursor cur = cr.query(Media.EXTERNAL_CONTENT_URI, columns, null, null, "date_modified DESC");
		if (cur != null) {
			if (cur.moveToFirst()) {
				String imageId;
				String bucketId;
				String bucketName;
				String imagePath;
				String dateAdded;
				String dateModified;

				int photoIdIndex = cur.getColumnIndexOrThrow(Media._ID);
				int bucketIdIndex = cur.getColumnIndexOrThrow(Media.BUCKET_ID);
				int bucketNameIndex = cur.getColumnIndexOrThrow(Media.BUCKET_DISPLAY_NAME);
				int imagePathIndex = cur.getColumnIndexOrThrow(Media.DATA);
				int dateAddedIndex = cur.getColumnIndexOrThrow(Media.DATE_ADDED);
				int dateModifiedIndex = cur.getColumnIndexOrThrow(Media.DATE_MODIFIED);

				do {
					imageId = cur.getString(photoIdIndex);
					bucketId = cur.getString(bucketIdIndex);
					bucketName = cur.getString(bucketNameIndex);
					imagePath = cur.getString(imagePathIndex);
					dateAdded = cur.getString(dateAddedIndex);
					dateModified = cur.getString(dateModifiedIndex);

					// The first row seen for a folder creates its bucket, and later rows of that
					// folder are appended to the same list.
					ImageBucket bucket = bucketMap.get(bucketId);
					if (bucket == null) {
						bucket = new ImageBucket();
						bucketMap.put(bucketId, bucket);
						bucket.imageList = new ArrayList<ImageItem>();
						bucket.bucketName = bucketName;
						bucket.bucketId = bucketId;
					}

					ImageItem imageItem = new ImageItem();
					imageItem.imageId = imageId;
					imageItem.imagePath = imagePath;
					// Null when the store has no thumbnail entry for this image.
					imageItem.thumbnailPath = thumbnailList.get(imageId);
					imageItem.dateAdded = dateAdded;
					imageItem.dateModified = dateModified;

					itemList.add(imageItem);
					bucket.imageList.add(imageItem);

				} while (cur.moveToNext());
			}

			cur.close();

			// Set only when the query returned a cursor, so a null cursor leaves the cache marked
			// as unbuilt and the next call retries.
			hasBuildImagesBucketList = true;
		}
	}

	/**
	 * Returns the live internal map, so a later forced rebuild clears and refills the same object
	 * that callers already hold.
	 */
	public Map<String, ImageBucket> getImagesBucketMapSortByDatemodify(boolean forceQuery) {
		if (forceQuery || !hasBuildImagesBucketList) {
			itemList.clear();
			bucketMap.clear();
			thumbnailList.clear();
			buildImagesBucketList();
		}
		return bucketMap;
	}

	/**
	 * Shares the same cache and rebuild as the bucket map, so the flat list and the buckets always
	 * come from the same query.
	 */
	public List<ImageItem> getImageItemListSortByDatemodify(boolean forceQuery) {
		if (forceQuery || !hasBuildImagesBucketList) {
			itemList.clear();
			bucketMap.clear();
			thumbnailList.clear();
			buildImagesBucketList();
		}
		return itemList;
	}

	@SuppressWarnings("unused")
	private void sortByDatemodify() {
		for (Entry<String, ImageBucket> entry : bucketMap.entrySet()) {
			ImageBucket imageBucket = entry.getValue();
			if (imageBucket.imageList != null) {
				Collections.sort(imageBucket.imageList, new Comparator<ImageItem>() {
					@Override
					public int compare(ImageItem imageItem1, ImageItem imageItem2) {
						if (!Validators.isNumber(imageItem1.dateModified)) {
							imageItem1.dateModified = "0";
						}

						if (!Validators.isNumber(imageItem2.dateModified)) {
							imageItem2.dateModified = "0";
						}
						long dateModifyLong1 = Long.valueOf(imageItem1.dateModified);
						long dateModifyLong2 = Long.valueOf(imageItem2.dateModified);
						return dateModifyLong1 == dateModifyLong2 ? 0 : (dateModifyLong1 < dateModifyLong2 ? 1 : -1);
					}
				});
			}
		}
	}
}
