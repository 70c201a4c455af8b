/*
 * Shows a swipeable pager of images. The image sources, starting index, per-image ids, load type
 * and optional CollectShare object all come from the launching intent. The inner adapter builds
 * one fragment per entry of the image array, and a text indicator shows the current page out of
 * the total. The current page is saved across recreation and, when present, replaces the intent's
 * starting index.
 */
package com.selmelia.jalvilio.android.activity.viewimage;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.selmelia.jalvilio.android.R;
import com.selmelia.jalvilio.android.entity.CollectShare;
import com.selmelia.jalvilio.android.view.HackyViewPager;

public class ViewImageActivity extends FragmentActivity
{
    public static final int LOADTYPE_SHARE_SELECTED_IMAGE = 1;//共享
    public static final int LOADTYPE_SHARE_CLASSCIRCLE_IMAGE = 2;//班级圈
    public static final int LOADTYPE_SHARE_CLASSCIRCLE_LOCAL_IMAGE = 3;//班级圈以获取的本地图片
    public static final int LOADTYPE_CHAT = 4;
    /**
     * Bundle key for the current page, written in onSaveInstanceState and read back in onCreate.
     */
    private static final String STATE_POSITION = "STATE_POSITION";
    public static final String EXTRA_IMAGE_INDEX = "image_index";
    public static final String EXTRA_IMAGE_URLS = "image_urls";
    public static final String PARAM_LOADTYPE = "param.loadtype";
    public static final String EXTRA_MSG_IDS = "msg_ids";
    public static final String EXTRA_COLLECT_OBJ = "EXTRA_COLLECT_OBJ";

    private HackyViewPager viewPager;
    private CollectShare collectShare = null;

    private int pagerPosition;
    private TextView indicator;

    private int loadType;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_pager);

        Intent intent = getIntent();
        pagerPosition = intent.getIntExtra(EXTRA_IMAGE_INDEX, 0);
        String[] imageFilesGid = intent.getStringArrayExtra(EXTRA_IMAGE_URLS);
        String[] ids = intent.getStringArrayExtra(EXTRA_MSG_IDS);
        // Defaults to 0 when absent, a value none of the LOADTYPE constants use; it is passed
        // unchanged to every page fragment.
        loadType = intent.getIntExtra(PARAM_LOADTYPE, 0);
        if (intent.hasExtra(EXTRA_COLLECT_OBJ)) {
            collectShare = (CollectShare) intent.getSerializableExtra(EXTRA_COLLECT_OBJ);
        }
        viewPager = (HackyViewPager) findViewById(R.id.pager);
        indicator = (TextView) findViewById(R.id.indicator);
        ImagePagerAdapter adapter = new ImagePagerAdapter(getSupportFragmentManager(), imageFilesGid, ids);
        viewPager.setAdapter(adapter);
        // The first text reads page 1; the listener below rewrites it on each page selection,
        // adding 1 because positions start at 0.
        indicator.setText(getString(R.string.viewpager_indicator, 1, viewPager.getAdapter().getCount()));

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state)
            {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {

            }

            @Override
            public void onPageSelected(int position)
            {
                indicator.setText(getString(R.string.viewpager_indicator, position + 1, viewPager.getAdapter().getCount()));
            }
        });

        // A saved position replaces the intent index, so after recreation the pager returns to the
        // page last shown rather than the one it was opened at.
        if (savedInstanceState != null)
        {
            pagerPosition = savedInstanceState.getInt(STATE_POSITION);
        }
        viewPager.setCurrentItem(pagerPosition);


    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        outState.putInt(STATE_POSITION, viewPager.getCurrentItem());
    }

    /**
     * Pages far from the current one have their fragments removed and only their saved state kept,
     * which keeps long image lists from holding every fragment.
     */
    private class ImagePagerAdapter extends FragmentStatePagerAdapter
    {
        public String[] fileList;
        //id for loading imges
        public String[] ids;

        public ImagePagerAdapter(FragmentManager fm, String[] fileList, String[]ids)
        {
            super(fm);
            this.fileList = fileList;
            this.ids = ids;
        }

        @Override
        public int getCount()
        {
            // A missing image array gives an empty pager with a count of 0.
            return fileList == null ? 0 : fileList.length;
        }

        @Override
        public Fragment getItem(int position)
        {
            // ids may be missing or shorter than fileList; those pages get an empty id, e.g. 5
            // images with 3 ids leaves positions 3 and 4 with empty ids.
            String id = "";
            if (ids != null && ids.length > position) {
                id = ids[position];
            }
            // loadType and collectShare are read from the activity when each page is built, so
            // both must be set in onCreate before the adapter is asked for pages.
            return ViewImageFragment.newInstance(fileList[position], id, loadType, collectShare);
        }

    }
}
