/*
 * Lists the device's image folders, each labelled with its name and image count, and opens the
 * image picker for the folder that is tapped. onCreate reads the selection mode from the intent
 * and fills bucketList from AlbumHelper. It then builds a list of labels in the same order as
 * bucketList. The item click maps the tapped position back into bucketList to get the folder id.
 */
package com.selmelia.jalvilio.android.activity.learning;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.jalvilio.android.R;
import com.selmelia.jalvilio.android.activity.BaseActivity;
import com.selmelia.jalvilio.android.helper.AlbumHelper;
import com.selmelia.jalvilio.android.helper.ImageBucket;

import java.util.ArrayList;
import java.util.List;

/**
 * 相册目录：手机里的图片文件夹（名称与张数），点一个打开 AlbumImageActivity 选图；isMiltiSelectImage 原样传过去
 * （学习圈、我的主页换封面时为单选）。
 */
public class AlbumDirectoryActivity extends BaseActivity {

    @InjectView(R.id.returnBtn)
    private RelativeLayout returnBtn;
    @InjectView(R.id.title)
    private TextView title;
    @InjectView(R.id.albumDirListView)
    private ListView albumDirListView;

    private final List<ImageBucket> bucketList = new ArrayList<ImageBucket>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.album_directory);
        // When the extra is absent the mode defaults to multi-select, so a caller that wants
        // single selection must pass false. The final local is captured by the click listener
        // below.
        final boolean isMiltiSelectImage = getIntent().getBooleanExtra("isMiltiSelectImage", true);
        title.setText("相册");
        returnBtn.setVisibility(View.VISIBLE);
        returnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        AlbumHelper helper = AlbumHelper.getHelper();
        // The helper is given a context here, before the bucket query that follows reads through
        // it.
        helper.init(getApplicationContext());
        // Only the map's values are kept, in the map's iteration order. Positions in bucketList
        // are shared by the list adapter and the click handler, so this order is the order shown
        // on screen.
        bucketList.addAll(helper.getImagesBucketMapSortByDatemodify(true).values());
        List<String> names = new ArrayList<String>();
        for (ImageBucket bucket : bucketList) {
            // A bucket with a null imageList is shown with 0 instead of throwing. For example, a
            // folder "Camera" holding 12 images is labelled "Camera（12张）".
            names.add(bucket.bucketName + "（" + (bucket.imageList == null ? 0 : bucket.imageList.size()) + "张）");
        }
        albumDirListView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
        albumDirListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(AlbumDirectoryActivity.this, AlbumImageActivity.class);
                // The position indexes bucketList directly because names was built from it in the
                // same order, one label per bucket.
                intent.putExtra("bucketId", bucketList.get(position).bucketId);
                intent.putExtra("isMiltiSelectImage", isMiltiSelectImage);
                startActivity(intent);
            }
        });
    }
}
