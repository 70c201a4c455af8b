/*
 * Extracts a video's opening frame as a Bitmap with MediaMetadataRetriever and saves a given
 * thumbnail bitmap to a file through BitmapUtils.
 */
package com.selmelia.jalvilio.android.util;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import com.selmelia.jalvilio.android.enums.ImageEnums;

import java.util.concurrent.TimeUnit;

public class VideoRecordUtil {

	private static final String TAG = VideoRecordUtil.class.getSimpleName();

	public static Bitmap getVideoThumbnail(String videoPath) {

		LogUtils.debug(TAG, "获取视频缩略图");
		Bitmap bitmap = null;
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();

		// A bad path or unreadable media is printed and leaves bitmap null. The retriever is
		// released in finally whether or not extraction succeeded.
		try {
			retriever.setDataSource(videoPath);
			// Asks for the frame at 0 µs; the single-argument getFrameAtTime returns the nearest
			// sync frame, or null if none can be decoded.
			bitmap = retriever.getFrameAtTime(TimeUnit.MILLISECONDS.toMicros(0));
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (RuntimeException e) {
			e.printStackTrace();
		} finally {
			try {
				retriever.release();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if(bitmap != null) {
			LogUtils.debug(TAG, "bitmap.width = " + bitmap.getWidth() + "bitmap.height = " + bitmap.getHeight());
		}
		else {
			bitmap = null;
		}
		return bitmap;
	}

	/**
	 * Writes the bitmap to videoThumbnailPath using the ImageEnums.IMAGE_N type.
	 */
	public static void createVideoThumbnail(String videoThumbnailPath, Bitmap thumbnailBitmap) {
		BitmapUtils.saveBitmap2FileNameByType(thumbnailBitmap, videoThumbnailPath, ImageEnums.IMAGE_N);
	}


}
