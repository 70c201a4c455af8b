/*
 * Holds album-selection state in static fields shared across screens. mTempAlbumImageMap, keyed by
 * imageId, is the in-progress selection that the picker and preview edit. mSelectedAlbumList holds
 * the handed-over result, and each getter copies and clears it, so every result is consumed only
 * once.
 */
package com.selmelia.jalvilio.android.activity.album;

import com.selmelia.jalvilio.android.helper.ImageItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class TempAlbumResource {

	// 1. 选图到预览图片中，已选中
	// 2. 在选图中，进行“完成”时，将数据渠道上一界面
	public static Map<String, ImageItem> mTempAlbumImageMap = new HashMap<String, ImageItem>();

	public static List<ImageItem> mSelectedAlbumList = new ArrayList<ImageItem>();

	public static List<ImageItem> getAllImageItemAndClear() {
		// The copy is taken before clearing, so the caller's list keeps the items.
		List<ImageItem> returned = new ArrayList<ImageItem>(mSelectedAlbumList);

		mSelectedAlbumList.clear();
		return returned;
	}

	public static List<ImageItem> getAllImageItemAndSortAndClear() {
		List<ImageItem> returned = new ArrayList<ImageItem>(mSelectedAlbumList);

		// Ascending by selectedTime, earliest selection first.
		Collections.sort(returned, new Comparator<ImageItem>() {

			@Override
			public int compare(ImageItem lhs, ImageItem rhs) {
				return (lhs.selectedTime > rhs.selectedTime) ? 1 : (lhs.selectedTime < rhs.selectedTime) ? -1 : 0;
			}
		});

		mSelectedAlbumList.clear();
		return returned;
	}

	public static ImageItem getFirstImageItemAndClear() {
		// Callers must check getImageItemSize first, because an empty list makes get(0) throw.
		ImageItem returned = mSelectedAlbumList.get(0);

		mSelectedAlbumList.clear();
		return returned;
	}

	public static int getImageItemSize() {
		return mSelectedAlbumList.size();
	}
}
