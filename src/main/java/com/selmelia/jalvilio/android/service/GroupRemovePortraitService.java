/*
 * Rebuilds a group's composite portrait after members are removed and, when asked, uploads it and
 * saves the new icon URL on the server. Intents with a member avatar URL download it into the user
 * portrait folder, naming the file by the URL's MD5. The isEnd intent runs combinePortrait, which
 * reads the cached URL list for the group, composes a square bitmap and saves it to a temp file.
 * Without needUpload the temp file is copied into place. With needUpload, upyUpload and modifyIcon
 * chain a cloud upload and a server update, and sendGroupIconBroadCast sends a message-service
 * broadcast on success or a failure broadcast otherwise.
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
import com.selmelia.jalvilio.android.entity.EtohUser;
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
 * 删群成员后重新生成群头像
 *
 */
public class GroupRemovePortraitService extends IntentService
{
    private static final String TAG = GroupRemovePortraitService.class.getSimpleName();

    private String url;
    private boolean isEnd;
    private String groupId;
    /**
     * The target id and the user object are read from every intent, whether or not an upload is
     * needed. They are only passed through to the success broadcast.
     */
    private String toId;
    private EtohUser etohUser;
    private boolean needUpload = false;
    /**
     * Read only when needUpload is set. modifyIcon dereferences it, so the upload success callback
     * checks it for null first.
     */
    private LoginedUser loginedUser;

    public GroupRemovePortraitService()
    {
        super("GroupRemovePortraitService");
    }

