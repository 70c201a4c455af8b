/*
 * Turns an image behind a content Uri into resized JPEG files. Each public entry point reads the
 * source bounds and the rotation from ImageUtils once, then writes one thumbnail (180 small, 480
 * middle or 240 chat) and one copy 852 pixels wide, to paths taken from the dest map under "s",
 * "m" and "l". Each saved copy re-opens the Uri and runs the same chain: sampled decode, scale,
 * optional crop, then JPEG compression, with each step replacing the bitmap. The Uri must
 * therefore be readable several times, and the compressor recycles whatever bitmap it writes.
 */
package com.selmelia.jalvilio.android.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Matrix;
import android.net.Uri;

import com.selmelia.andframe.bigapple.bitmap.core.BitmapDecoder;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

public abstract class ImageCuttingUtils {

	/**
	 * 生成小图
	 * @param context
	 * @param dest
	 */
	public static void cutSmallImage(Context context, Uri uri, Map<String, String> dest) throws IOException {
		
		// Bounds are read once and shared by both outputs, but each output re-opens the Uri to
		// decode its own pixels.
		BitmapFactory.Options originalImageSize = getOriginalImageSize(context, uri);
		int bitmapDegree = ImageUtils.getBitmapDegree(context, uri);
		// Small copy: scaled so the shorter side reaches 180, then cropped from the centre to
		// 180x180.
		saveSmallImage(context, uri, originalImageSize, dest.get("s"), bitmapDegree, 180,
				180);
		saveLargeImage(context, uri, originalImageSize, dest.get("l"), bitmapDegree, 852);

	}

	/**
	 * 切中图
	 * @param context
	 * @param uri
	 * @param dest
	 * @throws IOException
	 */
	public static void cutingMiddleImage(Context context, Uri uri, Map<String, String> dest) throws IOException {
		BitmapFactory.Options originalImageSize = getOriginalImageSize(context, uri);
		int bitmapDegree = ImageUtils.getBitmapDegree(context, uri);
		// Middle copy: rule-of-thirds scaling, then a crop anchored at the top-left corner rather
		// than the centre.
		saveMiddleImage(context, uri, originalImageSize, dest.get("m"), bitmapDegree, 480, 480);
		saveLargeImage(context, uri, originalImageSize, dest.get("l"), bitmapDegree, 852);
	}

	public static String cutingChatImage(Context context, Uri uri, Map<String, String> dest) throws IOException {
		String imgWidthAndHeight="";
		int bitmapDegree = ImageUtils.getBitmapDegree(context, uri);
		BitmapFactory.Options originalImageSize = getOriginalImageSize(context, uri);
		// The returned "width,height" is the saved middle size, e.g. "240,80" for a wide image.
		imgWidthAndHeight=saveMiddleImage(context, uri, originalImageSize, dest.get("m"), bitmapDegree, 
				240,240);
		saveLargeImage(context, uri, originalImageSize, dest.get("l"), bitmapDegree, 852);
		return imgWidthAndHeight;
	}


	/**
	 * URI:filePath
	 * @param uri
	 * @param bitmapDegree
	 * @param options
	 * @throws IOException
	 */
	private static void saveSmallImage(Context context, Uri uri, BitmapFactory.Options options, String filePath,
			int bitmapDegree, int targetW, int targetH) throws IOException {

		Bitmap scalBbitmap = getFitBitmap(context, uri, options, targetW, targetH);
		scalBbitmap = getScaleBitmap(scalBbitmap, targetW, targetH, false, bitmapDegree);
		scalBbitmap = getCutBitmap(scalBbitmap, targetW, targetH, true, bitmapDegree);
		imageComprese(filePath, scalBbitmap);
	}

