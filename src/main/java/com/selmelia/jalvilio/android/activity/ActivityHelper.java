/*
 * Opens ViewImageActivity by packing the image URLs, the start index, the load type and optional
 * collect and message data into intent extras. The two shorter overloads pass nulls to the full
 * version.
 */
package com.selmelia.jalvilio.android.activity;

import android.content.Context;
import android.content.Intent;

import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.jalvilio.android.activity.viewimage.ViewImageActivity;
import com.selmelia.jalvilio.android.entity.CollectShare;
import com.selmelia.jalvilio.android.util.LogUtils;

import java.util.Arrays;

/**
 * Activity辅助类
 */
public abstract class ActivityHelper {
	
	public static final String TAG = ActivityHelper.class.getSimpleName();
	
	/**
	 * 跳转到图片查看界面
	 * 
	 * 可传入CollectShare用于图片收藏，可传入msgIds标识对应的消息
	 * 
	 * @param imageUrls 要查看的图片地址
	 */
	public static void gotoViewImageActivity(Context self, int loadType, int showIndex, CollectShare collectShare, String[] msgIds, String... imageUrls) {
		// A null context or an empty URL array starts nothing.
		if (self == null || Validators.isEmpty(imageUrls)) {
			return;
		}
		
		LogUtils.debug("wangqg:" + TAG, Arrays.toString(imageUrls));
		
		Intent intent = new Intent();
		intent.setClass(self, ViewImageActivity.class);
		intent.putExtra("image_urls", imageUrls);
		// The optional extras are added only when they are non-null, so the viewer finds them
		// absent rather than null.
		if (msgIds != null) {
			intent.putExtra("msg_ids", msgIds);
		}
		if (collectShare != null) {
			intent.putExtra("EXTRA_COLLECT_OBJ", collectShare);
		}
		intent.putExtra("image_index", showIndex);
		intent.putExtra("param.loadtype", loadType);
		self.startActivity(intent);
	}

	/**
	 * 跳转到图片查看界面
	 *
	 * @param imageUrls 要查看的图片地址
	 */
	public static void gotoViewImageActivity(Context self, int loadType, int showIndex, String... imageUrls) {
		// For example, gotoViewImageActivity(ctx, type, 0, "a.jpg") sends image_urls ["a.jpg"] and
		// image_index 0, with no msg_ids or EXTRA_COLLECT_OBJ.
		gotoViewImageActivity(self, loadType, showIndex, null, null, imageUrls);
	}
	
	/**
	 * 跳转到图片查看界面
	 * 
	 * 可传入CollectShare用于图片收藏
	 * 
	 * @param imageUrls 要查看的图片地址
	 */
	public static void gotoViewImageActivity(Context self, int loadType, int showIndex, CollectShare collectShare, String... imageUrls) {
		gotoViewImageActivity(self, loadType, showIndex, collectShare, null, imageUrls);
	}

}
