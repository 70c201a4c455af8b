/*
 * Rebuilds a group's composite portrait on the device and tells listeners to refresh it, without
 * any upload. Intents carrying a member avatar URL download it into the user portrait folder under
 * the MD5 of the URL. The intent flagged isEnd runs combinePortrait, which reads the group's URL
 * list from the cache, draws a square composite, saves it to a temp file and copies it to the
 * group portrait path. A successful copy triggers two broadcasts, one of which carries the list
 * position passed in the intent.
 */
package com.selmelia.jalvilio.android.service;

import android.app.IntentService;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.base.wpcf.util.SecurityUtils;
import com.selmelia.jalvilio.android.R;
import com.selmelia.jalvilio.android.common.Constants;
import com.selmelia.jalvilio.android.enums.NewMsgTypeEnum;
import com.selmelia.jalvilio.android.util.BitmapUtils;
import com.selmelia.jalvilio.android.util.CacheUtils;
import com.selmelia.jalvilio.android.util.FileUtils;
import com.selmelia.jalvilio.android.util.LogUtils;
import com.selmelia.jalvilio.android.view.CombineBitmap.PuzzleBitmaps;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 群头像合并服务类
 *
 */
public class GroupPortraitService extends IntentService
{
    private static final String TAG = GroupPortraitService.class.getSimpleName();

    private String url;
    private boolean isEnd;
    private String groupId;
    /**
     * The list position echoed in the update broadcast. It is -1 when the intent has none.
     */
    private int position = -1;

    public GroupPortraitService()
    {
        super("GroupPortraitService");
    }

    /**
     * Handled one intent at a time on the worker thread. Each non-null intent overwrites the
     * fields that combinePortrait later reads.
     */
    @Override
    protected void onHandleIntent(Intent intent)
    {
        LogUtils.debug(TAG, "GroupPortraitService start");
        if (intent != null)
        {
            url = intent.getStringExtra("url");
            isEnd = intent.getBooleanExtra("isEnd", false);
            groupId = intent.getStringExtra("groupId");
            position = intent.getIntExtra("position", -1);
        }

        if (Validators.isEmpty(url))
        {
            if (isEnd)
            {
                combinePortrait();
            }
        }
        else
        {
            File file = new File(Constants.USER_PORTRAIT_PATH);
            if (!file.exists())
            {
                file.mkdirs();
            }
            // The MD5 of the URL names the cached file, and combinePortrait rebuilds the same path
            // to find it.
            String savePath = Constants.USER_PORTRAIT_PATH + SecurityUtils.encodeByMD5(url);
            FileUtils.loadVoiceUrl(url, savePath);

            if (isEnd)
            {
                combinePortrait();
            }
        }
    }

    private void combinePortrait()
    {
        if (!Validators.isEmpty(groupId))
        {
            // Expects an ArrayList of avatar URLs cached under "portrait" + groupId before the
            // isEnd intent arrives. If the list is absent, nothing is drawn or broadcast.
            @SuppressWarnings("unchecked")
            ArrayList<String> urls = (ArrayList<String>)CacheUtils.getObjectFromCache("portrait" + groupId);
            if (urls != null)
            {
                // Removing the list right after reading it means only the first isEnd intent for a
                // stored list produces a portrait.
                CacheUtils.clearObjectMemoryCache("portrait" + groupId);

                List<Bitmap> bitmaps = new ArrayList<Bitmap>();
                // Null URLs and missing files become the default avatar, and undecodable files are
                // skipped. For example, four URLs where one file exists but cannot be decoded give
                // three tiles.
                for (String url : urls)
                {
                    if (url == null)
                    {
                        Bitmap defaultMap = BitmapFactory.decodeResource(this.getResources(), R.drawable.avatar_default);
                        if (defaultMap != null)
                        {
                            bitmaps.add(defaultMap);
                        }
                        continue;
                    }

                    String path = Constants.USER_PORTRAIT_PATH + SecurityUtils.encodeByMD5(url);
                    File file = new File(path);
                    if (file.exists())
                    {
                        Bitmap bitmap = BitmapUtils.getLoacalBitmap(path);
                        if (bitmap != null)
                        {
                            bitmaps.add(bitmap);
                        }
                    }
                    else
                    {
                        Bitmap defaultMap = BitmapFactory.decodeResource(this.getResources(), R.drawable.avatar_default);
                        if (defaultMap != null)
                        {
                            bitmaps.add(defaultMap);
                        }
                    }
                }

                // No URLs means no tiles and a logged failure. A null composite is dropped without
                // a log.
                if (!Validators.isEmpty(bitmaps))
                {
                    int width = 200;
                    Bitmap portrait = PuzzleBitmaps.createBitmap(width, width, bitmaps);
                    if (portrait != null)
                    {
                        File tempFile = new File(Constants.GROUP_PORTRAIT_PATH_TEMP);
                        if (!tempFile.exists())
                        {
                            tempFile.mkdirs();
                        }

                        String tempPath = Constants.GROUP_PORTRAIT_PATH_TEMP + groupId;
                        boolean isSuccess = BitmapUtils.saveBitmap2Local(portrait, tempPath);
                        if (isSuccess)
                        {
                            LogUtils.debug(TAG, "群头像生成成功!groupId--" + groupId);

                            String filePath = Constants.GROUP_PORTRAIT_PATH + groupId;
                            // The copy result decides whether listeners are told to refresh. A
                            // failed copy leaves the old group portrait and sends nothing.
                            boolean success = FileUtils.copyFile(tempPath, filePath);

                            // 刷新群头像
                            if (success)
                            {
                                // Sends a general local-refresh notification first, then a
                                // targeted update for the given position.
                                Intent intent = new Intent("notification_broadcast");
                                intent.putExtra("new_msg", NewMsgTypeEnum.LOCAL_REFRESH.getValue());
                                sendBroadcast(intent);

                                Intent portraitIntent = new Intent("action.group.portrait.update");
                                portraitIntent.putExtra("position", position);
                                sendBroadcast(portraitIntent);
                            }

                            // The temp file is removed whether or not the copy succeeded.
                            File file = new File(tempPath);
                            if (file.exists())
                            {
                                file.delete();
                            }
                        }
                        else
                        {
                            LogUtils.debug(TAG, "群头像保存到本地失败");
                        }
                    }
                }
                else
                {
                    LogUtils.debug(TAG, "群头像生成失败");
                }
            }
        }
    }

}