	private static String saveMiddleImage(Context context, Uri uri, BitmapFactory.Options options, String filePath,
			int bitmapDegree, int targetW, int targetH) throws IOException {

		Bitmap scalBbitmap = getFitBitmap(context, uri, options, targetW, targetH);
		scalBbitmap = getScaleBitmap(scalBbitmap, targetW, targetH, true, bitmapDegree);
		// With isCenterCut false the crop starts at (0,0); a 640x160 bitmap with a 480 target
		// keeps its left 480x160.
		scalBbitmap = getCutBitmap(scalBbitmap, targetW, targetH, false, bitmapDegree);
		imageComprese(filePath, scalBbitmap);
		String imgWidthAndHeight="";
		if(scalBbitmap!=null){
			imgWidthAndHeight= scalBbitmap.getWidth()+","+scalBbitmap.getHeight();
		}
		return imgWidthAndHeight;
	}

	private static void saveLargeImage(Context context, Uri uri, BitmapFactory.Options options, String filePath,
			int bitmapDegree, int targetW) throws IOException {

		// 10000 is passed as the height bound; the later scale step looks only at the width.
		Bitmap scalBbitmap = getFitBitmap(context, uri, options, targetW, 10000);
		// A targetH of 0 selects the width-only branch: 1704 wide gives factor 2, scale 0.5 and
		// 852 wide; images 852 wide or less are kept unscaled.
		scalBbitmap = getScaleBitmap(scalBbitmap, targetW, 0, false, bitmapDegree);
		imageComprese(filePath, scalBbitmap);
	}

	/**
	 * 在读取图片的时候计算bitmap的缩放比
	 * URI:filePath
	 * @param context
	 * @param uri
	 * @return
	 * @throws IOException
	 */
	public static Options getOriginalImageSize(Context context, Uri uri) throws IOException {

		InputStream fs = context.getContentResolver().openInputStream(uri);
		Options options = new BitmapFactory.Options();
		// Only outWidth/outHeight are filled; no pixel memory is allocated.
		options.inJustDecodeBounds = true;

		BitmapFactory.decodeStream(fs, null, options);

		fs.close();
		return options;
	}

	/**
	 * 在读取图片的时候计算适合的bitmap的缩放比
	 * 
	 * @return 根据option 计算出一个适合原图的1/2^n 的SampleSize的bitmap
	 */
	private static Bitmap getFitBitmap(Context context, Uri uri, Options options, int width, int height)
			throws IOException {

		int calculateInSampleSize = BitmapDecoder.calculateInSampleSize(options, width, height);
		InputStream is = context.getContentResolver().openInputStream(uri);
		BitmapFactory.Options optionsScale = new BitmapFactory.Options();
		optionsScale.inJustDecodeBounds = false;
		optionsScale.inSampleSize = calculateInSampleSize;
		Bitmap bitmap = null;
		// Catching Throwable also turns an OutOfMemoryError from decoding a large image into an
		// IOException, so callers handle one exception type.
		try {
			bitmap = BitmapFactory.decodeStream(is, null, optionsScale);
		} catch (Throwable e) {
			throw new IOException(e);
		}
		is.close();
		// A stream that is not a decodable image yields null rather than an exception, so it is
		// reported here.
		if (bitmap == null) {
			throw new IOException("Unable to decode image: " + uri);
		}
		return bitmap;
	}

