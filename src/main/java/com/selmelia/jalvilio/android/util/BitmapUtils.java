/*
 * Static helpers for Android bitmaps: reading them from files and byte arrays, writing them to
 * disk as JPEG or PNG, converting between Bitmap and Drawable, building local image paths per
 * ImageEnums type, and loading images into an ImageView through Glide with per-type placeholders
 * and transforms. saveBitmap2FileNameByType reshapes a bitmap and then passes it to one of the
 * saveBitmap2FileName overloads. getImageFileUrl and the scaled save both call createParentDirs,
 * so the target folder exists before anything is written. getFitSampleBitmap reads only the image
 * bounds first, then decodes a reduced copy using getFitInSampleSize, and cache clearing is passed
 * on to AnBitmapUtilsFace.
 */
package com.selmelia.jalvilio.android.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.util.Util;
import com.selmelia.andframe.bigapple.bitmap.AfterClearCacheListener;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.jalvilio.android.AppConstants;
import com.selmelia.jalvilio.android.R;
import com.selmelia.jalvilio.android.common.Constants;
import com.selmelia.jalvilio.android.enums.ImageEnums;
import com.selmelia.jalvilio.android.util.glide.GlideCircleTransform;
import com.selmelia.jalvilio.android.util.glide.GlideRoundTransform;
import com.selmelia.jalvilio.android.view.RoundImageView;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import solid.ren.skinlibrary.utils.SkinResourcesUtils;

/**
 * bitmap处理工具类
 * 
 */
public abstract class BitmapUtils {

