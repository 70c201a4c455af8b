/*
 * Loads images through a local file cache and SyncImageLoader. Video thumbnails are read from disk
 * when present, otherwise downloaded, set as a layout background and saved for next time. Large
 * images can be fetched without a callback, and cached bitmaps are looked up locally or remotely
 * depending on whether the key is a web URL.
 */
package com.selmelia.jalvilio.android.util;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.jalvilio.android.enums.ImageEnums;
import com.selmelia.jalvilio.android.util.bitmaploader.LocalImageLoaderFace;

import java.io.File;

public class ImageLoaderUtils{

	/**
	 * A Handler created with no Looper binds to the thread that first loads this class, and posted
	 * work runs on that thread.
	 */
	private final static Handler handler = new Handler();

	private final static String TAG = ImageLoaderUtils.class.getSimpleName();
	
	public static void loadVideoMiddleImage(String imgUrl, final RelativeLayout playVideo) {
		LogUtils.debug(TAG, "加载小视频缩略图" + imgUrl);
		if (!Validators.isEmpty(imgUrl)) {
			String filePath = imgUrl;
			// Any occurrence of "http" marks a network URL, whose cache path comes from the MD5 of
			// the whole URL; otherwise imgUrl is used as a local path.
			int end = imgUrl.indexOf("http");
			// 如果为网络图片，根据url的md5得到本地文件路径
			if (end != -1) {
				filePath = BitmapUtils.getImageFileUrl(SecurityUtils.encodeByMD5(imgUrl), ImageEnums.IMAGE_N);

			}

			File file = new File(filePath);
			final String savePath = filePath;
			if (file.exists()) {
				LogUtils.debug(TAG, "缩略图本地位置：" + filePath);
				// On a cache hit the thumbnail is decoded and set synchronously; a null decode
				// leaves the background unchanged.
				Bitmap loacalBitmap = BitmapUtils.getLoacalBitmap(filePath);
				if (loacalBitmap != null) {
					Drawable bd = new BitmapDrawable(loacalBitmap);
					playVideo.setBackgroundDrawable(bd);
				}
			} else {
				LogUtils.debug(TAG, "加载网络图片");
				SyncImageLoader.OnImageLoadListener imageLoadListener = new SyncImageLoader.OnImageLoadListener() {
					@Override
					public void onImageLoad(int position, Bitmap bitmap, ImageView view, ImageEnums imageEnums) {
						if (bitmap != null) {
							final Drawable bd = new BitmapDrawable(bitmap);
							// The background is set through the handler so the view is touched on
							// the handler's thread.
							handler.post(new Runnable() {
								@Override
								public void run() {
									playVideo.setBackgroundDrawable(bd);
								}
							});
							// Saving to the MD5-derived path makes the next call for this URL take
							// the local-file branch.
							VideoRecordUtil.createVideoThumbnail(savePath, bitmap);
							LogUtils.debug(TAG, "图片保存本地");
						}
					}

					@Override
					public void onError(int position, ImageView view, ImageEnums imageEnums) {
						LogUtils.debug(TAG, "图片下载失败");
					}
				};
				SyncImageLoader.downloadImage(0, imgUrl, ImageEnums.IMAGE_N, imageLoadListener, null);
			}
		}
	}

	/**
	 * 对单个图片进行下载
	 * 
	 * @param imgUrl
	 */
	public static void downLargeImage(String imgUrl) {
		LogUtils.debug(TAG, "下载大图 " + imgUrl);
		// No listener is passed, so the caller gets neither the bitmap nor any error.
		SyncImageLoader.downloadImage(0, imgUrl, ImageEnums.IMAGE_L, null, null);
	}

	public static Bitmap getBitmapFromCache(String url) {
		LogUtils.debug(TAG, "查询缓存对象 " + url);
		// Keys without "http" go to the local loader cache, others to the network cache; both use
		// the 200px config.
		return url.indexOf("http") == -1
				? LocalImageLoaderFace.getBitmapFromCache(url, BitmapDisplayConfigManager.limit200pxConfig)
				: AnBitmapUtilsFace.getBitmapFromCache(url, BitmapDisplayConfigManager.limit200pxConfig);
	}
}
