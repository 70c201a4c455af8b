/*
 * Builds a group's composite portrait from member avatars and, when asked, uploads it and
 * registers its URL with the server. Each intent may carry one member avatar URL, which
 * onHandleIntent downloads into the user portrait folder, naming the file by the MD5 of the URL.
 * The intent flagged isEnd then runs combinePortrait, which reads the group's URL list from the
 * cache, stitches the local files into one square bitmap and saves it to a temp file. Without
 * needUpload the temp file is simply copied to the group portrait path. With needUpload, upyUpload
 * sends the file to cloud storage, modifyIcon posts the resulting URL to the server, and
 * sendGroupIconBroadCast reports the outcome.
 */
package com.selmelia.jalvilio.android.service;

import android.app.IntentService;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.andframe.bigapple.utils.uuid.UUIDUtils;
import com.selmelia.base.wpcf.util.SecurityUtils;
import com.selmelia.jalvilio.android.R;
import com.selmelia.jalvilio.android.asynctask.BaseHttpTask;
import com.selmelia.jalvilio.android.asynctask.CloudUploadTask;
import com.selmelia.jalvilio.android.common.Constants;
import com.selmelia.jalvilio.android.entity.LoginedUser;
import com.selmelia.jalvilio.android.entity.Params;
import com.selmelia.jalvilio.android.entity.Results;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskFailCallback;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskSuccessCallback;
import com.selmelia.jalvilio.android.util.BitmapUtils;
import com.selmelia.jalvilio.android.util.CacheUtils;
import com.selmelia.jalvilio.android.util.DateUtils;
import com.selmelia.jalvilio.android.util.FileUtils;
import com.selmelia.jalvilio.android.util.LogUtils;
import com.selmelia.jalvilio.android.view.CombineBitmap.PuzzleBitmaps;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 群头像合并服务类
 *
 */
public class GroupAddPortraitService extends IntentService
{
    private static final String TAG = GroupAddPortraitService.class.getSimpleName();

    /**
     * Request state copied from each non-null intent. combinePortrait and upyUpload read these
     * fields rather than taking parameters, so they see the values of the intent being handled.
     */
    private String url;
    private boolean isEnd;
    private String groupId;
    private String groupName;
    /**
     * Stays -1 when the intent has no type. Only the value 0 changes the result broadcast, by
     * adding tempGroupId.
     */
    private int type = -1;
    private boolean needUpload = false;
    /**
     * Read from the intent only when needUpload is true, because only the upload path uses it.
     */
    private LoginedUser loginedUser;
    /**
     * Replaced by the intent's list, which is null if the extra is absent. It is only passed
     * through to the result broadcast.
     */
    private ArrayList<String> memberUserIds = new ArrayList<String>();

    public GroupAddPortraitService()
    {
        super("GroupAddPortraitService");
    }

