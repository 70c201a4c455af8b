package com.ixnevel.corelib.entity.dub;

/**
 * A related video under a dubbing video's detail.
 */
public class VideoEntity {

    public String videoKey;

    /** 1 when the user has dubbed it */
    public int doneMark;

    public String title;

    /** milliseconds */
    public String duration;

    public String imgpath;

    /** 1 when free; else only members (isVip 1) may open it */
    public int free;
}
