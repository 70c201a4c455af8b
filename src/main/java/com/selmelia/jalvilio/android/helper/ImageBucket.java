/*
 * Groups the images of one media-store folder, filled by AlbumHelper with newest-modified first.
 */
package com.selmelia.jalvilio.android.helper;

import java.util.List;

/**
 * Description: 保存一个文件夹里面的所有图片的信息
 *
 */
public class ImageBucket {

	/**
	 * 文件夹id
	 */
	public String bucketId;

	public String bucketName;
	/**
	 * 该文件夹下的所有图片的集合
	 */
	public List<ImageItem> imageList;
}
