/*
 * Plays one video full screen, taking the video path, thumbnail path, an optional favourite
 * record, an optional group share and a source value from the launching Intent. onCreate reads
 * those extras and sizes the player, and onWindowFocusChanged starts playback each time the window
 * gains focus. Tapping the background or pressing back stops playback and closes the screen. When
 * the source is the class circle or a favourite record was passed, a long press on the root opens
 * a menu. Its "收藏" entry posts the record to the server and then stores it locally with the
 * returned id and time; its "保存视频" entry hands the group share to ClassCircleHelper.
 */
package com.selmelia.jalvilio.android.activity.common;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.jalvilio.android.R;
import com.selmelia.jalvilio.android.activity.BaseActivity;
import com.selmelia.jalvilio.android.activity.clazzcircle.ClassCircleHelper;
import com.selmelia.jalvilio.android.asynctask.BaseHttpTask;
import com.selmelia.jalvilio.android.db.CollectShareDao;
import com.selmelia.jalvilio.android.db.DBManager;
import com.selmelia.jalvilio.android.entity.CollectShare;
import com.selmelia.jalvilio.android.entity.GroupShare;
import com.selmelia.jalvilio.android.entity.LoginedUser;
import com.selmelia.jalvilio.android.entity.Params;
import com.selmelia.jalvilio.android.entity.Results;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskDataCallback;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskFailCallback;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskSuccessCallback;
import com.selmelia.jalvilio.android.util.DisplayUtils;
import com.selmelia.jalvilio.android.util.JsonEntityUtils;
import com.selmelia.jalvilio.android.util.LogUtils;
import com.selmelia.jalvilio.android.util.ToastUtils;
import com.selmelia.jalvilio.android.video.VideoPlayerView;
import com.selmelia.jalvilio.android.view.dialog.MultiSelDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FullScreenActivity extends BaseActivity
{

    /**
     * Values of the "from" extra; only TYPE_CLASS adds the "保存视频" menu item.
     */
    public static final int TYPE_CLASS = 0;
    public static final int TYPE_LEARNING = 1;

    @InjectView(R.id.root)
    private RelativeLayout rootLayout;
    @InjectView(R.id.videoPlayerView)
    private VideoPlayerView videoPlayerView;
    // 缩略图路径
    private String videoThumbnailPath = null;
    // 视频路径
    private String videoPath = null;
    // 来源 0->班级  1->学习
    private int from = 1;
    // 登录用户信息
    private LoginedUser loginedUser = getLoginedUser();

    /**
     * Favourite record from the "collectShare" extra; when it stays null no "收藏" item is offered.
     * After a successful post it gets the server id and creation time and is saved through
     * collectShareDao.
     */
    private CollectShare collectShare = null;
    private CollectShareDao collectShareDao = DBManager.getCollectShareDao();

    /**
     * Group share from the "groupShare" extra, passed as is to ClassCircleHelper.downloadVideo; it
     * stays null when the extra is absent.
     */
    private GroupShare share = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        setContentView(R.layout.full_video_play);

        Intent intent = getIntent();
        if (intent != null)
        {
            if (intent.hasExtra("videoPath"))
            {
                videoPath = intent.getStringExtra("videoPath");
            }
            if (intent.hasExtra("videoThumbnailPath"))
            {
                videoThumbnailPath = intent.getStringExtra("videoThumbnailPath");
            }

            // 收藏相关
            if (intent.hasExtra("collectShare"))
            {
                collectShare = (CollectShare) intent.getSerializableExtra("collectShare");
            }

            if (intent.hasExtra("groupShare"))
            {
                share = (GroupShare) intent.getSerializableExtra("groupShare");
            }

            // Without a "from" extra the screen counts as the learning source, so the "保存视频" item
            // is not offered.
            from = intent.getIntExtra("from", TYPE_LEARNING);
        }

        videoPlayerView.setPlayBtnVisible(View.GONE);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) videoPlayerView.getLayoutParams();
        // Height is set to three quarters of the screen width, e.g. 1080 px wide gives 1080 * 3 /
        // 4 = 810 px.
        params.height = DisplayUtils.getDisplayMetrics(this).widthPixels * 3 / 4;
        rootLayout.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // Hides the video surface and shows the background before finishing, so the last
                // frame is not left on screen while the activity closes.
                videoPlayerView.getVideoView().setVisibility(View.GONE);
                videoPlayerView.stopVideo();
                videoPlayerView.setBackgroundVisible(View.VISIBLE);
                finish();
            }
        });

        // Menu order is "保存视频" then "收藏". With neither condition true the list is empty and no
        // long-press listener is attached at all.
        List<String> items = new ArrayList<String>();
        if (from == TYPE_CLASS)
        {
            items.add("保存视频");
        }

        if (collectShare != null)
        {
            items.add("收藏");
        }

        if (!Validators.isEmpty(items))
        {
            showDialogForLongPressed(rootLayout, items.toArray(new String[items.size()]));
        }
    }

    @Override
    public void onBackPressed()
    {
        // Does the same stop-and-restore steps as a background tap after the normal back handling.
        super.onBackPressed();
        videoPlayerView.getVideoView().setVisibility(View.GONE);
        videoPlayerView.stopVideo();
        videoPlayerView.setBackgroundVisible(View.VISIBLE);
        finish();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        videoPlayerView.pauseVideo();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        videoPlayerView.stopVideo();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        // On every focus gain the player is reset to its stopped state with the background shown,
        // given the current paths again, and played in full-screen mode from the start.
        if (hasFocus)
        {
            videoPlayerView.setBackgroundVisible(View.VISIBLE);
            videoPlayerView.getVideoView().setVisibility(View.INVISIBLE);
            videoPlayerView.stopVideo();
            videoPlayerView.setVideoPath(videoThumbnailPath, videoPath);
            videoPlayerView.setIsFullScreen(true);
            videoPlayerView.playVideo();
        }
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Attaches a long-press listener to the view. Each long press builds a fresh MultiSelDialog
     * from messages and acts on the chosen text; the press is reported as consumed.
     */
    private void showDialogForLongPressed(View view, final String[] messages)
    {
        view.setOnLongClickListener(new View.OnLongClickListener()
        {
            @Override
            public boolean onLongClick(View v)
            {
                if (v instanceof TextView)
                {
                    v.setTag(false);
                }

                MultiSelDialog multiSelDialog = new MultiSelDialog(FullScreenActivity.this);
                multiSelDialog.setItems(messages, new MultiSelDialog.OnClickListener()
                {
                    @Override
                    public void onClick(MultiSelDialog dialog, int which, String text)
                    {
                        // Items are matched by their display text, so these strings must equal the
                        // ones added in onCreate.
                        if ("收藏".equals(text))
                        {
                            // The success callback shows a toast and saves the record locally, the
                            // fail callback only shows a toast, and the data callback parses the
                            // response JSON into the object that collectDoSuccess later reads as a
                            // map.
                            BaseHttpTask task = new BaseHttpTask(FullScreenActivity.this, true);
                            task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback()
                            {
                                @Override
                                public void successCallback(Results result)
                                {
                                    ToastUtils.displayImageToastShort(FullScreenActivity.this, R.drawable.collect_success);
                                    collectDoSuccess(result, collectShare);
                                }
                            });
                            task.setAsyncTaskFailCallback(new AsyncTaskFailCallback()
                            {
                                @Override
                                public void failCallback(Results result)
                                {
                                    ToastUtils.displayImageToastShort(FullScreenActivity.this, R.drawable.collect_fail);
                                }
                            });
                            task.setAsyncTaskDataCallback(new AsyncTaskDataCallback()
                            {
                                @Override
                                public Object dataCallback(JSONObject jsonObj) throws JSONException
                                {
                                    return JsonEntityUtils.getCollectShareAdd(jsonObj);
                                }
                            });
                            // Passed to execute in order: the user ticket, the endpoint URL built
                            // from the configured base URL plus "/collect/add.json", and the form
                            // fields.
                            Params params = new Params(loginedUser.getTicket());
                            Params url = new Params(loginedUser.getWebsiteConfig().getEtohUrl() + "/collect/add.json");
                            Map<String, String> paramsMap = getCollectParamsMap(collectShare);
                            Params contentParams = new Params(paramsMap);

                            task.execute(params, url, contentParams);
                        }
                        else if ("保存视频".equals(text))
                        {
                            ClassCircleHelper.downloadVideo(FullScreenActivity.this, share);

                        }
                    }
                });
                multiSelDialog.show();
                return true;
            }
        });
    }

    /**
     * 收藏参数部分
     */
    private Map<String, String> getCollectParamsMap(CollectShare collectShare)
    {

        // Numeric fromType and resType become strings by concatenation with "", e.g. 2 becomes
        // "2".
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("userId", collectShare.getUserId());
        paramsMap.put("avatarUrl", collectShare.getAvatarUrl());
        paramsMap.put("fromType", collectShare.getFromType() + "");
        paramsMap.put("sourceId", collectShare.getUserId());
        paramsMap.put("sourceName", collectShare.getSourceName());
        paramsMap.put("resType", collectShare.getResType() + "");
        paramsMap.put("content", collectShare.getContent());
        String extParam = getExtParam(collectShare);
        paramsMap.put("ext", extParam);
        return paramsMap;
    }

    /**
     * 收藏参数的扩展部分
     */
    private String getExtParam(CollectShare collectShare)
    {
        // ext is a JSON object with the single key picUrls, e.g. picUrls "a.jpg" gives
        // {"picUrls":"a.jpg"}.
        Map<String, String> results = new HashMap<String, String>();
        results.put("picUrls", collectShare.getPicUrls());
        String json = JSON.toJSONString(results);
        LogUtils.info("collect add json", json);
        return json;
    }

    private void collectDoSuccess(Results result, CollectShare collectShare)
    {
        // The map is whatever JsonEntityUtils.getCollectShareAdd returned in the data callback.
        Map<String, Object> dataMap = (Map<String, Object>) result.getObject();
        // Saves locally only when the response has both an id and a createTime that are not null;
        // otherwise nothing is stored, though the success toast has already been shown.
        if (dataMap.containsKey("id") && dataMap.containsKey("createTime") && dataMap.get("id") != null
                && dataMap.get("createTime") != null)
        {
            String id = (String) dataMap.get("id");
            // createTime must arrive as a Long, since the cast unboxes it directly.
            long createTime = (Long) dataMap.get("createTime");
            collectShare.setId(id);
            collectShare.setCreationTime(createTime);
            collectShareDao.addOneCollectShare(collectShare);
        }
    }

}