	/**
	 * 获取缩放后的bitmap
	 * @param bitmap
	 * @param targetW
	 * @param targetH
	 * @param isRuleThree 是否使用三分法
	 * @param digree
	 * @return
	 */
	private static Bitmap getScaleBitmap(Bitmap bitmap, int targetW, int targetH, boolean isRuleThree, int digree) {

		int bmpW = bitmap.getWidth();
		int bmpH = bitmap.getHeight();

		// scalSize holds the source-over-target factor; 0 means the bitmap is returned untouched.
		float scalSize = 0;

		float widthScal = bmpW * 1.0f / targetW;
		if (targetH == 0) {
			if (widthScal > 1) {
				scalSize = widthScal;
			} else {
				scalSize = 0;
			}
		} else {
			float heightScal = bmpH * 1.0f / targetH;
			if (!isRuleThree) {
				// Cover fit: 400x300 with target 180 gives 2.22 and 1.67; the smaller factor 1.67
				// yields 240x180, leaving the excess for the crop.
				if (widthScal > 1 && heightScal > 1) {
					if (widthScal >= heightScal)
						scalSize = heightScal;
					else
						scalSize = widthScal;
				}
			} // 使用三分法
			else {
				// Rule of thirds: the aspect ratio h/w picks which side is fitted, and ratios
				// beyond 3:1 are clamped to 3.
				if (widthScal > 1 || heightScal > 1) {
					float ratio = bmpH * 1.0f / bmpW;
					// Example: 300x1200 with targetW 480 gives realHeight 160 and factor 1.875,
					// i.e. 160x640.
					if (ratio >= 3) {
						ratio = 3;
						float realHeight = targetW / ratio;
						scalSize = bmpW / realHeight;
					} else if (ratio >= 1 && ratio < 3) {
						scalSize = heightScal;
					} else if (ratio > 1.0f / 3 && ratio < 1) {
						scalSize = widthScal;
					} else if (ratio > 0 && ratio < 1.0f / 3) {
						ratio = 3;
						float realWidth = targetH / ratio;
						scalSize = bmpH / realWidth;
					}
				} else {
					scalSize = 0;
				}
			}
		}

		// Rotation is applied only here, together with the scale, so a bitmap that needs no
		// scaling is also left unrotated.
		if (scalSize != 0) {
			scalSize = 1 / scalSize;
			Matrix matrix = new Matrix();
			matrix.postScale(scalSize, scalSize);
			matrix.postRotate(digree);
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, bmpW, bmpH, matrix, true);
		}
		return bitmap;
	}

	private static Bitmap getCutBitmap(Bitmap bitmap, int targetW, int targetH, boolean isCenterCut, int digree) {

		int bmpW = bitmap.getWidth();
		int bmpH = bitmap.getHeight();

		// Square bitmaps, and bitmaps already within the target on both sides, are returned
		// unchanged.
		if (bmpW != bmpH) {
			float widthScal = bmpW * 1.0f / targetW;
			float heightScal = bmpH * 1.0f / targetH;
			if (widthScal > 1 || heightScal > 1) {
				int startX = 0;
				int startY = 0;
				// Centring runs along one axis only: horizontally when the width exceeds the
				// target, otherwise vertically, where the height must then exceed it.
				if (isCenterCut) {
					if (bmpW > targetW) {
						startX = (bmpW - targetW) / 2;
					} else {
						startY = (bmpH - targetH) / 2;
					}
				}

				// Each crop side is clamped to the bitmap, so a 640x160 bitmap with a 480 target
				// crops 480x160.
				int cutW = targetW < bmpW ? targetW : bmpW;
				int cutH = targetH < bmpH ? targetH : bmpH;
				Matrix m = new Matrix();
				m.reset();
				m.postRotate(digree);
				bitmap = Bitmap.createBitmap(bitmap, startX, startY, cutW, cutH, null, true);
			}
		}
		return bitmap;
	}

	/**
	 * Writes JPEG at quality 70; an IOException is logged and not rethrown.
	 */
	private static void imageComprese(String filePath, Bitmap bitmap) {

		OutputStream os = null;
		try {
			File file = new File(filePath);
			createParentDirs(file);
			os = new BufferedOutputStream(new FileOutputStream(file));
			bitmap.compress(CompressFormat.JPEG, 70, os);
		} catch (IOException e) {
			LogUtils.error("error.out", "", e);
		} finally {
			try {
				if (os != null) {
					os.flush();
					os.close();
				}
				// The bitmap is recycled whether or not the write succeeded.
				bitmap.recycle();
			} catch (IOException ignored) {
			}
		}

	}

	private static void createParentDirs(File file) {
		File parentFile = file.getParentFile();
		// mkdirs runs only when the parent is missing or is not a directory.
		if (!(parentFile.exists() && parentFile.isDirectory())) {
			parentFile.mkdirs();
		}

	}

}
