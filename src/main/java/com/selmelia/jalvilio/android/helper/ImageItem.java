/*
 * One image from the media store, with its ids, paths and date columns kept as strings.
 */
package com.selmelia.jalvilio.android.helper;

import java.io.Serializable;

public class ImageItem implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 图片的id
     */
    public String imageId;
    /**
     * 图片的缩略图路径
     */
    public String thumbnailPath;
    /**
     * 图片的原始路径
     */
    public String imagePath;

    public long selectedTime;
    /**---媒体库图片参数------------*/
    //添加时间
    public String dateAdded = "0";

    //修改时间
    public String dateModified = "0";

}
