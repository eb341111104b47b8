/*
 * Queries MediaStore for external-storage images and groups their file paths by bucket, caching
 * the grouping in a process-wide singleton. init must run before the first getImagesBucketList,
 * because the query uses the ContentResolver that init stores. The query is sorted newest first
 * and its rows are inserted into a LinkedHashMap, so both the bucket order and the image order
 * within each bucket are newest first.
 */
package com.talmeren.study.utils.picture;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 读取系统相册（MediaStore）中的图片，按所在文件夹（bucket）分组
 */
public class AlbumHelper {

	private static AlbumHelper instance;

	private ContentResolver cr;
	/** 以 bucket id 为键，按最新修改的图片在前的顺序排列 */
	private LinkedHashMap<String, ImageBucket> bucketList = new LinkedHashMap<String, ImageBucket>();
	private boolean hasBuildImagesBucketList = false;

	private AlbumHelper() {
	}

	public static AlbumHelper getHelper() {
		if (instance == null) {
			instance = new AlbumHelper();
		}
		return instance;
	}

	public void init(Context context) {
		// Only the first context's resolver is kept; later init calls change nothing.
		if (cr == null) {
			cr = context.getContentResolver();
		}
	}

	/**
	 * 得到所有图片文件夹，每个文件夹至少有一张图片
	 * 
	 * @param refresh
	 *            为 true 时重新查询，否则用上次查询的结果
	 */
	public List<ImageBucket> getImagesBucketList(boolean refresh) {
		if (refresh || !hasBuildImagesBucketList) {
			buildImagesBucketList();
		}
		// Returns a fresh list on each call, but the ImageBucket objects in it are the cached
		// ones, rebuilt only on a refresh.
		return new ArrayList<ImageBucket>(bucketList.values());
	}

	private void buildImagesBucketList() {
		// Clearing first keeps a refresh from appending to the old buckets.
		bucketList.clear();
		String[] columns = new String[] { MediaStore.Images.Media.DATA,
				MediaStore.Images.Media.BUCKET_ID,
				MediaStore.Images.Media.BUCKET_DISPLAY_NAME };
		Cursor cur = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				columns, null, null, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
		if (cur != null) {
			try {
				int dataColumn = cur.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				int bucketIdColumn = cur.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_ID);
				int bucketNameColumn = cur.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
				while (cur.moveToNext()) {
					String path = cur.getString(dataColumn);
					// Rows without a path are skipped, so every bucket created below gets at least
					// one image.
					if (path == null) {
						continue;
					}
					String bucketId = cur.getString(bucketIdColumn);
					ImageBucket bucket = bucketList.get(bucketId);
					if (bucket == null) {
						bucket = new ImageBucket();
						bucket.bucketName = cur.getString(bucketNameColumn);
						bucket.imageList = new ArrayList<ImageItem>();
						bucketList.put(bucketId, bucket);
					}
					ImageItem item = new ImageItem();
					item.imagePath = path;
					bucket.imageList.add(item);
					// count is raised with every add, so it matches imageList's size for buckets
					// built here.
					bucket.count++;
				}
			} finally {
				cur.close();
			}
		}
		// Set even when the query returns null, so an empty result is reused until a refresh.
		hasBuildImagesBucketList = true;
	}
}