	/**
	 * 从图片路径下读取到Bitmap
	 * @param url
	 * @return
	 */
	public static Bitmap getLoacalBitmap(String url) {
		// Returns null when the file is missing or BitmapFactory cannot decode the stream. The
		// stream is closed in finally either way, and a failure while closing is ignored.
		Bitmap bitmap = null;
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(url);
			bitmap = BitmapFactory.decodeStream(fis);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
				}
			}
		}
		return bitmap;
	}
	

    /**
     * Encodes as PNG, which is lossless, so the quality value 100 has no effect and every pixel is
     * kept.
     */
    public static byte[] Bitmap2Bytes(Bitmap bm){
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
        return baos.toByteArray();
    }
     
    public Bitmap Bytes2Bimap(byte[] b) {
        // An empty array returns null without calling the decoder.
        if (b.length != 0) {
            return BitmapFactory.decodeByteArray(b, 0, b.length);
        }
        return null;
    }
     
   
    /**
     * 存储图片到磁盘中
     * @param bitmap
     * @param fileName
     * @return
     */
    public static boolean saveBitmap2Local(Bitmap bitmap,String fileName){
    	// Delegates to the three-argument overload at full JPEG quality 100.
    	return saveBitmap2Local(bitmap, fileName, 100);
    }
    
    /**
     * 存储图片到磁盘中
     * @param bitmap
     * @param fileName
     * @param rate
     * @return
     */
    public static boolean saveBitmap2Local(Bitmap bitmap,String fileName,int rate){
    	boolean b = false;
    	// Returns false without touching the disk when Validators reports no file name or the
    	// bitmap is null.
    	if(Validators.isEmpty(fileName) || bitmap == null) {
    		return b;
    	}
    	
    	// Any quality outside 1..100 falls back to 100, so rate 0 and rate 150 both write at 100.
    	if(rate <= 0 || rate > 100) {
    		rate = 100;
    	}
    	FileOutputStream out = null;
    	try {
            File fs = new File(fileName);
            out = new FileOutputStream(fs);
            // Writes JPEG, so transparency is lost, unlike the PNG-writing overloads.
            bitmap.compress(Bitmap.CompressFormat.JPEG, rate, out);
            b = true;
    	} catch (Exception e1) {
            LogUtils.error("error.out",e1.getMessage(),e1);
    	} finally {
    		// Closed quietly, so a failure while closing does not change the returned flag.
    		CloseUtils.closeQuietly(out);
    	}
    	
    	return b;
    }
    
    /**
     * 存储图片到指定目录下
     * @param bitmap
     * @param fileName
     * @return
     */
    public static boolean saveBitmap2FileName(Bitmap bitmap,String fileName){
        boolean b = false;
        
        byte[] bb = null;
        // Encodes to PNG in memory first. Commons-io writeByteArrayToFile then creates any missing
        // parent folders and writes the bytes. Any exception is logged and the method returns
        // false.
        if (fileName != null && bitmap != null) {
            try {
                bb = Bitmap2Bytes(bitmap);
                org.apache.commons.io.FileUtils.writeByteArrayToFile(new File(fileName), bb);
                b = true;
            } catch (Exception e) {
                LogUtils.error("error.out","存储Bitmap到["+fileName+"]路径下异常", e);
            }
        }
        return b;
    }
    
    /**
     * 存储图片到指定目录下
     * @param cachePath
     * @param fileName
     * @return
     */
    public static boolean savePicCache2FileName(String cachePath, String fileName){
        boolean b = false;
        
        if (fileName != null && cachePath != null) {
            try {
                // Copies an existing cached file byte for byte instead of re-encoding it. True
                // means FileUtils.copyFile returned without throwing.
                FileUtils.copyFile(cachePath, fileName);
                b = true;
            } catch (Exception e) {
            	LogUtils.error("error.out","存储Bitmap到["+fileName+"]路径下异常", e);
            }
        }
        return b;
    }
    
    /**
     * 存储图片到指定目录下
     * @param fromBitmap
     * @param dest
     * @param newWidth
     * @param newHeight
     */
    public static void saveBitmap2FileName(Bitmap fromBitmap, String dest, int newWidth, int newHeight) {
    	if(dest == null || fromBitmap == null) {
    		return;
    	}
    	
    	Bitmap bitmapSrc = fromBitmap;
        
        int w = bitmapSrc.getWidth();
        int h = bitmapSrc.getHeight(); 
        
        Bitmap bitmap = null;
        // Only shrinks. If either side exceeds its limit, the whole image is scaled by one factor;
        // otherwise the original bitmap is written unchanged.
        if(w > newWidth || h > newHeight) {
        	// Takes the smaller of the two ratios, so both sides fit and the aspect ratio is kept.
        	// For example, 640x320 into 160x160 gives min(0.25, 0.5) = 0.25, which produces
        	// 160x80.
        	float scale = (newWidth/(float)w) > (newHeight/(float)h)?(newHeight/(float)h):(newWidth/(float)w);
        	Matrix matrix = new Matrix();  
            matrix.postScale(scale, scale);  
        	bitmap = Bitmap.createBitmap(bitmapSrc, 0, 0, w, h, matrix, true); 
        	
        } else {
        	bitmap = bitmapSrc;
        }

        OutputStream out = null;
        try {
        	File targetFile = new File(dest);
        	// Folders are created before the stream opens, because FileOutputStream cannot create
        	// a file in a missing directory.
        	createParentDirs(targetFile);
        	out = new BufferedOutputStream(new FileOutputStream(targetFile));
        	// PNG is lossless, so the quality hint 70 does not change the pixels written.
        	bitmap.compress(Bitmap.CompressFormat.PNG, 70, out);
        } catch (IOException e) {
        	LogUtils.error("error.out","",e);
        } finally {
        	if(out != null) {
        		try {
                	// Flush pushes out the buffered bytes before close. Errors here are swallowed,
                	// and the caller gets no result either way.
                	out.flush();
					out.close();
				} catch (IOException e) {
				}
        	}
        }
    }
    
    public static Bitmap saveBitmap2FileNameByType(Bitmap bitmap,String fileUrl,ImageEnums type){
    	// Chooses by the type's numeric value. For 11 and 31 the bitmap is reshaped, then saved
    	// through the scaled PNG overload capped at 160x160. Every other value is saved as-is
    	// through the unscaled overload.
    	switch (type.getValue()) {
			case 11:
			{
				bitmap = RoundImageView.getRoundedCornerBitmap(bitmap);
				saveBitmap2FileName(bitmap, fileUrl, 160, 160);
				break;
			}
			
			case 31:
			{
				bitmap = RoundImageView.getCornerBitmap(bitmap, 5.0f);
				saveBitmap2FileName(bitmap, fileUrl, 160, 160);
				break;
			}
			
			default:
				saveBitmap2FileName(bitmap, fileUrl);
				break;
		}
    	
        // For 11 and 31 this returns the reshaped bitmap, not the scaled copy written to disk.
        // Otherwise it returns the input.
        return bitmap;
    }
    
    public static Drawable convertBitmap2Drawable(Bitmap bitmap){
        BitmapDrawable bd = new BitmapDrawable(bitmap);        
        return (Drawable)bd;
    }
    
    public static Bitmap convertDrawable2BitmapSimple(Drawable drawable){
        // Works only when the drawable is a BitmapDrawable; any other Drawable type throws
        // ClassCastException here.
        BitmapDrawable bd = (BitmapDrawable)drawable;
        return bd.getBitmap();
    }
    
    public static Bitmap convertDrawable2BitmapByCanvas(Drawable drawable,int resid){
        // Sizes the bitmap from the drawable's intrinsic dimensions. It uses ARGB_8888 unless the
        // drawable reports OPAQUE, in which case RGB_565 is used and needs half the memory per
        // pixel.
        Bitmap bitmap = Bitmap.createBitmap(
                drawable.getIntrinsicWidth(), 
                drawable.getIntrinsicHeight(), 
                drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
                        : Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        // Bounds must be set before draw, because a drawable with empty bounds paints nothing onto
        // the canvas.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawable.draw(canvas);
        return bitmap;
    }
     
    private static void createParentDirs(File file) {
    	File parentPath = file.getParentFile();
    	// mkdirs creates every missing ancestor folder, not just the immediate parent.
    	if(parentPath != null && (!parentPath.exists() || !parentPath.isDirectory())) {
    		parentPath.mkdirs();
    	}
    }
    
    public static String getImageFileUrl(String fileName, ImageEnums type) {
    	String fileUrl = "";
    	// Maps the type's numeric value to a path. Value 11 and values 110 to 112 build on
    	// ImageUtils.getProfilePathSmall with a suffix. Values 22 and 23 append /m or /l under
    	// Constants.IMAGE_PATH, and 31 appends /m under Constants.IMAGE_PATH_CHAT. Any other value
    	// returns the initial empty string.
    	switch (type.getValue()) {
		case 11:
		{
			fileUrl = ImageUtils.getProfilePathSmall(fileName);
			break;
		}
		
        case 22:{
            fileUrl = Constants.IMAGE_PATH+fileName+"/m";

            break;
        }
        
        case 23:{
            fileUrl = Constants.IMAGE_PATH+fileName+"/l";

            break;
        }
        case 31: {
        	fileUrl = Constants.IMAGE_PATH_CHAT+fileName+"/m";

            break;
        }
		case 110:
		{
			fileUrl = ImageUtils.getProfilePathSmall(fileName)+"_c";
			break;
		}
		case 111:
		{
			fileUrl = ImageUtils.getProfilePathSmall(fileName)+"_5r";
			break;
		}
		case 112:
		{
			fileUrl = ImageUtils.getProfilePathSmall(fileName)+"_10r";
			break;
		}
		default:
			break;
		}
    	
    	// Parent folders are created here, so a caller can write to the returned path without
    	// creating them.
    	File file = new File(fileUrl);
    	createParentDirs(file);
    	
		return fileUrl;
	}
    
    public static void loadImg4Url(final Context context, final ImageView imageView, final String fileName, final ImageEnums type) {
    	
    	// Skips loading when the host Activity is finishing or already destroyed, because
    	// Glide.with throws for a destroyed Activity.
    	if(context instanceof Activity){
    		if(((Activity)context).isFinishing()) {
    			return;
    		}
    		
    		// Activity.isDestroyed exists only from API 17, hence the version check.
    		if(android.os.Build.VERSION.SDK_INT >= 17) {
	    		if(((Activity)context).isDestroyed()) {
	    			return;
	    		}
    		}
    	}
    	
    	if(imageView == null) return;
    	
    	// For IMAGE_RESOURCE, fileName carries a decimal resource id. If it does not parse, the
    	// gray color resource is used instead.
    	if(type == ImageEnums.IMAGE_RESOURCE) {
    		int resId = R.color.color_gray_content;
    		try{
    			resId = Integer.parseInt(fileName);
    		}catch(NumberFormatException e){
    			e.printStackTrace();
    		}
    		Drawable drawable = SkinResourcesUtils.getDrawable(resId);
    		imageView.setImageDrawable(drawable);
    	}
		else if(type == ImageEnums.AVATAR_SMALL) {
			// override(100, 100) with centerCrop fixes the decoded size. getGlideCacheKey hashes
			// these same values.
			Glide.with(context).load(fileName).placeholder(R.drawable.avatar_default).dontAnimate().centerCrop().override(100, 100).into(imageView);
		}else if(type == ImageEnums.AVATAR_SMALL_CLASS) {
			Glide.with(context).load(fileName).transform(new GlideRoundTransform(context, true, 3)).placeholder(SkinResourcesUtils.getDrawable(R.drawable.icon_qr_class)).dontAnimate().into(imageView);
		}else if(type == ImageEnums.AVATAR_SMALL_C) {
			Glide.with(context).load(fileName).transform(new GlideCircleTransform(context)).placeholder(R.drawable.loading_circle).dontAnimate().into(imageView);
		}else if(type == ImageEnums.AVATAR_SMALL_5R) {
			Glide.with(context).load(fileName).transform(new GlideRoundTransform(context, true, 3)).placeholder(R.drawable.avatar_default_round).dontAnimate().into(imageView);
		}else if(type == ImageEnums.AVATAR_SMALL_10R) {
			Glide.with(context).load(fileName).transform(new GlideRoundTransform(context, true, 5)).placeholder(R.drawable.avatar_default_round).dontAnimate().into(imageView);
		}else if(type == ImageEnums.AVATAR_BIG) {
			Glide.with(context).load(fileName).placeholder(R.drawable.avatar_default).into(imageView);
		
        }else if(type == ImageEnums.CHAT_M) {
        	//圆角
            Glide.with(context).load(fileName).transform(new GlideRoundTransform(context, 2)).into(imageView);
		}else if(type == ImageEnums.IMAGE_S) {
			Glide.with(context).load(fileName).placeholder(R.color.color_gray_content).error(R.drawable.icon_error).into(imageView);
		}else if(type == ImageEnums.IMAGE_N) {
			Glide.with(context).load(fileName).placeholder(R.color.color_gray_content).error(R.drawable.icon_error).into(imageView);
		//原图
		}else if(type == ImageEnums.IMAGE_L) {

			// Caches the original source on disk and delivers the result to a SimpleTarget instead
			// of into(imageView). Glide therefore loads at original size rather than sizing the
			// request to the view.
			Glide.with(context).load(fileName).diskCacheStrategy(DiskCacheStrategy.SOURCE).placeholder(R.drawable.loading_square).dontAnimate().error(R.drawable.icon_error).into(new SimpleTarget<GlideDrawable>(){
				@Override
				public void onResourceReady(GlideDrawable glideDrawable, GlideAnimation<? super GlideDrawable> glideAnimation){
					imageView.setImageDrawable(glideDrawable);
				}
			});
        }else if(type == ImageEnums.IMAGE_L_R) {
            //原图自适应
            Glide.with(context).load(fileName).diskCacheStrategy(DiskCacheStrategy.SOURCE).placeholder(R.drawable.loading_square).dontAnimate().error(R.drawable.icon_error).into(new SimpleTarget<GlideDrawable>(){
                @Override
                public void onResourceReady(GlideDrawable glideDrawable, GlideAnimation<? super GlideDrawable> glideAnimation){
                    // Only landscape images (height less than width) resize the view. Its layout
                    // height becomes h * screenWidth / w in integer math, so an 800x400 image on a
                    // 1080-wide screen gives 540. Zero sizes are skipped to avoid dividing by
                    // zero.
                    if(glideDrawable != null){
                        LogUtils.debug("dev_user", "glideDrawable:" + glideDrawable.getIntrinsicWidth() + ":" + glideDrawable.getIntrinsicHeight());
                        int w = glideDrawable.getIntrinsicWidth();
                        int h = glideDrawable.getIntrinsicHeight();
                        if(w != 0 && h != 0){
                            if(h < w){
                                if(imageView.getLayoutParams() != null) {
                                    imageView.getLayoutParams().height = glideDrawable.getIntrinsicHeight() * AppConstants.screenWidth / glideDrawable.getIntrinsicWidth();
                                }
                            }
                        }
                    }
                    // The drawable is set whether or not the height was adjusted.
                    imageView.setImageDrawable(glideDrawable);
                }
            });
        }else if(type == ImageEnums.IMAGE_T) {
			// thumbnail(0.5f) first shows a half-size version of the same image while the full one
			// loads.
			Glide.with(context).load(fileName).thumbnail(0.5f).placeholder(R.color.color_gray_content).error(R.drawable.icon_error).into(imageView);
		}
		
	}
    

    public static String getGlideCacheKey(String fileName) {
        String cacheKey = "";
        try {
            // Builds a SHA-256 hex key from the file name, then two ints of 100, then a fixed
            // sequence of Glide class-name strings, in that order. Changing the order or any value
            // changes the key. The 100x100 size and the CenterCrop entry match the AVATAR_SMALL
            // request in loadImg4Url.
            MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");

            // ByteBuffer is big-endian by default, so these 8 bytes are the int 100 twice in
            // big-endian order.
            byte[] size = ByteBuffer.allocate(8).putInt(100).putInt(100).array();
            messageDigest.update(fileName.getBytes("UTF-8"));
            messageDigest.update(size);
            messageDigest.update("".getBytes("UTF-8"));
            messageDigest.update("ImageVideoBitmapDecoder.com.bumptech.glide.load.resource.bitmap".getBytes("UTF-8"));
            messageDigest.update("CenterCrop.com.bumptech.glide.load.resource.bitmap".getBytes("UTF-8"));
            messageDigest.update("BitmapEncoder.com.bumptech.glide.load.resource.bitmap".getBytes("UTF-8"));
            messageDigest.update("".getBytes("UTF-8"));
            byte[] digest = messageDigest.digest();
            cacheKey = Util.sha256BytesToHex(digest);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // If SHA-256 or UTF-8 is unavailable, the exception is printed and the initial value is
        // returned.
        return cacheKey;
    }
    
    /**
     * 清理图片缓存
     */
    public static void clearAll() {
        // Clears only through AnBitmapUtilsFace; the memory caches in CacheUtils are not touched.
        AnBitmapUtilsFace.clearCache();
    }
    
    /**
     * 根据图片的key清理缓存
     * @param key
     */
    public static void clearByKey(String key, AfterClearCacheListener afterClearCacheListener) {
        // A null key is ignored, and the listener is then never called.
        if(key != null) {
        	AnBitmapUtilsFace.clearCache(key, afterClearCacheListener);
        }
    }
    
    public static Bitmap getFitSampleBitmap(Resources resources, int resId, int reqWidth, int reqHeight) {
       // Two-pass decode. The first pass with inJustDecodeBounds only fills outWidth and outHeight
       // and returns no bitmap; the second pass decodes at the chosen sample size.
       BitmapFactory.Options options = new BitmapFactory.Options();
        // 设置为 true，表示解析Bitmap对象，该对象不占内存
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(resources, resId, options);
        // 设置缩放比例
        options.inSampleSize = getFitInSampleSize(reqWidth, reqHeight, options);
        // 将图片按照指定的缩放比例进行解析加载到内存中
        options.inJustDecodeBounds = false;
       return BitmapFactory.decodeResource(resources, resId, options);
    }

    public static int getFitInSampleSize(int reqWidth, int reqHeight, BitmapFactory.Options options) {
       // Uses the smaller of the rounded width and height ratios. For example, 2000x1000 requested
       // at 500x400 gives round(4.0) = 4 and round(2.5) = 3, so 3. An image already within both
       // limits keeps 1.
       int inSampleSize = 1;
       // 获取原始图片的宽度和高度
      int picWidth = options.outWidth;
       int picHeight = options.outHeight;
       // 若原始图片的宽度或者宽度比请求的宽度值或者高度大,则进行变化处理
        if (picWidth > reqWidth || picHeight > reqHeight) {
           // 计算真实的宽度和想要显示的宽度的比例
           int widthRatio = Math.round((float) picWidth / (float)reqWidth);
           // 计算真实的高度和想要显示的高度的比例
           int heightRatio = Math.round((float) picHeight / (float)reqHeight);
            // 为了保证图片不缩放变形,我们取宽高比例最小的那个
           inSampleSize = Math.min(widthRatio, heightRatio);
       }
        // BitmapFactory treats values of 1 or less as no subsampling, and may round larger values
        // down to a power of two.
        return inSampleSize;
    }
}