    /**
     * Intents are handled one at a time in arrival order, and each non-null intent overwrites
     * every field. combinePortrait runs only when isEnd is true, and only after this intent's own
     * download.
     */
    @Override
    protected void onHandleIntent(Intent intent)
    {
        LogUtils.debug(TAG, "GroupRemovePortraitService start");
        if (intent != null)
        {
            url = intent.getStringExtra("url");
            isEnd = intent.getBooleanExtra("isEnd", false);
            groupId = intent.getStringExtra("groupId");
            needUpload = intent.getBooleanExtra("needUpload", false);
            if (needUpload)
            {
                loginedUser = (LoginedUser)intent.getSerializableExtra("loginedUser");
            }
            etohUser = (EtohUser)intent.getSerializableExtra("etohUser");
            toId = intent.getStringExtra("toId");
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
            // This is the same MD5-based path that combinePortrait uses to look up the file, so
            // the two must match.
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
            // isEnd intent arrives. An absent list or group id means no work and no broadcast.
            @SuppressWarnings("unchecked")
            ArrayList<String> urls = (ArrayList<String>)CacheUtils.getObjectFromCache("portrait" + groupId);
            if (urls != null)
            {
                LogUtils.debug("groupicon", "GroupRemovePortraitService---总地址长度：" + urls.size());
                // The list is cleared right after reading, so the same list is never combined
                // twice.
                CacheUtils.clearObjectMemoryCache("portrait" + groupId);

                List<Bitmap> bitmaps = new ArrayList<Bitmap>();
                // Builds tiles in list order: a null URL or a missing file gives the default
                // avatar, and a file that does not decode is skipped. With urls [a, b, null] where
                // only a exists and decodes, the tiles are [a, default, default].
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

                // No URLs means no tiles and a logged failure. A null composite is dropped
                // silently.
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

                            // With upload, the temp file stays until the server update succeeds.
                            // Without it, the portrait is copied into place at once and no
                            // broadcast is sent.
                            if (needUpload)
                            {
                                // The folder, the date index name and a new id make a fresh remote
                                // name for every upload.
                                String saveFileName = "/upload/group/avatar/" + DateUtils.getIndexName() + UUIDUtils.createId() + ".png";
                                LogUtils.debug(TAG, "又拍云地址:" + saveFileName);
                                upyUpload(tempPath, saveFileName);
                            }
                            else
                            {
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
     * fileName is the local temp path handed to the task, and saveFilePath is the remote name
     * given to its constructor. The fields are snapshotted into finals first, so the callbacks
     * keep this call's values even if a later intent changes the fields.
     */
    private void upyUpload(String fileName, String saveFilePath)
    {
        final String groupId = this.groupId;
        final LoginedUser loginedUser = this.loginedUser;
        final EtohUser etohUser = this.etohUser;
        final String toId = this.toId;
        LogUtils.debug("groupicon", "群头像上传又拍云");
        Params params = new Params(fileName);
        CloudUploadTask task = new CloudUploadTask(this, false, saveFilePath);
        task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback()
        {
            @Override
            public void successCallback(final Results result)
            {
                LogUtils.debug("groupicon", "群头像又拍云上传成功");
                String url = (String)result.getObject();
                // The returned path is joined to the upyun_url resource with a slash to make the
                // icon URL. An empty path or a missing user ends in the failure broadcast.
                if (!Validators.isEmpty(url) && loginedUser != null)
                {
                    url = getString(R.string.upyun_url) + "/" + url;
                    modifyIcon(url, groupId, loginedUser, etohUser, toId);
                }
                else
                {
                    sendGroupIconBroadCast(false, null);
                }
            }
        });

        task.setAsyncTaskFailCallback(new AsyncTaskFailCallback()
        {
            @Override
            public void failCallback(final Results result)
            {
                sendGroupIconBroadCast(false, null);
            }
        });
        task.execute(params);
    }

    /**
     * Calls the group icon endpoint with three task parameters in order: the user's ticket, the
     * endpoint built from the user's website config, and a map holding groupId and iconUrl.
     */
    private void modifyIcon(final String url, final String groupId, final LoginedUser loginedUser,
        final EtohUser etohUser, final String toId)
    {
        BaseHttpTask modifyIcontask = new BaseHttpTask(this, false);
        modifyIcontask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback()
        {
            @Override
            public void successCallback(final Results result)
            {
                LogUtils.debug("groupicon", "群头像上传服务器成功");
                // Only after the server accepts the URL is the local portrait replaced from the
                // temp file and the temp file deleted.
                String tempPath = Constants.GROUP_PORTRAIT_PATH_TEMP + groupId;
                String filePath = Constants.GROUP_PORTRAIT_PATH + groupId;
                FileUtils.copyFile(tempPath, filePath);
                File file = new File(tempPath);
                if (file.exists())
                {
                    file.delete();
                }

                sendGroupIconBroadCast(true, url, etohUser, toId);
            }
        });

        modifyIcontask.setAsyncTaskFailCallback(new AsyncTaskFailCallback()
        {
            @Override
            public void failCallback(final Results result)
            {
                sendGroupIconBroadCast(false, null);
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
     * The failure paths use this overload. It fills in the current etohUser and toId fields, which
     * the failure branch does not put into its intent.
     */
    private void sendGroupIconBroadCast(boolean isSuccess, String url)
    {
        sendGroupIconBroadCast(isSuccess, url, etohUser, toId);
    }

    private void sendGroupIconBroadCast(boolean isSuccess, String url, EtohUser etohUser, String toId)
    {
        LogUtils.debug("groupicon", "GroupRemovePortraitService发送群头像广播；success：" + isSuccess + ", url:" + url);
        // Success goes to the message service broadcast with the user, the target id, the icon URL
        // and broadcast.type 6. Failure sends only isSuccess and isTimeOut, both false, on the
        // delete-upload action.
        if (isSuccess)
        {
            Intent intent = new Intent("msg.client.service.broadcast");
            intent.putExtra("etohUser", etohUser);
            intent.putExtra("toId", toId);
            intent.putExtra("icon", url);
            intent.putExtra("broadcast.type", 6);
            sendBroadcast(intent);
        }
        else
        {
            Intent intent = new Intent("action.group.portrait.delete.upload");
            intent.putExtra("isSuccess", false);
            intent.putExtra("isTimeOut", false);
            sendBroadcast(intent);
        }
    }

}