    /**
     * IntentService calls this on its worker thread one intent at a time, so URL-only intents for
     * a group are handled before a later isEnd intent for that group.
     */
    @Override
    protected void onHandleIntent(Intent intent)
    {
        LogUtils.debug(TAG, "GroupAddPortraitService start");
        if (intent != null)
        {
            url = intent.getStringExtra("url");
            isEnd = intent.getBooleanExtra("isEnd", false);
            groupId = intent.getStringExtra("groupId");
            groupName = intent.getStringExtra("groupName");
            type = intent.getIntExtra("type", -1);
            needUpload = intent.getBooleanExtra("needUpload", false);
            if (needUpload)
            {
                loginedUser = (LoginedUser)intent.getSerializableExtra("loginedUser");
            }
            memberUserIds = intent.getStringArrayListExtra("memberUserIds");
        }

        // An intent without a URL can still finish the job. With isEnd set, it combines whatever
        // avatar files are already on disk.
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
            // The cached file is named by the MD5 of the URL, which is the same key
            // combinePortrait uses to find it. Both places must build the path the same way.
            String savePath = Constants.USER_PORTRAIT_PATH + SecurityUtils.encodeByMD5(url);
            FileUtils.loadVoiceUrl(url, savePath);

            // Combining runs after this intent's own download, so the last member's avatar can be
            // included.
            if (isEnd)
            {
                combinePortrait();
            }
        }
    }

    /**
     * Needs the caller to have stored an ArrayList of avatar URLs in the cache under "portrait" +
     * groupId. With no group id or no stored list, nothing happens and no broadcast is sent.
     */
    private void combinePortrait()
    {
        if (!Validators.isEmpty(groupId))
        {
            @SuppressWarnings("unchecked")
            ArrayList<String> urls = (ArrayList<String>)CacheUtils.getObjectFromCache("portrait" + groupId);
            if (urls != null)
            {
                LogUtils.debug("groupicon", "GroupAddPortraitService---总地址长度：" + urls.size());
                // The list is removed as soon as it is read. A repeated isEnd intent for the same
                // group then finds nothing and does nothing.
                CacheUtils.clearObjectMemoryCache("portrait" + groupId);

                List<Bitmap> bitmaps = new ArrayList<Bitmap>();
                // Produces one tile per URL, in list order. A null URL or a missing file becomes
                // the default avatar, while a file that fails to decode is skipped. For example,
                // [a, null, b] where a decodes and b is missing gives [a, default, default].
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

                // An empty URL list yields no bitmaps and only logs a failure. A null result from
                // createBitmap is dropped without any log.
                if (!Validators.isEmpty(bitmaps))
                {
                    // The same value is used for width and height, so the composite is a 200 by
                    // 200 square.
                    int width = 200;
                    Bitmap portrait = PuzzleBitmaps.createBitmap(width, width, bitmaps);
                    if (portrait != null)
                    {
                        File tempFile = new File(Constants.GROUP_PORTRAIT_PATH_TEMP);
                        if (!tempFile.exists())
                        {
                            tempFile.mkdirs();
                        }

                        // The temp file is named by the group id. The final file under
                        // GROUP_PORTRAIT_PATH is written from it either right away or only after a
                        // successful server update.
                        String tempPath = Constants.GROUP_PORTRAIT_PATH_TEMP + groupId;
                        boolean isSuccess = BitmapUtils.saveBitmap2Local(portrait, tempPath);
                        if (isSuccess)
                        {
                            LogUtils.debug(TAG, "群头像生成成功!groupId--" + groupId);

                            if (needUpload)
                            {
                                // The remote name joins a fixed folder, the DateUtils index name
                                // and a freshly created id, so each upload gets a new object name.
                                String saveFileName = "/upload/group/avatar/" + DateUtils.getIndexName() + UUIDUtils.createId() + ".png";
                                LogUtils.debug(TAG, "又拍云地址:" + saveFileName);
                                upyUpload(tempPath, saveFileName);
                            }
                            else
                            {
                                // Local-only path: the portrait is copied into place and the temp
                                // file is deleted. No broadcast is sent on this path.
                                String filePath = Constants.GROUP_PORTRAIT_PATH + groupId;
                                FileUtils.copyFile(tempPath, filePath);
                                File file = new File(tempPath);
                                if (file.exists())
                                {
                                    file.delete();
                                }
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

    /**
     * fileName is the local temp path passed as the task parameter, and saveFilePath is the remote
     * name given to the task's constructor. The fields are copied into final locals first, so the
     * callbacks keep this call's values even if a later intent overwrites the fields.
     */
    private void upyUpload(String fileName, String saveFilePath)
    {
        LogUtils.debug("groupicon", "群头像上传又拍云");
        final String groupId = this.groupId;
        final String groupName = this.groupName;
        final int type = this.type;
        final ArrayList<String> memberUserIds = this.memberUserIds;
        final LoginedUser loginedUser = this.loginedUser;
        Params params = new Params(fileName);
        CloudUploadTask task = new CloudUploadTask(this, false, saveFilePath);
        task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback()
        {
            @Override
            public void successCallback(final Results result)
            {
                LogUtils.debug("groupicon", "群头像又拍云上传成功");
                // The result object is joined to the upyun_url string resource with a slash to
                // form the icon URL. An empty result or a missing logged-in user ends in the
                // failure broadcast instead.
                String url = (String)result.getObject();
                if (!Validators.isEmpty(url) && loginedUser != null)
                {
                    url = getString(R.string.upyun_url) + "/" + url;
                    modifyIcon(url, groupId, groupName, type, memberUserIds, loginedUser);
                }
                else
                {
                    sendGroupIconBroadCast(false, null, groupId, groupName, type, memberUserIds);
                }
            }
        });

        task.setAsyncTaskFailCallback(new AsyncTaskFailCallback()
        {
            @Override
            public void failCallback(final Results result)
            {
                sendGroupIconBroadCast(false, null, groupId, groupName, type, memberUserIds);
            }
        });
        task.execute(params);
    }

    /**
     * Posts the new icon URL to the server's group icon endpoint. BaseHttpTask receives three
     * parameters in order: the user's ticket, the full endpoint URL built from the user's website
     * config, and the form map. loginedUser must be non-null here, which upyUpload checks before
     * calling.
     */
    private void modifyIcon(final String url, final String groupId, final String groupName, final int type,
            final ArrayList<String> memberUserIds, final LoginedUser loginedUser)
    {
        BaseHttpTask modifyIcontask = new BaseHttpTask(this, false);
        modifyIcontask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback()
        {
            @Override
            public void successCallback(final Results result)
            {
                LogUtils.debug("groupicon", "群头像上传服务器成功");
                // Only after the server accepts the URL does the temp portrait replace the local
                // group portrait and get deleted, so the local file changes only together with the
                // server icon.
                String tempPath = Constants.GROUP_PORTRAIT_PATH_TEMP + groupId;
                String filePath = Constants.GROUP_PORTRAIT_PATH + groupId;
                FileUtils.copyFile(tempPath, filePath);
                File file = new File(tempPath);
                if (file.exists())
                {
                    file.delete();
                }

                sendGroupIconBroadCast(true, url, groupId, groupName, type, memberUserIds);
            }
        });

        modifyIcontask.setAsyncTaskFailCallback(new AsyncTaskFailCallback()
        {
            @Override
            public void failCallback(final Results result)
            {
                sendGroupIconBroadCast(false, null, groupId, groupName, type, memberUserIds);
            }
        });

        Params param1 = new Params(loginedUser.getTicket());
        String httpUrl = loginedUser.getWebsiteConfig().getEtohUrl() + "/chat/group/modift_icon.json";
        Params param2 = new Params(httpUrl);

        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("groupId", groupId); // 当前群组id
        paramsMap.put("iconUrl", url);
        Params param3 = new Params(paramsMap);

        modifyIcontask.execute(param1, param2, param3);
    }

    /**
     * Reports on action.group.portrait.add.upload. On failure, isSuccess is false and icon is
     * null. memberUserIds, type and groupName are echoed back as they were captured from the
     * originating intent.
     */
    private void sendGroupIconBroadCast(boolean isSuccess, String url, String groupId, String groupName, int type,
            ArrayList<String> memberUserIds)
    {
        LogUtils.debug("groupicon", "GroupAddPortraitService发送群头像广播；success：" + isSuccess + ", url:" + url);
        Intent intent = new Intent("action.group.portrait.add.upload");
        intent.putExtra("isSuccess", isSuccess);
        intent.putExtra("memberUserIds", memberUserIds);
        intent.putExtra("type", type);
        intent.putExtra("groupName", groupName);
        intent.putExtra("icon", url);

        // Only type 0 carries the group id, and it is put under the tempGroupId key.
        if (type == 0)
        {
            intent.putExtra("tempGroupId", groupId);
        }

        sendBroadcast(intent);
    }

}
